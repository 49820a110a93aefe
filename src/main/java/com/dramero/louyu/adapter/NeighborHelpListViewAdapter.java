/*
 * Binds a list of help requests, each row a map of string keys to values, to list item views and
 * lets the user sign up to help with one. Tapping a row's help icon opens a full-screen popup.
 * Confirming with a non-empty phone number starts a worker thread that calls Help. Help sends a
 * SOAP request through CoolHttpUtil, stores the reply in helpData and posts a message with arg1
 * set to 2 to handler. The handler parses that reply as JSON into NeighborHelpVO and shows a toast
 * with the outcome.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.CircularImage;
import com.dramero.louyu.vo.NeighborHelpVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NeighborHelpListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String,Object>> list;
	private Context context;
	/**
	 * Assigned in initPopwindow just before the popup is shown; the confirm and cancel listeners
	 * read this field when clicked, so they dismiss whichever popup was created most recently.
	 */
	private PopupWindow pop;
	public List<Map<String, Object>> getList() {
		return list;
	}
	public void setList(List<Map<String, Object>> list) {
		if(this.list!=null)
		{
		}
		this.list = list;
	}
	public NeighborHelpListViewAdapter(Context context)
	{
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		
		// Reports zero rows until setList has been given a list, so the view can be attached
		// before data arrives.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the row map, so callers that need row data must read it
		// through getList.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row view is first inflated; recycled views get
		// their holder back from the tag, which saves the findViewById calls.
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.listitem_neighbor_help, null);
			viewHolder=new ViewHolder();
			viewHolder.txt_name=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_name);
			viewHolder.txt_from=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_from);
			viewHolder.txt_time=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_time);
			viewHolder.txt_help=(ImageView) convertView.findViewById(R.id.id_image_listitem_neighbor_help_help);
			viewHolder.txt_content=(TextView) convertView.findViewById(R.id.id_txt_neighbor_help_content);
			viewHolder.txt_tag=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_tag);
			viewHolder.txt_money=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_money);
			viewHolder.txt_address=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_address);
			viewHolder.imageView=(CircularImage) convertView.findViewById(R.id.id_image_listitem_neighbor_help_head);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.txt_name.setText(list.get(position).get("name").toString());
		viewHolder.txt_from.setText(list.get(position).get("from").toString());
		viewHolder.txt_time.setText(list.get(position).get("time").toString());
		viewHolder.txt_content.setText(list.get(position).get("content").toString());
		viewHolder.txt_tag.setText(list.get(position).get("tag").toString());
		viewHolder.txt_money.setText(list.get(position).get("money").toString());
		viewHolder.txt_address.setText(list.get(position).get("address").toString());
		// A row whose isMine value is "1" hides the help icon, so no signup popup can be opened
		// from it; any other value shows the icon.
		if(list.get(position).get("isMine").toString().equals("1"))
		{
			viewHolder.txt_help.setVisibility(View.GONE);
		}else
		{
			viewHolder.txt_help.setVisibility(View.VISIBLE);
		}
		// The listener is set again on every bind, so a recycled view opens the popup for the row
		// it now shows, using that position's id.
		viewHolder.txt_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				initPopwindow(parent,list.get(position).get("id").toString());
				
			}
		});
		// The launcher icon shows while the image loads and if loading fails; RGB_565 stores 2
		// bytes per pixel instead of the 4 used by ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) 
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(list.get(position).get("imageurl").toString(), viewHolder.imageView, options);
		return convertView;
	}
	class ViewHolder
	{
		TextView txt_tag,txt_name,txt_from,txt_time,txt_content,txt_money,txt_address;
		ImageView txt_help;
		CircularImage imageView;
	}
	/**
	 * linear_personal only anchors the popup on screen, and id is sent to the server as helpId.
	 */
	public void initPopwindow(View linear_personal,String id) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_item_neighbor_help_in, null);
		TextView txt_tips = (TextView) view.findViewById(R.id.id_txt_pop_personal_info_edit);
		TextView txt_confirm = (TextView) view.findViewById(R.id.id_txt_pop_item_personal_confirm);
		final EditText et_content = (EditText) view.findViewById(R.id.id_edit_pop_personal_info_content);
		final EditText et_phone = (EditText) view.findViewById(R.id.id_edit_pop_personal_info_phone);
		TextView txt_cancel = (TextView) view.findViewById(R.id.id_txt_pop_personal_cancel);
		// =========确定=====>
		txt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before the phone number is checked, so an empty number
				// closes it and only a toast asking for the number remains.
				pop.dismiss();
				if(!TextUtils.isEmpty(et_phone.getText().toString()))
				{
					// The request runs on a new thread, and both EditTexts are read from that
					// thread.
					new Thread()
					{
						public void run()
						{
							Help("HelpEnroll",id,et_content.getText().toString(),et_phone.getText().toString());
							Message msg = handler.obtainMessage();
							msg.arg1=3;
							handler.sendMessage(msg);
						}
					}.start();
				}else
				{
					UtilManager.Toast(context, "请输入联系电话");
				}
				
				
			}
		});

		// ======取消=====>
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});

		// MATCH_PARENT in both dimensions covers the screen, and focusable lets the EditTexts take
		// keyboard input. PopupWindow needs a background drawable on older Android releases before
		// the back key or an outside touch can dismiss it.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(linear_personal, Gravity.CENTER, 0, 0);

	}
	/**
	 * Written by Help on the worker thread and read by handler after the arg1 2 message; it is
	 * null until the first reply.
	 */
	String helpData=null;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the adapter, and its toasts run on that thread.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==2)
			{
				LogTrace.i("Help", "Help",helpData);
				// A null or empty reply gives a server-error toast. Otherwise a status of 1 means
				// the signup succeeded, and any other status shows the server's msg text.
				if(helpData!=null&&!"".equals(helpData))
				{
					Gson gson=new Gson();
					NeighborHelpVO vo=gson.fromJson(helpData, NeighborHelpVO.class);
					if(vo.getStatus()==1)
					{
						UtilManager.Toast(context, "报名成功");
						
					}else
					{
						
						UtilManager.Toast(context, vo.getMsg());
					}
					
				}else
				{
					UtilManager.Toast(context, "服务器错误");
				}
			}
		}
	};
	/**
	 * The same millisecond value is passed to UtilManager.getToken and sent as timeStamp, so the
	 * token and the timestamp always refer to the same moment; uid is read from local storage.
	 */
	public void  Help(String methodname,String helpId,String content,String phone)
	{
		SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace,methodname);
		long time=System.currentTimeMillis();
		rpc.addProperty("token", UtilManager.getToken(context, time+""));
		rpc.addProperty("uid", SPUtil.getDataFromLoacl(context, "uid"));
		rpc.addProperty("timeStamp", time+"");
		rpc.addProperty("helpId", helpId);
		rpc.addProperty("content", content);
		rpc.addProperty("phone", phone);
		helpData=CoolHttpUtil.getData(methodname, rpc);
		// The reply is stored before the message is sent, so handler always finds helpData already
		// filled when it handles arg1 2.
		Message msg = handler.obtainMessage();
		msg.arg1=2;
		handler.sendMessage(msg);
	
	}
}
