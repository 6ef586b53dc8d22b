/*
 * Callback with no arguments, signalling a real-time data update.
 */
package ru.lanriza.basecambgc32.ui;

public interface OnRTDataUpdatedListener {
	public void onRTDataUpdated();
}
