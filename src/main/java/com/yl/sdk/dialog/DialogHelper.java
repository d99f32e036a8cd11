/*
 * Builds and shows modal dialogs on an Activity: confirm, text input, single button, update prompt
 * and a loading spinner. All of them share one static slot, currentDialog, so at most one dialog
 * is tracked at a time. Each show method except the update prompt first dismisses and forgets
 * whatever dialog is tracked. Button clicks dismiss and clear the slot before calling the
 * listener. dismissDialog is the only way to close the loading dialog. All calls are expected on
 * the UI thread, since they touch views and the unsynchronized static field.
 */
package com.yl.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yl.sdk.R;
import com.yl.sdk.callback.ButtonClickListener;
import com.yl.sdk.callback.EditTextListener;

public class DialogHelper {

    /**
     * The one dialog this helper tracks. It holds a Context-bound Dialog until it is dismissed
     * through a button or dismissDialog, or replaced by the next show call.
     */
    private static Dialog currentDialog;
    /**
     * Shows a title with cancel and confirm buttons. The dialog is 70% of the screen width. A null
     * or empty button text keeps the label from the layout.
     */
    public static void showConfirmDialog(Activity context, String title, String closeButtomText, String confirmButtomText, final ButtonClickListener listener) {
        if (context == null) {
            return;
        }
        // Closes any earlier dialog so that two tracked dialogs never overlap; a dialog that is no
        // longer showing is simply dropped.
        if (null != currentDialog) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout alertView = (LinearLayout) factory.inflate(R.layout.dialog_confirm_layout, null);
        TextView titleText = (TextView) alertView.findViewById(R.id.alert_dialog_title);
        titleText.setText(title);

        final Button cancelButton = (Button) alertView.findViewById(R.id.alert_dialog_button_cancel);
        if (!TextUtils.isEmpty(closeButtomText))
            cancelButton.setText(closeButtomText);
        final Button confirmButton = (Button) alertView.findViewById(R.id.alert_dialog_button_confirm);
        if (!TextUtils.isEmpty(confirmButtomText))
            confirmButton.setText(confirmButtomText);
        currentDialog = new Dialog(context, R.style.AlertDialog);
        // Back closes the dialog without calling the listener, and currentDialog then keeps
        // pointing at the hidden dialog until the next show or dismissDialog.
        currentDialog.setCancelable(true);
        currentDialog.setContentView(alertView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The slot is cleared before the callback, so a dialog the listener opens from
                // onCancel is not wiped out afterwards.
                if (null != currentDialog) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (listener != null) {
                    listener.onCancel(cancelButton);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != currentDialog) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (listener != null)
                    listener.onConfirm(confirmButton);

            }
        });
        // Only the buttons or the back key can close it; a tap outside the dialog does nothing.
        currentDialog.setCanceledOnTouchOutside(false);
        // Showing a dialog on a finishing Activity would fail, so in that case it is built but
        // never shown, and stays tracked.
        if (currentDialog != null && !context.isFinishing()) {
            currentDialog.show();
            Window window = currentDialog.getWindow();
            if (window != null) {
                // The width is applied after show(). Adding 0.5 before the int cast rounds to
                // nearest: 1080 px × 0.7 = 756.0 → 756, and 1081 × 0.7 = 756.7 → 757.
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    params.width = (int) (dm.widthPixels * 0.7f + 0.5);
                    window.setAttributes(params);
                }
            }
        }
    }

    /**
     * Like showConfirmDialog, but with an EditText. The field's contents are not returned; the
     * caller reads them through the EditText passed to each text callback. The width is 85% of the
     * screen.
     */
    public static void showEditTextDialog(Activity context, String title, String closeButtomText, String confirmButtomText, EditTextListener listener) {
        if (context == null) {
            return;
        }
        if (null != currentDialog) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout alertView = (LinearLayout) factory.inflate(R.layout.dialog_edittext_confirm_layout, null);
        TextView titleText = (TextView) alertView.findViewById(R.id.alert_dialog_title);
        titleText.setText(title);

        final EditText editText = (EditText) alertView.findViewById(R.id.alert_dialog_edittext);
        // Relays every TextWatcher event to the listener, together with this dialog's EditText.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) {
                    // Here the listener's third argument receives the number of characters about
                    // to be replaced, and the fourth the number of characters that will replace
                    // them.
                    listener.onBeforeTextChanged(s, start, count, after, editText);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count, editText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onAfterTextChanged(s, editText);
                }
            }
        });
        final Button cancelButton = (Button) alertView.findViewById(R.id.alert_dialog_button_cancel);
        if (!TextUtils.isEmpty(closeButtomText))
            cancelButton.setText(closeButtomText);
        final Button confirmButton = (Button) alertView.findViewById(R.id.alert_dialog_button_confirm);
        if (!TextUtils.isEmpty(confirmButtomText))
            confirmButton.setText(confirmButtomText);
        currentDialog = new Dialog(context, R.style.AlertDialog);
        currentDialog.setCancelable(true);
        currentDialog.setContentView(alertView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != currentDialog) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (listener != null) {
                    listener.onCancel(cancelButton);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != currentDialog) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (listener != null)
                    listener.onConfirm(confirmButton);

            }
        });
        currentDialog.setCanceledOnTouchOutside(false);
        if (currentDialog != null && !context.isFinishing()) {
            currentDialog.show();
            Window window = currentDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    params.width = (int) (dm.widthPixels * 0.85f + 0.5);
                    window.setAttributes(params);
                }
            }
        }
    }

    /**
     * Shows a message with one button, always 85% of the screen width. Back closes it without
     * calling the listener.
     */
    public static void showSingleButtonDialog(Activity context, String title, String buttonText, final ButtonClickListener listener) {
        if (context == null) {
            return;
        }
        if (null != currentDialog) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout alertView = (LinearLayout) factory.inflate(R.layout.dialog_single_button_layout, null);
        TextView titleText = (TextView) alertView.findViewById(R.id.alert_dialog_title);
        // Turns the two-character sequence backslash-n into a real line break, so a title such as
        // "a\\nb" from a plain string shows on two lines.
        titleText.setText(title.replace("\\n", "\n"));
        // Line height becomes 1.1 times normal, with no extra fixed spacing.
        titleText.setLineSpacing(0f, 1.1f);
        final Button confirmButton = (Button) alertView.findViewById(R.id.alert_dialog_button_confirm);
        currentDialog = new Dialog(context, R.style.AlertDialog);
        currentDialog.setCancelable(true);
        currentDialog.setContentView(alertView);
        // Unlike the other dialogs, the width is set here, before show().
        Window window = currentDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85 + 0.5);
        window.setAttributes(params);
        // Here blank text (spaces only) also keeps the default label, not just null or empty text.
        if (null != buttonText && buttonText.trim().length() != 0) {
            confirmButton.setText(buttonText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != currentDialog) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (listener != null)
                    listener.onConfirm(confirmButton);

            }

        });
        // Touches outside are blocked only when the dialog is actually shown.
        if (currentDialog != null && !context.isFinishing()) {
            currentDialog.setCanceledOnTouchOutside(false);
            currentDialog.show();
        }
    }

    /**
     * Update prompt with a title, a description and up to two buttons, 80% of the screen width.
     * Back never closes it.
     */
    public static void showConfirmUpdateDialog(Activity context, String title, String describe, String closeButtomText, String confirmButtomText, final ButtonClickListener listener) {
        if (context == null) {
            return;
        }
        // If a dialog is already showing, this call does nothing and the existing dialog stays up.
        // A tracked dialog that is no longer showing is replaced.
        if (null != currentDialog) {
            if (currentDialog.isShowing()) {
                return;
            }
            currentDialog = null;
        }
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout alertView = (LinearLayout) factory.inflate(R.layout.dialog_confirm_update_layout, null);
        TextView titleText = (TextView) alertView.findViewById(R.id.alert_dialog_title);
        TextView describeText = (TextView) alertView.findViewById(R.id.alert_dialog_content);
        titleText.setText(title);
        describeText.setText(describe);
        final Button cancelButton = (Button) alertView.findViewById(R.id.alert_dialog_button_cancel);
        if (!TextUtils.isEmpty(closeButtomText)) {
            cancelButton.setText(closeButtomText);
        } else {
            // Without a cancel label, only the confirm button remains, so confirm is the only way
            // out.
            cancelButton.setVisibility(View.GONE);
        }
        final Button confirmButton = (Button) alertView.findViewById(R.id.alert_dialog_button_confirm);
        if (!TextUtils.isEmpty(confirmButtomText))
            confirmButton.setText(confirmButtomText);
        currentDialog = new Dialog(context, R.style.AlertDialog);
        // Back cannot close this dialog, so only its buttons or dismissDialog can.
        currentDialog.setCancelable(false);
        currentDialog.setContentView(alertView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != currentDialog) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (listener != null) {
                    listener.onCancel(cancelButton);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != currentDialog) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                if (listener != null)
                    listener.onConfirm(confirmButton);

            }
        });
        currentDialog.setCanceledOnTouchOutside(false);
        // There is no isFinishing check here. Any exception from show() or from the width change
        // is printed, and currentDialog still refers to the unshown dialog.
        try {
            currentDialog.show();
            Window window = currentDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    params.width = (int) (dm.widthPixels * 0.8f + 0.5);
                    window.setAttributes(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a white rounded panel with a spinner and one line of message text. All keys are
     * swallowed, so only dismissDialog closes it.
     */
    public static void showLoadingDialog(Activity context, String message) {
        if (context == null) {
            return;
        }
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The corner radius is 5 dp, converted to pixels with the screen density.
        drawable.setCornerRadius(5.0f * density);
        layout.setBackgroundDrawable(drawable);

        // The panel may take at most 80% of the screen width, rounded to the nearest pixel.
        int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f + 0.5f);

        Paint paint = new Paint();
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_18sp);
        paint.setTextSize(textSize);
        int messageWidth = (int) (paint.measureText(message) + 0.5f);
        // The placeholder text is measured too, so a short message still gets a panel as wide as
        // that text.
        int textWidth = (int) (paint.measureText("正在处理...") + 0.5f);
        int padLeft = context.getResources().getDimensionPixelSize(R.dimen.Dim10dp);
        int progressBarWidth = context.getResources().getDimensionPixelSize(R.dimen.Dim40dp);
        int progressBarMargin = context.getResources().getDimensionPixelSize(R.dimen.Dim5dp);
        int maxTextWidth = Math.max(messageWidth, textWidth);
        // Full width needed: the left padding (used as the text's right margin), the text, and the
        // spinner with its margins on both sides. With 2× density and 300 px of text, that is 20 +
        // 300 + 80 + 2 × 10 = 420 px.
        int maxLayoutWidth = padLeft + maxTextWidth + progressBarWidth + 2 * progressBarMargin;
        int width = Math.min(maxLayoutWidth, screenWidth);
        // When the 80% cap wins, the text gets what is left. On a 1080 px screen, the cap is 864
        // px, so 1000 px of text shrinks to 864 − 80 − 20 − 20 = 744 px and is cut off with an
        // ellipsis.
        if (width < maxLayoutWidth) {
            messageWidth = width - progressBarWidth - padLeft - 2 * progressBarMargin;
        }
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        // The minimum width stays at the uncapped size even when width was capped.
        layout.setMinimumWidth(maxLayoutWidth);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(
                progressBarWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The spinner has equal left and right margins. Both are counted in the width sums above.
        progressLp.setMargins(progressBarMargin, 0, progressBarMargin, 0);
        progressBar.setLayoutParams(progressLp);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                messageWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textLp.rightMargin = padLeft;
        textView.setLayoutParams(textLp);
        textView.setText(message);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(18);
        // Keeps the message on one line and cuts off the end, to fit the width found above.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layout.addView(textView);

        currentDialog = new Dialog(context, R.style.AlertDialog);
        currentDialog.setContentView(layout);
        currentDialog.setCanceledOnTouchOutside(false);
        // Returning true for every key consumes back too, so the user cannot close the spinner.
        currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        if (currentDialog != null && !context.isFinishing()) {
            currentDialog.show();
            Window window = currentDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The window is at least half the screen wide: the 420 px panel sits in a 540 px
                // window on a 1080 px screen.
                params.width = Math.max(width, dm.widthPixels / 2);
                window.setAttributes(params);
                // The window background is made transparent, so only the rounded white panel shows
                // around the content.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Closes whatever dialog is tracked and clears the slot. It is safe to call when nothing is
     * showing.
     */
    public static void dismissDialog() {
        if (null != currentDialog && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // The slot is cleared even when the dialog is no longer showing, for example after a back
        // press, so the next show starts fresh.
        currentDialog = null;
    }
}
