/*
 * Shows one delivery order loaded from the server and lets the user pick it up, give up a grabbed
 * order, sign off a recipient with a receipt code, call the sender or a recipient, and open
 * related screens. Each server request (load, give up, pick up, sign) runs on its own worker
 * thread and posts one Message to mHandler, whose main-thread code updates the views, re-enables
 * buttons or leaves the screen. The workers and the handler share the static g_strRetMsg and the
 * field unit, which stays null until the first load arrives. The order status decides which panels
 * show, and in two statuses a MyCount countdown reloads the order when it ends.
 */
package com.peldevel.app;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.ImageLoader;
import com.common.manage.UniComm;
import com.common.unit.OrderToAddressUnit;
import com.common.unit.OrderUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends CommActionBarActivity {
	protected static final String TAG = "zhuang__OrderDetailsActivity";
	private Context mContext;
	private Handler mHandler = null;
	private Button btnRight;
	/**
	 * Order id from the "id" extra, sent as the "id" parameter of all four server requests; the
	 * right button passes unit.getId() instead.
	 */
	private String nId = "0";
	/**
	 * Tab index from the "tab" extra, passed on only to the evaluation and top-up screens; returns
	 * to MainActivity use the fixed tabs 0 and 1.
	 */
	private int mTab = 0;
	/**
	 * True until the first countdown starts. Later reloads of an order in the same status never
	 * start a second timer, so a timer that is already running keeps counting. A pickup cancels
	 * the 5-minute timer and sets it again, so status 7 starts the 60-minute one.
	 */
	private boolean bNew = true;
	/**
	 * Countdown for status 6 or 7, null until one starts; it is cancelled after a successful
	 * pickup and in onDestroy so its reloads stop.
	 */
	private MyCount mc;

	private ImageView ItemImage;
	private ImageView imgTel;
	private ImageView imgPhone1;
	private ImageView imgPhone2;
	private ImageView imgPhone3;
	private ImageView imgOrderToAddress1;
	private ImageView imgOrderToAddress2;
	private ImageView imgOrderToAddress3;

	private LinearLayout layout_status;

	private LinearLayout layout_recv;
	private LinearLayout layout_cancel;
	private LinearLayout layout_received;

	private LinearLayout layout_61;
	private LinearLayout layout_62;
	private LinearLayout layout_63;
	private LinearLayout layout_9;

	private Button btnOrderRecv;
	private Button btnOrderCancel;
	private Button btnReceived;

	private TextView tvOrderNumber;
	private TextView tvOrderStatus;
	private TextView tvOrderGap;
	private TextView tvOrderTime;

	private TextView tvOrderCod;
	private TextView tvOrderFreight;
	private TextView tvOrderTips;

	private TextView tvOrderLevel;
	private TextView tvOrderShipper;

	private TextView tvOrderFromAddress;
	private TextView tvOrderFromInfo;

	private View view_61;
	private TextView tvOrderToAddress1;
	private TextView tvOrderToInfo1;

	private View view_62;
	private TextView tvOrderToAddress2;
	private TextView tvOrderToInfo2;

	private View view_63;
	private TextView tvOrderToAddress3;
	private TextView tvOrderToInfo3;

	/**
	 * Latest order from ORDER_GET_ROW_FINISH, assigned only on the main thread; every click
	 * handler checks it for null because it stays null until the first load arrives.
	 */
	private OrderUnit unit = null;
	/**
	 * Serial number of the recipient last chosen in the sign dialog; the request itself sends
	 * whatever is in the serial field when the user confirms.
	 */
	String strSN = "0";
	/**
	 * Index into the recipient list for the radio button last checked in the sign dialog: 0, 1 or
	 * 2.
	 */
	int nSelect = 0;
	/**
	 * Static result text shared by every worker thread and the handler: each worker clears it and
	 * sets it, and the handler's success branches toast it after the message arrives.
	 */
	private static String g_strRetMsg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);

		ExitApplication.getInstance().addActivity(this);

		// Reads the order id and the tab; getInt gives 0 when "tab" is absent, and the extras
		// bundle is used without a null check, so callers must start this screen with extras.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		nId = bundle.getString("id");
		mTab = bundle.getInt("tab");
		if (CommonUtil.bLog) {
			Log.i(TAG, Integer.toString(mTab));
		}
		
		mContext = this;

		// Right-hand button opens OrderThreeActivity for this order; it stays hidden except in
		// statuses 6 and 7, so unit is already loaded whenever it can be tapped.
		btnRight = (Button) findViewById(R.id.right_btn);
		btnRight.setCompoundDrawables(null, null, null, null);
		btnRight.setText("定位");
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the server's id from unit rather than nId, and finishes this screen so
				// Back from the next one does not return here.
				Intent intent = new Intent(mContext, OrderThreeActivity.class);
				intent.putExtra("id", unit.getId());
				startActivity(intent);
				OrderDetailsActivity.this.finish();	
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		ItemImage = (ImageView) findViewById(R.id.ItemImage);
		imgTel = (ImageView) findViewById(R.id.imgTel);
		imgPhone1 = (ImageView) findViewById(R.id.imgPhone1);
		imgPhone2 = (ImageView) findViewById(R.id.imgPhone2);
		imgPhone3 = (ImageView) findViewById(R.id.imgPhone3);
		imgOrderToAddress1 = (ImageView) findViewById(R.id.imgOrderToAddress1);
		imgOrderToAddress2 = (ImageView) findViewById(R.id.imgOrderToAddress2);
		imgOrderToAddress3 = (ImageView) findViewById(R.id.imgOrderToAddress3);

		layout_status = (LinearLayout) findViewById(R.id.layout_status);
		layout_61 = (LinearLayout) findViewById(R.id.layout_61);
		layout_62 = (LinearLayout) findViewById(R.id.layout_62);
		layout_63 = (LinearLayout) findViewById(R.id.layout_63);
		view_61 = findViewById(R.id.view_61);
		view_62 = findViewById(R.id.view_62);
		view_63 = findViewById(R.id.view_63);

		layout_recv = (LinearLayout) findViewById(R.id.layout_recv);
		layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		layout_received = (LinearLayout) findViewById(R.id.layout_received);
		layout_9 = (LinearLayout) findViewById(R.id.layout_9);

		btnOrderRecv = (Button) findViewById(R.id.btnOrderRecv);
		btnOrderCancel = (Button) findViewById(R.id.btnOrderCancel);

		btnReceived = (Button) findViewById(R.id.btnReceived);

		// Every action panel and recipient row starts hidden; the first ORDER_GET_ROW_FINISH shows
		// only the ones the status and recipient count call for.
		layout_recv.setVisibility(View.GONE);
		layout_cancel.setVisibility(View.GONE);
		layout_received.setVisibility(View.GONE);

		layout_61.setVisibility(View.GONE);
		view_61.setVisibility(View.GONE);
		layout_62.setVisibility(View.GONE);
		view_62.setVisibility(View.GONE);
		layout_63.setVisibility(View.GONE);
		view_63.setVisibility(View.GONE);

		tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
		tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
		tvOrderGap = (TextView) findViewById(R.id.tvOrderGap);
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);

		tvOrderLevel = (TextView) findViewById(R.id.tvOrderLevel);
		tvOrderShipper = (TextView) findViewById(R.id.tvOrderShipper);

		tvOrderFromAddress = (TextView) findViewById(R.id.tvOrderFromAddress);
		tvOrderFromInfo = (TextView) findViewById(R.id.tvOrderFromInfo);

		tvOrderToAddress1 = (TextView) findViewById(R.id.tvOrderToAddress1);
		tvOrderToInfo1 = (TextView) findViewById(R.id.tvOrderToInfo1);

		tvOrderToAddress2 = (TextView) findViewById(R.id.tvOrderToAddress2);
		tvOrderToInfo2 = (TextView) findViewById(R.id.tvOrderToInfo2);

		tvOrderToAddress3 = (TextView) findViewById(R.id.tvOrderToAddress3);
		tvOrderToInfo3 = (TextView) findViewById(R.id.tvOrderToInfo3);

		tvOrderCod = (TextView) findViewById(R.id.tvOrderCod);
		tvOrderFreight = (TextView) findViewById(R.id.tvOrderFreight);
		tvOrderTips = (TextView) findViewById(R.id.tvOrderTips);

		// 查看评价
		layout_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unit == null) {
					Toast.makeText(mContext, "无法获取订单信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only an evaluated order (status 9) opens the evaluation screen; in any other
					// status a tap turns off clicks on this row until a reload finds status 9.
					if (unit.getOrder_status() == 9) {
						Intent intent = new Intent(mContext,
								OrderEvaluationActivity.class);
						intent.putExtra("id", nId);
						intent.putExtra("tab", mTab);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						layout_status.setClickable(false);
					}
				}
			}
		});

		// 我要揽件
		btnOrderRecv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unit == null) {
					Toast.makeText(mContext, "无法获取订单信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The balance is stored as text in "user_info"; an empty value ends in the
					// insufficient-balance toast.
					SharedPreferences preferences = mContext
							.getSharedPreferences("user_info",
									Context.MODE_PRIVATE);
					String strBalance = preferences.getString(
							"balance", "");
					// A stored balance must be numeric text for Double.parseDouble to read it.
					if (CommFunction.isNotEmpty(strBalance)) {
						double dBalance = Double.parseDouble(strBalance);
						// For a cash-on-delivery order ("1") the balance must be at least the cod
						// amount: with a balance of 30.5 and cod 50 the top-up dialog appears,
						// with cod 20 or 30.5 the pickup confirmation appears. Orders without cod
						// skip the comparison.
						if ("1".equals(unit.getIs_cod())) {
							// 需要垫付
							double dCod = unit.getCod();
							if (dBalance < dCod) {
								AlertDialog.Builder builder = new Builder(
										OrderDetailsActivity.this);
								builder.setTitle("提示");
								builder.setIcon(android.R.drawable.ic_dialog_alert);
								builder.setMessage("此订单需要代收货款,\n您的账户余额必须高于货款才能揽货,\n请您先到账户余额页面进行充值.");
								builder.setPositiveButton(
										"马上去充",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Disabled before leaving for the top-up screen;
												// onRestart turns it back on when the user returns.
												btnOrderRecv
														.setClickable(false);
												Intent intent = new Intent(
														mContext,
														MoneyInActivity.class);
												intent.putExtra("tab", mTab);
												startActivity(intent);
												overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
											}
										}).setNegativeButton(
										"暂不充值",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
								Dialog dialog = builder.create();
								dialog.show();
							} else {
								AlertDialog.Builder builder = new Builder(
										OrderDetailsActivity.this);
								builder.setTitle("提示");
								builder.setIcon(android.R.drawable.ic_dialog_alert);
								builder.setMessage("请确定您已经拿到货物再揽货,\n若揽货后1小时内未送到会扣除您的信用值.");
								builder.setPositiveButton(
										"是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Blocks repeat taps while setFreight runs;
												// ORDER_SET_FREIGHT_FINISH re-enables it, and an
												// error leaves the screen through onBackPressed.
												btnOrderRecv
														.setClickable(false);
												setFreight();
											}
										}).setNegativeButton(
										"否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});

								Dialog dialog = builder.create();
								dialog.show();
							}

						} else {
							AlertDialog.Builder builder = new Builder(
									OrderDetailsActivity.this);
							builder.setTitle("提示");
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setMessage("请确定您已经拿到货物再揽货,\n若揽货后1小时内未送到会扣除您的信用值.");
							builder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same confirmation path as the covered-cod case
											// above: disable the button, then send the pickup
											// request.
											btnOrderRecv.setClickable(false);
											setFreight();
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});

							Dialog dialog = builder.create();
							dialog.show();
						}
					} else {

						Toast.makeText(mContext, "您的账号余额不足，无法揽货",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		// 放弃揽件
		btnOrderCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unit == null) {
					Toast.makeText(mContext, "无法获取订单信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Giving up needs only a confirmation, with no balance check.
					AlertDialog.Builder builder = new Builder(
							OrderDetailsActivity.this);
					builder.setTitle("提示");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage("此时放弃抢单会扣除您的信用值,\n您真的要放弃抢单吗？");
					builder.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Disabled while setCancelCapture runs; success finishes the
									// screen and opens MainActivity on tab 0, while an error
									// re-enables it before the screen is left.
									btnOrderCancel.setClickable(false);
									setCancelCapture();
								}
							}).setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				}
			}

		});

		// 确认签收
		btnReceived.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unit == null) {
					Toast.makeText(mContext, "无法获取订单信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					View layout = LayoutInflater.from(
							OrderDetailsActivity.this).inflate(
							R.layout.layout_order_sign, null);
					// The dialog's two fields: the recipient serial number, prefilled from the
					// chosen recipient, and the receipt code the user types.
					final EditText etSN = (EditText) layout
							.findViewById(R.id.etSN);
					final EditText etCode = (EditText) layout
							.findViewById(R.id.etCode);

					final RadioGroup radioToSelectGroup = (RadioGroup) layout
							.findViewById(R.id.radioToSelectGroup);
					// The list is read once per dialog and captured by the radio listener, so a
					// reload while the dialog is open does not change what the listener indexes.
					final ArrayList<OrderToAddressUnit> listTo = unit
							.getTo_address_info();
					RadioButton radioToSelect1 = (RadioButton) layout
							.findViewById(R.id.radioToSelect1);
					RadioButton radioToSelect2 = (RadioButton) layout
							.findViewById(R.id.radioToSelect2);
					RadioButton radioToSelect3 = (RadioButton) layout
							.findViewById(R.id.radioToSelect3);
					// Only counts 1 to 3 are handled, matching the three radio buttons; any other
					// count leaves the radios as the layout defines them and the serial field
					// empty.
					int nCount = listTo.size();
					switch (nCount) {
					case 1:
						radioToSelect1.setVisibility(View.VISIBLE);
						radioToSelect1.setText(listTo.get(0).getTo_name());
						radioToSelect1.setChecked(true);
						radioToSelect2.setVisibility(View.GONE);
						radioToSelect3.setVisibility(View.GONE);
						etSN.setText(listTo.get(0).getSn());
						break;
					case 2:
						radioToSelect1.setVisibility(View.VISIBLE);
						radioToSelect2.setVisibility(View.VISIBLE);
						radioToSelect3.setVisibility(View.GONE);
						radioToSelect1.setText(listTo.get(0).getTo_name());
						radioToSelect2.setText(listTo.get(1).getTo_name());

						// Recipients already signed ("1") are hidden, and the first unsigned one
						// ("0") is checked and its serial prefilled. When both have signed,
						// nothing is checked and the serial field stays empty.
						if ("1".equals(listTo.get(0).getIs_sign())) {
							radioToSelect1.setVisibility(View.GONE);
						}
						if ("1".equals(listTo.get(1).getIs_sign())) {
							radioToSelect2.setVisibility(View.GONE);
						}
						if ("0".equals(listTo.get(0).getIs_sign())) {
							radioToSelect1.setChecked(true);
							etSN.setText(listTo.get(0).getSn());
						} else if ("0".equals(listTo.get(1).getIs_sign())) {
							radioToSelect1.setVisibility(View.GONE);
							radioToSelect2.setChecked(true);
							etSN.setText(listTo.get(1).getSn());
						}
						break;
					case 3:
						radioToSelect1.setVisibility(View.VISIBLE);
						radioToSelect2.setVisibility(View.VISIBLE);
						radioToSelect3.setVisibility(View.VISIBLE);
						radioToSelect1.setText(listTo.get(0).getTo_name());
						radioToSelect2.setText(listTo.get(1).getTo_name());
						radioToSelect3.setText(listTo.get(2).getTo_name());
						if ("1".equals(listTo.get(0).getIs_sign())) {
							radioToSelect1.setVisibility(View.GONE);
						}
						if ("1".equals(listTo.get(1).getIs_sign())) {
							radioToSelect2.setVisibility(View.GONE);
						}
						if ("1".equals(listTo.get(2).getIs_sign())) {
							radioToSelect3.setVisibility(View.GONE);
						}
						// Example: is_sign values "1", "0", "0" hide radio 1, check radio 2 and
						// fill in the second recipient's serial; radio 3 stays visible so the user
						// can switch to it.
						if ("0".equals(listTo.get(0).getIs_sign())) {
							radioToSelect1.setChecked(true);
							etSN.setText(listTo.get(0).getSn());
						} else if ("0".equals(listTo.get(1).getIs_sign())) {
							radioToSelect1.setVisibility(View.GONE);
							radioToSelect2.setChecked(true);
							etSN.setText(listTo.get(1).getSn());
						} else if ("0".equals(listTo.get(2).getIs_sign())) {
							radioToSelect1.setVisibility(View.GONE);
							radioToSelect2.setVisibility(View.GONE);
							radioToSelect3.setChecked(true);
							etSN.setText(listTo.get(2).getSn());
						}
						break;
					}

					// The setChecked calls above run before this listener is attached, so they do
					// not reach it, which is why the serial was written directly. From here on,
					// each user choice maps the radio id to an index and copies that recipient's
					// serial into the field.
					radioToSelectGroup
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									final RadioButton button = (RadioButton) OrderDetailsActivity.this
											.findViewById(checkedId);
									switch (checkedId) {
									case R.id.radioToSelect1:
										nSelect = 0;
										break;
									case R.id.radioToSelect2:
										nSelect = 1;
										break;
									case R.id.radioToSelect3:
										nSelect = 2;
										break;
									}
									strSN = listTo.get(nSelect).getSn();
									etSN.setText(strSN);
								}
							});

					// Both fields accept only the digits 0 to 9 and bring up a phone-style keypad.
					etSN.setKeyListener(new NumberKeyListener() {
						@Override
						public int getInputType() {
							return android.text.InputType.TYPE_CLASS_PHONE;
						}

						@Override
						protected char[] getAcceptedChars() {
							char[] numberChars = { '1', '2', '3', '4', '5',
									'6', '7', '8', '9', '0' };
							return numberChars;
						}
					});

					etCode.setKeyListener(new NumberKeyListener() {
						@Override
						public int getInputType() {
							return android.text.InputType.TYPE_CLASS_PHONE;
						}

						@Override
						protected char[] getAcceptedChars() {
							char[] numberChars = { '1', '2', '3', '4', '5',
									'6', '7', '8', '9', '0' };
							return numberChars;
						}
					});

					AlertDialog.Builder builder = new Builder(
							OrderDetailsActivity.this);
					builder.setTitle("提示");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setView(layout);
					// The dialog carries both a message and the custom layout from
					// layout_order_sign.
					builder.setMessage(mContext
							.getString(R.string.text_tv_order_sign_tip));
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String inputSN = etSN.getText().toString();
									String inputCode = etCode.getText()
											.toString();
									if (inputSN.equals("")) {
										Toast.makeText(mContext,
												"收货验证码序号不能为空！", Toast.LENGTH_LONG)
												.show();
										etSN.requestFocus();
									} else if (inputCode.equals("")) {
										Toast.makeText(mContext,
												"收货验证码不能为空！", Toast.LENGTH_LONG)
												.show();
										etCode.requestFocus();
									} else {
										// The toast reports only that the request was sent, before
										// any server answer; the sign button stays disabled until
										// ORDER_SET_SIGN_FINISH or an error message arrives.
										Toast.makeText(mContext, "发送签收请求成功！",
												Toast.LENGTH_SHORT).show();
										btnReceived.setClickable(false);
										setSign(inputSN, inputCode);
									}
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		// 电话发货人
		imgTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unit != null) {
					String str = unit.getFrom_phone();
					if (CommFunction.isNotEmpty(str)) {
						// Dashes and spaces are stripped before the numeric check, so "010-1234
						// 5678" dials 01012345678; an empty value, or one CommFunction.isNumeric
						// rejects, only shows a toast. ACTION_CALL starts the call without a
						// dialer step and needs the CALL_PHONE permission.
						str = str.replace("-", "").replace(" ", "");
						if (!CommFunction.isNumeric(str)) {
							Toast.makeText(getApplicationContext(), "未包含电话号码信息",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + str));
							startActivity(intent);
						}
					} else {
						Toast.makeText(getApplicationContext(), "未包含电话号码信息",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 电话收货人
		imgPhone1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unit != null) {
					// Recipient phone icons map to list positions 0, 1 and 2 in order; this one
					// reads the first recipient.
					String str = unit.getTo_address_info().get(0).getTo_phone();

					if (CommFunction.isNotEmpty(str)) {
						str = str.replace("-", "").replace(" ", "");
						if (!CommFunction.isNumeric(str)) {
							Toast.makeText(getApplicationContext(), "未包含电话号码信息",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + str));
							startActivity(intent);
						}
					} else {
						Toast.makeText(getApplicationContext(), "未包含电话号码信息",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		imgPhone2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unit != null) {
					String str = unit.getTo_address_info().get(1).getTo_phone();
					if (CommFunction.isNotEmpty(str)) {
						str = str.replace("-", "").replace(" ", "");
						if (!CommFunction.isNumeric(str)) {
							Toast.makeText(getApplicationContext(), "未包含电话号码信息",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + str));
							startActivity(intent);
						}
					} else {
						Toast.makeText(getApplicationContext(), "未包含电话号码信息",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		imgPhone3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unit != null) {
					String str = unit.getTo_address_info().get(2).getTo_phone();
					if (CommFunction.isNotEmpty(str)) {
						str = str.replace("-", "").replace(" ", "");
						if (!CommFunction.isNumeric(str)) {
							Toast.makeText(getApplicationContext(), "未包含电话号码信息",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + str));
							startActivity(intent);
						}
					} else {
						Toast.makeText(getApplicationContext(), "未包含电话号码信息",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Created on the main thread in onCreate, so its messages run there; it must exist before
		// getOrderInfo starts, because every worker posts to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any reply closes the waiting dialog; only the first load has one, since
				// loadProgressBar runs once, in onCreate.
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
					mDialog = null;
				}
				// Errors from any of the four requests take this path: the text is toasted, the
				// give-up and sign buttons are re-enabled, and onBackPressed leaves for
				// MainActivity tab 1.
				if (msg.what == CommonUtil.ERROR_NETWORK_FINISH || msg.what == CommonUtil.ERROR_OTHERS_FINISH) {
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT).show();
					btnOrderCancel.setClickable(true);
					btnReceived.setClickable(true);
					OrderDetailsActivity.this.onBackPressed();
				} else if (msg.what == CommonUtil.ORDER_GET_ROW_FINISH) {
					// 订单详情获取成功
					unit = (OrderUnit) msg.obj;

					// unit was just taken from msg.obj, the OrderUnit parsed on the worker thread;
					// assigning it here keeps the field written only on the main thread.
					String temp = unit.getOrder_number();
					if (CommFunction.isNotEmpty(temp)) {
						tvOrderNumber.setText(temp);
					} else {
						tvOrderNumber.setText("");
					}

					// Buttons and phone icons are reset before the status switch, so a reload that
					// moves the order from 6 or 7 to 8 does not leave old actions showing.
					layout_recv.setVisibility(View.GONE);
					layout_cancel.setVisibility(View.GONE);
					layout_received.setVisibility(View.GONE);

					imgTel.setVisibility(View.GONE);
					imgPhone1.setVisibility(View.GONE);
					imgPhone2.setVisibility(View.GONE);
					imgPhone3.setVisibility(View.GONE);

					int nTemp = unit.getOrder_status();
					if (nTemp == 9) {
						layout_status.setClickable(true);
					} else {
						layout_status.setClickable(false);
					}

					// Status 0 changes only the right button, and 5 shows the two action buttons
					// without touching the texts; 1 shows a fixed cancellation text, 2 to 4 show
					// the server's description, and 6 to 9 pair a fixed text with time_desc. A
					// value outside 0 to 9 leaves the views as the reset above left them.
					switch (nTemp) {
					case 0:
						btnRight.setVisibility(View.GONE);
						break;
					case 1:
						tvOrderStatus.setText("发货人取消发货");
						// The gap view is hidden in statuses 1 to 4, 8 and 9, and shown again in 6
						// and 7, where it holds the countdown.
						tvOrderGap.setVisibility(View.GONE);
						tvOrderTime.setText(unit.getAdd_time());
						btnRight.setVisibility(View.GONE);
						break;
					case 2:
						tvOrderStatus.setText(unit.getOrder_status_desc());
						tvOrderGap.setVisibility(View.GONE);
						tvOrderTime.setText(unit.getAdd_time());
						btnRight.setVisibility(View.GONE);
						break;
					case 3:
						tvOrderStatus.setText(unit.getOrder_status_desc());
						tvOrderGap.setVisibility(View.GONE);
						tvOrderTime.setText(unit.getAdd_time());
						btnRight.setVisibility(View.GONE);
						break;
					case 4:
						tvOrderStatus.setText(unit.getOrder_status_desc());
						tvOrderGap.setVisibility(View.GONE);
						tvOrderTime.setText(unit.getAdd_time());
						btnRight.setVisibility(View.GONE);
						break;
					case 5:
						// Status 5 shows pickup and give-up with no countdown, phone icons or
						// right button.
						layout_recv.setVisibility(View.VISIBLE);
						layout_cancel.setVisibility(View.VISIBLE);
						layout_received.setVisibility(View.GONE);
						btnRight.setVisibility(View.GONE);
						break;
					case 6:
						layout_recv.setVisibility(View.VISIBLE);
						layout_cancel.setVisibility(View.VISIBLE);
						layout_received.setVisibility(View.GONE);
						tvOrderStatus.setText("您已抢单成功，请在5分钟内揽货。");
						tvOrderGap.setVisibility(View.VISIBLE);
						// gap is in seconds and becomes milliseconds here: a gap of 245 gives a
						// 245000 ms timer, and 245000 ms remaining displays as 00:04:05. A
						// negative gap shows the timeout text and starts no timer.
						if (unit.getGap() >= 0) {
							if (bNew) {
								mc = new MyCount(unit.getGap() * 1000,
										1000, tvOrderGap);
								mc.start();
								bNew = false;
							}
						} else {
							tvOrderGap.setText("超时");
						}
						// The server's time_desc is followed by a fixed suffix that names the
						// event.
						tvOrderTime.setText(unit.getTime_desc() + " 抢单成功");
						btnRight.setVisibility(View.VISIBLE);

						imgTel.setVisibility(View.VISIBLE);
						imgPhone1.setVisibility(View.VISIBLE);
						imgPhone2.setVisibility(View.VISIBLE);
						imgPhone3.setVisibility(View.VISIBLE);
						break;
					case 7:
						layout_recv.setVisibility(View.GONE);
						layout_cancel.setVisibility(View.GONE);
						layout_received.setVisibility(View.VISIBLE);
						tvOrderStatus.setText("揽货成功，请您务必在60分钟内送达。");
						tvOrderGap.setVisibility(View.VISIBLE);
						// Same countdown rule as status 6, using the gap the server returns for a
						// picked-up order.
						if (unit.getGap() >= 0) {
							if (bNew) {
								mc = new MyCount(unit.getGap() * 1000,
										1000, tvOrderGap);
								mc.start();
								bNew = false;
							}
						} else {
							tvOrderGap.setText("超时");
						}
						tvOrderTime.setText(unit.getTime_desc() + " 揽货成功");
						btnRight.setVisibility(View.VISIBLE);

						imgTel.setVisibility(View.VISIBLE);
						imgPhone1.setVisibility(View.VISIBLE);
						imgPhone2.setVisibility(View.VISIBLE);
						imgPhone3.setVisibility(View.VISIBLE);
						break;
					case 8:
						// Statuses 8 and 9 show no action panel and no phone icons; the reset
						// above has already hidden them.
						tvOrderStatus.setText("所有客户均已签收，\n运费已转入您的账户余额");
						tvOrderGap.setVisibility(View.GONE);
						tvOrderTime.setText(unit.getTime_desc() + " 签收成功");
						btnRight.setVisibility(View.GONE);
						break;
					case 9:
						tvOrderStatus.setText("发货人完成评价，点击查看评价");
						tvOrderGap.setVisibility(View.GONE);
						tvOrderTime.setText(unit.getTime_desc() + " 评价完成");
						btnRight.setVisibility(View.GONE);
						break;
					}

					// An empty avatar value falls back to the bundled icon_user_send drawable.
					temp = unit.getUser_shipper_icon();
					if (CommFunction.isEmpty(temp)) {
						ItemImage.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.icon_user_send));
					} else {
						// A value with no "http" anywhere in it gets the download base prefixed,
						// so "u/12.png" becomes g_download_icon_url + "u/12.png"; a full URL is
						// used as it is.
						int nPos = temp.indexOf("http");
						if (nPos == -1) {
							temp = CommonUtil.g_download_icon_url + temp;
						}
						ImageLoader imageLoader = new ImageLoader(mContext
								.getApplicationContext());
						imageLoader.DisplayImage(temp, ItemImage);
					}

					// A missing level shows as V0.
					temp = unit.getUser_shipper_level();
					if (CommFunction.isNotEmpty(temp)) {
						tvOrderLevel.setText(temp);
					} else {
						tvOrderLevel.setText("V0");
					}

					temp = unit.getUser_shipper_name();
					if (CommFunction.isNotEmpty(temp)) {
						// Percentage of count_renege over count_capture, guarded against a zero
						// count: 3 out of 40 gives d = 7.5, shown after the name and the count 40.
						// A zero rate is forced to the text "0" whatever CommFunction.getDouble
						// returns.
						if (unit.getCount_capture() > 0) {
							Double d = (unit.getCount_renege() * 100.0 / unit
									.getCount_capture());
							String str = CommFunction.getDouble(d);
							if (d == 0)
								str = "0";
							tvOrderShipper.setText(temp + " 已发"
									+ unit.getCount_capture() + "单 "
									+ "爽约率:" + str
									+ "%");
						} else
							tvOrderShipper.setText(temp);
					} else {
						tvOrderShipper.setText("");
					}

					temp = unit.getFrom_address();
					if (CommFunction.isNotEmpty(temp)) {
						tvOrderFromAddress.setText("" + temp);
					} else {
						tvOrderFromAddress.setText("发货地址:未填");
					}
					temp = unit.getFrom_phone();
					if (CommFunction.isNotEmpty(temp)) {
						tvOrderFromInfo.setText(unit.getUser_shipper_name()
								+ "(" + temp + ")");
					} else {
						tvOrderFromInfo.setText(unit.getUser_shipper_name());
					}

					// Recipient rows are hidden first and then one, two or three are shown to
					// match the list size; a list of any other size shows none.
					layout_61.setVisibility(View.GONE);
					view_61.setVisibility(View.GONE);
					layout_62.setVisibility(View.GONE);
					view_62.setVisibility(View.GONE);
					layout_63.setVisibility(View.GONE);
					view_63.setVisibility(View.GONE);

					// 收货地址
					ArrayList<OrderToAddressUnit> listToAddress = unit
							.getTo_address_info();
					int nCount = listToAddress.size();
					switch (nCount) {
					case 1:
						layout_61.setVisibility(View.VISIBLE);
						view_61.setVisibility(View.VISIBLE);

						// A single stop uses icon_end; with several stops the last one gets
						// icon_end and the earlier ones icon_end_31 and icon_end_32 in order.
						imgOrderToAddress1.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_end));
						tvOrderToAddress1.setText(unit.getTo_address_info()
								.get(0).getTo_address());

						String strSign = unit.getTo_address_info().get(0)
								.getIs_sign();
						if ("0".equals(strSign)) {
							tvOrderToInfo1.setText(unit.getTo_address_info()
									.get(0).getTo_name()
									+ "("
									+ unit.getTo_address_info().get(0)
											.getTo_phone() + ")");
						} else if ("1".equals(strSign)) {
							tvOrderToInfo1.setText(unit.getTo_address_info()
									.get(0).getTo_name()
									+ "("
									+ unit.getTo_address_info().get(0)
											.getTo_phone() + ")" + "----已签收");
						}
						break;
					case 2:
						layout_61.setVisibility(View.VISIBLE);
						view_61.setVisibility(View.VISIBLE);
						layout_62.setVisibility(View.VISIBLE);
						view_62.setVisibility(View.VISIBLE);

						imgOrderToAddress1.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_end_31));
						tvOrderToAddress1.setText(unit.getTo_address_info()
								.get(0).getTo_address());

						imgOrderToAddress2.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_end));
						tvOrderToAddress2.setText(unit.getTo_address_info()
								.get(1).getTo_address());

						// Name and phone are written first; the is_sign checks below rewrite the
						// same text, add the signed marker for "1", and leave it unchanged for any
						// other value.
						tvOrderToInfo1.setText(unit.getTo_address_info().get(0)
								.getTo_name()
								+ "("
								+ unit.getTo_address_info().get(0).getTo_phone()
								+ ")");
						tvOrderToInfo2.setText(unit.getTo_address_info().get(1)
								.getTo_name()
								+ "("
								+ unit.getTo_address_info().get(1).getTo_phone()
								+ ")");

						String strSign1 = unit.getTo_address_info().get(0)
								.getIs_sign();
						if ("0".equals(strSign1)) {
							tvOrderToInfo1
									.setText(unit.getTo_address_info().get(0)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(0)
													.getTo_phone() + ")");
						} else if ("1".equals(strSign1)) {
							tvOrderToInfo1
									.setText(unit.getTo_address_info().get(0)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(0)
													.getTo_phone()
											+ ")"
											+ "----已签收");
						}
						String strSign2 = unit.getTo_address_info().get(1)
								.getIs_sign();
						if ("0".equals(strSign2)) {
							tvOrderToInfo2
									.setText(unit.getTo_address_info().get(1)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(1)
													.getTo_phone() + ")");
						} else if ("1".equals(strSign2)) {
							tvOrderToInfo2
									.setText(unit.getTo_address_info().get(1)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(1)
													.getTo_phone()
											+ ")"
											+ "----已签收");
						}
						break;
					case 3:
						layout_61.setVisibility(View.VISIBLE);
						view_61.setVisibility(View.VISIBLE);
						layout_62.setVisibility(View.VISIBLE);
						view_62.setVisibility(View.VISIBLE);
						layout_63.setVisibility(View.VISIBLE);
						view_63.setVisibility(View.VISIBLE);

						imgOrderToAddress1.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_end_31));
						tvOrderToAddress1.setText(unit.getTo_address_info()
								.get(0).getTo_address());

						imgOrderToAddress2.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_end_32));
						tvOrderToAddress2.setText(unit.getTo_address_info()
								.get(1).getTo_address());

						imgOrderToAddress3.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_end));
						tvOrderToAddress3.setText(unit.getTo_address_info()
								.get(2).getTo_address());

						tvOrderToInfo1.setText(unit.getTo_address_info().get(0)
								.getTo_name()
								+ "("
								+ unit.getTo_address_info().get(0).getTo_phone()
								+ ")");
						tvOrderToInfo2.setText(unit.getTo_address_info().get(1)
								.getTo_name()
								+ "("
								+ unit.getTo_address_info().get(1).getTo_phone()
								+ ")");
						tvOrderToInfo3.setText(unit.getTo_address_info().get(2)
								.getTo_name()
								+ "("
								+ unit.getTo_address_info().get(2).getTo_phone()
								+ ")");

						String strSign3 = unit.getTo_address_info().get(0)
								.getIs_sign();
						if ("0".equals(strSign3)) {
							tvOrderToInfo1
									.setText(unit.getTo_address_info().get(0)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(0)
													.getTo_phone() + ")");
						} else if ("1".equals(strSign3)) {
							tvOrderToInfo1
									.setText(unit.getTo_address_info().get(0)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(0)
													.getTo_phone()
											+ ")"
											+ "----已签收");
						}
						String strSign4 = unit.getTo_address_info().get(1)
								.getIs_sign();
						if ("0".equals(strSign4)) {
							tvOrderToInfo2
									.setText(unit.getTo_address_info().get(1)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(1)
													.getTo_phone() + ")");
						} else if ("1".equals(strSign4)) {
							tvOrderToInfo2
									.setText(unit.getTo_address_info().get(1)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(1)
													.getTo_phone()
											+ ")"
											+ "----已签收");
						}
						String strSign5 = unit.getTo_address_info().get(2)
								.getIs_sign();
						if ("0".equals(strSign5)) {
							tvOrderToInfo3
									.setText(unit.getTo_address_info().get(2)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(2)
													.getTo_phone() + ")");
						} else if ("1".equals(strSign5)) {
							tvOrderToInfo3
									.setText(unit.getTo_address_info().get(2)
											.getTo_name()
											+ "("
											+ unit.getTo_address_info().get(2)
													.getTo_phone()
											+ ")"
											+ "----已签收");
						}
						break;
					}

					// The amounts are doubles joined with Java's default formatting, so 12 shows
					// as 12.0元.
					double dTemp = unit.getCod();
					tvOrderCod.setText("代收货款：" + dTemp + "元");
					dTemp = unit.getCarriage();
					tvOrderFreight.setText("运费：" + dTemp + "元");
					// Tips arrive as text; an empty value hides the tips row and leaves the text
					// at zero.
					temp = unit.getTips();
					if (CommFunction.isNotEmpty(temp)) {
						layout_9.setVisibility(View.VISIBLE);
						tvOrderTips.setText("发货人打赏：" + temp + "元");
					} else {
						tvOrderTips.setText("发货人打赏：0元");
						layout_9.setVisibility(View.GONE);
					}
				} else if (msg.what == CommonUtil.ORDER_SET_CANCEL_CAPTURE_FINISH) {
					// Give-up succeeded: the button is re-enabled, the result text is toasted, and
					// the screen closes into MainActivity on tab 0.
					btnOrderCancel.setClickable(true);
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT)
							.show();
					// 返回主页面
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("tab", 0);
					startActivity(intent);
					OrderDetailsActivity.this.finish();
					overridePendingTransition(R.anim.push_back_in,
							R.anim.push_back_out);

				} else if (msg.what == CommonUtil.ORDER_SET_SIGN_FINISH) {
					// 签收成功，重新获取订单信息
					getOrderInfo();

					// After a successful sign the order is reloaded, which updates status and
					// signed markers, and the sign button becomes usable for another recipient.
					btnReceived.setClickable(true);
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.what == CommonUtil.ORDER_SET_FREIGHT_FINISH) {
					// 揽货成功，重新获取订单信息
					if (mc != null) {
						// The old countdown is stopped before the reload, so only the new timer
						// started for status 7 updates the gap view.
						mc.cancel();
					}
					bNew = true;
					// This reload shows no waiting dialog; the new data replaces the views in
					// place when it arrives.
					getOrderInfo();

					// Re-enabled only after a successful pickup; in status 7 its panel is hidden
					// anyway.
					btnOrderRecv.setClickable(true);
					Toast.makeText(mContext, g_strRetMsg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		loadProgressBar();
		getOrderInfo();
	}

	/**
	 * super.onBackPressed finishes this activity, and MainActivity is then started on tab 1. The
	 * handler's error branch also leaves the screen through here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("tab", 1);
		startActivity(intent);

		this.finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the top-up screen, the pickup can be tried again.
		btnOrderRecv.setClickable(true);
	}

	/**
	 * Stops the countdown first, so its ticks and onFinish, which call getOrderInfo, end with the
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns true without inflating a menu, so this activity adds no items to the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Waiting dialog from loadProgressBar; the handler dismisses it on the first message and sets
	 * it back to null, so later messages skip it.
	 */
	Dialog mDialog = null;

	private void loadProgressBar() {
		// mContext is set again here; the dialog uses this activity as its window context.
		mContext = this;
		if (mContext != null) {
			// Uses the PauseDialog style and the waiting layout; it stays up until the handler
			// receives the first reply of any kind.
			mDialog = new Dialog(mContext, R.style.PauseDialog);
			mDialog.setContentView(R.layout.layout_dialog_waiting);
			mDialog.show();
		}
	}

	/**
	 * Loads the order on a new thread: an optional connectivity check, the stored login ticket,
	 * then a POST to Order/GetOrderRow with the ticket, type "1" and nId. An IsOK reply with a
	 * Value is parsed by Gson into an OrderUnit and posted as ORDER_GET_ROW_FINISH; IsOK false,
	 * malformed JSON and transport failures post ERROR_OTHERS_FINISH with g_strRetMsg.
	 */
	protected void getOrderInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared at the start of each request, so each one starts from an empty result
				// text.
				g_strRetMsg = "";
				// The connectivity check runs only when CommonUtil.bCheckNetwork is set; a missing
				// ticket is reported with the same ERROR_NETWORK_FINISH code, which the handler
				// treats like any other error.
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}

				// The login ticket comes from the "user_info" preferences; an empty one stops the
				// request before any network call.
				SharedPreferences preferences = getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				String ticket = preferences.getString("ticket",
						"");
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				String mod = "Order/GetOrderRow";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

				paramsList
						.add(new BasicNameValuePair("ticket",
								ticket));
				paramsList.add(new BasicNameValuePair("type", "1"));
				paramsList.add(new BasicNameValuePair("id", nId));

				// A result of 0 means the body is in mHttpResponse and is parsed below; non-zero
				// codes are sorted in the else branch.
				UniComm uniComm = new UniComm();
				int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					String strRet = uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(strRet);

						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "设置成功";

								if (!jsonObject.isNull("Value")) {
									String strValue = jsonObject
											.getString("Value");
									Gson gson = new Gson();
									// The anonymous TypeToken subclass captures OrderUnit for
									// Gson, and getString hands over Value's JSON text.
									Type type = new TypeToken<OrderUnit>() {
									}.getType();
									OrderUnit unit = gson.fromJson(strValue,
											type);

									// This local unit shadows the field; the handler assigns the
									// field on the main thread.
									Message msg = mHandler
											.obtainMessage(CommonUtil.ORDER_GET_ROW_FINISH, unit);
									mHandler.sendMessage(msg);
									return;
								}
							} else {
								// IsOK false: the server's ErrorMessage, when present, replaces
								// the default failure text.
								nRet = 1;
								g_strRetMsg = "设置失败";
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject
											.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG, strError);
									}
									g_strRetMsg = strError;
								}
							}
						}
					} catch (JSONException e) {
						// Malformed JSON also counts as a failure, with the text_tv_error_3
						// message.
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else {
					// Transport result 3 gets its own message and still reaches the error post
					// below; any other non-zero result posts the generic weak-network text at
					// once.
					if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				if (nRet != 0) {
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}

	/**
	 * Gives up the grabbed order with the same thread, checks and reply handling as getOrderInfo,
	 * posting ticket and id to Order/SetCancelCapture. Here Value is a boolean and false counts as
	 * failure; success posts ORDER_SET_CANCEL_CAPTURE_FINISH.
	 */
	protected void setCancelCapture() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				g_strRetMsg = "";
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}

				SharedPreferences preferences = getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				String ticket = preferences.getString("ticket",
						"");
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				String mod = "Order/SetCancelCapture";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

				paramsList
						.add(new BasicNameValuePair("ticket",
								ticket));
				paramsList.add(new BasicNameValuePair("id", nId));

				UniComm uniComm = new UniComm();
				int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					String strRet = uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(strRet);

						// Reply shape shared by all four requests: IsOK first, then Value, with
						// ErrorMessage on failure.
						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "设置成功";
								// An IsOK reply without a Value still counts as success, with the
								// default success text.
								if (!jsonObject.isNull("Value")) {
									boolean bValue = jsonObject
											.getBoolean("Value");
									if (bValue) {
										g_strRetMsg = "取消抢单成功";
									} else {
										nRet = 1;
										g_strRetMsg = "取消抢单失败";
									}
								}
							} else {
								nRet = 1;
								g_strRetMsg = "设置失败";
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject
											.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG, strError);
									}
									g_strRetMsg = strError;
								}
							}
						}
					} catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else {
					if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				// On success obj carries the raw reply, but the handler toasts g_strRetMsg
				// instead.
				if (nRet == 0) {
					Message msg = new Message();
					msg.what = CommonUtil.ORDER_SET_CANCEL_CAPTURE_FINISH;
					msg.obj = uniComm.mHttpResponse;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}

	/**
	 * Signs for one recipient by posting the ticket, nId, the serial sn and the receipt code to
	 * Order/SetSign, reading a boolean Value as setCancelCapture does; success posts
	 * ORDER_SET_SIGN_FINISH.
	 */
	protected void setSign(final String sn, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				g_strRetMsg = "";
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}

				SharedPreferences preferences = getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				String ticket = preferences.getString("ticket",
						"");
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				String mod = "Order/SetSign";

				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

				paramsList
						.add(new BasicNameValuePair("ticket",
								ticket));
				paramsList.add(new BasicNameValuePair("id", nId));
				paramsList.add(new BasicNameValuePair("sn", sn));
				paramsList.add(new BasicNameValuePair("code", code));

				if (CommonUtil.bLog) {
					Log.i(TAG, "order id=" + nId);
					// 验证码不写入日志
					Log.i(TAG, sn + "----" + "***");
				}
				UniComm uniComm = new UniComm();
				int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					String strRet = uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(strRet);

						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "设置成功";
								if (!jsonObject.isNull("Value")) {
									boolean bValue = jsonObject
											.getBoolean("Value");
									if (bValue) {
										g_strRetMsg = "签收成功";
									} else {
										nRet = 1;
										g_strRetMsg = "签收失败";
									}
								}
							} else {
								nRet = 1;
								g_strRetMsg = "设置失败";
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject
											.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG, strError);
									}
									g_strRetMsg = strError;
								}
							}
						}
					} catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else {
					if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				// As in setCancelCapture, only nRet 0 reaches the success message; every failure
				// branch above has set nRet to a non-zero value.
				if (nRet == 0) {
					Message msg = new Message();
					msg.what = CommonUtil.ORDER_SET_SIGN_FINISH;
					msg.obj = uniComm.mHttpResponse;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}

	/**
	 * Records the pickup by posting the ticket and nId to Order/SetFreight, with the same checks
	 * and the same boolean Value rule; success posts ORDER_SET_FREIGHT_FINISH, which cancels the
	 * countdown and reloads the order.
	 */
	protected void setFreight() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				g_strRetMsg = "";
				if (CommonUtil.bCheckNetwork) {
					Boolean con = UniComm.isConnected(mContext);
					if (con == false) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}

				SharedPreferences preferences = getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				String ticket = preferences.getString("ticket",
						"");
				if (CommFunction.isEmpty(ticket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}

				String mod = "Order/SetFreight";
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList
						.add(new BasicNameValuePair("ticket",
								ticket));
				paramsList.add(new BasicNameValuePair("id", nId));

				UniComm uniComm = new UniComm();
				int nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
				if (nRet == 0) {
					String strRet = uniComm.mHttpResponse;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(strRet);

						if (!jsonObject.isNull("IsOK")) {
							boolean bIsOK = jsonObject.getBoolean("IsOK");
							if (bIsOK) {
								g_strRetMsg = "设置成功";
								if (!jsonObject.isNull("Value")) {
									boolean bValue = jsonObject
											.getBoolean("Value");

									if (bValue) {
										g_strRetMsg = "揽货成功";
									} else {
										nRet = 1;
										g_strRetMsg = "揽货失败";
									}
								}
							} else {
								nRet = 1;
								g_strRetMsg = "设置失败";
								if (!jsonObject.isNull("ErrorMessage")) {
									String strError = jsonObject
											.getString("ErrorMessage");
									if (CommonUtil.bLog) {
										Log.i(TAG, strError);
									}
									g_strRetMsg = strError;
								}
							}
						}
					} catch (JSONException e) {
						nRet = 1;
						e.printStackTrace();
						g_strRetMsg = getString(R.string.text_tv_error_3);
					}
				} else {
					if (nRet == 3) {
						g_strRetMsg = getString(R.string.text_tv_error_1);
					} else {
						if (CommonUtil.bLogError) {
							Log.e(TAG + "错误：nRet=", Integer.toString(nRet));
						}

						g_strRetMsg = "查询失败:网络不给力，请到网络信号给力的地方尝试";
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				if (nRet == 0) {
					Message msg = new Message();
					msg.what = CommonUtil.ORDER_SET_FREIGHT_FINISH;
					msg.obj = uniComm.mHttpResponse;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_OTHERS_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}

	/**
	 * Countdown shown in the gap view: each tick writes the remaining time as hours, minutes and
	 * seconds, and the end writes the timeout text and reloads the order.
	 */
	class MyCount extends CountDownTimer {
		TextView tvGap;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, split into two-digit fields: 3725000 ms is 3725 s, hour 1,
			// minute (3725 - 3600) / 60 = 2, second 5, shown as 01:02:05. Hours of 10 or more
			// print all their digits.
			int nSecond = (int) (millisUntilFinished / 1000);
			int nHour = nSecond / 3600;
			String strHour;
			if (nHour < 10) {
				strHour = "0" + Integer.toString(nHour);
			} else {
				strHour = Integer.toString(nHour);
			}
			// Minutes are what remains after whole hours, and seconds use modulo 60.
			int nMinute = (nSecond - (nHour * 3600)) / 60;
			String strMinute;
			if (nMinute < 10) {
				strMinute = "0" + Integer.toString(nMinute);
			} else {
				strMinute = Integer.toString(nMinute);
			}
			int nSecond2 = nSecond % 60;
			String strSecond;
			if (nSecond2 < 10) {
				strSecond = "0" + Integer.toString(nSecond2);
			} else {
				strSecond = Integer.toString(nSecond2);
			}
			String strTime = strHour + ":" + strMinute + ":" + strSecond;
			tvGap.setText("剩余: " + strTime);

			if (millisUntilFinished % 60 == 0) {
				getOrderInfo();
			}
		}

		/**
		 * When time runs out, the view shows the timeout text and the order is reloaded so the
		 * panels follow the server's current status.
		 */
		@Override
		public void onFinish() {
			tvGap.setText("超时");
			getOrderInfo();
		}

		/**
		 * The constructor both timers use: a 1000 ms tick and tvOrderGap as the target view.
		 */
		public MyCount(long millisInFuture, long countDownInterval, TextView tv) {
			super(millisInFuture, countDownInterval);
			tvGap = tv;
		}
	}
}
