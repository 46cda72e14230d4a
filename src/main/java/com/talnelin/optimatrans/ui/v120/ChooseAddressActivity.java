/*
 * Lets the user pick one address for a trip's start or end point and hands the pick back to the
 * caller. The addresses come from up to three groups of locations in a
 * DefaultAddressResponse.Data. initPages reads the launch extras, then initData rebuilds
 * fatherDataList in an order set by from and isSwitch, and setAdapter binds that list to the
 * ExpandableListView through ExPandableListViewAdapter. groupIndex and childIndex are shared
 * state: they mark the preselected child while groups are built, are overwritten on each child
 * tap, and are returned as "group;child" when the confirm button is pressed.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.DefaultAddressResponse;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_address)
public class ChooseAddressActivity extends BaseActivity {


    @ViewInject(R.id.expandableList)
    private ExpandableListView expandableList;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Any other value leaves the title unchanged, builds no groups in initData and makes confirm
     * return result code 121.
     */
    String from;//start 始发地，end 目的地
    private ArrayList<FatherData> fatherDataList = new ArrayList<>();//数据源

    private DefaultAddressResponse.Data data;
    /**
     * Both indices are positions within fatherDataList as built, not within the source lists of
     * data, so the same pair can point to a different group depending on which groups were
     * non-empty.
     */
    private int groupIndex=0;//当前选中的groupIndex
    private int childIndex=0;//当前选中的childIndex
    /**
     * Only read for end: 0 shows the parent group then the center group, 1 shows the org group
     * alone, and any other value shows no groups.
     */
    private int isSwitch=0;//目的地分组方式：0 或 1
    /**
     * Scratch fields reused by each show*Group call; they hold only the last group and child built
     * and are read nowhere else.
     */
    private FatherData fatherData;
    private FatherData.ChildData childData;
    private ExPandableListViewAdapter adapter;

    @Override
    protected void initPages() {
        // The caller is expected to pass from, data and the indices; int extras that are missing
        // read as 0, which preselects the first child of the first group.
        Bundle extras = getIntent().getExtras();
        from=extras.getString("from");
        groupIndex=extras.getInt("groupIndex");
        childIndex=extras.getInt("childIndex");
        isSwitch=extras.getInt("isSwitch");
        // data arrives as a Serializable extra; when it is null, none of the list setup, click
        // listener or expansion below happens.
        data= (DefaultAddressResponse.Data) extras.getSerializable("data");
        if (!TextUtils.isEmpty(from)){
            if (from.equals("start")){
                tv_title.setText("始发地");
            }else if (from.equals("end")){
                tv_title.setText("目的地");
            }
        }
        if (data!=null) {
            initData();
            setAdapter();
            expandableList.setGroupIndicator(null);
            // setSelection and expandGroup use groupIndex as a list position, the position of the
            // group among those shown (empty groups skipped), as handed back in the result.
            expandableList.setSelection(groupIndex);
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    // Clears every child in every group first, so the tapped child is the only
                    // checked item; the tapped positions then become what confirm returns.
                    for (int i = 0; i < fatherDataList.size(); i++) {
                        for (int j = 0; j < fatherDataList.get(i).childList.size(); j++) {
                            fatherDataList.get(i).childList.get(j).isCheck = false;  // 更新子项选择状态，单选
                        }
                    }
                    groupIndex = groupPosition;
                    childIndex = childPosition;
                    fatherDataList.get(groupPosition).childList.get(childPosition).isCheck = true;
                    // setAdapter reuses the existing adapter here and only asks it to redraw,
                    // which refreshes the check images.
                    setAdapter();
                    // Returning false leaves the click unconsumed, so the list's own default
                    // handling still runs.
                    return false;
                }
            });
            // Guards expandGroup against an index past the groups actually built, for example
            // groupIndex 2 when only two groups were non-empty.
            if (groupIndex < fatherDataList.size()) {
                expandableList.expandGroup(groupIndex);
            }
        }
    }

    /**
     * set adapter and update UI
     */
    private void setAdapter() {
        // The adapter is created once; later calls pass the same fatherDataList object, so
        // flashData in effect only triggers a redraw of the changed items.
        if (adapter == null) {
            adapter = new ExPandableListViewAdapter(this, fatherDataList);
            expandableList.setAdapter(adapter);
        } else {
            adapter.flashData(fatherDataList);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Clears before rebuilding so the group order follows the calls below exactly; each show
        // method appends only when its source list is non-empty, which moves the positions of the
        // groups after it.
        fatherDataList.clear();
        if (from.equals("start")) {//校验始发地
            showOrgGroup();
            showParentOrgGroup();
            showCenterOrgGroup();
        } else if (from.equals("end")) {//校验目的地
            if (isSwitch == 0) {
                showParentOrgGroup();
                showCenterOrgGroup();
            } else if (isSwitch == 1) {
                showOrgGroup();
            }
        }
    }
    /**
     * 显示第一个分组
     * 本网点名称
     */
    private void showOrgGroup() {
        // A null org list shows a toast and adds no group; an empty list is skipped without a
        // toast.
        if (data.org_location==null){
            ToastUtils.showShort("起始点为空");
            return;
        }
        if (data.org_location.size()>0){
            //显示第一个分组
            fatherData = new FatherData();
            fatherData.childList = new ArrayList<>();
            fatherData.title=data.org_name;
            for (int j = 0; j < data.org_location.size(); j++) {
                childData = new FatherData.ChildData();
                // When present, the org group is the first group built (first for start, the only
                // group for end with isSwitch 1), so it matches groupIndex 0; for example
                // groupIndex 0 with childIndex 1 checks the second org address.
                if (groupIndex==0){
                    childData.isCheck = j == childIndex ? true : false;
                }else {
                    childData.isCheck=false;
                }
                childData.address = data.org_location.get(j).address;
                fatherData.childList.add(childData);
            }
            fatherDataList.add(fatherData);
        }
    }

    /**
     * 显示第2个分组
     * 所属网点
     */
    private void showParentOrgGroup() {
        // Same null and empty handling as showOrgGroup, with its own toast text.
        if (data.parent_org_location==null){
            ToastUtils.showShort("终点为空");
            return;
        }
        if (data.parent_org_location.size()>0){
            //显示第2个分组
            fatherData = new FatherData();
            fatherData.childList = new ArrayList<>();
            fatherData.title=data.parent_org_name;
            for (int j = 0; j < data.parent_org_location.size(); j++) {
                childData = new FatherData.ChildData();
                childData.address = data.parent_org_location.get(j).address;
                // For "start" the parent group follows org unless org was skipped as empty, so its
                // index is the number of groups already added; for "end" it is always first.
                if (from.equals("start")){
                    if (groupIndex==fatherDataList.size()){
                        childData.isCheck=j==childIndex?true:false;
                    }else {
                        childData.isCheck=false;
                    }
                }else {
                    if (groupIndex==0){
                        childData.isCheck=j==childIndex?true:false;
                    }else {
                        childData.isCheck=false;
                    }
                }

                fatherData.childList.add(childData);
            }
            fatherDataList.add(fatherData);
        }
    }

    /**
     * 显示第3个分组
     * 中心网点
     */
    private void showCenterOrgGroup() {
        // Unlike the other two groups, a null center list is skipped without a toast.
        if (data.center_org_location==null){
            return;
        }
        if (data.center_org_location.size()>0){
            //显示第3个分组
            fatherData = new FatherData();
            fatherData.childList = new ArrayList<>();
            fatherData.title=data.center_org_name;
            for (int j = 0; j < data.center_org_location.size(); j++) {
                childData = new FatherData.ChildData();
                childData.address = data.center_org_location.get(j).address;
                // The center group follows the groups shown before it (org and parent for "start",
                // parent for "end"), so its index is the number of groups already added.
                if (from.equals("start")){
                    if (groupIndex==fatherDataList.size()){
                        childData.isCheck=j==childIndex?true:false;
                    }else {
                        childData.isCheck=false;
                    }
                }else {
                    if (groupIndex==fatherDataList.size()){
                        childData.isCheck=j==childIndex?true:false;
                    }else {
                        childData.isCheck=false;
                    }
                }
                fatherData.childList.add(childData);
            }
            fatherDataList.add(fatherData);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Runs for the system back key and for both buttons, so every exit replaces the default
        // exit animation with this slide pair.
        overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
    }

    /**
     * Cancel sets no result, so the caller receives the canceled result; confirm sets result code
     * 111 for start and 121 otherwise before closing.
     */
    @Event(value = {R.id.tv_cancel, R.id.tv_sure})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_sure:
                if (from.equals("start")) {
                    // The pick is encoded as "group;child", e.g. "2;0" for the first address of
                    // the third shown group; the caller has to split on ';' and map the group
                    // position back to the groups shown for the same from and isSwitch.
                    setResult(111, new Intent().putExtra("result", groupIndex+";"+childIndex));
                } else {
                    setResult(121, new Intent().putExtra("result", groupIndex+";"+childIndex));
                }
                onBackPressed();
                break;
        }
    }


    /**
     * 数据bean 父亲
     */
    public static class FatherData {
        /**
         * One list group: title is the group name taken from data and childList holds its
         * addresses in source order.
         */
        public String title;
        public List<ChildData> childList;

        public static class ChildData {
            public String address;
            /**
             * Drives the child's check image; after a tap exactly one child across all groups is
             * true.
             */
            public boolean isCheck;
        }
    }

    /**
     * Renders fatherDataList without copying it: group rows show the title with an up or down
     * triangle for the expand state, and child rows show the address with a checked or unchecked
     * image.
     */
    class ExPandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        private ArrayList<FatherData> data_list = new ArrayList<>();
        private Context context;

        ExPandableListViewAdapter(Context context, ArrayList<FatherData> data_list) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            // Keeps the caller's list reference, so changes made in the activity appear after
            // notifyDataSetChanged.
            this.data_list = data_list;
        }

        void flashData(ArrayList<FatherData> data_list) {
            this.data_list = data_list;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return data_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return data_list.get(groupPosition).childList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data_list.get(groupPosition).childList.get(childPosition);
        }

        /**
         * Ids are plain positions; child ids are just childPosition, so the same id repeats across
         * groups.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HodlerViewFather hodlerViewFather;
            // View-holder pattern: findViewById and the bold title styling run only when a row is
            // first inflated; recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                hodlerViewFather = new HodlerViewFather();
                convertView = mInflater.inflate(R.layout.choose_address_title_layout, parent, false);
                hodlerViewFather.titlev = convertView.findViewById(R.id.tv_title);
                ViewUtils.setTextBold(hodlerViewFather.titlev,1.1f);
                hodlerViewFather.group_state = convertView.findViewById(R.id.group_state);
                convertView.setTag(hodlerViewFather);
            } else {
                hodlerViewFather = (HodlerViewFather) convertView.getTag();
            }
            if (isExpanded) {
                hodlerViewFather.group_state.setImageResource(R.mipmap.btn_triangle_up);
            } else {
                hodlerViewFather.group_state.setImageResource(R.mipmap.btn_triangle_down);
            }
            hodlerViewFather.titlev.setText(data_list.get(groupPosition).title);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = mInflater.inflate(R.layout.choose_address_child_layout, parent, false);
                holderView.titleView = convertView.findViewById(R.id.tv_child);
                holderView.checkBox = convertView.findViewById(R.id.iv_child);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            holderView.titleView.setText(data_list.get(groupPosition).childList.get(childPosition).address);
            if (data_list.get(groupPosition).childList.get(childPosition).isCheck)
                holderView.checkBox.setImageResource(R.mipmap.ic_cb_choose_address_check);
            else
                holderView.checkBox.setImageResource(R.mipmap.ic_cb_choose_address_uncheck);
            return convertView;
        }

        /**
         * Returning true lets the OnChildClickListener set in initPages receive taps on every
         * address.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class HolderView {
        TextView titleView;
        ImageView checkBox;
    }

    private class HodlerViewFather {
        TextView titlev;
        ImageView group_state;
    }
}
