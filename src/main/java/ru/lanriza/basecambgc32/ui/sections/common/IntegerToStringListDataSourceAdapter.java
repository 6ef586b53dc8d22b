package ru.lanriza.basecambgc32.ui.sections.common;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.utils.Dict;

/**
 * Exposes an integer source as the name of the list item whose id equals it, looked up by id, not
 * by position; an id not in the list reads as the number itself.
 */
public class IntegerToStringListDataSourceAdapter extends DataSourceAdapter<Integer, String> {
	private ArrayList<Dict> list;

	public IntegerToStringListDataSourceAdapter(IDataSource<Integer> dataSource, ArrayList<Dict> list){
		super(dataSource, ".AsListName()");
		this.list = list;
	}

	@Override
	public String get() {
		// The first entry with a matching id wins, so a later duplicate id is never shown.
		int id = dataSource.get();
		for (Dict d : list) {
			if(d.getId() == id)
				return d.getName();
		}
		return String.valueOf(id);
	}

	@Override
	public void set(String value) {
		// A name not in the list leaves the source unchanged; a duplicate name always selects the
		// first entry's id.
		for (Dict d : list) {
			if(d.getName().equals(value)){
				dataSource.set(d.getId());
				return;
			}
		}
	}
}
