/*
 * Base activity that builds a shared title bar. onCreate sets the layout from getLayout, calls
 * findViews to look up the title, back and right-button views, and lets xUtils bind the annotated
 * click handler. It then calls setup to fill the bar from getTitleText, showBtnLeft and
 * getBtnRightText. Subclasses that override findViews must call super, because setup uses the
 * views found here.
 */
package com.talnelin.optimatrans.ui.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelin.optimatrans.R;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 活动 标题栏
 *
 */
public abstract class ActivityWithTitleBar extends BaseActivity {
    private static final String TAG = "ActivityWithTitleBar";

    TextView title;
    ImageView btnLeft;
    protected TextView btnRight;

    /**
     * 获取标题栏显示的文字，子类必须实现
     *
     * @return
     */
    protected abstract String getTitleText();

    /**
     * @return 返回某个布局的资源id
     */
    protected abstract int getLayout();

    /**
     * 是否显示回退按钮，默认true
     *
     * @return
     */
    protected boolean showBtnLeft() {
        return true;
    }

    /**
     * 获取右按钮 上显示的文字
     *
     * @return
     */
    protected String getBtnRightText() {
        return "";
    }

    // 右按钮的事件
    protected void onBtnRightClick(View view) {

    }

    protected void findViews() {
        title = (TextView) findViewById(R.id.title);
        btnLeft = (ImageView) findViewById(R.id.back);
        btnRight = (TextView) findViewById(R.id.btn_title_right);
    }

    protected void setup() {
        title.setText(getTitleText());
        btnLeft.setVisibility(showBtnLeft() ? View.VISIBLE : View.INVISIBLE);//INVISIBLE保持原样，但是不显示
        String btnRightText = getBtnRightText();
        btnRight.setText(btnRightText);
    }

    protected void hideBtnRight() {
        btnRight.setVisibility(View.INVISIBLE);
    }

    protected void showBtnRight() {
        btnRight.setVisibility(View.VISIBLE);
    }

    protected void setBtnRightText(String text) {
        btnRight.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Content的渲染
        setContentView(getLayout());
        // findViews runs after setContentView, because findViewById only sees the inflated layout;
        // subclasses extending onCreate have every view once super returns.
        findViews();
        // Binds the @Event onClick below to the back and right-button ids.
        x.view().inject(this);
        setup();
    }

    /**
     * 弹出提示，长时间
     * @param msg
     */
    protected void toastLong(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }

    //注解事件：标题栏左按钮和右按钮的实现
    @Event(value = {R.id.back, R.id.btn_title_right})
    private void onClick(View v) {
        // Back goes through onBackPressed; the right button goes to the subclass hook.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_title_right:
                onBtnRightClick(v);
                break;
            default:
                break;
        }
    }
    /**
     * 隐藏软键盘
     */
    protected void doHideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus, and the resulting exception is
            // logged instead of thrown.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e(TAG, "隐藏软键盘发生错误：", e);
        }
    }
}
