/*
 * A text view that acts as a picker: tapping it opens a single-choice dialog built from id/name
 * pairs, and a pick updates the shown text and reports the chosen id. setList, or the string-array
 * variants that number items from 0, stores the items and rebuilds the dialog. setSelectedId moves
 * the selection and rebuilds the dialog so the checked row matches. Until a list is set there is
 * no dialog, and taps do nothing.
 */
package ru.lanriza.basecambgc32.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.utils.Dict;

public class WellSpinner extends TextView {

    private Context mContext;
    private List<Dict> mItems = new ArrayList<Dict>();
    private AlertDialog mDialog;
    /**
     * Position in mItems, not an id; starting at 0 means the first row is checked the first time
     * the dialog opens.
     */
    private int mSelectedindex = 0;
    private OnItemClick mOnItemClick = new OnItemClick();
    private OnUserSelectedListener mOnUserSelectedListener;

    public interface OnUserSelectedListener {
        public void onUserSelected(int id);
    }
    
    public WellSpinner(Context context) {
        this(context, null);
    }

    public WellSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnClickListener(new OnSpinnerClick());
    }

    /**
     * Ids equal array positions: {"Low", "High"} becomes (0, "Low") and (1, "High").
     */
    public static ArrayList<Dict> getListOfString(String[] arrayItems) {
        ArrayList<Dict> listArray = new ArrayList<Dict>();
        for (int i = 0; i < arrayItems.length; i++) {
            listArray.add(new Dict(i, arrayItems[i]));
        }
        return listArray;
    }

    private void initDialog() {

        final Dialog progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.d_edit_profile_name);

        AlertDialog.Builder adb = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, R.style.Theme_AppCompat_Dialog));

        ArrayList<String> names = new ArrayList<String>();
        for (Dict item : mItems) {
            names.add(item.getName());
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
                R.layout.checked_text_view, names);
        // The current selection is fixed into the dialog when it is built, which is why
        // setSelectedId calls initDialog again.
        adb.setSingleChoiceItems(arrayAdapter, mSelectedindex, mOnItemClick);
        mDialog = adb.create();
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getListView().setBackground(
                ContextCompat.getDrawable(mContext, R.drawable.bg_table_round));
    }

    public void setListResource(int listItems) {
        setListOfString(getResources().getStringArray(listItems));
    }

    public void setListOfString(String[] arrayItems) {
        setList(getListOfString(arrayItems));
    }

    /**
     * Names are copied into the adapter only in initDialog, so later edits to this list do not
     * reach the dialog until it is rebuilt.
     */
    public void setList(List<Dict> items) {
        mItems = items;
        initDialog();
    }

    private class OnSpinnerClick implements OnClickListener {

        @Override
        public void onClick(View v) {

            if (mDialog != null) {
                mDialog.show();
            }
        }
    }

    private class OnItemClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            // Picking the row that is already selected only closes the dialog: no text change and
            // no callback.
            if (mSelectedindex != which) {
                mSelectedindex = which;
                final Dict item = mItems.get(which);
                setText(item.getName());
                if (mOnUserSelectedListener != null) {
                    mOnUserSelectedListener.onUserSelected(item.getId());
                }
            }
        }
    }

    /**
     * Needs a non-empty list; with no items, get(0) throws.
     */
    public int getSelectedId() {
        return mItems.get(mSelectedindex).getId();
    }

    /**
     * An unknown id leaves the text and selection as they were. With duplicate ids the loop keeps
     * going, so the last match wins. No listener is called from here.
     */
    public void setSelectedId(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == id) {
                setText(mItems.get(i).getName());
                mSelectedindex = i;
                initDialog();
            }
        }
    }

    public void setOnUserSelectedListeners(OnUserSelectedListener listener) {
        this.mOnUserSelectedListener = listener;
    }
}
