/*
 * Fades views in and out with alpha animations, posting each animation to the UI thread of
 * Support.activity so callers on any thread can use it. With complete set, FadeIn makes the view
 * VISIBLE first, and FadeOut schedules a switch to GONE 50 ms before the fade's duration elapses.
 * That switch runs either on a self-cancelling one-shot Timer or on a Timer the caller supplies,
 * and passing that same Timer to a later FadeIn cancels the pending hide. The shorter overloads
 * default complete to true and timer to null.
 */
package com.ralvatec.lays.Library;

import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.Timer;
import java.util.TimerTask;

//Quick Own Animator
public class Animator {

    //View Duration Options;
    public static int quickDuration = 100;
    /**
     * Preset durations in milliseconds, passed straight to setDuration and also used to time the
     * hide in FadeOut.
     */
    public static int shortDuration = 300;
    public static int normalDuration = 600;
    public static int longDuration = 1200;

    //Fade In Animation
    public static void FadeIn(View view, int duration) { FadeIn(view, duration, true, null); }
    public static void FadeIn(View view, int duration, Boolean complete){
        FadeIn(view,duration,complete,null);
    }
    /**
     * Cancelling the given timer drops any GONE switch that a FadeOut scheduled on it, so the view
     * is not hidden after it fades in. A FadeOut given that cancelled timer uses a new one.
     */
    public static void FadeIn(View view, int duration, Boolean complete, Timer timer){
        if(timer!=null)timer.cancel();
        Support.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With complete false the visibility is left alone, so the fade only shows on a
                // view that is already visible.
                if(complete)view.setVisibility(View.VISIBLE);
                AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                alpha.setDuration(duration);
                view.startAnimation(alpha);
            }
        });
    }

    //Fade Out Animation
    public static void FadeOut(View view, int duration) { FadeOut(view, duration, true, null); }
    public static void FadeOut(View view, int duration, Boolean complete) { FadeOut(view, duration, complete, null); }
    public static void FadeOut(View view, int duration, Boolean complete, Timer timer){
        Support.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
                alpha.setDuration(duration);
                view.startAnimation(alpha);

                // Without complete no hide is scheduled, and once the alpha animation ends the
                // view is drawn at full opacity again.
                if(complete) {
                    if(timer==null) {
                        Timer quicker = new Timer();
                        // Fires 50 ms before the animation ends, so shortDuration (300) hides the
                        // view at 250 ms.
                        quicker.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling from inside its own task lets this one-shot timer's
                                // thread end after this run.
                                quicker.cancel();
                                // setVisibility has to run on the UI thread, but a TimerTask runs
                                // on the timer's own thread.
                                Support.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            view.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            Support.Log("Animation Fade Out Gone State Failure: ", e.toString());
                                        }
                                    }
                                });
                            }
                        }, duration - 50);
                    }
                    else{
                        // The task is built apart from scheduling so the fallback below can reuse
                        // it; Timer checks for cancellation before marking a task as scheduled, so
                        // a rejected task can still be scheduled once more.
                        TimerTask hide = new TimerTask() {
                            @Override
                            public void run() {
                                Support.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            view.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            Support.Log("Animation Fade Out Gone State Failure: ", e.toString());
                                        }
                                    }
                                });
                            }
                        };
                        try {
                            timer.schedule(hide, duration - 50);
                        } catch (IllegalStateException cancelled) {
                            new Timer().schedule(hide, duration - 50);
                        }
                    }
                }
            }
        });
    }

}
