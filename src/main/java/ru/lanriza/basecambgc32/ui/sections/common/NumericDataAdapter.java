/*
 * Converts between raw source integers and the numbers a user sees, with display = constant + raw
 * * multiplier and raw clamped to [min, max]. Parsing turns text or a float back into a rounded,
 * clamped raw value. Formatting goes through a DecimalFormat whose decimal separator is fixed to
 * '.'.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class NumericDataAdapter{
	private static final String TAG = LogUtils.makeLogTag(NumericDataAdapter.class);
	public final int min;
	public final int max;
	public final float multiplier;
	public final DecimalFormat formater;
	private float constant;
	
	public NumericDataAdapter(int min, int max){
		this(min, max, "0", 1, 0);
	}
	
	public NumericDataAdapter(int min, int max, String fmt, float multiplier){
		this(min, max, fmt, multiplier, 0);
	}
	
	public NumericDataAdapter(int min, int max, String fmt, float multiplier, float constant){
		this.min = min;
		this.max = max;
		this.multiplier = multiplier;
		this.constant = constant;
		// Fixing the symbols means output uses '.' whatever the device locale, which matches what
		// Float.valueOf parses.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
		dfs.setDecimalSeparator('.');
		formater = new DecimalFormat(fmt, dfs);
		
	}
	
	private int correctSourceValue(int value){
		if ((value >= min) && (value <= max))
			return value;
		else if(value < min)
			return min;
		else 
			return max;
	}
	
	public int getSourceValue(Float value){
		// For example, constant 1, multiplier 0.5 and input 3.5 give round(2.5 / 0.5) = 5, which
		// is then clamped to [min, max].
		return correctSourceValue(Math.round((value - constant)/multiplier));
	}
	
	public int getSourceValue(String strValue){
		try{
			return getSourceValue(Float.valueOf(strValue));
		}
		catch(NumberFormatException ex){
			// корректный нулевой результат
		}
		catch(IllegalArgumentException ex){
			LogUtils.LOGE(TAG, ex.getMessage(), ex);
		}
		// Reached on any parse failure, so bad input stores 0, clamped like any other input.
		return correctSourceValue(0);
	}
	
	public int getSourceValue(EditText control){
		return getSourceValue(control.getText().toString());
	}
	
	public float getInputValue(int value){
		// The raw value is clamped before scaling, so an out-of-range stored value displays as the
		// nearest limit.
		return constant + correctSourceValue(value) * multiplier;
	}
	
	public String getInputValueAsString(int value){
		return formater.format(getInputValue(value));
	}
}
