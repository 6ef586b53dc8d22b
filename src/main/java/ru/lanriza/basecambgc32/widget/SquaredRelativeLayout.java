/*
 * A RelativeLayout that measures its height with the width's measure spec, so under the same
 * constraints it comes out as tall as it is wide.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquaredRelativeLayout extends RelativeLayout {

    public SquaredRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquaredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions and heightMeasureSpec is dropped, so a
        // parent's height limit has no effect on this layout's size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
