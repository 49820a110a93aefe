/*
 * Shows all photos of one service in a grid. The first page is fetched on a worker thread at
 * startup, and later pages are fetched when the grid is scrolled to its last item.
 * GetServiceFoodPhotos stores the raw reply in the shared field data and messages the handler,
 * which parses it on the UI thread. The handler then sets the add flag from the page size and
 * passes the page to setData, which updates lastId and merges the rows into Clist through setList.
 */
package com.dramero.louyu.activity.lifeservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.ServiceFoodPhotosGridViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetFoodPhotosListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ServiceFoodPhotosActivity extends Activity implements View.OnClickListener {
    private TextView btn_left, txt_title, btn_right;
    private List<Map<String, Object>> photoList, Clist;
    private GridView gridView;
    private ServiceFoodPhotosGridViewAdapter adapter;

    /**
     * lastId is the id of the last photo received and is sent as the cursor; moreKey counts
     * scroll-triggered loads and makes setList append once nonzero.
     */
    private int pageSize=10;
    private int lastId=0;
    private int moreKey=0;
    private String id="";

    /**
     * Gate for scroll loading: set true only by a page of at least 10 photos, and cleared when a
     * load starts, so each full page allows exactly one further request.
     */
    private boolean add=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_food_photos);
        App.getInstance().addActivity(this);
        // The "id" extra is sent as serviceId in every request.
        id = getIntent().getStringExtra("id");
        findViews();
    }

    private void findViews() {
        btn_left = findViewById(R.id.top_left_btn);
        btn_right = findViewById(R.id.top_right_btn);
        txt_title = findViewById(R.id.top_title);
        txt_title.setText("所有照片");
        btn_left.setOnClickListener(this);
        gridView = findViewById(R.id.id_gridview_service_food_photos);
        adapter = new ServiceFoodPhotosGridViewAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last item is on screen, e.g. first 6 + visible 4 = total 10. It
                // also holds for an empty grid (0 + 0 = 0), but add is still false then, so
                // nothing is fetched.
                if ((visibleItemCount + firstVisibleItem) == (totalItemCount)) {
                    Log.e("log", "滑到底部");

                    if (add) {
                        // Makes setList append the result to Clist. Until the page arrives no
                        // further scroll event fetches it again.
                        add = false;
                        moreKey++;
                        new Thread() {
                            @Override
                            public void run() {
                                GetServiceFoodPhotos("ServiceGetFoodList", lastId + "", pageSize + "", id);
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
            }
        });

        UtilManager.showpProgressDialog("loading...", this);
        // The initial request uses lastId 0 and moreKey 0, so its page replaces Clist.
        new Thread() {
            @Override
            public void run() {
                GetServiceFoodPhotos("ServiceGetFoodList", lastId + "", pageSize + "", id);
                // This arg1 3 message only hides the progress dialog; the reply is handled through
                // the arg1 1 message sent inside GetServiceFoodPhotos.
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Appends the page to Clist once any scroll load has happened; before that, the page replaces
     * Clist.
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
     * Converts entities to the id, imageurl and name maps the grid adapter reads, then pushes the
     * merged Clist to it.
     */
    public void setData(List<GetFoodPhotosListVO.ListEntity> data){
        photoList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", data.get(i).getId());
            map.put("imageurl", data.get(i).getImageUrl());
            map.put("name", data.get(i).getName());
            photoList.add(map);
            // Only the last photo sets the cursor, so an empty page leaves lastId unchanged.
            if (i == data.size() - 1)
                lastId = data.get(i).getId();
        }
        setList(photoList);
        adapter.setList(Clist);
        adapter.notifyDataSetChanged();
    }

    /**
     * Created on the main thread with the activity, so parsing and adapter updates run on the UI
     * thread. Every message hides the dialog; only arg1 1 reads data.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                LogTrace.i("GetServiceFoodPhotos","GetServiceFoodPhotos",data);
                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetFoodPhotosListVO getFoodPhotosListVO = gson.fromJson(data, GetFoodPhotosListVO.class);
                    if (getFoodPhotosListVO.getStatus() == 1) {
                        List<GetFoodPhotosListVO.ListEntity> list = getFoodPhotosListVO.getList();
                        if (list != null) {
                            // A page of 10, matching pageSize, may be followed by another; fewer
                            // ends loading on scroll.
                            if(list.size()>=10)
                                add=true;
                            else
                                add=false;
                            setData(list);
                        }
                    } else {
                        // On failure add keeps its current value, which is false after a scroll
                        // load, so scrolling fetches nothing further.
                        UtilManager.Toast(ServiceFoodPhotosActivity.this, getFoodPhotosListVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(ServiceFoodPhotosActivity.this, "服务器错误");
                }
            }
        }
    };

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
     * Runs on a worker thread and blocks until CoolHttpUtil.getData returns. It writes data before
     * posting the arg1 1 message, so the handler parses this reply.
     */
    public void GetServiceFoodPhotos(String methodName, String lastId, String pageSize, String serviceId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        // One timestamp is used for both the token and the timeStamp property.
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
        // 服务ID
        rpc.addProperty("serviceId", serviceId);

        data = CoolHttpUtil.getData(methodName, rpc);

        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
}
