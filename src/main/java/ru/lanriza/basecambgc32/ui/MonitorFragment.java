/*
 * Fragment that only inflates menu_frame_two; because no parent is passed, the root layout
 * parameters are not applied against the container.
 */
package ru.lanriza.basecambgc32.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.lanriza.basecambgc32.R;

public class MonitorFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_frame_two, null);
	}
}
