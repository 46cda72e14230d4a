/*
 * Shows a dialog with one WheelView that lists the caller's strings, three rows at a time. When
 * the confirm button is pressed, it reports the chosen string and its position through
 * OnAddressCListener. Callers set the starting position with setIndex or setData before the dialog
 * is shown, because onCreate reads index once to set the initial text, adapter and wheel position.
 * The last-step button's visibility and listener can be set before or after creation: they are
 * stored in fields and applied in onCreate, or applied at once if the view already exists.
 * Scrolling keeps strProvince and index current through a changing listener.
 */
package com.talnelin.optimatrans.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.wheelview.OnWheelChangedListener;
import com.talnelin.optimatrans.wheelview.WheelView;
import com.talnelin.optimatrans.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class WheelDialog extends Dialog implements View.OnClickListener{
    private WheelView wvWheel;
    private TextView tvTitle;
    private TextView btnSure;
    private TextView btnCancel;
    private TextView btnLastStep;
    /**
     * Boxed so that null means no caller choice, and onCreate then leaves the layout's own
     * visibility.
     */
    private Boolean lastStepVisible;
    private View.OnClickListener lastStepClickListener;
    private Context context;
    private ArrayList<String> arrs;
    /*** * 选择省滚轮数据适配器 */
    private WheelAdapter wheelAdapter;
    /*** * 当前选中的文本 */
    private String strProvince;
    private String Title;
    /**
     * Sizes in dip for the highlighted row and the other rows, handed to the adapter.
     */
    private int maxsize = 16;
    private int minsize = 14;
    /**
     * Position of the selection; it is read in onCreate and updated on each wheel change, so it
     * must index arrs validly when the dialog is created.
     */
    private int index = 0;
    /*** * 监听* */
    private OnAddressCListener onAddressCListener;

    public WheelDialog(Context context, String title, ArrayList<String > arrs) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.arrs = arrs;
        this.Title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel);
        wvWheel = (WheelView) findViewById(R.id.wv_wheel);
        tvTitle = (TextView) findViewById(R.id.tv_share_title);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        btnLastStep = (TextView) findViewById(R.id.btn_last_step);
        if (lastStepVisible != null) {
            btnLastStep.setVisibility(lastStepVisible ? View.VISIBLE : View.GONE);
        }
        if (lastStepClickListener != null) {
            btnLastStep.setOnClickListener(lastStepClickListener);
        }
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvTitle.setText(Title);
        // arrs.get(index) throws if arrs is empty or index is out of range, for example index 5
        // with three strings.
        strProvince = arrs.get(index);
        wheelAdapter = new WheelAdapter(context, arrs,index,maxsize, minsize);
        wvWheel.setVisibleItems(3);
        wvWheel.setViewAdapter(wheelAdapter);
        wvWheel.setCurrentItem(index);
        wvWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the item from the wheel itself rather than from newValue, so strProvince
                // and index match what the wheel reports.
                String currentText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
                strProvince = currentText;
                index = wvWheel.getCurrentItem();
                setTextviewSize(currentText, wheelAdapter);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Confirm notifies the listener only if one is set; every click path then ends in dismiss.
        if (view == btnSure) {
            if (onAddressCListener != null) {
                onAddressCListener.onClick(strProvince,index);
            }
        } else if (view != btnCancel) {
            dismiss();
        }
        dismiss();
    }

    /**
     * 设置“上一步”可见
     * @param visible
     */
    public void setLastStepVisible(boolean visible){
        lastStepVisible = visible;
        if (btnLastStep != null) {
            btnLastStep.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置“上一步”按钮点击事件
     * @param clickListener
     */
    public void setLastStepClickListener(View.OnClickListener clickListener){
        lastStepClickListener = clickListener;
        if (btnLastStep != null) {
            btnLastStep.setOnClickListener(clickListener);
        }
    }

    /**
     * 监听点击事件
     *
     * @param addresskListener
     */
    public void setAddresskListener(OnAddressCListener addresskListener) {
        onAddressCListener = addresskListener;
    }


    public interface OnAddressCListener {
        void onClick(String message,int index);
    }

    /**
     * Compares with equals and keeps the last match, so for [a, b, a] and "a" index becomes 2;
     * with no match index is left unchanged.
     */
    public void setData(String message){
        for(int i = 0 ;i< arrs.size(); i++){
            if(arrs.get(i).equals(message)){
                index = i;
            }
        }

    }
    /**
     * No range check is made here; the value later goes straight into arrs.get in onCreate.
     */
    public void setIndex(int index){
        this.index = index;
    }

    /**
     * Backed by the dialog's list; each item inflates item_birth_year and shows its text in
     * tempValue.
     */
    private class WheelAdapter extends  AbstractWheelTextAdapter{
        ArrayList<String > list;
        protected WheelAdapter(Context context, ArrayList<String > list,int currentItem,int maxsize,int minsize) {
            super(context, R.layout.item_birth_year, 0,currentItem,maxsize,minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }
        @Override
        public View getItem(int index, int cycleNumber, View convertView, ViewGroup parent) {
            return super.getItem(index, cycleNumber, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating an empty string turns a null entry into the text "null".
            return list.get(index) + "";
        }
        /**
         * Gives the child whose tag equals currentItem the larger size and blue, and every other
         * child the smaller size and grey. Each child must carry an Integer tag, or the unboxing
         * cast fails.
         */
        public void moveChange(ViewGroup parent, int currentItem){
            for(int i = 0; i < parent.getChildCount(); i++){
                View view = parent.getChildAt(i);
                TextView textView = null;
                if(view instanceof TextView){
                    textView = (TextView)view;
                }else{
                    if(itemTextResourceId > 0){
                        textView = (TextView) view.findViewById(itemTextResourceId);
                    }
                }
                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(((int)view.getTag() == currentItem)? maxsize: minsize));
                    textView.setTextColor(Color.parseColor((((int)view.getTag() == currentItem)? "#008EF1": "#333333")));
                }
            }


        }
    }
    public void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
    }
}
