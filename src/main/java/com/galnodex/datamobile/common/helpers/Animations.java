/*
 * Each public factory passes mirrored values to rotate or scale, so rotateBackwardQRFab and
 * closeQRFab bring the views back to where rotateForwardQRFab and openQRFab started. Every
 * animation lasts DURATION milliseconds and keeps its final state after it ends.
 */
package com.galnodex.datamobile.common.helpers;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * Анимации плавающего меню QR-настроек: поворот главной кнопки, появление и скрытие кнопок действий
 */
public class Animations {

    private static final int DURATION = 300;

    public static Animation rotateForwardQRFab(Context context) {
        return rotate(0f, 45f);
    }

    public static Animation rotateBackwardQRFab(Context context) {
        return rotate(45f, 0f);
    }

    public static Animation openQRFab(Context context) {
        return scale(0f, 1f);
    }

    public static Animation closeQRFab(Context context) {
        return scale(1f, 0f);
    }

    private static Animation rotate(float from, float to) {
        // A pivot of 0.5 of the view's own width and height turns the button around its centre, an
        // eighth of a turn for 0 to 45 degrees.
        Animation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    private static Animation scale(float from, float to) {
        AnimationSet set = new AnimationSet(true);
        // The same from/to pair drives scale and alpha, so opening (0 to 1) grows the button from
        // its centre while it fades in.
        set.addAnimation(new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(DURATION);
        set.setFillAfter(true);
        return set;
    }
}
