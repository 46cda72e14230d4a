/*
 * Fragment that shows the name stored under FULL_NAME and a photo loaded from the app server, and
 * routes taps to account editing, an about page or exit. onCreateView gets the cache, inflates and
 * binds views through xUtils, then fills in the name. onResume reloads the photo each time the
 * fragment comes back to the foreground.
 */
package com.talnelin.optimatrans.ui.v03;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.customview.CircleImageView;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.ACache;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * File Description: 个人信息
 */
@ContentView(R.layout.activity_myinfo)
public class FragMyInfo extends Fragment {
    private boolean isBind = false;
    private ACache mCache;

    @ViewInject(R.id.name)
    private TextView name;

    @ViewInject(R.id.head)
    private CircleImageView head;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before initView and onResume, since both read from mCache.
        mCache=ACache.get(getActivity());
        // views are only bound after injection
        View view = x.view().inject(this,inflater, container);
        initView();
        return view;
    }

    private void initView() {
        name.setText(mCache.getAsString(UniqueKey.FULL_NAME.toString()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The URL is built by plain concatenation: with a photo value a.jpg and token t it ends in
        // v1/media/photo?file=a.jpg&token=t, and a null cache value becomes the text null. The
        // head drawable shows while loading and on failure.
        Picasso.with(getActivity()).load(HttpConstant.getInstance().getAppSvrAddr()+"v1/media/photo?file="+mCache.getAsString(UniqueKey.PHOTO_URL.toString())
                +"&"+"token="+mCache.getAsString(UniqueKey.TOKEN.toString())).placeholder(R.mipmap.head)
                .error(R.mipmap.head).into(head);
    }

    Intent intent;
    @Event({R.id.rela_edit_myinfo,R.id.rela_aboutus,R.id.btn_exit })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_edit_myinfo:
                startActivity(new Intent(getActivity(), MyAccountActivity.class));
                break;
            case R.id.rela_aboutus:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.btn_exit:
                ((BaseActivity) getActivity()).exit();
                break;
        }

    }

}
