/*
 * Progress bar that always uses the battery progress drawable. The override swaps any drawable
 * passed in for the one init loads; before init runs, while the superclass constructor may set one
 * from attributes, the field is still null and the given drawable is used.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ru.lanriza.basecambgc32.R;

public class ProgressBattery extends ProgressBar {
    private Drawable mProgressDrawable;

    public ProgressBattery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgressBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBattery(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mProgressDrawable = context.getResources().getDrawable(R.drawable.progress_battery);
        setProgressDrawable(mProgressDrawable);
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(mProgressDrawable != null ? mProgressDrawable : d);
    }
}
