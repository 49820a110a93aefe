/*
 * Shows a paged list of life-service entries of the type passed in the "id" extra, sorted or
 * filtered by the device position the server receives. The first page is requested only after the
 * location client delivers a fix. Pull-to-refresh and pull-up loading request further pages on
 * worker threads. Each worker stores the raw reply in the shared field data and messages the
 * handler, which parses it on the UI thread. setData and setList then merge the page into Clist,
 * which backs the adapter.
 */
package com.dramero.louyu.activity.lifeservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.LifeServiceListListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetLifeServiceListVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LifeServiceListActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
    private TextView btn_left, txt_title, btn_right;
    private String title;
    private String id;

    /**
     * list holds only the latest page as maps; Clist is the accumulated rows handed to the adapter
     * and indexed by item clicks.
     */
    private List<Map<String, Object>> list, Clist;
    private XListView listview_life_service_list;
    private LifeServiceListListViewAdapter adapter;

    private double mLat1 = 0;// 纬度
    private double mLon1 = 0;// 经度

    /**
     * pageSize is sent as the page length; lastId is the id of the last row received and is the
     * paging cursor (0 asks for the first page); moreKey counts load-more calls since the last
     * refresh, and any nonzero value makes setList append instead of replace.
     */
    private int pageSize = 10;
    private int lastId = 0;
    private int moreKey = 0;

    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_life_service_list);
        App.getInstance().addActivity(this);
        // title fills the title bar; id is sent as the service type in every request and passed on
        // as "fromid" to the detail screen.
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        findViews();
    }

    private void findViews() {
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // The listener is registered here, before start() at the end of this method, so the first
        // fix is not missed.
        mLocationClient.registerLocationListener(mMyLocationListener); //注册监听函数
        btn_left = findViewById(R.id.top_left_btn);
        btn_right = findViewById(R.id.top_right_btn);
        txt_title = findViewById(R.id.top_title);
        txt_title.setText(title);
        btn_left.setOnClickListener(this);
        listview_life_service_list = findViewById(R.id.id_xlistview_life_service_list);
        listview_life_service_list.setPullRefreshEnable(true);
        // Pull-up loading stays off until setData sees a full page.
        listview_life_service_list.setPullLoadEnable(false);
        listview_life_service_list.setXListViewListener(this);
        listview_life_service_list.setRefreshTime(new Date().toLocaleString());

        adapter = new LifeServiceListListViewAdapter(LifeServiceListActivity.this);
        listview_life_service_list.setAdapter(adapter);
        listview_life_service_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Intent intent = new Intent(LifeServiceListActivity.this, LifeServiceDetailsActivity.class);
                // Click position i is read from Clist at i-1, so the first data row is expected at
                // list position 1.
                intent.putExtra("id", Clist.get(i-1).get("id").toString());
                intent.putExtra("fromid", id);
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
            }
        });

        // The dialog stays up until the handler receives its first message after the fix-triggered
        // request.
        UtilManager.showpProgressDialog("loading...", this);
        //用定位SDK
        UtilManager.initLocation(mLocationClient);
        mLocationClient.start();
    }

    @Override
    protected void onStop() {
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Left before the first fix: the client starts again, so the fix still loads the first page.
        if (mLat1 == 0 && mLon1 == 0) {
            mLocationClient.start();
        }
    }

    /**
     * Merges a parsed page into Clist: appends it when moreKey is nonzero and Clist exists,
     * otherwise replaces Clist with it. An empty page leaves an appended Clist unchanged.
     */
    public void setList(List<Map<String, Object>> data) {
        if (Clist != null) {
            if (moreKey != 0) {
                for (int j = 0; j < data.size(); j++) {
                    Clist.add(data.get(j));
                }
            } else {
                Clist = null;
                Clist = data;
            }
        } else {
            Clist = data;
        }
    }

    /**
     * Converts server entities to maps under the keys the adapter reads, records the last entity's
     * id as the next cursor, and hands the merged Clist to the adapter.
     */
    public void setData(List<GetLifeServiceListVO.ListEntity> data){
        list = new ArrayList<Map<String, Object>>();
        // More than 9 rows means a full page of 10 (pageSize), so another page may exist; a
        // shorter page ends pull-up loading.
        if(data.size()>9)
        {
            listview_life_service_list.setPullLoadEnable(true);
        }
        else
        {
            listview_life_service_list.setPullLoadEnable(false);
        }

        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", data.get(i).getId());
            map.put("name", data.get(i).getName());
            map.put("scoles", data.get(i).getScore());
            map.put("address", data.get(i).getLocation());
            map.put("distance", data.get(i).getDistance());
            map.put("image", data.get(i).getLogoImage());
            // Only the final row sets lastId, so an empty page keeps the previous cursor.
            if (i == data.size() - 1)
                lastId = data.get(i).getId();
            list.add(map);
        }
        setList(list);
        // The adapter receives the Clist reference itself, so later appends through setList change
        // what it shows after the next notify.
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread. Each request produces two messages: arg1 1 from GetLifeServiceList, then arg1 3 from
     * the worker thread; both hide the dialog, but only 1 reads the reply.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                // Both indicators are stopped whichever gesture started the request.
                listview_life_service_list.stopRefresh();
                listview_life_service_list.stopLoadMore();
                LogTrace.i("GetLifeServiceList", "GetLifeServiceList", data);
                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetLifeServiceListVO getLifeServiceListVO = gson.fromJson(data, GetLifeServiceListVO.class);
                    // Status 1 is success; any other status disables pull-up loading and shows the
                    // server's message.
                    if (getLifeServiceListVO.getStatus() == 1) {
                        List<GetLifeServiceListVO.ListEntity> list = getLifeServiceListVO.getList();
                        if (list != null) {
                            setData(list);
                        }
                    } else {
                        listview_life_service_list.setPullLoadEnable(false);
                        UtilManager.Toast(LifeServiceListActivity.this, getLifeServiceListVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(LifeServiceListActivity.this, "服务器错误");
                }
            }
        }
    };
    @Override
    public void onRefresh() {
        // Resetting both makes the next request ask for the first page and makes setList replace
        // Clist rather than append to it.
        lastId = 0;
        moreKey = 0;
        new Thread() {
            @Override
            public void run() {
                // Uses the coordinates of the last fix; they are still 0 if no fix has arrived
                // yet.
                GetLifeServiceList("ServiceGetList", lastId + "", pageSize + "", id, mLon1 + "",
                        mLat1 + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so setList appends; lastId still holds the last id of the
        // previous page, e.g. rows 1..10 give lastId 10 for the next request.
        moreKey++;
        new Thread() {
            @Override
            public void run() {
                GetLifeServiceList("ServiceGetList", lastId + "", pageSize + "", id, mLon1 + "",
                        mLat1 + "");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_left_btn:
                this.finish();
                this.overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            default:
                break;
        }
    }

    String data = null;
    /**
     * Runs on a worker thread and blocks in CoolHttpUtil.getData; the reply is stored in data
     * before the arg1 1 message is sent, so the handler reads it after it is written.
     */
    public void GetLifeServiceList(String methodName, String lastId, String pageSize, String type,
                                   String lng, String lat) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        // The same timestamp feeds both the token and the timeStamp property.
        long timeStamp = System.currentTimeMillis(); // 时间戳
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid",
                SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        // 时间戳
        rpc.addProperty("timeStamp", timeStamp + "");
        // 最后一条数据ID,加载更多时必须传该参数
        rpc.addProperty("lastId", lastId);
        //每页数量
        rpc.addProperty("pageSize", pageSize);
        // 服务类型
        rpc.addProperty("type", type);
        //当前经度
        rpc.addProperty("lng", lng);
        //当前纬度
        rpc.addProperty("lat", lat);
        data = CoolHttpUtil.getData(methodName, rpc);

        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());

            //纬度
            mLat1 = location.getLatitude();
            //经度
            mLon1 = location.getLongitude();
            new Thread() {
                @Override
                public void run() {
                    // Sends the current lastId, which is 0 on the first fix, so this loads the
                    // first page.
                    GetLifeServiceList("ServiceGetList", lastId + "", pageSize + "", id, mLon1 + "",
                            mLat1 + "");
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }.start();

            // The assembled text is only logged; it does not feed the request.
            Log.i("louyuAdd", sb.toString());

            //收到定位结果后关闭定位服务
            mLocationClient.stop();
        }
    }
}
