/*
 * Stand-in for an outside option-picker library that no registry serves. A dialog with one
 * NumberPicker wheel a level (two or three); the lower wheels follow the upper choice. The confirm
 * button (content description "确定") dismisses and reports the chosen indexes; cancel ("取消")
 * only dismisses.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    /** 选中后的回调：各级选中的下标（两级时 options3 为 0）和确定按钮 */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Only the context and listener are kept; the library's Builder also has setters for
         * title, button texts and styles, which this one lacks.
         */
        public OptionsPickerView build() {
            return new OptionsPickerView(context, listener);
        }
    }

    private final Dialog dialog;
    private final Wheel wheel1;
    private final Wheel wheel2;
    private final Wheel wheel3;
    private List<String> items1 = Collections.emptyList();
    private List<List<String>> items2;
    private List<List<List<String>>> items3;
    /** True while the wheels' values are being replaced, so that no cascade runs meanwhile. */
    private boolean filling;

    private OptionsPickerView(Context context, final OnOptionsSelectListener listener) {
        wheel1 = new Wheel(context, 1);
        wheel2 = new Wheel(context, 2);
        wheel3 = new Wheel(context, 3);
        wheel3.setVisibility(View.GONE);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel3, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The picker is shown as a Dialog here, while the library by default adds its view over
        // the activity's decor view.
        dialog = new Dialog(context);
        Button cancel = newButton(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirm = newButton(context, "确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    int options3 = wheel3.getVisibility() == View.VISIBLE ? wheel3.getValue() : 0;
                    listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), options3, v);
                }
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(buttons);
        content.addView(wheels);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** 两级联动数据 */
    public void setPicker(List<String> options1Items, List<List<String>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    /** 三级联动数据；options3Items 为 null 时只有两级 */
    public void setPicker(List<String> options1Items, List<List<String>> options2Items,
                          List<List<List<String>>> options3Items) {
        items1 = options1Items == null ? Collections.<String>emptyList() : options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheel3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        fill(wheel1, items1);
        fillLevel2();
    }

    public void show() {
        dialog.show();
    }

    private void fillLevel2() {
        fill(wheel2, at(items2, wheel1.getValue()));
        fillLevel3();
    }

    private void fillLevel3() {
        if (items3 != null) {
            fill(wheel3, at(at(items3, wheel1.getValue()), wheel2.getValue()));
        }
    }

    /** A level's choice changed: the levels below it get the lists for the new choice. */
    private void onLevelChanged(int level) {
        if (filling) {
            return;
        }
        if (level == 1) {
            fillLevel2();
        } else if (level == 2) {
            fillLevel3();
        }
    }

    /** The list at index, or an empty one when there is none. */
    private static <T> List<T> at(List<? extends List<T>> lists, int index) {
        if (lists == null || index < 0 || index >= lists.size() || lists.get(index) == null) {
            return Collections.emptyList();
        }
        return lists.get(index);
    }

    /** Replaces the wheel's values and goes back to the first one; an empty list shows one blank. */
    private void fill(NumberPicker wheel, List<String> values) {
        String[] shown = values.isEmpty() ? new String[] {""} : values.toArray(new String[0]);
        boolean outer = filling;
        filling = true;
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
        filling = outer;
    }

    /** One level's wheel; a new value, scrolled or set in code, updates the levels below. */
    private final class Wheel extends NumberPicker {

        private final int level;

        Wheel(Context context, int level) {
            super(context);
            this.level = level;
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            setOnValueChangedListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onLevelChanged(Wheel.this.level);
                }
            });
        }

        @Override
        public void setValue(int value) {
            int old = getValue();
            super.setValue(value);
            if (getValue() != old) {
                onLevelChanged(level);
            }
        }
    }

    private static Button newButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setContentDescription(text);
        return button;
    }
}
