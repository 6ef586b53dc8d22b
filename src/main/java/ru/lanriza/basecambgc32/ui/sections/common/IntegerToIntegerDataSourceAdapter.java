/*
 * Exposes an inclusive bit range of an integer source as a small unsigned field, keeping all other
 * bits on write.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

public class IntegerToIntegerDataSourceAdapter extends DataSourceAdapter<Integer, Integer> {
	private int maskOffset;
	private int mask;
	
	public IntegerToIntegerDataSourceAdapter(IDataSource<Integer> dataSource, int bitNumLo, int bitNumHi){
		super(dataSource, "[" + bitNumLo + "-" + bitNumHi + "]");
		maskOffset = bitNumLo;
		mask = 0;
		// Bits 2 to 4, for example, give mask 0b11100 and offset 2.
		for(int i = bitNumLo; i <= bitNumHi; i++){
			mask = mask | (1 << i);
		}
	}

	@Override
	public Integer get() {
		return (dataSource.get() & mask) >> maskOffset;
	}

	@Override
	public void set(Integer value) {
		// Values too wide for the field are cut by the mask: with bits 2 to 4, value 9 shifts to
		// 0b100100, masks to 0b100, and reads back as 1.
		int maskedValueOffset = (value << maskOffset) & mask; 
		int storedInt = dataSource.get();
		int newInt = (storedInt & ~mask) | maskedValueOffset;
		dataSource.set(newInt);
	}
}
