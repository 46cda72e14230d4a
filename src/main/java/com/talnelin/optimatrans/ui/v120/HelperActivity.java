/*
 * Lists help entries from the bundled helper.json and opens HeplerDetailActivity for the tapped
 * one. initPages sets up the RecyclerView and adapter, parses the file with fastjson into a
 * HelperListBean and hands its list to the adapter. The click handler reads from that same list,
 * so row positions and list indices line up. Back, from the title bar button or the key, finishes
 * the activity.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.HelperAdapter;
import com.talnelin.optimatrans.bean.HelperListBean;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_helper)
public class HelperActivity extends BaseActivity {
    @ViewInject(R.id.recycleView)
    private RecyclerView recyclerView;
    private HelperAdapter adapter;
    private List<HelperListBean.HelperBean> list = new ArrayList<>();

    @Override
    protected void initPages() {
        setTopTitle("帮助中心");
        setTitleBarColor(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; setNewData fills it once the JSON below is parsed.
        adapter = new HelperAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(HelperActivity.this, HeplerDetailActivity.class);
                // The bean goes to the detail screen under the key "data", so HelperBean must be
                // Serializable for this cast to succeed.
                intent.putExtra("data", (Serializable) list.get(position));
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                view.getId();
            }
        });

        // The parsed list replaces the empty one, so clicks index the same entries the adapter
        // shows.
        String helper = FileUtils.readTestJson(this, "helper.json");
        HelperListBean listBean = JSON.parseObject(helper, HelperListBean.class);
        list = listBean.getList();
        adapter.setNewData(list);


        onBackListener();
    }

    private void onBackListener() {
        ImageView btnBack = (ImageView) findViewById(R.id.back);
        // If the layout has no back view, no listener is set.
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    protected void onBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and finishes the activity. Other keys reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
