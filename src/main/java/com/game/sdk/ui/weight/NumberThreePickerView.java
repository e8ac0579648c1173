/*
 * Adds a second listener type to NumberPickerView. setListener wraps an OnSelectListener in an
 * OnSelectedListener, so each selection reaches onSelect with the same position and object. Java
 * picks the overload from the argument's type.
 */
package com.game.sdk.ui.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 游戏帐号选择器，与 NumberPickerView 相同，回调名为 onSelect
 */
public class NumberThreePickerView extends NumberPickerView {

    public interface OnSelectListener {
        void onSelect(int position, Object obj);
    }

    public NumberThreePickerView(Context context) {
        super(context);
    }

    public NumberThreePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final OnSelectListener listener) {
        setListener(new OnSelectedListener() {
            @Override
            public void onSelected(int position, Object obj) {
                listener.onSelect(position, obj);
            }
        });
    }
}
