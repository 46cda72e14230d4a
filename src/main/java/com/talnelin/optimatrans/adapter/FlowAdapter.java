/*
 * Binds a list of strings to a RecyclerView and inflates either chip-style items or full-width
 * rows depending on type. It can colour every occurrence of a keyword in each row. The
 * constructors fix the data, the layout type and whether matches are shown. onBindViewHolder
 * builds the coloured text and sends taps to the listener set through setItemClickListen, passing
 * the holder's position at tap time.
 */
package com.talnelin.optimatrans.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnelin.optimatrans.R;

import java.util.List;

/**
 * 车牌列表：type 0为流式标签(常用车辆)，type 1为整行(搜索结果、历史搜索)；
 * 给了搜索词且showMatch时，行内匹配的部分高亮
 */
public class FlowAdapter extends RecyclerView.Adapter<FlowAdapter.ViewHolder> {
    private Context context;
    private List<String> list;
    /**
     * Layout choice: 1 inflates item_flow_row, and any other value inflates item_flow, including
     * the default 0 left by the two-argument constructor.
     */
    private int type;
    private String keyword;
    private boolean showMatch;
    private OnItemClickListen itemClickListen;

    public FlowAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Passing a keyword turns highlighting on, but a null or empty keyword still colours nothing
     * because onBindViewHolder also checks its length.
     */
    public FlowAdapter(Context context, List<String> list, int type, String keyword) {
        this(context, list);
        this.type = type;
        this.keyword = keyword;
        this.showMatch = true;
    }

    /**
     * keyword stays null with this constructor, so no span is added whatever showMatch is.
     */
    public FlowAdapter(Context context, List<String> list, int type, boolean showMatch) {
        this(context, list);
        this.type = type;
        this.showMatch = showMatch;
    }

    public void setItemClickListen(OnItemClickListen itemClickListen) {
        this.itemClickListen = itemClickListen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = type == 1 ? R.layout.item_flow_row : R.layout.item_flow;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String text = list.get(position);
        SpannableString span = new SpannableString(text);
        if (showMatch && keyword != null && keyword.length() > 0) {
            // Matches do not overlap because the next search starts just past the previous match.
            // Example: text "AAA" with keyword "AA" finds index 0, then searches from 2, finds
            // nothing, and colours 0 to 2.
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                // A new span object is made per match because attaching one span instance again
                // would only move it to the latest range.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#008EF1")), i, i + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.textView.setText(span);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListen != null) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // stays correct after items shift. It is NO_POSITION (-1) while the holder is
                    // being removed.
                    itemClickListen.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_flow);
        }
    }

    public interface OnItemClickListen {
        void onItemClick(View view, int position);
    }
}
