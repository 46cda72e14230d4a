/*
 * Receives JPush broadcasts and turns them into app actions. onReceive first pulls trans_number
 * and push_type from the EXTRA JSON, along with the alert and title, then dispatches on the intent
 * action. On NOTIFICATION_RECEIVED it switches on push_type to show dialogs, store a message
 * through setBaseDB and saveMsgData, post EventBus events and play sounds. On NOTIFICATION_OPENED
 * it either logs out or opens a screen. Logout is never done here directly: exit only posts an
 * EventBus event, and mCache, set on each onReceive, is read later by saveMsgData and by dialog
 * callbacks.
 */
package com.talnelin.optimatrans.receiver;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.bean.MsgBean;
import com.talnelin.optimatrans.customview.OnDiaClickListener;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.qiyukf.QiYuKFManager;
import com.talnelin.optimatrans.ui.LoginActivity;
import com.talnelin.optimatrans.ui.v04.WaybillDetailV04;
import com.talnelin.optimatrans.ui.v120.MainActivity;
import com.talnelin.optimatrans.ui.v120.ScanBindVehicleActivity;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.BaseAppHelper;
import com.talnelin.optimatrans.util.CustomDialog;
import com.talnelin.optimatrans.util.DateUtils;
import com.talnelin.optimatrans.util.JumpUtils;
import com.talnelin.optimatrans.util.Utils;
import com.talnelin.optimatrans.util.ViewUtils;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";
	/**
	 * Action of the broadcast that setBaseDB sends after each stored message, so screens listening
	 * for it learn that a message was added.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.talnelin.optimatrans.MESSAGE_RECEIVED_ACTION";
	/**
	 * Reassigned at the start of each onReceive; the dialog listeners created there read it when
	 * they are clicked, not when they are created.
	 */
	private ACache mCache;

	@Override
	public void onReceive(final Context context, Intent intent) {
		mCache = ACache.get(context);
		Bundle bundle = intent.getExtras();
		// The extras must be non-null, because printBundle here and the loop below both call
		// bundle.keySet().
		Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		// Empty-string defaults let the later switch and equals calls run without null checks when
		// a key is absent.
		String transNumber =  "";
        String push_type = "";
        String title = "";
        String alert = "";
        // Fields are collected for every action; if EXTRA lacks push_type, it stays "" and falls
        // to the default branches below.
        for (String key : bundle.keySet()) {
            switch (key) {
                case "cn.jpush.android.EXTRA":
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.e(TAG, "This message has no Extra data");
                        // continue advances the outer key loop, so an empty EXTRA leaves
                        // transNumber and push_type as "".
                        continue;
                    }
                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
						@SuppressWarnings("unchecked")
						Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next();
                            // Only trans_number and push_type are taken and other keys are
                            // ignored; optString turns numbers into strings, so a numeric
                            // push_type 3 becomes "3".
                            if (myKey.equals("trans_number")) {
                                transNumber = json.optString(myKey);
                            }
                            if (myKey.equals("push_type")) {
                                push_type = json.optString(myKey);
                            }
                        }
                    } catch(JSONException e) {
                        Log.e(TAG, "Get message extra JSON error!");
                    }
                    break;
				case "cn.jpush.android.ALERT":
					alert = bundle.getString("cn.jpush.android.ALERT");
					break;
				case "cn.jpush.android.NOTIFICATION_CONTENT_TITLE":
					title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
					break;
				default:break;
            }
        }
		Log.e(TAG,"Get push_type = " + push_type);
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			/**
			 * push_type
			 * 1 => 司机师傅，车牌已经被其他师傅绑定走了，需要重新绑定，才能查看更多运单
			 * 2 => 保存推送的标题和内容
			 * 3 => 派件提醒，运单已完成
			 * 4 => 账号已在其他手机登录，需要重新登录
			 * 7 => 解绑
			 * 8 => 绑定
			 * 9 => 注销
			 * 10=> 运单已被取消 ---
			 * 11=> 运单取消成功
			 * 12=> 可以开车--刷新界面
			 * 13=> 运单创建成功
			 * 14=> 预计到达时间有更新
			 */
			switch (push_type) {
				// When bo is true the listener opens ScanBindVehicleActivity tagged FROM_MAIN;
				// when bo is false it returns to MainActivity if a token is cached, else to
				// LoginActivity.
				case "1":// 绑定被顶
					JumpUtils.onBack(BaseAppHelper.getActivity(),false,"", "司机师傅，车牌已经被其他师傅绑定走了，需要重新绑定，才能查看更多运单", "重新绑定", "我知道了", new OnDiaClickListener() {
						@Override
						public void setClick(DialogFragment fragment, boolean bo) {
							try {
								fragment.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bo) {
								try {
									Intent intent = new Intent(BaseAppHelper.getActivity(),ScanBindVehicleActivity.class);
									// NEW_TASK is required because context is the receiver's
									// context, not an Activity; CLEAR_TOP drops activities stacked
									// above an existing instance.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra(UniqueKey.SCAN.toString(),"FROM_MAIN");
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
									// Login state is judged only by whether a non-empty TOKEN is
									// cached at click time.
									if (!TextUtils.isEmpty(mCache.getAsString(UniqueKey.TOKEN.toString()))) {
										intent.setClass(context, MainActivity.class);
									} else {
										intent.setClass(context, LoginActivity.class);
									}
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					break;
				case "2":// 保存推送消息
					// Every stored message uses type "0"; this case keeps the pushed title and
					// alert exactly as they arrived.
					setBaseDB("0",transNumber,title,alert);
					break;
				case "3":// 运单完成
					Log.e(TAG, "onReceive: push_type = 3运单完成");
					//取消异常自动回调
					String inputType = mCache.getAsString(UniqueKey.INPUT_TYPE.toString());
					// The cancel event is posted only when INPUT_TYPE is cached as exactly "0"; a
					// null, empty or other value skips it.
					if(!TextUtils.isEmpty(inputType)) {
						if(inputType.equals("0")) {
							EventBus.getDefault().post(new EventType("ACTION_CANCEL_EXCEPTION_AUTO"));
						}
					}
					// Stores a fixed title and a body built from the number; for example, A001
					// gives 运单A001货物已送达.
					setBaseDB("0",transNumber,"运单已完成", "运单" + transNumber + "货物已送达");
					EventBus.getDefault().post(new EventType("2", EventType.SWITCH_FRAGMENT));
					EventBus.getDefault().post(new EventType("1", EventType.WAYBILL_REFRESH));
					EventBus.getDefault().post(new EventType("1", EventType.MANUAL_ARRIVE_CAR));
					Utils.playMusic(context, R.raw.end_success);
					break;
				case "4":
					// QiYuKFManager.logout runs at once, before the dialog appears, while exit
					// waits for the dialog to report bo true.
					QiYuKFManager.logout();
					JumpUtils.onBack(BaseAppHelper.getActivity(), false, "下线通知", "您的账号已在其他手机登录", "返回登录", "", new OnDiaClickListener() {
						@Override
						public void setClick(DialogFragment fragment, boolean bo) {
							try {
								fragment.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bo) {
								exit();
							}
						}
					});
					break;
				case "7": {// 解绑
					// Closing the dialog runs exit through the Runnable; the title, the subtitle
					// (the pushed alert) and the image are set on the dialog after
					// showCustomDialog returns.
					CustomDialog customDialog = ViewUtils.showCustomDialog(BaseAppHelper.getActivity(), R.layout.layout_dialog_custom_commen_, 290, 285, new Runnable() {
						@Override
						public void run() {
							exit();
						}
					});
					((TextView)customDialog.findViewById(R.id.title)).setText("账号已被解绑");
					((TextView)customDialog.findViewById(R.id.subTitle)).setText(alert);
					((ImageView) customDialog.findViewById(R.id.topImg)).setImageResource(R.mipmap.ic_unbind);
					break;
				}
				case "8": {// 绑定
					// Same layout and size as case 7; only the title text and the top image
					// differ.
					CustomDialog customDialog = ViewUtils.showCustomDialog(BaseAppHelper.getActivity(), R.layout.layout_dialog_custom_commen_, 290, 285, new Runnable() {
						@Override
						public void run() {
							exit();
						}
					});
					((TextView)customDialog.findViewById(R.id.title)).setText("账号已被绑定");
					((TextView)customDialog.findViewById(R.id.subTitle)).setText(alert);
					((ImageView) customDialog.findViewById(R.id.topImg)).setImageResource(R.mipmap.ic_bind);
					break;
				}
				case "9":// 注销
					// Like case 4 but without the QiYu logout; exit runs only when bo is true.
					JumpUtils.onBack(BaseAppHelper.getActivity(), false, "账号注销", "您的司机账号已被注销！如有疑问，请联系客服", "确定", "", new OnDiaClickListener() {
						@Override
						public void setClick(DialogFragment fragment, boolean bo) {
							try {
								fragment.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bo) {
								exit();
							}
						}
					});
					break;
				case "10":// 运单被取消
					// Unlike case 3, INPUT_TYPE is not checked and no MANUAL_ARRIVE_CAR event is
					// posted.
					setBaseDB("0",transNumber, "运单已被取消", "运单" + transNumber + "已被调度取消");
					EventBus.getDefault().post(new EventType("2", EventType.SWITCH_FRAGMENT));
					EventBus.getDefault().post(new EventType("1", EventType.WAYBILL_REFRESH));
					Utils.playMusic(context, R.raw.waybill_close);
					break;
				case "11":// 运单取消成功
					setBaseDB("0",transNumber, "运单取消成功", "运单" + transNumber + "已取消成功");
					break;
				case "12":// 可以开车--刷新界面
					// Nothing is stored for this type, so it is absent from the ACTION_REFRESH
					// list below.
					EventBus.getDefault().post(new EventType("1", EventType.WAYBILL_REFRESH));
					EventBus.getDefault().post(new EventType("1", EventType.MANUAL_START_CAR));
					Utils.playMusic(context, R.raw.start_success);
					break;
				case "13":// 运单创建成功
					setBaseDB("0",transNumber,"运单创建成功", "恭喜您，运单创建成功，运单号为" + transNumber + "。");
					break;
				case "14":// 预计到达时间有更新
					// Only a sound and a waybill refresh; no message is stored.
					Utils.playMusic(context, R.raw.expect_arrive_time_has_update);
					EventBus.getDefault().post(new EventType("1", EventType.WAYBILL_REFRESH));
					break;
				default:
					break;
			}
			// These are exactly the types that call setBaseDB, so each stored waybill message also
			// triggers ACTION_REFRESH, sent through the receiver's context rather than the current
			// activity.
			if (push_type.equals("3") || push_type.equals("2") || push_type.equals("10") ||
					push_type.equals("11")||push_type.equals("13")){// 运单相关
				Intent mIntent = new Intent();
				mIntent.setAction("com.talnelin.optimatrans.ACTION_REFRESH");
				context.sendBroadcast(mIntent);
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			/**
			 * push_type
			 *
			 * 4/7/8/9 => 直接退出登录
			 * 2/14 => 跳转至首页
			 * 其他 => 有运单号则跳转至运单详情，否则跳转至首页
			 */
			switch (push_type) {
				// Opening any of these notifications calls exit at once with no dialog, unlike the
				// received branch.
				case "4":
				case "7":
				case "8":
				case "9": //直接退出登录
					Log.d(TAG, "push_type=4 用户退出登录");
					exit();
					break;
				case "2":
				case "14": {
					try {
						Intent intent2 = new Intent(context, MainActivity.class);
						// The whole push bundle is forwarded so MainActivity receives the original
						// push extras.
						intent2.putExtras(bundle);
						intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					// With no waybill number the default falls back to MainActivity, the same as
					// types 2 and 14.
					if (!TextUtils.isEmpty(transNumber)) {
						try {
							// transNumber is non-empty here, so substring(0, 1) stays in range;
							// for example, A1001 opens WaybillDetailV04 with TRANS_NO, while B1001
							// goes through JumpUtils.
							if (transNumber.substring(0, 1).equals("A")) {
								Intent intent3 = new Intent(context, WaybillDetailV04.class);
								intent3.putExtra("TRANS_NO", transNumber);
								intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent3);
							} else {
								JumpUtils.goToBLineWayBillDetailActivity(context, transNumber);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Intent intent2 = new Intent(context, MainActivity.class);
							intent2.putExtras(bundle);
							intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Defaults to false when the extra is missing.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Only posts ACTION_CANCEL_EXCEPTION_EXIT; the actual logout is left to whichever subscriber
	 * handles that event.
	 */
	protected void exit() {
		EventBus.getDefault().post(new EventType("ACTION_CANCEL_EXCEPTION_EXIT"));
	}

	// ===========消息内容保存============================================================
	private void setBaseDB(String type, String transNumber, String title, String alert) {
		// The save always runs, while the broadcast needs a current activity and is skipped when
		// BaseAppHelper has none; a failed save is swallowed in saveMsgData, so the broadcast
		// still goes out.
		saveMsgData(type,transNumber,title, alert);
		Intent intent = new Intent();
		intent.setAction(MESSAGE_RECEIVED_ACTION);
		try {
			if (BaseAppHelper.getActivity() != null) {
				BaseAppHelper.getActivity().sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connector.getDatabase has LitePal open or create the database before save. The id is the
	 * timestamp cast to int, which keeps only its low 32 bits, while time stores the full long,
	 * and any exception is printed and dropped, leaving no record.
	 */
	private void saveMsgData(String type, String transNumber, String title, String alert) {
		try {
			Connector.getDatabase();
			MsgBean msgBean = new MsgBean();
			msgBean.setIsRead("0");
			msgBean.setId((int) DateUtils.dateTolong());
			msgBean.setType(type);
			// Messages are tagged with whichever user name is cached at the moment the push
			// arrives.
			msgBean.setUserName(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
			msgBean.setTitle(title);// 消息的标题
			msgBean.setContent(alert);
			msgBean.setTime(DateUtils.dateTolong());
			msgBean.setWaybillNo(transNumber);
			msgBean.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打印所有的Intent extra数据
	private static String printBundle(Bundle bundle) {
		// NOTIFICATION_ID and CONNECTION_CHANGE are read with their typed getters because they are
		// not strings; every other key is read with getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			switch (key) {
				case "cn.jpush.android.NOTIFICATION_ID":
					sb.append("\nkey:");
					sb.append(key);
					sb.append(", value:");
					sb.append(bundle.getInt(key));
					break;
				case "cn.jpush.android.CONNECTION_CHANGE":
					sb.append("\nkey:");
					sb.append(key);
					sb.append(", value:");
					sb.append(bundle.getBoolean(key));
					break;
				case "cn.jpush.android.EXTRA":
					if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
						Log.i(TAG, "This message has no Extra data");
						// An empty EXTRA is skipped without appending anything.
						continue;
					}

					try {
						JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
						@SuppressWarnings("unchecked")
						Iterator<String> it = json.keys();

						while (it.hasNext()) {
							String myKey = it.next();
							// Each extra JSON entry gets its own line, for example
							// key:cn.jpush.android.EXTRA, value: [push_type - 3].
							sb.append("\nkey:");
							sb.append(key);
							sb.append(", value: [");
							sb.append(myKey);
							sb.append(" - ");
							sb.append(json.optString(myKey));
							sb.append("]");
						}
					} catch(JSONException e) {
						Log.e(TAG, "Get message extra JSON error!");
					}

					break;
				default:
					sb.append("\nkey:");
					sb.append(key);
					sb.append(", value:");
					sb.append(bundle.getString(key));
					break;
			}
		}
		return sb.toString();
	}
}
