/*
 * Builds the app's page controllers, chooses which of them are visible, and drives a swipeable
 * pager where each screen is a shared frame holding one page's sections. The constructor creates
 * and initializes every page, then installs the adapter and the change listener; both read
 * mVisibledPages, which updateVisibledPages swaps between the full list and a two-page list.
 * Selecting a page, by swipe or through switchView, sets the left menu item, swipe locking,
 * auto-lock prevention, real-time graph updates and the adjustable-variables state flag.
 * updateState first rebuilds the page set and pager through refreshUI, then updates each visible
 * page.
 */
package ru.lanriza.basecambgc32.ui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.ui.pages.AboutPageController;
import ru.lanriza.basecambgc32.ui.pages.AdjustableVariablesPageController;
import ru.lanriza.basecambgc32.ui.pages.BasePageController;
import ru.lanriza.basecambgc32.ui.pages.ControlPageController;
import ru.lanriza.basecambgc32.ui.pages.FavoritePageController;
import ru.lanriza.basecambgc32.ui.pages.FollowControlPageController;
import ru.lanriza.basecambgc32.ui.pages.HardwareSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.MonitoringPageController;
import ru.lanriza.basecambgc32.ui.pages.ProfilePageController;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.ServicePageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.StabilizationSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.VirtualChannelsPageController;
import ru.lanriza.basecambgc32.ui.sections.AVAnalogTypeSection;
import ru.lanriza.basecambgc32.ui.sections.AVTriggerTypeSection;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.CustomViewPager;

public class SectionsController {
	private static final String TAG = LogUtils.makeLogTag(SectionsController.class);

    private MainActivity mActivity;
    private ScreenSwipeAdapter swipeAdapter;
    private CustomViewPager mPager;
    private LeftMenuFragment mLeftMenuFragment;
    private FavoritePageController mFavoritePage = null;
    /**
     * Holds either mAllPages or mMinPages itself, not a copy; pager positions index into it.
     */
    private BasePageController[] mVisibledPages = null;
    private BasePageController[] mAllPages = null;
    /**
     * Used when getBoardVer() is zero or less: the Settings and About controllers, the same
     * instances held in mAllPages.
     */
    private BasePageController[] mMinPages = null;

    /**
     * Constructor<br>
     * 
     * @param activity
     *            Main activity.
     * @param pager
     *            Pager.
     * @param menuFragment
     *            LeftMenuFragment.
     */
    public SectionsController(MainActivity activity, ViewPager pager, LeftMenuFragment menuFragment) {
        mActivity = activity;
        // The pager must be a CustomViewPager, since setPagingEnabled is called on it later; any
        // other ViewPager makes this cast throw ClassCastException.
        mPager = (CustomViewPager) pager;
        mLeftMenuFragment = menuFragment;
        mFavoritePage = new FavoritePageController(mActivity);
        
		// The order here is the pager order and the order the prev/next buttons walk; mMinPages
		// picks entries 11 and 12 by position, so inserting or removing a page changes which
		// controllers it gets.
		mAllPages = new BasePageController[] {
				new ControlPageController(),
				new MonitoringPageController(),
				mFavoritePage,
				new HardwareSettingsPageController(),
				new StabilizationSettingsPageController(),
				new ServicePageController(),
				new FollowControlPageController(),
				new RcSettingsPageController(),
				new AdjustableVariablesPageController(),
				new ProfilePageController(),
				new VirtualChannelsPageController(),
                new SettingsPageController(),
                new AboutPageController()
		};
		mMinPages = new BasePageController[] { 
				mAllPages[11], 
				mAllPages[12]  ,
		};
		
		// Every page except favorites builds its sections first;
		// FavoritePageController.getSections() returns the classes gathered by
		// registryFavoriteSession, so initializing it afterwards lets it pick up what the other
		// pages registered.
		for (int i = 0; i < mAllPages.length; i++) {
			if (mAllPages[i] != mFavoritePage) {
				mAllPages[i].initialize(mActivity, mFavoritePage);
			}
		}
		
		//регистрация избранного в конце
		mFavoritePage.initialize(mActivity, mFavoritePage);
		
		// Must run before the adapter is set, because getCount() reads mVisibledPages.
		updateVisibledPages();
		
        swipeAdapter = new ScreenSwipeAdapter();
        mPager.setAdapter(swipeAdapter);
        mPager.addOnPageChangeListener(new OnScreenChangedListener());
    }

