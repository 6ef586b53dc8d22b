/*
 * Reads true only when an integer source equals onValue, and writes onValue or offValue. Any other
 * value reads false, e.g. with on 2 and off 0 a stored 1 reads false.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

public class SpecificIntegerToBooleanDataSourceAdapter extends DataSourceAdapter<Integer, Boolean> {
	private int onValue;
	private int offValue;
	
	public SpecificIntegerToBooleanDataSourceAdapter(IDataSource<Integer> dataSource, int onValue, int offValue){
		super(dataSource, "[==" + onValue + "]");
		this.onValue = onValue;
		this.offValue = offValue;
	}

	@Override
	public Boolean get() {
		return dataSource.get() == onValue;
	}

	@Override
	public void set(Boolean value) {
		dataSource.set(value ? onValue : offValue);
	}

}
