/*
 * Bundles what each controller's initalize needs: the root view to search for widgets, a context,
 * the input-number listener and the device service. It also builds the applyer that controllers
 * pass to onEditComplite, which turns a finished edit at an address into a scheduled write on the
 * service.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.service.DeviceOperationService;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;

public class ControllerInitializeParams {
	View view;
	Context context;
	IInputNumberListener onInputNumberListener;
	DeviceOperationService deviceOperationService;
	public IDataSourceApplyer dataSourceApplyer;

	public ControllerInitializeParams(View view, Context context,
			IInputNumberListener onInputNumberListener,
			final DeviceOperationService deviceOperationService) {
		super();
		this.view = view;
		this.context = context;
		this.onInputNumberListener = onInputNumberListener;
		this.deviceOperationService = deviceOperationService;
		// The anonymous applyer captures the constructor parameter, so it writes through the
		// service passed here.
		this.dataSourceApplyer = new IDataSourceApplyer() {			
			@Override
			public void saveToDevice(int address) {
				deviceOperationService.scheduleWriteCommand(address, "UI value changed");// on ui editing complite
			}
		};
	}
	
}
