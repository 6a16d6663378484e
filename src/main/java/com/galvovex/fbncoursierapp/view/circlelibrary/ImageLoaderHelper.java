/*
 * Wraps the Universal Image Loader singleton with one fixed set of display options and offers a
 * single call that shows a URL in an ImageView. getInstance creates the shared helper on first
 * use. The library must be initialised with a configuration before loadImage is called.
 */
package com.galvovex.fbncoursierapp.view.circlelibrary;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galvovex.fbncoursierapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用加载图片的功能
 */
public class ImageLoaderHelper {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public static final int IMG_LOAD_DELAY = 200;
    public ImageLoaderHelper() {
        init();
    }

    private static ImageLoaderHelper imageLoaderHelper;

    public static ImageLoaderHelper getInstance(){
        if (imageLoaderHelper == null){
            imageLoaderHelper = new ImageLoaderHelper();
        }
        return imageLoaderHelper;
    }

    /**
     * 初始化imageLoader
     */
    private void init() {
        // Shows a placeholder while loading, for an empty URI and on failure. Loading waits 200
        // ms, caches in memory and on disk, and decodes to RGB_565 at 2 bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_stub)
                .showImageForEmptyUri(R.mipmap.icon_empty)
                .showImageOnFail(R.mipmap.icon_error)
                .delayBeforeLoading(IMG_LOAD_DELAY)
                .cacheInMemory(true)//是否缓存到内存，bitmap对象
                .cacheOnDisc(true)//当内存没有获取到时，是否从disk中获取
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 显示图片
     *
     * @param imgStrUrl 图片地址
     * @param iv        imageview
     */
    public void loadImage(String imgStrUrl, ImageView iv) {
        // imgStrUrl must not be null, because it is trimmed before use.
        imageLoader.displayImage(imgStrUrl.trim(), iv, options);
    }

}
