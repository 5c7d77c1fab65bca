/*
 * Wraps the singleton universal-image-loader ImageLoader. Building a service initialises the
 * shared loader once with a default configuration, and later display calls go straight to that
 * singleton. The options from defaultDisplayImageOptionsBuilder are meant to be passed to
 * displayImage.
 */
package cn.privevex.service;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载，封装universal-image-loader。
 */
public class ImageLoaderService {

    public ImageLoaderService(Context context) {
        // The isInited check makes later constructions harmless. The application context is used
        // so that the shared loader holds it rather than the caller's context.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * 显示网络图片，listener可为null
     */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

    /**
     * 加载中、地址为空和加载失败时都显示给定的图片，并在内存和磁盘中缓存
     */
    public DisplayImageOptions defaultDisplayImageOptionsBuilder(int drawableRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
