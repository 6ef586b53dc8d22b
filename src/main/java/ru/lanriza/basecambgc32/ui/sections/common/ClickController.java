/*
 * Finds one view by resource id at init and attaches the caller's click listener to it, so the
 * same listener object handles every click.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.view.View;

public class ClickController implements IBaseUIControlController {
	private final int controlResId;
	private final View.OnClickListener onClickListener; 
	
	public ClickController(int controlResId, View.OnClickListener onClickListener){
		this.controlResId = controlResId;
		this.onClickListener = onClickListener;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		View control = params.view.findViewById(controlResId);	
		control.setOnClickListener(onClickListener);
	}

}
