/*
 * Horizontal bar showing a numeric value inside [mMin, mMax], default 1000 to 2000, with a label
 * on the left and the value as a whole number on the right. setValue stores the value and redraws;
 * until a value other than DATA_UNDEFINED2 arrives, only the label is drawn. Paint sizes follow
 * the view height and are set in onLayout.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ru.lanriza.basecambgc32.R;

public class RCDataView extends View {

    public static final int DATA_UNDEFINED = -8500;
    /**
     * Marks no data: it is the initial value, and while mData equals it the bar and number are
     * hidden.
     */
    public static final int DATA_UNDEFINED2 = -10000;

    private int mBarLeft = 0;
    private Paint mBackgroundPaint;

    private Paint mBarDataPaint;
    private String mLabel;
    private Paint mLabelTextPaint;
    private Paint mValueTextPaint;

    private float mData = DATA_UNDEFINED2;

    private float mMin = 1000;
    private float mMax = 2000;

    public RCDataView(Context context) {
        super(context);
        init();
    }

    public RCDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the label attribute; the others leave it null, and
        // drawLabelText then shows RC_ROLL.
        initAttributes(context, attrs);
        init();
    }

    public RCDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.barView,
                0,
                0
        );

        try {
            mLabel = a.getString(R.styleable.barView_label);
        } finally {
            a.recycle();
        }
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getContext().getResources().getColor(R.color.bg_keyboard_white));

        mLabelTextPaint = new Paint();
        mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLabelTextPaint.setColor(getContext().getResources().getColor(R.color.black_text));

        mValueTextPaint = new Paint();
        mValueTextPaint.setColor(getContext().getResources().getColor(R.color.auto_text_blue));
        mValueTextPaint.setStyle(Paint.Style.FILL);
        mValueTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mValueTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mValueTextPaint.setTextAlign(Paint.Align.RIGHT);

        mBarDataPaint = new Paint();
        mBarDataPaint.setColor(getContext().getResources().getColor(R.color.bg_ok_button));
    }

    /**
     * Draws the representation of the View
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawErrorBar(canvas);
        drawLabelText(canvas);
        drawValueText(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.bg_keyboard_white));
    }

    private void drawErrorBar(Canvas canvas) {
        if (mData != DATA_UNDEFINED2) {
            // Bar length scales linearly across the width; e.g. value 1500 on a 300 px view gives
            // (1500 - 1000) * 300 / 1000 = 150 px.
            int offset = (int) ((mData - mMin) * getWidth() / (mMax - mMin));
            // The stroke is as wide as the view is tall, so this line fills the full height.
            canvas.drawLine(0, getHeight() / 2, offset, getHeight() / 2, mBarDataPaint);
        }
    }

    private void drawLabelText(Canvas canvas) {
        if(mLabel == null) mLabel = "RC_ROLL";
        // Baseline sits at 70% of the height, 10 px in from the left.
        canvas.drawText(mLabel, mBarLeft + 10, (int) (getHeight() * 0.7), mLabelTextPaint);
    }

    private void drawValueText(Canvas canvas) {
        if(mData != DATA_UNDEFINED2) {
            // The right-aligned paint anchors the end of the text 10 px from the right edge; %.0f
            // rounds to no decimals.
            canvas.drawText(String.format("%.0f", mData), getWidth() - 10, (int) (getHeight() * 0.7), mValueTextPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes depend on height, so they are refreshed on each layout.
        mBarDataPaint.setStrokeWidth(getHeight());
        mLabelTextPaint.setTextSize(getHeight() / 2);
        mValueTextPaint.setTextSize(getHeight() / 2);
    }

    public void setValue(int value) {
        setValue((float)value);
    }

    public void setValue(Float value) {
        mData = value;
        this.invalidate();
    }
}
