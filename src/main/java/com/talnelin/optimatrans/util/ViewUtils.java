/*
 * Static helpers for Android screens that style submit buttons, build and show dialogs through the
 * CustomDialog builder, map waybill state codes to icons and labels, and let the user pick a
 * load-rate code ("KZ", "BZ" or "MZ") from bottom popups. The load-rate popups report the chosen
 * code through ApiCallBack.onSuccess, and getRateLoadStringByTag turns a code into its display
 * label. While a popup is open, a dimming overlay covers the window; setMask and setWayBillMask
 * track it as the content frame's R.id.btn_state tag, so one window has at most one overlay.
 * popupLoadRateSelectDialog and toggleLoadRateState share the static currectRateLoad, which holds
 * the current pick until confirm reads it.
 */
package com.talnelin.optimatrans.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.CustomDialogConfig;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.LoginActivity;

import java.lang.reflect.Field;

/**
 * Holds only static members; the R.id.btn_state tag key is used both on the window's content frame
 * to hold the mask view and on the load-rate ImageViews as their selected flag.
 */
public class ViewUtils {
    /**
     * Chooses which image and message showEmtpyLayout places into a shared empty-state view.
     */
    public enum EmptyLayoutType {
        MY_WAYBILL,//我的运单页面为空布局
        PLATE_SEARCH, // 车牌查询空页面布局
        WAYBILL_DETAIL, // 通过扫码页面运单为空面布局
        NO_DATAE_EMPTY_VIEW,
        NO_NETWORK_EMPTY_VIEW,
    }

    public static ProgressDialog dlg;
    /**
     * Code currently picked in popupLoadRateSelectDialog: "KZ", "BZ", "MZ" or "" for none; it is
     * reset each time that popup opens, rewritten by toggleLoadRateState on every toggle, and read
     * when the confirm view is tapped, so two such popups open at once would share one value.
     */
    private static String currectRateLoad = "";

    /**
     * Switches a submit button between its active look (enabled, standard yellow) and inactive
     * look (disabled, light yellow); text colour changes only when the view is a TextView.
     */
    public static void setSubmitBtnState(View btn, Context context, boolean state) {
        if (state) {
            btn.setEnabled(true);
            btn.setClickable(true);
            btn.setBackgroundColor(context.getResources().getColor(R.color.standard_button_yellow));
            if (btn instanceof TextView) {
                ((TextView) btn).setTextColor(context.getResources().getColor(R.color.color22));
            }
        } else {
            btn.setEnabled(false);
            btn.setClickable(false);
            btn.setBackgroundColor(context.getResources().getColor(R.color.standard_button_light_yellow));
            if (btn instanceof TextView) {
                ((TextView) btn).setTextColor(context.getResources().getColor(R.color.color_22_trans));
            }
        }
    }

