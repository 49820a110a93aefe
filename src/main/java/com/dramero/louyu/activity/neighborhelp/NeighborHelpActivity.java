/*
 * Shows a paged, pull-to-refresh list of neighbour help posts near the device's current position.
 * Each refresh starts a Baidu location fix. The fix callback resets paging and spawns a thread
 * that calls the SOAP method HelpGetList, stores the raw reply in the shared data field and posts
 * a message to the main-thread handler. The handler parses the JSON with Gson, and setData turns
 * the entries into maps, records lastId for the next page and merges them into Clist through
 * setList. Load-more reuses lastId, and a "louyu.help.delete" broadcast removes the row last
 * opened.
 */
package com.dramero.louyu.activity.neighborhelp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.NeighborHelpListViewAdapter;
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

public class NeighborHelpActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	
	private XListView listview_neighbor_help;
	private NeighborHelpListViewAdapter adapter;
	/**
	 * Sent as the page size with each request; the load-more threshold in setData assumes this
	 * value of 10.
	 */
	private int pageSize = 10 ;
	/**
	 * Id of the last row of the most recent page, sent as the paging cursor; 0 asks for the first
	 * page and is restored on each location fix.
	 */
	private int lastId = 0 ;
	/**
	 * Count of load-more requests since the last location fix; setList appends when it is non-zero
	 * and replaces the list when it is zero.
	 */
	private int moreKey;
	private LinearLayout linear;

	private PopupWindow pop_right;

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;

	/**
	 * Latest fix coordinates, sent as lng and lat; they stay 0 until the first fix arrives.
	 */
	private double mLat1 = 0;
	private double mLon1 = 0;
	
	/**
	 * Holds only the most recently parsed page; the accumulated rows live in Clist.
	 */
	private List<Map<String, Object>> list;
	
	/**
	 * Clist index of the row last opened, read by the delete broadcast.
	 */
	private int selectPosition = 0;
	
	/**
	 * Removes the last opened row from Clist and binds a fresh adapter to the shortened list, so
	 * it depends on selectPosition still pointing at that row.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Clist.remove(selectPosition);
			adapter = new NeighborHelpListViewAdapter(NeighborHelpActivity.this);
			listview_neighbor_help.setAdapter(adapter);
			adapter.setList(Clist);
			adapter.notifyDataSetChanged();
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised with the application context before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_neighbor_help);     
        App.getInstance().addActivity(this);
        IntentFilter filter = new IntentFilter("louyu.help.delete");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver , filter);
        findViews();
    }
    
    private void findViews() {
    	// The listener registered here drives every list load; nothing is fetched until a location
    	// fix arrives.
    	mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);  
		
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		btn_right.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		txt_title.setText("邻里帮");
		Drawable drawable_right= getResources().getDrawable(R.drawable.btn_navi_icon_yuanquan);
		drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
		btn_right.setCompoundDrawables(null, null, drawable_right, null);
		
    	listview_neighbor_help = (XListView) findViewById(R.id.ll_main_listView) ;
    	linear = (LinearLayout) findViewById(R.id.id_linear_help);
    	listview_neighbor_help.setPullRefreshEnable(true);
    	// Load-more starts disabled and is switched on by setData only after a full page arrives.
    	listview_neighbor_help.setPullLoadEnable(false);
    	listview_neighbor_help.setXListViewListener(this);
    	listview_neighbor_help.setRefreshTime(new Date().toLocaleString());
    	adapter = new NeighborHelpListViewAdapter(NeighborHelpActivity.this);
    	listview_neighbor_help.setAdapter(adapter);
    	
    	listview_neighbor_help.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clist is indexed at the click position minus one; that index is kept for the
				// delete broadcast, and the row's id goes to the details screen with from set to
				// 0.
				selectPosition = position-1 ;
            	Intent intent = new Intent(NeighborHelpActivity.this, NeighborHelpDetailsActivity.class);
				intent.putExtra("id", Clist.get(position-1).get("id").toString());
				intent.putExtra("from", "0");
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
    	
    	// The dialog stays up until the handler gets its first message, which comes after the
    	// first fix and network call.
    	UtilManager.showpProgressDialog("loading...", this);
		
		// Starting the client here triggers the first fix, whose callback requests page one.
		UtilManager.initLocation(mLocationClient);
		mLocationClient.start();
    }
    
    @Override
    protected void onDestroy() {
    	unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {

    	super.onResume();
    	
    	// These are static UtilManager fields set by other screens; each is cleared after
    	// refreshing so the list reloads once per change.
    	if(UtilManager.DeleteMyHelp == 1){
    		onRefresh();
    		UtilManager.DeleteMyHelp = 0;
    	}

    	if(UtilManager.AddHelp == 1){
    		onRefresh();
    		UtilManager.AddHelp = 0;
    	}
    }
    
    String data = null;
    /**
     * Runs on the main thread. Every message hides the progress dialog, but only arg1 1 carries a
     * result to parse; the arg1 3 message sent after each fetch does nothing more.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				listview_neighbor_help.stopLoadMore();
				listview_neighbor_help.stopRefresh();
				LogTrace.i("getHelpList", "getHelpList", data);
				if(data != null && !"".equals(data)){
					Gson gson = new Gson(); 
					GetHelpListVO getHelpListVO = gson.fromJson(data, GetHelpListVO.class);
					// Status 1 means success; any other status disables load-more and shows the
					// server's message.
					if(getHelpListVO.getStatus() == 1){
						
						List<GetHelpListVO.ListEntity> listEntities = getHelpListVO.getList();

						if(listEntities != null){
							setData(listEntities);
						}

					}else{
						listview_neighbor_help.setPullLoadEnable(false);
						UtilManager.Toast(NeighborHelpActivity.this, getHelpListVO.getMsg());
					}
				}else{
					// A null or empty reply shows a server error toast and leaves the list as it
					// was.
					UtilManager.Toast(NeighborHelpActivity.this, "服务器错误");
				}
			}
		}
	};
	
	/**
	 * Blocks on the network, so it is called only from the worker threads. The token is derived
	 * from the same timestamp that is sent as timeStamp. The reply is left in data and the handler
	 * is told with arg1 1 to read it.
	 */
	public void getHelpList(String methodName ,String lastId, String pageSize ,String lng ,String lat){
		
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace,methodName);
		
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext() , timeStamp+""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", timeStamp+"");
		rpc.addProperty("lastId", lastId);
		rpc.addProperty("pageSize", pageSize);
		rpc.addProperty("lng", lng);
		rpc.addProperty("lat", lat);
		
		data = CoolHttpUtil.getData(methodName, rpc);
		
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	
	private List<Map<String, Object>> Clist;
	/**
	 * With moreKey 0, a first page after a fix, the new list replaces Clist; otherwise its rows
	 * are appended, so a second page of 10 brings Clist to 20 rows. The first call simply adopts
	 * the list.
	 */
	public void setList(List<Map<String, Object>> list){
		if (Clist != null) {
			if (moreKey != 0) {
				for (int j = 0; j < list.size(); j++) {
					Clist.add(list.get(j));
				}
			} else {
				Clist = null;
				Clist = list;
			}
		} else {
			Clist = list;
		}
	}
	
	public void setData(List<GetHelpListVO.ListEntity> listEntities){
		
		list = new ArrayList<Map<String, Object>>();
		
		// pageSize (10) is sent with the request, so ten or more rows count as a full page and
		// enable load-more. Nine or fewer mean there is nothing further to load.
		if(listEntities.size() > 9){
			listview_neighbor_help.setPullLoadEnable(true);
		}else{
			listview_neighbor_help.setPullLoadEnable(false);
		}
		
		// Each entity becomes a map keyed for the adapter.
		for(int i = 0 ; i < listEntities.size() ; i ++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", listEntities.get(i).getId());
			map.put("name", listEntities.get(i).getNickName());
			map.put("imageurl", listEntities.get(i).getHeadImage());
			map.put("from", listEntities.get(i).getRoom());
			map.put("time", listEntities.get(i).getTm());
			map.put("content", listEntities.get(i).getContent());
			map.put("isMine", listEntities.get(i).getIsMine());
			map.put("tag", listEntities.get(i).getType());
			// Price and status share one cell: the yuan-signed price on one line and the status on
			// the next.
			map.put("money", "￥"+listEntities.get(i).getPrice()+"\n"+listEntities.get(i).getStatus());
			map.put("address", listEntities.get(i).getDistance() );
			
			list.add(map);
			
				// Only the last entity sets lastId, so the next load-more asks for rows after it;
				// an empty page leaves lastId unchanged.
				if(i == listEntities.size()-1){
					lastId = listEntities.get(i).getId();
				}
				
		}
		
		setList(list);
		// The adapter gets Clist, the accumulated list, not just this page.
		adapter.setList(Clist);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		
		// Refresh re-runs location instead of fetching directly; the fix callback resets paging
		// and loads page one for the new position.
		UtilManager.initLocation(mLocationClient);
		mLocationClient.start();
		
		
	}

	@Override
	public void onLoadMore() {
		// Incremented before the fetch so setList appends this page instead of replacing the list.
		moreKey = moreKey + 1;
		new Thread() {

			@Override
			public void run() {
				getHelpList("HelpGetList", lastId+"", pageSize+"", mLon1+"", mLat1+"");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		}.start();
	}
	
	
	
	@Override
	protected void onStop() {
		// Stops location updates while the screen is hidden.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
		finish();
		overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
			
		case R.id.top_right_btn:
			// A new popup is built on each tap of the right button.
			initPopwindow();
			break;
		default:
			break;
		}
	}
	
    
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	// Builds a log line of the fix time, location type code, coordinates and radius.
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
            
            mLat1 = location.getLatitude();
    		mLon1 = location.getLongitude();
    		// A fresh fix restarts paging: cursor 0 and moreKey 0 make the coming result replace
    		// Clist.
    		lastId = 0;
    		moreKey = 0;
            
            new Thread() {

    			@Override
    			public void run() {
    				getHelpList("HelpGetList", lastId+"", pageSize+"", mLon1+"", mLat1+"");
    				Message msg = handler.obtainMessage();
    				msg.arg1 = 3;
    				handler.sendMessage(msg);
    			}

    		}.start();
    		
            Log.i("louyuAdd", sb.toString());
            // Stopped after one fix, so each start or refresh produces a single request.
            mLocationClient.stop();
        }

    }
    
    
