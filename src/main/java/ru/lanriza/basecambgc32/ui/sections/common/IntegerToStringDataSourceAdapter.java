/*
 * Exposes an integer source as decimal text; writes use Integer.parseInt, so non-numeric text
 * throws NumberFormatException before reaching the source.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;

public class IntegerToStringDataSourceAdapter extends DataSourceAdapter<Integer, String> {
	
	public IntegerToStringDataSourceAdapter(IDataSource<Integer> dataSource){
		super(dataSource, ".AsString()");		
	}

	@Override
	public String get() {
		return dataSource.get().toString();
	}

	@Override
	public void set(String value) {
		dataSource.set(Integer.parseInt(value));
	}
}
