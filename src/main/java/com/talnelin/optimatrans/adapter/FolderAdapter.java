/*
 * Builds the list of device image folders once, at construction, by querying MediaStore for each
 * image's path and bucket name, newest first. It groups the paths per bucket in first-seen order.
 * getView shows each folder's name with its image count and uses its newest image as the cover,
 * loaded through BitmapCache. A tap opens ShowAllPhoto with the folder name and all its paths.
 * folderNames and folders are parallel lists indexed by position.
 */
package com.talnelin.optimatrans.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.v04.ShowAllPhoto;
import com.talnelin.optimatrans.util.BitmapCache;
import com.talnelin.optimatrans.util.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 手机相册的文件夹列表：封面是文件夹里的第一张图，点击进入ShowAllPhoto显示该文件夹的图片
 */
public class FolderAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Index i holds the images of the bucket named folderNames.get(i).
     */
    private ArrayList<ArrayList<ImageItem>> folders = new ArrayList<>();
    private BitmapCache cache = new BitmapCache();

    private BitmapCache.ImageCallback callback = (imageView, bitmap, params) -> {
        // 行被复用时tag已换成别的路径，就不再设置
        if (bitmap != null && params[0].equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    };

    public FolderAdapter(Context context) {
        mContext = context;
        LinkedHashMap<String, ArrayList<ImageItem>> map = new LinkedHashMap<>();
        // The projection order fixes the column indices read below: 0 is the file path and 1 is
        // the bucket name. Sorting by DATE_ADDED descending makes each bucket's first item its
        // newest image.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                String bucket = cursor.getString(1);
                // LinkedHashMap keeps buckets in the order their newest image appears, so folders
                // are listed by most recent addition.
                if (!map.containsKey(bucket)) {
                    map.put(bucket, new ArrayList<ImageItem>());
                }
                map.get(bucket).add(item);
            }
            cursor.close();
        }
        // keySet and values of a LinkedHashMap iterate in the same order, which keeps the two
        // lists aligned.
        folderNames.addAll(map.keySet());
        folders.addAll(map.values());
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_folder_cover);
        TextView name = (TextView) convertView.findViewById(R.id.tv_folder_name);
        final ArrayList<ImageItem> items = folders.get(position);
        name.setText(folderNames.get(position) + "(" + items.size() + ")");
        // Every bucket got at least one item when it was created, so get(0) always has an element.
        ImageItem first = items.get(0);
        // The tag is set before the load starts so the callback can tell whether this view still
        // shows the same cover path.
        cover.setTag(first.imagePath);
        cache.displayBmp(cover, first.thumbnailPath, first.imagePath, callback);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths are copied from the captured folder list at tap time and sent as the
                // imagePaths extra.
                ArrayList<String> paths = new ArrayList<>();
                for (ImageItem item : items) {
                    paths.add(item.imagePath);
                }
                Intent intent = new Intent(mContext, ShowAllPhoto.class);
                intent.putExtra("folderName", folderNames.get(position));
                intent.putStringArrayListExtra("imagePaths", paths);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
