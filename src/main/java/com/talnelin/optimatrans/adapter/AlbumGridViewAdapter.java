/*
 * Grid adapter for picking album images. getView reuses rows through a ViewHolder stored in the
 * row's tag. It loads thumbnails asynchronously through BitmapCache and marks a cell as chosen
 * when selectedDataList contains its item. Tapping the toggle does not change the selection
 * itself. It reports the position and checked state to the registered OnItemClickListener, which
 * owns selectedDataList.
 */
package com.talnelin.optimatrans.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.util.BitmapCache;
import com.talnelin.optimatrans.util.ImageItem;

import java.util.ArrayList;

public class AlbumGridViewAdapter extends BaseAdapter {
    final String TAG = this.getClass().getSimpleName();
    /**
     * Read on every bind but never changed here. The caller's list backs the grid directly.
     */
    private ArrayList<ImageItem> dataList;
    private ArrayList<ImageItem> selectedDataList;
    private DisplayMetrics dm;
    BitmapCache cache;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Bitmaps arrive after the load finishes, by which time a recycled ImageView may show another
     * item. The bitmap is applied only if the view's tag still equals the path passed as
     * params[0].
     */
    BitmapCache.ImageCallback callback = (imageView, bitmap, params) -> {
        if ((imageView != null) && (bitmap != null)) {
            String url = (String) params[0];
            if ((url != null) && (url.equals((String) imageView.getTag()))) {
                imageView.setImageBitmap(bitmap);
            } else {
                Log.e(TAG, "callback, bmp not match");
            }
        } else {
            Log.e(TAG, "callback, bmp null");
        }
    };

    public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
        mContext = c;
        cache = new BitmapCache();
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
        // The cast requires the Context to be an Activity; the metrics read here feed dipToPx.
        dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public int getCount() {
        return (dataList.size());
    }

    @Override
    public Object getItem(int position) {
        return (dataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return (0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent,
                    false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            holder.choosetoggle = (ImageView) convertView.findViewById(R.id.choosedbt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = null;
        if (dataList != null && dataList.size() > position) {
            path = dataList.get(position).imagePath;
        } else {
            // Any path containing this marker, including this fallback for positions past the
            // list, shows the no-pictures drawable instead of loading a bitmap.
            path = "camera_default";//替换 holder.imageView 图片用
        }
        if (path.contains("camera_default")) {
            holder.imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
        } else {
            ImageItem item = dataList.get(position);
            // The tag records which image this view should show, for the callback's match check.
            holder.imageView.setTag(item.imagePath);
            cache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);
        }
        // The position travels in the tag, because the same toggle is rebound to different
        // positions as rows are reused.
        holder.toggleButton.setTag(position);
        holder.choosetoggle.setTag(position);
        holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosetoggle));
        // Checked state and badge visibility are set on every bind, since a reused row still
        // carries the state of its last item. contains() relies on ImageItem equality.
        if (selectedDataList.contains(dataList.get(position))) {
            holder.toggleButton.setChecked(true);
            holder.choosetoggle.setVisibility(View.VISIBLE);
        } else {
            holder.toggleButton.setChecked(false);
            holder.choosetoggle.setVisibility(View.GONE);
        }
        return convertView;
    }

    public int dipToPx(int dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dip at density
        // 1.5 gives 15.5, which becomes 15, and 3 dip at 1.5 gives 5.0, which becomes 5.
        return (int) (dip * dm.density + 0.5f);
    }

    private class ViewHolder {
        public ImageView imageView;
        public ToggleButton toggleButton;
        public TextView textView;
        public ImageView choosetoggle;
    }

    public interface OnItemClickListener {
        public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked,
                                ImageView chooseBt);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    private class ToggleClickListener implements View.OnClickListener {
        ImageView chooseBt;

        public ToggleClickListener(ImageView chooseBt) {
            this.chooseBt = chooseBt;
        }

        @Override
        public void onClick(View view) {
            if (view instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) view;
                // isChecked() here already reflects the state after the tap, because the button
                // toggles before its click listener runs.
                int position = (Integer) toggleButton.getTag();
                // A click is dropped when no listener is set or the position lies past the current
                // list.
                if (dataList != null && mOnItemClickListener != null && position < dataList.size()) {
                    mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(),
                            chooseBt);
                }
            }
        }
    }
}