    //    布局形式：图片
    public static CustomDialog showMyCustomDialog(Context context, final CustomDialogConfig config) {
        // A missing config or context returns null and shows nothing, so callers must check the
        // result.
        if (config == null || context == null) {
            return null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.view(R.layout.layout_dialog_custom_commen_);
        if (config.heightdp != null)
            builder.heightdp(config.heightdp);
        if (config.widthdp != null)
            builder.widthdp(config.widthdp);
        // The confirm click only runs the config's runnable; unlike showCustomDialog it does not
        // dismiss the dialog, so the runnable must close it if that is wanted.
        if (config.onClickRunnabel != null) {
            builder.addViewOnclick(R.id.confirmBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.onClickRunnabel.run();
                }
            });
        }
        CustomDialog customDialog = builder.cancelTouchout(false)
                .style(R.style.Dialog).build();
        // The common layout must contain topImg, title, subTitle and confirmBtn; a missing id
        // gives null and a NullPointerException in the steps below.
        ImageView topImg = (ImageView) customDialog.getRootView().findViewById(R.id.topImg);
        TextView title = (TextView) customDialog.getRootView().findViewById(R.id.title);
        TextView subTitle = (TextView) customDialog.getRootView().findViewById(R.id.subTitle);
        TextView btn = (TextView) customDialog.getRootView().findViewById(R.id.confirmBtn);
        if (config.btnText != null) {
            btn.setText(config.btnText);
        }
        // A resource id of 0 means no image, so the image view is set to GONE and takes no space
        // instead of leaving an empty slot.
        if (config.topImgResId != 0) {
            topImg.setImageResource(config.topImgResId);
        } else {
            topImg.setVisibility(View.GONE);
        }
        title.setText(config.getTitle());
        subTitle.setText(config.getSubTitle());
        customDialog.show();
        return customDialog;
    }


    /**
     * Builds and shows a dialog from any layout that has a view with id confirmBtn, with sizes in
     * dp. The confirm tap dismisses the dialog first and then runs the optional runnable, so the
     * runnable can safely open another screen or dialog.
     */
    public static CustomDialog showCustomDialog(Context context, int viewId, int heightdp, int widthdp, Runnable runnable) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.cancelTouchout(false)
                .view(viewId)
                .heightdp(heightdp)
                .widthdp(widthdp)
                .style(R.style.Dialog);
        final CustomDialog dialog = builder.build();
        View btn_confirm = dialog.getRootView().findViewById(R.id.confirmBtn);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (runnable != null)
                    runnable.run();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Posting delays the work until the TabLayout has been laid out, so the tab's text view can
     * report a real width. Only the first tab is changed; a layout with no tabs throws when
     * getTabAt(0) returns null.
     */
    public static void setTabLayoutDividerWidth(final TabLayout tabLayout, final int width) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabViewDividerWidth(tabLayout.getTabAt(0).view, width);
            }
        });
    }

    private static void setTabViewDividerWidth(final View tabView, int width) {
        try {
            // Reads the tab view's private field named textView by reflection; if the field is
            // missing or cannot be read, the stack trace is printed and the tab keeps its layout.
            final Field textField = tabView.getClass().getDeclaredField("textView");
            textField.setAccessible(true);
            final TextView view = (TextView) textField.get(tabView);
            // Padding is cleared so the tab's width becomes exactly the text width, with the
            // spacing coming only from the side margins.
            tabView.setPadding(0, 0, 0, 0);
            int textWidth = view.getWidth();
            if (textWidth == 0) {
                // A zero width means the text view has not been laid out yet; measure(0, 0) passes
                // unspecified specs, so the measured width is the text's natural width.
                view.measure(0, 0);
                textWidth = view.getMeasuredWidth();
            }
            // The cast assumes the tab sits in a LinearLayout. The margin goes on both sides in
            // pixels, so a width of 20 leaves 20 px on each side of the tab text.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            params.width = textWidth;
            params.leftMargin = width;
            params.rightMargin = width;
            tabView.setLayoutParams(params);
            tabView.invalidate();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void setOnWayStateLableImageView(ImageView imgView, String state) {
        // Maps the state code to an index first and then the index to an icon; a code outside the
        // five handled ones keeps -1, matches no case and leaves the image unchanged. A null state
        // throws, since a switch on a String dereferences it.
        int iconState = -1;
        switch (state) {
            case "300":
                iconState = 3;
                break;
            case "500":
                iconState = 1;
                break;
            case "501":
                iconState = 4;
                break;
            case "504":
                iconState = 2;
                break;
            case "505":
                iconState = 0;
                break;
        }
        switch (iconState) {
            case 0:
                imgView.setImageResource(R.mipmap.ic_bill_state1);
                break;
            case 1:
                imgView.setImageResource(R.mipmap.ic_bill_state3);
                break;
            case 2:
                imgView.setImageResource(R.mipmap.ic_bill_state4);
                break;
            case 3:
                imgView.setImageResource(R.mipmap.ic_bill_state5);
                break;
            case 4:
                imgView.setImageResource(R.mipmap.ic_bill_state6);
                break;
        }
    }

    /**
     * For "300", "505" and "504", type "A" selects a different icon than any other type; the other
     * codes ignore type, and unlisted codes leave the image unchanged. type is only dereferenced
     * in those three branches, so a null type fails only there.
     */
    public static void setOnWayStateLableImageViewV120(ImageView imgView, String state, String type) {
        switch (state) {
            case "300":
                if (type.equals("A")) {
                    imgView.setImageResource(R.mipmap.ic_unloaded);
                } else {
                    imgView.setImageResource(R.mipmap.ic_undepart);
                }
                break;
            case "500":
                imgView.setImageResource(R.mipmap.ic_in_transit);
                break;
            case "505":
                if (type.equals("A")) {
                    imgView.setImageResource(R.mipmap.ic_discarded);
                } else {
                    imgView.setImageResource(R.mipmap.ic_closed);
                }
                break;
            case "504":
                if (type.equals("A")) {
                    imgView.setImageResource(R.mipmap.ic_invalid);
                } else {
                    imgView.setImageResource(R.mipmap.ic_cancled);
                }
                break;
            case "501":
                imgView.setImageResource(R.mipmap.ic_finished);
                break;
            case "503":
                imgView.setImageResource(R.mipmap.ic_error_wait);
                break;
            case "201":
                imgView.setImageResource(R.mipmap.ic_unsigned);
                break;
            default:
                break;

        }
    }

    /**
     * 显示装载率
     *
     * @param context
     * @param window
     * @param currectRate
     * @param cb
     */
    public static void popupLoadRateSelectDialog(Context context, final Window window, String currectRate, final ApiCallBack cb) {
        // null is stored as "" so neither the preselect switch at the end nor the confirm callback
        // ever sees null.
        if (currectRate != null) {
            currectRateLoad = currectRate;
        } else {
            currectRateLoad = "";
        }
        // The window's content view anchors the popup; the mask is added to the same window.
        View parent = window.findViewById(android.R.id.content);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogRootView = layoutInflater.inflate(R.layout.layout_popup_load_rate, null);
        final PopupWindow provincial_pop = new PopupWindow(dialogRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        provincial_pop.setFocusable(true);// 设置窗口可点击，默认是false
        provincial_pop.setOutsideTouchable(false);// 设置窗口外面是否可点击
        provincial_pop.setBackgroundDrawable(new BitmapDrawable());// 设置窗口背景
        provincial_pop.setOnDismissListener(new PopupWindow.OnDismissListener() { // 窗口隐藏事件
            @Override
            public void onDismiss() {// 隐藏
                // Clears the mask on every dismissal, whether from confirm, cancel or otherwise,
                // once the popup is no longer showing.
                if (!provincial_pop.isShowing()) {
                    setMask(window, false);
                }
            }
        });
        // 弹出样式------从底部弹出
        provincial_pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        provincial_pop.showAtLocation(parent, Gravity.BOTTOM, 0, provincial_pop.getHeight());
        // The overlay is added after the popup is shown; setMask returns early if this window
        // already has a mask, so opening the popup again does not stack overlays.
        setMask(window, true);
        View joint = dialogRootView.findViewById(R.id.joint);
        View cancel = dialogRootView.findViewById(R.id.cancel);
        final ImageView iv_load_empty = (ImageView) dialogRootView.findViewById(R.id.iv_load_empty);
        final ImageView iv_load_half = (ImageView) dialogRootView.findViewById(R.id.iv_load_half);
        final ImageView iv_load_full = (ImageView) dialogRootView.findViewById(R.id.iv_load_full);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // A tap on an icon that is already selected returns here, so tapping it again
                // cannot clear the choice; only picking another icon changes it.
                if (v.getTag(R.id.btn_state) != null && (boolean) v.getTag(R.id.btn_state)) {
                    return;
                }
                switch (id) {
                    case R.id.iv_load_empty:
                        // Each branch toggles the tapped icon and resets the other two to their
                        // plain images and false tags, so at most one icon is selected and
                        // currectRateLoad matches it. Example: with "KZ" selected, tapping the
                        // half icon clears the empty icon and sets currectRateLoad to "BZ".
                        toggleLoadRateState((ImageView) v, R.mipmap.ic_load_empty_sel, R.mipmap.ic_load_empty, "KZ");
                        iv_load_half.setImageResource(R.mipmap.ic_load_half);
                        iv_load_half.setTag(R.id.btn_state, false);
                        iv_load_full.setImageResource(R.mipmap.ic_load_full);
                        iv_load_full.setTag(R.id.btn_state, false);
                        break;
                    case R.id.iv_load_half:
                        iv_load_empty.setImageResource(R.mipmap.ic_load_empty);
                        iv_load_empty.setTag(R.id.btn_state, false);
                        toggleLoadRateState((ImageView) v, R.mipmap.ic_load_half_sel, R.mipmap.ic_load_half, "BZ");
                        iv_load_full.setImageResource(R.mipmap.ic_load_full);
                        iv_load_full.setTag(R.id.btn_state, false);
                        break;
                    case R.id.iv_load_full:
                        iv_load_empty.setImageResource(R.mipmap.ic_load_empty);
                        iv_load_empty.setTag(R.id.btn_state, false);
                        iv_load_half.setImageResource(R.mipmap.ic_load_half);
                        iv_load_half.setTag(R.id.btn_state, false);
                        toggleLoadRateState((ImageView) v, R.mipmap.ic_load_full_sel, R.mipmap.ic_load_full, "MZ");
                        break;
                }
            }
        };
        iv_load_empty.setOnClickListener(listener);
        iv_load_half.setOnClickListener(listener);
        iv_load_full.setOnClickListener(listener);
        joint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports the current code, which is "" when nothing was chosen, then
                // dismisses the popup, and the dismiss listener removes the mask.
                cb.onSuccess(currectRateLoad);
                provincial_pop.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provincial_pop.dismiss();
            }
        });
        // Preselects the incoming rate by simulating a click. New icons have no tag, so the click
        // passes the guard and toggleLoadRateState marks the icon selected; "BZ", for example,
        // shows the half icon highlighted. Any other value leaves all three icons plain.
        switch (currectRateLoad) {
            case "KZ":
                iv_load_empty.performClick();
                break;
            case "BZ":
                iv_load_half.performClick();
                break;
            case "MZ":
                iv_load_full.performClick();
                break;
        }
    }

    /**
     * Flips one icon between its selected and plain image, using its btn_state tag as the flag. It
     * keeps currectRateLoad in step: selecting stores rateValue and deselecting stores "".
     */
    private static void toggleLoadRateState(ImageView v, int selectedDrawable, int disableDrawable, String rateValue) {
        if (v.getTag(R.id.btn_state) != null && (boolean) v.getTag(R.id.btn_state)) {
            v.setImageResource(disableDrawable);
            v.setTag(R.id.btn_state, false);
            currectRateLoad = "";
        } else {
            v.setImageResource(selectedDrawable);
            currectRateLoad = rateValue;
            v.setTag(R.id.btn_state, true);
        }
    }

    /**
     * Adds or removes a full-size translucent black overlay on the window's content frame. The
     * overlay view is stored as the frame's btn_state tag, so adding a second time does nothing
     * and removal can find the view; removing when there is no mask also does nothing.
     */
    public static void setMask(Window window, boolean state) {
        FrameLayout parent = ((FrameLayout) window.findViewById(android.R.id.content));
        if (state) {
            if (parent.getTag(R.id.btn_state) != null)
                return;
            View mask = new View(window.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mask.setLayoutParams(params);
            mask.setBackgroundColor(Color.parseColor("#99000000"));
            // Gravity is set on the same params object already passed to the mask, so it still
            // applies when the view is added.
            params.gravity = Gravity.CENTER;
            parent.addView(mask);
            parent.setTag(R.id.btn_state, mask);
        } else {
            Object o = parent.getTag(R.id.btn_state);
            if (o != null) {
                parent.removeView((View) o);
                parent.setTag(R.id.btn_state, null);
            }
        }
    }

    /**
     * Like setMask, but the overlay is anchored to the bottom and is shorter: its height is the
     * screen height minus 44 dp and the status bar height. If dip2px gives 132 px for 44 dp and
     * the status bar is 72 px, a 1920 px screen gives 1716 px. It uses the same tag as setMask, so
     * either method can remove a mask the other added.
     */
    public static void setWayBillMask(final Window window, boolean state) {
        FrameLayout parent = ((FrameLayout) window.findViewById(android.R.id.content));
        if (state) {
            if (parent.getTag(R.id.btn_state) != null)
                return;
            View mask = new View(window.getContext());
            int maskHeight = Utils.getScreenHeight(BaseAppHelper.getActivity()) - Utils.dip2px(BaseAppHelper.getActivity(), 44.0F) - Utils.getStatusBarHeight(BaseAppHelper.getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.getWidthInPx(BaseAppHelper.getActivity()) + 50, maskHeight);
            mask.setLayoutParams(params);
            mask.setBackgroundColor(Color.parseColor("#99000000"));
            params.gravity = Gravity.BOTTOM;
            parent.addView(mask);
            parent.setTag(R.id.btn_state, mask);
        } else {
            Object o = parent.getTag(R.id.btn_state);
            if (o != null) {
                parent.removeView((View) o);
                parent.setTag(R.id.btn_state, null);
            }
        }
    }


    /**
     * Fills the empty-state view with the image and message for type, then shows or hides it; the
     * content is set even when hiding. The view must contain the ids iv and tv.
     */
    public static void showEmtpyLayout(View emptyView, boolean visiable, EmptyLayoutType type) {
        ImageView img = (ImageView) emptyView.findViewById(R.id.iv);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv);
        switch (type) {
            case MY_WAYBILL:
                img.setImageResource(R.mipmap.ic_empty_placeholder2);
                tv.setText("您还没有相关运单");
                break;
            case PLATE_SEARCH:
                img.setImageResource(R.mipmap.ic_empty_placeholder1);
                // The PLATE_SEARCH message is built from HTML so its two parts get different
                // colours and a line break.
                tv.setText(Html.fromHtml("<font style='line-height:2' color = '#999999'> 没有搜索结果，<br/>如需继续创单，请</font>" + "<font style='line-height:2' color = '#008EF1'>联系客服</font>"));
                break;
            case WAYBILL_DETAIL:
                img.setImageResource(R.drawable.icon_no_waybill);
                tv.setText("未获取到运单信息");
                break;
            case NO_DATAE_EMPTY_VIEW:
                img.setImageResource(R.mipmap.ic_empty_placeholder1);
                tv.setText("暂无消息哦~");

                break;
            case NO_NETWORK_EMPTY_VIEW:
                img.setImageResource(R.mipmap.ic_empty_placeholder3);
                tv.setText("网络连接失败，请检查网络连接");
                break;
        }
        if (visiable) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a load-rate code into its display label; an unknown code gives "" and a null rate
     * throws.
     */
    public static String getRateLoadStringByTag(String rate) {
        if (rate.equals("KZ")) {
            return "空载";
        } else if (rate.equals("BZ")) {
            return "半载";
        } else if (rate.equals("MZ")) {
            return "满载";
        }
        return "";
    }

    public static void showSuccessDialog(final Activity context, final String name, final String mobile) {
        // The dialog is 330 dp high and 285 dp wide. Confirm dismisses it, and 200 ms later the
        // mobile number is stored under UniqueKey.TELEPHONE, LoginActivity is started and the
        // current activity finishes. The Handler is created inside the click, on the main thread,
        // so the delayed work runs there.
        CustomDialog dialog = showCustomDialog(context, R.layout.layout_custom_register_success, 330, 285, new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyUtils.putKeyValue(UniqueKey.TELEPHONE.toString(), mobile);
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        context.finish();
                    }
                }, 200);
            }
        });
        // The success layout must contain a view with id content, looked up through the dialog's
        // window.
        TextView tv = (TextView) dialog.getWindow().findViewById(R.id.content);
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append("恭喜您已经注册成功!\n");
        spanUtils.append("亲爱的");
        spanUtils.append(name);
        // SpanUtils applies setBold and setFontSize to the most recently appended text, so only
        // the name is bold at 15 sp.
        spanUtils.setBold();
        spanUtils.setFontSize(15, true);
        spanUtils.append(",欢迎使用全球集运~");
        tv.setText(spanUtils.create());
    }

    public static void showTipDialog(Context context, String title, String subTitle, String confirmBtnText, Integer topImg, Runnable runnable) {
        // The dialog is 240 dp tall without a top image and 270 dp with one; topImg is an Integer
        // so that null can mean no image.
        CustomDialog dialog = showCustomDialog(context, R.layout.layout_dialog_custom_commen_, topImg == null ? 240 : 270, 285, runnable);
        ImageView imgTop = (ImageView) dialog.findViewById(R.id.topImg);
        if (topImg == null) {
            imgTop.setVisibility(View.GONE);
        } else {
            imgTop.setImageResource(topImg);
        }
        TextView tvTile = (TextView) dialog.findViewById(R.id.title);
        TextView tvSubTile = (TextView) dialog.findViewById(R.id.subTitle);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.confirmBtn);
        btnConfirm.setText(confirmBtnText);
        tvTile.setText(title);
        tvSubTile.setText(subTitle);
    }

    /**
     * Shows a bottom popup with three radio options; picking one other than defaultSelValue
     * reports its code through callBack and closes the popup. Touching outside the popup or
     * tapping cancel also closes it.
     */
    public static void showLoadRatePopupWindow(final Activity activity, final String defaultSelValue, final ApiCallBack callBack) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogRootView = layoutInflater.inflate(R.layout.layout_loadrate_popup, null);
        final PopupWindow popupWindow = new PopupWindow(dialogRootView, ViewGroup.LayoutParams.MATCH_PARENT, -2);
        popupWindow.setFocusable(true);// 设置窗口可点击，默认是false
        popupWindow.setOutsideTouchable(true);// 设置窗口外面是否可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置窗口背景
