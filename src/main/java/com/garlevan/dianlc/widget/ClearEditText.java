/*
 * Adds a tap-to-clear icon at the right edge of an EditText: the text watcher shows the icon only
 * while there is text, and a touch release over the icon empties the field, which in turn hides
 * the icon.
 */
package com.garlevan.dianlc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garlevan.dianlc.R;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除按钮，点击清空
 */
public class ClearEditText extends EditText implements TextWatcher {
    private final Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.aim_edit_clear);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its natural size
        // here.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        showClear(false);
        addTextChangedListener(this);
    }

    private void showClear(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the right slot changes; left, top and bottom drawables from the layout are kept.
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        showClear(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
