/*
 * A toggle button that can swap itself for a small indeterminate spinner while an action is
 * pending. showProgress(true) creates the spinner once, adds it to the button's parent, and hides
 * and disables the button. showProgress(false) hides the spinner and brings the button back.
 * setChecked ends the pending state, so applying the result state restores the button.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import ru.lanriza.basecambgc32.utils.DisplayUtils;

public class ToggleButtonProgress extends ToggleButton {

    /**
     * Spinner edge length in pixels, 20dp converted once at construction.
     */
    private int mProgressSize;
    private Context mContext;
    /**
     * Null until the first showProgress(true); after that the same spinner is reused.
     */
    private ProgressBar mProgress;

    public ToggleButtonProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public ToggleButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ToggleButtonProgress(Context context) {
        super(context);
        this.mContext = context;
        init();

    }

    private void init() {
        mProgressSize = DisplayUtils.dpToPx(mContext, 20);
    }

    public void showProgress(boolean show) {
        if (show) {
            if (mProgress == null) {
                mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
                mProgress.setIndeterminate(true);
                // The spinner is added to the parent only at this point, so the button must
                // already sit in a ViewGroup. It is appended as the parent's last child.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mProgressSize, mProgressSize);
                params.gravity = Gravity.CENTER;
                ((ViewGroup) getParent()).addView(mProgress, params);
            } else {
                mProgress.setVisibility(VISIBLE);
            }
            // Disabled as well as hidden, so no toggle can happen while the spinner is up.
            setEnabled(false);
            setVisibility(View.GONE);
            mProgress.setVisibility(VISIBLE);

        } else {
            if (mProgress != null && mProgress.getVisibility() == View.VISIBLE) {
                mProgress.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
            setEnabled(true);
        }
    }


    /**
     * A new checked state ends the pending state, so the spinner is hidden and the button is shown
     * and enabled again. Before any progress was shown there is nothing to end, so the layout's
     * visibility and enabled state stay.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (mProgress != null)
            showProgress(false);
    }
}
