/*
 * Drives the profile tab. It loads the signed-in user's info and an app download link from a SOAP
 * service. It lets the user replace the head image by camera or gallery, then a crop step. It
 * invites friends through WeChat, Weibo, QQ, Qzone or SMS. Network calls run on short worker
 * threads that store the raw reply in a field and post a Message whose arg1 picks a branch in
 * handler, which parses the JSON with Gson on the main thread. The head-image path runs capture or
 * pick, then crop, a saved thumbnail, an OSS upload and finally an EditUserInfo call with the
 * object key, while pop_share holds whichever of the three popups was created last.
 */
package com.dramero.louyu.activity.me;

import com.dramero.louyu.activity.BaseActivity;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.notification.NotificationActivity;
import com.dramero.louyu.activity.user.BangCommunityActivity;
import com.dramero.louyu.activity.user.CommunityConfirmActivity;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CalendarUtil;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.ImageDispose;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.ossandroid.OssUploadImage;
import com.dramero.louyu.shareutil.AccessTokenKeeper;
import com.dramero.louyu.view.CircularImage;
import com.dramero.louyu.vo.GetShareUrlVO;
import com.dramero.louyu.vo.GetUserInfoVO;
import com.dramero.louyu.vo.SendSmsCodeVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Also receives Weibo share results through onResponse, once onNewIntent hands the returning
 * intent to weiboApi.
 */
public class MeActivity extends BaseActivity implements OnClickListener, IWeiboHandler.Response {
	private TextView btn_left;
	private TextView btn_right;
	private TextView txt_title;

	private CircularImage image_head;
	private TextView txt_name;
	private LinearLayout txt_edit;
	private LinearLayout txt_set;
	private TextView txt_notification;
	private TextView txt_from;
	private TextView txt_level;
	private TextView txt_scoles;
	private TextView txt_rank;
	private PopupWindow pop_share;

	private LinearLayout linear_manager;
	private LinearLayout linear_favorite;
	private LinearLayout linear_scoles;
	private LinearLayout linear_bang;
	private LinearLayout linear_invation;
	private LinearLayout linear_me;

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on these three and passes
	 * any other code to the QQ and Weibo SDKs.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * Camera output name under external storage; camera asks the capture app to write here and
	 * onActivityResult rebuilds the same File to crop it.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	/**
	 * Cropped bitmap taken from the crop result, read afterwards by the worker thread that writes
	 * the thumbnail file.
	 */
	private Bitmap bitmap;
	private File file;
	/**
	 * Looked up again on every upload from OssUploadImage's static service.
	 */
	private OSSBucket bucket;
	// 新浪微博
	private Oauth2AccessToken mAccessToken; // 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;// SSO 授权方式实例。当 SDK 支持 SSO 时有效。

	private  IWXAPI api; // 微信分享
	public IWeiboShareAPI weiboApi; // sina 的分享

	public static String mAppid; // qq 分享
	public Tencent mTencent;
	/**
	 * Passed as SHARE_TO_QQ_EXT_INT in shareToQQ; nothing here changes it from 0.
	 */
	private int mExtarFlag = 0x00; // qq 分享

	private QQShare mQQShare = null;
	private QzoneShare mQzoneShare = null;

