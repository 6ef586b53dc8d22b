/*
 * Base for viewing one data source as another type: subclasses supply the get and set conversions,
 * and this class handles the name, listener fan-out and edit completion. The constructor
 * subscribes to the wrapped source. Whenever that source reports a change, each listener added
 * here receives the freshly converted value with this adapter as the sender.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public abstract class DataSourceAdapter <TFrom, TTo> implements IDataSource<TTo>,IDataSourceListener<TFrom>  {
	protected IDataSource<TFrom> dataSource;
	private ArrayList<IDataSourceListener<TTo>> listeners = new ArrayList<IDataSourceListener<TTo>>(); 
	private String name;
	
	public DataSourceAdapter(IDataSource<TFrom> dataSource, String nameSuffix){
		this.dataSource = dataSource;
		// The name is the source's name plus the suffix, e.g. a source named "roll" with suffix
		// "[bit=3]" gives "roll[bit=3]".
		name = dataSource.getName() + nameSuffix;
		dataSource.addListener(this);//TODO: remove listener in unsubscribe from gui
	}
	
	@Override
	public abstract TTo get();

	@Override
	public abstract void set(TTo value);

	@Override
	public final void addListener(IDataSourceListener<TTo> listener) {
		listeners.add(listener);
	}

	@Override
	public void onEditComplite(IDataSourceApplyer dataSourceApplyer) {
		// Completion goes to the wrapped source, which decides what gets saved.
		dataSource.onEditComplite(dataSourceApplyer);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final void onDataChanged(IDataSource<TFrom> dataSource, TFrom newValue) {
		// The incoming newValue is not used; get() converts again from the source, so listeners
		// see exactly what a read of this adapter returns.
		TTo newConvertedValue = get(); 
		for (IDataSourceListener<TTo> listener : listeners) {
			listener.onDataChanged(this, newConvertedValue);
		}		
	}
}
