/*
 * Shows a string source in a TextView: the text is set from the current value at init and replaced
 * on each later change the source reports. It writes nothing back.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.TextView;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class TextViewController implements IBaseUIControlController , IDataSourceListener<String> {
	TextView control;
	private int controlResId;
	private IDataSource<String> source; 

	public TextViewController(int controlResId, IDataSource<String> source){
		this.controlResId = controlResId;
		this.source = source; 
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = params.view.findViewById(controlResId);
		control.setText(source.get());
		this.source.addListener(this);
		
	}

	@Override
	public void onDataChanged(IDataSource<String> dataSource,String newValue) {
		control.setText(newValue);
		
	}

}
