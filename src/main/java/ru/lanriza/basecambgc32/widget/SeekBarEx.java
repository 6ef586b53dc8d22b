/*
 * A labelled slider with minus and plus buttons that maps a SeekBar's zero-based progress onto an
 * integer range from a minimum to a maximum. init inflates the layout, wires the slider and the
 * repeating buttons, then reads XML attributes. Every value change goes through setValue or the
 * slider's own callback, and both refresh the value text. The value is stored only as slider
 * progress: getValue adds the minimum back, and setMinValue and setMaxValue resize the slider span
 * to max minus min.
 */
package ru.lanriza.basecambgc32.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.listeners.RepeatListener;

public class SeekBarEx extends LinearLayout {

    /**
     * The slider span is always mMaxValue - mMinValue, so with these defaults it runs from 0 to
     * 100.
     */
    private Integer mMinValue  = 0, mMaxValue = 100;
    private TextView tvName;
    private TextView tvValue;
    private SeekBar sbValue;
    private Button btnMinus;
    private Button btnPlus;

    private onValueChangeListener onValueChangeListener;

    public interface onValueChangeListener{
        void onChange(View v, int value);
    }

    public SeekBarEx(Context context) {
        super(context);
        init(context, null);
    }

    public SeekBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeekBarEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setOnValueChangeListener(onValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_seekbarex, this);
        tvName = findViewById(R.id.tv_name);
        tvValue = findViewById(R.id.tv_value);
        btnMinus = findViewById(R.id.btn_minus);
        btnPlus = findViewById(R.id.btn_plus);
        sbValue = findViewById(R.id.sb_value_vc);
        // SeekBar reports setProgress calls here as well as drags, with fromUser false, so the
        // listener also hears button presses and setValue calls, but only when the progress
        // actually changes.
        sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refreshTextValue();
                if(onValueChangeListener!=null){
                    onValueChangeListener.onChange(SeekBarEx.this, getValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                refreshTextValue();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshTextValue();
            }
        });
        // Each repeat steps down by 1, or by 5 when the fast flag is set; setValue clamps, so
        // presses at the minimum leave the value there.
        btnMinus.setOnTouchListener(new RepeatListener(300, 300, new RepeatListener.OnClickListener() {
            @Override
            public void onClick(View view, boolean fast) {
                setValue(getValue()-(fast==true?5:1));
            }
        }));
        btnPlus.setOnTouchListener(new RepeatListener(300, 300, new RepeatListener.OnClickListener() {
            @Override
            public void onClick(View view, boolean fast) {
                setValue(getValue()+(fast==true?5:1));
            }
        }));
        // Attributes are applied last because their setters use tvName and sbValue, which must
        // already be found. No value listener can be set yet, so the initial setValue notifies no
        // one.
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.seekBarEx,
                0, 0);

        try {
            setHeaderName(a.getString(R.styleable.seekBarEx_headerName));
            // Each bound setter recomputes the span from both fields. For min 10 and max 50,
            // setMinValue(10) first gives a span of 90 with the default max, then setMaxValue(50)
            // gives 40.
            setMinValue(a.getInteger(R.styleable.seekBarEx_minValue, 0));
            // A missing max attribute keeps the default of 100.
            setMaxValue(a.getInteger(R.styleable.seekBarEx_maxValue, mMaxValue));
            // A missing value attribute reads as 0 and is then clamped, so with min 10 the widget
            // starts at 10.
            setValue(a.getInteger(R.styleable.seekBarEx_value, 0));

        } finally {
            a.recycle();
        }
    }

    public String getHeaderName() {
        return tvName.getText().toString();
    }

    public void setHeaderName(String headerName) {
        this.tvName.setText(headerName);
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        this.mMinValue = minValue;
        // Progress is kept while the offset changes, so the displayed meaning shifts: with
        // progress 50, moving the minimum from 0 to 20 turns getValue from 50 into 70.
        sbValue.setMax(mMaxValue - mMinValue);
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
        sbValue.setMax(mMaxValue - mMinValue);
    }

    public int getValue() {
        // Example: min -10 and progress 25 give 15.
        return sbValue.getProgress() + mMinValue;
    }

    public void setValue(int value) {
        // Clamp into [min, max] before converting to progress. With min 10 and max 50,
        // setValue(60) stores progress 40, which reads back as 50.
        if(value<mMinValue){
            value = mMinValue;
        }else if(value>mMaxValue){
            value = mMaxValue;
        }
        sbValue.setProgress(value-mMinValue);
        // Refreshed here as well because setProgress to the same progress triggers no callback.
        refreshTextValue();
    }

    private void refreshTextValue(){
        tvValue.setText(new Integer(getValue()).toString());
    }
}
