/*
 * Binds a WellSpinner to an integer source, or with the second constructor to a bit range of one.
 * At init the spinner gets the item list and the current id, and the controller listens to the
 * source so that outside changes move the selection. A user selection writes the id back and
 * completes the edit at once, so the applyer schedules a device write for each pick.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.widget.WellSpinner;

public class ListEditController implements IBaseUIControlController, IDataSourceListener<Integer> {
	private int controlResId;
	private ArrayList<Dict> list;
	private WellSpinner control;
	private IDataSource<Integer> source;
	
	public ListEditController(int controlResId, ArrayList<Dict> list, IDataSource<Integer> adapter){
		this.controlResId = controlResId;
		this.list = list;
		this.source = adapter;
	}	
	
	public ListEditController(int controlResId, ArrayList<Dict> list, IDataSource<Integer> source, int bitNumLo, int bitNumHi){
		// Wraps the source so that spinner ids map only to bits bitNumLo through bitNumHi, and the
		// other bits are kept.
		this(controlResId, list, new IntegerToIntegerDataSourceAdapter(source, bitNumLo, bitNumHi));
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = params.view.findViewById(controlResId);
		control.setList(list);
		control.setSelectedId(source.get());
		source.addListener(this);
		control.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
			@Override
			public void onUserSelected(int id) {
				source.set(id);
				source.onEditComplite(params.dataSourceApplyer);
			}
		});
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource,Integer newValue) {
		control.setSelectedId(newValue);		
	}

}
