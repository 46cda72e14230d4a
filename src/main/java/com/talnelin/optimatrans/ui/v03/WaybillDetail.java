/*
 * Shows one transport order and lets the driver move it through its statuses. The order number
 * comes in through the launching intent, and the order is fetched from "v1/transports/id". paint
 * copies the reply into the views and into fields that the click handler reads later: the status,
 * the status time, the coordinates, the fee and the bills. Button taps send a new status to
 * "v1/transports/status/id" and reload the order after success, so the buttons and labels always
 * follow the last loaded status. An exception dialog opens report screens, and onStart offers to
 * open the location settings while GPS is off.
 */
package com.talnelin.optimatrans.ui.v03;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.constant.Constant;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.DialogUtil;
import com.talnelin.optimatrans.util.MapUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_waybill_detail)
public class WaybillDetail extends BaseActivity
{
	/**
	 * Used as the log tag for both server replies and returned by getName.
	 */
	public static final String	TAG					= "WaybillDetail";
	/**
	 * Intent extra key that initPages reads the order number from; the event screen is launched
	 * with the same literal key.
	 */
	public static final String	TRANS_NO			= "TRANS_NO";
	@ViewInject(R.id.title)
	private TextView			title;
	@ViewInject(R.id.tv_waybillno)
	private TextView			tv_waybillno;
	@ViewInject(R.id.tv_dispatch_time)
	private TextView			tv_dispatch_time;
	@ViewInject(R.id.tv_event_count)
	private TextView			tv_event_count;
	@ViewInject(R.id.bottom)
	private LinearLayout		bottom;
	@ViewInject(R.id.iv_status)
	private ImageView			iv_status;
	@ViewInject(R.id.btn_left)
	private TextView			btn_left;
	@ViewInject(R.id.btn_right)
	private TextView			btn_right;
	@ViewInject(R.id.tv_from_city)
	private TextView			tv_from_city;
	@ViewInject(R.id.tv_from_address)
	private TextView			tv_from_address;
	@ViewInject(R.id.tv_from_time)
	private TextView			tv_from_time;
	@ViewInject(R.id.tv_to_city)
	private TextView			tv_to_city;
	@ViewInject(R.id.tv_to_address)
	private TextView			tv_to_address;
	@ViewInject(R.id.tv_to_time)
	private TextView			tv_to_time;
	@ViewInject(R.id.tv_remark)
	private TextView			tv_remark;
	@ViewInject(R.id.tv_title_from)
	private TextView			tv_title_from;
	@ViewInject(R.id.tv_title_to)
	private TextView			tv_title_to;
	@ViewInject(R.id.tv_huozhu)
	private TextView tv_huozhu;
	@ViewInject(R.id.linear_goods_list)
	private LinearLayout linear_goods_list ;
	@ViewInject(R.id.linear_protocol)
	private LinearLayout linear_protocol ;

	/**
	 * Stays empty until the first successful load, so button taps before that match no branch in
	 * onClick and do nothing.
	 */
	private String				mStatus				= "";

	/**
	 * Set from the intent extra, so it is null if the extra is absent; sent as trans_number in
	 * both requests and passed to the event and report screens.
	 */
	private String				trans_no			= "";
	
	/**
	 * The four coordinates are kept as the strings the server sent and passed unchanged to the map
	 * screen; they stay null until a load succeeds.
	 */
	private String to_lon;
	
	private String to_lat;
	
	private String from_lon;
	
	private String from_lat;
	
	/**
	 * Copied from driver_freight in paint and handed to the goods list screen as "fee".
	 */
	private String totalFee;
	
	/**
	 * Bills from the last load; they are cast to Serializable when put into the goods list intent,
	 * so the parsed list object must be serializable.
	 */
	private List<Response.Data.Bills> mList = null;
	
	/**
	 * Shared by the navigation cases in onClick, and each case overwrites it before use.
	 */
	Intent i = null;
	
	@Override
	public String getName()
	{
		return TAG;
	}

