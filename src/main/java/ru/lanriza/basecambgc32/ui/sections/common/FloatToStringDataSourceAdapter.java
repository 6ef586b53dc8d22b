/*
 * Exposes a float source as text: reads use Float.toString, and writes use Float.parseFloat, which
 * throws NumberFormatException on non-numeric text.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

public class FloatToStringDataSourceAdapter extends DataSourceAdapter<Float, String> {
	
	public FloatToStringDataSourceAdapter(IDataSource<Float> dataSource){
		super(dataSource, ".AsString()");		
	}

	@Override
	public String get() {
		return dataSource.get().toString();
	}

	@Override
	public void set(String value) {
		dataSource.set(Float.parseFloat(value));
	}
}
