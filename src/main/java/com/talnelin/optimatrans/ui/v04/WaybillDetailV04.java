/*
 * Shows one waybill's details, looked up by the waybill number passed in the intent, and offers
 * actions on it. initPages wires the unread-message listener, a broadcast receiver,
 * pull-to-refresh and EventBus, and onDestroy undoes each of these. onResume checks permissions
 * and GPS, then calls loadData. loadData posts the token and waybill number, and on code "1000"
 * paint rebuilds the loading, delivery and stop sections from the response's location list.
 * Pull-to-refresh, every resume, a "refresh" broadcast and a WAYBILL_REFRESH event all reload
 * through loadData, and onClick routes taps to scanning, calls, chat, remarks, events and
 * exception reporting.
 */
package com.talnelin.optimatrans.ui.v04;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.WriterException;
import com.loopj.android.http.RequestParams;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.bean.WaybillResponse;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.customview.ViewHelper;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.qiyukf.QiYuUtils;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v03.CaptureV2Activity;
import com.talnelin.optimatrans.ui.v03.MapActivity;
import com.talnelin.optimatrans.ui.v03.WaybillEventActivity;
import com.talnelin.optimatrans.ui.v05.WaybillRemarkActivity;
import com.talnelin.optimatrans.ui.v06.ScanSignActivity;
import com.talnelin.optimatrans.ui.v07.ExceptionActivity02;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.MapUtil;
import com.talnelin.optimatrans.util.QRCodeUtils;
import com.talnelin.optimatrans.util.Utils;
import com.talnelin.optimatrans.util.ViewUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_waybill_detail_v04)
public class WaybillDetailV04 extends BaseActivity {
    /**
     * Returned by getName as this screen's name.
     */
    public static final String TAG = "WaybillDetailV04";
	/**
	 * Intent extra key for the waybill number. initPages reads it, and the event-screen tap
	 * forwards the number under the same key.
	 */
	public static final String TRANS_NO = "TRANS_NO";

	/**
	 * Stays "" until initPages replaces it with the intent extra, which is null if the extra is
	 * absent. Every request and every screen launched from here uses this value.
	 */
	private String trans_no = "";
	/**
	 * Status code string from the last successful load. paint parses it as an integer, and the
	 * chat entry passes it along unchanged.
	 */
	private String mStatus = "";
	@ViewInject(R.id.linear_empty_view) private LinearLayout linear_empty_view;
	@ViewInject(R.id.ptr_main) private PtrClassicFrameLayout ptr_main;

	@ViewInject(R.id.tv_waybillno) private TextView tv_waybillno;
	@ViewInject(R.id.plateNumber) private TextView plateNumber;
	@ViewInject(R.id.create_time) private TextView create_time;
	@ViewInject(R.id.tv_vehicle_sign) private TextView tv_vehicle_sign;

	@ViewInject(R.id.tv_waybill_status) private TextView tv_waybill_status;
	@ViewInject(R.id.iv_waybill_status) private ImageView iv_waybill_status;
	@ViewInject(R.id.btn_title_right) private TextView btn_title_right;
	@ViewInject(R.id.title) private TextView title;

	@ViewInject(R.id.tip_layout) private RelativeLayout tip_layout;
	@ViewInject(R.id.linear_upload_exception) private RelativeLayout linear_upload_exception;

	@ViewInject(R.id.rela_from_btn_show) private RelativeLayout rela_from_btn_show;
	@ViewInject(R.id.linear_from_more) private LinearLayout linear_from_more;
	@ViewInject(R.id.tv_from_show) private TextView tv_from_show;

	@ViewInject(R.id.tv_to_show) private TextView tv_to_show;
	@ViewInject(R.id.rela_to_btn_show) private RelativeLayout rela_to_btn_show;
	@ViewInject(R.id.linear_to_more) private LinearLayout linear_to_more;

	@ViewInject(R.id.from_locations) private LinearLayout from_locations;
	@ViewInject(R.id.to_locations) private LinearLayout to_locations;

	@ViewInject(R.id.linear_from_container_view) private LinearLayout linear_from_container_view;
	@ViewInject(R.id.linear_to_container_view) private LinearLayout linear_to_container_view;

	@ViewInject(R.id.linear_stop_container) private LinearLayout linear_stop_container;
	@ViewInject(R.id.linear_container) private LinearLayout linear_container;

	@ViewInject(R.id.from_map) private View from_map;
	@ViewInject(R.id.to_map) private View to_map;

	/**
	 * The tv_msg view is held under this name, and the unread listener writes the count into it.
	 */
	@ViewInject(R.id.tv_msg) private TextView unread_number;

	@ViewInject(R.id.iv_from_phone) private ImageView iv_from_phone;
	@ViewInject(R.id.iv_to_phone) private ImageView iv_to_phone;

	@ViewInject(R.id.linear_scan) private LinearLayout linear_scan;
	@ViewInject(R.id.tv_upload_exception) private TextView tv_upload_exception;

	@ViewInject(R.id.from_one) private LinearLayout from_one;
	@ViewInject(R.id.to_one) private LinearLayout to_one;

	@ViewInject(R.id.tv_from_address) private TextView tv_from_address;
	@ViewInject(R.id.tv_to_address) private TextView tv_to_address;

    @ViewInject(R.id.tv_address_from) private TextView tv_address_from;
    @ViewInject(R.id.tv_address_to) private TextView tv_address_to;

	@ViewInject(R.id.iv_status) private ImageView iv_status;
	@ViewInject(R.id.tv_event_count) private TextView tv_event_count;

