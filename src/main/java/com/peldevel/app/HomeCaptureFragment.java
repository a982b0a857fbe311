/*
 * Shows a paged list of orders open for capture, fetched from the server on worker threads and
 * handed back to the UI thread through mHandler. lazyLoad, onRefresh and onLoadMore set mType and
 * mCurPage, open a waiting dialog and call getListData; the worker posts one result message, and
 * the handler merges the OrderUnits into the static listTab that MyAdapter draws. Each row whose
 * order is still open starts a MyCount timer, and its button calls setCapture, whose success opens
 * OrderDetailsActivity with the won id and reloads page 0. checkStatus refreshes bIsIdentification
 * and bIsCaptureOrder, which getView reads to decide whether a row's button works. mHandler is
 * built in onCreateView, so checkStatus, the workers and the timers all depend on that method
 * having run first.
 */
package com.peldevel.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listview.XListView;
import com.common.manage.CommFunction;
import com.common.manage.CommonUtil;
import com.common.manage.GetDataStatus;
import com.common.manage.GetOrderStatus;
import com.common.manage.ImageLoader;
import com.common.manage.UniComm;
import com.common.unit.OrderToAddressUnit;
import com.common.unit.OrderUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 抢单
 */
public class HomeCaptureFragment extends BaseFragment implements XListView.IXListViewListener {
    protected static final String TAG = "zhuang__HomeCaptureFragment";

    View mFragmentView;
    /**
     * Reassigned from getActivity() in onCreateView, loadProgressBar and the list worker; the
     * workers and the adapter read preferences, strings and resources through it.
     */
    private Context mContext;
    private Button btnOrder;

    /**
     * Pull-to-refresh list whose refresh and load-more callbacks are this fragment's onRefresh and
     * onLoadMore.
     */
    private XListView mListTab;
    /**
     * Replaced by a new MyAdapter each time page 0 is reloaded; once rows arrive, its mListItem is
     * pointed at listTab itself.
     */
    private MyAdapter mAdapter;

    /**
     * 0 makes the next getListData reply a first page, posted as the refresh message after a 500
     * ms pause; 1 makes it a further page, posted as the load message. The worker reads it when
     * the reply arrives, not when the request is sent.
     */
    private int mType = 0;
    /**
     * Written by the list worker: true when the reply's Value was non-empty. The handler reads it
     * to choose divider, mRet and pull-load state.
     */
    private boolean bHaveData = false;
    /**
     * Divider height from the layout, saved before the list divider is set to 0 and restored once
     * listTab has rows.
     */
    private int nDividerHeight = 0;

    /**
     * Static, so it is shared by every instance and by both worker threads. It holds the last
     * status text; the capture-success message carries no obj, so the handler reads the text from
     * here.
     */
    private static String g_strRetMsg = "";
    /**
     * Every message, including the countdown's, goes through this field, so it must be set before
     * checkStatus, a worker or a timer runs.
     */
    private Handler mHandler = null;
    /**
     * Text shown when load-more is asked for past the last page.
     */
    public String mStrInfo = "";

    /**
     * Cleared by the first error message the handler handles.
     */
    private boolean bFrist = true;
    /**
     * Chooses the empty-row look in getView: 0 shows the empty text and image, 1 the network-error
     * text and image, 2 hides both. Both the workers and the handler write it.
     */
    private int mRet = 0;
    /**
     * Id of the last order won in setCapture, passed as the "id" extra to OrderDetailsActivity.
     */
    private String nId = "";
    /**
     * Starts true; checkStatus sets it false for status 0, 1 or 3 and true for 2, and any other
     * status leaves it unchanged.
     */
    public boolean bIsIdentification = true;   // 是否认证
    /**
     * Starts true; checkStatus replaces it with the value from GetOrderStatus.
     */
    public boolean bIsCaptureOrder = true;   // 是否可抢单

    /**
     * Replaced in onCreateView by the app's version code and sent as "version" with each capture
     * request.
     */
    public String strVersion = "204";

    /**
     * Static, so one list is shared by every instance and outlives the view; onCreateView,
     * onRefresh and first-page replies empty it.
     */
    public static ArrayList<OrderUnit> listTab = new ArrayList<OrderUnit>();

    public static int listPosition = -1;
    private int mTab = 0;
    /**
     * Static. mCurPage is the zero-based page sent as "page"; mNextPage is the server's NextPage,
     * and -1 means there are no more pages.
     */
    public static int mCurPage = 0, mNextPage = -1;

    /**
     * Waiting dialog opened by loadProgressBar; the handler cancels it and drops the reference on
     * every message.
     */
    Dialog mDialog = null;

