/*
 * Callback carrying one flag for a manual motors-off change.
 */
package ru.lanriza.basecambgc32.ui;

public interface OnMotorOffManualListener {
	public void onManualMotorsOff(boolean isOff);
}