	@Override
	public void initPages()
	{
		title.setText("运单详情");
		// Must be read before loadData, which sends it as the query key.
		trans_no = this.getIntent().getStringExtra(TRANS_NO);
		loadData();
	}

	private void loadData()
	{
		RequestParams params = new RequestParams();
		// The session token is read from the cache on every request rather than stored on the
		// activity.
		params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
		params.put("trans_number", trans_no); // 运单号
		ApiCaller.call(mContext, "v1/transports/id", params, false,true, true, new ApiCaller.AHandler(mContext, true, null, null)
		{
			@Override
			protected void onOk(String result)
			{
				// The base handler runs first, then the reply is logged and parsed.
				super.onOk(result);
				Log.e(TAG, result);
				try
				{
					Response response = JSON.parseObject(result, Response.class);
					// Only code "1000" counts as success; any other code is turned into a message
					// through Constant.getResult and shown in a dialog.
					if (response.code.equals("1000"))
					{
						// paint runs inside the try, so a reply without at_location, to_location
						// or truck throws there and ends in the parse-failure toast.
						paint(response);
					}
					else
					{
						DialogUtil.inform(mContext, new Constant().getResult(response.code));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					toastCenter("数据解析失败");
				}
			}
		});
	}

	private void paint(Response response)
	{
		// State used by later taps is stored before any view is touched.
		from_lat = response.data.at_location.lat;
		from_lon = response.data.at_location.lon;
		to_lat = response.data.to_location.lat;
		to_lon = response.data.to_location.lon;
		mStatus = response.data.status;
		tv_waybillno.setText("运单号：" + response.data.trans_number);
		// Kept for summitStatusChange, which sends it as pre_status_time with the next status
		// change.
		status_time = response.data.status_time;
		tv_dispatch_time.setText("派车时间：" + response.data.status_time);
		changeStatus(response.data.status);
		// The count arrives as a string and is shown with the unit appended, e.g. "3" becomes
		// "3条".
		tv_event_count.setText(response.data.reporting_total_count + "条");
		tv_title_from.setText(response.data.at_location.name);
		tv_title_to.setText(response.data.to_location.name);
		tv_from_city.setText(response.data.at_location.name);
		tv_from_address.setText(response.data.at_location.address);
        tv_from_time.setText(response.data.start_time);
        tv_to_city.setText(response.data.to_location.name);
		tv_to_address.setText(response.data.to_location.address);
		tv_to_time.setText(response.data.end_time);
		// Joins truck weight, length and type into one line, e.g. weight "10", length "9.6" and
		// type "厢式" give "10吨，9.6米，厢式".
		tv_remark.setText(response.data.truck.weight+"吨，"+response.data.truck.length+"米，"+response.data.truck.type);
		totalFee = response.data.driver_freight;
		mList = response.data.bills;
		// Runs last, after mStatus is set, so the button labels match the status that onClick will
		// switch on.
		changeBottomStatus(response.data.status);
	}


	/**
	 * The buttons are only hidden or restyled here and never reset, so after a reload into a later
	 * status any view hidden by an earlier status stays hidden, except the left button, which
	 * status "500" shows again. Status "200" keeps the layout defaults, and an unknown status
	 * changes nothing.
	 */
	private void changeBottomStatus(String status)
	{
		if (status.equals("200"))
		{
		}
		else if(status.equals("201"))
		{
			// In status 201 the right button is the only action, and onClick makes it submit
			// "300".
			btn_left.setVisibility(View.GONE);
			btn_right.setText("装车签到");
		}
		else if(status.equals("300"))
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setText("等待装车");
			// The disabled background and muted text match onClick, whose branch for 300 does
			// nothing.
			btn_right.setBackgroundResource(R.drawable.bg_orange_disable_radius);
			btn_right.setTextColor(Color.parseColor("#b4ac2b"));
		}
		else if(status.equals("301"))
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setText("等待货主通知发车");
			btn_right.setBackgroundResource(R.drawable.bg_orange_disable_radius);
			btn_right.setTextColor(Color.parseColor("#b4ac2b"));
			// The goods list section is first shown from status 301 on.
			linear_goods_list.setVisibility(View.VISIBLE);
		}
		else if(status.equals("400"))
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setText("确认发车");
			// Status 400 shows the protocol section, and the right button submits "500".
			linear_protocol.setVisibility(View.VISIBLE);
			linear_goods_list.setVisibility(View.VISIBLE);
		}
		else if(status.equals("500"))
		{
			// In status 500 the left button opens showExceptionDialog and the right button submits
			// "501".
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setText("异常上报");
			btn_left.setBackgroundResource(R.drawable.bg_orange_radius);
			btn_right.setText("送达签到");
			btn_right.setTextColor(Color.parseColor("#444444"));
			btn_right.setBackgroundResource(R.drawable.bg_orange_radius);
			linear_protocol.setVisibility(View.VISIBLE);
			linear_goods_list.setVisibility(View.VISIBLE);
		}
		else if(status.equals("501"))
		{
			btn_left.setVisibility(View.GONE);
			btn_right.setText("等待卸车");
			btn_right.setBackgroundResource(R.drawable.bg_orange_disable_radius);
			// Status 501 gets the same inert styling as 300 and 301, since onClick has an empty
			// branch for it.
			btn_right.setTextColor(Color.parseColor("#b4ac2b"));
			linear_protocol.setVisibility(View.VISIBLE);
			linear_goods_list.setVisibility(View.VISIBLE);
		}
		else if(status.equals("502"))
		{
			// Status 502 hides the whole bottom bar, so the order can take no further action here.
			bottom.setVisibility(View.GONE);
			linear_protocol.setVisibility(View.VISIBLE);
			linear_goods_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the status to one of six label images: 201 and 300 share one image, and so do 301 and
	 * 400. An unknown status leaves the previous image.
	 */
	private void changeStatus(String status)
	{
		if(status.equals("200"))
		{
			iv_status.setImageResource(R.drawable.lable_bg_status1);
		}
		else if(status.equals("201")||status.equals("300"))
		{
			iv_status.setImageResource(R.drawable.lable_bg_status2);
		}
		else if(status.equals("301") || status.equals("400"))
		{
			iv_status.setImageResource(R.drawable.lable_bg_status3);
		}
		else if(status.equals("500"))
		{
			iv_status.setImageResource(R.drawable.lable_bg_status4);
		}
		else if(status.equals("501"))
		{
			iv_status.setImageResource(R.drawable.lable_bg_status5);
		}
		else if(status.equals("502"))
		{
			iv_status.setImageResource(R.drawable.lable_bg_status6);
		}
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs each time the screen becomes visible, so the prompt comes back after the
		// user returns from settings without turning GPS on.
		if(!checkGPSSetting())
		{
			DialogUtil.inform(mContext, "请打开GPS提升定位准确度，方便您送货签到，现在开启？", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent i = new Intent();
					i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The settings screen is started with FLAG_ACTIVITY_NEW_TASK.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try
					{
						startActivity(i);
					}
					catch (ActivityNotFoundException ex)
					{
						// If the location settings screen cannot be found, the same intent is
						// retried with the general settings action; a second failure is ignored.
						i.setAction(Settings.ACTION_SETTINGS);
						try
						{
							startActivity(i);
						}
						catch (Exception e)
						{
						}
					}
				}
			}, new DialogInterface.OnClickListener()
			{
				// The negative button only closes the dialog, and the prompt shows again on the
				// next onStart.
				@Override
				public void onClick(DialogInterface dialog, int which)
				{}
			});
		}
	}

	private boolean checkGPSSetting()
	{
		// Only the GPS provider is checked, so network-based location being on does not stop the
		// prompt.
		LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * A single handler serves all listed views and dispatches on the view id.
	 */
	@Event({ 2131296316, 2131296920, 2131296492, 2131297072, 2131296907, 2131296809, 2131296897, 2131296335, 2131296340 })
	private void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				onBackPressed();
				break;
			case R.id.btn_left:
				// 拒绝接单
				if (mStatus.equals("200"))
				{
					DialogUtil.inform(mContext, "确定不接这笔运单？", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// "202" is sent only from this confirmation.
							summitStatusChange("202");
						}
					}, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							
						}
					});
				}
				// 异常上报
				else if(mStatus.equals("500"))
				{
					showExceptionDialog();
				}
				break;
			// The right button makes these changes: 200 to 201, 201 to 300, 400 to 500 and 500 to
			// 501. No branch here moves 300 to 301 or 301 to 400.
			case R.id.btn_right:
				// 接单
				if (mStatus.equals("200"))
				{
					summitStatusChange("201");
				}
				else if(mStatus.equals("201"))
				{
					summitStatusChange("300");
				}
				else if(mStatus.equals("300"))
				{}
				else if(mStatus.equals("301"))
				{}
				else if(mStatus.equals("400"))
				{
					summitStatusChange("500");
				}
				else if(mStatus.equals("500"))
				{
					summitStatusChange("501");
				}
				else if(mStatus.equals("501"))
				{}
				break;
			case R.id.rela_waybill_event:
				i = new Intent(mContext, WaybillEventActivity.class);
				// The event screen gets the order number under "TRANS_NO".
				i.putExtra("TRANS_NO", trans_no);
				startActivity(i);
				break;
			case R.id.from_map:
				i = new Intent(mContext, MapActivity.class);
				// The origin coordinates are sent as string extras, so they are null if the order
				// never loaded.
				i.putExtra("lon", from_lon);
				i.putExtra("lat", from_lat);
				startActivity(i);
				break;
			case R.id.to_map:
				i = new Intent(mContext, MapActivity.class);
				// Same map screen as above, but with the destination coordinates.
				i.putExtra("lon", to_lon);
				i.putExtra("lat", to_lat);
				startActivity(i);
				break;
			case R.id.rela_goods_list:
				i = new Intent(mContext, GoogsListActivity.class);
				i.putExtra("fee", totalFee);
				// Sends the fee and the bills list from the last paint.
				i.putExtra("list", (Serializable)mList);
				startActivity(i);
				break;
		}
	}

	/**
	 * These fields are reassigned on every showExceptionDialog call, and the cancel and grid
	 * listeners read the current dialog and gridView through them.
	 */
	Dialog dialog;
	View v;
	TextView tv_cancle;
	GridView gridView;
	SimpleAdapter adapter;
	
	private void showExceptionDialog()
	{
		// A new dialog and view are built on each call rather than reused.
		dialog = new Dialog(mContext, R.style.Dialog_Frame);
		v = getLayoutInflater().inflate(R.layout.choose_view, null);
		tv_cancle = (TextView) v.findViewById(R.id.tv_cancel);
		gridView = (GridView) v.findViewById(R.id.gridview);
		
		tv_cancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		// The list is rebuilt for each dialog; SimpleAdapter binds its "itemImage" and "itemText"
		// keys to the item image and text views.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		setGridViewDataSrc(list); 
		  adapter = new SimpleAdapter(mContext, list,
				  R.layout.layout_gridview_item, new String[]{"itemImage","itemText"}, new int[]{R.id.imageView_ItemImage,R.id.textView_ItemText});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridViewOnClickListener());
		dialog.setContentView(v);
		dialog.show();
	}
	
	/**
	 * 加载GridView用到的数据
	 * @param list
	 */
	private void setGridViewDataSrc(ArrayList<Map<String, Object>> list )
	{
		// Insertion order sets grid positions 0 to 7, and GridViewOnClickListener picks the report
		// screen by comparing these exact labels.
		list.add(MapUtil.createMap("堵车", R.drawable.abnormal_btn_01));
		list.add(MapUtil.createMap("异常天气", R.drawable.abnormal_btn_02));
		list.add(MapUtil.createMap("交通管制", R.drawable.abnormal_btn_03));
		list.add(MapUtil.createMap("查超", R.drawable.abnormal_btn_04));
		list.add(MapUtil.createMap("临时调度", R.drawable.abnormal_btn_05));
		list.add(MapUtil.createMap("车辆故障", R.drawable.abnormal_btn_06));
		list.add(MapUtil.createMap("货物问题", R.drawable.abnormal_btn_07));
		list.add(MapUtil.createMap("费用", R.drawable.abnormal_btn_08));
	}
	
	private class GridViewOnClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The dialog is dismissed before the report screen opens.
			dialog.dismiss();
			// getItem returns the map built in setGridViewDataSrc for that position, and the label
			// is read back from its "itemText" key.
			Map<String, Object> map = (Map<String, Object>)gridView.getAdapter().getItem(position);
			String text = (String)map.get("itemText");
			Intent i = null;
			if("堵车".equals(text))
			{
				 // Traffic jam and temporary dispatch open ModelOneActivity; the other six labels
				 // open ModelTwoActivity, each with its own "type" string.
				 i = new Intent(mContext, ModelOneActivity.class);
				 i.putExtra("type", "TYPE_TRAFFIC_JAM");
			}
			else if("异常天气".equals(text))
			{
				i = new Intent(mContext, ModelTwoActivity.class);
				i.putExtra("type", "TYPE_WEATHER");
			}
			else if("交通管制".equals(text))
			{
				i = new Intent(mContext, ModelTwoActivity.class);
				i.putExtra("type", "TYPE_TRAFFIC_CONTRAL");
			}
			else if("查超".equals(text))
			{
				i = new Intent(mContext, ModelTwoActivity.class);
				i.putExtra("type", "TYPE_OVERLAOD");
			}
			else if("临时调度".equals(text))
			{
				i = new Intent(mContext, ModelOneActivity.class);
				i.putExtra("type", "TYPE_DISPATCH");
			}
			else if("车辆故障".equals(text))
			{
				i = new Intent(mContext, ModelTwoActivity.class);
				i.putExtra("type", "TYPE_VEHICLE_PROBLEM");
			}
			else if("货物问题".equals(text))
			{
				i = new Intent(mContext, ModelTwoActivity.class);
				i.putExtra("type", "TYPE_GOODS_PROBLEM");
			}
			else if("费用".equals(text))
			{
				i = new Intent(mContext, ModelTwoActivity.class);
				i.putExtra("type", "TYPE_FEE");
			}
			
			// The order number is added after the branch, so every report screen receives it under
			// "trans_no".
			i.putExtra("trans_no", trans_no);
			startActivity(i);
		}
	}
	private String status_time;
	/**
	 * Submits a requested status for this order and reloads it after success.
	 */
	private void summitStatusChange(final String status)
	{
		RequestParams params = new RequestParams();
		params.put("token", mCache.getAsString(UniqueKey.TOKEN.toString()));
		params.put("trans_number", trans_no);
		// Besides the token and order number, the request carries the cached user name, the target
		// status and the status time from the last load.
		params.put("username", mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
		params.put("status", status);
		// status_time comes from the last paint, so it belongs to the most recently loaded state.
		params.put("pre_status_time", status_time);
		ApiCaller.call(mContext, "v1/transports/status/id", params, true,true, true, new ApiCaller.AHandler(mContext, true, null, null)
		{
			@Override
			protected void onOk(String result)
			{
				super.onOk(result);
				Log.e(TAG, result);
				try
				{
					SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
					if (response.code.equals("1000"))
					{
						// The reload starts only when the user presses the dialog button; it
						// refreshes mStatus and status_time, so the next tap works from the new
						// state.
						DialogUtil.inform(mContext, "提交成功！", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								loadData();
							}
						});
					}
					else
					{
						// Error codes are shown through Constant.getResult. Parse failures here
						// are only printed, with no toast as in loadData.
						DialogUtil.inform(mContext, new Constant().getResult(response.code));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * api响应对象
	 * 
	 */
	public static class Response
	{
		public String	code;
		public String	errmsg;
		public Data		data;

		public static class Data
		{
			public String				id;
			public String				trans_number;		// 运单编号
			public String				plate;				// 车牌
			public String				status_time;		// 状态更新时间
			public String				status;				// 订单状态
			public String				start_time;			// 起始时间
			public String				end_time;			// 结束时间
			public String				relay_location;		// 途径网点
			public String				note;				// 备注
			public String				fk_to_location_id;	// 网点
			public String				fk_at_location_id;	// 网点
			public String				fk_operator_id;		// 操作人
			public String				fk_driver_id;		// 司机
			public String				update_time;		// 更新时间
			public String				create_date;
			public String				create_time;
			public String				driver_freight;
            /**
             * The event count arrives as a string and is shown as is.
             */
            public String               reporting_total_count;
            public AtNetwork            at_location;
            public ToNetwork            to_location;
            public Truck                truck;
            /**
             * Passed whole to the goods list screen, which is why Bills implements Serializable.
             */
            public List<Bills>              bills;
			
            /**
             * Carries one bill's addresses, dates, weights, receipt data, account fields and
             * contact details. No field of it is read in this screen.
             */
            public static class Bills implements Serializable
            {
                public String          id;
                public String          at_address;         // 起运地的详细地址
                public String          to_address;         // 目的地的详细地址
                public String          at_segment_type;    // 起运地的所在地区
                public String          to_segment_type;    // 目的地的所在地区
                public String          at_date;            // 订单的预计起运日期
                public String          to_date;            // 订单的预计到达日期
                public String          update_time;        // 更新日期
                public String          create_time;        // 创建日期
                public String          xf_account;
                public String          note;               // 备注
                public String          yj_account;
                public String          dianf_account;
                public String          delivery_type;      // 交付方式
                public String          is_receipt;         // 是否有回单
                public String          receipt_number;     // 回单号
                public String          receipt_count;      // 回单数
                public String          cargo_total_volumn; // 总体积
                public String          cargo_total_weight; // 总重量
                public String          bill_number;        // 运单号
                public String          fk_operator_id;     // 操作人ID
                public String          fk_at_address_id;   // 起运地ID
                public String          fk_to_address_id;   // 目的地ID
                public String          fk_trans_number;    // 车辆运单号
                public String          consignor_name;
                public String          consignor_mobile;
                public String          consignor_phone;
                public String          consignor_email;
                public String          consignee_name;
                public String          consignee_mobile;
                public String          consignee_phone;
                public String          consignee_email;
                public String          total_account;
                public String          df_account;
                public String          hdf_account;
                public String          create_date;
            }
            
            /**
             * Only weight, length and type are read here, for the remark line.
             */
            public static class Truck
            {
                public String          plate;              //车牌号
                public String          length;             // 车辆长度 
                public String          weight;             // 车辆重量 
                public String          volume;             // 车辆体积 
                public String          type;               // 车辆类型 
                public String          id;
            }
            
            /**
             * Destination point: name, address and lat/lon are shown or passed to the map screen.
             */
            public  static class ToNetwork
            {
                public String        id ;
                public String        address ;
                public String        code ;
                public String        lat;
                public String        lon;
                public String        fk_city_code;
                public String        fk_area_code;
                public String        fk_province_code;
                public String        name;
                public String        road_address;
            }
            
            /**
             * Origin point with the same fields as ToNetwork; it fills the origin views and the
             * origin map button.
             */
            public  static class AtNetwork
            {
                public String        id ;
                public String        address ;
                public String        code ;
                public String        lat;
                public String        lon;
                public String        fk_city_code;
                public String        fk_area_code;
                public String        fk_province_code;
                public String        name;
                public String        road_address;
            }
		}

	}
}
