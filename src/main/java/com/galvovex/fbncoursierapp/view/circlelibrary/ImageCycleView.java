/*
 * Shows a banner of images in a ViewPager, one page per URL, that the user can swipe or that turns
 * itself. setImageResources builds one ImageView per URL, lets the listener load each image and
 * report clicks, and installs an adapter over that list. startImageCycle then posts a
 * self-repeating runnable on a main-thread handler that advances one page every 3000 ms and wraps
 * at the end. Detaching the view from its window removes the runnable, which stops the cycle.
 */
package com.galvovex.fbncoursierapp.view.circlelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one image per URL in a ViewPager, swiped by hand or turned to the next page every few seconds.
 */
public class ImageCycleView extends LinearLayout {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 3000;
    private final ViewPager viewPager;
    private final List<ImageView> imageViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps at the end: with 3 images, page 2 moves on to page 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            // Re-posts itself, so a single post keeps the banner turning until the callback is
            // removed.
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * @param imageDescList the images' descriptions (not shown)
     * @param urlList       the images' addresses, one page each, loaded through the listener
     */
    public void setImageResources(ArrayList<String> imageDescList, ArrayList<String> urlList, final ImageCycleViewListener listener) {
        // Rebuilding starts from an empty list, so calling this again replaces the pages instead
        // of adding to them.
        imageViews.clear();
        for (int i = 0; i < urlList.size(); i++) {
            // Each click listener captures its own page index.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
            // The listener loads the image into the view; this class does no loading itself.
            listener.displayImage(urlList.get(i), imageView);
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same ImageView instances are reused: each is added to the pager when its
                // page is created and removed in destroyItem.
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Turns the pages every few seconds; with fewer than two pages there is nothing to turn.
     */
    public void startImageCycle() {
        // Removing a pending cycle first means repeated calls never run two cycles at once.
        handler.removeCallbacks(cycle);
        if (imageViews.size() > 1) {
            handler.postDelayed(cycle, CYCLE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(cycle);
    }

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);

        void displayImage(String imageURL, ImageView imageView);
    }
}
