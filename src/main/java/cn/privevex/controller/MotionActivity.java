/*
 * Lists the stored motions and records a new one with GPS. Start opens a dialog that picks the
 * sports type and then the countdown screen, and onActivityResult starts recording only on the
 * countdown's finished code. While recording, GPS fixes add to mDistanceMeters, and a one-second
 * handler loop redraws the distance and elapsed time through showProgress. stopRecording stops
 * both sources, turns the totals into a Motion, stores it through GPSMainDAO and reloads the list.
 * onDestroy stops the sources without storing anything.
 */
package cn.privevex.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.GPSMainDAO;
import cn.privevex.dao.MotionAdapter;
import cn.privevex.gps.SportsType;
import cn.privevex.model.Motion;
import cn.privevex.util.DateUtils;
import cn.privevex.util.PromptUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的运动: the motions stored on the phone, the ways to the rank and the health circles, and a
 * workout recorded with the phone's GPS. A workout starts after the countdown screen returns
 * 20032 and ends with "结束", which stores it as a Motion that is not uploaded yet.
 */
@EActivity(R.layout.activity_motion)
public class MotionActivity extends Activity {

    /**
     * Lets onActivityResult recognise the countdown screen's result.
     */
    private static final int COUNTDOWN_REQUEST_CODE = 1;

    /**
     * What SportsTheCountdownActivity returns when its countdown has ended.
     */
    private static final int COUNTDOWN_FINISHED = 20032;

    /**
     * Parallel arrays: the dialog's item index picks the SportsType at the same index, so both
     * arrays must keep the same order and length.
     */
    private static final String[] SPORTS_NAMES = {"步行", "跑步", "骑行"};
    private static final SportsType[] SPORTS_TYPES = {SportsType.Walk, SportsType.Run, SportsType.Ride};

    @ViewById(R.id.motion_list)
    protected ListView mListView;

    @ViewById(R.id.motion_empty_tv)
    protected TextView mEmptyView;

    @ViewById(R.id.motion_record_layout)
    protected LinearLayout mRecordLayout;

    @ViewById(R.id.motion_record_distance)
    protected TextView mDistanceView;

    @ViewById(R.id.motion_record_time)
    protected TextView mTimeView;

    @ViewById(R.id.motion_start_btn)
    protected Button mStartButton;

    @ViewById(R.id.motion_stop_btn)
    protected Button mStopButton;

    private GPSMainDAO mGPSMainDAO;

    /**
     * The same list instance is given to MotionAdapter, so loadMotions refills it and notifies the
     * adapter instead of creating a new list.
     */
    private final List<Motion> mMotions = new ArrayList<Motion>();

    private MotionAdapter mMotionAdapter;

    private LocationManager mLocationManager;

    private final Handler mTimerHandler = new Handler();

    private SportsType mSportsType;

    /**
     * True from startRecording until stopRecording or onDestroy. While it is true, the location
     * listener and the timer are registered.
     */
    private boolean isRecording = false;

    /**
     * Wall-clock start of the workout, stored as the motion's startTime.
     */
    private long mStartTime;

    /**
     * Start on the elapsed-time clock, from which the duration is measured.
     */
    private long mStartElapsed;

    /**
     * Straight-line metres summed since the first fix of the current workout; reset to 0 on each
     * start.
     */
    private float mDistanceMeters;