    // / <summary>
    // / Обновление сведений, отображенных на экране
    // / </summary>
    public void updateState() {
        refreshUI();

        // Only visible pages get updateState; pages left out of the two-page list are skipped.
        for (BasePageController page : mVisibledPages) {
        	page.updateState();
        }
    }

    // / <summary>
    // / Обработчик создания новой страницы
    // / </summary>
    private View createScreenView(final ViewGroup container, final int position) {
        // Returns null when no container is passed.
        if (container == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.pager_content, container, false);
        
        // Контейнер для секций
        final LinearLayout llSections = view.findViewById(R.id.llSections);

        // ScrollView для скрола
        ScrollView scrView = view.findViewById(R.id.svMain);
        // With FOCUS_BEFORE_DESCENDANTS and the touch listener below, a touch moves focus onto the
        // ScrollView itself, away from a focused child; returning false leaves the event to normal
        // scrolling.
        scrView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrView.setFocusable(true);
        scrView.setFocusableInTouchMode(true);
        scrView.setOnTouchListener(new View.OnTouchListener() {

            // Подстановщик фокусного контрола
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        

        // Название контрола
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        
        tvTitle.setText(mVisibledPages[position].getTitleResId());
        
        View btnToggleMenu = view.findViewById(R.id.btn_toggle_menu),
				btnToggleMonitors = view.findViewById(R.id.btn_toggle_monitors),
				btnNavPrev = view.findViewById(R.id.btn_nav_prev),
				btnNavNext = view.findViewById(R.id.btn_nav_next);
        
        // On tablets the menu and monitor toggle buttons are hidden and get no listeners.
        if (MyApplication.isTablet()) {
        	btnToggleMenu.setVisibility(View.GONE);
        	btnToggleMonitors.setVisibility(View.GONE);
        } else {
        	btnToggleMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.getSlidingMenu().toggle();
				}
			});
        	
	        btnToggleMonitors.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.getSlidingMenu().toggleRight();
					//статистика обмена с борд
					TransportStatistics.LogStat();
				}
			});
        }
        
        
        
		view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				mActivity.requestFullProfile("createScreenView.refresh");
        			}
        		});
		
		// Переключение по комманде "назад"
		btnNavPrev.setOnClickListener(new View.OnClickListener() {
			
			// Re-attaches this page's sections to this screen's container (attach first removes
			// them from their previous parent), then steps back, wrapping from the first page to
			// the last: with 13 visible pages, index 0 goes to 12.
			public void onClick(View view) {
				mVisibledPages[position].attach(llSections);
				if (mPager.getCurrentItem() > 0) {
				    switchView(mPager.getCurrentItem() - 1, true);
				}
				else {
				    switchView(mPager.getAdapter().getCount() - 1, true);
				}
			}
		});
		
		// Переключение по комманде "вперед"
		btnNavNext.setOnClickListener(new View.OnClickListener() {
			
			// Same as the back button but forward; from the last index it wraps to 0.
			public void onClick(View view) {
				mVisibledPages[position].attach(llSections);
				if (mPager.getCurrentItem() < mPager.getAdapter().getCount() - 1) {
				    switchView(mPager.getCurrentItem() + 1, true);
				}
				else {
				    switchView(0, true);
				}
			}
		});

	    // Moves this page's visible section views into this screen, taking them out of any
	    // container they were attached to before.
	    mVisibledPages[position].attach(llSections);


        LogUtils.LOGV(TAG, "<UI> Display" + tvTitle.getText().toString());
        
        return view;
    }

    // / <summary>
    // / Обработчик смены отображаемой секции по тегу страницы
    // / </summary>
    public void switchView(String tag) {
        // An unknown tag leaves the pager unchanged; a match switches without animation.
        int tabIndex = -1;
        for (int ti = 0; ti < mVisibledPages.length; ti++) {
        	if (mVisibledPages[ti].isTag(tag)) {
                tabIndex = ti;
                break;
            }
        }
        if (tabIndex != -1) {
            switchView(tabIndex, false);
        }
    }

    // / <summary>
    // / Обработчик смены отображаемой секции по индексу страницы
    // / </summary>
    public void switchView(int index, boolean isAnimation) {
    	// index must lie within mVisibledPages. The favorite page re-attaches and refreshes its
    	// sections before it is shown, so favorite flags changed elsewhere take effect.
    	if (mVisibledPages[index].isTag(FavoritePageController.TAG)) {
    		mFavoritePage.updateView();
        }

        // Блокировка переключения между страницами в "Полете"
        if (mVisibledPages[index].isTag(ControlPageController.TAG)) {
            // On the control page swiping is turned off and auto-lock prevention is forced on;
            // other pages re-enable swiping and use the stored PreventAutoLock setting.
            // onPageSelected applies the same rule for swipes.
            mPager.setPagingEnabled(false);
            mActivity.setupPreventAutoLock(true);
        }
        else {
            mPager.setPagingEnabled(true);
            mActivity.setupPreventAutoLock(MyApplication.Settings.PreventAutoLock.get());
        }

        mPager.setCurrentItem(index, isAnimation);
    }

    // / <summary>
    // / Обработчик выбора страницы
    // / </summary>
    private void onPageSelected(BasePageController selectedItem) {
        // Установка в левом меню выбранного режима
    	mLeftMenuFragment.setMenuSelected(selectedItem);

        // Блокировка переключения между страницами в "Полете"
        if (selectedItem.isTag(ControlPageController.TAG)) {
            mPager.setPagingEnabled(false);
            mActivity.setupPreventAutoLock(true);
        }
        else {
            mPager.setPagingEnabled(true);
            mActivity.setupPreventAutoLock(MyApplication.Settings.PreventAutoLock.get());
        }

        // True only when the selected page has a visible AVAnalogTypeSection or
        // AVTriggerTypeSection; since it is always passed on, selecting any other page turns the
        // state off.
        boolean isControlStateUpdate =false;
        if (selectedItem.isTag(MonitoringPageController.TAG)) {
        	// Real-time graph updates run only while the monitoring page is selected.
        	mActivity.updateRTGraph(true);
        }else 
        	mActivity.updateRTGraph(false);
        
        if (selectedItem.hasVisibledSession(AVAnalogTypeSection.class) 
        		|| selectedItem.hasVisibledSession(AVTriggerTypeSection.class)) {
            isControlStateUpdate = true;
        }
        
        
        mActivity.getDeviceOperationService().enableAdjsVarsState(isControlStateUpdate);

    }

    public void refreshUI() {
        	// The tag is read before the array is swapped, because the same index names a
        	// different page in the other list: About is at 12 in the full list but at 1 in the
        	// two-page list.
        	String currentTag = mVisibledPages[mPager.getCurrentItem()].getTag();
        	updateVisibledPages();
        	// If the current page is not in the new list, for example the control page after
        	// dropping to two pages, this falls back to the last visible page.
        	BasePageController selected = getVisibledPageByTag(currentTag);
        	onPageSelected(selected);
        	// Notifying the adapter recreates every page view because getItemPosition always
        	// returns POSITION_NONE; the pager then moves to the reselected page's new index.
        	if(swipeAdapter!=null) {
        		swipeAdapter.notifyDataSetChanged();
        		mPager.setCurrentItem(Arrays.asList(mVisibledPages).indexOf(selected), false);
        	}
    }
    
    /**
     * Starts from the last index, so an unmatched tag returns the last visible page; with the
     * two-page list that is the About controller.
     */
    public BasePageController getVisibledPageByTag(String tag){
    	int index = mVisibledPages.length - 1;
    	for (int i = 0; i < mVisibledPages.length; i++) {
    		if(mVisibledPages[i].isTag(tag)){
    			index = i;
    			break;
    		}
		}
    	return mVisibledPages[index];
    }
    

    private void updateVisibledPages() {
    	// A board version above zero shows all thirteen pages; otherwise only Settings and About.
    	if (MyApplication.getBoardVer() > 0) {
    		mVisibledPages = mAllPages;
    	} else 
    		mVisibledPages = mMinPages;
	}

	// / <summary>
    // / Обработчик смены режима прокрутки страниц
    // / </summary>
    private class OnScreenChangedListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // Maps the pager position to the controller in the current visible array.
            SectionsController.this.onPageSelected(mVisibledPages[position]);
        }
    }

    // / <summary>
    // / Адаптер для поддержки прокрутки страниц
    // / </summary>
    class ScreenSwipeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mVisibledPages.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            System.gc();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned view is also the key object the pager hands back, which
            // isViewFromObject compares by identity.
            View view = createScreenView(container, position);
            container.addView(view);
            return view;
        }

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
