/*
 * Sets up the ImageLoader singleton once, in a static block that runs on first use of this class,
 * and offers shortcuts that show images with one of two option sets. Relative paths go through
 * URL.getImageUrl. display and displayImageWithoutPrefix take the path as given, and
 * displayLocalImage turns it into a file URI.
 */
package com.dalrirel.base.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalrirel.base.R;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.BaseApplication;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class IMG {
    /**
     * Caches in memory and on disk, shows one placeholder image while loading, on failure and for
     * empty URIs, and decodes to RGB_565.
     */
    public static DisplayImageOptions mUserIco;
    /**
     * Same caching and bitmap settings as mUserIco, but with a different placeholder image.
     */
    public static DisplayImageOptions mImageOption;

    static {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(BaseApplication.getInstance());
        config.threadPriority(3);
        // The memory cache gets a fifth of the maximum heap, for example 40 MB when maxMemory is
        // 200 MB.
        config.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 5));
        config.diskCacheSize(2097152000).build();
        // The methods below rely on ImageLoader already being initialised, which the static block
        // ensures before any of them runs.
        ImageLoader.getInstance().init(config.build());

        DisplayImageOptions.Builder builderUserIco = new DisplayImageOptions.Builder();
        builderUserIco.cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ico_default_img)
                .showImageOnFail(R.mipmap.ico_default_img)
                .showImageForEmptyUri(R.mipmap.ico_default_img)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
        mUserIco = builderUserIco.build();

        DisplayImageOptions.Builder builderImage = new DisplayImageOptions.Builder();
        builderImage.cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.bg_img_loading)
                .showImageOnFail(R.mipmap.bg_img_loading)
                .showImageForEmptyUri(R.mipmap.bg_img_loading)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
        mImageOption = builderImage.build();
    }

    public static MemoryCache getMemoryCache() {
        return ImageLoader.getInstance().getMemoryCache();
    }

    public static DiskCache getDiskCache() {
        return ImageLoader.getInstance().getDiskCache();
    }

    public static void display(String path, ImageView img) {
        ImageLoader.getInstance().displayImage(path, img, mUserIco);
    }

    public static boolean hasImgCache(String url) {
        File file = getDiskCache().get(url);
        boolean hasDiskCache = file != null && file.exists();
        // True when either cache holds the URL; the disk entry counts only if its file still
        // exists.
        return hasDiskCache || !MemoryCacheUtils.findCachedBitmapsForImageUri(url, getMemoryCache()).isEmpty();
    }

    public static void displayUserIco(String path, ImageView img) {
        // A null or blank path is passed as null, so the empty-URI placeholder of mUserIco is
        // shown.
        if (path != null && !"".equals(path.trim())) {
            path = URL.getImageUrl(path);
            ImageLoader.getInstance().displayImage(path, img, mUserIco);
        } else {
            ImageLoader.getInstance().displayImage(null, img, mUserIco);
        }
    }

    public static void loadUserIcoInMemory(String path) {
        path = URL.getImageUrl(path);
        ImageLoader.getInstance().loadImage(path, mUserIco, null);
    }

    /**
     * 使用DisplayOption的显示图像
     */
    public static void displayImage(String path, ImageView img) {
        ImageLoader.getInstance().displayImage(URL.getImageUrl(path), img, mImageOption);
    }

    public static void displayImageWithoutPrefix(String path, ImageView img) {
        ImageLoader.getInstance().displayImage(path, img, mImageOption);
    }

    public static void displayLocalImage(String path, ImageView img) {
        ImageLoader.getInstance().displayImage("file://" + path, img, mImageOption);
    }
}
