/*
 * Base for every page: it stores a title resource and tag, builds one section object per class
 * from getSections() when initialize runs, and moves the visible sections into and out of a parent
 * ViewGroup. initialize must run before updateView, updateState, attach or hasVisibledSession,
 * since mSessions is null until then. Subclasses supply the section classes and may override
 * isVisibleSession to narrow which sections get attached.
 */
package ru.lanriza.basecambgc32.ui.pages;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.sections.IFavoriteSessionListenter;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public abstract class BasePageController {
	
	private MainActivity mContext;
	private ArrayList<UISection> mSessions;
	private int mTitleResId;
	private String mTag;
	
	/**
	 * Sections actually added to mParentViewGroup, kept so detach removes exactly those even if
	 * their visibility has changed since.
	 */
	private ArrayList<UISection> mAttachedSession = new ArrayList<UISection>();
	private ViewGroup mParentViewGroup;
	
	protected abstract Class<? extends UISection>[] getSections();
	
	public BasePageController(int titleResId, String tag) {
		mTitleResId = titleResId;
		mTag = tag;
	}

	public void initialize(MainActivity context, IFavoriteSessionListenter favoriteListener) {
		mContext = context;
		mSessions = new ArrayList<UISection>();
		// Each class needs a public (Context, IFavoriteSessionListenter) constructor; see
		// getSectionView.
		Class<? extends UISection>[] classers = getSections();
		for (int i = 0; i < classers.length; i++) {
			mSessions.add(getSectionView(context, favoriteListener, classers[i]));
		}
	}
	
	public boolean isTag(String tag){
		return mTag.equals(tag);
	}
	
	public int getTitleResId(){
		return mTitleResId;
	}
	
	public String getTag(){
		return mTag;
	}
	
	public boolean hasVisibledSession(Class<? extends UISection> sectionClass){
		for (int i = 0; i < mSessions.size(); i++) {
			UISection session = mSessions.get(i);
			// Matches the exact class only, not subclasses; the first match decides, and a page
			// without that class gives false.
			if (session.getClass().equals(sectionClass)) {
				return isVisibleSession(session);
			}
		}
		return false;
	}
	
	//проверка переопределения стандартного режима видимости
	public boolean isVisibleSession(UISection session){
		return session.isVisible();
	}
	
	
	public void updateView() {
		ViewGroup parent = mParentViewGroup;
		// Re-attaching while attached applies visibility changes before each section refreshes its
		// own view.
		if (parent != null){
			detach();
			attach(parent);
		}
		for (int i = 0; i < mSessions.size(); i++)
			mSessions.get(i).updateView();
	}
	
	
	public void updateState() {
		for (int i = 0; i < mSessions.size(); i++) {
			mSessions.get(i).updateState();
		}
	}
	
	public void attach(ViewGroup parentViewGroup){
		// Detaching first means a section view is never added to a second parent while still in
		// the first.
		detach();
	    for (int i = 0; i < mSessions.size(); i++) {
	    	UISection session = mSessions.get(i);
	    	if(isVisibleSession(session)){
    	        parentViewGroup.addView(session.getSection());
    	        mAttachedSession.add(session);
	    	}
	    }
	    mParentViewGroup = parentViewGroup;
	}
	
	
	public void detach(){
		// Does nothing when not attached.
		if (mParentViewGroup == null) 
			return;
		for (int i = 0; i < mAttachedSession.size(); i++) {
			mParentViewGroup.removeView(mAttachedSession.get(i).getSection());
		}
		mAttachedSession.clear();
		mParentViewGroup = null;
	}
	
	
	private UISection getSectionView(Context context, IFavoriteSessionListenter favoriteListener, 
			Class<? extends UISection> sectionClass) {
		try {
			// getConstructor finds public constructors only; on any reflection failure the error
			// is logged and null is returned.
			Constructor<? extends UISection> constructor = sectionClass
					.getConstructor(Context.class, IFavoriteSessionListenter.class);
			return constructor.newInstance(context, favoriteListener);
		} catch (InvocationTargetException e) {
			LogUtils.printStackTrace(e);
			LogUtils.LOGE(mTag, "Section: " + sectionClass + " " + e.getMessage(), e);
			LogUtils.LOGE(mTag, "Section(reason): " + sectionClass, e.getCause());
		}catch (InstantiationException e) {
			LogUtils.printStackTrace(e);
		} catch (IllegalAccessException e) {
			LogUtils.printStackTrace(e);
		} catch (IllegalArgumentException e) {
			LogUtils.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			LogUtils.printStackTrace(e);
		}
		return null;
	}

}
