/*
 * Profile tab that shows the user's avatar, name, phone, organization and app version, and opens
 * the account, feedback, about, help and customer-service screens. User fields are read from
 * mCache in onResume, so edits made in other screens show on return. An unread-count listener is
 * added in initView and removed in onDestroy, and it keeps the unread_number badge current.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.customview.CircleImageView;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.qiyukf.QiYuUtils;
import com.talnelin.optimatrans.ui.common.BaseFragment;
import com.talnelin.optimatrans.ui.v03.AboutUsActivity;
import com.talnelin.optimatrans.ui.v03.FeedbackActivity;
import com.talnelin.optimatrans.ui.v03.MyAccountActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.MyUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的
 */
public class FragMine extends BaseFragment {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.head)
    private CircleImageView head;//头像
    @ViewInject(R.id.name)
    private TextView name;//名字
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;//电话
    @ViewInject(R.id.tv_version)
    private TextView tv_version;//版本
    @ViewInject(R.id.rela_org)
    private RelativeLayout rela_org;//用户所属网点模块
    @ViewInject(R.id.tv_org_name)
    private TextView tv_org_name;//网点名称
    @ViewInject(R.id.unread_number)
    private TextView unread_number;
    @Override
    protected int getLayout() {
        return R.layout.frag_mine;
    }

    /**
     * Kept in a field so the very same instance is passed when adding in initView and when
     * removing in onDestroy.
     */
    private UnreadCountChangeListener listener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            QiYuUtils.setMsgNumber(unread_number,count);
        }
    };

    @Override
    protected void initView(View view) {
        // Logs the enter_setting analytics event each time the view is initialised.
        MobclickAgent.onEvent(getActivity(),"enter_setting");
        title.setText("个人中心");
        back.setVisibility(View.GONE);
        // Called with true here and with false in onDestroy for the same listener, which pairs the
        // two calls.
        QiYuKFManager.addUnreadCountChangeListener(listener,true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below reruns on each resume: the avatar request joins the server address with
        // the cached photo file name and the cached token as query parameters, and shows the
        // default head image while loading and on failure.
        CallApiUtils.requestLastTransStatus(getContext());
        //头像
        Picasso.with(getActivity())
                .load(HttpConstant.getInstance().getAppSvrAddr() + "v2/media/photo?file=" + mCache.getAsString(UniqueKey.PHOTO_URL.toString()) + "&token=" + mCache.getAsString(UniqueKey.TOKEN.toString()))
                .placeholder(R.mipmap.head)
                .error(R.mipmap.head)
                .into(head);
        //版本号
        tv_version.setText("V" + MyUtils.getVerName(getActivity()));
        name.setText(mCache.getAsString(UniqueKey.FULL_NAME.toString()));
        tv_phone.setText(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
        // The organization row is hidden when no org name is cached, and shown with that name
        // otherwise.
        if (TextUtils.isEmpty(mCache.getAsString(UniqueKey.ORG_NAME.toString()))){
            rela_org.setVisibility(View.GONE);
        }else {
            rela_org.setVisibility(View.VISIBLE);
            tv_org_name.setText(mCache.getAsString(UniqueKey.ORG_NAME.toString()));
        }
    }

    /**
     * Each listed id opens one screen; the customer-service entry goes through QiYuUtils instead
     * of a plain Intent.
     */
    @Event(value = {R.id.rela_join_qq, R.id.rela_edit_myinfo, R.id.rela_feedback, R.id.rela_aboutus, R.id.rela_helper})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_join_qq://七鱼客服
                QiYuUtils.startQiYuKeFuActivity(getContext());
                break;
            case R.id.rela_edit_myinfo://编辑个人信息
                startActivity(new Intent(getContext(), MyAccountActivity.class));
                break;
            case R.id.rela_feedback://留言反馈
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.rela_aboutus://关于我们
                startActivity(new Intent(getContext(), AboutUsActivity.class));
                break;
            case R.id.rela_helper://帮助中心
                startActivity(new Intent(getContext(), HelperActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the unread listener once the fragment is destroyed, so the badge view stops
        // receiving count updates.
        QiYuKFManager.addUnreadCountChangeListener(listener,false);
    }
}
