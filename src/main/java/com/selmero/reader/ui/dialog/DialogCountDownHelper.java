/*
 * Drives a countdown label on a dialog button: each tick rewrites the button text as the default
 * text plus the seconds left, and the end of the countdown calls the ICountFinish callback once.
 * The button and the callback are held weakly, so the helper does not keep a closed dialog alive.
 * init() builds the timer from totalTime and interval, so setTotalTime and setInterval only take
 * effect if called before init(). The three-argument constructor calls init() immediately.
 */
package com.selmero.reader.ui.dialog;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DialogCountDownHelper {
    private CountDownTimer countDownTimer;

    /**
     * Defaults are 30 s in total, ticking every 1 s.
     */
    private long totalTime = 30 * 1000;

    private long interval = 1000;

    private String defaultBtnText;

    private WeakReference<ICountFinish> dialogWeakRef;
    private WeakReference<TextView> cancelBtnWeakRef;

    public interface ICountFinish{
        void onFinish();
    }

    public DialogCountDownHelper(TextView cancelBtn, String defaultBtnText, ICountFinish dialog){
        this(true, cancelBtn, defaultBtnText, dialog);
    }


    public DialogCountDownHelper(boolean init, TextView cancelBtn, String defaultBtnText, ICountFinish dialog){
        dialogWeakRef = new WeakReference<>(dialog);
        cancelBtnWeakRef = new WeakReference<>(cancelBtn);
        this.defaultBtnText = defaultBtnText;
        if(init){
            init();
        }
    }

    private void initCountDownTimer(){
        countDownTimer = new CountDownTimer(totalTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(cancelBtnWeakRef != null && cancelBtnWeakRef.get() != null){
                    // Integer division truncates, so 29,600 ms left shows as 29; with
                    // defaultBtnText "Cancel" the label reads Cancel（29s）.
                    long time = millisUntilFinished / 1000;
                    cancelBtnWeakRef.get().setText(String.format(Locale.getDefault(),"%s（%ds）", defaultBtnText, time));
                }
            }

            @Override
            public void onFinish() {
                ICountFinish cancel = dialogWeakRef == null ? null : dialogWeakRef.get();
                if(cancel != null){
                    cancel.onFinish();
                }
                // Dropping the reference makes the callback fire at most once.
                dialogWeakRef = null;
            }
        };
    }

    public DialogCountDownHelper setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        return this;
    }

    public DialogCountDownHelper setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public DialogCountDownHelper init(){
        initCountDownTimer();
        return this;
    }

    public void startCountDown(){
        if(countDownTimer != null){
            countDownTimer.start();
        }
    }

    public void cancelCountDown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            // After cancelling, startCountDown does nothing until init() builds a new timer. Even
            // then, that timer's finish will not call back, because the callback reference is
            // gone.
            countDownTimer = null;
        }
        dialogWeakRef = null;
    }
}