    @Override
    public void onDestroyView() {
        if (CommonUtil.bLogError) {
            Log.e(TAG, "-->onDestroyView");
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (CommonUtil.bLogError) {
            Log.e(TAG, "-->onCreateView");
        }

        View rootView = inflater.inflate(R.layout.fragment_home_capture, container, false);

        mContext = getActivity();
        mCurPage = 0;

        // The version code is kept as text because it is sent as a request parameter.
        int verCode = UniComm.getVerCode(getActivity());
        strVersion = Integer.toString(verCode);
        if (CommonUtil.bLog) {
            Log.i(TAG, "version=" + Integer.toString(verCode));
        }

        // "user_info" holds the login ticket and the mainTab index that the handler checks before
        // toasting.
        SharedPreferences sPre = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String ticket = sPre.getString("ticket", "");

        // An empty ticket means no login, so the user is sent to LoginActivity and the host
        // activity is finished.
        if (CommFunction.isEmpty(ticket)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            getActivity().finish();

            //转屏动画
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        // A Handler made without a Looper binds to the thread running onCreateView, the UI thread,
        // so the worker threads in getListData and setCapture hand their results here. 10 and 11
        // carry a message text, 30 a first page, 31 a further page, 32 the order whose countdown
        // ended, 33 the empty-list text, and 203 a successful capture.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }

                // Any result, success or error, ends the wait, so the dialog is closed before the
                // message is handled.
                if (null != mDialog) {
                    mDialog.cancel();
                    mDialog.dismiss();
                    mDialog = null;
                }

                // onLoad runs before this message's rows are added, so its divider choice reflects
                // listTab as it was before them.
                onLoad();

                // Error texts are toasted only while mainTab is 0. When the text equals the
                // already-captured message, page 0 is reloaded in first-page mode with a new
                // waiting dialog.
                if ((msg.what == CommonUtil.ERROR_NETWORK_FINISH) || (msg.what == CommonUtil.ERROR_OTHERS_FINISH)) {
                    String strRet = (String) msg.obj;
                    if (CommonUtil.bLog) {
                        Log.i(TAG, strRet);
                    }

                    if (bFrist) {
                        bFrist = false;
                    }

                    SharedPreferences sPre = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    // A missing mainTab counts as 0 here, so errors are still toasted; the no-data
                    // branch below uses -1, so there a missing key shows nothing.
                    int nTab = sPre.getInt("mainTab", 0);
                    if (CommonUtil.bLog) {
                        Log.i(TAG, "onResume--nTab=" + Integer.toString(nTab));
                    }
                    if (nTab == 0) {
                        Toast.makeText(getActivity(), strRet, Toast.LENGTH_SHORT).show();
                        if ("订单已经被抢".equals(strRet)) {
                            mType = 0;
                            mCurPage = 0;
                            //重新开启进度条
                            loadProgressBar();
                            getListData();
                        }
                    }

                } else if (msg.what == CommonUtil.LISTVIEW_NO_DATA_FINISH) {   // 无待抢单数据
                    String strRet = (String) msg.obj;

                    if (CommonUtil.bLog) {
                        Log.i(TAG, strRet);
                    }

                    SharedPreferences sPre = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    int nTab = sPre.getInt("mainTab", -1);
                    if (nTab == 0) {
                        Toast.makeText(getActivity(), strRet, Toast.LENGTH_SHORT).show();
                    }

                    // Only a first-page empty answer wipes the list; an empty further page leaves
                    // the rows already shown.
                    if (mCurPage == 0) {
                        mAdapter.clearList();
                        if (!listTab.isEmpty()) {
                            listTab.clear();
                        }
                        // The fresh adapter clones the now-empty listTab; getCount still returns
                        // 1, so the single empty row appears.
                        mAdapter = new MyAdapter(mContext, listTab);
                        mListTab.setAdapter(mAdapter);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                } else if (msg.what == CommonUtil.LISTVIEW_REFRESH_DATA_FINISH) {
                    // A first page replaces everything: old rows are dropped and a fresh adapter
                    // is bound before the new rows are appended.
                    if (mCurPage == 0) {
                        mAdapter.clearList();
                        if (!listTab.isEmpty()) {
                            listTab.clear();
                        }
                        mAdapter = new MyAdapter(mContext, listTab);
                        mListTab.setAdapter(mAdapter);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    // The cast is unchecked and relies on the worker posting a List<OrderUnit> as
                    // obj.
                    List<OrderUnit> retList = (List<OrderUnit>) msg.obj;
                    for (OrderUnit oUnit : retList) {
                        listTab.add(oUnit);
                    }

                    // mRet 2 hides the empty-row text and image; with no data, mRet 0 shows the
                    // empty text and load-more is turned off.
                    if (bHaveData) {// 如果有新数据传过来
                        mListTab.setDividerHeight(nDividerHeight);// 设置分隔线
                        mRet = 2;
                    } else {
                        mListTab.setPullLoadEnable(false);
                        mRet = 0;
                    }

                    if (mAdapter != null) {
                        // The adapter is pointed at listTab itself rather than its clone, so rows
                        // appended to listTab later show after the next notifyDataSetChanged.
                        mAdapter.mListItem = listTab;
                        mAdapter.notifyDataSetChanged();
                    }

                    // Load-more stays on only if the server's next page is past the current one:
                    // page 0 with NextPage 1 turns it on, NextPage -1 turns it off.
                    if (mNextPage > mCurPage) {
                        mListTab.setPullLoadEnable(true);
                    } else {
                        mListTab.setPullLoadEnable(false);
                    }

                    if (bHaveData) {
                        mListTab.setSelection(mListTab.getTop());
                    }
                } else if (msg.what == CommonUtil.LISTVIEW_LOAD_DATA_FINISH) {
                    // A further page is appended without clearing anything already in listTab.
                    List<OrderUnit> retList = (List<OrderUnit>) msg.obj;

                    for (OrderUnit oUnit : retList) {
                        listTab.add(oUnit);
                    }

                    if (mAdapter != null) {
                        mAdapter.mListItem = listTab;
                        mAdapter.notifyDataSetChanged();
                    }

                    // NextPage -1 from the server ends paging; any other value lets the user pull
                    // for more.
                    if (mNextPage == -1) {
                        mListTab.setPullLoadEnable(false);
                    } else {
                        mListTab.setPullLoadEnable(true);
                    }
                    mListTab.setSelection(mListTab.getBottom());
                } else if (msg.what == CommonUtil.LISTVIEW_DELETE_DATA_FINISH) // 倒计时结束，抢单失败
                {
                    // An order that an earlier timer or a reload has already taken out is no
                    // longer in listTab, so nothing else is removed.
                    listTab.remove(msg.obj);
                    if (mAdapter != null) {
                        mAdapter.mListItem = listTab;
                        mAdapter.notifyDataSetChanged();
                    }

                    // When the last countdown empties the list, page 0 is fetched again without a
                    // waiting dialog so any new orders can fill it.
                    if (listTab.size() == 0) {
                        mType = 0;
                        mCurPage = 0;

                        mAdapter.clearList();
                        if (!listTab.isEmpty()) {
                            listTab.clear();
                        }
                        mAdapter = new MyAdapter(mContext, listTab);
                        mListTab.setAdapter(mAdapter);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        mListTab.setPullLoadEnable(false);
                        getListData();
                    }

                } else if (msg.what == CommonUtil.ORDER_SET_CAPTURE_FINISH) // 抢单成功
                {
                    // setCapture has already written the success text into g_strRetMsg and the id
                    // into nId before posting this message.
                    Toast.makeText(getActivity(), g_strRetMsg, Toast.LENGTH_SHORT).show();
                    // 跳转到订单
                    Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                    intent.putExtra("id", nId);
                    getActivity().startActivity(intent);

                    //转屏动画
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    // 刷新
                    mType = 0;
                    mCurPage = 0;
                    getListData();
                }
            }
        };

        // listTab is static and may still hold rows from an earlier view, so it is emptied before
        // the adapter clones it.
        mCurPage = 0;
        if (!listTab.isEmpty()) {
            listTab.clear();
        }

        mListTab = (XListView) rootView.findViewById(R.id.listTab);
        // The layout's divider height is saved before zeroing, so onLoad and the first-page
        // handler can restore it once rows exist.
        nDividerHeight = mListTab.getDividerHeight();
        mListTab.setDividerHeight(0);
        // Load-more stays off until a first page reports a next page.
        mListTab.setPullLoadEnable(false);
        mAdapter = new MyAdapter(mContext, listTab);
        mListTab.setAdapter(mAdapter);
        mListTab.setXListViewListener(HomeCaptureFragment.this);

        // Row clicks do nothing; the only action in a row is its order button.
        mListTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

        return rootView;
    }

    @Override
    public void onResume() {
        checkStatus();
        SharedPreferences sPre = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        int nTab = sPre.getInt("mainTab", 0);
        if (CommonUtil.bLogError) {
            Log.e(TAG, "onResume--nTab=" + Integer.toString(nTab));
        }
        super.onResume();
    }

    protected void checkStatus() {

        // Without a network, the error goes through the handler like any worker error and neither
        // status request is sent.
        Boolean con = UniComm.isConnected(getActivity());
        if (!con) {
            g_strRetMsg = getActivity().getString(R.string.text_tv_error_0);
            Message msg = new Message();
            msg.what = CommonUtil.ERROR_NETWORK_FINISH;
            msg.obj = g_strRetMsg;
            mHandler.sendMessage(msg);
        } else {
            SharedPreferences sPre = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String ticket = sPre.getString("ticket", "");

            GetDataStatus getStatus = new GetDataStatus(ticket, "0", "0");
            // Both status requests are started without waiting for each other; their callbacks set
            // the flags in whatever order they return.
            getStatus.loadStatus(new GetDataStatus.StatusCallBack() {
                @Override
                public void getStatus(int nStatus) {
                    if (CommonUtil.bLog) {
                        Log.i(TAG, "nStatus=" + Integer.toString(nStatus));
                    }
                    // Status 0, 1 and 3 mean not identified and 2 means identified; any other
                    // value leaves the flag as it was.
                    switch (nStatus) {
                        case 0:
                        case 1:
                        case 3:
                            bIsIdentification = false;
                            break;
                        case 2:
                            bIsIdentification = true;
                            break;
                        default:
                            break;
                    }
                }
            });

            GetOrderStatus oStatus = new GetOrderStatus(ticket);
            oStatus.loadStatus(new GetOrderStatus.OrderStatusCallBack() {
                @Override
                public void getStatus(boolean nStatus) {
                    if (CommonUtil.bLog) {
                        if (nStatus) {
                            Log.i(TAG, "bIsCaptureOrder=true,可以抢单");
                        } else {
                            Log.i(TAG, "bIsCaptureOrder=false,无法抢单");
                        }
                    }
                    bIsCaptureOrder = nStatus;
                }
            });

        }

    }

    private void onLoad() {
        // Stops both the pull-down and pull-up animations and stamps the refresh time with a fixed
        // label. The divider is shown only when listTab has rows, so the empty row has no line
        // under it.
        mListTab.stopRefresh();
        mListTab.stopLoadMore();
        mListTab.setRefreshTime("刚刚");
        if (!listTab.isEmpty()) {
            mListTab.setDividerHeight(nDividerHeight);// 设置分隔线
        } else {
            // 接单列表无内容
            mListTab.setDividerHeight(0);
        }
    }

    @Override
    public void onRefresh() {
        mType = 0;
        mCurPage = 0;

        mAdapter.clearList();
        if (!listTab.isEmpty()) {
            listTab.clear();
        }
        mAdapter = new MyAdapter(mContext, listTab);
        mListTab.setAdapter(mAdapter);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mListTab.setPullLoadEnable(false);
        checkStatus();
        //启动进度条
        loadProgressBar();
        getListData();
    }

    @Override
    public void onLoadMore() {
        if (mNextPage == -1) {
            mStrInfo = "已经是最后一页";
            mListTab.setPullLoadEnable(false);
            Toast.makeText(getActivity(), mStrInfo, Toast.LENGTH_SHORT).show();
        } else {
            mType = 1;
            if (mType == 1) {
                mListTab.setPullLoadEnable(false);
            }
            mCurPage++;

            //启动进度条
            loadProgressBar();
            getListData();

            // 通知adapter更新数据
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadProgressBar() {
        // mContext is refreshed first; a detached fragment gets no dialog, and the handler then
        // has nothing to close.
        mContext = getActivity();
        //不判断网络直接显示waiting
        if (mContext != null) {
            mDialog = new Dialog(mContext, R.style.PauseDialog);
            mDialog.setContentView(R.layout.layout_dialog_waiting);
            mDialog.show();
        }
    }

    private void getListData() {

        new Thread(new Runnable() {
            public void run() {

                // Starts at 2 so the empty-row text stays hidden unless a branch below sets 0 or
                // 1.
                mRet = 2;

                // Kept from the last attach when the fragment has been detached since.
                if (getActivity() != null) {
                    mContext = getActivity();
                }

                // The network check runs only when CommonUtil.bCheckNetwork is set; otherwise the
                // request is tried directly.
                if (CommonUtil.bCheckNetwork) {
                    Boolean con = UniComm.isConnected(mContext);
                    if (!con) {
                        mRet = 1;
                        g_strRetMsg = mContext.getString(R.string.text_tv_error_0);
                        Message msg = new Message();
                        msg.what = CommonUtil.ERROR_NETWORK_FINISH;
                        msg.obj = g_strRetMsg;
                        mHandler.sendMessage(msg);

                        return;
                    }
                }

                String ticket = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ticket", "");

                // No ticket is reported with the network-error message code and the
                // text_tv_error_5 text.
                if (CommFunction.isEmpty(ticket)) {
                    mRet = 0;
                    g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
                    Message msg = new Message();
                    msg.what = CommonUtil.ERROR_NETWORK_FINISH;
                    msg.obj = g_strRetMsg;
                    mHandler.sendMessage(msg);
                } else {
                    // A first-page request resets mRet to 0, so an empty answer shows the empty
                    // text.
                    if (mCurPage == 0) {
                        mRet = 0;
                    }

                    // POSTs Order/GetOrderList with the ticket, type "0", the zero-based page and
                    // the shared page size; nRet 0 means a body was received in mHttpResponse.
                    String mod = "Order/GetOrderList";
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("ticket", ticket));
                    paramsList.add(new BasicNameValuePair("type", "0"));

                    paramsList.add(new BasicNameValuePair("page", String.format("%d", mCurPage)));
                    paramsList.add(new BasicNameValuePair("size", Integer.toString(CommonUtil.g_pageSize)));
                    int nRet = 0;
                    UniComm uniComm = new UniComm();
                    nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
                    if (nRet == 0) {
                        String strRet = uniComm.mHttpResponse;

                        if (CommonUtil.bLog) {
                            Log.i(TAG, strRet);
                        }

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(strRet);
                            if (!jsonObject.isNull("IsOK")) {
                                boolean bIsOK = jsonObject.getBoolean("IsOK");

                                if (bIsOK) {
                                    g_strRetMsg = "查询成功";
                                    // A non-empty Value is a JSON array of orders; an empty one is
                                    // reported with the no-data message.
                                    if (!jsonObject.isNull("Value")) {
                                        String strValue = jsonObject.getString("Value");
                                        if (CommFunction.isEmpty(strValue)) {
                                            bHaveData = false;
                                            mRet = 0;
                                            g_strRetMsg = "无待抢单数据";
                                            Message msg = new Message();
                                            msg.what = CommonUtil.LISTVIEW_NO_DATA_FINISH;
                                            msg.obj = g_strRetMsg;
                                            mHandler.sendMessage(msg);
                                            return;
                                        } else {
                                            bHaveData = true;
                                            // NextPage is read as a string and parsed; a missing
                                            // NextPage throws JSONException and ends in the
                                            // unreadable-reply text.
                                            String strNext = jsonObject.getString("NextPage");
                                            mNextPage = Integer.parseInt(strNext);
                                            if (CommonUtil.bLog) {
                                                Log.i(TAG, "NextPage=" + strNext);
                                            }

                                            Gson gson = new Gson();
                                            // The anonymous TypeToken subclass keeps the generic
                                            // List<OrderUnit> type for Gson.
                                            Type type = new TypeToken<List<OrderUnit>>() {
                                            }.getType();
                                            List<OrderUnit> retList = gson.fromJson(strValue, type);

                                            // The pause delays only first-page replies; further
                                            // pages are posted at once.
                                            if (mType == 0) {
                                                try {
                                                    Thread.sleep(500);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                // obtainMessage sets both the message code and the
                                                // list as obj in one call.
                                                Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_REFRESH_DATA_FINISH, retList);
                                                mHandler.sendMessage(_Msg);
                                            } else if (mType == 1) {
                                                Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_LOAD_DATA_FINISH, retList);
                                                mHandler.sendMessage(_Msg);
                                            }
                                            return;
                                        }
                                    }
                                } else {
                                    // IsOK false is a server refusal; the ErrorMessage text, when
                                    // present, replaces the generic failure text.
                                    nRet = 1;
                                    mRet = 0;
                                    g_strRetMsg = "查询失败";
                                    if (!jsonObject.isNull("ErrorMessage")) {
                                        String strError = jsonObject.getString("ErrorMessage");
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
                            g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
                        }
                        // A reply without IsOK, or with IsOK true and no Value, is reported as
                        // unreadable.
                        if (nRet == 0) {
                            nRet = 1;
                            g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
                        }
                    } else {
                        // A result of 3 keeps nRet at 3, sets mRet 1 so the empty row shows the
                        // network image, and falls through to the error post below with the
                        // text_tv_error_1 text.
                        if (nRet == 3) {
                            g_strRetMsg = mContext.getString(R.string.text_tv_error_1);
                            mRet = 1;
                        } else {
                            // Any other failure code is reported at once with a fixed poor-network
                            // text and mRet 0.
                            mRet = 0;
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

                    // nRet is 1 here after an IsOK false answer or an unreadable reply. Both cases
                    // report through message 11 with g_strRetMsg.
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
     * Sends one capture request for order id on a new thread and posts either the capture-success
     * message or an error message. Unlike getListData it does not refresh mContext, so it uses
     * whatever context was set last.
     */
    protected void setCapture(final String id) {
        new Thread(new Runnable() {
            public void run() {
                g_strRetMsg = "";
                if (CommonUtil.bCheckNetwork) {
                    Boolean con = UniComm.isConnected(mContext);
                    if (!con) {
                        g_strRetMsg = "网络连接失败!";
                        Message msg = new Message();
                        msg.what = CommonUtil.ERROR_NETWORK_FINISH;
                        msg.obj = g_strRetMsg;
                        mHandler.sendMessage(msg);

                        return;
                    }
                }

                // No ticket is reported with the network-error message code, as in getListData.
                String ticket = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ticket", "");

                if (CommFunction.isEmpty(ticket)) {
                    g_strRetMsg = mContext.getString(R.string.text_tv_error_5);
                    Message msg = new Message();
                    msg.what = CommonUtil.ERROR_NETWORK_FINISH;
                    msg.obj = g_strRetMsg;
                    mHandler.sendMessage(msg);
                } else {
                    // POSTs Order/SetCapture with the ticket, the order id and the app version
                    // code.
                    String mod = "Order/SetCapture";
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("ticket", ticket));
                    paramsList.add(new BasicNameValuePair("id", id));
                    paramsList.add(new BasicNameValuePair("version", strVersion));
                    if (CommonUtil.bLog) {
                        Log.i(TAG + "id=", id);
                    }

                    int nRet = 0;
                    UniComm uniComm = new UniComm();
                    nRet = uniComm.sendDataToServerUsePost(mod, paramsList);
                    if (nRet == 0) {
                        String strRet = uniComm.mHttpResponse;
                        if (CommonUtil.bLog) {
                            Log.i(TAG, strRet);
                        }

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(strRet);
                            if (!jsonObject.isNull("IsOK")) {
                                boolean bIsOK = jsonObject.getBoolean("IsOK");

                                if (bIsOK) {
                                    g_strRetMsg = "设置成功";
                                    if (!jsonObject.isNull("Value")) {
                                        boolean bValue = jsonObject.getBoolean("Value");

                                        // The capture counts as won only when Value is true. Value
                                        // false, like a reply without Value or IsOK, becomes a
                                        // failure with nRet 1.
                                        if (bValue) {
                                            g_strRetMsg = "抢单成功";
                                            nId = id;
                                        } else {
                                            nRet = 1;
                                            g_strRetMsg = "抢单失败";
                                        }
                                    } else {
                                        nRet = 1;
                                        g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
                                    }

                                } else {
                                    nRet = 1;
                                    g_strRetMsg = "设置失败";
                                    if (!jsonObject.isNull("ErrorMessage")) {
                                        String strError = jsonObject.getString("ErrorMessage");
                                        if (CommonUtil.bLog) {
                                            Log.i(TAG, strError);
                                        }
                                        // An ErrorMessage equal to the already-captured text makes
                                        // the handler reload page 0.
                                        g_strRetMsg = strError;
                                    }
                                }
                            } else {
                                // A reply without IsOK is treated as unreadable.
                                nRet = 1;
                                g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
                            }
                        } catch (JSONException e) {
                            nRet = 1;
                            e.printStackTrace();
                            g_strRetMsg = mContext.getString(R.string.text_tv_error_3);
                        }
                    } else {
                        // Code 3 becomes nRet 1 and falls through to the error post with a
                        // network-failed text.
                        if (nRet == 3) {
                            g_strRetMsg = "网络连接失败!";
                            nRet = 1;
                        } else {
                            // Any other failure code is reported at once with a fixed poor-network
                            // text.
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

                    // Only nRet 0, meaning Value was true, posts success; every other path
                    // reaching here posts the error message with g_strRetMsg.
                    if (nRet == 0) {
                        Message msg = new Message();
                        msg.what = CommonUtil.ORDER_SET_CAPTURE_FINISH;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = CommonUtil.ERROR_OTHERS_FINISH;
                        msg.obj = g_strRetMsg;
                        mHandler.sendMessage(msg);
                    }
                }

            }
        }).start();
    }

    @Override
    protected void lazyLoad() {
        if (CommonUtil.bLogError) {
            Log.e(TAG, "-->lazyLoad");
        }
        mType = 0;
        mCurPage = 0;
        //启动进度条
        loadProgressBar();
        getListData();

    }

    /**
     * Draws listTab's orders and shows a single placeholder row when there are none. A new row
     * view is inflated on every getView call; convertView is not reused.
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public ArrayList<OrderUnit> mListItem;

        /**
         * Leaves mListItem null, which getCount treats as no items.
         */
        public MyAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * clone makes a shallow copy, so rows later added to listTab do not show until the handler
         * points mListItem at listTab itself.
         */
        public MyAdapter(Context pContext, ArrayList<OrderUnit> pList) {
            mInflater = LayoutInflater.from(pContext);
            if (pList != null) {
                mListItem = (ArrayList<OrderUnit>) pList.clone();
                notifyDataSetChanged();
            } else {
                mListItem = new ArrayList<OrderUnit>();
            }
        }

        /**
         * Once mListItem is listTab itself, clearing it here also empties listTab.
         */
        public void clearList() {
            if (mListItem != null) {
                mListItem.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * Never returns less than 1: no items, or a null list, gives 1 so the placeholder row is
         * drawn; 5 items give 5.
         */
        public int getCount() {
            int nRet;
            if (mListItem == null) {
                nRet = 0;
            } else {
                nRet = mListItem.size();
            }
            if (nRet == 0) {
                nRet = 1;
            }
            return nRet;
        }

        /**
         * position must lie within mListItem.
         */
        public Object getItem(int position) {
            return mListItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return !((getCount() == 1) && (mListItem.size() == 0));
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // The same test as isEnabled picks between the placeholder and an order row.
            if ((getCount() == 1) && (mListItem.size() == 0)) {
                // When the row is 0, no data information is displayed
                // 当行数为0时，显示无数据信息
                view = mInflater.inflate(R.layout.list_empty, null);
                ViewHolder holder = new ViewHolder();
                holder.tvItemInfo = (TextView) view.findViewById(R.id.tvItemInfo);
                holder.imgItemEmpty = (ImageView) view.findViewById(R.id.imgItemEmpty);

                view.setTag(holder);
                // mRet picks the placeholder look; any other value leaves the layout as inflated.
                switch (mRet) {
                    case 0:
                        holder.tvItemInfo.setText(getActivity().getResources().getString(R.string.text_tv_empty));
                        holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_empty));
                        break;
                    case 1:
                        holder.tvItemInfo.setText(getActivity().getResources().getString(R.string.text_tv_error_1));
                        holder.imgItemEmpty.setImageDrawable(getResources().getDrawable(R.drawable.error_network));
                        break;
                    case 2:
                        holder.tvItemInfo.setVisibility(View.GONE);
                        holder.imgItemEmpty.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                view.setEnabled(false);
            } else {

                // When the data is not empty, refresh the data
                // 当数据不为空时，刷新数据
                view = mInflater.inflate(R.layout.list_order_capture, null);

                ViewHolder holder = new ViewHolder();
                holder.ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
                holder.imgItemAddressEnd1 = (ImageView) view.findViewById(R.id.imgItemAddressEnd1);
                holder.imgItemAddressEnd2 = (ImageView) view.findViewById(R.id.imgItemAddressEnd2);
                holder.imgItemAddressEnd3 = (ImageView) view.findViewById(R.id.imgItemAddressEnd3);

                holder.layout_31 = (LinearLayout) view.findViewById(R.id.layout_31);
                holder.layout_32 = (LinearLayout) view.findViewById(R.id.layout_32);
                holder.layout_33 = (LinearLayout) view.findViewById(R.id.layout_33);
                holder.view_31 = view.findViewById(R.id.view_31);
                holder.view_32 = view.findViewById(R.id.view_32);
                holder.view_33 = view.findViewById(R.id.view_33);

                holder.layout_6 = (LinearLayout) view.findViewById(R.id.layout_6);
                holder.view_6 = view.findViewById(R.id.view_6);
                holder.layout_7 = (LinearLayout) view.findViewById(R.id.layout_7);
                holder.view_7 = view.findViewById(R.id.view_7);

                holder.tvItemName = (TextView) view.findViewById(R.id.tvItemName);
                holder.tvItemLevel = (TextView) view.findViewById(R.id.tvItemLevel);
                holder.tvItemNumberDiscredit = (TextView) view.findViewById(R.id.tvItemNumberDiscredit);

                holder.tvItemAddressStart = (TextView) view.findViewById(R.id.tvItemAddressStart);
                holder.tvItemAddressEnd1 = (TextView) view.findViewById(R.id.tvItemAddressEnd1);
                holder.tvItemAddressEnd2 = (TextView) view.findViewById(R.id.tvItemAddressEnd2);
                holder.tvItemAddressEnd3 = (TextView) view.findViewById(R.id.tvItemAddressEnd3);

                holder.tvItemCod = (TextView) view.findViewById(R.id.tvItemCod);
                holder.tvItemFreight = (TextView) view.findViewById(R.id.tvItemFreight);
                holder.tvItemTips = (TextView) view.findViewById(R.id.tvItemTips);
                holder.tvItemShipperDistance = (TextView) view.findViewById(R.id.tvItemShipperDistance);
                holder.btnItemOrder = (Button) view.findViewById(R.id.btnItemOrder);

                view.setTag(holder);

                // final so the button's click listener can read the order's id.
                final OrderUnit unit = mListItem.get(position);

                holder.tvItemName.setText(unit.getUser_shipper_name());
                holder.tvItemLevel.setText(unit.getUser_shipper_level());

                // Renege rate is renege count over capture count times 100, rounded half-up to 2
                // places: 1 of 3 gives 33.333… and shows 33.33%. Zero captures show 0% without
                // dividing.
                int nTemp = unit.getCount_capture();
                if (nTemp > 0) {
                    Double d = (double) unit.getCount_renege() / unit.getCount_capture() * 100;
                    // Passing the double's decimal text to BigDecimal makes the rounding work on
                    // the digits that Double.toString prints.
                    BigDecimal bd = new BigDecimal(Double.toString(d));
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    holder.tvItemNumberDiscredit.setText("爽约率:" + bd + "%");
                } else {
                    holder.tvItemNumberDiscredit.setText("爽约率:" + "0%");
                }

                holder.tvItemAddressStart.setText("" + unit.getFrom_address());

                // One to three destinations are shown. The last one gets icon_end and earlier ones
                // icon_end_31 or icon_end_32; unused destination rows are hidden. Any other count
                // leaves the rows as inflated.
                ArrayList<OrderToAddressUnit> listToAddress = unit.getTo_address_info();
                int nCount = listToAddress.size();
                switch (nCount) {
                    case 1:
                        holder.layout_32.setVisibility(View.GONE);
                        holder.view_32.setVisibility(View.GONE);
                        holder.layout_33.setVisibility(View.GONE);
                        holder.view_33.setVisibility(View.GONE);
                        holder.imgItemAddressEnd1.setImageDrawable(getResources().getDrawable(R.drawable.icon_end));
                        holder.tvItemAddressEnd1.setText(unit.getTo_address_info().get(0).getTo_address());
                        break;
                    case 2:
                        holder.layout_33.setVisibility(View.GONE);
                        holder.view_33.setVisibility(View.GONE);
                        holder.imgItemAddressEnd1.setImageDrawable(getResources().getDrawable(R.drawable.icon_end_31));
                        holder.tvItemAddressEnd1.setText(unit.getTo_address_info().get(0).getTo_address());
                        holder.imgItemAddressEnd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_end));
                        holder.tvItemAddressEnd2.setText(unit.getTo_address_info().get(1).getTo_address());
                        break;
                    case 3:
                        holder.imgItemAddressEnd1.setImageDrawable(getResources().getDrawable(R.drawable.icon_end_31));
                        holder.tvItemAddressEnd1.setText(unit.getTo_address_info().get(0).getTo_address());
                        holder.imgItemAddressEnd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_end_32));
                        holder.tvItemAddressEnd2.setText(unit.getTo_address_info().get(1).getTo_address());
                        holder.imgItemAddressEnd3.setImageDrawable(getResources().getDrawable(R.drawable.icon_end));
                        holder.tvItemAddressEnd3.setText(unit.getTo_address_info().get(2).getTo_address());
                        break;
                    default:
                        break;
                }

                holder.tvItemCod.setText("代收货款：" + unit.getCod() + "元");
                holder.tvItemFreight.setText("运费：" + unit.getCarriage() + "元");

                // Only the exact text "0" hides the tip row; any other value, including an empty
                // string, shows it.
                if ("0".equals(unit.getTips())) {
                    holder.layout_6.setVisibility(View.GONE);
                    holder.view_6.setVisibility(View.GONE);
                } else {
                    holder.layout_6.setVisibility(View.VISIBLE);
                    holder.view_6.setVisibility(View.VISIBLE);
                    holder.tvItemTips.setText("发货人打赏：" + unit.getTips() + "元");
                }

                // Button state follows this priority: not identified, then capture not allowed,
                // then the order's own status and time gap.
                holder.btnItemOrder.setVisibility(View.VISIBLE);
                // An unidentified courier gets a disabled button; the shipper distance row is
                // shown only for open orders with a non-empty distance.
                if (!bIsIdentification)// 未认证
                {
                    holder.btnItemOrder.setClickable(false);
                    holder.btnItemOrder.setText("亲，您还未认证" + "\n" + "无法抢单");
                    holder.btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));

                    String status = unit.getOrder_status_desc();
                    if ("已支付_待接单".equals(status)) {
                        // 发货人的距离
                        if (CommFunction.isNotEmpty(unit.getShippertodeliver())) {
                            holder.layout_7.setVisibility(View.VISIBLE);
                            holder.view_7.setVisibility(View.VISIBLE);
                            holder.tvItemShipperDistance.setText("到发货人的距离：" + unit.getShippertodeliver());
                        } else {
                            holder.layout_7.setVisibility(View.GONE);
                            holder.view_7.setVisibility(View.GONE);
                        }
                    } else {
                        holder.layout_7.setVisibility(View.GONE);
                        holder.view_7.setVisibility(View.GONE);
                    }

                } else if (!bIsCaptureOrder) {
                    holder.btnItemOrder.setClickable(false);
                    holder.btnItemOrder.setText("亲，您还有未完成的订单" + "\n" + "无法抢单");
                    holder.btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));

                    String status = unit.getOrder_status_desc();
                    if ("已支付_待接单".equals(status)) {
                        // 发货人的距离
                        if (CommFunction.isNotEmpty(unit.getShippertodeliver())) {
                            holder.layout_7.setVisibility(View.VISIBLE);
                            holder.view_7.setVisibility(View.VISIBLE);
                            holder.tvItemShipperDistance.setText("到发货人的距离：" + unit.getShippertodeliver());
                        } else {
                            holder.layout_7.setVisibility(View.GONE);
                            holder.view_7.setVisibility(View.GONE);
                        }
                    } else {
                        holder.layout_7.setVisibility(View.GONE);
                        holder.view_7.setVisibility(View.GONE);
                    }
                } else {

                    String status = unit.getOrder_status_desc();
                    // Only orders with the open, paid status text can be captured; any other
                    // status shows the already-taken text.
                    if ("已支付_待接单".equals(status)) {
                        holder.btnItemOrder.setBackgroundColor(getResources().getColor(R.color.actionbar_color));

                        // A gap below 0 or above CommonUtil.mTimeGap shows timed out and disables
                        // the button; a gap from 0 up to mTimeGap starts a countdown.
                        long gap_time = unit.getGap();
                        if (gap_time < 0)// 已超时
                        {
                            holder.btnItemOrder.setText("已超时");
                            holder.btnItemOrder.setClickable(false);
                            holder.btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
                            holder.layout_7.setVisibility(View.GONE);
                            holder.view_7.setVisibility(View.GONE);
                        } else if (gap_time > CommonUtil.mTimeGap)// 已超时
                        {
                            holder.btnItemOrder.setText("已超时");
                            holder.btnItemOrder.setClickable(false);
                            holder.btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
                            holder.layout_7.setVisibility(View.GONE);
                            holder.view_7.setVisibility(View.GONE);
                        } else {
                            if (CommFunction.isNotEmpty(unit.getShippertodeliver())) {
                                holder.layout_7.setVisibility(View.VISIBLE);
                                holder.view_7.setVisibility(View.VISIBLE);
                                holder.tvItemShipperDistance.setText("到发货人的距离：" + unit.getShippertodeliver());
                            } else {
                                holder.layout_7.setVisibility(View.GONE);
                                holder.view_7.setVisibility(View.GONE);
                            }

                            // gap_time is taken as seconds, so 30 gives a 30000 ms timer ticking
                            // once per second. The timer keeps this row's order, and message 32
                            // later removes that order from listTab. A gap of 0 makes
                            // CountDownTimer call onFinish at once.
                            MyCount mc = new MyCount(1000 * gap_time, 1000, holder.btnItemOrder, unit);
                            mc.start();
                            // setOnClickListener also makes the button clickable. The click stops
                            // the countdown, so its onFinish will not remove the order, sends the
                            // capture on a worker thread and locks the button; the outcome comes
                            // back later as a handler message.
                            holder.btnItemOrder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mc.cancel();
                                    HomeCaptureFragment.this.setCapture(unit.getId());
                                    holder.btnItemOrder.setText("抢单请求发送成功");
                                    holder.btnItemOrder.setClickable(false);
                                    holder.btnItemOrder.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
                                }
                            });
                        }
                    } else {
                        // Any status other than the open one is shown as already taken, with the
                        // button disabled.
                        holder.layout_7.setVisibility(View.GONE);
                        holder.view_7.setVisibility(View.GONE);
                        holder.btnItemOrder.setClickable(false);
                        holder.btnItemOrder.setText("亲，您下手慢了" + "\n" + "订单已被抢");
                        holder.btnItemOrder.setBackgroundColor(getResources().getColor(R.color.button_disable_color));
                    }
                }

                // An empty icon path uses the default sender icon. A path without "http" anywhere
                // in it gets CommonUtil.g_download_icon_url in front: "a/b.png" becomes that
                // prefix followed by "a/b.png".
                String url = unit.getUser_shipper_icon();
                if (CommFunction.isEmpty(url)) {
                    holder.ItemImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_send));
                } else {
                    int nPos = url.indexOf("http");
                    if (nPos == -1) {
                        url = "" + CommonUtil.g_download_icon_url + url;
                    }
                    // A new ImageLoader is built for each row, using the application context.
                    ImageLoader imageLoader = new ImageLoader(mContext.getApplicationContext());
                    imageLoader.DisplayImage(url, holder.ItemImage);
                }

            }

