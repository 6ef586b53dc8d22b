/*
 * Shows an integer source on a ProgressBar by shifting the range so that min maps to 0: the bar's
 * max is max - min and its progress is value - min. For example, a range of 100 to 300 with value
 * 150 shows 50 of 200. The bar then follows each change the source reports.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.ProgressBar;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class ProgressBarController implements IBaseUIControlController, IDataSourceListener<Integer> {
	ProgressBar control;
	private int controlResId;
	private IDataSource<Integer> source; 
	private final int min;
	private final int max;

	public ProgressBarController(int controlResId, int minSourceValue, int maxSourceValue, IDataSource<Integer> source){
		this.controlResId = controlResId;
		this.min = minSourceValue; 
		this.max = maxSourceValue; 
		this.source = source;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = params.view.findViewById(controlResId);
		control.setMax(max - min);
		control.setProgress(source.get() - min);
		this.source.addListener(this);
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource,Integer newValue) {
		control.setProgress(newValue - min);
		
	}
}
