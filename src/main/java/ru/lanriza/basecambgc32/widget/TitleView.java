/*
 * A title bar that inflates a fixed layout, reads its title text and whether to show an auto
 * button from XML, then binds its children by position. The favorite button flips a local flag,
 * redraws its icon and reports the new state. The auto text forwards taps to its listener.
 * setHelpTag asks the application whether help exists for a tag and shows or hides the help button
 * to match. The view's context must be an Activity, and a MainActivity for help taps.
 */
package ru.lanriza.basecambgc32.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.MainActivity;

public class TitleView extends RelativeLayout {

    /**
     * These indices must match the child order in widget_title; reordering that layout breaks the
     * casts and bindings in initChildViews.
     */
    private static final int POS_TITLE = 0;
    private static final int POS_FAVORITE = 1;
    private static final int POS_HELP = 2;
    private static final int POS_AUTO = 3;

    private String mTitleText = "";
    private boolean mShowAuto = false;
    private boolean mFavorited = false;

    private String helpTag;

    private View btnFavorite, btnHelp;
    private TextView tvAuto;

    private OnFavoriteClickListener mFavoriteClickListener;
    private OnAutoClickListener mOnAutoClickListener;

    public interface OnFavoriteClickListener {
        public void onFavoriteClick(boolean fav);
    }

    public interface OnAutoClickListener {
        public void onAutoClick();
    }

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_title, this);
        // Attributes are read before the children are bound because initChildViews applies
        // mTitleText and mShowAuto to them.
        initAttributes(context, attrs);
        initChildViews();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.titleView, 0, 0);
        try {
            mTitleText = a.getString(R.styleable.titleView_titleText);
            mShowAuto = a.getBoolean(R.styleable.titleView_showAuto, false);
        } finally {
            a.recycle();
        }
    }

    private void initChildViews() {
        TextView tvTitle = (TextView) getChildAt(POS_TITLE);
        btnFavorite = getChildAt(POS_FAVORITE);
        btnHelp = getChildAt(POS_HELP);
        tvAuto = (TextView) getChildAt(POS_AUTO);

        tvTitle.setText(mTitleText);
        // GONE rather than INVISIBLE, so a hidden auto button takes no space in the bar.
        tvAuto.setVisibility(mShowAuto == true ? View.VISIBLE : View.GONE);

        btnFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the callback, so the listener gets the new state: from
                // off, a tap shows the on icon and calls onFavoriteClick(true).
                mFavorited = !mFavorited;
                updateFavIcon();
                if (mFavoriteClickListener != null) {
                    mFavoriteClickListener.onFavoriteClick(mFavorited);
                }
            }
        });

        tvAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAutoClickListener != null) {
                    mOnAutoClickListener.onAutoClick();
                }
            }
        });
    }

    public void setFavoriteClickListener(OnFavoriteClickListener favoriteClickListener) {
        mFavoriteClickListener = favoriteClickListener;
    }

    public void setOnAutoClickListener(OnAutoClickListener onAutoClickListener) {
        mOnAutoClickListener = onAutoClickListener;
    }

    public void setAutoButtonName(String autoButtonName) {
        this.tvAuto.setText(autoButtonName);
    }

    public void setAutoEnabled(boolean enabled) {
        tvAuto.setEnabled(enabled);
    }

    /**
     * Changes the flag and icon without calling the favorite listener, so restoring saved state
     * does not echo back as a click.
     */
    public void setFavorited(boolean favorited) {
        mFavorited = favorited;
        updateFavIcon();
    }

    public void setTitleText(String titleText) {
        this.mTitleText = titleText;
        TextView tvTitle = (TextView) getChildAt(POS_TITLE);
        tvTitle.setText(mTitleText);
    }

    public void updateFavIcon() {
        btnFavorite.setBackgroundResource(mFavorited == true ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
    }

    public void setHelpTag(final String helpTag) {
        this.helpTag = helpTag;
        // Requires the context to be an Activity whose application is a MyApplication; otherwise
        // the casts throw.
        MyApplication application = (MyApplication) ((Activity) getContext()).getApplication();
        if (application.isHelpProvided(helpTag)) {
            btnHelp.setVisibility(View.VISIBLE);
            // Each call with a provided tag replaces the click listener, so a tap opens the tag
            // from the latest such call.
            btnHelp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getContext(), TitleView.this.helpTag, Toast.LENGTH_LONG).show();
                    ((MainActivity) getContext()).showHelpFile(helpTag);
                }
            });
        } else {
            // INVISIBLE keeps the button's space, so the rest of the bar does not shift when help
            // is missing.
            btnHelp.setVisibility(View.INVISIBLE);
        }
    }
}
