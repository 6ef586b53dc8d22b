/*
 * Side menu with a connect toggle and entries for the main screen, the dashboard and favorites.
 * The host must implement Callbacks, which onAttach checks, and the click handlers also cast it to
 * MainActivity. Connect clicks go out through onConnectClicked, and the button stays disabled
 * until onDeviceConnected reports the result. A favorites click passes the view's tag to
 * onLeftMenuSelected and highlights the entry.
 */
package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.pages.BasePageController;
import ru.lanriza.basecambgc32.ui.pages.FavoritePageController;
import ru.lanriza.basecambgc32.widget.CheckableTextView;

public class LeftMenuFragment extends Fragment implements OnDeviceConnectedListener {

	ViewGroup llLeftCategories;

	private CheckableTextView tbConnect;
	private CheckableTextView tvMain;
	private CheckableTextView tvDashbord;
	private TextView tvFavourite;
	private Callbacks mCallbacks;
	private int colorSelected = 0;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.menu_left_full, null);
		colorSelected = getResources().getColor(R.color.left_menu_selected);

        tbConnect = layout.findViewById(R.id.tbConnect);
        tbConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).getSlidingMenu().toggleRight();
                // Without an attached host, a click only toggles the menu. With a host, the button
                // shows the connecting text and is disabled, so no second request goes out until
                // onDeviceConnected enables it again.
                if (mCallbacks != null) {
                    tbConnect.setText(getResources().getString(R.string.connecting));
                    tbConnect.setEnabled(false);
                    // Passes the negation of the checked state, which onDeviceConnected sets to
                    // the last reported connection state.
                    mCallbacks.onConnectClicked(!tbConnect.isChecked());
                }
			}
		});

		tvMain = layout.findViewById(R.id.tvMenu);
		tvMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showMainScreen();
			}
		});
		
		tvDashbord = layout.findViewById(R.id.tvDashboard);
		tvDashbord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showDashboard();
				((MainActivity)getActivity()).getSlidingMenu().toggleRight();
			}
		});
		tvFavourite = layout.findViewById(R.id.tvFavorites);
		// The tag is the page tag that OnLeftMenuSelected hands to the host and that
		// setMenuSelected compares against.
		tvFavourite.setTag(FavoritePageController.TAG);
		tvFavourite.setOnClickListener(new OnLeftMenuSelected());
		
		return layout;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

	@Override
	public void onDetach() {
		super.onDetach();
		
		// Cleared so that clicks after detaching reach no activity.
		mCallbacks = null;
	}



    @Override
    public void onDeviceConnected(boolean connected, String firmware, String board) {
        // While connected the button offers disconnect, otherwise connect, and its checked state
        // records which of the two applies.
        tbConnect.setText(getResources().getString(connected ? R.string.disconnect : R.string.connect));
        tbConnect.setEnabled(true);
        tbConnect.setChecked(connected);
        if (!connected) {
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelled on its only run so the timer's thread ends; the activity check
                    // covers the fragment being detached during the 700 ms delay.
                    t.cancel();
                    if (getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }, 700);
        }

    }

    public void setMenuSelected(BasePageController pageController) {
        // Called for page changes before the menu's view may exist.
        if (tvFavourite == null) return;
        // Highlights favorites only when the current page has the favorites tag, and clears the
        // highlight for any other page.
        tvFavourite.setBackgroundColor(pageController.isTag(FavoritePageController.TAG) ? colorSelected : Color.TRANSPARENT);
    }


    private class OnLeftMenuSelected implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            if (mCallbacks != null) {
                mCallbacks.onLeftMenuSelected((String)v.getTag());
            }
            // Highlights the clicked entry at once, whether or not a host received the selection.
            v.setBackgroundColor(colorSelected);
		}
		
	}
	
	
	/**
	 * Must be implemented by the host activity; otherwise onAttach throws ClassCastException.
	 */
	public static interface Callbacks {
		public void onConnectClicked(boolean connect);
		public void onLeftMenuSelected(String tag);
		
	}


    @Override
    public void onAutoConnect() {
    }


}
