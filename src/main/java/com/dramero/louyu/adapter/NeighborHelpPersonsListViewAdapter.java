/*
 * Lists the people who offered help on a request, each with a call button and, while their status
 * is "0", an accept button. Tapping accept opens an AlertDialog; confirming it starts a worker
 * thread that calls ChoicePerson with the row's helpId and userid. ChoicePerson sends the SOAP
 * request, stores the reply in adData and posts arg1 2 to handler. The handler parses the reply
 * into PublicVO, and on status 1 it broadcasts the action "louyu.help.person.selected" so other
 * components can react.
 */
package com.dramero.louyu.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.CircularImage;
import com.dramero.louyu.vo.PublicVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NeighborHelpPersonsListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String,Object>> list;
	private Context context;
	public NeighborHelpPersonsListViewAdapter(Context context)
	{
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	public List<Map<String, Object>> getList() {
		return list;
	}
	public void setList(List<Map<String, Object>> list) {
		if(this.list!=null)
		{
		}
		this.list = list;
	}
	@Override
	public int getCount() {
		
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports the id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.listitem_neighbor_help_persons, null);
			viewHolder=new ViewHolder();
			viewHolder.imageView=(CircularImage) convertView.findViewById(R.id.id_image_listitem_neighbor);
			viewHolder.imageView_ok=(ImageView) convertView.findViewById(R.id.id_image_neighbor_help_ok);
			viewHolder.image_call=(ImageView) convertView.findViewById(R.id.id_image_neighbor_help_phone);
			viewHolder.txt_name=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_name);
			viewHolder.txt_from=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_from);
			viewHolder.txt_whatsup=(TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_whatsup);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) 
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(list.get(position).get("imageurl").toString(), viewHolder.imageView, options);
		
		viewHolder.txt_name.setText(list.get(position).get("name").toString());
		viewHolder.txt_from.setText(list.get(position).get("from").toString());
		viewHolder.txt_whatsup.setText(list.get(position).get("whatsup").toString());
		viewHolder.image_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The phone number is read when the button is clicked, from the position captured
				// at bind time.
				UtilManager.showPhoneDiaolog(context, list.get(position).get("phone").toString());
				
			}
		});
		// Status "0" shows the accept button and attaches its listener. Any other status uses
		// INVISIBLE, which keeps the button's space in the layout. A listener left on a recycled
		// view cannot fire, because invisible views receive no clicks.
		if("0".equals(list.get(position).get("status").toString()))
		{
			viewHolder.imageView_ok.setVisibility(View.VISIBLE);
			viewHolder.imageView_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog(context,position);
					
				}
			});
		}else
		{
			viewHolder.imageView_ok.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	class ViewHolder
	{
		TextView txt_name,txt_from,txt_whatsup;
		ImageView imageView_ok,image_call;
		CircularImage imageView;
	}
	/**
	 * The context parameter shadows the field; the dialog is built with the one passed in, while
	 * handler's toasts and broadcast use the field.
	 */
	public void dialog(Context context,final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定接受他的帮忙吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread()
				{
					public void run()
					{
						// helpId and userid are read from the list on the worker thread after
						// confirmation, so they come from whatever list is set at that moment.
						ChoicePerson("HelpChoice",list.get(position).get("helpId").toString(),list.get(position).get("userid").toString());
						Message msg=handler.obtainMessage();
						msg.arg1=3;
						handler.sendMessage(msg);
					}
				}.start();
				
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Written by ChoicePerson on the worker thread before it posts arg1 2, and read by handler; it
	 * is null until a reply arrives.
	 */
	String adData=null;
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==2)
			{
				LogTrace.i("ChoicePerson", "ChoicePerson",adData);
				// A null or empty reply gives a server-error toast; otherwise status 1 counts as
				// success, and any other status shows the server's msg.
				if(adData!=null&&!"".equals(adData))
				{
					Gson gson=new Gson();
					PublicVO vo=gson.fromJson(adData, PublicVO.class);
					if(vo.getStatus()==1)
					{
						UtilManager.Toast(context, "选择成功");
						Intent intent=new Intent("louyu.help.person.selected");
						context.sendBroadcast(intent);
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
 * Sends the request with the same timestamp used to build the token, plus the local uid, helpId
 * and the chosen userid, then hands the reply to handler.
 */
public void  ChoicePerson(String methodname,String helpId,String userid)
{
	SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace,methodname);
	long time=System.currentTimeMillis();
	rpc.addProperty("token", UtilManager.getToken(context, time+""));
	rpc.addProperty("uid", SPUtil.getDataFromLoacl(context, "uid"));
	rpc.addProperty("timeStamp", time+"");
	rpc.addProperty("helpId", helpId);
	rpc.addProperty("userid", userid);
	adData=CoolHttpUtil.getData(methodname, rpc);
	Message msg = handler.obtainMessage();
	msg.arg1=2;
	handler.sendMessage(msg);

}
}
