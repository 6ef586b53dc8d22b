/*
 * A ToggleButton subclass that adds no behaviour; each constructor passes straight to
 * ToggleButton, so its look and checked state come from the layout's style and attributes.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Image button with toggle state control
 */
public class ToggleImageButton extends ToggleButton {

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleImageButton(Context context) {
        super(context);
    }
}
