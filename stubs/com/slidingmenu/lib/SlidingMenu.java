/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves. It holds
 * the left menu, the content and a right (secondary) panel. toggle() and toggleRight() open or
 * close a panel beside the content: the panel takes the width less the behind offset, and the
 * content moves aside so that the offset of it stays in view. No dragging or animation. Only the
 * members the app calls.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private final FrameLayout mContent;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = addFrame(Gravity.LEFT);
        mSecondaryMenu = addFrame(Gravity.RIGHT);
        mContent = addFrame(Gravity.NO_GRAVITY);
        showContent();
    }

    private FrameLayout addFrame(int gravity) {
        FrameLayout frame = new FrameLayout(getContext());
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return frame;
    }

    private void inflateInto(FrameLayout frame, int layoutResId) {
        frame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, frame, true);
    }

    public void setContent(int layoutResId) {
        inflateInto(mContent, layoutResId);
    }

    public void setMenu(int layoutResId) {
        inflateInto(mMenu, layoutResId);
    }

    public void setSecondaryMenu(int layoutResId) {
        inflateInto(mSecondaryMenu, layoutResId);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** The library fades a panel while it slides; panels here open at once, so nothing fades. */
    public void setFadeDegree(float degree) {
    }

    /**
     * True only for the left menu, while the library's isMenuShowing is also true while the
     * secondary menu shows.
     */
    public boolean isMenuShowing() {
        return mMenu.getVisibility() == VISIBLE;
    }

    public boolean isSecondaryMenuShowing() {
        return mSecondaryMenu.getVisibility() == VISIBLE;
    }

    /** Opens the left menu, or closes it when it is open. */
    public void toggle() {
        // With the right panel open this opens the left menu, where the library closes the right
        // panel.
        show(isMenuShowing() ? null : mMenu);
    }

    /** Opens the right panel, or closes it when it is open. */
    public void toggleRight() {
        show(isSecondaryMenuShowing() ? null : mSecondaryMenu);
    }

    /** Closes both panels. */
    public void showContent() {
        show(null);
    }

    private void show(FrameLayout panel) {
        mMenu.setVisibility(panel == mMenu ? VISIBLE : GONE);
        mSecondaryMenu.setVisibility(panel == mSecondaryMenu ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int panelWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset, 0);
        mMenu.getLayoutParams().width = panelWidth;
        mSecondaryMenu.getLayoutParams().width = panelWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mContent.setTranslationX(isMenuShowing() ? mMenu.getWidth()
                : isSecondaryMenuShowing() ? -mSecondaryMenu.getWidth() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable == null || mShadowWidth == 0 || mContent.getTranslationX() == 0) return;
        // The shadow falls on the open panel along the content's edge.
        int edge = (int) (mContent.getTranslationX() > 0 ? mContent.getTranslationX()
                : getWidth() + mContent.getTranslationX());
        int side = mContent.getTranslationX() > 0 ? -mShadowWidth : 0;
        mShadowDrawable.setBounds(edge + side, 0, edge + side + mShadowWidth, getHeight());
        mShadowDrawable.draw(canvas);
    }
}
