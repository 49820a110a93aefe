/*
 * Shows the user's unpaid property-fee order, lets the user pick a payment channel from a two-row
 * list, and requests a payment charge for that order from a SOAP service. Each network call runs
 * on a background thread, stores the raw JSON reply in a field, and posts a Message whose arg1
 * tells the shared handler which reply to parse on the UI thread. onResume fetches the order
 * details, which fill in order_no. The pay button then sends order_no and chanel_id. A successful
 * charge is turned back into JSON and passed to a payment activity, whose result is shown in a
 * dialog that closes this screen.
 */
package com.dramero.louyu.activity.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.PayWayChoiceListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.GetPayChargeAliPayVO;
import com.dramero.louyu.vo.GetPayChargeWXVO;
import com.dramero.louyu.vo.GetPropertyPayDetailsVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class PropertyPayConfirmActivity extends Activity implements
		View.OnClickListener {
	private TextView btn_left,btn_right,txt_title,txt_room,txt_time,txt_money,txt_id;
	private Button btn_pay;
	/**
	 * Index of the selected row in list. It is also passed to the adapter so the adapter can mark
	 * the chosen channel.
	 */
	private int positionKey=0;
	/**
	 * chanel_id starts as "alipay", which matches row 0 of paychanel, so paying without tapping a
	 * row uses the first channel. order_no stays empty until the details reply arrives.
	 */
	private String chanel_id="alipay",order_no="";
	private ListView listView_chanel;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_pay_confirm);
		App.getInstance().addActivity(this);
		findViews();
		
	}
	private void findViews(){
		btn_left=(TextView) findViewById(R.id.top_left_btn);
		btn_right=(TextView) findViewById(R.id.top_right_btn);
		txt_title=(TextView) findViewById(R.id.top_title);
		txt_title.setText("确认缴费");
		btn_left.setOnClickListener(this);
		txt_room=(TextView) findViewById(R.id.id_txt_property_pay_details_confirm);
		txt_time=(TextView) findViewById(R.id.id_txt_property_pay_details_time);
		txt_money=(TextView) findViewById(R.id.id_txt_property_pay_details_money);
		txt_id=(TextView) findViewById(R.id.id_txt_property_pay_details_id);
		btn_pay=(Button) findViewById(R.id.id_btn_property_pay_details_pay);
		// Starting amount shown until a details reply with an unpaid order replaces the text of
		// txt_money.
		String mon="物业费总价："+1368+" 元";
		SpannableString styledText = new SpannableString(mon);
		// The first six characters, the label up to and including the colon, take style0. For the
		// 12-character string here, the second span runs from index 6 to 11, which styles "1368 "
		// and leaves the final 元 in the default style.
		styledText.setSpan(new TextAppearanceSpan(PropertyPayConfirmActivity.this, R.style.style0), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(PropertyPayConfirmActivity.this, R.style.style1), 6, mon.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_money.setText(styledText, TextView.BufferType.SPANNABLE);
		listView_chanel=(ListView) findViewById(R.id.id_listview_pay_chanel);
		adapter=new PayWayChoiceListViewAdapter(PropertyPayConfirmActivity.this);
		listView_chanel.setAdapter(adapter);
		listView_chanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes list directly, because setData builds list in the same
				// order it hands to the adapter.
				positionKey=position;
				adapter.setPositionKey(positionKey);
				// list is filled by setData at the end of findViews, before any row click can
				// arrive.
				chanel_id=list.get(position).get("chanel").toString();
				adapter.notifyDataSetChanged();
			}
		});
		btn_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler hides this progress dialog on every message it receives.
				UtilManager.showpProgressDialog("loading...", PropertyPayConfirmActivity.this);
				new Thread(){
					public void run() {
						// getPayCharge posts its own arg1 1 message. The arg1 3 message sent after
						// it matches no branch in the handler and only calls hideProgressDialog
						// again.
						getPayCharge("PingppGetCharge", order_no, chanel_id);
						Message msg=handler.obtainMessage();
						msg.arg1=3;
						handler.sendMessage(msg);
					};
				}.start();
				
			}
		});
		setData();
		
	}
	/**
	 * This runs on every return to the screen, including after the payment activity finishes, so
	 * the order details are reloaded each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UtilManager.showpProgressDialog("loading...", PropertyPayConfirmActivity.this);
		new Thread(){
			public void run() {
				getPropetyPayDetails("FeeGetThisInfo");
				Message msg=handler.obtainMessage();
				msg.arg1=3;
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Channel rows built by setData and read by the row click listener.
	 */
	private List<Map<String, Object>> list;
	 /**
	  * Raw replies are written by worker threads and read on the UI thread: feedata by
	  * getPropetyPayDetails and data by getPayCharge.
	  */
	 String feedata=null;
	 String data=null;
	/**
	 * The handler is created in a field initializer on the main thread, so handleMessage runs on
	 * the UI thread. arg1 1 means a charge reply is in data, and arg1 2 means an order-details
	 * reply is in feedata. Any other value only hides the progress dialog.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if(msg.arg1==1){
				LogTrace.i("getPayCharge", "getPayCharge", data);
				if (data != null && !"".equals(data)) {
					Gson gson=new Gson();
					// The reply is parsed with the VO class for the chosen channel. Any channel
					// other than "wx" is parsed with the Alipay class.
					if(chanel_id.equals("wx")){
						GetPayChargeWXVO getPayChargeVO=gson.fromJson(data, GetPayChargeWXVO.class);
						if(getPayChargeVO.getStatus()==1){
							GetPayChargeWXVO.ChargeEntity  charge=getPayChargeVO.getCharge();
							Intent intent = new Intent();
					        String packageName = getPackageName();
					        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					        intent.setComponent(componentName);
					        // The charge is serialized back to JSON and put under the extra key
					        // the payment activity reads. Its outcome comes back through
					        // onActivityResult with REQUEST_CODE_PAYMENT.
					        String cha=gson.toJson(charge);
					        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", cha);
					        System.out.println("charge="+cha);
					        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}else{
							UtilManager.Toast(PropertyPayConfirmActivity.this, getPayChargeVO.getMsg());
						}
					}else{
						GetPayChargeAliPayVO getPayChargeVO=gson.fromJson(data, GetPayChargeAliPayVO.class);
						if(getPayChargeVO.getStatus()==1){
							GetPayChargeAliPayVO.ChargeEntity  charge=getPayChargeVO.getCharge();
							Intent intent = new Intent();
					        String packageName = getPackageName();
					        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					        intent.setComponent(componentName);
					        String cha=gson.toJson(charge);
					        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", cha);
					        System.out.println("charge="+cha);
					        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}else{
							UtilManager.Toast(PropertyPayConfirmActivity.this, getPayChargeVO.getMsg());
						}
					}
					
				}else{
					UtilManager.Toast(PropertyPayConfirmActivity.this, "服务器错误");
				}
			}else if(msg.arg1==2){
				LogTrace.i("getPropetyPayDetails", "getPropetyPayDetails", feedata);
				if (feedata != null && !"".equals(feedata)) {
					Gson gson=new Gson();
					GetPropertyPayDetailsVO getPropertyPayDetailsVO=gson.fromJson(feedata, GetPropertyPayDetailsVO.class);
					if(getPropertyPayDetailsVO.getStatus()==1){
						GetPropertyPayDetailsVO.ModelEntity modelEntity=getPropertyPayDetailsVO.getModel();
						// Views and order_no are updated only when IsPayed is "0". Otherwise the
						// screen keeps its previous text and order_no keeps its previous value.
						if(modelEntity.getIsPayed().equals("0")){
							GetPropertyPayDetailsVO.ModelEntity.NotPayEntity notPayEntity=modelEntity.getNotPay();
							txt_money.setText("物业费总价："+notPayEntity.getFee()+"元");
							txt_time.setText("物业费时间："+notPayEntity.getBegindate()+"至"+notPayEntity.getEnddate());
							txt_id.setText("缴费订单号："+notPayEntity.getOrder_no());
							// Stores the order number that the pay button later sends to
							// getPayCharge.
							order_no=notPayEntity.getOrder_no();
							txt_room.setText(notPayEntity.getRoom());
						}
					}else{
						UtilManager.Toast(PropertyPayConfirmActivity.this, getPropertyPayDetailsVO.getMsg());
					}
				}else{
					UtilManager.Toast(PropertyPayConfirmActivity.this, "服务器错误");
				}
			}
			
		};
	};
	/**
	 * Parallel arrays indexed by row: entry i of each one feeds row i in setData, so all four must
	 * keep the same length and order.
	 */
	String [] title={"支付宝支付","微信支付"};
	String [] summary={"推荐有支付宝的用户使用","推荐有微信的用户支付"};
	String [] paychanel={"alipay","wx"};
	int [] wayIcons={R.drawable.bg_pay_way_alipay,R.drawable.bg_pay_way_wx};
	/**
	 * Runs on a worker thread and blocks on CoolHttpUtil.getData. The token is derived from the
	 * current timestamp, and the same timestamp is sent as its own property. The reply is stored
	 * in feedata, then an arg1 2 message is posted.
	 */
	public  void getPropetyPayDetails(String method){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, method);
		long timeStamp=System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), ""+timeStamp));
		rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", ""+timeStamp);
		feedata = CoolHttpUtil.getData(method, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}
	/**
	 * Builds the same request as getPropetyPayDetails, adding order_no and type, where type is the
	 * channel id. The reply goes to data and an arg1 1 message is posted.
	 */
	public  void getPayCharge(String method,String order_no,String type){
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, method);
		long timeStamp=System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), ""+timeStamp));
		rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", ""+timeStamp);
		rpc.addProperty("order_no", order_no);
		rpc.addProperty("type", type);
		data = CoolHttpUtil.getData(method, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	/**
	 * Request code that onActivityResult matches to recognize the payment activity's result.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * The loop bound of 2 matches the length of the parallel arrays. After the adapter gets the
	 * rows and the current selection, the ListView height is recomputed from its children.
	 */
	public void setData() {
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 2; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + i);
			map.put("chanel", paychanel[i]);
			map.put("title", title[i]);
			map.put("summary", summary[i]);
			map.put("way_icon", wayIcons[i]);
			list.add(map);
		}
		adapter.setList(list);
		adapter.setPositionKey(positionKey);
		adapter.notifyDataSetChanged();
		ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(listView_chanel);
	}
	private PayWayChoiceListViewAdapter adapter;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and other result codes are ignored. Any pay_result other than
		// the three listed values falls into the last branch.
		if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /** 处理返回值
                 * "success" - 支付成功 
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                if(result.equals("success")){
                	showMsg("支付成功", errorMsg, extraMsg);
                }else if(result.equals("fail")){
                	showMsg("支付失败", errorMsg, extraMsg);
                }else if(result.equals("cancel")){
                	showMsg("取消支付", errorMsg, extraMsg);
                }else{
                	showMsg("未安装app", errorMsg, extraMsg);
                }
            }
        }     
	}
	
	/**
	 * The dialog shows only title as its message. Pressing OK finishes the activity.
	 */
	public void showMsg(String title, String msg1, String msg2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PropertyPayConfirmActivity.this);
        builder.setMessage(title);
        builder.setTitle("提示");
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
        builder.create().show();
    }
	@Override
	public void onClick(View v) {
		// Only the top-left button is registered with this listener. It closes the screen with a
		// fade transition.
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		default:
			break;
		}
	}
}
