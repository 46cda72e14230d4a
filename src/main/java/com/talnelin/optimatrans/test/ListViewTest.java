/*
 * Shows a list whose rows each display up to three thumbnail images. initPages parses a JSON test
 * file, read through FileUtils, into Response and hands its data list to ImageAdapter, which the
 * ListView then draws. For each row, getView splits that item's url string into the activity-wide
 * urlList, tags the row's three ImageViews, and asks Picasso to load each non-empty url, hiding an
 * image whose load fails. urlList is reset and refilled on every getView call, so it only ever
 * holds the urls of the row being built.
 */
package com.talnelin.optimatrans.test;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.FileUtils;
import com.talnelin.optimatrans.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_listview_test)
public class ListViewTest extends BaseActivity{

    @ViewInject(R.id.list_view)
    private ListView list_view;

    private ImageAdapter adapter;
    private List<String> urlList;

    @Override
    protected void initPages() {
        // fastjson maps the JSON onto Response by field name, so the file needs a data array of
        // objects that each carry a urls string.
        Response response = JSON.parseObject(FileUtils.readTestJson(mContext, "test_list.json"), Response.class);
        adapter = new ImageAdapter(response.data);
        list_view.setAdapter(adapter);
    }

    /**
     * Leaves urlList holding exactly three empty strings, creating it on first use; getView reads
     * indexes 0 to 2 even when a row has fewer urls.
     */
    private void initUrlList(){
        if(urlList==null){
            urlList = new ArrayList<>();
        }
        urlList.clear();
        for(int i = 0; i < 3; i++){
            urlList.add(i,"");
        }
    }

    class ImageAdapter extends BaseAdapter{

        private List<Response.Data> urls;
        private ListView mListView;

        public ImageAdapter(List<Response.Data> urls){
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if(mListView == null){
                mListView = (ListView) parent;
            }

            // A fresh row is inflated on every call and convertView is not used, so no image state
            // carries over from another position.
            View itemView = getLayoutInflater().inflate(R.layout.activity_listview_test_item, null);

            final ViewHolder holder = new ViewHolder(itemView);

            String[] ss = urls.get(position).urls.split(";");

            // Put up to three ';'-separated urls in front; missing ones stay empty
            initUrlList();
            for(int j = 0; j < 3; j++){
                try{
                    // add(j, ...) inserts ahead of the empty placeholders rather than replacing
                    // them. For "a;b", j=2 reads past the end of ss and throws, which is caught,
                    // giving [a, b, "", "", ""], so slot 2 reads as empty.
                    urlList.add(j, ss[j]==null?"":ss[j]);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            for (int j = 0; j < 3; j++) {
                // A non-empty url becomes the view's tag; an empty slot is tagged with the row
                // position instead, so the next loop can tell the two cases apart.
                if(!TextUtils.isEmpty(urlList.get(j))){
                    holder.imgs.get(j).setTag(urlList.get(j));
                }else{
                    holder.imgs.get(j).setTag(position);
                }
            }

            for (int i = 0; i < 3; i++) {
                // Slots with an empty url are skipped here, so their visibility stays whatever the
                // inflated layout gives them.
                if(!TextUtils.isEmpty(urlList.get(i))){
                    if(holder.imgs.get(i).getTag()!=null){
                        if(holder.imgs.get(i).getTag().equals(urlList.get(i))){
                            final int finalI = i;
                            // Loads into a 60dp square with center crop, showing the default
                            // timeline drawable while loading and on failure; the callback then
                            // shows the view or removes it from the layout.
                            Picasso.with(mContext).load(urlList.get(i))
                                    .resize(MyUtils.dpToPx(mContext,60), MyUtils.dpToPx(mContext, 60))
                                    .centerCrop()
                                    .placeholder(R.drawable.timeline_img_default)
                                    .error(R.drawable.timeline_img_default)
                                    .into(holder.imgs.get(i), new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holder.imgs.get(finalI).setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            holder.imgs.get(finalI).setVisibility(View.GONE);
                                        }
                                    });
                        }else if(holder.imgs.get(i).getTag().equals(position)){
                            holder.imgs.get(i).setVisibility(View.GONE);
                        }else{
                            holder.imgs.get(i).setVisibility(View.GONE);
                        }
                    }else{
                        holder.imgs.get(i).setVisibility(View.GONE);
                    }
                }
            }
            return itemView;
        }
    }

    /**
     * Gathers the row's three ImageViews into imgs so getView can reach them by the same index it
     * uses for urlList.
     */
    private static class ViewHolder{

        public ImageView img0;
        public ImageView img1;
        public ImageView img2;

        public List<ImageView> imgs;

        ViewHolder(View view){

            img0 = (ImageView) view.findViewById(R.id.image0);
            img1 = (ImageView) view.findViewById(R.id.image1);
            img2 = (ImageView) view.findViewById(R.id.image2);

            imgs = new ArrayList<ImageView>();
            imgs.clear();
            imgs.add(img0);
            imgs.add(img1);
            imgs.add(img2);
        }
    }

    /**
     * Shape of the test JSON; each Data.urls holds several image urls joined by ';'.
     */
    public static class Response{
        public String errmsg;
        public String code;
        public List<Data> data;

        public static class Data{
            public String urls;
        }
    }
}