	@ViewInject(R.id.tv_from_expect_time) private TextView tv_from_expect_time;
	@ViewInject(R.id.tv_to_expect_time) private TextView tv_to_expect_time;
	@ViewInject(R.id.tv_to_time) private TextView tv_to_time;

	@ViewInject(R.id.tv_from_manual_time) private TextView tv_from_manual_time;
	@ViewInject(R.id.tv_to_manual_time) private TextView tv_to_manual_time;
	@ViewInject(R.id.tv_from_cq_time) private TextView tv_from_cq_time;
	@ViewInject(R.id.tv_to_cq_time) private TextView tv_to_cq_time;
	@ViewInject(R.id.tv_dispatch_time) private TextView tv_dispatch_time;

	/**
	 * Set by paint from the response. It is null until the first successful load.
	 */
	private String contact_phone;
	/**
	 * Set by paint and dialed from the linear_call tap, so it has no value before a load succeeds.
	 */
	private String delay_appeal_phone;
	/**
	 * One builder instance builds both the permission dialog and the GPS dialog. Each build
	 * overwrites the dialog field below.
	 */
	CustomDialog.Builder builder = new CustomDialog.Builder(this);
	/**
	 * Holds whichever dialog was built last. Both dialog methods dismiss a showing one first, so
	 * only one of them is on screen at a time.
	 */
	CustomDialog dialog = null;
    /**
     * Reused for several launches: the broadcast, the event screen and the exception screen.
     */
    Intent i = null;

