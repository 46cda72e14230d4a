/*
 * Base for the app's fragments. onCreateView inflates the layout named by getLayout, binds
 * annotated views with xUtils, fetches the application object and an ACache, and then hands the
 * view to the subclass's initView. Toast requests become Handler messages, so the toast is shown
 * on the handler's looper thread whichever thread asks for it. The other helpers open the dialer,
 * raise notifications, post an exit event on EventBus, store a LogBean row through LitePal and
 * open a group-join link in an external chat app.
 */
package com.talnelin.optimatrans.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.MyUtils;
import com.talnelin.optimatrans.util.NoticeManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.litepal.tablemanager.Connector;
import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    protected ACache mCache;
    protected CamelApplication app;
    public static final String TAG = BaseFragment.class.getSimpleName();
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no container is used for the XML root's
        // layout params. Subclasses must override getLayout, because the default of -1 names no
        // layout.
        View itemView = inflater.inflate(getLayout(), null);
        // Any exception from the cast, the injection, the cache or initView is only printed, and
        // the view is still returned. In that case app and mCache may stay null.
        try {
            app = (CamelApplication) getActivity().getApplicationContext();
            // Injection runs before initView so that annotated view fields are already bound when
            // the subclass uses them.
            x.view().inject(this, itemView);
            mCache= ACache.get(getActivity());
            initView(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    /**
     * Sends what=1 for a plain long toast; toastCenter sends what=2 for the centred variant.
     */
    protected void toast(String message){
        Message msg=new Message();
        msg.what=1;
        msg.obj=message;
        handler.sendMessage(msg);

    }

    protected void toastCenter(String message){
        Message msg=new Message();
        msg.what=2;
        msg.obj=message;
        handler.sendMessage(msg);

    }


    /**
     * The Handler is built without a Looper argument, so it binds to the looper of the thread that
     * creates the fragment.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    try {
                        if(Looper.myLooper()==null){
                            Looper.prepare();
                        }
                        // If the fragment is detached, getActivity returns null and makeText
                        // throws; the catch absorbs that and no toast appears.
                        Toast.makeText(getActivity(),(String)msg.obj,Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    try {
                        if(Looper.myLooper()==null){
                            Looper.prepare();
                        }
                        Toast toast=Toast.makeText(getActivity(),(String)msg.obj,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
     */
    protected void phoneTo(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }


    protected void startNotification(String content, String title, int id) {
        NoticeManager.startNotification(content,title,id);
    }

    /**
     * Posts on the default EventBus; the exit itself is left to whichever subscriber handles this
     * action string.
     */
    protected void exit() {
        EventBus.getDefault().post(new EventType("ACTION_CANCEL_EXCEPTION_EXIT"));
    }

    /**
     * Mirrors CamelApplication.saveLogToLocal but reads through app and mCache. Those are set in
     * onCreateView, so before that the NullPointerException is caught and no row is written.
     */
    public void saveLogToLocal(String logType) {
        try {
            Connector.getDatabase();
            //此处保存数据
            LogBean logBean = new LogBean();
            logBean.setCreate_time(sdf.format(new Date()));/*yyyy-MM-dd HH:mm:ss*/
            logBean.setDevice_id(MyUtils.getImei(app));
            logBean.setMobile(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            logBean.setLon(TextUtils.isEmpty(app.getLoc_lon()) ? "" : app.getLoc_lon());
            logBean.setLat(TextUtils.isEmpty(app.getLoc_lat()) ? "" : app.getLoc_lat());
            logBean.setDevice_model(Build.MODEL);
            logBean.setLog_type(logType);
            logBean.setTrans_number(TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())) ? "" : mCache.getAsString(UniqueKey.TRANS_NUMBER.toString()));
            logBean.setApp_ver("A"+ MyUtils.getVerName(app));
            logBean.save();
            Log.e("localLog",""+logBean.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****************
     *
     * 发起手Q客户端申请加群流程
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    protected boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The group key is appended unchanged to the end of the already encoded query.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            toast("当前未安装QQ,请安装后使用");
            return false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    protected int getLayout() {
        return -1;
    }

    /**
     * Called once per onCreateView, after injection and after app and mCache are assigned.
     */
    protected abstract void initView(View view);


}