/*****************************************************
* Function:显示PopWindow
*****************************************************/
public void initPopwindow() {
    final View view = LayoutInflater.from(this).inflate(R.layout.pop_item_neighbor_help, null);
    TextView txt_add = (TextView) view.findViewById(R.id.id_txt_pop_item_single_add);
    TextView txt_my = (TextView) view.findViewById(R.id.id_txt_pop_item_single_my);
    TextView txt_message = (TextView) view.findViewById(R.id.id_txt_pop_item_single_message);
    ImageView imageView = (ImageView) view.findViewById(R.id.id_pop_help_cancel);
    	
		txt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu entry dismisses the popup before opening its screen.
				pop_right.dismiss();
				startActivity(new Intent(NeighborHelpActivity.this , AddNeighborHelpActivity.class));
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});
		
		txt_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_right.dismiss();
				startActivity(new Intent(NeighborHelpActivity.this , MyNeighborHelpActivity.class));
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});

		txt_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_right.dismiss();
				Intent intent = new Intent(NeighborHelpActivity.this , NeighborHelpAboutMeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_right.dismiss();
			}
		});

		// The popup fills the screen and is shown at the top of linear, the list's container
		// layout.
		pop_right = new PopupWindow(view, LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
		pop_right.setFocusable(false);
		pop_right.setBackgroundDrawable(new BitmapDrawable());
		pop_right.showAtLocation(linear, Gravity.TOP, 0, 0);

	}
 
}
