package ru.lanriza.basecambgc32.ui.sections.common;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.ui.sections.IFavoriteSessionListenter;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;
import ru.lanriza.basecambgc32.ui.sections.UISection;

/**
 * Section base that binds controllers to its views. initialize runs from UISection's constructor,
 * before the subclass field initializers, so controllers are bound at once and kept in no field.
 */
public abstract class UISectionEx extends UISection {

	public UISectionEx(Context context, int layoutId, IFavoriteSessionListenter listenter) {
		super(context, layoutId, listenter);
	}

	public UISectionEx(Context context, int layoutId, IFavoriteSessionListenter listenter, int viewLevel) {
		super(context, layoutId, listenter, viewLevel);
	}

	protected abstract void initialize(View sectionView, Context context);

	@Override
	protected final void initUIElements(View sectionView, Context context) {
		initialize(sectionView, context);
	}

	/**
	 * Empty by default, so sections that show no board state need not override it.
	 */
	@Override
	protected void onStateChanged() {
	}

	/**
	 * Binds against the whole section view; the other overload lets a controller look up its views
	 * inside a sub-view.
	 */
	protected void RegistryControl(IBaseUIControlController controller) {
		RegistryControl(getSection(), controller);
	}

	protected void RegistryControl(View root, IBaseUIControlController controller) {
		// The context is cast to IInputNumberListener, so a section whose context does not
		// implement it throws ClassCastException here.
		controller.initalize(new ControllerInitializeParams(root, context, (IInputNumberListener) context,
				deviceOperationService));
	}
}
