/*
 * Shows the current user's own help posts in a pull-to-refresh list. The posts are loaded from a
 * SOAP service ten at a time. Each refresh starts the location client, and the location callback
 * stores the coordinates, resets paging and fetches the first page on a worker thread; load-more
 * fetches the next page after the last row's id. The worker leaves the raw response in data and
 * posts to handler, which parses it on the main thread and passes the rows through setData and
 * setList into Clist, the list the adapter shows. A delete broadcast removes the tapped row from
 * Clist and sets UtilManager.DeleteMyHelp so that onResume reloads once.
 */
package com.dramero.louyu.activity.neighborhelp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dramero.louyu.adapter.MyNeighborHelpListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.XListView;
import com.dramero.louyu.vo.GetHelpListVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyNeighborHelpActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {

    private TextView btn_left, btn_right, txt_title;
    private XListView listview_neighbor_help;
    private MyNeighborHelpListViewAdapter adapter;
    /**
     * list holds only the rows built from the latest response, while Clist is the accumulated list
     * that the adapter shows and that item clicks and deletions index into.
     */
    private List<Map<String, Object>> list, Clist;

    private int pageSize = 10;//每次加载的数量
    /**
     * Sent as lastId on the next request; each location fix resets it to 0, so a refresh starts
     * from the first page.
     */
    private int lastId = 0;//上一次加载的最后id
    /**
     * setList only compares this with 0, so incrementing it on every load-more just keeps it
     * nonzero.
     */
    private int moreKey = 0;//是否是刷新key,0为刷新状态，不为0  则为加载更多状态；

    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * These stay 0 until the first fix, and onLoadMore sends whatever the latest fix stored.
     */
    private double mLat1 = 0; // 纬度
    private double mLon1 = 0; // 经度
    /**
     * Index into Clist of the last tapped row; the delete receiver removes this index.
     */
    private int selectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_neighbor_help);
        App.getInstance().addActivity(this);
        // Registered here and unregistered in onDestroy, so a deletion is handled whenever this
        // activity exists, even while the details screen is on top of it.
        IntentFilter filter = new IntentFilter("louyu.myhelp.delete");
        registerReceiver(broadcastReceiver, filter);

        findViews();
    }

    @Override
    protected void onDestroy() {//解除绑定广播
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void findViews() {
        // The first load is not a direct request: findViews ends by starting this client, and
        // onReceiveLocation then issues the fetch.
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener); //注册监听函数

        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);

        btn_left.setOnClickListener(this);
        txt_title.setText("我的邻里帮");
        listview_neighbor_help = (XListView) findViewById(R.id.ll_main_listView);
        listview_neighbor_help.setPullRefreshEnable(true);
        // Load-more stays off until setData receives a full page.
        listview_neighbor_help.setPullLoadEnable(false);
        listview_neighbor_help.setXListViewListener(this);
        listview_neighbor_help.setRefreshTime(new Date().toLocaleString());
        adapter = new MyNeighborHelpListViewAdapter(this);
        listview_neighbor_help.setAdapter(adapter);
        listview_neighbor_help.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clist indices run one behind list positions, so the row index is kept here for
                // the delete receiver to remove the same row later.
                selectPosition = position - 1;
                Intent intent = new Intent(MyNeighborHelpActivity.this, NeighborHelpDetailsActivity.class);
                intent.putExtra("id", Clist.get(position - 1).get("id").toString());
                intent.putExtra("from", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);

            }


        });

        // The handler hides this dialog on every message it gets, whether arg1 is 1 or 3.
        UtilManager.showpProgressDialog("loading...", this);

        UtilManager.initLocation(mLocationClient); //配置Option
        mLocationClient.start();

    }

    /**
     * A nonzero moreKey appends the new page to Clist in place; zero replaces Clist with the new
     * page; the first call simply adopts it. For example, if Clist has 10 rows, a load-more
     * returning 5 gives 15, and a refresh returning 10 gives 10.
     */
    public void setList(List<Map<String, Object>> list) {
        if (Clist != null) {
            if (moreKey != 0) { //加载更多重载
                for (int i = 0; i < list.size(); i++) {
                    Clist.add(list.get(i));
                }
            } else { //刷新重载
                Clist = null;
                Clist = list;
            }
        } else {
            Clist = list;
        }
    }

    public void setData(List<GetHelpListVO.ListEntity> Blist) {
        list = new ArrayList<Map<String, Object>>();
        // More than 9 rows means a full page of pageSize 10, which is taken as a sign that more
        // may follow: 10 rows enable load-more, 7 disable it.
        if (Blist.size() > 9) {
            listview_neighbor_help.setPullLoadEnable(true);
        } else {
            listview_neighbor_help.setPullLoadEnable(false);
        }
        for (int i = 0; i < Blist.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", Blist.get(i).getId());
            map.put("name", Blist.get(i).getNickName());
            map.put("imageurl", Blist.get(i).getHeadImage());
            map.put("from", Blist.get(i).getRoom());
            map.put("time", Blist.get(i).getTm());
            map.put("content", Blist.get(i).getContent());
            map.put("tag", Blist.get(i).getType());
            map.put("address", Blist.get(i).getDistance());
            // Price and status share one cell on two lines; a price of 20 gives "￥20", then a line
            // break, then the status.
            map.put("money", "￥" + Blist.get(i).getPrice() + "\n" + Blist.get(i).getStatus());
            list.add(map);
            // The last row's id becomes the paging cursor, so a page ending with id 87 makes the
            // next load-more send lastId "87"; an empty page leaves lastId unchanged.
            if (i == Blist.size() - 1) {
                lastId = Blist.get(i).getId();
            }
        }

        setList(list);
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delete receiver sets this flag to 1, so returning to this screen reloads from the
        // server once and then clears the flag.
        if (UtilManager.DeleteMyHelp == 1) {
            onRefresh();
            UtilManager.DeleteMyHelp = 0;
        }
    }
    @Override
    public void onRefresh() {
        UtilManager.initLocation(mLocationClient); //配置Option
        mLocationClient.start();
    }

    @Override
    public void onLoadMore() {
        moreKey++;
        new Thread() {
            public void run() {
                getMyHelpList("HelpGetMyList", lastId + "", pageSize + "", mLon1 + "", mLat1 + "");
                Message msg = handler.obtainMessage();
                // By this point getMyHelpList has already posted its arg1 1 result; for this
                // message the handler only hides the dialog.
                msg.arg1 = 3;
                handler.sendMessage(msg);

            }

            ;
        }.start();
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The row at selectPosition is removed from Clist, and Clist is rebound to a new
            // adapter. The flag is then set so that onResume also refreshes from the server.
            Clist.remove(selectPosition);
            adapter = new MyNeighborHelpListViewAdapter(MyNeighborHelpActivity.this); //重设adapter
            listview_neighbor_help.setAdapter(adapter);
            adapter.setList(Clist);
            adapter.notifyDataSetChanged();
            UtilManager.DeleteMyHelp =1;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                this.finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            default:
                break;
        }

    }

    /**
     * Written by the worker thread in getMyHelpList just before it posts the arg1 1 message, and
     * read in handleMessage.
     */
    String data = null;
    /**
     * Created during field initialisation on the main thread, so its messages, and the view
     * updates they trigger, run on the main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                // Both stops are called because the message does not say whether it came from a
                // refresh or a load-more.
                listview_neighbor_help.stopRefresh();
                listview_neighbor_help.stopLoadMore();
                LogTrace.i("getMyHelpList", "getMyHelpList", data);

                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetHelpListVO vo = gson.fromJson(data, GetHelpListVO.class);
                    // Status 1 means success; a null list then leaves the shown rows untouched.
                    // Any other status shows the server's message and turns off load-more.
                    if (vo.getStatus() == 1) {
                        List<GetHelpListVO.ListEntity> list = vo.getList();
                        if (list != null) {
                            setData(list);
                        }
                    } else {
                        listview_neighbor_help.setPullLoadEnable(false); //请求失败时关闭加载更多
                        UtilManager.Toast(MyNeighborHelpActivity.this, vo.getMsg());
                    }
                } else {
                    UtilManager.Toast(MyNeighborHelpActivity.this, "服务器错误");
                }
            }

        }
    };

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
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
            mLat1 = location.getLatitude(); // 纬度
            mLon1 = location.getLongitude(); // 经度
            // Every fix restarts paging, so the page it fetches replaces Clist rather than being
            // appended.
            lastId = 0;
            moreKey = 0;
            new Thread() {
                public void run() {
                    getMyHelpList("HelpGetMyList", lastId + "", pageSize + "", mLon1 + "", mLat1 + "");
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }.start();

            Log.i("louyuAdd", sb.toString());
            // Stopping after one fix means each start gives exactly one fetch.
            mLocationClient.stop();
        }

    }


    @Override
    protected void onStop() {
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the location client; a screen left before its first fix asks again.
        if (Clist == null) {
            onRefresh();
        }
    }



    /**
     * Runs on a worker thread and blocks on CoolHttpUtil.getData. It sends a token derived from
     * the current time, the stored uid, the paging cursor and the coordinates, leaves the response
     * in data, and posts an arg1 1 message.
     */
    public void getMyHelpList(String methodName, String lastId, String pageSize, String lng, String lat) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        // The same timestamp feeds both the token and the timeStamp property, so the two match.
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("lastId", lastId);
        rpc.addProperty("pageSize", pageSize);
        rpc.addProperty("lng", lng);
        rpc.addProperty("lat", lat);

        data = CoolHttpUtil.getData(methodName, rpc);

        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);

    }


}
