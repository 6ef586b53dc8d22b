/*
 * A SeekBar that keeps its own reference to the thumb drawable given to setThumb, so callers can
 * read it back through getSeekBarThumb.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarWithThumbRef extends SeekBar {

    private Rect barBounds = new Rect();
    private int viewWidth;

    Drawable mThumb;

    private int mCenter;

    public SeekBarWithThumbRef(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekBarWithThumbRef(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarWithThumbRef(Context context) {
        super(context);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // mThumb has no field initializer, so a thumb stored here while the superclass constructor
        // runs is not reset when subclass field initialization follows.
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }

    public int getCenter(){
        return mCenter;
    }
}
