package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * Radio button that adds state_first and/or state_last to its drawable state by its position among
 * the parent's children, so a background selector can style the ends of a group differently.
 */
public class RadioButtonEx extends RadioButton {
    public RadioButtonEx(Context context) {
        super(context);
    }

    public RadioButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** State for a View that is both first and last in its parent **/
    private static final int[] STATE_ONLY_ONE = {android.R.attr.state_first, android.R.attr.state_last};
    /** State for a View that is first in its parent **/
    private static final int[] STATE_FIRST = {android.R.attr.state_first};
    /** State for a View that is last in its parent **/
    private static final int[] STATE_LAST = {android.R.attr.state_last};

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        ViewGroup parent = (ViewGroup) getParent();
        // Before the view is attached there is no parent, so only the base states are returned.
        if(parent == null){
            return super.onCreateDrawableState(extraSpace);
        }

        int viewCount = parent.getChildCount();
        boolean isFirst = parent.getChildAt(0) == this;
        boolean isLast = parent.getChildAt(viewCount - 1) == this;

        // Asks for two extra slots because mergeDrawableStates writes into the spare room of the
        // array and up to two states are added.
        final int[] ret = super.onCreateDrawableState(extraSpace + 2);
        if(isFirst && isLast){
            mergeDrawableStates(ret, STATE_ONLY_ONE);
        } else if(isFirst){
            mergeDrawableStates(ret, STATE_FIRST);
        } else if(isLast){
            mergeDrawableStates(ret, STATE_LAST);
        }

        return ret;
    }
}
