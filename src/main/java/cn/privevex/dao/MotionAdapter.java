/*
 * Binds Motion records to rows in reverse order, with a type icon, distance, duration, calories,
 * date, an over-speed mark and an upload state. Tapping a row's upload icon while connected
 * collects all pending records of that row's category (wrist or phone) from GPSMainDAO and posts
 * them through the application's MotionService. On success it marks them uploaded in the database
 * and on the Motion objects in the caller's list, then refreshes the rows. The list is the
 * caller's own instance, so flag changes made here are visible to the caller.
 */
package cn.privevex.dao;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.controller.IHealthActivity;
import cn.privevex.gps.SportsType;
import cn.privevex.model.Motion;
import cn.privevex.service.MotionService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DateUtils;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PromptUtil;

import com.alibaba.fastjson.JSONArray;

import java.util.Date;
import java.util.List;

public class MotionAdapter extends BaseAdapter {

    /**
     * Held by reference; upload callbacks and setAllMotionsUploaded change the isUpLoad flag on
     * these Motion objects in place.
     */
    private final List<Motion> mMotions;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final MotionService mMotionService;

    public MotionAdapter(List<Motion> motions, Context context) {
        mMotions = motions;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // The context must be an Activity, because it is cast to reach the application's
        // MotionService; any other Context throws ClassCastException here.
        mMotionService = ActivityUtil.getApplication((Activity) mContext).getMotionService();
    }

    @Override
    public int getCount() {
        return mMotions.size();
    }

