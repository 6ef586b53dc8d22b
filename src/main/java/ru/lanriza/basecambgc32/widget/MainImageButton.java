/*
 * Menu button built from an inflated layout holding an image and a text label. XML attributes may
 * supply separate images for the enabled and disabled states plus the label text. setEnabled swaps
 * the image and switches the label between blue and gray.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lanriza.basecambgc32.R;

/**
 Кнопка главного меню приложения
 */
public class MainImageButton extends LinearLayout {

    ImageView mImageView;
    TextView mTextView;

    /**
     * -1 means no image was given for that state.
     */
    int normalImageResourceId = -1;
    int disabledImageResourceId = -1;

    String text = "";
    boolean enabled = true;

    public MainImageButton(Context context) {
        super(context);
        initComponent(context, null);
    }

    public MainImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.f_main_button, this);

        mImageView = findViewById(R.id.main_button_image);
        mTextView = findViewById(R.id.main_button_text);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mainImageButton);
            // The text may be null when the attribute is missing.
            normalImageResourceId = a.getResourceId(R.styleable.mainImageButton_normalImage, -1);
            disabledImageResourceId = a.getResourceId(R.styleable.mainImageButton_disabledImage, -1);
            text = a.getString(R.styleable.mainImageButton_text);
            a.recycle();
        }

        // Applies the initial enabled state so the matching image and label colour show from the
        // start.
        setEnabled(enabled);
        setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        // The image only changes when a resource exists for the new state; otherwise the previous
        // image stays.
        if (enabled && normalImageResourceId != -1)
            mImageView.setImageResource(normalImageResourceId);
        else if (!enabled  && disabledImageResourceId != -1)
                mImageView.setImageResource(disabledImageResourceId);

        mTextView.setTextColor(getResources().getColor(enabled ? R.color.auto_text_blue : R.color.auto_text_gray));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
