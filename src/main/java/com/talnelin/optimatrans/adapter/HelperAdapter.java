/*
 * Shows help-centre entries in a BaseQuickAdapter list using item_helper, with each row's text
 * view filled with the entry's title. The library supplies the view holders and keeps the data
 * list.
 */
package com.talnelin.optimatrans.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.HelperListBean;

import java.util.List;

/**
 * 帮助中心列表，每行一个标题
 */
public class HelperAdapter extends BaseQuickAdapter<HelperListBean.HelperBean, BaseViewHolder> {

    public HelperAdapter(List<HelperListBean.HelperBean> data) {
        super(R.layout.item_helper, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HelperListBean.HelperBean item) {
        helper.setText(R.id.tv_helper_title, item.getTitle());
    }
}
