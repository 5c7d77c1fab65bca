/*
 * Sets up the global image loader and the two long-lived services in onCreate. Android runs this
 * before any activity starts, so getMotionService and getImageLoaderManager return the objects
 * built here whenever a screen calls them. The other three getters share no state: each call
 * returns a new service bound to the caller's context.
 */
package cn.privevex.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.privevex.service.CircleService;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.MotionService;
import cn.privevex.service.PersonService;
import cn.privevex.service.UserService;

/**
 * Hands out the services. Services bound to a screen are made per call with that screen's
 * context; the motion and image-loader services live as long as the application.
 */
public class IHealthApplication extends Application {

    private MotionService mMotionService;

    private ImageLoaderService mImageLoaderService;

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared ImageLoader singleton is configured once with defaults, before any screen can
        // ask it to load images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mImageLoaderService = new ImageLoaderService(this);
        // Given the application context rather than a screen, so the service is tied to no single
        // activity.
        mMotionService = new MotionService(getApplicationContext());
    }

    public UserService getUserService(Context context) {
        // A new instance on every call, so two calls never return the same object.
        return new UserService(context);
    }

    public PersonService getPersonSevice(Context context) {
        return new PersonService(context);
    }

    public CircleService getCircleService(Context context) {
        return new CircleService(context);
    }

    public MotionService getMotionService() {
        return mMotionService;
    }

    public ImageLoaderService getImageLoaderManager() {
        return mImageLoaderService;
    }
}
