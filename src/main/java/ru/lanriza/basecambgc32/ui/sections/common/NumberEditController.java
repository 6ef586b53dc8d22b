/*
 * Binds an EditText to an integer source through a NumericDataAdapter that converts between stored
 * and displayed numbers. Gaining focus starts an edit with the input-number listener. Losing focus
 * parses and stores the text, shows the stored value again, finishes the edit and completes it for
 * a device write. Each keystroke is reported to the listener, and source changes rewrite the text.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

public class NumberEditController implements IBaseUIControlController, IDataSourceListener<Integer> {
	EditText control;
	private final int resId;
	private final IDataSource<Integer> source;
	private final NumericDataAdapter adapter;
	private TextWatcher textWatcher;

	public NumberEditController(int resId, IDataSource<Integer> source, NumericDataAdapter adapter){
		this.resId = resId;
		this.source = source; 
		this.adapter = adapter;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = params.view.findViewById(resId);
		control.setText(adapter.getInputValueAsString(source.get()));
		control.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					params.onInputNumberListener.onStartEditing((EditText)view, adapter);
				}
				else{
					// Input is clamped to the adapter's range; unparseable text counts as 0.
					int value = adapter.getSourceValue((EditText)view);					
					// Storing first and then formatting from the source shows what was really
					// kept, e.g. typing 250 with max 100 and format "0" shows 100.
					source.set(value);
					((EditText)view).setText(adapter.getInputValueAsString(source.get()));
					params.onInputNumberListener.onFinishEditing();
					source.onEditComplite(params.dataSourceApplyer);
				}
			}
		});
		
		this.source.addListener(this);
		
		this.textWatcher = new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the cursor just after the inserted characters.
				control.setSelection(start + count);
				params.onInputNumberListener.onValueChanged(control, adapter);
			}
		};
		
		control.addTextChangedListener(textWatcher);
		
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource,Integer newValue) {
		// The watcher is removed while the text is replaced, so a source update is not reported to
		// the listener as user typing.
		control.removeTextChangedListener(textWatcher);
		control.setText(adapter.getInputValueAsString(source.get()));
		control.addTextChangedListener(textWatcher);		
	}
}