            return view;
        }

    }


    /**
     * A countdown for one order button. Each tick shows the seconds left. On finish the button
     * reads timed out, stops taking clicks, and message 32 asks the handler to remove the order
     * unitCount.
     */
    class MyCount extends CountDownTimer {
        /**
         * Button whose text the countdown rewrites.
         */
        Button btnCount;
        /**
         * Order sent as obj of the removal message when the countdown ends.
         */
        OrderUnit unitCount;

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public MyCount(long millisInFuture, long countDownInterval, Button btn) {
            super(millisInFuture, countDownInterval);
            btnCount = btn;
        }

        /**
         * The constructor getView uses; it is the only one that sets unitCount.
         */
        public MyCount(long millisInFuture, long countDownInterval, Button btn, OrderUnit unit) {
            super(millisInFuture, countDownInterval);
            btnCount = btn;
            unitCount = unit;
        }

        @Override
        public void onFinish() {
            // Fixed timed-out text; the button also stops taking clicks.
            btnCount.setText("已超时");
            btnCount.setClickable(false);

            Message _Msg = mHandler.obtainMessage(CommonUtil.LISTVIEW_DELETE_DATA_FINISH, unitCount);
            mHandler.sendMessage(_Msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 29999 ms left shows 29.
            btnCount.setText(millisUntilFinished / 1000 + "秒抢单");
        }
    }

    /**
     * Holds the views that getView looks up for one row. The placeholder row fills only tvItemInfo
     * and imgItemEmpty, and an order row fills the rest.
     */
    public final class ViewHolder {
        public ImageView ItemImage;
        public ImageView imgItemAddressEnd1, imgItemAddressEnd2, imgItemAddressEnd3;
        public LinearLayout layout_31, layout_32, layout_33;
        public LinearLayout layout_6, layout_7;
        public TextView tvItemInfo;
        public TextView tvItemName, tvItemLevel, tvItemNumberDiscredit;
        public TextView tvItemAddressStart;
        public TextView tvItemAddressEnd1, tvItemAddressEnd2, tvItemAddressEnd3;
        public TextView tvItemCod, tvItemFreight;
        public TextView tvItemTips, tvItemShipperDistance;
        public Button btnItemOrder;

        public ImageView imgItemEmpty;
        public View view_31, view_32, view_33;
        public View view_6, view_7;
    }

}
