package ru.lanriza.basecambgc32.ui.sections.common;

import android.widget.CompoundButton;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

/**
 * Keeps a toggle button and a boolean source in step both ways; source changes only move the
 * button and are not sent back as edits.
 */
public class ToogleEditController implements IBaseUIControlController, IDataSourceListener<Boolean> {
	private int controlResId;
	private CompoundButton control;
	private IDataSource<Boolean> source;
	/**
	 * Raised only while onDataChanged moves the button, so the check listener can tell a source
	 * update from a user tap.
	 */
	private boolean updatingFromSource = false;

	public ToogleEditController(int controlResId, IDataSource<Boolean> source){
		this.controlResId = controlResId;
		this.source = source;
	}

	/**
	 * Convenience form that edits only bit bitNum of the source.
	 */
	public ToogleEditController(int controlResId, IDataSource<Integer> source, int bitNum){
		this(controlResId, new IntegerToBooleanDataSourceAdapter(source, bitNum));
	}

	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = params.view.findViewById(controlResId);
		// Seeded before subscribing, so the button shows the current value immediately.
		control.setChecked(source.get());
		source.addListener(this);
		// The listener is attached only after seeding, so the initial setChecked sends no edit to
		// the source.
		control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(updatingFromSource)
					return;
				source.set(isChecked);
				// The applyer runs after set so the saved value is the new state.
				source.onEditComplite(params.dataSourceApplyer);
			}
		});
	}

	@Override
	public void onDataChanged(IDataSource<Boolean> dataSource, Boolean newValue) {
		// setChecked fires the check listener at once when the state changes; the flag makes that
		// call return before source.set, so no edit echoes back.
		updatingFromSource = true;
		control.setChecked(newValue);
		updatingFromSource = false;
	}

}
