/*
 * Builds a loading dialog whose only content is an image cycling through a looping frame
 * animation. The constructor inflates the layout, puts twelve frames into an AnimationDrawable,
 * sets it as the image's background and starts it, and then installs the layout as the dialog's
 * content. Showing and dismissing the dialog are left to the caller.
 */
package com.galvovex.fbncoursierapp.view.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.fbncoursierapp.R;

public class ProgressB extends Dialog {
    private View mView;
    private ImageView iv;
    private AnimationDrawable mAnimation;

   /**
    * Silences the lint warning for View.setBackground, which exists only from API 16.
    */
   @SuppressLint("NewApi")
    public ProgressB(Context context) {
        super(context, R.style.LodingDialog);
        mView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_b, null);
        iv = (ImageView) mView.findViewById(R.id.iv_loading);
        mAnimation = new AnimationDrawable();


        // Twelve frames at 100 ms each make one 1.2 second cycle, and setOneShot(false) repeats
        // that cycle for as long as the animation runs.
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_01), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_02), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_03), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_04), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_05), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_06), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_07), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_08), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_09), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_10), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_11), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_12), 100);
        mAnimation.setOneShot(false);
        iv.setBackground(mAnimation);

        // The animation starts here, before the dialog is shown, so it is already running when the
        // dialog first appears.
        if (mAnimation != null && !mAnimation.isRunning()) {
            mAnimation.start();
        }
        setContentView(mView);

    }

}
