/*
 * A contact row for multi-select lists: selection is shown by the row's checkbox, and the row
 * takes all touches itself.
 */
package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.dratafen.app.R;

public class ContactMultiItemView extends ContactItemView
{

    public ContactMultiItemView(Context context) {
        super(context);
    }

    /**
     * This does not call super, so selection only sets the contactCheck box and leaves the view's
     * own selected state as it is.
     */
    @Override
    public void setSelected(boolean selected) {
        ((CheckBox) findViewById(R.id.contactCheck)).setChecked(selected);
    }

    public ContactMultiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactMultiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true sends every touch to this row instead of its children, so a tap anywhere,
     * including on the checkbox, counts as a row tap.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