	/**
	 * Action that MyBroadcastReceiver is registered for in initPages. The receiver then looks at
	 * its "action" extra to decide whether to reload.
	 */
	public static final String BROADCAST_ACTION = "data.broadcast.action.notify";
	private BroadcastReceiver mBroadcastReceiver;
	@Override
	public void initPages() {
		// Passing true adds the listener. onDestroy passes false with the same listener object to
		// remove it.
		QiYuKFManager.addUnreadCountChangeListener(listener,true);
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION);
		// Registered once per instance. The unregister call in onDestroy needs this exact receiver
		// object.
		registerReceiver(mBroadcastReceiver, filter);
		// Title-bar setup is wrapped in its own try, so a failure here does not stop the waybill
		// number being read or the refresh handler being set.
		try {
			title.setText("运单详情");
			btn_title_right.setVisibility(View.VISIBLE);
			btn_title_right.setText("扫码签到");
			btn_title_right.setTextColor(getResources().getColor(R.color.color22));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must be read before any loadData call. The first load comes from onResume, which runs
		// after this setup.
		trans_no = getIntent().getStringExtra(TRANS_NO);
		// Pull-to-refresh reloads. onOk and onFailure in loadData both call refreshComplete to end
		// the refresh state.
		ptr_main.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				loadData();
			}
		});
		// Subscribes onReceiveRefresh. onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from the settings screen repeats the check. The
		// permission or GPS dialog keeps coming back until both conditions hold.
		checkNeedPermission();
		super.onResume();
		// Reloads on every resume, so changes made in screens opened from here show when the user
		// comes back.
		loadData();
		// app can be null, so the location query is guarded.
		if (app != null)
			app.queryRealtimeLoc();
		checkServerIsRun();

	}

    /**
     * 检查相机、定位、存储权限，都已授予则检查GPS，否则弹出权限提示框
     */
    private void checkNeedPermission() {
        try {
            // All four permissions must be granted before GPS is checked. If any one is missing,
            // the permission dialog opens instead and the GPS check is skipped for this resume.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                // Reached only with every permission granted, so the GPS prompt never stacks on
                // top of the permission prompt.
                checkGpsSetting();
            } else {
                //进入必要权限申请提示框
                showNeedNecessaryPermisionDialog();
            }
        } catch (Exception e) {
            // A failure in either check is printed and the screen carries on without a dialog.
            e.printStackTrace();
        }

    }

    /**
     * 没有开启必要权限的时候, 显示提示框
     */
    private void showNeedNecessaryPermisionDialog() {
        //缺少必要条件
        if (dialog != null && dialog.isShowing()) {
            // Dismisses a dialog that is still open from an earlier resume before the field is
            // reassigned. Otherwise the old one would stay on screen with no reference to it.
            dialog.dismiss();
        }
        // The dialog cannot be cancelled by touch or the back key, so the tv_next button is the
        // only way out, and it opens this app's settings. Each of the three rows is shown only for
        // a permission that is denied. Coarse location is checked above but has no row of its own
        // here.
        dialog = builder
                .cancelTouchout(false)
                .cancelable(false)
                .view(R.layout.layout_custom_normal)
                .heightDimenRes(R.dimen.dialog_height_permision)
                .widthDimenRes(R.dimen.dialog_width)
                .titleAndContent("缺少必要条件", "我们需要获取以下权限才能为您提供服务")
                .showDescList(true)
                .showCamera(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
                .showLoc(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
                .showFile(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Dismisses before leaving, so the next onResume check builds a fresh
                        // dialog.
                        startAppSettings();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Opens the system details page for this app, addressed by a "package:" URI built from the
     * package name.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 判断是否开启了GPS定位
     * 没有开启的话, 自动弹出GPS开启提示框
     */
    private void checkGpsSetting() {
        // GPS is already on, so no dialog is needed.
        if (MapUtil.isGpsOpen(this)) {
            return;
        }
        // Clears any dialog still showing before the field is reused.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        //判断什么系列的手机, 弹出对应的操作提示
        String stepOne = "";
        String stepTwo = "";
        // Build.BRAND is compared exactly, including case. Three brand strings get their own step
        // texts, two of them sharing one pair, and any other brand gets the generic pair.
        if (Build.BRAND.equals("Xiaomi")) {
            stepOne = "• 开启位置服务";
            stepTwo = "• 定位模式选择高精确度";
        } else if (Build.BRAND.equals("HONOR") || Build.BRAND.equals("HUAWEI")) {
            stepOne = "• 允许访问我的位置信息";
            stepTwo = "• 定位模式选择是用GPS,WLAN和移动网络";
        } else if (Build.BRAND.equals("OPPO")) {
            stepOne = "• 打开定位服务";
            stepTwo = "• 定位模式选择准确度高";
        } else {
            stepOne = "• 同时打开GPS定位和网络定位";
            stepTwo = "• 若有定位模式，请选择定位最准确的模式";
        }
        // Cannot be cancelled by touch or the back key. The tv_next button dismisses it and opens
        // location settings through gotoSetting.
        dialog = builder
                .cancelTouchout(false)
                .cancelable(false)
                .view(R.layout.layout_custom_gps)
                .heightDimenRes(R.dimen.dialog_height_normal)
                .widthDimenRes(R.dimen.dialog_width)
                .titleAndContent("请打开GPS定位", "")
                .setTips(stepOne, stepTwo)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        gotoSetting();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 跳转到定位设置界面
     */
    private void gotoSetting() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starts the settings screen as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Some devices have no location-settings screen, which raises
            // ActivityNotFoundException. The catch then retries with the general settings action
            // on the same intent.
            startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            // 找不到定位设置界面时打开系统设置
            intent.setAction(Settings.ACTION_SETTINGS);
            // Any failure of this fallback is swallowed, and the user stays on this screen.
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// false removes the listener added with true in initPages.
		QiYuKFManager.addUnreadCountChangeListener(listener,false);
		// Matches the single registerReceiver call in initPages. This must run only once per
		// instance.
		unregisterReceiver(mBroadcastReceiver);
		// Stops EventBus delivery to onReceiveRefresh once the screen is destroyed.
		EventBus.getDefault().unregister(this);
	}

	private UnreadCountChangeListener listener = new UnreadCountChangeListener() {
		@Override
		public void onUnreadCountChange(final int unreadCount) {
			// Writes the new unread count into the message badge.
			QiYuUtils.setMsgNumber(unread_number, unreadCount);  // 修改未读数
		}
	};

	private void loadData()
	{
		RequestParams params = new RequestParams();
		// The token comes from the cache under the TOKEN key and is sent with the waybill number.
		params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
		params.put("trans_number", trans_no);
		ApiCaller.call(this, "v2/transports/id", params, false, true, true, new ApiCaller.AHandler(this,true,null,null) {

			@Override
			protected void onOk(String s) {
				super.onOk(s);

				// Ends the refresh state before parsing, so the spinner stops even when parsing or
				// painting throws.
				ptr_main.refreshComplete();
				try
				{
					WaybillResponse response = JSON.parseObject(s, WaybillResponse.class);
					// When the shared interceptor returns false it has already handled the
					// response, and nothing below runs.
					if (!CallApiUtils.interceptResponse(response.code, response.errmsg))
						return;

					// "1000" shows the content and paints it. "1008" swaps in the empty view,
					// hides the sign-in button and the exception entry, and toasts that no waybill
					// was found. Any other code shows errmsg in a one-button dialog.
					switch (response.code) {

						case "1000":
							linear_empty_view.setVisibility(View.GONE);
							ptr_main.setVisibility(View.VISIBLE);
							linear_upload_exception.setVisibility(View.VISIBLE);
							paint(response);
							break;
						case "1008":
							linear_empty_view.setVisibility(View.VISIBLE);
							ptr_main.setVisibility(View.GONE);
							linear_upload_exception.setVisibility(View.GONE);
							btn_title_right.setVisibility(View.GONE);
							toast("未获取到运单信息");
							break;
						default:
							// The dialog closes itself on its only button. Any dismiss failure is
							// printed.
							JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", response.errmsg, "确定", "", new OnDiaClickListener() {
								@Override
								public void setClick(DialogFragment dia, boolean isYes) {
									try {
										dia.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							break;
					}
				}catch (Exception e)
				{
					e.printStackTrace();
					toastCenter("数据解析失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the view stays as it was; only the refresh state is ended.
				ptr_main.refreshComplete();
			}
		});
	}

	/**
	 * The sign number from the last paint, normalized to "". The tv_vehicle_sign tap opens the
	 * barcode only when this is non-empty.
	 */
	String cq_number;
	private void showSignPopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		final View popupView = inflater.inflate(R.layout.layout_sign_select_popup, null);
		View startSignBtn = popupView.findViewById(R.id.btn_start_sign);
		View endSignBtn = popupView.findViewById(R.id.btn_end_sign);
		// The popup has a fixed size of 98 by 108 dp, converted to pixels for this screen's
		// density.
		final PopupWindow popupWindow = new PopupWindow(popupView, Utils.dip2px(this, 98), Utils.dip2px(this, 108));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Together with focusable and outside-touchable, a background drawable lets a touch
		// outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// Start sign-in opens the scanner with "FROM_SCAN_CENTER_LEAVE", sent both under the SCAN
		// key and as from_type. End sign-in below sends "FROM_SCAN_CENTER_ARRIVE" the same way.
		startSignBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WaybillDetailV04.this, CaptureV2Activity.class);
				intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_LEAVE");
				intent.putExtra("trans_number",trans_no);
				intent.putExtra("from_view", "WayBillDetail_A");
				intent.putExtra("from_type", "FROM_SCAN_CENTER_LEAVE");
				startActivity(intent);
				// Dismissed after launching, so the popup is gone when the user returns.
				popupWindow.dismiss();
			}
		});

		endSignBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WaybillDetailV04.this, CaptureV2Activity.class);
				intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_CENTER_ARRIVE");
				intent.putExtra("trans_number",trans_no);
				intent.putExtra("from_view", "WayBillDetail_A");
				intent.putExtra("from_type", "FROM_SCAN_CENTER_ARRIVE");
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		// The popup drops below the title button, shifted 30 dp to the left.
		int dx = -Utils.dip2px(this, 30);
		popupWindow.showAsDropDown(btn_title_right, dx, 0);
	}

	/**
	 * Views of one inflated waybill_detail_item, which is a single stop entry. paint builds one
	 * holder per stop-type location.
	 */
	private static class ViewHolder {
		public TextView tv_stop_phone_line,tv_address_to,tv_stop_address,cq_stop_time,cq_start_time,manual_stop_time,manual_start_time,tv_stop_expect_time,tv_start_expect_time,tv6,tv7,tv_stop_show;
		public ImageView	iv_stop_phone;
		public View stop_map;
		public LinearLayout linear_stop_container_view,linear_stop_more,stop_locations,stop_one;
		public RelativeLayout rela_stop_btn_show;
		ViewHolder(View view) {
			iv_stop_phone = (ImageView) view.findViewById(R.id.iv_stop_phone);
			tv_stop_address = (TextView) view.findViewById(R.id.tv_stop_address);
			stop_map = view.findViewById(R.id.stop_map);
			cq_stop_time = (TextView) view.findViewById(R.id.tv_stop_cq_time);
			cq_start_time = (TextView) view.findViewById(R.id.tv_start_cq_time);
			manual_stop_time = (TextView) view.findViewById(R.id.tv_stop_manual_time);
			manual_start_time = (TextView) view.findViewById(R.id.tv_start_manual_time);
			tv_stop_expect_time = (TextView) view.findViewById(R.id.tv_stop_expect_time);
			tv_start_expect_time = (TextView) view.findViewById(R.id.tv_start_expect_time);
			tv6 = (TextView) view.findViewById(R.id.tv6);
			tv7 = (TextView) view.findViewById(R.id.tv7);
			tv_stop_show = (TextView) view.findViewById(R.id.tv_stop_show);
			linear_stop_container_view = (LinearLayout) view.findViewById(R.id.linear_stop_container_view);
			linear_stop_more = (LinearLayout) view.findViewById(R.id.linear_stop_more);
			stop_locations = (LinearLayout) view.findViewById(R.id.stop_locations);
			rela_stop_btn_show = (RelativeLayout) view.findViewById(R.id.rela_stop_btn_show);
			stop_one = (LinearLayout) view.findViewById(R.id.stop_one);
			tv_address_to = (TextView) view.findViewById(R.id.tv_address_to);
		}
	}

	/**
	 * Views of one location_item row. paint uses it for every address after the first in a
	 * location.
	 */
	private static class LocationViewHolder {
		public ImageView tv_map,iv_phone;
		public TextView tv_address;

		LocationViewHolder(View view) {
			iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_map = (ImageView) view.findViewById(R.id.tv_map);
		}
	}

    private void paint(WaybillResponse response)
	{
		// Kept for the chat entry. Integer.valueOf below throws on a non-numeric status, and
		// loadData's catch then shows the parse-error toast.
		mStatus = response.data.tp_status;

		// Status 501 and above tints the exception entry and makes it unclickable: "503" disables
		// it, while "500" leaves it as it was. paint never sets it back to clickable.
		if (Integer.valueOf(mStatus) >= 501) {
			tv_upload_exception.setBackgroundColor(Color.parseColor("#55F4C80A"));
			linear_upload_exception.setClickable(false);
		}
		tv_waybillno.setText(trans_no);
		plateNumber.setText(response.data.getPlate());
		create_time.setText(response.data.getSent_time());
		tv_vehicle_sign.setText(response.data.cq_number);
		// Normalized to "" so the tap handler can test it with isEmpty.
		cq_number = TextUtils.isEmpty(response.data.cq_number)? "" : response.data.cq_number;
		// Underlines the sign number to mark it as tappable; a tap opens the full-screen barcode.
		tv_vehicle_sign.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The status icon and text are set by ViewUtils from the status code.
		ViewUtils.changeWayBillStatesV20(iv_waybill_status,tv_waybill_status,mStatus,true);

		contact_phone = response.data.contact_phone;
		delay_appeal_phone = response.data.delay_appeal_phone;


		// The containers are cleared first, so repeated loads rebuild the stops instead of adding
		// duplicates.
		linear_container.removeAllViews();
		linear_stop_container.removeAllViews();


		// Locations are handled in list order. Type "1" fills the loading section, type "3" fills
		// the delivery section, and any other type adds a new stop view. Each branch reads
		// address.get(0), so an empty address list throws and ends in loadData's catch. A second
		// location of type "1" or "3" overwrites the fixed views filled by the first.
		for (final WaybillResponse.Data.Locations item : response.data.tmp_locations) {
			//装货信息
			if(item.location_type.equals("1"))
			{
				from_one.setVisibility(View.VISIBLE);
				tv_from_address.setText(item.location_name);
				// The first address fills the main row. Addresses from index 1 onward are listed
				// in the expandable section.
				tv_address_from.setText(item.address.get(0).addr);

				// The main name and the map icon both open MapActivity with the first address's
				// lon, lat and text.
				tv_from_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
						intent.putExtra("lon", item.address.get(0).lon);
						intent.putExtra("lat", item.address.get(0).lat);
						intent.putExtra("address", item.address.get(0).addr);
						startActivity(intent);
					}
				});
				from_map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
						intent.putExtra("lon", item.address.get(0).lon);
						intent.putExtra("lat", item.address.get(0).lat);
						intent.putExtra("address", item.address.get(0).addr);
						startActivity(intent);
					}
				});
				// The contact name is fixed when painting, while the phone is read when the icon
				// is tapped.
				final String contactName = TextUtils.isEmpty(item.address.get(0).contact_name)?"":item.address.get(0).contact_name;
				iv_from_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An empty phone shows a toast that the phone is empty. The delivery and
						// stop icons just do nothing in that case.
						if (!TextUtils.isEmpty(item.address.get(0).location_contact_phone)) {
							dialPhone(contactName, item.address.get(0).location_contact_phone);
						}else{
							toast("电话为空");
						}
					}
				});

				// Hidden by default and shown only with more than one address. For example, 3
				// addresses give extra rows for index 1 and 2.
				linear_from_container_view.setVisibility(View.GONE);
				if(item.address.size()>1) {
					tv_from_address.setText(item.location_name);
					linear_from_container_view.setVisibility(View.VISIBLE);
					// Cleared before adding rows, so a repaint does not repeat them.
					from_locations.removeAllViews();

					for (int i = 1; i < item.address.size(); i++) {
						final WaybillResponse.Data.Address location = item.address.get(i);
						View view = (View) getLayoutInflater().inflate(R.layout.location_item, null);
						LocationViewHolder holder = new LocationViewHolder(view);
						holder.tv_address.setText(location.addr);
						holder.tv_address.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
								intent.putExtra("lon", location.lon);
								intent.putExtra("lat", location.lat);
								intent.putExtra("address", location.addr);
								startActivity(intent);
							}
						});
						holder.tv_map.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
								intent.putExtra("lon", location.lon);
								intent.putExtra("lat", location.lat);
								intent.putExtra("address", location.addr);
								startActivity(intent);
							}
						});
						holder.iv_phone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Extra-address rows dial without checking for an empty phone.
								// dialPhone shows the name and number in a confirmation first.
								dialPhone(location.contact_name, location.location_contact_phone);
							}
						});
						from_locations.addView(view);

					}


					// Toggles the extra list. isShown also needs every ancestor to be visible.
					// Collapsing sets the "view all sites" text with a down arrow, and expanding
					// sets the "collapse" text with an up arrow.
					rela_from_btn_show.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (linear_from_more.isShown()) {
								linear_from_more.setVisibility(View.GONE);
								ViewHelper.showOpLayout(linear_from_more, true);
								tv_from_show.setText("查看全部场地");
								Drawable drawableRight = getResources().getDrawable(R.mipmap.btn_triangle_down_blue);
								// setCompoundDrawables draws using the drawable's own bounds, so
								// they are set to its minimum size first.
								drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
										drawableRight.getMinimumHeight());
								tv_from_show.setCompoundDrawables(null, null, drawableRight, null);
							} else {
								linear_from_more.setVisibility(View.VISIBLE);
								ViewHelper.showOpLayout(linear_from_more, false);
								tv_from_show.setText("收起全部场地");
								Drawable drawableRight = getResources().getDrawable(R.mipmap.btn_triangle_up_blue);
								drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
										drawableRight.getMinimumHeight());
								tv_from_show.setCompoundDrawables(null, null, drawableRight, null);
							}
						}
					});
				}
				// The loading section shows start times. Null or empty values become "".
				tv_from_cq_time.setText(TextUtils.isEmpty(item.cq_start_time)?"":item.cq_start_time);
				tv_from_manual_time.setText(TextUtils.isEmpty(item.manual_start_time)?"":item.manual_start_time);
				tv_from_expect_time.setText(TextUtils.isEmpty(item.expected_start_time)?"":item.expected_start_time);


			}
			//送货信息
			else if(item.location_type.equals("3"))
			{
				// The delivery section mirrors the loading section, with the same listeners and
				// the same expandable extra rows.
				to_one.setVisibility(View.VISIBLE);
				tv_to_address.setText(item.location_name);
				tv_address_to.setText(item.address.get(0).addr);

				tv_to_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
						intent.putExtra("lon", item.address.get(0).lon);
						intent.putExtra("lat", item.address.get(0).lat);
						intent.putExtra("address", item.address.get(0).addr);
						startActivity(intent);
					}
				});
				to_map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
						intent.putExtra("lon", item.address.get(0).lon);
						intent.putExtra("lat", item.address.get(0).lat);
						intent.putExtra("address", item.address.get(0).addr);
						startActivity(intent);
					}
				});
				iv_to_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An empty phone does nothing here; no toast is shown.
						if(!TextUtils.isEmpty(item.address.get(0).location_contact_phone)) {
							dialPhone(item.address.get(0).contact_name, item.address.get(0).location_contact_phone);
						}
					}
				});

				// Hidden unless the location has more than one address.
				linear_to_container_view.setVisibility(View.GONE);
				if(item.address.size()>1) {
					tv_to_address.setText(item.location_name);
					linear_to_container_view.setVisibility(View.VISIBLE);
					// Cleared so a repaint does not duplicate rows.
					to_locations.removeAllViews();

					for (int i = 1; i < item.address.size(); i++) {
						final WaybillResponse.Data.Address location = item.address.get(i);
						View view = getLayoutInflater().inflate(R.layout.location_item, null);
						LocationViewHolder holder = new LocationViewHolder(view);
						holder.tv_address.setText(location.addr);
						holder.tv_address.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
								intent.putExtra("lon", location.lon);
								intent.putExtra("lat", location.lat);
								intent.putExtra("address", location.addr);
								startActivity(intent);
							}
						});
						holder.tv_map.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
								intent.putExtra("lon", location.lon);
								intent.putExtra("lat", location.lat);
								intent.putExtra("address", location.addr);
								startActivity(intent);
							}
						});
						holder.iv_phone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialPhone(location.contact_name, location.location_contact_phone);
							}
						});
						to_locations.addView(view);

					}


					rela_to_btn_show.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (linear_to_more.isShown()) {
								linear_to_more.setVisibility(View.GONE);
								ViewHelper.showOpLayout(linear_to_more, true);
								tv_to_show.setText("查看全部场地");
								Drawable drawableRight = getResources().getDrawable(R.mipmap.btn_triangle_down_blue);
								drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
										drawableRight.getMinimumHeight());
								tv_to_show.setCompoundDrawables(null, null, drawableRight, null);
							} else {
								linear_to_more.setVisibility(View.VISIBLE);
								ViewHelper.showOpLayout(linear_to_more, false);
								tv_to_show.setText("收起全部场地");
								Drawable drawableRight = getResources().getDrawable(R.mipmap.btn_triangle_up_blue);
								drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
										drawableRight.getMinimumHeight());
								tv_to_show.setCompoundDrawables(null, null, drawableRight, null);
							}
						}
					});
				}

				// The delivery section shows end times, where the loading section uses start
				// times.
				tv_to_cq_time.setText(TextUtils.isEmpty(item.cq_end_time)?"":item.cq_end_time);
				tv_to_manual_time.setText(TextUtils.isEmpty(item.manual_end_time)?"":item.manual_end_time);
				tv_to_expect_time.setText(TextUtils.isEmpty(item.expected_end_time)?"":item.expected_end_time);
			}

			//停靠点
			else
			{
				// Each stop gets a freshly inflated view. It is added to linear_stop_container
				// only after it is fully set up.
				View view = getLayoutInflater().inflate(R.layout.waybill_detail_item,null);
				// Final so the expand toggle below can reach this stop's own views.
				final ViewHolder stops_holder = new ViewHolder(view);
				stops_holder.stop_one.setVisibility(View.VISIBLE);
				stops_holder.tv_stop_address.setText(item.location_name);
				stops_holder.tv_address_to.setText(item.address.get(0).addr);
				stops_holder.iv_stop_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An empty phone does nothing.
						if (!TextUtils.isEmpty(item.address.get(0).location_contact_phone)) {
							dialPhone(item.address.get(0).contact_name, item.address.get(0).location_contact_phone);
						}
					}
				});
				stops_holder.tv_stop_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
						intent.putExtra("lon", item.address.get(0).lon);
						intent.putExtra("lat", item.address.get(0).lat);
						intent.putExtra("address", item.address.get(0).addr);
						startActivity(intent);
					}
				});
				stops_holder.stop_map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
						intent.putExtra("lon", item.address.get(0).lon);
						intent.putExtra("lat", item.address.get(0).lat);
						intent.putExtra("address", item.address.get(0).addr);
						startActivity(intent);
					}
				});
				// Hidden unless the stop has more than one address.
				stops_holder.linear_stop_container_view.setVisibility(View.GONE);
				if(item.address.size()>1) {
					stops_holder.tv_stop_address.setText(item.location_name);
					stops_holder.linear_stop_container_view.setVisibility(View.VISIBLE);
					stops_holder.stop_locations.removeAllViews();

					for (int i = 1; i < item.address.size(); i++) {
						final WaybillResponse.Data.Address location = item.address.get(i);
						View view1 = getLayoutInflater().inflate(R.layout.location_item, null);
						LocationViewHolder holder = new LocationViewHolder(view1);
						holder.tv_address.setText(location.addr);
						holder.tv_address.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
								intent.putExtra("lon", location.lon);
								intent.putExtra("lat", location.lat);
								intent.putExtra("address", location.addr);
								startActivity(intent);
							}
						});
						holder.tv_map.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(WaybillDetailV04.this, MapActivity.class);
								intent.putExtra("lon", location.lon);
								intent.putExtra("lat", location.lat);
								intent.putExtra("address", location.addr);
								startActivity(intent);
							}
						});
						holder.iv_phone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialPhone(location.contact_name, location.location_contact_phone);
							}
						});
						stops_holder.stop_locations.addView(view1);

					}


					// Toggles only this stop's extra list, using the same text and arrow rules as
					// the loading section.
					stops_holder.rela_stop_btn_show.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (stops_holder.linear_stop_more.isShown()) {
								stops_holder.linear_stop_more.setVisibility(View.GONE);
								ViewHelper.showOpLayout(stops_holder.linear_stop_more, true);
								stops_holder.tv_stop_show.setText("查看全部场地");
								Drawable drawableRight = getResources().getDrawable(R.mipmap.btn_triangle_down_blue);
								drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
										drawableRight.getMinimumHeight());
								stops_holder.tv_stop_show.setCompoundDrawables(null, null, drawableRight, null);
							} else {
								stops_holder.linear_stop_more.setVisibility(View.VISIBLE);
								ViewHelper.showOpLayout(stops_holder.linear_stop_more, false);
								stops_holder.tv_stop_show.setText("收起全部场地");
								Drawable drawableRight = getResources().getDrawable(R.mipmap.btn_triangle_up_blue);
								drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
										drawableRight.getMinimumHeight());
								stops_holder.tv_stop_show.setCompoundDrawables(null, null, drawableRight, null);
							}
						}
					});
				}
				// Expected times are set as received, without the "" normalization used for the
				// other times.
				stops_holder.tv_stop_expect_time.setText(item.expected_end_time);

				stops_holder.tv_start_expect_time.setText(item.expected_start_time);
				stops_holder.cq_stop_time.setText(TextUtils.isEmpty(item.cq_end_time)?"":item.cq_end_time);
				stops_holder.cq_start_time.setText(TextUtils.isEmpty(item.cq_start_time)?"":item.cq_start_time);
				stops_holder.manual_start_time.setText(TextUtils.isEmpty(item.manual_start_time)?"":item.manual_start_time);
				stops_holder.manual_stop_time.setText(TextUtils.isEmpty(item.manual_end_time)?"":item.manual_end_time);
				// Stops appear in the same order as in the location list.
				linear_stop_container.addView(view);
			}
		}
	}


	/**
	 * Maps a status code to an icon and label. Any value below 300, e.g. "200", is
	 * unsigned-at-origin. The rest are exact matches: 300, 500, 501, 503, 504 and 505. Other
	 * codes, e.g. "400" or "502", leave the previous icon and label. parseInt throws on
	 * non-numeric input.
	 */
	private void changeStatus(String status) {
		if (Integer.parseInt(status) < 300) {
			iv_waybill_status.setImageResource(R.mipmap.ic_start_unsign);
			tv_waybill_status.setText("始发未签到");
		} else if (status.equals("300")) {
			iv_waybill_status.setImageResource(R.mipmap.ic_wait_load);
			tv_waybill_status.setText("待装车");
		} else if (status.equals("500")) {
			iv_waybill_status.setImageResource(R.mipmap.ic_onway);
			tv_waybill_status.setText("运输中");
		} else if (status.equals("501")) {
			iv_waybill_status.setImageResource(R.mipmap.ic_waybill_complete);
			tv_waybill_status.setText("运单已完成");
		} else if (status.equals("503")) {
			iv_waybill_status.setImageResource(R.mipmap.ic_wait_confirm);
			tv_waybill_status.setText("异常待确认");
		} else if (status.equals("504")) {
			iv_waybill_status.setImageResource(R.mipmap.ic_has_cancled);
			tv_waybill_status.setText("已取消");
		} else if (status.equals("505")) {
			iv_waybill_status.setImageResource(R.mipmap.ic_has_deprecated);
			tv_waybill_status.setText("已废止");
		}
	}
	private void showFristTip(UniqueKey key) {
		// Shows the tip overlay; the tv_ok tap hides it again.
		tip_layout.setVisibility(View.VISIBLE);

		if (key == UniqueKey.FIRST_EXCEPTION) {

			tip_layout.setBackgroundResource(R.drawable.tip_exception);
			// For the first-exception tip it sets the exception background and records a marker in
			// the cache under the same key.
			mCache.put(UniqueKey.FIRST_EXCEPTION.toString(), "" + UniqueKey.FIRST_EXCEPTION);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void dialPhone(String name,final String phone_num) {
		// Asks for confirmation, with the name and number separated by a blank line. Only the
		// "直接拨打" (dial directly) answer calls phoneTo.
		JumpUtils.onBack(BaseAppHelper.getActivity(), false, "", name + "\n\n" + phone_num, "直接拨打", "取消", new OnDiaClickListener() {
			@Override
			public void setClick(DialogFragment dia, boolean isYes) {
				// Dismiss is wrapped in its own try, so a failed dismiss does not stop the dial
				// below.
				try {
					dia.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (isYes) {
					//直接用原来的电话拨打
					phoneTo(phone_num);
				}

			}
		});
	}

	/**
	 * Posts the token and the number to call to the telephone endpoint. Code "1000" shows a notice
	 * that a call will come in. Any other code offers a retry, and each retry calls this method
	 * again as a new request.
	 */
	private void dialFreePhone(final String phoneNum) {
		RequestParams params = new RequestParams();
		// A failure while filling the params is printed and the request is still sent.
		try {
			params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
			params.put("called_telephone", phoneNum);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiCaller.call(this, "v1/transports/telephone", params, true, true, true, new ApiCaller.AHandler(this,true,null,null) {
			@Override
			protected void onOk(String s) {
				super.onOk(s);

				try {
					// A null code throws in equals and is caught below, so no dialog appears.
					SimpleResponse sr = JSON.parseObject(s, SimpleResponse.class);
					if (sr.code.equals("1000")) {
						JumpUtils.onBack(BaseAppHelper.getActivity(), false, "温馨提示", "我们将以电话形式打给你，请注意接听来电", "确定", "", new OnDiaClickListener() {
							@Override
							public void setClick(DialogFragment dia, boolean isYes) {
								try {
									dia.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
					}
					else
					{
						JumpUtils.onBack(BaseAppHelper.getActivity(), false, "发起失败", "请重试或直接拨打对方的电话", "重试", "取消", new OnDiaClickListener() {
							@Override
							public void setClick(DialogFragment dia, boolean isYes) {
								try {
									dia.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (isYes) {
									dialFreePhone(phoneNum);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the scan sign-in screen with the waybill number and "WayBillDetail_A" as the source
	 * screen.
	 */
	private void switchToScan(String trans_no) {
		Intent intent = new Intent(this, ScanSignActivity.class);
		intent.putExtra("trans_number", trans_no);
		intent.putExtra("from","WayBillDetail_A");
		startActivity(intent);

	}

	@Event({2131296316, 2131296920, 2131296492, 2131297072, 2131296907, 2131296809, 2131296599, 2131297226, 2131296671,
			2131296642, 2131296655, 2131297182, 2131296344, 2131297147, 2131297226, 2131297199, 2131296909, 2131297239,
			2131297066})
	private void onClick(View view) {
		// Taps are dispatched by view id. The @Event annotation above binds this method to those
		// views.
		switch (view.getId()) {
			case R.id.btn_title_right:
				showSignPopupWindow();
				break;
			case R.id.back:
                // Cleared before the screen closes.
                mSpeek = false;
				finish();
				break;
			case R.id.tv_ok:
				tip_layout.setVisibility(View.GONE);
				break;
			case R.id.linear_call:
				// Dials the delay-appeal number set by paint. Any exception is printed so the tap
				// cannot crash the screen.
				try {
					dialPhone("延误申诉电话",delay_appeal_phone);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.linear_kefu_chat:

				// Opens support chat carrying the waybill number and the last loaded status.
				QiYuUtils.startQiYuKeFuActivity(this,trans_no,mStatus,true);

				break;
			case R.id.tv_scan:
				switchToScan(trans_no);
				break;
			case R.id.linear_upload_exception:
				// This row is made unclickable by paint at status 501 and above.
				onClickException();
				break;
			case R.id.rela_protocol:
				i = new Intent();
				i.setAction(BROADCAST_ACTION);
				i.putExtra("action", "test");
				sendBroadcast(i);
				break;
			case R.id.rela_remark:
                // Opens remarks for this waybill under the "trans_no" key.
                Intent intent = new Intent(mContext,WaybillRemarkActivity.class);
                intent.putExtra("trans_no",trans_no);
                startActivity(intent);
                break;
			case R.id.rela_waybill_event:
                i = new Intent(this, WaybillEventActivity.class);
                i.putExtra(TRANS_NO,trans_no);
                startActivity(i);
                break;
			case R.id.tv_vehicle_sign:
				// Opens the barcode only when a sign number was loaded.
				if(!TextUtils.isEmpty(cq_number))
				{
					showFullBar(cq_number);
				}
				break;
			case R.id.title:
				// Queries the fence list through app when it is available.
				if(app != null)
					app.queryFenceList();
				break;

		}
	}


	private void onClickException()
	{


		// Records the "click_abnormal_report" analytics event before opening the exception screen.
		MobclickAgent.onEvent(mContext,"click_abnormal_report");

		i = new Intent(this, ExceptionActivity02.class);

		startActivity(i);

	}

    /**
     * Set to false by the back tap before finishing.
     */
    boolean mSpeek = true;

	/**
	 * Registered in initPages for BROADCAST_ACTION. It reloads only when the "action" extra equals
	 * "refresh"; any other value is ignored.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			if ("refresh".equals(action)) {
				loadData();
			}
		}
	}
	Dialog mDialog;
	View mView;
	private void showFullScreenBar(String cq_number) {
		// Turns the screen to landscape while the barcode dialog is up. Tapping the dialog turns
		// it back to portrait.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mDialog = new Dialog(this, R.style.Dialog_FS);
        mView = getLayoutInflater().inflate(R.layout.fullscreen_dialog, null);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Sets the dialog window to full brightness, 1.0 being the maximum, while the barcode is
        // shown.
        lp.screenBrightness = 1.0f;
        mDialog.getWindow().setAttributes(lp);
        iv_bar = (ImageView)mView.findViewById(R.id.iv_bar);
        tv_bar = (TextView)mView.findViewById(R.id.tv_bar);
        rl = (RelativeLayout)mView.findViewById(R.id.rl_dialog);
        try {
            // Draws a one-dimensional barcode of the sign number. A WriterException is printed and
            // leaves the image empty.
            iv_bar.setImageBitmap(QRCodeUtils.createOneDCode(cq_number));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // The number is shown below the code with a space after each character.
        tv_bar.setText(getInsertBlankString(cq_number));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(mView);
        mDialog.show();
	}
    ImageView iv_bar;
    TextView tv_bar;
    RelativeLayout rl;

    private void showFullBar(String cq_number)
	{
		// Opens FullScreenBarView with the sign number.
		Intent intent = new Intent(this,FullScreenBarView.class);
		intent.putExtra("cq_number",cq_number);
		startActivity(intent);
		// Must follow startActivity to apply the zoom animations to this transition.
		overridePendingTransition(R.anim.zoom_in,R.anim.zoom_out);
	}

	/**
	 * Runs on the main thread because it touches views through loadData. It receives events only
	 * while registered, from initPages until onDestroy.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveRefresh(EventType err) {
		try {
			// Reloads only for WAYBILL_REFRESH events. Any exception from the event is printed.
			if(!TextUtils.isEmpty(err.getSwitch_type()) && err.getSwitch_type().equals(EventType.WAYBILL_REFRESH)) {
				loadData();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends a space after every character, e.g. "AB12" becomes "A B 1 2 " with a trailing space.
	 * An empty input returns "".
	 */
	public String getInsertBlankString(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			sb.append(str.charAt(i));
			sb.append(" ");
		}
		return sb.toString();
	}

	@Override
	public String getName() {
		return TAG;
	}
}
