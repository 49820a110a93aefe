/*
 * Shows a user profile: either the signed-in user's own editable profile, or another user's
 * read-only one with a follow toggle. It also saves edits and a new head image. Each web-service
 * call runs on a new background thread, stores its raw JSON reply in its own field, and posts a
 * message whose arg1 picks the branch of handler that parses that reply on the main thread. The
 * change flag is set by edits and cleared after a profile load; it decides whether saving sends
 * EditUserInfo and whether leaving asks for confirmation. A new head image comes from the camera
 * or gallery and passes through the system crop screen. It is then saved to the cache,
 * handlerDealImage builds its object key in path, and UpLoadFile sends it to OSS before the
 * profile is updated.
 */
package com.dramero.louyu.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CalendarUtil;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.ImageDispose;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.ossandroid.OssUploadImage;
import com.dramero.louyu.view.CircularImage;
import com.dramero.louyu.view.PickerView;
import com.dramero.louyu.vo.EditUserInfoVO;
import com.dramero.louyu.vo.FollowVO;
import com.dramero.louyu.vo.GetUserInfoVO;
import com.dramero.louyu.vo.PublicVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PersonalInfomationActivity extends Activity implements OnClickListener {

	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;
	private View line;
	private EditText txt_name;
	private TextView txt_userid;
	private EditText txt_address;
	private TextView txt_sex;
	private EditText txt_whatsup;
	private EditText txt_work;
	private EditText txt_like;
	private LinearLayout linear_personal;
	private LinearLayout linear_userid;
	private Button btn_attention;
	private CircularImage image_head;
	/**
	 * The value me selects the signed-in user's editable profile; any other value, including null,
	 * selects the read-only view of userId.
	 */
	private String fromkey = "";
	/**
	 * Holds the server's follow value after a load, then 1 or 0 after follow or unfollow; the
	 * follow button decides by its label, not by this field.
	 */
	private int isFollow = 0;
	private String userId = "";
	/**
	 * Becomes true on any text edit or confirmed sex choice, and false again after each successful
	 * profile load. It gates saving and the leave confirmation.
	 */
	private boolean change = false;
	/**
	 * Code sent as sex: "0" for 女 and "1" otherwise; it stays "1" until a profile loads or a
	 * choice is confirmed.
	 */
	private String gender = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		App.getInstance().addActivity(this);
		// Either extra may be absent, which yields null; the TextUtils.isEmpty checks in findViews
		// handle that.
		fromkey = this.getIntent().getStringExtra("fromkey");
		userId = this.getIntent().getStringExtra("userId");
		findViews();
	}

	/**
	 * Binds the views, sets the screen up for one of two modes and starts the profile load. The
	 * progress dialog shown here is hidden by the first message handler receives.
	 */
	private void findViews() {
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		txt_title.setText("个人资料");
		btn_right.setText("保存");
		btn_right.setOnClickListener(this);

		txt_name = (EditText) findViewById(R.id.id_txt_personal_name);
		txt_userid = (TextView) findViewById(R.id.id_txt_personal_userid);
		txt_whatsup = (EditText) findViewById(R.id.id_txt_personal_whatsup);
		txt_sex = (TextView) findViewById(R.id.id_txt_personal_sex);
		txt_address = (EditText) findViewById(R.id.id_txt_personal_address);
		txt_work = (EditText) findViewById(R.id.id_txt_personal_work);
		txt_like = (EditText) findViewById(R.id.id_txt_personal_like);

		linear_personal = (LinearLayout) findViewById(R.id.id_linear_personal_info);
		linear_userid = (LinearLayout) findViewById(R.id.id_linear_personal_userid);
		btn_attention = (Button) findViewById(R.id.id_btn_personal_attention);
		image_head = (CircularImage) findViewById(R.id.id_image_personal_info_head);
		line = findViewById(R.id.id_view_line_personal);
		txt_userid.setOnClickListener(this);
		txt_sex.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		image_head.setOnClickListener(this);

		// Each editable field gets its own watcher, and all of them set change. They also fire on
		// the setText calls made when a profile loads, which is why that branch resets change
		// afterwards.
		txt_name.addTextChangedListener(new MyTextWatcher());
		txt_work.addTextChangedListener(new MyTextWatcher());
		txt_address.addTextChangedListener(new MyTextWatcher());
		txt_whatsup.addTextChangedListener(new MyTextWatcher());
		txt_like.addTextChangedListener(new MyTextWatcher());
		UtilManager.showpProgressDialog("loading...", this);
		// Own profile: text fields, sex, phone and head image become editable and the follow
		// button is hidden. The profile fetched is the one for the uid in local storage.
		if (!TextUtils.isEmpty(fromkey) && fromkey.equals("me")) {
			txt_sex.setClickable(true);
			txt_userid.setClickable(true);
			linear_userid.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			txt_name.setEnabled(true);
			txt_whatsup.setEnabled(true);
			txt_address.setEnabled(true);
			txt_work.setEnabled(true);
			txt_like.setEnabled(true);
			btn_attention.setVisibility(View.GONE);
			// The save button stays hidden in both modes until something changes.
			btn_right.setVisibility(View.INVISIBLE);
			image_head.setClickable(true);

			new Thread() {
				public void run() {
					GetUserInfo(
							"GetUserInfo",
							SPUtil.getDataFromLoacl(PersonalInfomationActivity.this,
									"uid"));
					// The result message is followed by a second message with arg1 3; handler has
					// no branch for 3, so that message only hides the progress dialog.
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			// Viewing by userId: the follow button shows unless userId equals the signed-in uid,
			// as when one's own profile is opened without fromkey me.
			if (!TextUtils.isEmpty(userId)
					&& userId.equals(SPUtil.getDataFromLoacl(this, "uid")))
				btn_attention.setVisibility(View.GONE);
			else
				btn_attention.setVisibility(View.VISIBLE);
			txt_sex.setClickable(false);
			txt_userid.setClickable(false);
			linear_userid.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			txt_name.setEnabled(false);
			txt_whatsup.setEnabled(false);
			txt_address.setEnabled(false);
			txt_work.setEnabled(false);
			txt_like.setEnabled(false);
			btn_right.setVisibility(View.INVISIBLE);
			image_head.setClickable(false);
			new Thread() {
				public void run() {
					GetUserInfo("GetUserInfo", userId);
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					handler.sendMessage(msg);
				};
			}.start();
		}

	}

	/**
	 * Raw reply of GetUserInfo, written on the worker thread and read by handler for arg1 1.
	 */
	String data = null;

	/*
	 * WebService 查询用户信息的接口
	 */
	public void GetUserInfo(String methodName, String userId) {
		// Every request here carries the same three properties: a token derived from the current
		// millisecond timestamp, the local uid, and that same timestamp as text, so token and
		// timeStamp always match.
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		rpc.addProperty("userId", userId);

		// The reply is stored before the message is posted, so handler reads this call's result; a
		// null or empty reply shows 服务器错误.
		data = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Raw reply of Follow, parsed by handler for arg1 2.
	 */
	String Followdata = null;

	/*
	 * WebService 关注TA的接口
	 */
	public void Follow(String methodName, String userId) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		rpc.addProperty("userId", userId);

		Followdata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	/**
	 * Raw reply of EditUserInfo, parsed by handler for arg1 4.
	 */
	String EditInfodata = null;

	/*
	 * WebService 更新用户信息的接口
	 */
	public void EditUserInfo(String methodName, String headImage,
			String nickName, String phone, String signature,
			String expressAddress, String sex, String work, String hobbies) {
		// Sends every profile field at once, so each caller passes the current text of all fields,
		// the locally stored phone and gender. headImage is an OSS object key or an empty string.
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		rpc.addProperty("headImage", headImage);
		rpc.addProperty("nickName", nickName);
		rpc.addProperty("phone", phone);
		rpc.addProperty("signature", signature);
		rpc.addProperty("expressAddress", expressAddress);
		rpc.addProperty("sex", sex);
		rpc.addProperty("work", work);
		rpc.addProperty("hobbies", hobbies);
		EditInfodata = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	/**
	 * Raw reply of UnFollow, parsed by handler for arg1 5.
	 */
	String deleteData = null;

	/*
	 * WebService 取消关注信息的接口
	 */
	public void UnFollow(String methodName, String type, String collectids) {
		SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		rpc.addProperty("token",
				UtilManager.getToken(getApplicationContext(), "" + timeStamp));
		rpc.addProperty("uid",
				SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		rpc.addProperty("timeStamp", "" + timeStamp);
		// The follow button calls this with type 2 and the viewed userId as the only id.
		rpc.addProperty("type", type);
		rpc.addProperty("collectids", collectids);
		deleteData = CoolHttpUtil.getData(methodName, rpc);
		Message msg = handler.obtainMessage();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the activity, so it runs on the main thread and may touch views. Codes in arg1:
	 * 1 profile loaded, 2 followed, 4 saved, 5 unfollowed, 8 mark changed, 9 head upload failed;
	 * any other code only hides the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilManager.hideProgressDialog();
			if (msg.arg1 == 1) {
				LogTrace.i("getuserinfo", "getuserinfo", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetUserInfoVO getUserInfoVO = gson.fromJson(data,
							GetUserInfoVO.class);
					// Status 1 means success; any other status shows the server's msg as a toast.
					if (getUserInfoVO.getStatus() == 1) {
						GetUserInfoVO.UserModelEntity userModelEntity = getUserInfoVO
								.getUserModel();
						txt_address.setText(userModelEntity.getExpressAddress());
						txt_name.setText(userModelEntity.getNickName());
						txt_userid.setText(userModelEntity.getRegisterPhone());
						txt_whatsup.setText(userModelEntity.getSignature());
						txt_work.setText(userModelEntity.getWork());
						txt_like.setText(userModelEntity.getHobbies());
						txt_sex.setText(userModelEntity.getSex());
						// gender follows the loaded label, so a later save resends the same sex
						// unless the user picks another.
						if (userModelEntity.getSex().equals("女")) {
							gender = "0";
						} else
							gender = "1";
						// isFollow copies the server value either way; 0 shows 关注TA and any other
						// value shows 取消关注.
						if (userModelEntity.getIsFollow() == 0) {
							isFollow = userModelEntity.getIsFollow();
							btn_attention.setText("关注TA");
						} else {
							isFollow = userModelEntity.getIsFollow();
							btn_attention.setText("取消关注");
						}
						// The head image is cached in memory and on disk as RGB_565; the launcher
						// icon shows while loading, on failure and when no URL is set.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.ic_launcher)
								.showImageOnFail(R.drawable.ic_launcher)
								.cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						if (userModelEntity.getHeadImage() != null
								&& !"".equals(userModelEntity.getHeadImage()))
							ImageLoader.getInstance().displayImage(
									userModelEntity.getHeadImage(), image_head,
									options);
						else
							image_head
									.setImageResource(R.drawable.ic_launcher);
						// Must come after the setText calls above. They fire MyTextWatcher, which
						// sets change and shows save, so without this reset a freshly loaded
						// profile would look edited.
						btn_right.setVisibility(View.INVISIBLE);
						change = false;
					} else {
						UtilManager.Toast(PersonalInfomationActivity.this,
								getUserInfoVO.getMsg());
					}

				} else {
					UtilManager.Toast(PersonalInfomationActivity.this, "服务器错误");
				}

			} else if (msg.arg1 == 2) {
				LogTrace.i("Followdata", "Followdata", Followdata);
				if (Followdata != null && !"".equals(Followdata)) {
					Gson gson = new Gson();
					FollowVO followVO = gson.fromJson(Followdata,
							FollowVO.class);
					// On success the label flips to 取消关注, so the next tap on the button unfollows.
					if (followVO.getStatus() == 1) {
						isFollow = 1;
						UtilManager.Toast(PersonalInfomationActivity.this,
								"关注成功");
						btn_attention.setText("取消关注");
					} else
						UtilManager.Toast(PersonalInfomationActivity.this,
								followVO.getMsg());
				} else {
					UtilManager.Toast(PersonalInfomationActivity.this, "服务器错误");
				}

			} else if (msg.arg1 == 4) {
				LogTrace.i("EditUserInfo", "EditUserInfo", EditInfodata);
				if (EditInfodata != null && !"".equals(EditInfodata)) {
					Gson gson = new Gson();
					EditUserInfoVO editUserInfoVO = gson.fromJson(EditInfodata,
							EditUserInfoVO.class);
					// A successful save closes the screen only when change is set. After a head
					// upload with no other edits, change is still false and the screen stays open.
					if (editUserInfoVO.getStatus() == 1) {
						if (change) {
							finish();
							overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
						}
					} else
						UtilManager.Toast(PersonalInfomationActivity.this,
								editUserInfoVO.getMsg());
				} else {
					UtilManager.Toast(PersonalInfomationActivity.this, "服务器错误");
				}

			} else if (msg.arg1 == 5) {
				LogTrace.i("DeleteMyFavorite", "DeleteMyFavorite", deleteData);
				if (deleteData != null && !"".equals(deleteData)) {
					Gson gson = new Gson();
					PublicVO publicVO = gson
							.fromJson(deleteData, PublicVO.class);
					if (publicVO.getStatus() == 1) {
						// On success the label goes back to 关注TA, so the next tap follows again.
						isFollow = 0;
						UtilManager.Toast(PersonalInfomationActivity.this,
								"取消成功");
						btn_attention.setText("关注TA");
					} else
						UtilManager.Toast(PersonalInfomationActivity.this,
								publicVO.getMsg());
				} else {
					UtilManager.Toast(PersonalInfomationActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 8) {
				// Marks the profile changed and moves focus to the now visible save button.
				change = true;
				btn_right.setVisibility(View.VISIBLE);
				btn_right.setFocusable(true);
				btn_right.setFocusableInTouchMode(true);
				btn_right.requestFocus();
			}else if(msg.arg1==9){
				// Upload failure hides save and empties path, so a later save sends an empty
				// headImage; change keeps its value.
				UtilManager.Toast(PersonalInfomationActivity.this,"更改失败");
				btn_right.setVisibility(View.INVISIBLE);
				path = "";
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_image_personal_info_head:
			initPop();
			break;
		case R.id.id_txt_personal_userid:
			startActivity(new Intent(PersonalInfomationActivity.this,
					PersonalChangeUserIdActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_personal_sex:
			initPopwindowForSelect();
			break;
		case R.id.id_btn_personal_attention:
			// The label decides the action: 取消关注 means currently followed, so it unfollows; any
			// other label follows.
			if (!btn_attention.getText().equals("取消关注")) {
				new Thread() {
					public void run() {
						Follow("Follow", userId);
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					};
				}.start();
			} else {
				new Thread() {
					public void run() {
						UnFollow("UserDeleteCollect", "2",
								userId);
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					};
				}.start();
			}
			break;
		case R.id.top_left_btn:
			// With unsaved changes the confirm popup decides; confirming there leaves without
			// saving.
			if (change)
				initPopwindowDelete();
			else {
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			}
			break;
		case R.id.top_right_btn:
			// path is the object key set in handlerDealImage when a head image is picked, before
			// its upload completes. It stays empty if no image was picked, is emptied again if
			// the upload fails, and is sent as headImage either way.
			if (change) {
				// Saving with changes sends all fields and waits for the arg1 4 reply, which
				// closes the screen on success; without changes the button only finishes.
				UtilManager.showpProgressDialog("loading...", this);
				new Thread() {
					public void run() {
						EditUserInfo("EditUserInfo", path, txt_name.getText()
								.toString(), SPUtil.getDataFromLoacl(PersonalInfomationActivity.this, "phone"),
								txt_whatsup.getText().toString(), txt_address
										.getText().toString(), gender, txt_work
										.getText().toString(), txt_like
										.getText().toString());
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);

					};
				}.start();

			} else
				finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press half of the back key is handled here; the event still passes on to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (change) {
				initPopwindowDelete();
			} else
				finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shared by all three popups. Each init method replaces it, and their listeners dismiss
	 * whichever popup it holds at click time.
	 */
	private PopupWindow pop;

	/**
	 * Full-screen popup shown when leaving with unsaved changes; confirm finishes the activity,
	 * cancel keeps editing.
	 */
	public void initPopwindowDelete() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_item_personal_change, null);
		TextView txt_confirm = (TextView) view
				.findViewById(R.id.id_txt_pop_item_personal_confirm);
		TextView txt_cancel = (TextView) view
				.findViewById(R.id.id_txt_pop_personal_cancel);
		txt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				finish();
				overridePendingTransition(R.anim.bg_alpha_in,
						R.anim.bg_alpha_out);
			}
		});
		txt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		// A background drawable together with setFocusable lets a touch outside the popup or the
		// back key dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(linear_personal, Gravity.CENTER, 0, 0);

	}

	/**
	 * Pending sex choice; it is applied to the label and gender only when confirm is pressed.
	 */
	private String text1 = "";

	public void initPopwindowForSelect() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_item_personal_info_select, null);
		TextView txt_confirm = (TextView) view
				.findViewById(R.id.id_txt_pop_item_personal_confirm);
		PickerView pickerView = (PickerView) view
				.findViewById(R.id.id_pickview_select);
		TextView txt_cancel = (TextView) view
				.findViewById(R.id.id_txt_pop_personal_cancel);
		pickerView.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				text1 = text;
			}
		});
		// Starts from the current label, so confirming without scrolling keeps it. The picker
		// preselects index 0 for 男 and 1 for anything else, including an empty label.
		text1 = txt_sex.getText().toString();
		List<String> data = new ArrayList<String>();
		data.add("男");
		data.add("女");
		pickerView.setData(data);
		if (text1.equals("男"))
			pickerView.setSelected(0);
		else
			pickerView.setSelected(1);
		txt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm marks the profile changed and shows save even when the same value is
				// picked again.
				change = true;
				btn_right.setVisibility(View.VISIBLE);
				pop.dismiss();
				txt_sex.setText(text1);
				// gender changes with the label, on confirm only. It uses "0" for 女 and "1"
				// otherwise, the same codes as the profile load.
				if (text1.equals("女"))
					gender = "0";
				else
					gender = "1";
			}
		});
		txt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(linear_personal, Gravity.CENTER, 0, 0);

	}

	/**
	 * Bottom popup offering camera or gallery; each choice starts an activity whose result comes
	 * back in onActivityResult.
	 */
	public void initPop() {

		// The path is the cache directory's path with pictures/ appended directly, the same string
		// under which onActivityResult saves the cropped image.
		File dir = new File(StorageUtils.getCacheDirectory(this) + "pictures/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		View view = getLayoutInflater().inflate(R.layout.popitem_photos, null);

		LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			// 拍照
			public void onClick(View v) {
				camera(image_head);
				pop.dismiss();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			// 相册选择图片
			public void onClick(View v) {
				gallery(image_head);
				pop.dismiss();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			// 取消
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		// 设置点击popWindow外屏幕其它地方消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置popWindow弹出窗体的位置
		pop.showAtLocation(linear_personal, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * True only when external storage is mounted with read and write access.
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	/**
	 * Camera output file in the external storage root, written by the camera app and deleted after
	 * the crop result arrives.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/*
	 * 从相册获取
	 */
	public void gallery(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * bitmap holds the last cropped image for the saving thread, and file the saved copy.
	 * tempFile, the camera output, is set only when a camera result arrives.
	 */
	private Bitmap bitmap;
	private File file;
	private File tempFile;
	/**
	 * Fetched again by each upload.
	 */
	private OSSBucket bucket;

	/*
	 * 从相机获取
	 */
	public void camera(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage the camera gets no output file, and its result then only shows a
		// toast.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));

		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop app returns a 250 by 250 bitmap with a 1:1 frame in the data extra, because
		// return-data is set, rather than writing a file.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery result is cropped straight from its content Uri; a cancelled pick gives null
		// data and nothing happens.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 判断存储卡是否可用，存储照片文件
			if (resultCode == RESULT_OK && hasSdcard()) {
				// Rebuilds the same file the camera wrote to and hands it to the crop screen.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else if (resultCode == RESULT_OK) {
				UtilManager.Toast(this, "未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// Any exception in this block is printed and the crop result is dropped.
			try {
				bitmap = data.getParcelableExtra("data");
				image_head.setImageBitmap(bitmap);
				// This local path is a cache file named by the current time. It shadows the path
				// field, which later holds the OSS key.
				final String path = StorageUtils.getCacheDirectory(this)
						+ "pictures/" + CalendarUtil.getCurTime1() + ".jpg";

				// 在后台保存裁剪后的图片，完成后交给handlerDealImage上传
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Saving runs off the main thread; the message carries the file path to
						// handlerDealImage, which runs on the main thread.
						ImageDispose.saveThumbBitmap(path, bitmap);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = path;
						handlerDealImage.sendMessage(msg);
					}
				}).start();
				// Deleting the camera file does not affect the saving thread, which writes from
				// the in-memory bitmap.
				boolean delete = tempFile.delete();
				System.out.println("delete = " + delete);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Receives what 1 with the saved file's path once the cropped image is on disk, then starts
	 * the upload.
	 */
	private Handler handlerDealImage = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				file = new File((String) msg.obj);
				Log.i("pic", "照片文件是否存在：" + file);
				image_head.setImageBitmap(BitmapFactory.decodeFile((String) msg.obj));
				// Builds the object key lyapp/head/year/month/day/ followed by uid and millis with
				// no separator; uid u7 at 1234 ms ends in u71234.jpg. It is stored in path before
				// the upload completes.
				path = "lyapp/head/" + CalendarUtil.getYear() + "/"
						+ CalendarUtil.getMonth() + "/"
						+ CalendarUtil.getDayOfMonth() + "/"
						+ SPUtil.getDataFromLoacl(PersonalInfomationActivity.this, "uid")
						+ System.currentTimeMillis() + ".jpg";
				UpLoadFile((String) msg.obj, path);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private String path = "";

	/**
	 * Uploads a shrunk copy of filePath under key imagePath. Success triggers EditUserInfo with
	 * that key; failure posts arg1 9.
	 */
	public void UpLoadFile(String filePath, final String imagePath) {
		// 获取ossService对象
		OssUploadImage oss = new OssUploadImage(this);
		bucket = oss.ossService.getOssBucket(oss.bucketName);
		// 构造上传请求
		OSSFile bigfFile = oss.ossService.getOssFile(bucket, imagePath);
		// This local path is the file made by dealThumbBitmap at 100 by 100, and that file is what
		// gets uploaded instead of filePath.
		String path = ImageDispose.dealThumbBitmap(PersonalInfomationActivity.this,
				filePath, 100f, 100f);
		try {
			bigfFile.setUploadFilePath(path, "image/jpeg");
			// The upload runs in the background and reports through these callbacks; onSuccess
			// starts another thread because EditUserInfo makes a network call.
			bigfFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					Log.d("UpLoadFile", "[onSuccess] - " + objectKey + " upload success!");
					new Thread() {
						public void run() {
							// Sends the imagePath captured for this upload rather than the path
							// field, so a newer pick cannot change the key sent here.
							EditUserInfo("EditUserInfo", imagePath, txt_name
									.getText().toString(), SPUtil.getDataFromLoacl(
									PersonalInfomationActivity.this, "phone"), txt_whatsup.getText()
									.toString(), txt_address.getText()
									.toString(), gender, txt_work.getText()
									.toString(), txt_like.getText().toString());
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
						};
					}.start();
				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					Log.d("UpLoadFile", "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);

				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e("UpLoadFile", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
					// Failure is reported through handler, which hides save and clears path on the
					// main thread.
					Message msg=handler.obtainMessage();
					msg.arg1=9;
					handler.sendMessage(msg);
					ossException.printStackTrace();
					ossException.getException().printStackTrace();
				}
			});
		} catch (FileNotFoundException e) {
			// A missing thumbnail file is only printed; no message reaches handler.
			e.printStackTrace();
		}
	}

	/**
	 * Any change to a watched field's text marks the profile edited and shows save; the other two
	 * callbacks do nothing.
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			change = true;
			btn_right.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
