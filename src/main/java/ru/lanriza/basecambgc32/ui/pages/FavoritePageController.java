/*
 * Provides a favorites page whose section classes are gathered at run time and whose sections are
 * shown only when flagged as favorite. Other sections call registryFavoriteSession to add their
 * class; flags are booleans in the app_settings SharedPreferences, keyed by the section's class
 * name and false when absent. initialize must follow the registrations, because getSections()
 * copies the list at that moment.
 */
package ru.lanriza.basecambgc32.ui.pages;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.IFavoriteSessionListenter;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class FavoritePageController extends BasePageController implements IFavoriteSessionListenter{
	public static final String TAG = LogUtils.makeLogTag("favorite");

	ArrayList<Class<? extends UISection>> sectionClases = new ArrayList<>();
	ArrayList<UISection> registredSessions = new ArrayList<>();
	private SharedPreferences settings;
	
	public FavoritePageController(Context context) {
		super(R.string.favorite, TAG);
		settings = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}
	
	
	@Override
	public boolean isVisibleSession(UISection session) {
		// A section shows here only when it is flagged favorite and also visible by its own rule.
		if (getFavotiteFlag(session)) {
			return session.isVisible();
		}
		return false;
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		Class[] classes = new Class[sectionClases.size()];
		sectionClases.toArray(classes);
		return classes;
	}
	
	
	@Override
	public void registryFavoriteSession(UISection section){
		// A repeated class is ignored, so the first registered instance is kept.
		if (sectionClases.contains(section.getClass())) 
			return;
		
		sectionClases.add(section.getClass());
		registredSessions.add(section);
	}
	
	
	@Override
	public void setFavotiteFlag(UISection section, boolean isFavourite) {
		String tag =  section.getClass().getName();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(tag, isFavourite);
		LogUtils.LOGV("V", tag);
		// commit writes synchronously, so the new flag is readable before the views update below.
		editor.commit();
		
		int index = registredSessions.indexOf(section); 
		// If the section is a registered instance, the whole favorite page is re-attached and
		// refreshed; otherwise each registered section of the same class refreshes its view.
		if ( index>= 0) {
			updateView();
		}else {
			for (int i = 0; i < registredSessions.size(); i++) {
				if (registredSessions.get(i).getClass().getName().equals(tag)) {
					registredSessions.get(i).updateView();
				}
			}
		}
	}


	@Override
	public boolean getFavotiteFlag(UISection section){
		return settings.getBoolean(section.getClass().getName(), false);
	}

}
