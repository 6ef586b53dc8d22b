/*
 * Presents whichever of several same-typed sources an integer selector source picks, as if it were
 * one source. Reads, writes, name lookups and edit completion all go to items.get(selector.get()),
 * so the selector's value must be a valid index into the items added so far. Listeners hear two
 * kinds of change: a selector change reports the newly selected item's value, and an item change
 * is passed on only while that item is selected.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class DataSourceSelector <T> implements IDataSource<T> {
	private ArrayList<IDataSource<T>> items = new ArrayList<IDataSource<T>>();
	private IDataSource<Integer> selector;
	private ArrayList<IDataSourceListener<T>> listeners = new ArrayList<IDataSourceListener<T>>();
	
	public DataSourceSelector(IDataSource<Integer> selector){
		this.selector = selector;
		selector.addListener(new IDataSourceListener<Integer>(){
			@Override
			public void onDataChanged(IDataSource<Integer> dataSource,Integer newValue) {
				// Reading through get() reports the value of the newly chosen item, e.g. moving
				// the selector from 0 to 2 reports item 2's current value.
				T selectedValue = DataSourceSelector.this.get();
				for (IDataSourceListener<T> listener : listeners) {
					listener.onDataChanged(DataSourceSelector.this, selectedValue);
				}							
			}
		});
	}
	
	@Override
	public T get() {
		return items.get(selector.get()).get();
	}

	@Override
	public void set(T value) {
		items.get(selector.get()).set(value);
	}

	@Override
	public void addListener(IDataSourceListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public void onEditComplite(IDataSourceApplyer dataSourceApplyer) {
		items.get(selector.get()).onEditComplite(dataSourceApplyer);
	}

	@Override
	public String getName() {
		return items.get(selector.get()).getName() + "[SEL]";
	}

	public void add(final IDataSource<T> item) {
		items.add(item);		
		item.addListener(new IDataSourceListener<T>() { 		
			@Override
			public void onDataChanged(IDataSource<T> dataSource, T newValue) {
				// The reference comparison drops changes from items that are not selected, so
				// listeners follow only the selected one.
				if(item == items.get(selector.get())){
					for (IDataSourceListener<T> listener : listeners) {
						listener.onDataChanged(DataSourceSelector.this, newValue);
					}			
				}				
			}
		});
	}

}
