package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.service.DeviceOperationService;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.TitleView;

/**
 * Класс представлет собой секцию изменяемых параметров. Секция имеет заголовок и кнопку
 * попадания в избранное
 */
public abstract class UISection {
	/**
	 * Base for all sections; the context passed in must be a MainActivity, and a section with a
	 * title also needs the context to implement IInputNumberListener.
	 */
	private static final String TAG = LogUtils.makeLogTag(UISection.class);
	protected MainActivity mainActivity;
	protected DeviceOperationService deviceOperationService;

	/** Корневой узел графического интрерфейса секции */
	private ViewGroup section;
	/** Заголовок секции */
	private TitleView mTitleView;
	protected Context context;

	private IFavoriteSessionListenter mFavoriteSessionListenter;

	private int viewLevel;

	public UISection(Context context, int layoutId, IFavoriteSessionListenter listenter) {
		// Sections built without a level are shown at the User view level.
		this(context, layoutId, listenter, ViewLevel.User);
	}

	public boolean isVisible() {
		// A section is visible when its level is not above the chosen view level.
		return viewLevel <= MyApplication.Settings.ViewLevelSetting.get();
	}

	/**
	 * Создать секцию с заданным параметрами
	 * 
	 * @param context
	 *            родительское Activity
	 * @param layoutId
	 *            идентификатор XML разметки
	 * 
	 * @param mFavoriteSessionListenter
	 *            текущий обработчик избранных секций
	 * @param viewLevel
	 *            уровен просмотра
	 */
	public UISection(Context context, int layoutId, IFavoriteSessionListenter mFavoriteSessionListenter, int viewLevel) {
		this.context = context;
		this.viewLevel = viewLevel;
		// The context is cast at once, so any other Activity type fails here with
		// ClassCastException.
		mainActivity = (MainActivity) context;

		this.mFavoriteSessionListenter = mFavoriteSessionListenter;

		deviceOperationService = mainActivity.getDeviceOperationService();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			section = (ViewGroup) mInflater.inflate(layoutId, null, false);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
			// The section can't be built without its layout, so the real cause goes on.
			throw new IllegalStateException("Can't inflate the section layout", e);
		}

		// Favorite handling is set up only when the first child of the layout is a TitleView;
		// otherwise the section has no title and updateView does nothing.
		View title = section.getChildAt(0);
		if (title instanceof TitleView) {
			this.mTitleView = (TitleView) title;

			// Регистрируем секцию в избранном
			this.mFavoriteSessionListenter.registryFavoriteSession(this);
			mTitleView.setFavorited(mFavoriteSessionListenter.getFavotiteFlag(this));
			mTitleView.setFavoriteClickListener(new TitleView.OnFavoriteClickListener() {
				@Override
				public void onFavoriteClick(boolean newFavoriteState) {
					UISection.this.mFavoriteSessionListenter.setFavotiteFlag(UISection.this, newFavoriteState);
				}
			});

			// The simple class name serves as the help key, so renaming a section class changes
			// which help it opens.
			mTitleView.setHelpTag(this.getClass().getSimpleName());
			// Контекст должен обрабатывать цифровой ввод
			if (!(context instanceof IInputNumberListener))
				throw new ClassCastException("mContext must implement UISection.OnInputNumberListener ");

		}
		// Subclasses are initialized from the base constructor, before their own field
		// initializers run; fields they set there can be overwritten afterwards.
		initUIElements(getSection(), context);
		updateState();
	}

	protected abstract void initUIElements(View mSectionView, Context context);

	/**
	 * Получить контейнер интерфейсной секции
	 * 
	 * @return узел представления секции
	 */
	public ViewGroup getSection() {
		return section;
	}

	public TitleView getTitleView() {
		return mTitleView;
	}

	/**
	 * Выставить состояние флага "избранных секций" в зависимости от текущего слушателя
	 */
	public final void updateView() {
		if (mTitleView != null)
			mTitleView.setFavorited(this.mFavoriteSessionListenter.getFavotiteFlag(this));
	}

	protected abstract void onStateChanged();

	/**
	 * Runs the subclass hook first, then shows or hides the whole section for the current view
	 * level.
	 */
	public final void updateState() {
		onStateChanged();
		getSection().setVisibility(isVisible() ? View.VISIBLE : View.GONE);
	}

	protected Context getContext() {
		return context;
	}

}
