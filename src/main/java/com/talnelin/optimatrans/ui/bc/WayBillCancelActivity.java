/*
 * Lets the user cancel a waybill by choosing one of five reasons, and for "其他" (id 14) a typed
 * reason is also required. The selected reason id is kept in cancel_type, and every selection or
 * text change calls setBtnViewState to update the confirm button. Confirm sends the waybill number
 * from the intent, the reason id and the text through CallApiUtils. On success it shows the server
 * message, posts a WAYBILL_REFRESH event and closes.
 */
package com.talnelin.optimatrans.ui.bc;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.RadioAdapter;
import com.talnelin.optimatrans.adapter.RadioModel;
import com.talnelin.optimatrans.bean.ApiCallBack;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.SimpleResponse;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.util.CallApiUtils;
import com.talnelin.optimatrans.util.Utils;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 取消运单
 */
@ContentView(R.layout.activity_waybill_cancel)
public class WayBillCancelActivity extends BaseActivity {
	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.otherReasonInput)
	EditText otherReasonInput;
	@ViewInject(R.id.confirmBtn)
	TextView confirmBtn;
	@ViewInject(R.id.counterView)
	TextView counterView;

	/**
	 * Waybill number passed in by the caller under KeyConstant.TRANS_NUMBER.
	 */
	String trans_number = "";
	/**
	 * Id of the selected reason as a string, or "" when none is selected.
	 */
	String cancel_type = "";

	@Override
	protected void initPages() {
		onBackListener();
		trans_number = getIntent().getStringExtra(KeyConstant.TRANS_NUMBER);
		setTopTitle("取消运单");
		initSelectItems();

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存日志到本地
				saveLogToLocal("1_1_15");

				String otherReason = otherReasonInput.getText().toString();
				// Blocks submission when "14" is selected with no text; the text is not trimmed,
				// so spaces count as a reason.
				if ((cancel_type == null)
						|| (cancel_type.equals("14") && otherReason.equals(""))) {
					ToastUtils.showShort("请输入取消原因");
					return;
				}
				CallApiUtils.requestCancelWayBill(WayBillCancelActivity.this,
						trans_number, cancel_type, otherReason,
						new ApiCallBack() {
							@Override
							public void onSuccess(Object data) {
								ToastUtils.showShort(((SimpleResponse)data).errmsg);
								// Tells other screens over EventBus to reload waybills before this
								// one closes.
								EventBus.getDefault().post(new EventType("2", EventType.WAYBILL_REFRESH));
								finish();
							}

							@Override
							public void onFailed(String errmsg) {
								ToastUtils.showShort(errmsg);
							}
						});

			}
		});

		setBtnViewState();
	}

	/**
	 * Enables confirm only when a reason is selected and, for "14", the text is non-empty; e.g.
	 * choosing "14" disables it until one character is typed.
	 */
	private void setBtnViewState() {
		if (cancel_type.equals("")) {
			ViewUtils.setSubmitBtnState(confirmBtn, this, false);
		} else {
			String otherReason = otherReasonInput.getText().toString();
			if (cancel_type.equals("14") && otherReason.equals("")) {
				ViewUtils.setSubmitBtnState(confirmBtn, this, false);
			} else {
				ViewUtils.setSubmitBtnState(confirmBtn, this, true);
			}
		}
	}

	private void initSelectItems() {
		// Five of the seven labels are shown, in the list order below with "其他" last; the server
		// receives the long ids, not array positions.
		String[] items = new String[] { "信息填写有误", "实际未发车", "运输异常", "重复创单",
				"其他", "货物装载有误", "临时有事，无法发车" };

		ArrayList<RadioModel> list = new ArrayList<RadioModel>();
		list.add(new RadioModel(items[0], false, 10L));
		list.add(new RadioModel(items[3], false, 13L));
		list.add(new RadioModel(items[5], false, 15L));
		list.add(new RadioModel(items[6], false, 16L));
		list.add(new RadioModel(items[4], false, 14L));

		RadioAdapter adapter = new RadioAdapter(WayBillCancelActivity.this,
				list);
		adapter.setTextGravity(Gravity.CENTER_VERTICAL);
		adapter.setCheckResId(R.drawable.selected); // 被选中
		adapter.setMode(RadioAdapter.SINGLE_MODE); // 单选模式
		adapter.setMutexFirstItem(true); // 选中第一个 其他个忽略
		adapter.setCancleable(true); // 设置是否取消选中
		adapter.setBgColorResId(R.color.white); // 条目背景色
		adapter.setItemHeight(Utils.dip2px(this, 50));
		adapter.setUncheckResId(R.drawable.oval_shape); // 未被选中的样式

		listView.setAdapter(adapter);
		adapter.setListener(new RadioAdapter.OnClickListener() {
			@Override
			public void onClickItem(RadioModel model, int position) {
				// In cancellable single mode, tapping the selected item again reports null, which
				// clears the selection.
				if (model == null) {
					cancel_type = "";// 所有条目都没选中
				} else {
					cancel_type = "" + model.getId();
				}
				setBtnViewState();
			}
		});

		otherReasonInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the count over 100, e.g. "12/100", then rechecks the button because reason
				// "14" depends on this text.
				int count = s.toString().length();
				counterView.setText(count + "/100");
				setBtnViewState();
			}
		});

	}

	/**
	 * 主要用于关闭按钮点击事件
	 */
	private void onBackListener() {
		ImageView back = (ImageView) findViewById(R.id.back);
		// The layout may lack a back view, so the listener is attached only when one is found.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		// Every key press is consumed; only back acts, closing the screen without cancelling.
		return true;
	}

	protected void onBack() {
		finish();
	}
}
