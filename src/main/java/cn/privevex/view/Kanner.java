/*
 * Stacks one full-size ImageView per image in the frame, with only index mCurrent visible.
 * setImagesRes or setImagesUrl rebuild the stack and reset to the first image. startPlay schedules
 * mPlayTask on the handler; the task advances mCurrent and reposts itself while more than one
 * image exists, until stopPlay or removeCallbacksAndMessages removes it.
 */
package cn.privevex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.privevex.service.ImageLoaderService;

/**
 * A banner that shows one image at a time and moves to the next every few seconds while playing.
 * Images come from local drawables or from URLs loaded through Universal Image Loader.
 */
public class Kanner extends FrameLayout {

    /**
     * Delay between slides, in milliseconds.
     */
    private static final long PLAY_INTERVAL = 3000;

    private final List<ImageView> mImageViews = new ArrayList<ImageView>();

    /**
     * Bound to the main looper, so the play task always updates the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mCurrent;

    /** The application's loader; it sets up the ImageLoader singleton used for URLs. */
    private ImageLoaderService mImageLoaderService;

    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews.size() > 1) {
                // Wraps around: with three images the index goes 0, 1, 2, 0.
                mCurrent = (mCurrent + 1) % mImageViews.size();
                showCurrent();
                // Reposting keeps play going with no further calls; once there are one or no
                // images the chain stops rescheduling.
                mHandler.postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    public Kanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoaderService(ImageLoaderService imageLoaderService) {
        mImageLoaderService = imageLoaderService;
    }

    public void setImagesRes(int[] imagesRes) {
        clearImages();
        for (int res : imagesRes) {
            newImageView().setImageResource(res);
        }
        showCurrent();
    }

    public void setImagesUrl(String[] imagesUrl) {
        clearImages();
        for (String url : imagesUrl) {
            // The ImageView is added at once, and the ImageLoader singleton fills it when its
            // asynchronous load completes.
            ImageLoader.getInstance().displayImage(url, newImageView());
        }
        showCurrent();
    }

    public void startPlay() {
        // Removing first keeps repeated startPlay calls from running two chains of the task at
        // once.
        mHandler.removeCallbacks(mPlayTask);
        if (mImageViews.size() > 1) {
            mHandler.postDelayed(mPlayTask, PLAY_INTERVAL);
        }
    }

    public void stopPlay() {
        mHandler.removeCallbacks(mPlayTask);
    }

    public void removeCallbacksAndMessages() {
        // A null token clears every callback and message on this handler, not only the play task.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void clearImages() {
        removeAllViews();
        mImageViews.clear();
        mCurrent = 0;
    }

    private ImageView newImageView() {
        ImageView imageView = new ImageView(getContext());
        // Centre-crop fills the frame, trimming whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageViews.add(imageView);
        return imageView;
    }

    private void showCurrent() {
        for (int i = 0; i < mImageViews.size(); i++) {
            // INVISIBLE keeps the hidden images laid out at full size in the frame.
            mImageViews.get(i).setVisibility(i == mCurrent ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
