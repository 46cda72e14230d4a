/*
 * Two-wheel picker dialog. The caller supplies a title and two string lists, and onCreate builds a
 * WheelView for each column from a text adapter. Change listeners keep each column's selected text
 * and index in fields. Pressing confirm hands the two selected strings to the registered listener,
 * and any click then dismisses the dialog. The adapter enlarges the item at the current position
 * and shrinks the others through moveChange.
 */
package com.talnelin.optimatrans.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.wheelview.OnWheelChangedListener;
import com.talnelin.optimatrans.wheelview.OnWheelScrollListener;
import com.talnelin.optimatrans.wheelview.WheelView;
import com.talnelin.optimatrans.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class ChangeTwoDialog extends Dialog implements View.OnClickListener {

    private CalendarTextAdapter mYearAdapter;
    private CalendarTextAdapter mMonthAdapter;

    private OnTwoColumnChooseListener onBirthListener;
    private Context context;
    private TextView btnSure, btnCancel;
    private WheelView wvYear, wvMonth;
    private ArrayList<String> firstColumns = new ArrayList<>();
    private ArrayList<String> secondColumns = new ArrayList<>();
    private String strColumn1, strColumn2;
    private String Title;
    private TextView tv_share_title;
    /**
     * Starting positions of the two wheels; onCreate selects these items, and the change listeners
     * overwrite them as the wheels move.
     */
    private int index1 = 0;
    private int index2 = 0;
    /**
     * Text sizes in dp for the centered item and for all other items; both adapters receive them,
     * and moveChange applies them.
     */
    private int maxTextSize = 24;
    private int minTextSize = 14;

    /**
     * The lists are kept by reference, not copied, so changes the caller makes before onCreate
     * affect what the wheels show.
     */
    public ChangeTwoDialog(Context context, String title, ArrayList<String> firstColumns, ArrayList<String> secondColumns) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.firstColumns = firstColumns;
        this.secondColumns = secondColumns;
        this.Title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_baseinfo_changetwo);

        tv_share_title = (TextView) findViewById(R.id.tv_share_title);
        tv_share_title.setText(Title);

        wvYear = (WheelView) findViewById(R.id.wv_birth_year);
        wvMonth = (WheelView) findViewById(R.id.wv_birth_month);

        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Seeds column 1's result with the default item, so confirming without scrolling still
        // returns a value. This throws if firstColumns is empty.
        strColumn1 = firstColumns.get(index1);
        mYearAdapter = new CalendarTextAdapter(context, firstColumns, index1, maxTextSize, minTextSize);
        // Five rows of the wheel are visible at once.
        wvYear.setVisibleItems(5);
        wvYear.setViewAdapter(mYearAdapter);
        wvYear.setCurrentItem(index1);

        wvYear.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the item at the wheel's current position rather than using newValue, and
                // records both its text and its index.
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                strColumn1 = currentText;
                index1 = wheel.getCurrentItem();
            }
        });
        wvYear.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mYearAdapter);
            }
        });

        // Same default handling as column 1, so secondColumns must also be non-empty when the
        // dialog is created.
        strColumn2 = secondColumns.get(index2);
        mMonthAdapter = new CalendarTextAdapter(context, secondColumns, index2, maxTextSize, minTextSize);
        wvMonth.setVisibleItems(5);
        wvMonth.setViewAdapter(mMonthAdapter);
        wvMonth.setCurrentItem(index2);

        wvMonth.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                strColumn2 = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                index2 = wheel.getCurrentItem();
            }
        });
        wvMonth.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mMonthAdapter);
            }
        });


    }

    /**
     * Optional. Without a listener, confirm still closes the dialog but reports nothing.
     */
    public void setTwoColumnChooseListener(OnTwoColumnChooseListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        // Confirm reports the values last recorded by the change listeners: after scrolling the
        // first wheel to index 2, it passes firstColumns.get(2) together with the second column's
        // current text.
        if (v == btnSure) {
            if (null != onBirthListener) {
                onBirthListener.onClick(strColumn1, strColumn2);
            }
        } else {
            dismiss();
        }
        // Runs for every click, so the dialog closes after confirm as well as after cancel.
        dismiss();
    }

    public void setTextviewSize(String index, CalendarTextAdapter mAdapter) {
    }


    /**
     * Text adapter over one column's list. It passes the row layout, start index and both text
     * sizes to AbstractWheelTextAdapter and names tempValue as the text view inside each row.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, int cachedViewId, View view, ViewGroup parent) {
            return super.getItem(index, cachedViewId, view, parent);
        }

        @Override
        public int getItemsCount() {
            // The wheel's item count follows the list's current size, so the list must not shrink
            // while the dialog is showing.
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with an empty string turns a null entry into the text "null" rather
            // than passing null on.
            return "" + list.get(index);
        }

        @Override
        public void moveChange(ViewGroup view, int currentItem) {
            // Walks the wheel's child rows. Each row's tag must be an Integer holding its item
            // index, because the cast unboxes it. The row whose tag equals currentItem gets
            // maxTextSize (24 dp), and the rest get minTextSize (14 dp).
            for (int i = 0; i < view.getChildCount(); i++) {
                View itemView = view.getChildAt(i);
                TextView item = null;
                if (itemView instanceof TextView) {
                    item = (TextView) itemView;
                } else if (itemTextResourceId > 0) {
                    item = (TextView) itemView.findViewById(itemTextResourceId);
                }

                if (item != null) {
                    int tag = (Integer) itemView.getTag();
                    item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tag == currentItem ? maxTextSize : minTextSize);
                }
            }
        }
    }

    /**
     * Callback receiving the selected text of both columns when confirm is pressed.
     */
    public interface OnTwoColumnChooseListener {
        void onClick(String column1, String column2);
    }
}
