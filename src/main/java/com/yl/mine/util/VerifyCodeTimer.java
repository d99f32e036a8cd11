/*
 * Turns a TextView into a countdown for a "send code again" control. The caller must call start().
 * While the timer runs, the view shows the whole seconds left and cannot be tapped; when it ends,
 * it shows the get_again text and can be tapped again.
 */
package com.yl.mine.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.yl.mine.R;

public class VerifyCodeTimer extends CountDownTimer {
    private TextView textView;

    public VerifyCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division drops the fraction, so 59999 ms left shows "59s".
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(R.string.get_again);
        textView.setClickable(true);
    }
}