    @Override
    public Object getItem(int position) {
        // Mirrored like getItemId: with 5 motions, position 0 returns index 4.
        return mMotions.get(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return getCount() - 1 - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder_ mHolder_;
        if (convertView != null && convertView.getTag() != null) {
            mHolder_ = (Holder_) convertView.getTag();
        } else {
            mHolder_ = new Holder_();
            convertView = mLayoutInflater.inflate(R.layout.motion_list_item, null);
            mHolder_.motionTypeIV = (ImageView) convertView.findViewById(R.id.motion_type_iv);
            mHolder_.motionDistanceTV = (TextView) convertView.findViewById(R.id.motion_distance_tv);
            mHolder_.motionDurationTV = (TextView) convertView.findViewById(R.id.motion_duration_tv);
            mHolder_.motionCaloriesTV = (TextView) convertView.findViewById(R.id.motion_calories_tv);
            mHolder_.motionTimeTV = (TextView) convertView.findViewById(R.id.motion_time_tv);
            mHolder_.motionIsUpLoadTV = (TextView) convertView.findViewById(R.id.motion_isupload_tv);
            mHolder_.motionUpLoadIV = (ImageView) convertView.findViewById(R.id.motion_upload_iv);
            mHolder_.overspeedView = (ImageView) convertView.findViewById(R.id.motion_item_overspeed);
            convertView.setTag(mHolder_);
            mHolder_.motionUpLoadIV.setTag(Integer.valueOf(position));
        }
        // Both helpers receive the mirrored list index rather than the row position.
        setData(mHolder_, mMotions.size() - 1 - position);
        // The click listener is replaced on every bind, so it captures the index of the motion now
        // shown, not the one the recycled view first held.
        uploadNotUploadData(mHolder_, mMotions.size() - 1 - position);
        return convertView;
    }

    private void setData(Holder_ holder_, final int position) {
        holder_.motionTypeIV.setImageResource(getMotionTypeImageResource(mMotions.get(position).getSportsType()));
        holder_.motionDurationTV.setText("" + mMotions.get(position).getDuration());
        holder_.motionCaloriesTV.setText(String.valueOf(Float.valueOf("" + mMotions.get(position).getCalories())));
        holder_.motionTimeTV.setText(mMotions.get(position).getTime());
        // Wrist records replace the stored time text with their start time formatted as month and
        // day.
        if (mMotions.get(position).getSportsType() == SportsType.Wrist) {
            holder_.motionTimeTV.setText(DateUtils.formatDate(new Date(mMotions.get(position).getStartTime()), "MM月dd日"));
        }
        holder_.motionDistanceTV.setText("" + mMotions.get(position).getDistance());
        // speed thresholds in km per minute
        boolean isOverSpeed = false;
        if (mMotions.get(position).getSportsType() == SportsType.Ride) {
            // Speed is distance divided by the duration string parsed as a float: distance 10 over
            // duration "20" gives 0.5, which flags a Walk or Run but not a Ride. A non-numeric
            // duration throws NumberFormatException, and Wrist or other types are never flagged.
            isOverSpeed = mMotions.get(position).getDistance() / Float.parseFloat(mMotions.get(position).getDuration()) >= 0.75;
        } else if (mMotions.get(position).getSportsType() == SportsType.Walk) {
            isOverSpeed = mMotions.get(position).getDistance() / Float.parseFloat(mMotions.get(position).getDuration()) >= 0.13333333333333333;
        } else if (mMotions.get(position).getSportsType() == SportsType.Run) {
            isOverSpeed = mMotions.get(position).getDistance() / Float.parseFloat(mMotions.get(position).getDuration()) >= 0.25;
        }
        holder_.overspeedView.setVisibility(isOverSpeed ? View.VISIBLE : View.GONE);

        // Only a flag of exactly 1 counts as uploaded; any other value shows the not-uploaded text
        // and makes the upload icon visible.
        boolean isUpLoad = mMotions.get(position).getIsUpLoad() == 1;
        holder_.motionIsUpLoadTV.setText(isUpLoad ? "" : "！未上传");
        holder_.motionUpLoadIV.setVisibility(isUpLoad ? View.INVISIBLE : View.VISIBLE);
    }

    private void uploadNotUploadData(Holder_ holder_, final int position) {
        holder_.motionUpLoadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent without a connection; the check receives the prompt text it may
                // show.
                if (NetworkUtils.isConnectWithTip(mContext, "请链接网络")) {
                    final GPSMainDAO gpsMainDAO = new GPSMainDAO(mContext.getApplicationContext());
                    final String upLoad;
                    // The batch depends on the category, not on the tapped motion: a wrist row
                    // sends every pending wrist record, and any other row sends every pending
                    // phone record.
                    if (mMotions.get(position).getSportsType() == SportsType.Wrist) {
                        upLoad = JSONArray.toJSONString(gpsMainDAO.getWristDataNotUpLoad());
                    } else {
                        upLoad = JSONArray.toJSONString(gpsMainDAO.getPhoneSportsDataNotUpLoad());
                    }
                    // An empty JSON array means nothing is pending, so no request is made and no
                    // loading indicator appears.
                    if (upLoad.equals("[]")) return;
                    LoadingUtil.show(mContext);
                    mMotionService.tryPostMotionData(upLoad, mMotions.get(position).getSportsType(), new ResponseHandler() {
                        @Override
                        public void onRequestSucceeded(Object data) {
                            LoadingUtil.dismiss();
                            // Persists the uploaded flag for the tapped motion's sports type
                            // before the in-memory flags below are set.
                            gpsMainDAO.UpdateIsUpLoad(1, mMotions.get(position).getSportsType());
                            // A wrist upload marks every wrist motion in memory, while a phone upload
                            // marks every non-wrist motion, matching the batch that was sent.
                            if (mMotions.get(position).getSportsType() == SportsType.Wrist) for (Motion motion : mMotions) {
                                if (motion.getSportsType() == SportsType.Wrist) motion.setIsUpLoad(1);
                            }
                            else for (Motion motion : mMotions) {
                                if (motion.getSportsType() != SportsType.Wrist) motion.setIsUpLoad(1);
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onRequestFailed(Object data) {
                            LoadingUtil.dismiss();
                            try {
                                // data is expected to be an Integer status, and values of 0 or
                                // more go to the base login check, which logs out on 401. A
                                // non-Integer makes the cast throw, and its text is shown instead.
                                if ((Integer) data > -1) super.onLoginError(IHealthActivity.INSTANCE, data);
                            } catch (Exception e) {
                                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks every motion, wrist and phone alike, as uploaded in memory only and refreshes the
     * rows; nothing is written to the database.
     */
    public void setAllMotionsUploaded() {
        for (Motion motion : mMotions) {
            motion.setIsUpLoad(1);
        }
        this.notifyDataSetChanged();
    }

    private int getMotionTypeImageResource(SportsType motionType) {
        // Any type other than the four listed maps to 0, which is not a drawable id.
        return motionType == SportsType.Walk ?
                R.drawable.new_plan_walk : motionType == SportsType.Run ?
                R.drawable.new_plan_run : motionType == SportsType.Ride ?
                R.drawable.new_plan_ride : motionType == SportsType.Wrist ?
                R.drawable.ic_codoon_znwb_h : 0;
    }

    private static class Holder_ {
        ImageView motionTypeIV;
        TextView motionDistanceTV;
        TextView motionDurationTV;
        TextView motionCaloriesTV;
        TextView motionTimeTV;
        TextView motionIsUpLoadTV;
        ImageView motionUpLoadIV;
        ImageView overspeedView;
    }

}
