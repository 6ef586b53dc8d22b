/*
 * Draws a two-axis joystick as a square view with crossed axis lines and a pin, and turns finger
 * drags into integer X/Y values inside [minX, maxX] and [minY, maxY]. Touches arrive first in
 * onTouch, which handles moves itself and lets down and up events fall through to onTouchEvent,
 * where a GestureDetector spots double taps. A double tap followed by a drag of more than 10 dp
 * locks the drag to one axis until the finger lifts. Each position computed from a drag is passed
 * to the OnJoystickListener, and on release any axis with auto-home snaps back to its home value.
 * getXSeekBar and getYSeekBar expose each axis through the ISeekBar interface.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ru.lanriza.basecambgc32.R;

public class MSFJoystck extends View implements View.OnTouchListener {
    /**
     * Values for orientation: BOTH moves both axes, HORIZONTAL only X and VERTICAL only Y, as
     * onTouch chooses which coordinate to pass to calcNewPos.
     */
    public static final int TOUCH_ORIENTATION_BOTH = 0;
    public static final int TOUCH_ORIENTATION_HORIZONTAL = 1;
    public static final int TOUCH_ORIENTATION_VERTICAL = 2;

    private int posX;
    private int posY;
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;

    /**
     * Values the axes return to when calcNewPos gets a null or disabled coordinate, on release
     * with auto-home, and from setAutoHomeX/Y.
     */
    private int homeX;
    private int homeY;

    private float pinSize;
    private float lineWidth;

    private Drawable pinDisabled;
    private Drawable pinEnabled;

    private Paint paintEnabled;
    private Paint paintDisabled;

    private OnJoystickListener jls;

    private Context mContext;

    /**
     * When false, calcNewPos ignores that coordinate and puts the axis at its home value, and
     * onDraw paints that axis line with the disabled paint.
     */
    private boolean enableX = true;
    private boolean enableY = true;

    private boolean isTouching=false;
    /**
     * Set by the gesture listener on a double tap and cleared once a drag passes 10 dp or the
     * finger lifts; dtX/dtY hold where that tap landed.
     */
    private boolean isDoubleTap=false;

    private float dtX;
    private float dtY;

    private boolean autoHomeX;
    private boolean autoHomeY;

    private GestureDetector mDetector;

    /**
     * Reset to BOTH on each release, so an axis lock lasts for a single drag.
     */
    private int orientation = TOUCH_ORIENTATION_BOTH;

    public MSFJoystck(Context context) {
        super(context);
        init(context, null);
    }

    public MSFJoystck(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MSFJoystck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     *
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi over 160 is the px-per-dp factor; at 480 dpi, 3 dp gives 3 * 3 = 9 px.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 9 px gives 3 dp.
        return px / (metrics.densityDpi / 160f);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext=context;

        // Without attributes the ranges, positions and homes keep the int default of 0.
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(
                            attrs, R.styleable.MSFJoystck);
            try {
                // Home is taken from the start position.
                maxX = a.getInt(R.styleable.MSFJoystck_maxX, 100);
                minX = a.getInt(R.styleable.MSFJoystck_minX, -100);
                maxY = a.getInt(R.styleable.MSFJoystck_maxY, 100);
                minY = a.getInt(R.styleable.MSFJoystck_minY, -100);
                posX = a.getInt(R.styleable.MSFJoystck_posX, 0);
                homeX = posX;
                posY = a.getInt(R.styleable.MSFJoystck_posY, 0);
                homeY = posY;

            } finally {
                // The finally block returns the TypedArray to the framework even if a read throws.
                a.recycle();
            }
        }
        pinEnabled = context.getResources().getDrawable(R.drawable.joystick_pin_enabled);
        pinDisabled = context.getResources().getDrawable(R.drawable.joystick_pin_disabled);

        // The view is its own touch listener, so onTouch sees each event before onTouchEvent does.
        this.setOnTouchListener(this);

        paintEnabled = new Paint();
        paintEnabled.setColor(getResources().getColor(R.color.circle_joystick_enabled));

        paintDisabled = new Paint();
        paintDisabled.setColor(getResources().getColor(R.color.circle_joystick_disabled));

        lineWidth = convertDpToPixel(3, context);
        // getDimension already returns pixels, so the pin size needs no conversion.
        pinSize = context.getResources().getDimension(R.dimen.joystick_width_in_dp);

        mDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the two axes
        canvas.drawRect(0,
                getHeight() / 2 - lineWidth / 2,
                getWidth(),
                getHeight() / 2 + lineWidth / 2,
                getPaint(enableX));
        canvas.drawRect(getWidth() / 2 - lineWidth / 2,
                0,
                getWidth() / 2 + lineWidth / 2,
                getHeight(),
                getPaint(enableY));

        // Draw the joystick
        float dX = maxX - minX;
        // Pixels per unit over the width left after the pin, so posX = minX puts the pin's left
        // edge at 0 and posX = maxX puts its right edge at the view edge; e.g. width 400, pin 40
        // and range -100..100 give 1.8 px per unit, and posX = 0 draws the pin from 180 to 220,
        // centred.
        float jsX = (getWidth() - pinSize) / dX;

        float pX = ((posX - minX) * jsX);

        float dY = maxY - minY;
        float jsY = (getHeight() - pinSize) / dY;

        float pY = ((posY - minY) * jsY);

        // The pin shows as enabled while at least one axis is enabled.
        Drawable d = enableX || enableY ? pinEnabled : pinDisabled;
        d.setBounds((int) pX, (int) pY, (int) (pX + pinSize), (int) (pY + pinSize));
        d.draw(canvas);
    }

    private Paint getPaint(boolean enabled) {
        return enabled ? paintEnabled : paintDisabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Forces a square using the smaller measured side, so both axes span the same number of
        // pixels.
        int minValue = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(minValue, minValue);
    }

    /**
     * Converts touch pixel coordinates to axis values, clamps them to their ranges, redraws and
     * notifies the listener. A null coordinate, passed by onTouch for a locked axis or forced here
     * for a disabled axis, puts that axis at its home value.
     */
    private void calcNewPos(Float x, Float y) {
        if (!enableX) {
            x = null;
        }
        if (!enableY) {
            y = null;
        }
        // *** Calculate the X/Y Position depending on touch position and WidthHeigth
        // X, only if not null

        if (x != null) {
            float ex = x;
            float ew = getWidth();
            // ox is pixels per unit over the full width; e.g. width 400 and range -100..100 give
            // ox = 2, so touch x = 300 yields 150 - 100 = 50. Touches beyond the view edges are
            // clamped by the next two lines.
            float ox = ew / (maxX - minX);
            posX = (int) (ex / ox) + minX;

            if (posX < minX) posX = minX;
            if (posX > maxX) posX = maxX;
        } else {
            posX = homeX;
        }

        // Y, only if not null
        if (y != null) {
            float ey = y;
            float eh = getHeight();

            float oy = eh / (maxY - minY);
            // Same mapping vertically: smaller y gives smaller values, matching onDraw, where minY
            // is at the top.
            posY = (int) (ey / oy) + minY;

            if (posY < minY) posY = minY;
            if (posY > maxY) posY = maxY;
        } else {
            posY = homeY;
        }

        invalidate();

        // The listener receives both axes on every move, even when only one changed.
        if (getOnJoystickListener() != null) {
            getOnJoystickListener().onJoystickPositionChange(posX, posY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the view is enabled, only down and up events reach here, because onTouch returns
        // false for them and true for the rest, so the detector sees both taps of a double tap but
        // no moves.
        return mDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the down reach onTouchEvent and the GestureDetector.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            this.isTouching = true;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            // After a double tap, the first move more than 10 dp from the tap point along an axis
            // locks the drag to that axis; if both axes pass it in the same move, the vertical
            // check runs last and wins.
            if (isDoubleTap) {
                if(Math.abs(dtX - x) > convertDpToPixel(10, mContext)){
                    setOrientation(TOUCH_ORIENTATION_HORIZONTAL);
                    isDoubleTap = false;
                }
                if(Math.abs(dtY - y) > convertDpToPixel(10, mContext)){
                    setOrientation(TOUCH_ORIENTATION_VERTICAL);
                    isDoubleTap = false;
                }
            }

            if(getOrientation() == TOUCH_ORIENTATION_BOTH) {
                calcNewPos(x, y);
            }
            if(getOrientation() == TOUCH_ORIENTATION_HORIZONTAL) {
                calcNewPos(x, null);
            }
            if(getOrientation() == TOUCH_ORIENTATION_VERTICAL) {
                calcNewPos(null, y);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            this.isTouching = false;
            isDoubleTap = false;
            // Drops the axis lock so the next drag moves both axes again.
            if(getOrientation() != TOUCH_ORIENTATION_BOTH){
                setOrientation(TOUCH_ORIENTATION_BOTH);
            }

            if(this.autoHomeX) this.setPosX(this.getHomeX());
            if(this.autoHomeY) this.setPosY(this.getHomeY());
            // The listener hears the snapped-back position only when at least one axis auto-homes;
            // setPosX and setPosY do not call it themselves.
            if((this.autoHomeX || this.autoHomeY) && jls != null) jls.onJoystickPositionChange(this.getPosX(), this.getPosY());
            // Returning false lets the up reach the GestureDetector as well.
            return false;
        }
        return true;
    }

    public int getMaxX() {
        return maxX;
    }

    /**
     * Setters redraw with the new value; none of them clamps it to the range or notifies the
     * listener.
     */
    public void setMaxX(int maxX) {
        this.maxX = maxX;
        this.invalidate();
        requestLayout();
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
        this.invalidate();
        this.requestLayout();
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
        this.invalidate();
        this.requestLayout();
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        this.invalidate();
        this.requestLayout();
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
        this.invalidate();
        this.requestLayout();
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
        this.invalidate();
        this.requestLayout();
    }

    public interface OnJoystickListener {
        void onJoystickPositionChange(int x, int y);
    }

    public OnJoystickListener getOnJoystickListener() {
        return jls;
    }

    public void setOnJoystickListener(OnJoystickListener jls) {
        this.jls = jls;
    }

    public int getHomeX() {
        return homeX;
    }

    /**
     * Changing home does not move the current position; it takes effect on the next snap back.
     */
    public void setHomeX(int homeX) {
        this.homeX = homeX;

    }

    public int getHomeY() {
        return homeY;
    }

    public void setHomeY(int homeY) {
        this.homeY = homeY;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report the down as handled, so the view keeps
            // receiving the rest of the gesture and a double tap can be recognised.
            return true;
        }

        /**
         * Called on the second tap's down; records where it landed for the 10 dp lock test in
         * onTouch.
         */
        public boolean onDoubleTap(MotionEvent e) {
            isDoubleTap=true;
            dtX = e.getX();
            dtY = e.getY();
            return true;
        }
    }

    public boolean isAutoHomeX() {
        return autoHomeX;
    }

    public void setAutoHomeX(boolean autoHomeX) {
        this.autoHomeX = autoHomeX;
        // Either flag value snaps the X axis straight to home.
        this.setPosX(this.getHomeX());
        this.invalidate();
    }

    public boolean isAutoHomeY() {
        return autoHomeY;
    }

    public void setAutoHomeY(boolean autoHomeY) {
        this.autoHomeY = autoHomeY;
        this.setPosY(this.getHomeY());
        this.invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Takes effect on the next move.
        this.orientation = orientation;
    }

    public void setEnabledX(boolean enabled) {
        this.enableX = enabled;
        this.invalidate();
    }

    public void setEnabledY(boolean enabled) {
        this.enableY = enabled;
        this.invalidate();
    }

    /**
     * Returns a new adapter on each call that drives the Y axis through ISeekBar; it holds no
     * state of its own, so all adapters share this view's fields.
     */
    public ISeekBar getYSeekBar() {
        return new ISeekBar() {
            @Override
            public void setAutoHome(boolean autoHome) {
                setAutoHomeY(autoHome);
            }

            @Override
            public int getPosition() {
                return getPosY();
            }

            @Override
            public void setEnabled(boolean enabled) {
                setEnabledY(enabled);
            }

            @Override
            public void setPosition(int position) {
                setPosY(position);
            }
        };
    }

    public ISeekBar getXSeekBar() {
        return new ISeekBar() {
            @Override
            public void setAutoHome(boolean autoHome) {
                setAutoHomeX(autoHome);
            }

            @Override
            public int getPosition() {
                return getPosX();
            }

            @Override
            public void setEnabled(boolean enabled) {
                setEnabledX(enabled);
            }

            @Override
            public void setPosition(int position) {
                setPosX(position);
            }
        };
    }
}
