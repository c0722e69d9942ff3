package com.dc.angry.abstraction.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view used as a checkbox. The checked state is the view's selected state, so the layout
 * shows it with a state_selected selector as the image. A click flips it until another click
 * listener is set.
 */
public class DCCheckBoxView extends LTRImageView {

    public DCCheckBoxView(Context context) {
        super(context);
        init();
    }

    public DCCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DCCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(v -> setCheckStatus(!isChecked()));
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setCheckStatus(boolean checked) {
        setSelected(checked);
    }
}
