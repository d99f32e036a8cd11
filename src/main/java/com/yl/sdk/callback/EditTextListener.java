/*
 * Callbacks for a dialog holding a text field: its two buttons, plus each change to the field,
 * forwarded with the EditText it happened in.
 */
package com.yl.sdk.callback;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public interface EditTextListener {
    /**
     * 关闭按钮
     */
    void onCancel(View v);

    /**
     * 确定按钮
     */
    void onConfirm(View v);

    /**
     * 文本改变时
     */
    void onTextChanged(CharSequence s, int start, int before, int count, EditText editText);

    void onBeforeTextChanged(CharSequence s, int start, int before, int count, EditText editText);

    void onAfterTextChanged(Editable s, EditText editText);
}
