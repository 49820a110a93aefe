/*
 * Shows notices about the user's neighbor-help requests, one row per map, and lets the user reply
 * to a comment from a popup. getView recycles convertView and rebuilds each row's text as colored
 * spans, choosing what to show by the row's type value. A click on the reply label opens the popup
 * through initPopwindow. Its confirm button starts a background thread that calls AddReply, which
 * stores the server response in adData and posts a message that the handler turns into a toast. A
 * click on the task area opens NeighborHelpDetailsActivity with the row's barId; both clicks are
 * refused with a toast when isDelete is 1.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.neighborhelp.NeighborHelpDetailsActivity;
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

/**
 * 邻里互助关于自己的adapter
 */
public class NeighborHelpAboutMeListViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;
	private PopupWindow pop;
	/**
	 * Scratch results of splitting on ':' that each getView call overwrites; only element 0, the
	 * text before the first colon, is ever read.
	 */
	private String[] contents, stringstasks, content2s;
	/**
	 * content is written by the confirm click and then read by the thread that click starts, so it
	 * holds the text of the last confirmed reply.
	 */
	private String userId = "0", name = "", commentId = "0", content = "";
	/**
	 * Raw response of the last AddReply call. It is written on the worker thread before the
	 * message is posted and read by the handler afterwards.
	 */
	String adData = null;

	// 处理回复评论的结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 2) {
				LogTrace.i("AddReply", "AddReply", adData);
				if (adData != null && !"".equals(adData)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson.fromJson(adData, PublicVO.class);
					if (publicVO.getStatus() == 1) {
						UtilManager.Toast(context, "回复成功");
					} else {
						UtilManager.Toast(context, publicVO.getMsg());
					}
				} else {
					UtilManager.Toast(context, "服务器错误");
				}
			}
		}
	};

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		// Only stores the reference; nothing here tells the list view to redraw.
		this.list = list;
	}

	public NeighborHelpAboutMeListViewAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Recycled views keep the previous row's text and visibility, which is why every field
		// below is set on each call.
		if (convertView == null) {
			view = this.inflater.inflate(
					R.layout.listitem_neighbor_help_about_me, null);
			holder = new ViewHolder();
			holder.image_head = (CircularImage) view
					.findViewById(R.id.id_image_listitem_bar_about_me_head);
			holder.txt_name = (TextView) view
					.findViewById(R.id.id_txt_listitem_about_me_name);
			holder.txt_reply = (TextView) view
					.findViewById(R.id.id_txt_listitem_about_me_reply);
			holder.txt_time = (TextView) view
					.findViewById(R.id.id_txt_listitem_about_me_time);
			holder.txt_content = (TextView) view
					.findViewById(R.id.id_txt_listitem_about_me_content);
			holder.txt_content2 = (TextView) view
					.findViewById(R.id.id_txt_listitem_about_me_content2);
			holder.txt_task_name = (TextView) view
					.findViewById(R.id.id_txt_listitem_about_me_task_name);
			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.id_linear_listitem_about_me_task);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.txt_name.setText(list.get(position).get("userName").toString());
		holder.txt_time.setText(list.get(position).get("time").toString());
		// Two span objects are needed because setting the same span object twice on one Spannable
		// moves it instead of adding a second one, and the reply line needs two spans.
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.parseColor("#336699"));

		ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(
				Color.parseColor("#336699"));
		// Type 1 adds a second line quoting the last comment. With auserName Li and an empty
		// buserName it reads Li:text with Li colored. A name that holds a colon gets only its part
		// before that colon colored.
		if (Integer.valueOf(list.get(position).get("type").toString())
				.intValue() == 1) {
			holder.txt_content2.setVisibility(View.VISIBLE);
			String buserName = list.get(position).get("buserName")
					.toString();
			if (TextUtils.isEmpty(buserName)) {
				String string2 = list.get(position).get("auserName").toString()
						+ ":"
						+ list.get(position).get("lastContent").toString();
				content2s = string2.split(":");
				SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(
						string2);
				spannableStringBuilder2.setSpan(foregroundColorSpan, 0,
						content2s[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.txt_content2.setText(spannableStringBuilder2);
			} else {
				// With auserName Li and buserName Wang the text is Li回复Wang:hi. content2s[0] is
				// Li回复Wang, length 8, and 回 sits at index 2, so the spans cover 0 to 2 (Li) and 4
				// to 8 (Wang), skipping the two reply characters.
				String string2 = list.get(position).get("auserName").toString()
						+ "回复"
						+ buserName
						+ ":"
						+ list.get(position).get("lastContent").toString();
				content2s = string2.split(":");
				SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(
						string2);
				spannableStringBuilder2.setSpan(foregroundColorSpan, 0,
						content2s[0].indexOf("回"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStringBuilder2.setSpan(foregroundColorSpan2,
						content2s[0].indexOf("回") + 2, content2s[0].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.txt_content2.setText(spannableStringBuilder2);
			}
		} else {
			holder.txt_content2.setVisibility(View.GONE);
		}
		// Types 0 and 1 show the reply label and userName:content. Type 2 hides the label and
		// appends fixed text after the name, and any other type hides it and shows only a fixed
		// notice. In every case only the name before the first colon is colored.
		if (Integer.valueOf(list.get(position).get("type").toString())
				.intValue() == 0) {
			holder.txt_reply.setVisibility(View.VISIBLE);

			String string = list.get(position).get("userName").toString()
					+ ":" + list.get(position).get("content").toString();
			contents = string.split(":");
			SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder(
					string);
			spannableStringBuilder1.setSpan(foregroundColorSpan, 0,
					contents[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txt_content.setText(spannableStringBuilder1);
		} else if (Integer.valueOf(
				list.get(position).get("type").toString()).intValue() == 1) {
			holder.txt_reply.setVisibility(View.VISIBLE);
			String string = list.get(position).get("userName").toString()
					+ ":" + list.get(position).get("content").toString();
			contents = string.split(":");
			SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(
					string);
			spannableStringBuilder2.setSpan(foregroundColorSpan, 0,
					contents[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txt_content.setText(spannableStringBuilder2);
		} else if (Integer.valueOf(list.get(position).get("type").toString())
				.intValue() == 2) {
			holder.txt_reply.setVisibility(View.GONE);
			String string = list.get(position).get("userName").toString()
					+ ":报名了我的需求,留言内容为："
					+ list.get(position).get("content").toString();
			// The fixed text ends with a full-width colon, which split(":") does not match, so
			// contents[0] is still just the user name.
			contents = string.split(":");
			SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder(
					string);
			spannableStringBuilder3.setSpan(foregroundColorSpan, 0,
					contents[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txt_content.setText(spannableStringBuilder3);
		} else {
			holder.txt_reply.setVisibility(View.GONE);
			String string = list.get(position).get("userName").toString()
					+ ":选择了我的报名";
			contents = string.split(":");
			SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(
					string);
			spannableStringBuilder2.setSpan(foregroundColorSpan, 0,
					contents[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txt_content.setText(spannableStringBuilder2);
		}

		// The task line joins the request owner's name and its summary and colors the owner's
		// name.
		String stringstask = list.get(position).get("barUserName").toString()
				+ ":" + list.get(position).get("summary").toString();
		stringstasks = stringstask.split(":");
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				stringstask);
		spannableStringBuilder.setSpan(foregroundColorSpan, 0,
				stringstasks[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.txt_task_name.setText(spannableStringBuilder);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(
				list.get(position).get("userHeadImg").toString(),
				holder.image_head, options);

		// Listeners are set on each call so they capture this row's position; they read the list
		// only when clicked.
		holder.txt_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Integer.valueOf(
						list.get(position).get("isDelete").toString())
						.intValue() == 1) {
					UtilManager.Toast(context, "原需求已删除，无法回复评论");
				} else {
					// The list view parent serves as the anchor for the popup.
					initPopwindow(parent, position);
				}
			}
		});
		holder.linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Integer.valueOf(
						list.get(position).get("isDelete").toString())
						.intValue() == 1) {
					UtilManager.Toast(context, "原需求已删除，无法查看详情");
				} else {
					Intent intent = new Intent(context,
							NeighborHelpDetailsActivity.class);
					intent.putExtra("id", list.get(position).get("barId")
							.toString());
					context.startActivity(intent);
				}
			}
		});
		return view;
	}

	public class ViewHolder {
		TextView txt_name, txt_reply, txt_content, txt_task_name, txt_time,
				txt_content2;
		CircularImage image_head;
		LinearLayout linearLayout;
	}

	/**
	 * Builds a full-screen popup from pop_item_bar_reply and shows it centered over the given
	 * view. It stores the popup in pop so the confirm and cancel buttons can close it, and each
	 * call creates a new popup.
	 */
	public void initPopwindow(View linear_personal, final int position) {
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.pop_item_bar_reply, null);

		final TextView txt_tips = (TextView) view
				.findViewById(R.id.id_txt_pop_personal_info_edit);

		TextView txt_confirm = (TextView) view
				.findViewById(R.id.id_txt_pop_item_personal_confirm);

		final EditText et_content = (EditText) view
				.findViewById(R.id.id_edit_pop_personal_info_content);

		TextView txt_cancel = (TextView) view
				.findViewById(R.id.id_txt_pop_personal_cancel);

		txt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes before the text is checked, so empty input just closes it
				// without sending anything.
				pop.dismiss();
				if (!TextUtils.isEmpty(et_content.getText().toString())) {
					// For text starting with the reply word, the prefix built from that word, the
					// name field and a colon is removed before sending.
					if (et_content.getText().toString().startsWith("回复")) {
						content = et_content.getText().toString()
								.replace("回复" + name + ":", "");
					} else {
						userId = "0";
						commentId = "0";
						content = et_content.getText().toString();
					}

					// Only non-empty text is sent, and the network call runs on a new thread.
					// toUserID and commentId come from the row map, not from the fields.
					if (!TextUtils.isEmpty(content)) {
						new Thread() {
							public void run() {

								AddReply("HelpPublishComment", list
										.get(position).get("barId").toString(),
										content, list.get(position)
												.get("userId").toString(), list
												.get(position)
												.get("commentId").toString());
								// The handler does nothing for arg1 3, so the only toast comes
								// from the arg1 2 message that AddReply posts.
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								handler.sendMessage(msg);
							};
						}.start();
					}
				}
			}
		});
		txt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// Focusable lets the edit field take input. The empty BitmapDrawable gives the window a
		// non-null background, which some platform versions require before a back press or an
		// outside touch will close the popup.
		this.pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.pop.setFocusable(true);
		this.pop.setBackgroundDrawable(new BitmapDrawable());
		this.pop.showAtLocation(linear_personal, Gravity.CENTER, 0, 0);

	}

	/**
	 * Sends one SOAP call named by methodName with the login token, the stored uid and the reply
	 * fields. The same timestamp string feeds both the token and the timeStamp property. The
	 * result goes to adData, then an arg1 2 message is posted so the handler shows the outcome.
	 */
	public void AddReply(String methodName, String helpId, String content,
			String toUserID, String commentId) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(context, timeStamp + ""));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(context, "uid"));
		rpc.addProperty("timeStamp", timeStamp + "");
		rpc.addProperty("helpId", helpId);
		rpc.addProperty("content", content);
		rpc.addProperty("toUserID", toUserID);
		rpc.addProperty("commentId", commentId);

		adData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}
}