    /**
     * Holds the previous fix. It is null until the first fix arrives, so that first fix adds no
     * distance.
     */
    private Location mLastLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The distance is the sum of the straight lines between consecutive fixes.
            if (mLastLocation != null) {
                mDistanceMeters += mLastLocation.distanceTo(location);
            }
            mLastLocation = location;
            // Redraws on each fix as well, so the distance updates without waiting for the timer.
            showProgress();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            showProgress();
            // Re-posts itself every second until removeCallbacks in stopRecording or onDestroy
            // ends the loop.
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mGPSMainDAO = new GPSMainDAO(getApplicationContext());
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mMotionAdapter = new MotionAdapter(mMotions, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的运动");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的运动");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen drops an unfinished workout.
        if (isRecording) {
            mLocationManager.removeUpdates(mLocationListener);
            mTimerHandler.removeCallbacks(mTimerRunnable);
            isRecording = false;
        }
    }

    @AfterViews
    protected void init() {
        mListView.setAdapter(mMotionAdapter);
        loadMotions();
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    @Click({R.id.motion_rank_btn, R.id.motion_circle_btn, R.id.motion_start_btn, R.id.motion_stop_btn})
    protected void onBtnClicked(View view) {
        switch (view.getId()) {
            case R.id.motion_rank_btn:
                startActivity(new Intent(this, MotionRankActivity_.class));
                break;
            case R.id.motion_circle_btn:
                startActivity(new Intent(this, HealthCircleActivity_.class));
                break;
            case R.id.motion_start_btn:
                chooseSportsType();
                break;
            case R.id.motion_stop_btn:
                stopRecording();
                break;
            default:
                break;
        }
    }

    private void chooseSportsType() {
        new AlertDialog.Builder(this)
                .setTitle("选择运动方式")
                .setItems(SPORTS_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item in SPORTS_NAMES. The chosen type
                        // is kept until the workout stops and is then written into the Motion.
                        mSportsType = SPORTS_TYPES[which];
                        startActivityForResult(new Intent(MotionActivity.this,
                                SportsTheCountdownActivity_.class), COUNTDOWN_REQUEST_CODE);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as a countdown that was left early, leave the screen idle with the
        // start button showing.
        if (requestCode == COUNTDOWN_REQUEST_CODE && resultCode == COUNTDOWN_FINISHED) {
            startRecording();
        }
    }

    private void startRecording() {
        // Without fine-location permission the workout does not start and neither the listener nor
        // the timer is registered.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PromptUtil.show(this, "请允许使用定位后再开始运动");
            return;
        }
        mStartTime = System.currentTimeMillis();
        // Wall-clock time is kept for the record and elapsed time for the duration, so changing
        // the clock during a workout does not alter the duration.
        mStartElapsed = SystemClock.elapsedRealtime();
        mDistanceMeters = 0;
        mLastLocation = null;
        isRecording = true;
        // Asks for GPS fixes at most every 1000 ms with no minimum distance, so even small moves
        // are counted.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                mLocationListener);
        mTimerHandler.post(mTimerRunnable);
        mRecordLayout.setVisibility(View.VISIBLE);
        mStartButton.setVisibility(View.GONE);
        mStopButton.setVisibility(View.VISIBLE);
    }

    private void stopRecording() {
        // A second stop, or a stop with no workout running, does nothing.
        if (!isRecording) {
            return;
        }
        isRecording = false;
        mLocationManager.removeUpdates(mLocationListener);
        mTimerHandler.removeCallbacks(mTimerRunnable);
        long elapsed = SystemClock.elapsedRealtime() - mStartElapsed;
        // Kilometres and minutes, both rounded to two decimals.
        float distanceKm = Math.round(mDistanceMeters / 10f) / 100f;
        // Example: 90,000 ms becomes 150, which gives 1.5 minutes; the value is stored as the
        // string "1.5".
        float minutes = Math.round(elapsed / 600.0) / 100f;

        Motion motion = new Motion();
        motion.setSportsType(mSportsType);
        motion.setDistance(distanceKm);
        motion.setDuration(String.valueOf(minutes));
        // Calories without the user's weight: 60 kcal per km walked or run, 30 kcal per km
        // ridden, rounded to one decimal.
        float kcalPerKm = mSportsType == SportsType.Ride ? 30f : 60f;
        // Example: 1.23 km walked gives 1.23 × 60 = 73.8 kcal, and the same distance ridden gives
        // 36.9 kcal.
        motion.setCalories(Math.round(distanceKm * kcalPerKm * 10) / 10f);
        // Both the formatted start time and the raw millisecond value are stored.
        motion.setTime(DateUtils.formatDate(new Date(mStartTime), "yyyy-MM-dd HH:mm"));
        motion.setStartTime(mStartTime);
        motion.setIsUpLoad(0);
        mGPSMainDAO.insertMotion(motion);

        mRecordLayout.setVisibility(View.GONE);
        mStopButton.setVisibility(View.GONE);
        mStartButton.setVisibility(View.VISIBLE);
        PromptUtil.show(this, "本次运动" + distanceKm + "公里，" + minutes + "分钟");
        // Reloading puts the new motion into the list and hides the empty view.
        loadMotions();
    }

    private void showProgress() {
        // Example: 125 seconds shows as 02:05, and 1500 m shows as 1.50公里.
        long seconds = (SystemClock.elapsedRealtime() - mStartElapsed) / 1000;
        mDistanceView.setText(String.format("%.2f公里", mDistanceMeters / 1000f));
        mTimeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * getAllMotions gives the newest first, while MotionAdapter shows its list from the last
     * element up, so the list is reversed to keep the newest at the top.
     */
    private void loadMotions() {
        mMotions.clear();
        mMotions.addAll(mGPSMainDAO.getAllMotions());
        Collections.reverse(mMotions);
        mEmptyView.setVisibility(mMotions.isEmpty() ? View.VISIBLE : View.GONE);
        mMotionAdapter.notifyDataSetChanged();
    }
}
