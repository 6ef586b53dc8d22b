/*
 * Binds a SeekBarEx to an integer source both ways and batches edit completion. Each user change
 * that differs from the stored value is written at once. onEditComplite, which leads to a device
 * write, runs only 2000 ms after the first change of a burst. Source changes move the bar.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.os.Handler;
import android.view.View;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.widget.SeekBarEx;

public class SeekBarExEditController implements IBaseUIControlController, IDataSourceListener<Integer> {
	private int resId;
	private IDataSource<Integer> dataSource;
	private SeekBarEx control;
	private IDataSourceApplyer dataSourceApplyer;
	private Handler postCompleteTask = null;
	
	public SeekBarExEditController(int resId, IDataSource<Integer> dataSource){
		this.resId = resId;
		this.dataSource = dataSource;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = params.view.findViewById(resId);
		control.setValue(dataSource.get());
		this.dataSourceApplyer = params.dataSourceApplyer;
		dataSource.addListener(this);//TODO: remove listener in unsubscribe from gui
		control.setOnValueChangeListener(new SeekBarEx.onValueChangeListener() {			
			@Override
			public void onChange(View view, int value) {
				// An unchanged value neither writes nor starts a completion timer.
				if(dataSource.get() == value)
					return;
				dataSource.set(value);
				SchedulePostCompleteIfNeed();
			}
		});
		
	}
	
	private synchronized void SchedulePostCompleteIfNeed(){// вызов должен быть синхронизирован
		// A pending task will save whatever the source holds when it fires, so later changes need
		// no timer of their own.
		if(postCompleteTask != null)
			return;
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread.
		postCompleteTask = new Handler();
		postCompleteTask.postDelayed(new Runnable() {			
			@Override
			public void run() {
				EditComplite();
			}
		}, 2000);
	}
	
	public synchronized void EditComplite(){
		dataSource.onEditComplite(dataSourceApplyer);
		// Clearing the task lets the next change start a fresh 2000 ms window.
		postCompleteTask = null;
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource, Integer newValue) {
		control.setValue(newValue);
	}


}
