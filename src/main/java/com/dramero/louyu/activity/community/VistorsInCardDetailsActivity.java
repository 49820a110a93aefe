/*
 * Shows the details of one visitor pass and lets the user share its QR code image. onCreate reads
 * the visit id from the intent. findViews then binds the views, sets up the WeChat and QQ share
 * objects and starts a background thread that fetches the pass over SOAP. The raw reply is left in
 * the shared data field, and the handler on the main thread parses it, fills the labels, loads the
 * QR image and keeps its URL in imageUrl. The share popup reads imageUrl and the displayed image,
 * so a share only carries the pass after that reply has been handled.
 */
package com.dramero.louyu.activity.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetVisitorsCardDetailsVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.ksoap2.serialization.SoapObject;

public class VistorsInCardDetailsActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response {

    private TextView btn_left,btn_right;
    private TextView txt_title,txt_time,txt_name,txt_community,txt_num,txt_purpose;
    private Button btn_send;
    /**
     * Replaced in onCreate by the "id" intent extra and sent as visitId in the request; it is null
     * if the extra is absent.
     */
    private String id = "";
    private ImageView imageview_qrcode;
    private LinearLayout linear_details;
    private PopupWindow pop_share;
    /**
     * Passed unchanged as the QQ share extra flag; nothing in this class changes it from 0.
     */
    private int mExtarFlag = 0;
    private QQShare mQQShare =null;
    private QzoneShare mQzoneShare =null;
    public static String mAppid;
    public Tencent mTencent;
    /**WeiChat api*/
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vistors_in_card_details);
        App.getInstance().addActivity(this);
        // Must be read before findViews, because findViews starts the thread that sends this id.
        id = getIntent().getStringExtra("id");
        findViews();
    }

    public void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    private void findViews(){
        // The WeChat api must exist before the share popup can be used, since its WeChat click
        // calls api.isWXAppInstalled.
        regToWx();
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
        mQQShare = new QQShare(this, mTencent.getQQToken());
        mQzoneShare = new QzoneShare(this, mTencent.getQQToken());
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        txt_title.setText("访客通行证");
        btn_left.setOnClickListener(this);
        txt_time = (TextView) findViewById(R.id.id_txt_visitors_card_enable);
        txt_name = (TextView) findViewById(R.id.id_txt_vistors_card_name);
        txt_community  = (TextView) findViewById(R.id.id_txt_vistors_card_community_name);
        txt_num  = (TextView) findViewById(R.id.id_txt_vistors_card_num);
        txt_purpose = (TextView) findViewById(R.id.id_txt_vistors_card_purpose);
        btn_send  = (Button) findViewById(R.id.id_btn_vistors_card_send);
        imageview_qrcode = (ImageView) findViewById(R.id.id_image_vistors_card);
        linear_details = (LinearLayout) findViewById(R.id.id_linear_visitors_details);

        btn_send.setOnClickListener(this);

        // The dialog is hidden in the handler, which runs for both messages the thread posts, so a
        // failed or empty reply still closes it.
        UtilManager.showpProgressDialog("loading...", VistorsInCardDetailsActivity.this);
        // The network call runs off the main thread, and results return only through handler
        // messages. GetVisitorsCardDetails posts arg1 1, and then this thread posts arg1 3. The
        // handler has no case for 3, so that message only hides the progress dialog again.
        new Thread(){
            public void run() {
                GetVisitorsCardDetails("CommuityGetVisitInfo", id);
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * Written by the background thread and read by the handler. It is set before the arg1 1
     * message is sent, so the handler sees the reply for that request.
     */
    String data = null;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_btn_vistors_card_send:
                // A new popup is built on every tap rather than reused, and pop_share always
                // refers to the latest one.
                initPopwindow();
                break;
            case R.id.top_left_btn:
                finish();
                // Runs after finish so the fade animation replaces the default exit transition.
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
        }
    }

    public void  GetVisitorsCardDetails(String methodName, String visitId){
        SoapObject rpc=new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        // One timeStamp value is used both to derive the token and as the timeStamp property, so
        // the two always agree.
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("visitId", visitId);
        // Blocks the calling thread until the SOAP call returns, which is why this method runs
        // only on the background thread started in findViews.
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    public void initPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_item_vistors_card_in_share, null);
        TextView txt_weichat = (TextView) view.findViewById(R.id.id_txt_me_share_weichat);
        TextView txt_tips = (TextView) view.findViewById(R.id.id_txt_pop_share);
        TextView txt_qq = (TextView) view.findViewById(R.id.id_txt_me_share_qq);
        TextView txt_cancel = (TextView) view.findViewById(R.id.id_txt_pop_me_cancel);
        txt_tips.setText("分享");
        txt_weichat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share is attempted only when WeChat is installed and supports the API.
                // Otherwise a toast explains why, and the popup closes in both cases.
                if(!api.isWXAppInstalled() || !api.isWXAppSupportAPI()){
                    UtilManager.Toast(VistorsInCardDetailsActivity.this,"您未安装微信或版本不支持，请检查");
                }else{
                    // Key 0 selects the chat session scene in shareUrlToWechat.
                    shareUrlToWechat(0);
                }
                pop_share.dismiss();
            }
        });
        txt_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQQ();
                pop_share.dismiss();
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_share.dismiss();
            }
        });
        // The popup fills the whole window, and the layout's own content positions the share
        // options.
        pop_share = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pop_share.setFocusable(true);
        // A background drawable plus focus lets the popup take outside touches and the back key,
        // so it can be dismissed without the cancel button.
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.showAtLocation(linear_details, Gravity.CENTER, 0, 0);
    }


    /**
     * Stays empty until a status 1 reply is handled, so a share before then sends an empty URL.
     */
    private String imageUrl = "";
    /**
     * Runs on the main thread, so the text and image views can be updated here. Only arg1 1 does
     * work. An empty or null reply shows a server error toast, and a status other than 1 shows the
     * server's message.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            switch (msg.arg1){
                case 1:
                    LogTrace.i("GetVisitorsCardDetails","GetVisitorsCardDetails", data);
                    if(data != null && !"".equals(data)){
                        Gson gson = new Gson();
                        GetVisitorsCardDetailsVO getVisitorsCardDetailsVO = gson.fromJson(data, GetVisitorsCardDetailsVO.class);
                        if(getVisitorsCardDetailsVO.getStatus() == 1){
                            GetVisitorsCardDetailsVO.ModelEntity modelEntity = getVisitorsCardDetailsVO.getModel();
                            // Each label prefix is four characters long, matching the 0 and 4
                            // range passed with R.style.style0, and the server value follows it.
                            UtilManager.setIdentify(VistorsInCardDetailsActivity.this,"有效期至"+ modelEntity.getEndtime(),txt_time,0,4,R.style.style0);
                            UtilManager.setIdentify(VistorsInCardDetailsActivity.this,"访客姓名  " + modelEntity.getName(),txt_name,0,4,R.style.style0);
                            UtilManager.setIdentify(VistorsInCardDetailsActivity.this,"访问小区  " + modelEntity.getCommuity(),txt_community,0,4,R.style.style0);
                            UtilManager.setIdentify(VistorsInCardDetailsActivity.this,"访问人数  " + modelEntity.getVisitnum(),txt_num,0,4,R.style.style0);
                            UtilManager.setIdentify(VistorsInCardDetailsActivity.this,"访问目的  " + modelEntity.getVisitreason(),txt_purpose,0,4,R.style.style0);

                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.ic_launcher)
                                    .showImageOnFail(R.drawable.ic_launcher) // 设置图片加载失败时显示的图片
                                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SDCARD中
                                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                                    .build(); // 构建完成

                            // Memory and disk caching let the image be reused. Until it loads, and
                            // if it fails, the launcher icon shows, and that icon is then what
                            // drawable2Bitmap turns into the WeChat thumbnail.
                            ImageLoader.getInstance().displayImage(modelEntity.getUrl(), imageview_qrcode, options);
                            imageUrl = modelEntity.getUrl();
                            UtilManager.hideProgressDialog();
                        }else{
                            UtilManager.Toast(VistorsInCardDetailsActivity.this,getVisitorsCardDetailsVO.getMsg());
                        }
                    }else{
                        UtilManager.Toast(VistorsInCardDetailsActivity.this,"服务器错误");
                    }
                    break;
            }
        }
    };


    /**
     * Any other Weibo result code shows nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                UtilManager.Toast(VistorsInCardDetailsActivity.this,"分享成功");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                UtilManager.Toast(VistorsInCardDetailsActivity.this,"分享取消");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                UtilManager.Toast(VistorsInCardDetailsActivity.this,"分享失败");
                break;
        }
    }

    public void shareToQQ(){
        Bundle params = new Bundle();
        // The default type sends a link card: the title and summary as text, with imageUrl both as
        // the link and as the picture.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE , QQShare.SHARE_TO_QQ_TYPE_DEFAULT );
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "楼语");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "这是我给你的访客通行证");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "楼语");
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        // The listener only shows a toast for each outcome, and the error case appends the SDK's
        // message.
        mQQShare.shareToQQ(VistorsInCardDetailsActivity.this, params, new IUiListener(){
            @Override
            public void onCancel() {
                UtilManager.Toast(VistorsInCardDetailsActivity.this,"分享取消");
            }

            @Override
            public void onComplete(Object response) {
                UtilManager.Toast(VistorsInCardDetailsActivity.this,"分享成功");
            }

            @Override
            public void onError(UiError e) {
                UtilManager.Toast(VistorsInCardDetailsActivity.this,"分享失败: "+e.errorMessage);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both share objects are released and nulled, so a later destroy skips them; the WeChat
        // api is left as it is.
        if (mQQShare != null) {
            mQQShare.releaseResource();
            mQQShare = null;
        }
        if (mQzoneShare != null) {
            mQzoneShare.releaseResource();
            mQzoneShare = null;
        }
    }

    /**
     * Converts the QR view's drawable into a thumbnail bitmap. A BitmapDrawable gives back its own
     * bitmap. A NinePatchDrawable is drawn into a new 50 by 50 bitmap. Any other type, or null,
     * returns null.
     */
    public Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // A non-opaque patch gets ARGB_8888 to keep alpha, and an opaque one gets the smaller
            // RGB_565.
            Bitmap ninePatchBitmap = Bitmap.createBitmap(
                    50,
                    50,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(ninePatchBitmap);
            // Bounds are the patch's intrinsic size, not 50 by 50, so a larger patch is clipped.
            // For example, a 120 by 80 patch keeps only its top-left 50 by 50 area.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            bitmap = ninePatchBitmap;
        }
        return bitmap;
    }

    /**
     * Sends the stored image URL as an image message, with the QR view's current drawable as the
     * thumbnail. Key 0 goes to a chat session and any other key goes to the timeline. The return
     * value is whether WeChat accepted the request.
     */
    public boolean shareUrlToWechat(int key) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imageUrl = imageUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Drawable drawable = imageview_qrcode.getDrawable();
        msg.setThumbImage(drawable2Bitmap(drawable));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = key == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Joins the type and the current milliseconds, for example "img" followed by the clock
        // digits, so each request gets a distinct transaction. A null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