	/**
	 * Download link from URLGetDown; it stays empty until handler's arg1 4 branch sets it, so a
	 * share made earlier carries no link.
	 */
	private String shareUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout goes through BaseActivity's setContentLayout, then the activity registers
		// with the App singleton before views are bound.
		setContentLayout(R.layout.activity_me);
		App.getInstance().addActivity(this);
		findViews();
	}

	/**
	 * 注册微信 api
	 */
	public void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 初始化分享 sdk 与控件，并加载用户信息
	 */
	private void findViews() {

		// SDK clients are created before any view is looked up; api, weiboApi, mWeiboAuth,
		// mTencent and both share helpers must exist before the invite popup's buttons are used.
		regToWx(); // 注册微信api
		// 初始化 微博分享
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		// Weibo auth object with a redirect URL and a comma-separated scope list, used only when
		// the Weibo share button has to start SSO authorization.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Loads any token saved by an earlier authorization, so a still-valid session can share
		// without asking again.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// qq 的初始化分享
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
		// Both share helpers take their token from the same Tencent instance, so mTencent has to
		// be created first.
		mQQShare = new QQShare(this, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(this, mTencent.getQQToken());
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		// Tab screen with no back action: the left title button is hidden but still takes its
		// space.
		btn_left.setVisibility(View.INVISIBLE);
		txt_title.setText("我的");
		image_head = (CircularImage) findViewById(R.id.id_image_me_head);
		txt_name = (TextView) findViewById(R.id.id_txt_me_name);
		txt_edit = (LinearLayout) findViewById(R.id.id_txt_me_edit);
		txt_set = (LinearLayout) findViewById(R.id.id_txt_me_setting);
		txt_notification = (TextView) findViewById(R.id.id_txt_me_notification);
		txt_from = (TextView) findViewById(R.id.id_txt_me_from);
		txt_scoles = (TextView) findViewById(R.id.id_txt_me_scoles);
		txt_rank = (TextView) findViewById(R.id.id_txt_me_rank);
		txt_level = (TextView) findViewById(R.id.id_txt_personal_level);
		linear_manager = (LinearLayout) findViewById(R.id.id_linear_me_apply_manager);
		linear_favorite = (LinearLayout) findViewById(R.id.id_linear_me_favorites);
		linear_scoles = (LinearLayout) findViewById(R.id.id_linear_me_scoles_way);
		linear_bang = (LinearLayout) findViewById(R.id.id_linear_me_bang_community);
		linear_invation = (LinearLayout) findViewById(R.id.id_linear_me_invitation);
		linear_me = (LinearLayout) findViewById(R.id.id_linear_me);

		linear_manager.setOnClickListener(this);
		linear_favorite.setOnClickListener(this);
		linear_scoles.setOnClickListener(this);
		linear_bang.setOnClickListener(this);
		linear_invation.setOnClickListener(this);

		txt_set.setOnClickListener(this);
		txt_scoles.setOnClickListener(this);
		txt_notification.setOnClickListener(this);
		txt_rank.setOnClickListener(this);
		txt_edit.setOnClickListener(this);
		image_head.setOnClickListener(this);

		// 获取用户个人信息
		UtilManager.showpProgressDialog("loading...", this);
		// Fetches the profile off the main thread; GetUserInfo itself posts arg1 1, and the extra
		// arg1 3 message matches no branch in handler, so it only hides the progress dialog.
		new Thread() {
			@Override
			public void run() {
				// A stored uid is required here, since toString is called on the looked-up value.
				GetUserInfo("GetUserInfo", SPUtil.getDataFromLoacl(MeActivity.this, "uid").toString());
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			};
		}.start();

		// 获取下载路径
		new Thread() {
			@Override
			public void run() {
				// Runs alongside the profile fetch; whichever message reaches handler first hides
				// the shared progress dialog.
				GetShareUrl("URLGetDown");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	protected void onResume() {
		setChecked(3);
		txt_name.setFocusable(true);
		txt_name.setFocusableInTouchMode(true);
		txt_name.requestFocus();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Dispatches every registered view by id; the rank and manager items need a non-empty
		// local "bind" value, otherwise a toast asks the user to bind a community first.
		switch (v.getId()) {
		case R.id.id_image_me_head:
			initPop();
			break;

		case R.id.id_txt_me_edit:
			Intent intent_edit = new Intent(this, PersonalInfomationActivity.class);
			intent_edit.putExtra("fromkey", "me");
			startActivity(intent_edit);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;
		case R.id.id_txt_me_setting:
			startActivity(new Intent(this, SettingActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);

			break;

		case R.id.id_txt_me_notification:
			startActivity(new Intent(this, NotificationActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		case R.id.id_txt_me_scoles:
			startActivity(new Intent(this, MyScolesActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		case R.id.id_txt_me_rank:
			if (!TextUtils.isEmpty(SPUtil.getDataFromLoacl(MeActivity.this, "bind"))) {
				startActivity(new Intent(this, CommunityRanksActivity.class));
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			} else {
				UtilManager.Toast(MeActivity.this, "您未绑定小区，请先绑定小区");
			}

			break;

		case R.id.id_linear_me_apply_manager: // 版主申请

			if (!TextUtils.isEmpty(SPUtil.getDataFromLoacl(MeActivity.this, "bind"))) {
				Intent intent = new Intent(this, ManagerApplyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			} else {
				UtilManager.Toast(MeActivity.this, "您未绑定小区，请先绑定小区");
			}

			break;

		case R.id.id_linear_me_favorites: // 我的收藏
			startActivity(new Intent(this, MyFavoriteActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		case R.id.id_linear_me_bang_community:
			// With no local bind value the server is asked through getUserRoomInfo with an empty
			// citycode, and handler's arg1 2 branch chooses the next screen; with a bind value a
			// popup offers to bind again.
			if (TextUtils.isEmpty(SPUtil.getDataFromLoacl(MeActivity.this, "bind"))) {
				new Thread() {
					@Override
					public void run() {
						GetUserRoomInfo("getUserRoomInfo", "");
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					};
				}.start();
			} else {
				initPopwindowForBind();

			}
			break;

		case R.id.id_linear_me_scoles_way:
			startActivity(new Intent(this, ScolesWayActivity.class));
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
			break;

		case R.id.id_linear_me_invitation:
			// Opens the invite popup with the share targets.
			initPopwindow();
			break;

		default:
			break;
		}
	}

	// 弹出选择图片的pop
	public void initPop() {
		// Makes sure the picture cache directory exists; the crop branch of onActivityResult
		// builds its thumbnail path with the same expression.
		File cacheDir = new File(StorageUtils.getCacheDirectory(this) + "pictures/");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		View pop_view = (getLayoutInflater()).inflate(R.layout.popitem_photos, null);

		LinearLayout parent = (LinearLayout) pop_view.findViewById(R.id.parent);// 整个视图
		Button bt1 = (Button) pop_view.findViewById(R.id.item_popupwindows_camera); // 拍照
		Button bt2 = (Button) pop_view.findViewById(R.id.item_popupwindows_Photo); // 从相册中往选择
		Button bt3 = (Button) pop_view.findViewById(R.id.item_popupwindows_cancel); // 取消

		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_share.dismiss();// 相当于返回键
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 这里就是拍照逻辑
				camera(image_head);
				// The popup closes right after the camera intent starts; the photo comes back
				// through onActivityResult.
				pop_share.dismiss();
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 这里就是相册
				gallery(image_head);
				pop_share.dismiss();
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_share.dismiss();// 相当于返回键
			}
		});

		// Full-screen popup; tapping the parent layout or Cancel dismisses it like the back key.
		pop_share = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop_share.setFocusable(true);
		// A non-null background lets the focusable popup close on the back key and on outside
		// touches.
		pop_share.setBackgroundDrawable(new BitmapDrawable());
		pop_share.showAtLocation(linear_me, Gravity.BOTTOM, 0, 0);
	}

	/*
	 * 判断是否有存储卡
	 */
	private boolean hasSdcard() {
		// True only when external storage is mounted with read and write access.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 从相册获取
	 */
	public void gallery(View view) {
		// ACTION_PICK with an image MIME type lets any gallery app supply the picture; its Uri
		// comes back under PHOTO_REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

	}

	/*
	 * 从相机获取
	 */
	public void camera(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no EXTRA_OUTPUT is set, and onActivityResult then only shows a
		// toast on RESULT_OK.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private void crop(Uri uri) {
		// Asks an external crop activity for a square cut of the given image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// A 1:1 aspect and a 250 by 250 output give a square head image.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		// return-data makes the cropped bitmap come back inline in the result's "data" extra,
		// which the PHOTO_REQUEST_CUT branch reads.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: null data, as after a cancel, skips cropping; otherwise the picked Uri
		// goes straight to crop.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// Camera result: the photo is read back from the EXTRA_OUTPUT file under external
			// storage, so mounted storage is needed here too.
			if (resultCode == RESULT_OK && hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else if (resultCode == RESULT_OK) {
				UtilManager.Toast(MeActivity.this, "未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The head view shows the inline bitmap at once; handlerDealImage later redraws it
				// from the saved file.
				bitmap = data.getParcelableExtra("data");
				image_head.setImageBitmap(bitmap);
				// Cache file named from CalendarUtil.getCurTime1() plus ".jpg", in the directory
				// that initPop makes sure exists.
				final String path = StorageUtils.getCacheDirectory(MeActivity.this) + "pictures/" + CalendarUtil.getCurTime1() + ".jpg";
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The file is written off the main thread; its path is then posted as what
						// 1 to handlerDealImage, which starts the upload.
						ImageDispose.saveThumbBitmap(path, bitmap);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = path;
						handlerDealImage.sendMessage(msg);
					}
				}).start();
				// Removes the camera temp photo once the crop has produced its bitmap.
				boolean delete = tempFile.delete();
				System.out.println("delete = " + delete);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 腾讯api内部分自己处理onActivityReslt事件逻辑，指定腾讯api 回调
			mTencent.onActivityResult(requestCode, resultCode, data);
			// Other request codes belong to the SDKs: QQ share results go to mTencent, and Weibo
			// SSO results go to mSsoHandler once a Weibo authorization has created it.
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built during construction on the main thread, so it runs on the main looper; it receives the
	 * saved thumbnail path from the crop worker.
	 */
	private Handler handlerDealImage = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				file = new File((String) msg.obj);
				Log.i("pic", "照片文件是否存在：" + file);
				image_head.setImageBitmap(BitmapFactory.decodeFile((String) msg.obj));
				// OSS object key: "lyapp/head/" plus year, month and day folders, then the uid and
				// current millis with no separator, so uid 42 yields a name of "42" immediately
				// followed by the millis digits and ".jpg".
				path = "lyapp/head/" + CalendarUtil.getYear() + "/" + CalendarUtil.getMonth() + "/" + CalendarUtil.getDayOfMonth() + "/"
						+ SPUtil.getDataFromLoacl(MeActivity.this, "uid") + System.currentTimeMillis() + ".jpg";
				// The key just stored in the path field reaches UpLoadFile as FilePath and is
				// later sent to EditUserInfo.
				UpLoadFile((String) msg.obj, path);

				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * OSS object key of the latest head upload, set in handlerDealImage.
	 */
	String path = "";

	public void UpLoadFile(String oldPath, final String FilePath) {
		// The new OssUploadImage is not kept; only its static ossService and bucketName are used
		// next.
		new OssUploadImage(this);
		bucket = OssUploadImage.ossService.getOssBucket(OssUploadImage.bucketName);
		final OSSFile bigfFile = OssUploadImage.ossService.getOssFile(bucket, FilePath);
		// The upload sends a further 100 by 100 version from ImageDispose.dealThumbBitmap, not the
		// saved cache file itself.
		String newPath = ImageDispose.dealThumbBitmap(this, oldPath, 100, 100);
		try {
			// 这个是上传文件
			bigfFile.setUploadFilePath(newPath, "image/jpeg");
			// The resumable upload runs in the background and reports through these success,
			// progress and failure callbacks.
			bigfFile.ResumableUploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					Log.d("UpLoadFile", "[onSuccess] - " + objectKey + " upload success!");

					// After the object is stored, the key is written to the user profile by
					// EditUserInfo on a worker thread; its reply reaches handler as arg1 5.
					new Thread() {
						@Override
						public void run() {
							ChangeImageHead("EditUserInfo", FilePath);
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
						};
					}.start();

					Message msg = handler.obtainMessage();

				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					Log.d("UpLoadFile", "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e("UpLoadFile", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
					// arg1 9 matches no branch in handler, so a failed upload only hides the
					// progress dialog.
					Message msg = handler.obtainMessage();
					msg.arg1 = 9;
					handler.sendMessage(msg);
					ossException.printStackTrace();
					ossException.getException().printStackTrace();
				}
			});

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Raw GetUserInfo reply, written on a worker thread and read by handler's arg1 1 branch after
	 * the message arrives.
	 */
	String data = null;

	public void GetUserInfo(String Method, String userId) {

		SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, Method);
		// One timestamp feeds both the token and the timeStamp property, so the two always match.
		long timeStamp = System.currentTimeMillis();
		request.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		request.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		request.addProperty("timeStamp", timeStamp + "");
		request.addProperty("userId", userId);
		// Blocking SOAP call, so this method has to run off the main thread, as findViews
		// arranges.
		data = CoolHttpUtil.getData(Method, request);
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Raw getUserRoomInfo reply for handler's arg1 2 branch.
	 */
	String Userdata = null;

	// 获取用户的房间号 以此来判断是否 有该小区，跳转帮小区或者是绑定小区
	public void GetUserRoomInfo(String Method, String citycode) {

		SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, Method);
		long timeStamp = System.currentTimeMillis();
		request.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		request.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		request.addProperty("timeStamp", timeStamp + "");
		request.addProperty("citycode", citycode);
		Userdata = CoolHttpUtil.getData(Method, request);
		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}

	/**
	 * Raw URLGetDown reply for handler's arg1 4 branch.
	 */
	String shareUrlData = null;

	// 获取分享下载应用的路径
	public void GetShareUrl(String Method) {
		// Unlike the other requests, this one carries no token, uid or timestamp.
		SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, Method);

		shareUrlData = CoolHttpUtil.getData(Method, request);
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	/**
	 * Raw EditUserInfo reply for handler's arg1 5 branch.
	 */
	String changeImageData = null;

	// 更换用户头像
	public void ChangeImageHead(String Method, String headPhoto) {

		SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, Method);
		long timeStamp = System.currentTimeMillis();
		request.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
		request.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
		request.addProperty("timeStamp", timeStamp + "");
		// headImage carries the OSS object key built in handlerDealImage.
		request.addProperty("headImage", headPhoto);
		changeImageData = CoolHttpUtil.getData(Method, request);
		Message msg = handler.obtainMessage();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}

	/**
	 * Main-thread dispatcher for every worker reply, keyed on arg1: 1 profile, 2 room info, 4
	 * share link, 5 head change; values such as 3 and 9 only hide the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Hides the progress dialog on any message, so the first reply to arrive hides it even
			// while others are pending.
			UtilManager.hideProgressDialog();

			if (msg.arg1 == 1) {

				LogTrace.i("GetUserInfo", "GetUserInfo", data);

				// A null or empty reply shows a server error toast; a status other than 1 shows
				// the server's msg.
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					GetUserInfoVO getUserInfoVO = gson.fromJson(data, GetUserInfoVO.class);
					if (getUserInfoVO.getStatus() == 1) {
						GetUserInfoVO.UserModelEntity userModelEntity = getUserInfoVO.getUserModel();
						txt_name.setText(userModelEntity.getNickName());
						txt_from.setText(userModelEntity.getTitle());
						// The level gets an "L" prefix, so level 5 shows as "L5".
						txt_level.setText("L" + userModelEntity.getLevel());

						// RGB_565 uses half the memory per pixel of ARGB_8888; the launcher icon
						// stands in while loading, on failure, and when no head image URL is set.
						DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
								.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
						if (userModelEntity.getHeadImage() != null && !"".equals(userModelEntity.getHeadImage())) {
							ImageLoader.getInstance().displayImage(userModelEntity.getHeadImage(), image_head, displayImageOptions);
						} else {
							image_head.setImageResource(R.drawable.ic_launcher);
						}
					} else {
						UtilManager.Toast(MeActivity.this, getUserInfoVO.getMsg());
					}

				} else {
					UtilManager.Toast(MeActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 2) {
				LogTrace.i("GetUserRoomInfo", "GetUserRoomInfo", Userdata);
				if (Userdata != null && !"".equals(Userdata)) {
					Gson gson = new Gson();
					// Only the status is read here, so the SMS-code VO also serves as a plain
					// status reply.
					SendSmsCodeVO sendSmsCodeVO = gson.fromJson(Userdata, SendSmsCodeVO.class);
					// Status 1 opens CommunityConfirmActivity with the fade; any other status
					// opens BangCommunityActivity without it.
					if (sendSmsCodeVO.getStatus() == 1) {
						Intent intent_bang = new Intent(MeActivity.this, CommunityConfirmActivity.class);
						intent_bang.putExtra("fromkey", "me");
						startActivity(intent_bang);
						overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);

					} else {
						Intent intent_bang = new Intent(MeActivity.this, BangCommunityActivity.class);
						intent_bang.putExtra("fromkey", "me");
						startActivity(intent_bang);
					}

				} else {
					UtilManager.Toast(MeActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 4) {
				LogTrace.i("GetShareUrl", "GetShareUrl", shareUrlData);
				if (shareUrlData != null && !"".equals(shareUrlData)) {
					Gson gson = new Gson();
					GetShareUrlVO getShareUrlVO = gson.fromJson(shareUrlData, GetShareUrlVO.class);
					// A status other than 1 leaves shareUrl unchanged and shows no toast.
					if (getShareUrlVO.getStatus() == 1) {
						GetShareUrlVO.ModelEntity modelEntity = getShareUrlVO.getModel();
						shareUrl = modelEntity.getUrl();
					}
				} else {
					UtilManager.Toast(MeActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 5) {
				LogTrace.i("EditUserInfo", "EditUserInfo", changeImageData);
				if (changeImageData != null && !"".equals(changeImageData)) {
					Gson gson = new Gson();
					SendSmsCodeVO sendSmsCodeVO = gson.fromJson(changeImageData, SendSmsCodeVO.class);
					// Success only shows a toast; the head view already shows the new image.
					if (sendSmsCodeVO.getStatus() == 1) {
						UtilManager.Toast(MeActivity.this, "修改成功");
					} else {
						UtilManager.Toast(MeActivity.this, sendSmsCodeVO.getMsg());
					}
				} else {
					UtilManager.Toast(MeActivity.this, "服务器错误");
				}
			}

		}
	};

	/**
	 * 加入或者绑定小区 的pop
	 */
	public void initPopwindowForBind() {

		// Bind confirmation popup; confirming always opens BangCommunityActivity with "fromkey"
		// set to "me".
		View pop_view = LayoutInflater.from(this).inflate(R.layout.pop_item_bang, null);

		TextView txt_confirm = (TextView) pop_view.findViewById(R.id.id_txt_pop_me_confirm);
		TextView txt_cancel = (TextView) pop_view.findViewById(R.id.id_txt_pop_me_cancel);

		txt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_share.dismiss();
				Intent intent_bang = new Intent(MeActivity.this, BangCommunityActivity.class);
				intent_bang.putExtra("fromkey", "me");
				startActivity(intent_bang);

			}
		});

		txt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_share.dismiss();
			}
		});
		// Replaces pop_share, so the listeners above dismiss this popup rather than an earlier
		// one.
		pop_share = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop_share.setFocusable(true);
		pop_share.setBackgroundDrawable(new BitmapDrawable());
		pop_share.showAtLocation(linear_me, Gravity.CENTER, 0, 0);
	}

	/**
	 * 邀请小伙伴的pop
	 */
	public void initPopwindow() {

		// Invite popup with six targets and a cancel; each listener dismisses the popup after
		// acting.
		View pop_view = LayoutInflater.from(this).inflate(R.layout.pop_item_me_share, null);

		TextView txt_weichat = (TextView) pop_view.findViewById(R.id.id_txt_me_share_weichat);
		TextView txt_circle = (TextView) pop_view.findViewById(R.id.id_txt_me_share_circle);
		TextView txt_sina = (TextView) pop_view.findViewById(R.id.id_txt_me_share_sina);
		TextView txt_qq = (TextView) pop_view.findViewById(R.id.id_txt_me_share_qq);
		TextView txt_kj = (TextView) pop_view.findViewById(R.id.id_txt_me_share_kj);
		TextView txt_message = (TextView) pop_view.findViewById(R.id.id_txt_me_share_message);
		TextView txt_cancel = (TextView) pop_view.findViewById(R.id.id_txt_pop_me_cancel);

		// 分享到微信
		txt_weichat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// WeChat needs the app installed and a version that supports the API; 0 selects a
				// chat session.
				if (api.isWXAppInstalled() && api.isWXAppSupportAPI())
					shareUrlToWechat(0);
				else
					UtilManager.Toast(MeActivity.this, "您未安装微信或版本不支持，请检查");

				pop_share.dismiss();
			}
		});

		// 分享到朋友圈
		txt_circle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 selects the WeChat moments timeline.
				if (api.isWXAppInstalled() && api.isWXAppSupportAPI())
					shareUrlToWechat(1);
				else
					UtilManager.Toast(MeActivity.this, "您未安装微信或版本不支持，请检查");

				pop_share.dismiss();
			}
		});

		// 分享到新浪微博
		txt_sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a valid saved token the text is posted directly; otherwise SSO
				// authorization starts, and AuthListener only stores the new token, so sharing
				// happens on a later tap.
				if (mAccessToken != null && mAccessToken.isSessionValid()) {
					ShareToSina();
				} else {
					// Kept in a field because onActivityResult has to pass the authorization
					// result back to it.
					mSsoHandler = new SsoHandler(MeActivity.this, mWeiboAuth);
					mSsoHandler.authorize(new AuthListener());

				}

				pop_share.dismiss();
			}
		});

		// 分享到qq
		txt_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQQ();

				pop_share.dismiss();
			}
		});

		// 分享到qq 的空间
		txt_kj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQzone();

				pop_share.dismiss();
			}
		});

		// 分享到短信
		txt_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS invite text ends with shareUrl, which is empty until URLGetDown returns.
				UtilManager.sendMessage(MeActivity.this, "", "来跟我一起玩楼语吧,下载地址：" + shareUrl);
				pop_share.dismiss();
			}
		});

		// 取消邀请小伙伴
		txt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_share.dismiss();
			}
		});
		pop_share = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop_share.setFocusable(true);
		pop_share.setBackgroundDrawable(new BitmapDrawable());
		pop_share.showAtLocation(linear_me, Gravity.CENTER, 0, 0);
	}

	/**
	 * Posts one text object to Weibo: the slogan directly followed by the download link.
	 */
	public void ShareToSina() {
		final StringBuffer url = new StringBuffer();
		url.append("楼语--业主装机必备");
		url.append(shareUrl);

		// Registers the app with the Weibo client before each send.
		weiboApi.registerApp();

		// 以文本消息的方式分享
		WeiboMultiMessage multmess = new WeiboMultiMessage();
		TextObject textobj = new TextObject();
		textobj.text = url.toString();
		multmess.textObject = textobj;
		SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
		multRequest.multiMessage = multmess;
		// Current millis serve as the transaction id.
		multRequest.transaction = String.valueOf(System.currentTimeMillis());
		weiboApi.sendRequest(multRequest);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The Weibo client comes back here with a new intent; handleWeiboResponse parses it and
		// calls onResponse on this activity.
		super.onNewIntent(intent);
		System.out.println("dsd ds ds");
		weiboApi.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse arg0) {
		// Maps the Weibo error code to a toast; any other code shows nothing.
		switch (arg0.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			UtilManager.Toast(MeActivity.this, "分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			UtilManager.Toast(MeActivity.this, "分享取消");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			UtilManager.Toast(MeActivity.this, "分享失败");
			break;
		}
	}

	/**
	 * Weibo SSO callbacks; a valid token is saved with AccessTokenKeeper so later taps and
	 * launches skip authorization.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(MeActivity.this, mAccessToken);
			} else {
				// When the bundle holds no valid token, any "code" value is appended to the
				// failure toast.
				String code = values.getString("code");
				String message = "认证失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				UtilManager.Toast(MeActivity.this, message);
			}
		}

		@Override
		public void onCancel() {
			UtilManager.Toast(MeActivity.this, "认证取消");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			UtilManager.Toast(MeActivity.this, "Auth exception : " + e.getMessage());
		}
	}

	/**
	 * 分享到qq空间
	 */
	private void shareToQzone() {
		// Qzone share of the download link with a title and summary; the image URL list is sent
		// empty.
		StringBuffer url = new StringBuffer();
		url.append(shareUrl);
		final Bundle params2 = new Bundle();
		params2.putString(QzoneShare.SHARE_TO_QQ_KEY_TYPE, "1");
		params2.putString(QzoneShare.SHARE_TO_QQ_TITLE, "楼语");
		params2.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "楼语--业主装机必备");
		params2.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url.toString());
		ArrayList<String> imageUrls = new ArrayList<String>();
		params2.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		params2.putString(QzoneShare.SHARE_TO_QQ_APP_NAME, "楼语");
		mQzoneShare.shareToQzone(this, params2, new IUiListener() {
			@Override
			public void onCancel() {
				UtilManager.Toast(MeActivity.this, "分享取消");
			}

			@Override
			public void onComplete(Object response) {
				UtilManager.Toast(MeActivity.this, "分享成功");
			}

			@Override
			public void onError(UiError e) {
				UtilManager.Toast(MeActivity.this, "分享失败: " + e.errorMessage);
			}
		});
	}

	/**
	 * 分享到qq
	 */
	public void shareToQQ() {
		// QQ default-type share with the same title, summary and link as the Qzone share.
		StringBuffer url = new StringBuffer();
		url.append(shareUrl);

		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

		params.putString(QQShare.SHARE_TO_QQ_TITLE, "楼语");
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url.toString());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "楼语--业主装机必备");
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "楼语");
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
		mQQShare.shareToQQ(this, params, new IUiListener() {

			@Override
			public void onCancel() {
				UtilManager.Toast(MeActivity.this, "分享取消");
			}

			@Override
			public void onComplete(Object response) {
				UtilManager.Toast(MeActivity.this, "分享成功");
			}

			@Override
			public void onError(UiError e) {
				UtilManager.Toast(MeActivity.this, "分享失败: " + e.errorMessage);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the QQ and Qzone share resources and nulls the fields so a second pass skips
		// them.
		super.onDestroy();
		if (null != mQQShare) {
			mQQShare.releaseResource();
			mQQShare = null;
		}
		if (null != mQzoneShare) {
			mQzoneShare.releaseResource();
			mQzoneShare = null;
		}
	}

	/**
	 * 微信来分享 url
	 * 
	 * @param key
	 *            - 分享到的位置 key==0 分享到微信 key==1 分享到朋友圈
	 * @return
	 */
	public boolean shareUrlToWechat(int key) {

		// Builds a WeChat webpage message for shareUrl, with a short title for chats and the
		// slogan title for moments.
		StringBuffer url = new StringBuffer();
		url.append(shareUrl);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url.toString();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (key == 0) {
			msg.title = "楼语";
		} else {
			msg.title = "楼语--业主装机必备";
		}

		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_weichat_share);
		if (null == thumb) {
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_weichat_share);
		}
		// The thumbnail comes from a bundled drawable.
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only key 0 picks WXSceneSession; any other value posts to the timeline.
		req.scene = key == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline; // 传入好友key，代表分享到好友
		// Returns whether WeChat accepted the request; the popup callers ignore the result.
		return api.sendReq(req);
	}

	/**
	 * Transaction id is the type followed by the current millis, so "webpage" becomes "webpage"
	 * plus the millis digits; a null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
