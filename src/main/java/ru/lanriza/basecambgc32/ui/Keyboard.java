/*
 * Turns a four-row TableLayout of buttons into an on-screen numeric keypad that edits the EditText
 * last passed to show. Each of the first three rows must hold three digit buttons, and the fourth
 * row must hold minus, dot, zero and an image back button. Key presses are ignored while no field
 * is attached, that is, before show or after hide.
 */
package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class Keyboard {
	private TableLayout kbdView;
	private EditText etView;
	private Activity mActivity;

	public Keyboard(TableLayout view) {
		super();
		kbdView = view;


		for (int i = 0; i < 3; i++) {
			final TableRow row = (TableRow) kbdView.getChildAt(i);
			for (int j = 0; j < 3; j++) {
				final Button btnNum = (Button) row.getChildAt(j);
				btnNum.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (etView != null) {
							// getSelectionStart and getSelectionEnd return -1 when the field has
							// no cursor, so both ends are clamped to 0, and min and max put a
							// backward selection in order. The key text replaces the selection:
							// with "12" and the cursor at 1, pressing 5 gives "152".
							int start = Math.max(etView.getSelectionStart(), 0);
							int end = Math.max(etView.getSelectionEnd(), 0);
							etView.getText().replace(Math.min(start, end), Math.max(start, end), btnNum.getText().toString(), 
				                    0, 1);
						}
					}
				});
			}

		}
		
		TableRow row = (TableRow) kbdView.getChildAt(3);
		Button btnMinus = (Button) row.getChildAt(0);
		Button btnDot = (Button) row.getChildAt(1);
		Button btnZero = (Button) row.getChildAt(2);
		ImageButton btnBack = (ImageButton) row.getChildAt(3);
		
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (etView == null) return;
				
				int start = Math.max(etView.getSelectionStart(), 0);
				int end = Math.max(etView.getSelectionEnd(), 0);
				etView.getText().replace(Math.min(start, end), Math.max(start, end), "-", 
	                    0, 1);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes only the character just before the selection start, and does nothing at
				// the start of the text.
				if (etView != null) {
					int start = Math.max(etView.getSelectionStart(), 0);
					if (start > 0) {
						etView.getText().delete(start-1, start);
					}
				}
			}
		});
		
		btnZero.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (etView != null) {
					int start = Math.max(etView.getSelectionStart(), 0);
					int end = Math.max(etView.getSelectionEnd(), 0);
					etView.getText().replace(Math.min(start, end), Math.max(start, end), "0", 
		                    0, 1);
				}
			}
		});
		
		btnDot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Allows at most one decimal point in the field, so a second dot press is ignored
				// wherever the cursor is.
				if (etView != null && !etView.getText().toString().contains(".")) {
					int start = Math.max(etView.getSelectionStart(), 0);
					int end = Math.max(etView.getSelectionEnd(), 0);
					etView.getText().replace(Math.min(start, end), Math.max(start, end), ".", 
		                    0, 1);
				}
			}
		});
		
	}

	public void show(EditText v) {
		kbdView.setVisibility(View.VISIBLE);
		etView = v;
	}
	
	public void hide() {
		kbdView.setVisibility(View.GONE);
		etView = null;
	}
	
	public boolean isVisible() {
		return kbdView.getVisibility() == View.VISIBLE;
	}
	
}
