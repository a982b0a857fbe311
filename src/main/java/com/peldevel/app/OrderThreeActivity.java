/*
 * Shows one order on a Baidu map together with the device's own position. onResume starts a worker
 * thread that posts the stored ticket and the order id to "Order/GetOrderRow". The worker parses
 * the JSON reply with Gson into an OrderUnit and hands it, or an error text, to mHandler. mHandler
 * runs on the main thread and either toasts the error or places a start marker plus one to three
 * destination markers. Separately, the LocationClient started in onCreate feeds
 * MyLocationListenner, which keeps the latest coordinates in strLat/strLng and centres the map
 * once on the first fix. The "我的" button recentres on those coordinates only after that first fix
 * has set bShow.
 */
package com.peldevel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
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

public class OrderThreeActivity extends CommActionBarActivity {

	/**
	 * Log tag used only when CommonUtil.bLog or CommonUtil.bLogError allow logging.
	 */
	private final static String TAG = "zhuang__OrderThreeActivity";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationMode mCurrentMode;
	LocationClient mLocationClient;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Static, so it is shared by every instance; it is written from the worker thread in
	 * getOrderInfo and carried to the handler inside the message.
	 */
	private static String g_strRetMsg = "";
	private  LinearLayout layout_5;
	private Button btnRight;
	/**
	 * Written by the location listener on each fix and read by the "我的" button; they stay empty
	 * strings until the first fix arrives.
	 */
	private String strAddress, strLat, strLng;
	private LinearLayout layout_bottom;
	private Context mContext;
	private Handler mHandler = null;
	/**
	 * Stays false until the first location fix, so the button toasts instead of moving the map.
	 */
	private Boolean bShow = true;
	Button requestLocButton;
	/**
	 * 判断只第一次定位
	 */
	boolean isFirstLoc = true;
	RadioGroup.OnCheckedChangeListener radioButtonListener ;
	/**
	 * Holds the last order delivered to the handler; the worker thread builds its own local copy
	 * and never writes this field.
	 */
	private OrderUnit unit = null;
	/**
	 * Sent as the "id" request parameter and handed back to OrderDetailsActivity on back press; it
	 * is null if extras exist without an "id" key, because Bundle.getString returns null then.
	 */
	private String nId = "0";
	/**
	 * 是否第一次打开
	 */
	private Boolean bStart = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Baidu requires SDK initialisation before the layout containing the MapView is inflated,
		// so this must come before setContentView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_order_three);
		ExitApplication.getInstance().addActivity(OrderThreeActivity.this);
		Intent intent = getIntent();
		// 未传入订单号时保留默认值
		if (intent.getExtras() != null) {
		    nId =  intent.getExtras().getString("id");
		}
		mContext = this;
		bShow = false;
		strAddress = "";
		strLat = "";
		strLng = "";
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);
		layout_bottom.setVisibility(View.GONE);
		btnRight = (Button) findViewById(R.id.right_btn);
		// Removes any icons so the right action-bar button shows only its text.
		btnRight.setCompoundDrawables(null, null, null, null);
		btnRight.setText("我的");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// strLat/strLng come from Double.toString in the listener, so parseDouble always
				// reads them back exactly.
				if (bShow && CommFunction.isNotEmpty(strLat)
						&& CommFunction.isNotEmpty(strLng)) {
					LatLng ll = new LatLng(Double.parseDouble(strLat),
							Double.parseDouble(strLng));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				} else {
					Toast.makeText(mContext, "暂时无法获取位置信息",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span from CommonUtil decides how often the client repeats fixes after the
		// first; each repeat goes to onReceiveLocation.
		int span = CommonUtil.mTimeSpan;
		option.setScanSpan(span);
		option.setIsNeedAddress(true); // 位置、返回地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mCurrentMode = LocationMode.NORMAL;
		// With no custom marker the SDK draws its default location icon in NORMAL mode, which
		// neither follows nor rotates the map.
		mCurrentMarker = null;
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));
		// Zooms in one level from the map's initial status.
		MapStatusUpdate aa = MapStatusUpdateFactory.zoomBy(1.0f);
		mBaiduMap.setMapStatus(aa);

		// Created on the main thread, so handleMessage runs there and may touch views and the map;
		// getOrderInfo must not run before this assignment, which onResume ordering ensures.
		mHandler =new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Both error codes carry the user-facing text as a String in msg.obj.
				if ((msg.what == CommonUtil.ERROR_NETWORK_FINISH) || (msg.what == CommonUtil.ERROR_OTHERS_FINISH)) {
					String strRet = (String) msg.obj;
					if (CommonUtil.bLog) {
						Log.i(TAG, strRet);
					}
					Toast.makeText(mContext, strRet, Toast.LENGTH_SHORT)
							.show();
				}
				else if (msg.what == CommonUtil.ORDER_GET_ROW_FINISH) {
					 unit = (OrderUnit) msg.obj;
					 
					// 初始化图标
		            BitmapDescriptor bitmap = BitmapDescriptorFactory  
		                    .fromResource(R.drawable.icon_map_start);  
		           //构建MarkerOption，用于在地图上添加Marker  
		            LatLng point = new LatLng(unit.getFrom_lat(), unit.getFrom_lng());  
		            OverlayOptions option = new MarkerOptions()  
		                    .position(point)  
		                    .icon(bitmap);  
		            //在地图上添加Marker，并显示  
		            mBaiduMap.addOverlay(option);  
		            
		            // The size decides the icons, and the last destination always gets
		            // icon_map_end; for example, with two stops index 0 gets icon_map_end1 and
		            // index 1 gets icon_map_end.
		            ArrayList<OrderToAddressUnit> listToAddress = unit.getTo_address_info();
	    			int nCount = listToAddress.size();
	    			switch (nCount) {
	    				case 3: {
	    					 LatLng tolatLng1 = new LatLng(unit.getTo_address_info().get(0).getTo_lat(),
	    							 unit.getTo_address_info().get(0).getTo_lng()); 
	    					 BitmapDescriptor bitmapTo = BitmapDescriptorFactory  
	    				                .fromResource(R.drawable.icon_map_end1);  
	    					 OverlayOptions tooptionTo = new MarkerOptions()  
	    				                .position(tolatLng1)  
	    				                .icon(bitmapTo);  
	    					//在地图上添加Marker，并显示  
	    				            mBaiduMap.addOverlay(tooptionTo);
	    						LatLng tolatLng2 = new LatLng(unit.getTo_address_info().get(1).getTo_lat(),
	    								 unit.getTo_address_info().get(1).getTo_lng());
	    						 BitmapDescriptor bitmap2 = BitmapDescriptorFactory  
	    				                .fromResource(R.drawable.icon_map_end2);  
	    					 tooptionTo = new MarkerOptions()  
	    				                .position(tolatLng2)  
	    				                .icon(bitmap2);  
	    					//在地图上添加Marker，并显示  
	    				            mBaiduMap.addOverlay(tooptionTo);
	    						LatLng tolatLng3 = new LatLng(unit.getTo_address_info().get(2).getTo_lat(),
	    								 unit.getTo_address_info().get(2).getTo_lng());
	    						 BitmapDescriptor bitmap3 = BitmapDescriptorFactory  
	    				                .fromResource(R.drawable.icon_map_end);  
	    						 tooptionTo = new MarkerOptions()  
	    				                .position(tolatLng3)  
	    				                .icon(bitmap3);  
	    					//在地图上添加Marker，并显示  
	    				            mBaiduMap.addOverlay(tooptionTo);
	    						 break;
	    						
	    					}
	    				case 2: {
	    					LatLng tolatLng1 = new LatLng(unit.getTo_address_info().get(0).getTo_lat(),
	    							 unit.getTo_address_info().get(0).getTo_lng()); 
	    					 BitmapDescriptor bitmapTo = BitmapDescriptorFactory  
	    				                .fromResource(R.drawable.icon_map_end1);  
	    					 OverlayOptions tooptionTo = new MarkerOptions()  
	    				                .position(tolatLng1)  
	    				                .icon(bitmapTo);  
	    					//在地图上添加Marker，并显示  
	    				           mBaiduMap.addOverlay(tooptionTo);
	    						LatLng tolatLng2 = new LatLng(unit.getTo_address_info().get(1).getTo_lat(),
	    								 unit.getTo_address_info().get(1).getTo_lng());
	    						 BitmapDescriptor bitmap2 = BitmapDescriptorFactory  
	    				                .fromResource(R.drawable.icon_map_end);  
	    					tooptionTo = new MarkerOptions()  
	    				                .position(tolatLng2)  
	    				                .icon(bitmap2);  
	    					//在地图上添加Marker，并显示  
	    				           mBaiduMap.addOverlay(tooptionTo);
	    					 break;
	    					}
	    				case 1: {
	    					 LatLng tolatLng1 = new LatLng(unit.getTo_address_info().get(0).getTo_lat(),
	    							 unit.getTo_address_info().get(0).getTo_lng()); 
	    					 BitmapDescriptor bitmapTo = BitmapDescriptorFactory  
	    				                .fromResource(R.drawable.icon_map_end);  
	    					 OverlayOptions tooptionTo = new MarkerOptions()  
	    				                .position(tolatLng1)  
	    				                .icon(bitmapTo);  
	    					//在地图上添加Marker，并显示  
	    				           mBaiduMap.addOverlay(tooptionTo);
			    				 break;
	    					}
	    				// Zero stops, or more than three, add no destination markers, leaving only
	    				// the start marker.
	    				case 0:{
		    					break;
	    				}
		    				default:
		    					    		
	    				break;
	    			}
		            
				}
				
			}
			
		};
	
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this activity, then the order details screen is reopened
		// explicitly with the same id.
		super.onBackPressed();
		Intent intent = new Intent(OrderThreeActivity.this,
				OrderDetailsActivity.class);
		intent.putExtra("id", nId);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed but triggers no action.
		if (id == R.id.action_settings) {

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Swaps in the application context, which the worker thread and later toasts use after
		// this point.
		mContext = getApplicationContext();
		// Runs on every resume, so returning to the screen fetches the order again and the handler
		// adds its markers again.
		getOrderInfo();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 退出时销毁地图
		mMapView.onDestroy();
		// Clearing the view is what makes the listener ignore fixes that arrive after destruction.
		mMapView = null;
	}

	/**
	 * Does all network work off the main thread and reports back only through mHandler messages:
	 * ERROR_NETWORK_FINISH or ERROR_OTHERS_FINISH with a String, or ORDER_GET_ROW_FINISH with an
	 * OrderUnit.
	 */
	protected void getOrderInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				g_strRetMsg = "";
				int nRet = 0;
				// 网络判断
				if (CommonUtil.bCheckNetwork) {
					Boolean bConnected = UniComm.isConnected(mContext);
					if (!bConnected) {
						g_strRetMsg = getString(R.string.text_tv_error_0);
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_NETWORK_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
						return;
					}
				}
				SharedPreferences sp = OrderThreeActivity.this
						.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
				// Without a stored ticket no request is made; the missing-ticket text is posted
				// with the network error code.
				String strTicket = sp.getString("ticket", "");
				if (CommFunction.isEmpty(strTicket)) {
					g_strRetMsg = getString(R.string.text_tv_error_5);
					Message msg = new Message();
					msg.what = CommonUtil.ERROR_NETWORK_FINISH;
					msg.obj = g_strRetMsg;
					mHandler.sendMessage(msg);
					return;
				} else {
					String mod = "Order/GetOrderRow";
					// 接口
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("ticket", strTicket));
					paramsList.add(new BasicNameValuePair("type", "1"));
					paramsList.add(new BasicNameValuePair("id", nId));
					UniComm postRequest = new UniComm();
					// A return code of 0 means a response body is available; 3 gets its own
					// message; any other code posts a generic failure at once.
					nRet = postRequest.sendDataToServerUsePost(mod, paramsList);
					if (nRet == 0) {
						String strRet = postRequest.mHttpResponse;
						if (CommonUtil.bLog) {
							Log.i(TAG, strRet);
						}
						try {
							JSONObject jsonObject = new JSONObject(strRet);
							// When "IsOK" is absent, nRet stays 0 and no message of any kind is
							// posted.
							if (!jsonObject.isNull("IsOK")) {
								boolean bIsOK = jsonObject.getBoolean("IsOK");
								if (bIsOK) {
									// This text is set but never posted; success is reported only
									// by the ORDER_GET_ROW_FINISH message below.
									g_strRetMsg = "设置成功";
									if (!jsonObject.isNull("Value")) {
										String strValue = jsonObject
												.getString("Value");
										Gson gson = new Gson();
										Type type = new TypeToken<OrderUnit>() {
										}.getType();
										OrderUnit unit = gson.fromJson(
												strValue, type);
										// obtainMessage puts the parsed order in obj, which the
										// handler casts back to OrderUnit.
										Message msg = mHandler.obtainMessage(CommonUtil.ORDER_GET_ROW_FINISH, unit);
										mHandler.sendMessage(msg);
									}

								} else {
									// Marking failure makes the check at the end post the server's
									// ErrorMessage, or "设置失败" when none is given.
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
							// A malformed body is reported through the same final check, using
							// text_tv_error_3.
							nRet = 1;
							e.printStackTrace();
							g_strRetMsg = getString(R.string.text_tv_error_3);
						}
					} else if (nRet == 3) {
						// nRet stays 3, so the final check posts this message.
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

					// Reached for IsOK false, JSON errors and code 3; the success path keeps nRet
					// at 0 and posts nothing here.
					if (nRet != 0) {
						Message msg = new Message();
						msg.what = CommonUtil.ERROR_OTHERS_FINISH;
						msg.obj = g_strRetMsg;
						mHandler.sendMessage(msg);
					}
				}

			}

		}).start();
	}
	

 

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			strAddress = location.getAddrStr();
			strLat = Double.toString(location.getLatitude());
			strLng = Double.toString(location.getLongitude());
			if (CommonUtil.bLog) {
				Log.i(TAG, strAddress + "--" + strLat + "--" + strLng);
			}
			// Accuracy and position come from the fix, while direction is a fixed 100 degrees
			// rather than a measured heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix enables the button and centres the map; later fixes move only the
			// location dot.
			if (isFirstLoc) {
				isFirstLoc = false;
				bShow = true;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		/**
		 * Point-of-interest results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
