/*
 * Wires one button in the inflated view so that each click sends the fixed Command to the device
 * operation service taken from the init params.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.view.View;

import ru.lanriza.basecambgc32.service.Command;

public class ButtonCommandController implements IBaseUIControlController {
	private int buttonResId;
	private Command command;

	public ButtonCommandController(int buttonResId, Command command){
		this.buttonResId = buttonResId;
		this.command = command;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		// The button is looked up once at init, and params is final so the listener can still
		// reach the service on later clicks.
		params.view.findViewById(buttonResId).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				params.deviceOperationService.executeCommand(command);
			}
		});
	}

}
