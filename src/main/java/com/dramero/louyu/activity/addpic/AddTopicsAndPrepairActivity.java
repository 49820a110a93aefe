/*
 * Lets the user write a short post, attach photos from the camera or an album screen, and publish
 * it either as a bar topic or as a repair request, chosen by the static from value. The publish
 * button checks the text and starts a worker thread running DoUpdata. DoUpdata either calls the
 * server at once or shrinks each selected photo and uploads it to an OSS bucket under a dated key.
 * A shared AtomicInteger counts pending uploads, and the last successful upload starts AddTopics
 * or AddRepair, whose SOAP reply is stored in a field and handed to the main-thread handler by
 * message. The selected photos live in the shared Bimp.tempSelectBitmap list, which is cleared
 * when the activity ends or a post succeeds.
 */
package com.dramero.louyu.activity.addpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.AddTopicsAndPrepairGridAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CalendarUtil;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.ImageDispose;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.ossandroid.OssUploadImage;
import com.dramero.louyu.photoutil.Bimp;
import com.dramero.louyu.photoutil.ImageItem;
import com.dramero.louyu.vo.PublicVO;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicInteger;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements OnClickListener itself so the two top-bar buttons share onClick and are told apart by
 * view id.
 */
public class AddTopicsAndPrepairActivity extends Activity implements
		OnClickListener {
	private TextView btn_left;
	private TextView btn_right;
	private EditText et_content;
	private TextView txt_title;
	private LinearLayout linear;
	private GridView noScrollgridview;
	private AddTopicsAndPrepairGridAdapter adapter;
	/**
	 * Public and static, so it outlives this instance; findViews replaces it with a freshly
	 * decoded drawable each time the screen is built.
	 */
	public static Bitmap bimap;
	/**
	 * Request code passed with the camera intent and matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * File name of the last camera shot, kept so onActivityResult can rebuild the same path the
	 * camera wrote to.
	 */
	private String picName;
	/**
	 * Static, so it keeps its value across instances: findViews only overwrites it when the intent
	 * carries a non-empty fromkey. Any value other than bar, including the initial empty string,
	 * selects repair mode.
	 */
	private static String from = "";// bar or
										// baoxiu
	private String fromkey = "";
	private OSSBucket bucket;
	private PopupWindow pop = null;
	/**
	 * Raw reply of the last topic call, written on a worker thread in AddTopics and read by the
	 * handler once its message arrives.
	 */
	String data = null;
	String repairData = null;
	/**
	 * Runs on the main thread. arg1 1 carries the topic result in data and arg1 2 the repair
	 * result in repairData. The arg1 3 messages sent after each call match no branch and change
	 * nothing.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Status 1 in the parsed PublicVO means success: the flag in UtilManager is set, the
			// selection is cleared and the screen closes. Any other status shows the server's
			// message, and a null or empty reply shows a server error.
			if (msg.arg1 == 1) {
				UtilManager.hideProgressDialog();
				LogTrace.i("AddTopics", "AddTopics", data);
				if (data != null && !"".equals(data)) {
					Gson gson = new Gson();
					PublicVO vo = gson.fromJson(data, PublicVO.class);
					if (vo.getStatus() == 1) {
						UtilManager.hideProgressDialog();
						UtilManager.AddTopics = 1;
						UtilManager.Toast(AddTopicsAndPrepairActivity.this,
								"发布成功,下拉刷新可查看");
						Bimp.tempSelectBitmap.clear();
						finish();
						overridePendingTransition(R.anim.bg_alpha_in,
								R.anim.bg_alpha_out);
					} else {
						UtilManager.hideProgressDialog();
						UtilManager.Toast(AddTopicsAndPrepairActivity.this,
								vo.getMsg());
					}
				} else {
					UtilManager.hideProgressDialog();
					UtilManager.Toast(AddTopicsAndPrepairActivity.this, "服务器错误");
				}
			} else if (msg.arg1 == 2) {
				LogTrace.i("AddRepair", "AddRepair", repairData);
				UtilManager.hideProgressDialog();
				if (repairData != null && !"".equals(repairData)) {
					Gson gson = new Gson();
					PublicVO vo = gson.fromJson(repairData, PublicVO.class);
					if (vo.getStatus() == 1) {
						UtilManager.hideProgressDialog();
						UtilManager.AddRepairs = 1;
						UtilManager.Toast(AddTopicsAndPrepairActivity.this,
								"发布成功,下拉刷新可查看");
						Bimp.tempSelectBitmap.clear();
						finish();
						overridePendingTransition(R.anim.bg_alpha_in,
								R.anim.bg_alpha_out);
					} else {
						UtilManager.hideProgressDialog();
						UtilManager.Toast(AddTopicsAndPrepairActivity.this,
								vo.getMsg());
					}
				} else {
					UtilManager.hideProgressDialog();
					UtilManager.Toast(AddTopicsAndPrepairActivity.this, "服务器错误");
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add__topics_prepair);// 图片可以添加的activity
		App.getInstance().addActivity(this);
		// May be null when the extra is absent; findViews treats null like an empty string through
		// TextUtils.isEmpty.
		fromkey = getIntent().getStringExtra("fromkey");
		findViews();
	}

	private void findViews() {
		// The mode is settled first because the title and hint below depend on from.
		if (!TextUtils.isEmpty(fromkey)) {
			from = fromkey;
		}
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		btn_left = (TextView) findViewById(R.id.top_left_btn);
		btn_right = (TextView) findViewById(R.id.top_right_btn);
		txt_title = (TextView) findViewById(R.id.top_title);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("发表");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.id_edit_community_topics_content);
		linear = (LinearLayout) findViewById(R.id.id_linear_community_add);
		// Only the exact string bar gets the topic title and hint; everything else gets the repair
		// texts.
		if (!TextUtils.isEmpty(from) && from.equals("bar")) {
			txt_title.setText("我要爆料");
			et_content.setHint("分享身边新鲜事...");
		} else {
			txt_title.setText("我要报修");
			et_content.setHint("描述一下需要修的地方...");
		}
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		// A transparent selector hides the default highlight on grid cells.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new AddTopicsAndPrepairGridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cell one past the last photo opens the picker: with two photos, position 2
				// opens it, while positions 0 and 1 open the gallery at that index.
				if (position == Bimp.tempSelectBitmap.size()) {
					initPop();
				} else {// 查看选中的图片
					Intent intent = new Intent(AddTopicsAndPrepairActivity.this,
							SelectedPhotosGalleryActivity.class);
					// The gallery gets the fixed string 3 under position and the photo index under
					// ID.
					intent.putExtra("position", "3");
					intent.putExtra("ID", position);
					startActivity(intent);
					overridePendingTransition(R.anim.bg_alpha_in,
							R.anim.bg_alpha_out);
				}
			}
		});
	}

	/**
	 * Blocking SOAP call, so it is only started from worker threads in this class; afterwards it
	 * signals the handler with arg1 1 to read data.
	 */
	public void AddTopics(String methodName, String uid, String content,
			String images) {
		// 创建一个SoapObject，参数为namespace，method
		SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		// One timestamp feeds both the token and the timeStamp property, so the two agree.
		long timeStamp = System.currentTimeMillis();
		// 设置SoapObject的参数
		request.addProperty("token",
				UtilManager.getToken(this, "" + timeStamp));
		request.addProperty("uid", uid);
		request.addProperty("timeStamp", "" + timeStamp);
		request.addProperty("content", content);
		request.addProperty("images", images);
		data = CoolHttpUtil.getData(methodName, request);

		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);

	}

	/**
	 * Same as AddTopics, but the result goes to repairData and is handled under arg1 2.
	 */
	public void AddRepair(String methodName, String uid, String content,
			String images) {
		// 创建一个SoapObject，参数为namespace，method
		SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, methodName);
		long timeStamp = System.currentTimeMillis();
		// 设置SoapObject的参数
		request.addProperty("token",
				UtilManager.getToken(this, "" + timeStamp));
		request.addProperty("uid", uid);
		request.addProperty("timeStamp", "" + timeStamp);
		request.addProperty("content", content);
		request.addProperty("images", images);
		repairData = CoolHttpUtil.getData(methodName, request);

		Message msg = handler.obtainMessage();
		msg.arg1 = 2;
		handler.sendMessage(msg);

	}

	// 显示选择照片的弹出框
	public void initPop() {

		// Each call inflates a new view and replaces pop; the listeners read pop only when
		// clicked, after it has been assigned below.
		View view = getLayoutInflater()
				.inflate(R.layout.popitem_photos, null);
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
			@Override
			public void onClick(View v) {
				takePhoto();
				pop.dismiss();

			}
		});
		// After the album screen closes, onResume refreshes the grid from the shared list.
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddTopicsAndPrepairActivity.this,
						AllAlbumPhotosActivity.class);
				startActivity(intent);
				pop.dismiss();

			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();

			}
		});
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(linear, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onResume() {

		// Bimp.max advances by one on each resume until it equals the number of selected photos:
		// with max 0 and two photos, the first resume makes it 1 and the next makes it 2. The grid
		// is refreshed in both branches.
		if (Bimp.max == Bimp.tempSelectBitmap.size()) {
			adapter.notifyDataSetChanged();
		} else {
			Bimp.max += 1;
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	public void takePhoto() {
		String status = Environment.getExternalStorageState();
		// Without mounted external storage no capture starts and only a toast is shown.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			UtilManager.Toast(this, "存储卡不可用");
			return;
		} else {
			// The camera writes to the cache directory followed by pictures/ and picName.
			// onActivityResult builds the path with the same expression, so the two must stay in
			// step.
			picName = CalendarUtil.getCurTime1() + ".jpg";
			File dir = new File(
					StorageUtils.getCacheDirectory(AddTopicsAndPrepairActivity.this)
							+ "pictures/");
			// mkdirs also creates any missing parent folders.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File imgFile = new File(dir, picName);
			Uri u = Uri.fromFile(imgFile);

			intent.putExtra("orientation", 0);
			// EXTRA_OUTPUT makes the camera save the full picture to this file instead of
			// returning it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, TAKE_PICTURE);
			overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The photo is added only while fewer than six are selected. It is added even when the
			// file is missing; only the shrink step depends on the file existing.
			if (Bimp.tempSelectBitmap.size() < 6 && resultCode == RESULT_OK) {
				// Path rebuilt from picName exactly as takePhoto built it.
				String path = StorageUtils
						.getCacheDirectory(AddTopicsAndPrepairActivity.this)
						+ "pictures/" + picName;

				File f = new File(path);
				if (f != null && f.exists()) {
					ImageDispose.dealThumbBitmap(f, path, null);
				}

				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(path);
				Bimp.tempSelectBitmap.add(takePhoto);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Comma-separated OSS keys of the photos of the current publish, sent as the images property;
	 * it stays empty when no photo is attached.
	 */
	private String images = "";
	/**
	 * Photos of the latest publish still uploading; set to -1 by its first failed upload, so that
	 * the post is sent only once every photo is uploaded. Each publish has its own counter, so the
	 * uploads of an earlier try don't count for a later one.
	 */
	private AtomicInteger uploading;

	/**
	 * Runs on a worker thread started by onClick, which has already shown the progress dialog.
	 * Every early exit here hides it. With no photos, it publishes at once with an empty images
	 * string. A retry waits here until an earlier try has handed all its photos to upload, so
	 * that each upload counts for the try that started it.
	 */
	public synchronized void DoUpdata() {
		images = "";
		// The counter starts at the photo count, and each successful upload takes one off.
		uploading = new AtomicInteger(Bimp.tempSelectBitmap.size());
		if (!TextUtils.isEmpty(from) && from.equals("bar")) {
			if (!TextUtils.isEmpty(et_content.getText().toString())) {
				if (Bimp.tempSelectBitmap.size() == 0) {
					UtilManager.hideProgressDialog();
					// A further thread runs the call, so DoUpdata returns and releases its lock at
					// once.
					new Thread() {
						public void run() {
							AddTopics(
									"PublishBar",
									SPUtil.getDataFromLoacl(
											AddTopicsAndPrepairActivity.this,
											"uid").toString(), et_content
											.getText().toString(), images);

							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
						}
					}.start();

				} else {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						// Object key: lyapp/bar/, then year, month and day folders, then the uid
						// and the current milliseconds joined with no separator, then .jpg.
						String path = "lyapp/bar/"
								+ CalendarUtil.getYear()
								+ "/"
								+ CalendarUtil.getMonth()
								+ "/"
								+ CalendarUtil.getDayOfMonth()
								+ "/"
								+ SPUtil.getDataFromLoacl(
										AddTopicsAndPrepairActivity.this, "uid")
								+ System.currentTimeMillis() + ".jpg";
						// Keys are joined with commas: the first key is stored as is and each
						// later one is prefixed with a comma, so two photos give keyA,keyB.
						if (!TextUtils.isEmpty(images)) {
							images = images + "," + path;
						} else {
							images = images + path;
						}
						String srcPath = Bimp.tempSelectBitmap.get(i)
								.getImagePath();
						// The photo is passed to ImageDispose.dealThumbBitmap with 800 and 480,
						// and the returned path, not the original, is what gets uploaded.
						String filePath = ImageDispose.dealThumbBitmap(
								AddTopicsAndPrepairActivity.this, srcPath,
								800.0f, 480.0f);
						// Uploads run in the background, so this loop ends before any of them
						// finishes; the post itself is sent from the upload callback.
						UpLoadFile(filePath, path, i);

					}
				}

			} else {
				UtilManager.hideProgressDialog();
				UtilManager.Toast(AddTopicsAndPrepairActivity.this, "未输入内容");
			}
		} else {// 是报修
			if (!TextUtils.isEmpty(et_content.getText().toString())) {
				if (Bimp.tempSelectBitmap.size() == 0) {
					UtilManager.hideProgressDialog();
					new Thread() {
						public void run() {
							AddRepair(
									"RepairPublish",
									SPUtil.getDataFromLoacl(
											AddTopicsAndPrepairActivity.this,
											"uid").toString(), et_content
											.getText().toString(), images);

							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);

						}
					}.start();
				} else {
					// Same steps as the bar branch, but keys go under lyapp/repair/ and the last
					// upload publishes through AddRepair.
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						String path = "lyapp/repair/"
								+ CalendarUtil.getYear()
								+ "/"
								+ CalendarUtil.getMonth()
								+ "/"
								+ CalendarUtil.getDayOfMonth()
								+ "/"
								+ SPUtil.getDataFromLoacl(
										AddTopicsAndPrepairActivity.this, "uid")
								+ System.currentTimeMillis() + ".jpg";
						if (!TextUtils.isEmpty(images)) {
							images = images + "," + path;
						} else {
							images = images + path;
						}
						String srcPath = Bimp.tempSelectBitmap.get(i)
								.getImagePath();
						String filePath = ImageDispose.dealThumbBitmap(
								AddTopicsAndPrepairActivity.this, srcPath,
								800.0f, 480.0f);
						UpLoadFile(filePath, path, i);

					}
				}
			} else {
				UtilManager.hideProgressDialog();
				UtilManager.Toast(AddTopicsAndPrepairActivity.this, "请描述一下");
			}
		}

	}

	@Override
	public void onClick(View v) {// 点击事件
		switch (v.getId()) {
		case R.id.top_left_btn:
			// Back clears the shared selection so the next compose screen starts empty.
			Bimp.tempSelectBitmap.clear();
			finish();
			break;
		case R.id.top_right_btn:// 发布数据到服务器的 Bimp.tempSelectBitmap
			// The text must be non-empty and shorter than 300 characters: 299 passes, while 300
			// shows the warning toast.
			if (!TextUtils.isEmpty(et_content.getText().toString())
					&& et_content.getText().toString().length() < 300) {
				UtilManager.showpProgressDialog("正在发布...",
						AddTopicsAndPrepairActivity.this);
				// Shrinking and uploading run off the main thread; DoUpdata hides the dialog
				// itself on its early exits.
				new Thread() {
					public void run() {
						super.run();
						DoUpdata();
					}
				}.start();

			} else {

				UtilManager
						.Toast(AddTopicsAndPrepairActivity.this,
								"有内容未填写或填写错误，注意控制内容在300字以内。");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 上传
	 */

	// 上传大图一张
	public void UpLoadFile(String filePath, final String name, final int index) {// 路径是要上传文件的本地路径，name是文件在OSS中的名称
		// Captured now so this upload's callbacks count against the publish that started it, even
		// if a later DoUpdata replaces uploading.
		final AtomicInteger upload = uploading;

		OssUploadImage ossUploadImage = new OssUploadImage(
				AddTopicsAndPrepairActivity.this);

		// The bucket field is overwritten by every upload.
		bucket = ossUploadImage.ossService
				.getOssBucket(OssUploadImage.bucketName);
		OSSFile bigfFile = ossUploadImage.ossService.getOssFile(bucket, name);
		try {
			// A FileNotFoundException from this call is handled like a failed upload.
			bigfFile.setUploadFilePath(filePath, "image/jpeg");
			bigfFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String key) {
					// 上传成功
					android.util.Log.d("UpLoadFile",
							"[onSuccess] - " + key + " upload success!");
					// The last photo of the publish to finish uploading sends the post.
					if (upload.decrementAndGet() == 0) {
						// 上传数据到服务器
						if (!TextUtils.isEmpty(from) && from.equals("bar")) {
							// Runs the blocking publish on a new thread and reads images, which
							// DoUpdata filled before starting any upload.
							new Thread() {
								public void run() {
									AddTopics(
											"PublishBar",
											SPUtil.getDataFromLoacl(
													AddTopicsAndPrepairActivity.this,
													"uid").toString(),
											et_content.getText().toString(),
											images);

									Message msg = handler.obtainMessage();
									msg.arg1 = 3;
									handler.sendMessage(msg);
								}
							}.start();
						} else {
							new Thread() {
								public void run() {
									AddRepair(
											"RepairPublish",
											SPUtil.getDataFromLoacl(
													AddTopicsAndPrepairActivity.this,
													"uid").toString(),
											et_content.getText().toString(),
											images);

									Message msg = handler.obtainMessage();
									msg.arg1 = 3;
									handler.sendMessage(msg);

								}
							}.start();
						}

					}

				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {

					// 上传文件的进度
					android.util.Log.d("UpLoadFile", "[onProgress] - current "
							+ "upload " + objectKey + " bytes: " + byteCount
							+ " in total: " + totalSize);
				}

				// On failure no publish call follows; the failure is shown and the dialog hidden.
				@Override
				public void onFailure(String objectKey,
						OSSException ossException) {
					// 上传文件失败
					android.util.Log.e("UpLoadFile", "[onFailure] - upload "
							+ objectKey + " failed!\n"
							+ ossException.toString());
					ossException.printStackTrace();
					// The wrapped cause is printed as well when there is one.
					if (ossException.getException() != null) {
						ossException.getException().printStackTrace();
					}
					uploadFailed(upload);
				}

			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			uploadFailed(upload);
		}

	}

	// 上传小图一张
	public void UpLoadSmallFile(String filePath, final String name,
			final int index) {// 路径是要上传文件的本地路径，name是文件的名称
		// Counts uploads the same way as UpLoadFile, except that this version hides the progress
		// dialog as soon as the last upload succeeds, before the publish reply arrives.
		final AtomicInteger upload = uploading;

		OssUploadImage ossUploadImage = new OssUploadImage(
				AddTopicsAndPrepairActivity.this);

		bucket = ossUploadImage.ossService
				.getOssBucket(OssUploadImage.bucketName);
		OSSFile bigfFile = ossUploadImage.ossService.getOssFile(bucket, name);
		try {
			bigfFile.setUploadFilePath(filePath, "image/jpeg");
			bigfFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String key) {
					// 上传成功
					android.util.Log.d("UpLoadFile", "小图[onSuccess] - " + key
							+ " 小ltuuupload success!");
					if (upload.decrementAndGet() == 0) {// 照片上传成功
						// The dialog is hidden here, ahead of the publish call below.
						UtilManager.hideProgressDialog();

						// 上传数据到服务器
						if (!TextUtils.isEmpty(from) && from.equals("bar")) {
							new Thread() {
								public void run() {
									AddTopics(
											"PublishBar",
											SPUtil.getDataFromLoacl(
													AddTopicsAndPrepairActivity.this,
													"uid").toString(),
											et_content.getText().toString(),
											images);

									Message msg = handler.obtainMessage();
									msg.arg1 = 3;
									handler.sendMessage(msg);
								}
							}.start();
						} else {
							new Thread() {
								public void run() {
									AddRepair(
											"RepairPublish",
											SPUtil.getDataFromLoacl(
													AddTopicsAndPrepairActivity.this,
													"uid").toString(),
											et_content.getText().toString(),
											images);

									Message msg = handler.obtainMessage();
									msg.arg1 = 3;
									handler.sendMessage(msg);

								}
							}.start();
						}

					}

				}

				@Override
				public void onProgress(String objectKey, int byteCount,
						int totalSize) {

					// 上传文件的进度
					android.util.Log.d("UpLoadFile", "[onProgress] - current "
							+ "upload " + objectKey + " bytes: " + byteCount
							+ " in total: " + totalSize);
				}

				@Override
				public void onFailure(String objectKey,
						OSSException ossException) {
					// 上传文件失败
					android.util.Log.e("UpLoadFile", "[onFailure] - upload "
							+ objectKey + " failed!\n"
							+ ossException.toString());
					ossException.printStackTrace();
					if (ossException.getException() != null) {
						ossException.getException().printStackTrace();
					}
					uploadFailed(upload);
				}

			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			uploadFailed(upload);
		}

	}

	/** Shows the first failed upload of a publish; the post is not sent. */
	private void uploadFailed(AtomicInteger upload) {
		// getAndSet(-1) marks the publish as failed, so no later decrement reaches zero, and only
		// a positive previous value shows the toast, so a second failure stays silent. With three
		// photos: one success leaves 2, a failure sets -1 and shows the toast, and the last
		// success gives -2, so nothing is sent.
		if (upload.getAndSet(-1) > 0) {
			// Posted to the handler so the dialog and the toast are handled on the main thread.
			handler.post(new Runnable() {
				public void run() {
					UtilManager.hideProgressDialog();
					UtilManager.Toast(AddTopicsAndPrepairActivity.this, "图片上传失败");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared selection so its photos don't carry over to the next instance.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}

}
