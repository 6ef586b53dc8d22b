/*
 * Common contract for controllers that bind themselves to widgets inside a given view.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

public interface IBaseUIControlController {
	public void initalize(ControllerInitializeParams params);
}
