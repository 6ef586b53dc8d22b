/*
 * Keeps the app-wide language and view-level choices in two spinners bound to
 * MyApplication.Settings and reacts when either changes. A view-level change makes the main
 * activity update its state. A language change swaps the resources' locale through switchLocale
 * and then has the activity reload its text. Both listeners are attached in initialize and
 * detached when the activity's lifecycle reports ON_DESTROY.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Locale;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class SUISettingsSection extends UISectionEx {
	/**
	 * The language setting's value indexes this array. With a single entry, 0 is the only ord that
	 * switchLocale takes without an ArrayIndexOutOfBoundsException.
	 */
	public static final Locale[] locales = new Locale[] { Locale.ENGLISH };

	public static void switchLocale(Activity activity, int ord) {
		Resources resources = activity.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();
		// The locale is set on the configuration of the activity's resources and then pushed back
		// with the current display metrics, so later lookups through these resources use the new
		// locale.
		conf.locale = locales[ord];
		resources.updateConfiguration(conf, dm);
	}

	public SUISettingsSection(Context mContext, IFavoriteSessionListenter listenter) {
		super(mContext, R.layout.f_s_ui_settings, listenter);

	}

	@Override
	protected void initialize(View mSectionView, final Context context) {
		RegistryControl(new ListEditController(R.id.spLanguage, ParamsUIFactory.getResourceList(context,
				R.array.languages), MyApplication.Settings.Language));

		RegistryControl(new ListEditController(R.id.spViewLevel, ParamsUIFactory.getResourceList(context,
				R.array.view_levels), MyApplication.Settings.ViewLevelSetting));

		// context is declared final so the anonymous listeners can use it, and both listeners cast
		// it to MainActivity.
		final IDataSourceListener<Integer> viewLevelListener = new IDataSourceListener<Integer>() {

			@Override
			public void onDataChanged(IDataSource<Integer> sender, Integer newValue) {
				((MainActivity) context).onStateChnanged();
			}
		};
		MyApplication.Settings.ViewLevelSetting.addListener(viewLevelListener);

		final IDataSourceListener<Integer> languageListener = new IDataSourceListener<Integer>() {

			@Override
			public void onDataChanged(IDataSource<Integer> sender, Integer newValue) {
				MainActivity activity = (MainActivity) context;
				// newValue unboxes to the ord that picks from locales. reloadText must come after
				// the switch so the text is read in the new locale.
				switchLocale(activity, newValue);
				activity.reloadText();
			}
		};
		MyApplication.Settings.Language.addListener(languageListener);

		// Both settings outlive the activity, so their listeners go when it is destroyed.
		mainActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				// Every other lifecycle event is ignored, so the listeners are removed only on
				// ON_DESTROY.
				if (event == Lifecycle.Event.ON_DESTROY) {
					MyApplication.Settings.ViewLevelSetting.removeListener(viewLevelListener);
					MyApplication.Settings.Language.removeListener(languageListener);
				}
			}
		});
	}
}
