/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a small
 * horizontal layout that holds the left menu, the content and a right (secondary) panel side by
 * side. toggle() and toggleRight() show or hide a panel beside the content, which keeps the
 * behind offset of its width visible. No dragging or animation. Only the members the app calls.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private final FrameLayout mSecondaryMenu;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mMenu = addFrame(0);
        mContent = addFrame(1);
        mSecondaryMenu = addFrame(0);
        mMenu.setVisibility(GONE);
        mSecondaryMenu.setVisibility(GONE);
    }

    private FrameLayout addFrame(float weight) {
        FrameLayout frame = new FrameLayout(getContext());
        addView(frame, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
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

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public boolean isMenuShowing() {
        return mMenu.getVisibility() == VISIBLE;
    }

    public boolean isSecondaryMenuShowing() {
        return mSecondaryMenu.getVisibility() == VISIBLE;
    }

    /** Shows the left menu, or hides it when it is showing. */
    public void toggle() {
        show(isMenuShowing() ? null : mMenu);
    }

    /** Shows the right panel, or hides it when it is showing. */
    public void toggleRight() {
        show(isSecondaryMenuShowing() ? null : mSecondaryMenu);
    }

    /** Hides both panels. */
    public void showContent() {
        show(null);
    }

    private void show(View panel) {
        mMenu.setVisibility(panel == mMenu ? VISIBLE : GONE);
        mSecondaryMenu.setVisibility(panel == mSecondaryMenu ? VISIBLE : GONE);
        // The content under an open panel is dimmed by the fade degree.
        mContent.setAlpha(panel == null ? 1f : 1f - mFadeDegree);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An open panel takes all of the width but the behind offset, which the content keeps.
        int panelWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset, 0);
        mMenu.getLayoutParams().width = panelWidth;
        mSecondaryMenu.getLayoutParams().width = panelWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable == null || mShadowWidth == 0) return;
        // The shadow falls on the panel along the edge it shares with the content.
        if (isMenuShowing()) {
            mShadowDrawable.setBounds(mContent.getLeft() - mShadowWidth, 0, mContent.getLeft(), getHeight());
            mShadowDrawable.draw(canvas);
        } else if (isSecondaryMenuShowing()) {
            mShadowDrawable.setBounds(mContent.getRight(), 0, mContent.getRight() + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
