/*
 * Wraps NumberPicker so that any objects can be offered. setSelector shows their String.valueOf
 * labels as values 0 to length-1, and setListener reports the chosen index together with the
 * original object. selection remembers the last requested position, so a later setSelector keeps
 * it where it still fits.
 */
package com.game.sdk.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 滚动选择器：显示 setSelector 给出的选项，选中时回调位置和选项
 */
public class NumberPickerView extends NumberPicker {
    private Object[] items = new Object[0];
    private int selection;

    public interface OnSelectedListener {
        void onSelected(int position, Object obj);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelection(int position) {
        selection = position;
        // A position beyond the current range is stored in selection but not shown until a
        // setSelector call makes it fit.
        if (position <= getMaxValue()) {
            setValue(position);
        }
    }

    public void setSelector(Object[] data) {
        items = data;
        String[] labels = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            labels[i] = String.valueOf(data[i]);
        }
        // Clearing the labels first keeps the old label array from being paired with the new
        // range; with no items the range is 0..0 and no labels are shown.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.length - 1));
        setDisplayedValues(data.length > 0 ? labels : null);
        setWrapSelectorWheel(false);
        setSelection(Math.min(selection, getMaxValue()));
    }

    public void setListener(final OnSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // An empty selector still has value 0, which has no item, so nothing is reported.
                if (newVal < items.length) {
                    listener.onSelected(newVal, items[newVal]);
                }
            }
        });
    }
}
