/*
 * Callbacks for a two-button dialog, each handed the clicked button.
 */
package com.yl.sdk.callback;

import android.view.View;

public interface ButtonClickListener {
    /**
     * 关闭按钮
     */
    void onCancel(View v);

    /**
     * 确定按钮
     */
    void onConfirm(View v);
}
