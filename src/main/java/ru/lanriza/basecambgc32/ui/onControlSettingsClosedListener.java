package ru.lanriza.basecambgc32.ui;

/**
 * Listener for closing of the control settings.
 */
public interface onControlSettingsClosedListener {
    /**
     * On control settings close.
     */
    void onControlSettingsClosed();
}
