/*
 * Shows one bar post: a WebView loads the post page, a list under it shows the latest comments,
 * and a bottom bar offers like, favorite, comment, report and share actions. Each server call runs
 * on a new worker thread, builds a SOAP request with uid, timestamp and token, stores the raw
 * reply in a string field and posts a Message whose arg1 selects the branch of the main-thread
 * handler that parses it with Gson and updates the views. The details reply supplies the page URL,
 * like count, favorite state and the share title and link. The comment list is fetched only once
 * the page reports full progress. Sharing goes to WeChat, Weibo, QQ, Qzone or SMS through their
 * SDKs, with Weibo and Tencent results coming back through onNewIntent and onActivityResult.
 */
package com.dramero.louyu.activity.louyubar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.BarDetailsListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.shareutil.AccessTokenKeeper;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.GetBarCommentsVO;
import com.dramero.louyu.vo.GetBarDetailsVO;
import com.dramero.louyu.vo.PublicVO;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

//贴吧详情
public class BarDetailsActivity extends Activity implements
        OnClickListener, IWeiboHandler.Response {
    private TextView btn_left, btn_right; // 头部左右按钮
    private ImageView btn_favorite; // 收藏
    private ImageView btn_comments; // 评论
    private ImageView btn_share; // 分享
    private TextView txt_title;
    private WebView webView; // 加载网页
    private ListView listview; // 评论列表
    private TextView txt_more; // 更多评论
    private TextView et_cont; // 输入框
    private LinearLayout linear_details; // 根布局
    private LinearLayout linear_bott; // 底部栏
    private LinearLayout linear_up; // 点赞
    private LinearLayout linear_wx; // 分享微信
    private LinearLayout linear_circle; // 分享朋友圈
    private ScrollView scrollView;
    /**
     * Comment rows built by setData; onItemClick reads "userId", "title" and "id" from these same
     * maps by list position, so the keys in both places must match.
     */
    private List<Map<String, Object>> list;
    /**
     * Shared by all three popups (report, comment editor, share sheet): each builder overwrites
     * it, so every dismiss acts on the popup built last.
     */
    private PopupWindow pop_share;
    public static String mAppid;
    private BarDetailsListViewAdapter adapter;

    /**
     * Taken from the launching intent's "id" extra; sent with every request here and forwarded to
     * the all-comments screen.
     */
    private String id; // 贴吧ID
    /**
     * Reply target for the next comment, where "0" means no target: userId, name and commentId are
     * filled from a tapped comment in onItemClick, and userId and commentId go back to "0" when
     * the posted text lacks the "回复" prefix.
     */
    private String userId = "0"; // 被回复用户ID
    private String name = ""; // 被回复用户昵称
    private String commentId = "0"; // 评论ID

    private SsoHandler mSsoHandler;

    /**
     * 微博分享
     */
    // 微博参数
    public IWeiboShareAPI weiboApi;

    /**
     * 微博授权
     */
    private WeiboAuth mWeiboAuth;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
    private Oauth2AccessToken mAccessToken;

    /**
     * 1 when the server reports the bar as favorited, 0 otherwise; set from the details reply,
     * flipped only by successful favorite or unfavorite replies, and read by the favorite button
     * to choose BarCollect or BarUnCollect.
     */
    private int collectKey = 0; // 收藏判断

    /**
     * Share link and title both come from the details reply, so every share path sends these
     * initial values until that reply has been handled.
     */
    private String Shareurl = "";

    private String shareTitle = "";

	/*
	 * 腾讯分享
	 */
	private int mExtarFlag = 0x00;

	/**
	 * 微信、QQ分享
	 */
	private IWXAPI api;
	public Tencent mTencent;
	private QQShare mQQShare = null;
	private QzoneShare mQzoneShare = null;

    /**
     * Like count from the details reply; a tap on the like button shows upNum + 1 at once, e.g. 7
     * becomes 8, without waiting for the server.
     */
    private int upNum = 0; // 初始点赞值
    private String content = "";
    /**
     * Raw reply strings written by worker threads and read by the matching handler branch: data
     * for details (1), replyData for a posted comment (2), likeData for like or report (4),
     * favoriteData (6), commentsData (7) and unfavoriteData (8).
     */
    String data = null ;
    String commentsData = null ;
    String replyData = null ;
    String likeData = null ;
    String favoriteData = null ;
    String unfavoriteData = null ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_details);
        App.getInstance().addActivity(this);
        id = getIntent().getStringExtra("id");
        findViews();

    }
	/*
	 *
	 * 向微信注册ID
	 */

    public void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
    /**
     * Creates the share SDK clients before any view work, then binds views and listeners,
     * configures the WebView and finally shows a progress dialog and starts the details request.
     * The click handlers use the WeChat api and the QQ helpers without null checks, so these must
     * exist before the first tap.
     */
    private void findViews() {

        // 向微信注册ID
        regToWx();

        // 微博分享
        weiboApi = WeiboShareSDK.createWeiboAPI(this,
                "YOUR_WEIBO_APP_KEY");

        // Weibo authorization object, used only when a Weibo share finds no valid stored token;
        // the scope string lists the permissions requested during SSO.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // 获取授权
        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        // 腾讯分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                BarDetailsActivity.this);
        // The QQ and Qzone helpers both take the token of the single Tencent instance created just
        // above, so that instance must exist first.
        mQQShare = new QQShare(BarDetailsActivity.this, mTencent.getQQToken());
        mQzoneShare = new QzoneShare(BarDetailsActivity.this,
                mTencent.getQQToken());

        linear_details = (LinearLayout) findViewById(R.id.id_linear_bar_details);
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size before it is placed right of the header text.
        Drawable drawable_right = this.getResources().getDrawable(
                R.drawable.bg_navi_bar_details_right);
        drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),
                drawable_right.getMinimumHeight());
        btn_right.setCompoundDrawables(null, null, drawable_right, null);

        btn_share = (ImageView) findViewById(R.id.id_txt_bar_details_share);
        btn_favorite = (ImageView) findViewById(R.id.id_txt_bar_details_favorite);
        btn_comments = (ImageView) findViewById(R.id.id_txt_bar_details_pl);
        txt_title = (TextView) findViewById(R.id.top_title);
        txt_title.setText("贴吧详情");
        btn_left.setOnClickListener(this);
        btn_comments.setOnClickListener(this);
        btn_favorite.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.id_webview_bar_details);
        txt_up = (TextView) findViewById(R.id.id_txt_bar_details_up);
        txt_more = (TextView) findViewById(R.id.id_txt_bar_details_more);
        // The input is only a TextView: tapping it opens the comment popup, and it holds any
        // "回复name: " prefix set by tapping a comment.
        et_cont = (TextView) findViewById(R.id.id_edit_bar_details);
        listview = (ListView) findViewById(R.id.id_listview_bar_details);
        linear_bott = (LinearLayout) findViewById(R.id.id_linear_bar_details_bottom);
        linear_up = (LinearLayout) findViewById(R.id.id_linear_bar_details_up);
        linear_wx = (LinearLayout) findViewById(R.id.id_linear_bar_details_wx);
        linear_circle = (LinearLayout) findViewById(R.id.id_linear_bar_details_circle);
        scrollView = (ScrollView) findViewById(R.id.id_scrollview_bar_details);

        linear_up.setOnClickListener(this);
        et_cont.setOnClickListener(this);
        linear_wx.setOnClickListener(this);
        linear_circle.setOnClickListener(this);
        txt_more.setOnClickListener(this);

        // The adapter is created once here; setData swaps its list on each comment reply.
        adapter = new BarDetailsListViewAdapter(BarDetailsActivity.this);
        listview.setAdapter(adapter);
        // JavaScript, DOM storage and file access are enabled for the bar page, whose URL comes
        // from the details reply.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        // Loading the URL in the same view and returning true keeps link navigation inside this
        // WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Load progress drives the layout: below 100 the bottom bar is hidden, at 100 it is shown
        // and the dialog opened by handler branch 1 is closed.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    linear_bott.setVisibility(View.VISIBLE);
                    UtilManager.hideProgressDialog();
                    // Each time progress reaches 100 the first page of comments is requested with
                    // lastId "0" and pageSize "10"; the result is parsed in handler branch 7.
                    new Thread() {
                        public void run() {
                            GetBarCommentList("GetBarCommentList", id, "0",
                                    "10");
                            Message msg = handler.obtainMessage();
                            // arg1 3 matches none of the handler's branches, so this follow-up
                            // message only hides the progress dialog once more; every worker
                            // thread here sends one.
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    linear_bott.setVisibility(View.GONE);
                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Closed by the first handler message; branch 1 then opens another one that lasts until
        // the page finishes loading.
        UtilManager.showpProgressDialog("loading...", BarDetailsActivity.this);
        new Thread() {
            public void run() {
                // Runs on a worker thread because getBarDetails blocks on the network; it posts
                // message 1 itself before this thread sends message 3.
                getBarDetails("GetBarInfo", id);
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();

        // 点击评论，回复该评论
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
                // The tapped row's author, nickname and comment ID become the reply target.
                userId = list.get(position).get("userId").toString();
                name = list.get(position).get("title").toString();
                commentId = list.get(position).get("id").toString();
                // No prefix is set for one's own comment: when the author equals the stored uid,
                // userId goes back to "0" while name and commentId keep the tapped comment's
                // values.
                if (!userId.equals(SPUtil.getDataFromLoacl(
                        BarDetailsActivity.this, "uid"))) {
                    et_cont.setText("回复" + name + ": ");
                } else {
                    userId = "0";
                }
            }
        });

        // Any touch on the scroll view makes the list non-focusable so it stops holding focus;
        // returning false leaves the gesture to the scroll view. The comment icon restores
        // focusability.
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                listview.setFocusable(false);
                listview.setFocusableInTouchMode(false);
                return false;
            }
        });

    }

    private TextView txt_up;

    /**
     * Replaces the whole comment list with maps the adapter reads; a null to-user name becomes "",
     * and an empty input list leaves the adapter empty. The list height is then recomputed from
     * its children so the rows fit after each update.
     */
    public void setData(List<GetBarCommentsVO.ListEntity> listEntities) {
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < listEntities.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // ----------------把要展示的数据封装map集合--------------------
            map.put("id", listEntities.get(i).getId());
            map.put("imageurl", listEntities.get(i).getHeadImg());
            map.put("title", listEntities.get(i).getNickname());
            map.put(
                    "to_username", (listEntities.get(i).getToUserName() == null ? ""
                            : listEntities.get(i).getToUserName()));
            map.put("content", listEntities.get(i).getContent());
            map.put("time", listEntities.get(i).getTm());
            map.put("userId", listEntities.get(i).getUserid());
            list.add(map);
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        ExpandableListViewOrGridView.setListViewHeightBasedOnChildren2(listview);
        ExpandableListViewOrGridView.setListViewHeightBasedOnChildren2(listview);
    }

    /**
     * One listener for every clickable view bound in findViews; the view ID picks the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Like: sends PublishBarLike with type "0" on a worker thread, while the count is
            // raised by one and the button disabled at once so no second like can be sent. Branch
            // 4 only shows a toast, so the shown count stays at upNum + 1 whatever the reply.
            case R.id.id_linear_bar_details_up:
                UtilManager.showpProgressDialog("loading...",
                        BarDetailsActivity.this);
                LogTrace.i("zan", "zan", "zan");

                new Thread(){
                    public void run() {
                        Zan("PublishBarLike", id,
                                "0");
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 3;
                        handler.sendMessage(msg);
                    }
                }.start();

                txt_up.setText((upNum + 1) + "");
                linear_up.setClickable(false);
                break;
            // Bottom-bar WeChat shares; the same install and API-support check guards the matching
            // entries in the share popup. The return here ends onClick just as break would.
            case R.id.id_linear_bar_details_wx:
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareUrlToWechat(0);
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "您未安装微信或版本不支持，请检查");
                    return;
                }

                break;
            // Same check as above; scene 1 makes shareUrlToWechat post to the timeline.
            case R.id.id_linear_bar_details_circle:
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareUrlToWechat(1);
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "您未安装微信或版本不支持，请检查");
                    return;
                }

                break;
            // Opens the full comment list for the same bar ID with a fade transition.
            case R.id.id_txt_bar_details_more:
                Intent intent = new Intent(BarDetailsActivity.this,
                        BarDetailsAllCommentsActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            // The comment popup starts from the current input text.
            case R.id.id_edit_bar_details:
                initPopwindowForPL();
                break;
            // Gives the comment list focus; the scroll view's touch listener takes it away again
            // on the next touch.
            case R.id.id_txt_bar_details_pl:

                listview.setFocusable(true);
                listview.setFocusableInTouchMode(true);
                listview.requestFocus();
                break;
            case R.id.id_txt_bar_details_favorite:
                // collectKey picks the request: 0 sends BarCollect (reply 6), anything else
                // BarUnCollect (reply 8); the icon and key change only after a successful reply.
                if (collectKey == 0) {
                    UtilManager.showpProgressDialog("loading...",
                            BarDetailsActivity.this);

                    new Thread(){
                        public void run() {
                            AddFavorite("BarCollect", id);
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    UtilManager.showpProgressDialog("loading...",
                            BarDetailsActivity.this);

                    new Thread(){
                        public void run() {
                            RemoveFavorite("BarUnCollect", id);
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
                break;
            // Opens the share sheet built in initPopwindow.
            case R.id.id_txt_bar_details_share:
                initPopwindow();
                break;
            // Closes the screen with the same fade used when opening the all-comments screen.
            case R.id.top_left_btn:
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            // The right header button opens the report popup.
            case R.id.top_right_btn:
                initPopwindowForJuBao();
                break;
        }

    }
    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
     * touch views. Each message first hides the progress dialog, then arg1 selects the reply: 1
     * details, 2 posted comment, 4 like or report, 6 favorite, 7 comment list, 8 unfavorite. In
     * most branches a null or empty reply string shows "服务器错误".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                LogTrace.i("getBarDetails", "getBarDetails", data);
                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    final GetBarDetailsVO getBarDetailsVO = gson.fromJson(data,
                            GetBarDetailsVO.class);
                    // Status 1 means success; any other status shows the server's msg text instead
                    // of updating the screen.
                    if (getBarDetailsVO.getStatus() == 1) {
                        final GetBarDetailsVO.ModelEntity modelEntity = getBarDetailsVO.getModel();
                        // upNum keeps the server count so a later like tap can show one more.
                        upNum = modelEntity.getLikeNum();
                        txt_up.setText(modelEntity.getLikeNum() + "");
                        // These two values feed every share path.
                        Shareurl = modelEntity.getDurl();
                        shareTitle = modelEntity.getTitle();
                        // A new dialog covers the page load; the WebView progress callback hides
                        // it at 100.
                        UtilManager.showpProgressDialog("loading...",
                                BarDetailsActivity.this);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(modelEntity.getUrl());
                            }
                        });

                        // 判断是否收藏
                        if (modelEntity.getIsCollect() == 1) {
                            // Server favorite state sets both the key and the icon, so the next
                            // favorite tap picks the right request.
                            collectKey = 1;
                            btn_favorite
                                    .setImageResource(R.drawable.btn_navi_icon_shoucang_f);
                        } else {
                            collectKey = 0;
                            btn_favorite
                                    .setImageResource(R.drawable.btn_navi_icon_shoucang);
                        }

                        // 判断是否点赞
                        if (modelEntity.getIsLike() == 1) {
                            linear_up.setClickable(false);
                        } else {
                            linear_up.setClickable(true);
                        }

                    } else {
                        UtilManager.Toast(BarDetailsActivity.this,
                                getBarDetailsVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "服务器错误");
                }

            } else if (msg.arg1 == 2) {
                LogTrace.i("AddReply", "AddReply", replyData);
                if (replyData != null && !"".equals(replyData)) {
                    Gson gson = new Gson();
                    PublicVO publicVO = gson.fromJson(replyData, PublicVO.class);
                    // After a successful comment the input is cleared and the first page of 10
                    // comments is fetched again, landing in branch 7.
                    if (publicVO.getStatus() == 1) {
                        et_cont.setText("");
                        new Thread() {
                            public void run() {
                                GetBarCommentList("GetBarCommentList", id, "0",
                                        "10");
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        UtilManager.Toast(BarDetailsActivity.this,
                                publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 4) {
                LogTrace.i("Zan", "Zan", likeData);
                if (likeData != null && !"".equals(likeData)) {
                    Gson gson = new Gson();
                    // Like and report replies both arrive here, so both show "操作成功" on status 1.
                    PublicVO publicVO = gson.fromJson(likeData, PublicVO.class);
                    if (publicVO.getStatus() == 1) {
                        UtilManager.Toast(BarDetailsActivity.this, "操作成功");
                        LogTrace.i("zan", "PublishBarLike", "成功");
                    } else {
                        UtilManager.Toast(BarDetailsActivity.this,
                                publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 6) {
                LogTrace.i("AddFavorite", "AddFavorite", favoriteData);
                if (favoriteData != null && !"".equals(favoriteData)) {
                    Gson gson = new Gson();
                    PublicVO publicVO = gson.fromJson(favoriteData,
                            PublicVO.class);
                    if (publicVO.getStatus() == 1) {
                        // Key and icon change together so the next tap sends BarUnCollect.
                        collectKey = 1;
                        btn_favorite
                                .setImageResource(R.drawable.btn_navi_icon_shoucang_f);
                        UtilManager.Toast(BarDetailsActivity.this, "收藏成功");
                    } else {
                        UtilManager.Toast(BarDetailsActivity.this,
                                publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "服务器错误");
                }

            } else if (msg.arg1 == 7) {
                LogTrace.i("GetBarCommentList", "GetBarCommentList",
                        commentsData);
                if (commentsData != null && !"".equals(commentsData)) {
                    Gson gson = new Gson();
                    GetBarCommentsVO getBarCommentsVO = gson.fromJson(
                            commentsData, GetBarCommentsVO.class);
                    // The "more" link is shown only for status 1 with a non-null list, even if
                    // that list is empty, and hidden for any other status.
                    if (getBarCommentsVO.getStatus() == 1) {
                        List<GetBarCommentsVO.ListEntity> listEntities = getBarCommentsVO
                                .getList();
                        if (listEntities != null) {
                            setData(listEntities);
                            txt_more.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txt_more.setVisibility(View.GONE);
                    }
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 8) {
                LogTrace.i("unfavoriteData", "unfavoriteData", unfavoriteData);
                if (unfavoriteData != null && !"".equals(unfavoriteData)) {
                    Gson gson = new Gson();
                    PublicVO publicVO = gson
                            .fromJson(unfavoriteData, PublicVO.class);
                    if (publicVO.getStatus() == 1) {
                        // Back to 0 so the next tap sends BarCollect.
                        collectKey = 0;
                        btn_favorite
                                .setImageResource(R.drawable.btn_navi_icon_shoucang);
                        UtilManager.Toast(BarDetailsActivity.this, "取消成功");
                    } else {
                        UtilManager.Toast(BarDetailsActivity.this,
                                publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "服务器错误");
                }

            }
        }
    };

    /**
     @param methodName
     * 贴吧详情
     */
    public void getBarDetails(String methodName, String barId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        // One timestamp string feeds both the token helper and the timeStamp property, so both
        // come from a single clock reading.
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp+"");
        rpc.addProperty("barId", barId);

        // Written on the worker thread and read later by the handler on the main thread after the
        // message arrives.
        data = CoolHttpUtil.getData(methodName,rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
    /**
     @param methodName
     * 贴吧评论列表
     */
    public void GetBarCommentList(String methodName, String barId, String lastId, String pageSize) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp+"");
        rpc.addProperty("barId", barId);
        rpc.addProperty("lastId", lastId);
        rpc.addProperty("pageSize", pageSize);

        commentsData = CoolHttpUtil.getData(methodName,rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 7;
        handler.sendMessage(msg);
    }

    /**
     @param methodName
     * 贴吧评论回复
     */
    public void AddReply(String methodName, String barId, String content, String toUserID, String commentId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp+"");
        rpc.addProperty("barId", barId);
        rpc.addProperty("content", content);
        rpc.addProperty("toUserID", toUserID);
        rpc.addProperty("commentId", commentId);


        replyData = CoolHttpUtil.getData(methodName,rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }
    /**
     @param methodName
     * 精华贴点赞/贴吧举报。
     */
    public void Zan(String methodName, String bar_id, String type) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp+"");
        rpc.addProperty("bar_id", bar_id);
        rpc.addProperty("type", type);


        likeData = CoolHttpUtil.getData(methodName,rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 4;
        handler.sendMessage(msg);
    }


    /**
     @param methodName
     * 收藏贴吧。
     */
    public void AddFavorite(String methodName, String bar_id) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp+"");
        rpc.addProperty("bar_id", bar_id);

        favoriteData = CoolHttpUtil.getData(methodName,rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 6;
        handler.sendMessage(msg);
    }

    /**
     @param methodName
     * 取消收藏贴吧。
     */
    public void RemoveFavorite(String methodName, String bar_id) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp+""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp+"");
        rpc.addProperty("bar_id", bar_id);

        unfavoriteData = CoolHttpUtil.getData(methodName,rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 8;
        handler.sendMessage(msg);
    }

    /**
     * Bottom popup with report and cancel; report dismisses first and sends PublishBarLike with
     * type "2" on a worker thread, without a progress dialog.
     */
    public void initPopwindowForJuBao() {
        View view = LayoutInflater.from(BarDetailsActivity.this).inflate(
                R.layout.pop_item_bar_details_jubao, null);
        TextView txt_jubao = (TextView) view
                .findViewById(R.id.id_txt_bar_details_jubao); // 举报
        TextView txt_cancel = (TextView) view
                .findViewById(R.id.id_txt_pop_personal_cancel); // 取消
        txt_jubao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_share.dismiss();

                new Thread(){
                    public void run() {
                        Zan("PublishBarLike", id,
                                "2");
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 3;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        });
        txt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_share.dismiss();
            }
        });
        // Width fills the screen and height wraps the content, so the popup shows as a bottom
        // strip.
        pop_share = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        pop_share.setFocusable(true);
        // A non-null background together with focusable lets the popup close on an outside touch
        // or the back key.
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.showAtLocation(linear_details, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Full-screen comment editor seeded with the input's text, so a reply prefix set by tapping a
     * comment carries over. Confirm dismisses first and sends nothing for empty text.
     */
    public void initPopwindowForPL() {
        View view = LayoutInflater.from(BarDetailsActivity.this).inflate(
                R.layout.pop_item_bar_details_reply, null);
        TextView txt_confirm = (TextView) view
                .findViewById(R.id.id_txt_pop_item_personal_confirm);
        final EditText et_content = (EditText) view
                .findViewById(R.id.id_edit_pop_personal_info_content);
        // The editor's text is never copied back, so the main input keeps its old text until a
        // successful post clears it.
        et_content.setText(et_cont.getText());
        TextView txt_cancel = (TextView) view
                .findViewById(R.id.id_txt_pop_personal_cancel);
        txt_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_share.dismiss();
                if (!TextUtils.isEmpty(et_content.getText().toString())) {
                    // Text without the prefix is a plain comment and the reply target is reset to
                    // "0". With the prefix, "回复" + name + ":" is removed, e.g. "回复A: hi" becomes "
                    // hi" when name is "A".
                    if (!et_content.getText().toString().startsWith("回复")) {
                        userId = "0";
                        commentId = "0";
                        content = et_content.getText().toString();
                    } else {
                        content = et_content.getText().toString()
                                .replace("回复" + name + ":", "");
                    }
                    // Nothing is sent if stripping the prefix leaves no text but the space.
                    if (!TextUtils.isEmpty(content.trim())) {
                        // The post runs on a worker thread; the reply is parsed in branch 2.
                        new Thread() {
                            public void run() {
                                AddReply("PublishBarComment", id,
                                        content, userId,
                                        commentId);
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();

                    }

                }
            }
        });
        txt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_share.dismiss();
            }
        });
        pop_share = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pop_share.setFocusable(true);
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.showAtLocation(linear_details, Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Share sheet; each entry runs its share and then dismisses. WeChat entries check install and
     * API support, Weibo shares only with a valid stored token and otherwise starts SSO, and SMS
     * prefills the title followed by the link.
     */
    public void initPopwindow() {
        View view = LayoutInflater.from(BarDetailsActivity.this).inflate(
                R.layout.pop_item_me_share, null);
        TextView linear_weichat = (TextView) view.findViewById(R.id.id_txt_me_share_weichat); // 微信
        TextView txt_tips = (TextView) view.findViewById(R.id.id_txt_pop_share); // Tips
        TextView txt_circle = (TextView) view.findViewById(R.id.id_txt_me_share_circle); // 朋友圈
        TextView linear_sina = (TextView) view.findViewById(R.id.id_txt_me_share_sina); // 新浪微博
        TextView linear_qq = (TextView) view.findViewById(R.id.id_txt_me_share_qq); // QQ
        TextView linear_kj = (TextView) view.findViewById(R.id.id_txt_me_share_kj); // 空间
        TextView linear_message = (TextView) view.findViewById(R.id.id_txt_me_share_message); // 短信
        TextView txt_cancel = (TextView) view.findViewById(R.id.id_txt_pop_me_cancel); // 取消

        txt_tips.setText("分享");

        linear_weichat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareUrlToWechat(0);
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "您未安装微信或版本不支持，请检查");
                }
                pop_share.dismiss();
            }
        });
        txt_circle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    shareUrlToWechat(1);
                } else {
                    UtilManager.Toast(BarDetailsActivity.this, "您未安装微信或版本不支持，请检查");
                }
                pop_share.dismiss();
            }
        });

        linear_sina.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a valid session, SSO starts and AuthListener only stores the new token,
                // so the user taps Weibo again to share.
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    ShareToSina();
                } else {
                    mSsoHandler = new SsoHandler(BarDetailsActivity.this,
                            mWeiboAuth);
                    mSsoHandler.authorize(new AuthListener());
                }
                pop_share.dismiss();
            }
        });

        // QQ and Qzone shares run without an install check; their results come back through the
        // IUiListener passed in each method.
        linear_qq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToQQ();
                pop_share.dismiss();
            }
        });
        linear_kj.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToQzone();
                pop_share.dismiss();
            }
        });
        linear_message.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Title and link are joined with no separator.
                UtilManager.sendMessage(BarDetailsActivity.this, "", shareTitle
                        + Shareurl);
                pop_share.dismiss();
            }
        });
        txt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_share.dismiss();

            }
        });
        // Full-screen popup centered on the root layout.
        pop_share = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        pop_share.setFocusable(true);
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.showAtLocation(linear_details, Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Weibo SSO callback; success only persists the token through AccessTokenKeeper, and every
     * other outcome shows a toast.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token is stored for later shares; otherwise the toast adds any "code" value
            // found in the bundle.
            if (mAccessToken.isSessionValid()) {

                AccessTokenKeeper.writeAccessToken(BarDetailsActivity.this,
                        mAccessToken);

            } else {
                String code = values.getString("code");
                String message = "认证失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                UtilManager.Toast(BarDetailsActivity.this, message);
            }
        }

        @Override
        public void onCancel() {
            UtilManager.Toast(BarDetailsActivity.this, "认证取消");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            UtilManager.Toast(BarDetailsActivity.this,
                    "Auth exception : " + e.getMessage());
        }
    }

    /**
     * 新浪微博分享
     *
     */
    public void ShareToSina() {

        StringBuffer url = new StringBuffer();
        url.append(shareTitle);
        url.append(Shareurl);

        weiboApi.registerApp();
        WeiboMultiMessage multmess = new WeiboMultiMessage();
        TextObject textobj = new TextObject();
        textobj.text = url.toString();
        multmess.textObject = textobj;
        SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
        multRequest.multiMessage = multmess;
        multRequest.transaction = String.valueOf(System.currentTimeMillis());
        weiboApi.sendRequest(multRequest);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("go b bo b ");
        weiboApi.handleWeiboResponse(intent, this); // 当前应用唤醒后，处理回调
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                UtilManager.Toast(BarDetailsActivity.this, "分享成功");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                UtilManager.Toast(BarDetailsActivity.this, "分享取消");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                UtilManager.Toast(BarDetailsActivity.this, "分享失败");
                break;
        }
    }

    // 空间分享
    private void shareToQzone() {
        StringBuffer url = new StringBuffer();
        url.append(Shareurl);

        final Bundle params2 = new Bundle();

        params2.putString("req_type", "1");
        params2.putString(QzoneShare.SHARE_TO_QQ_TITLE, "楼语");
        params2.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareTitle);
        params2.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url.toString());
        ArrayList<String> imageUrls = new ArrayList<String>();
        params2.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        params2.putString("appName", "楼语");
        mQzoneShare.shareToQzone(BarDetailsActivity.this, params2,
                new IUiListener() {
                    @Override
                    public void onCancel() {
                        UtilManager.Toast(BarDetailsActivity.this, "分享取消");
                    }

                    @Override
                    public void onComplete(Object response) {
                        UtilManager.Toast(BarDetailsActivity.this, "分享成功");
                    }

                    @Override
                    public void onError(UiError e) {
                        UtilManager.Toast(BarDetailsActivity.this, "分享失败: "
                                + e.errorMessage);
                    }
                });
    }

    // QQ分享
    public void shareToQQ() {
        StringBuffer url = new StringBuffer();
        url.append(Shareurl);

        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "楼语");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url.toString());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "楼语");
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
        mQQShare.shareToQQ(BarDetailsActivity.this, params,
                new IUiListener() {
                    @Override
                    public void onCancel() {
                        UtilManager.Toast(BarDetailsActivity.this, "分享取消");
                    }

                    @Override
                    public void onComplete(Object response) {
                        UtilManager.Toast(BarDetailsActivity.this, "分享成功");
                    }

                    @Override
                    public void onError(UiError e) {
                        UtilManager.Toast(BarDetailsActivity.this,
                                "分享失败: " + e.errorMessage);
                    }
                });
    }
	/*
	 * 释放资源
	 */

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * 微信分享
     *
     * @param key 0 分享给好友，其他 分享到朋友圈
     * @return
     */
    public boolean shareUrlToWechat(int key) {
        StringBuffer url = new StringBuffer();
        url.append(Shareurl);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url.toString();

        WXMediaMessage msg = new WXMediaMessage(webpage);

        if (key == 0) {
            msg.title = shareTitle;
        } else {
            msg.title = shareTitle;
        }

        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_weichat_share);
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_weichat_share);
        }
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fresh transaction ID per request, built from the current time.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = key == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }

    /**
     * Prefixes the type to the current milliseconds, e.g. "webpage" at 1234 ms gives
     * "webpage1234"; a null type yields just the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

}
