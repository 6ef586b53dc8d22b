package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import ru.lanriza.basecambgc32.R;

/**
 * Horizontal seek bar with an integer position in [min..max]. By default it springs back to home
 * on release.
 */
public class MSFSeekBar extends View implements View.OnTouchListener, ISeekBar {
    private int min = 0;
    private int max = 100;
    private int position = 0;
    private int home;

    private float lineHeight;
    private float pinSize;

    private Drawable pinEnabled = null;
    private Drawable pinDisabled = null;

    private Paint paintEnable;
    private Paint paintDisable;

    private boolean autoHome = true;
    private OnSeekBarListener sbl;

    public MSFSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public MSFSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MSFSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    private static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    private static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(
                            attrs, R.styleable.MSFSeekBar);
            try {
                // Home starts at the initial position.
                min = a.getInt(R.styleable.MSFSeekBar_minValue, 0);
                max = a.getInt(R.styleable.MSFSeekBar_maxValue, 100);
                position = a.getInt(R.styleable.MSFSeekBar_position, 0);
                home = position;
            } finally {
                a.recycle();
            }
        }
        paintEnable = new Paint();
        paintEnable.setColor(getResources().getColor(R.color.circle_joystick_enabled));
        // getHeight() is still 0 during construction, so this stroke width is 0 (hairline).
        paintEnable.setStrokeWidth(getHeight() / 20.0F);
        paintDisable = new Paint();
        paintDisable.setColor(getResources().getColor(R.color.circle_joystick_disabled));
        paintDisable.setStrokeWidth(getHeight() / 20.0F);
        pinEnabled = context.getResources().getDrawable(R.drawable.joystick_pin_enabled);
        pinDisabled = context.getResources().getDrawable(R.drawable.joystick_pin_disabled);
        setOnTouchListener(this);
        lineHeight = convertDpToPixel(3, context);
        pinSize = context.getResources().getDimension(R.dimen.joystick_width_in_dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the axis
        Paint p = isEnabled() ? paintEnable : paintDisable;
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, p);
        canvas.drawRect(0,
                getHeight() / 2 - lineHeight / 2,
                getWidth(),
                getHeight() / 2 + lineHeight / 2,
                p);

        // Draw the seekbar
        Drawable d = isEnabled() ? pinEnabled : pinDisabled;

        float dX = max - min;
        // Pin track is width minus pinSize. For a 240px view, a 40px pin and the range 0..100,
        // this gives 2px per unit, so position 50 sits at x = 100.
        float jsX = (getWidth() - pinSize) / dX;
        float pX = ((position - min) * jsX);

        d.setBounds((int) pX, (int) (getHeight() / 2 - pinSize / 2), (int) (pX + pinSize), (int) (getHeight() / 2 + pinSize / 2));
        d.draw(canvas);
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        this.invalidate();
        requestLayout();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        this.invalidate();
        requestLayout();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        this.invalidate();
        requestLayout();
    }

    private void calcNewPos(float x) {
        // *** Calculate the X/Y Position depending on touch position and WidthHeigth
        // Uses the same width minus pinSize scale as onDraw, so the touch x maps back to the value
        // drawn there.
        float ew = getWidth() - pinSize;
        float ox = ew / (max - min);
        float posX = x / ox;
        // The int cast truncates; the result is then clamped to [min..max]. The listener fires on
        // every move, even when the value does not change.
        position = (int) posX + min;

        if (position <= min) position = min;
        if (position >= max) position = max;

        invalidate();

        if (getOnSeekBarListener() != null) {
            getOnSeekBarListener().onSeekBarPositionChange(position);
        }
    }

    public interface OnSeekBarListener {
        void onSeekBarPositionChange(int position);
    }

    public OnSeekBarListener getOnSeekBarListener() {
        return sbl;
    }

    public void setOnSeekBarListener(OnSeekBarListener sbl) {
        this.sbl = sbl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();

            calcNewPos(x);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release with autoHome, the listener is told the home value because setPosition
            // does not notify it.
            if (autoHome) {
                setPosition(getHome());
                if (sbl != null) {
                    sbl.onSeekBarPositionChange(getHome());
                }
            }
            return true;
        }
        return true;
    }

    public boolean isAutoHome() {
        return autoHome;
    }

    public void setAutoHome(boolean autoHome) {
        // Changing the flag resets the position to home whichever value is set.
        this.autoHome = autoHome;
        this.setPosition(getHome());
    }

    private int getHome() {
        return home;
    }

    private void setHome(int home) {
        this.home = home;
    }
}
