/*
 * Builds a visitor pass from a name, a visitor count, a purpose and an end time, and sends it as a
 * SOAP call. Tapping the count or end-time field opens a popup held in the shared pop field:
 * either a picker for 1 to 10 visitors, or month, day and hour wheels whose scroll listener
 * rewrites the end-time text. The confirm button checks that all four fields are filled and then
 * runs AddCard on a worker thread. AddCard stores the raw reply in data and posts to handler,
 * which parses it on the main thread and closes the screen on success.
 */
package com.dramero.louyu.activity.community;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.DateTimePickDialogUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.PickerView;
import com.dramero.louyu.vo.PublicVO;
import com.dramero.louyu.wheelview.OnWheelScrollListener;
import com.dramero.louyu.wheelview.WheelView;
import com.dramero.louyu.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 创建访客通行证
 */
public class AddVistorsCardActivity extends Activity implements View.OnClickListener {
	private TextView btn_left ,btn_right,txt_title;
	private EditText et_name,et_purpose; 
	private TextView txt_num,txt_end_time;
	private Button btn_confirm;
	/**
	 * Created in getDataPick and read by scrollListener and initDay, so the wheel popup must be
	 * built before either runs; initDay reads day, so day must be assigned before it is called.
	 */
	private WheelView month, day, hour;
	private LayoutInflater inflater = null;
	private LinearLayout linear_details;
	/** 弹出 */
	private PopupWindow pop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vistore_card);
		App.getInstance().addActivity(this);
		findViews();
	}

	private void findViews() {
		btn_left = (TextView)findViewById(R.id.top_left_btn);
		btn_right = (TextView)findViewById(R.id.top_right_btn);
		btn_left.setOnClickListener(this);
		
		txt_title =(TextView)findViewById(R.id.top_title);
		txt_title.setText("创建通行证");
		
		et_name = (EditText)findViewById(R.id.id_edit_vistors_card_name);
		txt_num = (TextView)findViewById(R.id.id_edit_vistors_card_num);
		et_purpose = (EditText)findViewById(R.id.id_edit_vistors_card_purpose);
		txt_end_time = (TextView)findViewById(R.id.id_edit_vistors_card_end_time);
		btn_confirm = (Button)findViewById(R.id.id_btn_vistors_card_confirm);
		linear_details = (LinearLayout) findViewById(R.id.id_linear_add_visitors);
		btn_confirm.setOnClickListener(this);
		txt_end_time.setOnClickListener(this);
		txt_num.setOnClickListener(this);
	}

	/**
	 * Builds a new popup around the wheel view on each call and anchors it to the bottom of
	 * linear_details; focusable plus a background drawable let a touch outside or the back key
	 * close it.
	 */
	public void initPop() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_item_time_select, null);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		ll.addView(getDataPick());

		pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(linear_details, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Starts each wheel at the current moment. The month and day wheels are zero-based, so their
	 * index is the month or date minus one, while the hour wheel spans 0 to 23 and takes the hour
	 * itself as its index. Example: month 3, day 7, hour 9 put the wheels on indexes 2, 6 and 9.
	 */
	private View getDataPick() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		c.get(Calendar.MINUTE);

		View view = inflater.inflate(R.layout.wheel_date_picker, null);

		// 月
		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				this, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		// 日
		day = (WheelView) view.findViewById(R.id.day);
		// The day range starts from today's year and month, e.g. 29 entries for February in a year
		// divisible by 4, and follows the month chosen each time a scroll finishes.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		// 时
		hour = (WheelView) view.findViewById(R.id.min);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
				this, 0, 23, "%02d");
		numericWheelAdapter3.setLabel("时");
		hour.setViewAdapter(numericWheelAdapter3);
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener);

		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);

		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		hour.setCurrentItem(curHour);
		return view;
	}

	/**
	 * 滑动的监听
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		// Runs after any of the three wheels stops. initDay is called first so the day list
		// matches the chosen month in the current year, and an out-of-range day is pulled back
		// before it is read. Each part is padded to two digits: month index 2, day index 6 and
		// hour 9 give "03月07日 09时", and this text is later sent unchanged as endtime.
		@Override
		public void onScrollingFinished(WheelView wheel) {
			initDay(Calendar.getInstance().get(Calendar.YEAR), month.getCurrentItem() + 1);
			String endTime = new StringBuilder()
					.append((month.getCurrentItem() + 1) < 10 ? "0"
							+ (month.getCurrentItem() + 1) : (month
							.getCurrentItem() + 1))
					.append("月")
					.append(((day.getCurrentItem() + 1) < 10) ? "0"
							+ (day.getCurrentItem() + 1) : (day
							.getCurrentItem() + 1))
					.append("日 ")
					.append((hour.getCurrentItem() < 10) ? "0"
							+ hour.getCurrentItem() : hour.getCurrentItem())
					.append("时").toString();
			txt_end_time.setText(endTime);
		}
	};
	/**
	 * Rebuilds the day wheel with 1 to getDay(arg1, arg2) entries, where arg1 is the year and arg2
	 * the month from 1 to 12; the clamp is applied before the new adapter is set.
	 */
	private void initDay(int arg1, int arg2) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, getDay(arg1, arg2), "%02d");
		numericWheelAdapter.setLabel("日");
		// A day past the month's end moves back to its last day.
		day.setCurrentItem(Math.min(day.getCurrentItem(), getDay(arg1, arg2) - 1));
		day.setViewAdapter(numericWheelAdapter);
	}
	/**
	 * Returns the day count of a month: 31 for months 1, 3, 5, 7, 8, 10 and 12, 29 or 28 for month
	 * 2 depending on whether the year divides by 4, and the default 30 for any other value.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag=false;
		switch (year%4) {
		case 0:
			flag=true;
			break;
		default:
			flag=false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag?29:28;
			
			break;
		}
		return day;
	}

	/**
	 * Dispatches by view id. For both field taps, focus is moved onto the tapped TextView after
	 * the UtilManager.hintKbTwo call, and then a popup is opened.
	 */
	@Override
	public void onClick(View v) {
		DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(this,"");
		switch (v.getId()) {
		case  R.id.id_edit_vistors_card_end_time:
			UtilManager.hintKbTwo(this);
			txt_end_time.setFocusable(true);  
			txt_end_time.setFocusableInTouchMode(true);  
			txt_end_time.requestFocus();
			 initPop();
			break;
		case  R.id.id_edit_vistors_card_num:
			UtilManager.hintKbTwo(this);
			txt_num.setFocusable(true);  
			txt_num.setFocusableInTouchMode(true);  
			txt_num.requestFocus();
			initPopwindowForSelect();
			break;
		case R.id.id_btn_vistors_card_confirm:
			UtilManager.hintKbTwo(this);
			btn_confirm.setFocusable(true);  
			btn_confirm.setFocusableInTouchMode(true);  
			btn_confirm.requestFocus();
			// All four texts must be non-empty; the end time and the count can be filled only
			// through their popups.
			if (TextUtils.isEmpty(et_name.getText().toString()) 
					|| TextUtils.isEmpty(txt_num.getText().toString()) 
					|| TextUtils.isEmpty(et_purpose.getText().toString()) 
					|| TextUtils.isEmpty(txt_end_time.getText().toString())) {
				UtilManager.Toast(this, "有选项未输入，请检查");
			}else{
				UtilManager.showpProgressDialog("创建中...", this);
				// The SOAP call runs off the main thread. AddCard has already posted its result as
				// arg1 1 when this thread posts arg1 3, which the handler only uses to hide the
				// progress dialog again.
				new Thread() {
					public void run() {
						AddCard("CommuityCreateVisit",et_name.getText().toString(), txt_end_time.getText().toString(), 
								txt_num.getText().toString(), et_purpose.getText().toString());
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
				}.start();
			}
			break;
		case R.id.top_left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/** 访客来访人数选择 */
	public void initPopwindowForSelect(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_item_personal_info_select, null);
		TextView txt_confirm = (TextView)view.findViewById(R.id.id_txt_pop_item_personal_confirm);
		PickerView pickerView =(PickerView)view.findViewById(R.id.id_pickview_select);
		TextView txt_cancel = (TextView)view.findViewById(R.id.id_txt_pop_personal_cancel);
		// Each selection is written straight into txt_num, so confirm and cancel both only
		// dismiss, and cancel does not undo a choice.
		pickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				txt_num.setText(text);
			}
		});

		// Offers the counts 1 to 10 as strings; index 1 holds "2", so the picker and txt_num both
		// start at 2.
		List<String> data = new ArrayList<String>();
		for (int j=1; j<11; j++) {
			data.add(""+j);
		}
		pickerView.setData(data);
		pickerView.setSelected(1);
		txt_num.setText("2");
		
		//确定
		txt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		//取消
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();	
			}
		});
		
		// A full-screen focusable popup, shown centred on linear_details, replaces whatever window
		// pop held before.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
		pop.showAtLocation(linear_details, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Raw reply text, written by the worker thread in AddCard before it posts to handler and read
	 * in handleMessage.
	 */
	String data = null;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Every message hides the progress dialog, but only arg1 1 carries a reply to parse.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("AddCard", "AddCard", data);
				if (data != null && ! "".equals(data)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(data,PublicVO.class);
					// Status 1 means the pass was created: the static UtilManager.AddVisitorsIn
					// flag is set to 1, a toast asks for a pull-down refresh, and the activity
					// closes with a fade. Any other status shows the reply's own msg.
					if((publicVO.getStatus()) == 1){
						UtilManager.AddVisitorsIn = 1;
						UtilManager.Toast(AddVistorsCardActivity.this, "创建成功,下拉刷新查看");
						finish();
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
					}else{
						UtilManager.Toast(AddVistorsCardActivity.this, publicVO.getMsg());
					}
				}else {
					UtilManager.Toast(AddVistorsCardActivity.this, "服务器错误");
				}
			}
			
		};
	};

	/**
	 * Sends the pass fields to methodName as a SOAP request along with token, uid and timeStamp. A
	 * single timeStamp value both feeds getToken and is sent as its own property, so both refer to
	 * the same moment. It is called from the worker thread started in onClick.
	 */
	public void AddCard(String methodName,String name,String endtime,String peoplenum,String reason) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		rpc.addProperty("uid",SPUtil.getDataFromLoacl(getApplicationContext(),"uid"));
		rpc.addProperty("timeStamp", timeStamp + ""); 
		rpc.addProperty("name", name); 
		rpc.addProperty("endtime", endtime); 
		rpc.addProperty("peoplenum", peoplenum); 
		rpc.addProperty("reason", reason); 
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
}
