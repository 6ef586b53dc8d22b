/*
 * Reads any non-zero value of an integer source as true; true writes defaultOnValue and false
 * writes 0, so e.g. a stored 7 reads true but becomes defaultOnValue after a true write.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

public class NotZeroIntegerToBooleanDataSourceAdapter extends DataSourceAdapter<Integer, Boolean> {
	private int defaultOnValue;
	
	public NotZeroIntegerToBooleanDataSourceAdapter(IDataSource<Integer> dataSource, int defaultOnValue){
		super(dataSource, "[!=0]");
		this.defaultOnValue = defaultOnValue;
	}

	@Override
	public Boolean get() {
		return dataSource.get() != 0;
	}

	@Override
	public void set(Boolean value) {
		dataSource.set(value ? defaultOnValue : 0);
	}

}
