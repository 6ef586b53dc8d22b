/*
 * Exposes one bit of an integer source as a boolean flag.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

public class IntegerToBooleanDataSourceAdapter extends DataSourceAdapter<Integer, Boolean> {
	private int bitNum;
	
	public IntegerToBooleanDataSourceAdapter(IDataSource<Integer> dataSource, int bitNum){
		super(dataSource, "[bit=" + bitNum + "]");
		this.bitNum = bitNum;		
	}

	@Override
	public Boolean get() {
		// Shifts the chosen bit down to position 0, e.g. 0b1010 with bitNum 1 gives 1, so true.
		return ((dataSource.get() >> bitNum) & 1) == 1;
	}

	@Override
	public void set(Boolean value) {
		int mask = 1 << bitNum;
		int storedInt = dataSource.get();
		// Setting ORs the mask in and clearing ANDs with its complement, so every other bit keeps
		// its value, e.g. clearing bit 1 of 0b1010 stores 0b1000.
		int newInt = value ? storedInt | mask : (~mask) & storedInt;
		dataSource.set(newInt);
	}

}
