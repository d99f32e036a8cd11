/*
 * Stand-in for an outside QR-code scanner library that no registry serves. The camera is a device
 * and is not rebuilt here: this page only shows a placeholder text and closes with back.
 */
package com.google.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only text; unlike the library, there is no camera and no decoding.
        TextView textView = new TextView(this);
        textView.setText("扫一扫");
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
    }
}
