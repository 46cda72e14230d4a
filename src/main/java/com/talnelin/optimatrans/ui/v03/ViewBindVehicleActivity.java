/*
 * Shows a vehicle plate and lets the driver either confirm binding a scanned plate or release the
 * plate currently bound, depending on the intent's bind extra. initPages reads the extras and sets
 * the labels and buttons; the action button calls unbind, which posts a JSON request carrying the
 * cached token, a type code and a plate. On a "1000" reply the cached plate is updated, an
 * EventBus event is posted, and the screen opens the caller chosen by the "from" extra before
 * finishing. The mode and origin fields are shared between setup and the response callback.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.CaptureResponse;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.bc.CreateWaybillActivity;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v05.MessageActivity;
import com.talnelin.optimatrans.ui.v05.MySetting;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.util.CallApiUtils;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 确认绑定车辆或解除车辆绑定
 */

@ContentView(R.layout.activity_view_bind_vehicle)
public class ViewBindVehicleActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.tv_vehicleNo)
	private TextView tv_vehicleNo;
	@ViewInject(R.id.tv_unbind)
	private TextView tv_unbind;
	@ViewInject(R.id.tv_scan)
	private TextView tv_scan;
	/**
	 * Plate passed in by the scanner; used only in FROM_SCAN_VIEW mode.
	 */
	private String vehicle_no;
	/**
	 * Mode read once in initPages and compared again in unbind and the callback; it must be
	 * FROM_SCAN_VIEW or FROM_VIEW, otherwise the labels and request plate stay unset.
	 */
	private String type;
	private String from;
	/**
	 * Created in unbind just before the post and dismissed by either callback.
	 */
	ProgressDialog dlg;

	private static final String TAG = "ViewBindVehicleActivity";
	public static final String FROM_SCAN_VIEW = "FROM_SCAN_VIEW";
	public static final String FROM_VIEW = "FROM_VIEW";

	@Event(value = {R.id.back, R.id.tv_unbind, R.id.tv_scan })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_unbind:

			unbind();
			break;
		// The scan button is visible only in scan mode and closes the screen without binding.
		case R.id.tv_scan:
			finish();
			break;

		case R.id.back:
			onBackPressed();
			break;

		}
	}

	@Override
	protected void initPages() {
		// 设置状态栏颜色
		setTitleBarColor(true);
		// 设置头部标题
		setTopTitle("绑定车辆");

		vehicle_no = getIntent().getStringExtra(UniqueKey.VEHICLE_NO.toString());
		type = getIntent().getStringExtra(UniqueKey.BIND.toString());
		from = getIntent().getStringExtra("from");
		// 车牌号加粗显示
		TextPaint paint = tv_vehicleNo.getPaint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1.5f);
		tv_vehicleNo.invalidate();
		if (type.equals(FROM_SCAN_VIEW)) {

			tv_unbind.setText("确认绑定");
			tv_vehicleNo.setText(vehicle_no);

			tv_scan.setVisibility(View.VISIBLE);
		} else if (type.equals(FROM_VIEW)) {
			tv_unbind.setText("解除车辆绑定");
			// Release mode shows the plate stored in the cache, not one from the intent.
			tv_vehicleNo.setText(mCache.getAsString(UniqueKey.PLATE.toString()));

			tv_scan.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void unbind() {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			// 设置超时为45秒
			client.setTimeout(45000);
			// Bind and release share one endpoint; the "type" field tells them apart.
			String url = HttpConstant.getInstance().getAppSvrAddr()
					+ "v2/trucks/id";

			// 设置相关信息
			JSONObject param = new JSONObject();
			param.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
			// "2" releases the cached plate and "1" binds the scanned one; any other mode sends
			// only the token.
			if (type.equals(FROM_VIEW)) {
				param.put("type", "2");
				param.put("plate", mCache.getAsString(UniqueKey.PLATE.toString()));
			} else if (type.equals(FROM_SCAN_VIEW)) {
				param.put("type", "1");
				param.put("plate", vehicle_no);

			}
			// 设置字符编码
			StringEntity entity = new StringEntity(param.toString(), "UTF-8");
			// 设置contenttype
			entity.setContentType("application/json");
			dlg = ProgressDialog.show(mContext, "", "请稍等...");
			client.post(mContext, url, entity, "application/json", new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(org.json.JSONObject object) {
					try {
						dlg.dismiss();
						Log.e("BIND SUCCESS", object.toString());
						CaptureResponse response = JSON.parseObject(object.toString(), CaptureResponse.class);
						// When the interceptor returns false, handling stops here, after the
						// dialog has already been dismissed.
						if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
							return;
						}
						if (response.code.equals("1000")) {

							if (type.equals(FROM_SCAN_VIEW)) {
								// The cache stores the plate returned by the server, not the
								// scanned text.
								mCache.put(UniqueKey.PLATE.toString(), response.data.plate);
								toast("您已成功绑定车牌号：\n" + response.data.plate + "车辆");
								EventBus.getDefault().post(new EventType("BIND_VEHICLE_SUCCESS"));
							} else if (type.equals(FROM_VIEW)) {

								toast("您已解除与车牌号：\n" + mCache.getAsString(UniqueKey.PLATE.toString()) + "车辆的绑定");
								// The toast above reads the cached plate, so the cache is cleared
								// only afterwards.
								mCache.put(UniqueKey.PLATE.toString(), "");
								// 日志记录
								saveLogToLocal("1_1_16");
								Log.e("chris", "unbind vehicle log");
								EventBus.getDefault().post(new EventType("UNBIND_VEHICLE_SUCCESS"));
							}
							
							// Returns to the screen that opened this one. CLEAR_TOP removes the
							// activities above an existing instance; for FROM_MAIN and
							// FROM_CREATE_WAYBILL, SINGLE_TOP also reuses that instance instead of
							// recreating it. An unknown origin just finishes.
							if (from.equals("FROM_WAYBILLMANAGE")){
							
								Intent intent = new Intent(ViewBindVehicleActivity.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							}else if (from.equals("FROM_MESSAGE")){
							
								Intent intent = new Intent(ViewBindVehicleActivity.this, MessageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							}else if (from.equals("FROM_MINE")){
								
								Intent intent = new Intent(ViewBindVehicleActivity.this, MySetting.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							}else if (from.equals("FROM_MAIN")){
							
								Intent intent = new Intent(ViewBindVehicleActivity.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								
							}else if (from.equals("FROM_CREATE_WAYBILL")){
							
								Intent intent = new Intent(ViewBindVehicleActivity.this, CreateWaybillActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								
							}
							finish();
						} else {
							// For any code other than "1000", the server message is shown and the
							// screen stays open so the user can retry.
							toastShort(response.errmsg);
							// 日志记录
							saveLogToLocal("1_1_21");
						}
					} catch (Exception e) {
						// A parse or cache error is only printed; the dialog was dismissed first,
						// so the UI is not left blocked.
						e.printStackTrace();
					}
					super.onSuccess(object);
				}

				@Override
				public void onFailure(Throwable e, String s) {
					try {
						// The dismiss is guarded on its own so the network-failure toast still
						// appears.
						dlg.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					toast("网络连接失败，请检查网络");
					super.onFailure(e, s);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getName() {
		return TAG;
	}
}
