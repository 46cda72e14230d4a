/*
 * Compound view that draws a waybill's route as a start marker, an end marker, two dividers and
 * three car icons, inflating its layout into itself. The current state is kept as a view tag
 * rather than a field. init seeds the tag with START, and updateCarState compares against it so
 * that repeating a state does nothing. START, ONWAY and END each show exactly one car (first,
 * second or third position) with yellow markers. CANCEL hides every car and grays the markers and
 * dividers. setStartEndText only fills in the two place labels.
 */
package com.talnelin.optimatrans.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelin.optimatrans.R;

/**
 * 自定义运单状态view
 */

public class CarProgressView extends LinearLayout {
    /**
     * State codes accepted by updateCarState. Any other value is still stored as the tag but
     * matches no case, so no images change.
     */
    public static final int START = 1;
    public static final int ONWAY = 2;
    public static final int END = 3;
    public static final int CANCEL = 4;

    private View rootView;
    private ImageView car1View;
    private ImageView car2View;
    private ImageView car3View;
    private ImageView startImageView;
    private ImageView endImageView;
    private TextView startTextView;
    private TextView endTextView;
    private View divider1;
    private View divider2;

    public CarProgressView(Context context) {
        super(context);
        init();
    }

    public CarProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Passing this as the parent attaches the layout and returns this view itself, so rootView
        // and the CarProgressView are the same object.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_start_destination, this);
        // Seeds the state tag with START, so a first updateCarState(START) returns early. Until
        // another state is set, the START look therefore comes from the layout's drawables as
        // inflated.
        rootView.setTag(R.id.btn_state, START);
        car1View = (ImageView) rootView.findViewById(R.id.car1);
        car2View = (ImageView) rootView.findViewById(R.id.car2);
        car3View = (ImageView) rootView.findViewById(R.id.car3);
        startImageView = (ImageView) rootView.findViewById(R.id.iv_start);
        endImageView = (ImageView) rootView.findViewById(R.id.iv_end);
        startTextView = (TextView) rootView.findViewById(R.id.tv_start);
        endTextView = (TextView) rootView.findViewById(R.id.tv_end);
        divider1 = (View) rootView.findViewById(R.id.divider1);
        divider2 = (View) rootView.findViewById(R.id.divider2);

    }

    /**
     * 初始化起始点名字
     *
     * @param start
     * @param end
     */
    public void setStartEndText(String start, String end) {
        // Labels can be set in any state; updateCarState never changes them.
        startTextView.setText(start);
        endTextView.setText(end);
    }

    /**
     * 变换状态时更改图片
     *
     * @param currentState
     */
    public void updateCarState(int currentState) {
        // The unboxing cast relies on init having stored an Integer tag. With tag 2 (ONWAY),
        // passing 2 returns at once, while passing 3 records 3 before repainting.
        int state = (int) rootView.getTag(R.id.btn_state);
        if (state == currentState) return;
        else rootView.setTag(R.id.btn_state, currentState);

        // Every case sets all three cars, both markers and both dividers, so any state can follow
        // any other without leftovers from the previous look.
        switch (currentState) {
            //待提货状态，根据点的位置需要改变车的图片的状态将其他两个变为invisible改变开始与结束的点
            case START:
                car2View.setVisibility(INVISIBLE);
                car3View.setVisibility(INVISIBLE);
                car1View.setVisibility(VISIBLE);
                startImageView.setImageResource(R.mipmap.ic_start_yellow);
                endImageView.setImageResource(R.mipmap.ic_end_yellow);
                divider1.setBackgroundResource(R.drawable.custom_way_line);
                divider2.setBackgroundResource(R.drawable.custom_way_line1);
                break;
            case ONWAY:
                car1View.setVisibility(INVISIBLE);
                car3View.setVisibility(INVISIBLE);
                car2View.setVisibility(VISIBLE);
                startImageView.setImageResource(R.mipmap.ic_start_yellow);
                endImageView.setImageResource(R.mipmap.ic_end_yellow);
                divider1.setBackgroundResource(R.drawable.custom_way_line);
                divider2.setBackgroundResource(R.drawable.custom_way_line1);
                break;
            case END:
                car1View.setVisibility(INVISIBLE);
                car2View.setVisibility(INVISIBLE);
                car3View.setVisibility(VISIBLE);
                startImageView.setImageResource(R.mipmap.ic_start_yellow);
                endImageView.setImageResource(R.mipmap.ic_end_yellow);
                divider1.setBackgroundResource(R.drawable.custom_way_line);
                divider2.setBackgroundResource(R.drawable.custom_way_line1);
                break;
            // The only state that hides all cars and swaps the markers and dividers to their gray
            // variants.
            case CANCEL:
                car1View.setVisibility(INVISIBLE);
                car2View.setVisibility(INVISIBLE);
                car3View.setVisibility(INVISIBLE);
                startImageView.setImageResource(R.mipmap.ic_start_gray);
                endImageView.setImageResource(R.mipmap.ic_end_gray);
                divider1.setBackgroundResource(R.drawable.custom_divider_bill);
                divider2.setBackgroundResource(R.drawable.custom_divider_bill);
                break;
        }
    }
}