/*
 * 点击屏幕的其它地方,使popupWindow消失，
 * popupWindow设置这句后需要设置Focusable为true，否则不起作用
 */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // setWayBillMask and setMask share one tag, so this also clears the full-window
                // mask added by setMask below.
                setWayBillMask(activity.getWindow(), false);
            }
        });
        RadioGroup radioGroup = (RadioGroup) dialogRootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the default code returns early: nothing is reported, the popup stays
                // open and the mask stays. This guard also absorbs the check made by
                // checkPopupWindow further down, which fires this listener. Example: a default of
                // "BZ" checks radio2, the listener returns, and the popup simply opens with radio2
                // selected.
                if (checkedId == R.id.radio1) {
                    if (defaultSelValue != null && defaultSelValue.equals("KZ")) {
                        return;
                    } else {
                        callBack.onSuccess("KZ");
                        popupWindow.dismiss();
                    }
                } else if (checkedId == R.id.radio2) {
                    if (defaultSelValue != null && defaultSelValue.equals("BZ")) {
                        return;
                    } else {
                        callBack.onSuccess("BZ");
                        popupWindow.dismiss();
                    }
                } else {
                    if (defaultSelValue != null && defaultSelValue.equals("MZ")) {
                        return;
                    } else {
                        callBack.onSuccess("MZ");
                        popupWindow.dismiss();
                    }
                }
                // Runs after dismiss, whose listener has already removed the mask, so this call
                // usually finds no mask and does nothing.
                setMask(activity.getWindow(), false);
            }
        });
        TextView cancel = (TextView) dialogRootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Preselection must follow the listener setup so that the default guard handles it; the
        // mask is then added and the popup is shown at the bottom of the decor view.
        checkPopupWindow(radioGroup, defaultSelValue);
        setMask(activity.getWindow(), true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks the radio button for a load-rate code; a null, empty or unknown code leaves the group
     * as it is.
     */
    public static void checkPopupWindow(RadioGroup radioGroup, String defaultSetValue) {
        if (TextUtils.isEmpty(defaultSetValue)) {
            return;
        }
        if (defaultSetValue.equals("KZ")) {
            radioGroup.check(R.id.radio1);
        } else if (defaultSetValue.equals("BZ")) {
            radioGroup.check(R.id.radio2);
        } else if (defaultSetValue.equals("MZ")) {
            radioGroup.check(R.id.radio3);
        }
    }

    /**
     * state must be numeric, since parseInt throws NumberFormatException otherwise. Codes below
     * 300 share one label, and the rest must match a string exactly. "0500" parses to 500, fails
     * every comparison and leaves the views unchanged, and so do codes such as 502 or 600.
     */
    public static void changeWayBillStatesV20(ImageView img, TextView tv, String state, boolean isSign) {
        int intState = Integer.parseInt(state);
        if (intState < 300) {
            img.setImageResource(R.mipmap.ic_start_unsign);
            tv.setText("始发未签到");
        } else if (state.equals("300")) {
            // isSign chooses between two labels for "300" here and for "505" further down.
            if (isSign) {
                img.setImageResource(R.mipmap.ic_wait_load);
                tv.setText("待装车");
            } else {
                img.setImageResource(R.mipmap.ic_wait_start_car);
                tv.setText("待发车");
            }
        } else if (state.equals("500")) {
            img.setImageResource(R.mipmap.ic_onway);
            tv.setText("运输中");
        } else if (state.equals("501")) {
            img.setImageResource(R.mipmap.ic_waybill_complete);
            tv.setText("运单已完成");
        } else if (state.equals("503")) {
            img.setImageResource(R.mipmap.ic_wait_confirm);
            tv.setText("异常待确认");
        } else if (state.equals("504")) {
            img.setImageResource(R.mipmap.ic_has_cancled);
            tv.setText("已取消");
        } else if (state.equals("505")) {
            if (isSign){
                img.setImageResource(R.mipmap.ic_has_deprecated);
                tv.setText("已废止");
            }else{
                img.setImageResource(R.mipmap.ic_has_cancled);
                tv.setText("已关闭");
            }
        }
    }


    /**
     * Makes text look bolder by drawing each glyph both filled and stroked with the given width in
     * pixels, so larger widths give thicker strokes. The view's own paint is changed in place, so
     * the change shows on its next draw.
     */
    public static void setTextBold(TextView textView, float width) {
        TextPaint paint = textView.getPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(width);
    }
}
