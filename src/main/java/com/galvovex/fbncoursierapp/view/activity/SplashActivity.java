/*
 * Shows an animated splash view and, when the animation ends, opens either the login screen or the
 * home screen. onCreate builds one set of scale, rotation and fade animations for the root layout
 * and adds a listener to it. The listener's end callback reads the stored login values through
 * PreUtils, picks the next activity, then finishes this one so Back does not return to the splash.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.zhy.autolayout.AutoLinearLayout;

/**
 * 欢迎界面
 */
public class SplashActivity extends AppCompatActivity{
    private AutoLinearLayout rl_splash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rl_splash= (AutoLinearLayout) findViewById(R.id.rl_splash);

        // Scale and rotation both pivot at the horizontal centre and bottom edge of the view (0.5
        // and 1.0 of its own size), so it grows and spins about its bottom middle.
        RotateAnimation rotateAnim=new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1f);
        rotateAnim.setDuration(1000);
        ScaleAnimation scaleAnimation=new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1f);
        scaleAnimation.setDuration(1000);
        AlphaAnimation alphaAnimation=new AlphaAnimation(0,1);
        alphaAnimation.setDuration(2000);

        // true makes all three children share the set's interpolator. The set lasts as long as its
        // longest child, the 2000 ms fade, so the end callback fires about two seconds after the
        // start.
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnim);
        animationSet.addAnimation(alphaAnimation);

        rl_splash.startAnimation(animationSet);

        /**
         * 动画监听事件
         */
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            /**
             * 动画开始
             * @param animation
             */
            @Override
            public void onAnimationStart(Animation animation) {
            }

            /**
             * 动画重复
             * @param animation
             */
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            /**
             * 动画结束
             *
             * @param animation
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                String expPhone = PreUtils.getString(getApplicationContext(),"expPhone",null);
                String unionId = PreUtils.getString(getApplicationContext(),"unionId",null);
                int userId = PreUtils.getInt(getApplicationContext(),"userId",0);
                // 12345 is the default when no userStat is stored, so below it marks a missing
                // value, just as 0 does for userId.
                int userStat =PreUtils.getInt(getApplication(), "userStat", 12345);
                System.out.println("splashinfo===>"+expPhone+"&unionId===>"+unionId+"<====>"
                +"userStat===>"+userStat+"<=====>userId===>"+userId);
                // Login is chosen only when all three values are unset. A fresh install gives an
                // empty expPhone, userId 0 and userStat 12345, so it goes to LoginActivity, while
                // a stored userId of 7 alone sends the user to HomeActivity. unionId is read only
                // for the log line.
                if (FBNCAUtils.isEmpty(expPhone)&&userId==0&&userStat==12345){
                    //跳转到登录界面
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("jumpTag",0);
                    i.putExtras(b);
                    startActivity(i);
                    finish();
                }else {
                    //跳转到HomeActivity
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    finish();
                }
            }
        });
    }
}
