/*
 * A lightweight view that draws one string with a single Paint instead of a TextView layout.
 * onLayout records the view's size, and onDraw either centers the text in that box or draws it at
 * the left edge. In left mode the baseline sits one text size down, less an adjustable bottom
 * padding.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.lanriza.basecambgc32.R;

public class WellTextView extends View {

    /**
     * Starts as "0" so the view shows something before any setText call.
     */
    protected String mText = "0";
    protected Paint mTextPaint;
    protected int  mHeight, mWidth;

    private boolean leftAligned = false;

    private float mBottomPadding = 0;

    public WellTextView(Context context) {
        super(context);
        init(context);
    }

    public WellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WellTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context){
        mTextPaint = new Paint();
        mTextPaint .setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint .setColor(getContext().getResources().getColor(R.color.values_text_white));
        mTextPaint .setStyle(Paint.Style.FILL);
        mTextPaint .setTextSize(getContext().getResources().getDimension(R.dimen.main_text_size_2));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected void onDraw(Canvas canvas) {
        if(!leftAligned) {
            int xPos = mWidth / 2;
            // Centers the glyphs vertically: ascent is negative and descent positive. With height
            // 100, ascent -30 and descent 8, the baseline is 50 - (-22 / 2) = 61.
            int yPos = (int) (mHeight / 2 - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));
            canvas.drawText(mText, xPos, yPos, mTextPaint);
        } else {
            // Baseline is the text size minus the padding: size 40 with padding 5 draws at y 35
            // from the top.
            canvas.drawText(mText, 0, 0+mTextPaint.getTextSize()-mBottomPadding, mTextPaint);
        }
    }

    public void setText(String text){
        mText = text;
        invalidate();
    }

    public void setTextColor(int color){
        mTextPaint.setColor(color);
        invalidate();
    }

    /**
     * There is no invalidate here, so a new size shows on the next redraw, for example after
     * setText.
     */
    public void setTextSize(float size){
        mTextPaint.setTextSize(size);
    }

    public void setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
        // Alignment follows the mode because left mode draws at x 0; with CENTER alignment at x 0,
        // half of the text would fall off the left edge.
        mTextPaint.setTextAlign(leftAligned ? Paint.Align.LEFT : Paint.Align.CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Width and height are only refreshed when the bounds actually change; onDraw relies on
        // them and reads 0 before the first layout.
        if(changed) {
            mWidth = right - left;
            mHeight = bottom - top;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Takes effect at the next redraw, since nothing is invalidated here.
     */
    public void setBottomPadding(float padding) {
        mBottomPadding = padding;
    }
}
