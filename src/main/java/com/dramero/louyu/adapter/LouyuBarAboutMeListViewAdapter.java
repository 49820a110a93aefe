/*
 * Shows activity rows, each built from a map holding the actor's name, time and avatar, their
 * content, an optional quoted comment, and a summary and image of the original post. Tapping the
 * post area opens BarDetailsActivity with barId, and tapping reply opens a full-screen PopupWindow
 * through initPopwindow; both refuse with a toast when the row's isDelete is 1. Confirming a
 * non-empty reply starts a thread that calls AddReply. AddReply sends a PublishBarComment SOAP
 * request, stores the raw response in the shared adData field and posts an arg1 2 message. handler
 * then parses adData as PublicVO and toasts the outcome.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.louyubar.BarDetailsActivity;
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

public class LouyuBarAboutMeListViewAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * These fields hold only the latest split from getView; each bind overwrites them just before
	 * reading them.
	 */
	private String[] contents;
	private String[] stringstasks;
	private String[] content2s;
	
	/**
	 * The most recently created reply window; the confirm and cancel listeners dismiss it through
	 * this field.
	 */
	private PopupWindow pop;
	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public LouyuBarAboutMeListViewAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Both getItem and getItemId return the index, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public class ViewHolder
	{
		CircularImage image_head;
		TextView txt_name,txt_reply,txt_time,txt_content,txt_content2;
		ImageView image_task;
		LinearLayout linearLayout;
		TextView txt_task_name;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_louyu_bar_about_me, null);
			viewHolder = new ViewHolder();
			viewHolder.image_head = (CircularImage)convertView.findViewById(R.id.id_image_listitem_bar_about_me_head);
			viewHolder.image_task = (ImageView)convertView.findViewById(R.id.id_image_listitem_about_me_icon);
			viewHolder.txt_name = (TextView)convertView.findViewById(R.id.id_txt_listitem_about_me_name);
			viewHolder.txt_reply = (TextView)convertView.findViewById(R.id.id_txt_listitem_about_me_reply);
			viewHolder.txt_time = (TextView)convertView.findViewById(R.id.id_txt_listitem_about_me_time);
			viewHolder.txt_content = (TextView)convertView.findViewById(R.id.id_txt_listitem_about_me_content);
			viewHolder.txt_content2 = (TextView)convertView.findViewById(R.id.id_txt_listitem_about_me_content2);
			viewHolder.txt_task_name = (TextView)convertView.findViewById(R.id.id_txt_listitem_about_me_task_name);
			viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.id_linear_listitem_about_me_task);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.txt_name.setText(list.get(position).get("userName").toString());
		viewHolder.txt_time.setText(list.get(position).get("time").toString());
		//判断回复的是否为评论
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#336699"));
		// Two span objects are needed because one span instance can sit on a text only once; a
		// second setSpan with the same object moves it instead of adding another.
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.parseColor("#336699"));
		// Type 1 rows show the quoted comment line and other types hide it. Hiding also clears a
		// line left visible by a recycled row.
		if(Integer.valueOf(list.get(position).get("type").toString())==1)
		{
			viewHolder.txt_content2.setVisibility(View.VISIBLE);
			String busername = list.get(position).get("buserName").toString();
			// With no buserName the quoted line reads "auserName:lastContent" and only the text
			// before the first colon is colored, so "aa:hi" colors "aa".
			if(TextUtils.isEmpty(busername))
			{
				String content2 = list.get(position).get("auserName").toString()+":"+list.get(position).get("lastContent").toString();
				content2s = content2.split(":");
				SpannableStringBuilder builder2 = new SpannableStringBuilder(content2);  
				 builder2.setSpan(redSpan, 0, content2s[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				viewHolder.txt_content2.setText(builder2);
			}
			else
			{
				String content2 = list.get(position).get("auserName").toString()+"回复"+busername+":"+list.get(position).get("lastContent").toString();
				content2s = content2.split(":");
				SpannableStringBuilder builder2 = new SpannableStringBuilder(content2);  
				 // For "aa回复bbb:hi", content2s[0] is "aa回复bbb" and indexOf("回") is 2. This span
				 // colors 0..2 ("aa"), and the next one, starting two past the marker, colors 4..7
				 // ("bbb"), leaving 回复 uncolored.
				 builder2.setSpan(redSpan, 0, content2s[0].indexOf("回"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				 builder2.setSpan(redSpan2, content2s[0].indexOf("回") + 2, content2s[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.txt_content2.setText(builder2);
			}
			
		}
		else
		{
			viewHolder.txt_content2.setVisibility(View.GONE);
		}
		// The main line is "userName:content", with the name colored up to the first colon; the
		// summary below follows the same pattern with barUserName.
		String content = list.get(position).get("userName").toString()+":"+list.get(position).get("content").toString();
		contents = content.split(":");
		SpannableStringBuilder builder1 = new SpannableStringBuilder(content);  
		 builder1.setSpan(redSpan, 0, contents[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		viewHolder.txt_content.setText(builder1);
		String stringstask = list.get(position).get("barUserName").toString()+":"+list.get(position).get("summary").toString();
		stringstasks = stringstask.split(":");
		SpannableStringBuilder builder = new SpannableStringBuilder(stringstask);  
		 builder.setSpan(redSpan, 0, stringstasks[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		viewHolder.txt_task_name.setText(builder);
		// On load and on failure the launcher icon is shown, and images are cached in memory and
		// on disk as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(list.get(position).get("userHeadImg").toString(), viewHolder.image_head, options);
		String urlString = list.get(position).get("barImgUrl").toString();
		// An empty barImgUrl hides the post image. The VISIBLE branch is needed because a recycled
		// row may have been hidden.
		if(TextUtils.isEmpty(urlString))
		{
			viewHolder.image_task.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.image_task.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(urlString, viewHolder.image_task, options);
		}
		// isDelete is read when the click happens, from the list the adapter holds at that moment;
		// parent serves as the popup's anchor.
		viewHolder.txt_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//弹出回复窗口
				if(Integer.valueOf(list.get(position).get("isDelete").toString())==1)
				{
					UtilManager.Toast(context, "原帖子已删除，无法回复评论");
				}
				else
				{
				initPopwindow(parent, position);
				}
			}
		});
		viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Integer.valueOf(list.get(position).get("isDelete").toString())==1)
				{
					UtilManager.Toast(context, "原帖子已删除，无法查看详情");
				}  
				else
				{
					Intent intent=new Intent(context,BarDetailsActivity.class);
					intent.putExtra("id",list.get(position).get("barId").toString());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
    //初始化popwindow
    public void initPopwindow(View linear_personal,final int position)
    {
    	// Builds the reply window: the tip names auserName, confirm posts the text and cancel just
    	// closes. Each call replaces pop with a new PopupWindow.
    	View view = LayoutInflater.from(context).inflate(R.layout.pop_item_bar_reply, null);
    	
    	TextView txt_tips = (TextView)view.findViewById(R.id.id_txt_pop_personal_info_edit);
    	txt_tips.setText("回复"+list.get(position).get("auserName").toString());
    	TextView txt_confirm = (TextView)view.findViewById(R.id.id_txt_pop_item_personal_confirm);
    	final EditText et_content = (EditText)view.findViewById(R.id.id_edit_pop_personal_info_content);
    	TextView txt_cancel = (TextView)view.findViewById(R.id.id_txt_pop_personal_cancel);
    	
    	// pop is assigned further down, before showAtLocation, so by the time either button can be
    	// clicked it already points at this window.
    	txt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 上传回复
				pop.dismiss();
				// The window closes first, and blank text then sends nothing. Otherwise the row's
				// userId is sent as toUserID and its id as commentId.
				if(!TextUtils.isEmpty(et_content.getText().toString()))
				{
					new Thread(){
						@Override
						public void run() {
							AddReply("PublishBarComment", list.get(position).get("barId").toString(), et_content.getText().toString(),list.get(position).get("userId").toString(),list.get(position).get("id").toString());
							Message msg=  handler.obtainMessage();
							// After AddReply returns, this posts an arg1 3 message, which
							// handleMessage routes to its default branch. The arg1 2 message that
							// AddReply sends itself is the one that reports the result.
							msg.arg1=3;
							handler.sendMessage(msg);
						}
					}.start();
					
				}
			}
		});
    	txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
			}
		});
        // 设置整个PopupWindow的大小
        pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        // 设置整个PopupWindow可点击
        pop.setFocusable(true);
        // 设置背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 显示PopupWindow
        pop.showAtLocation(linear_personal, Gravity.CENTER, 0, 0);
    }
    //发布回复
	String adData=null;
	/**
	 * Created without a Looper, the handler runs on the thread that constructs the adapter.
	 * Messages from the reply thread bring the result back there, so the toasts run on that
	 * thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 2:
				LogTrace.i("AddReply", "AddReply", adData);
				// A null or empty adData shows the generic server-error toast. Otherwise status 1
				// means success, and any other status shows the server's msg text.
				if(adData!=null && !"".equals(adData))
				{
					Gson gson = new Gson();
					PublicVO vo = gson.fromJson(adData, PublicVO.class);
					if(vo.getStatus()==1)
					{
						UtilManager.Toast(context,"回复成功");
					}
					else
					{
						UtilManager.Toast(context,vo.getMsg());
					}
				}
				else
				{
					UtilManager.Toast(context,"服务器错误");
				}
				break;

			default:
				break;
			}
		}
	};
	   //提交回复
		public void AddReply(String methodName,String barId,String content,String toUserID,String commentId)
		{
			// Runs on the caller's thread; the confirm listener calls it from a worker thread.
			SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
			long curTime = System.currentTimeMillis();
			// The same curTime feeds both token and timeStamp, so the two fields describe one
			// instant; uid comes from locally stored data.
			rpc.addProperty("token", UtilManager.getToken(context, curTime+""));	
			rpc.addProperty("uid",SPUtil.getDataFromLoacl(context, "uid"));
			rpc.addProperty("timeStamp", curTime+"");
			rpc.addProperty("barId", barId);
			rpc.addProperty("content", content);
			rpc.addProperty("toUserID", toUserID);
			rpc.addProperty("commentId", commentId);
			// The raw response goes into the shared adData field, which handleMessage reads after
			// the arg1 2 message below.
			adData = CoolHttpUtil.getData(methodName, rpc);
			Message msg =handler.obtainMessage();
			msg.arg1=2;
			handler.sendMessage(msg);
		}
}
