/*
 * Callback for connection changes with firmware and board, plus auto-connect.
 */
package ru.lanriza.basecambgc32.ui;

public interface OnDeviceConnectedListener {
	public void onDeviceConnected(boolean connected, String firmware, String board);
	public void onAutoConnect();
}
