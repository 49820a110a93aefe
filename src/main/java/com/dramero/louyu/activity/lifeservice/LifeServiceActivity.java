/*
 * Shows the life-service screen: a swipeable banner of ads fetched over SOAP, and a set of service
 * entries that each open LifeServiceListActivity with a title and an id string. findViews binds
 * the views and then starts a worker thread that calls GetAd. GetAd stores the raw reply in adData
 * and posts a message tagged arg1 = 2 to handler. handler parses that reply with Gson on the main
 * thread and passes the ad list through setPageImage into setImageViewPage. The fields adData and
 * data carry replies from the worker thread to handler, so each is written before its message is
 * sent; pageListener keeps the dot indicators in step with the visible page.
 */
package com.dramero.louyu.activity.lifeservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.activity.AdvertisementDetailsActivity;
import com.dramero.louyu.adapter.HomeViewPagerAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.GetAdVO;
import com.dramero.louyu.vo.GetServiceListVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LifeServiceActivity extends Activity implements View.OnClickListener {
    private TextView btn_left, btn_right, txt_title;
    /**
     * One inflated banner page per ad, in the same order as viewpagerList; its size also sets how
     * many dots are built.
     */
    private List<View> pagesViews;
    /**
     * Ad rows built by setPageImage with keys id, imageUrl and url; the banner click handler
     * indexes it by the pager's current item, so it must stay aligned with pagesViews.
     */
    private List<Map<String, Object>> viewpagerList;
    /**
     * Dot indicators, one per page; index 0 starts in the focused state.
     */
    private ImageView[] imgViews;
    private ViewGroup viewPoints;
    private ViewPager viewPager;
    private LinearLayout linear_fphs, linear_xcyy, linear_jzbm, linear_sxsg, linear_jypx,
            linear_fwzs;
    private TextView txt_fphs, txt_xcyy, txt_jzbm, txt_sxsg, txt_jypx,
            txt_fwzs, txt_ss, txt_ks, txt_kddh, txt_stgd, txt_ywxh,
            txt_cwhl, txt_jdwx, txt_bjfw;
    /**
     * Raw reply of GetAd, written on the worker thread and read by handler for arg1 = 2; null or
     * empty is reported as a server error.
     */
    String adData = null;
    /**
     * Raw reply of GetServiceList, read by handler for arg1 = 1.
     */
    String data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_service);
        // Registers this activity with the application-wide App instance.
        App.getInstance().addActivity(this);
        findViews();
    }

    /**
     * Binds the title bar, the banner pager and the service entries, and routes the clicks of each
     * entry and of the left button to onClick. It then starts the ad request; it runs once, from
     * onCreate.
     */
    private void findViews() {
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        btn_left.setOnClickListener(this);
        txt_title.setText("生活服务");
        // The pager takes focus when the screen opens, in touch mode as well.
        viewPager = (ViewPager) findViewById(R.id.id_viewpager_home);
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        viewPager.requestFocusFromTouch();
        linear_fphs = (LinearLayout) findViewById(R.id.id_linear_life_service_fphs);
        linear_xcyy = (LinearLayout) findViewById(R.id.id_linear_life_service_xcyy);
        linear_jzbm = (LinearLayout) findViewById(R.id.id_linear_life_service_jzbm);
        linear_sxsg = (LinearLayout) findViewById(R.id.id_linear_life_service_sxsg);
        linear_jypx = (LinearLayout) findViewById(R.id.id_linear_life_service_jypx);
        linear_fwzs = (LinearLayout) findViewById(R.id.id_linear_life_service_fwzs);
        txt_fphs = (TextView) findViewById(R.id.id_txt_life_service_fphs);
        txt_xcyy = (TextView) findViewById(R.id.id_txt_life_service_xcyy);
        txt_jzbm = (TextView) findViewById(R.id.id_txt_life_service_jzbm);
        txt_sxsg = (TextView) findViewById(R.id.id_txt_life_service_sxsg);
        txt_jypx = (TextView) findViewById(R.id.id_txt_life_service_jypx);
        txt_fwzs = (TextView) findViewById(R.id.id_txt_life_service_fwzs);
        txt_ss = (TextView) findViewById(R.id.id_txt_life_service_ss);
        txt_ks = (TextView) findViewById(R.id.id_txt_life_service_ks);
        txt_kddh = (TextView) findViewById(R.id.id_txt_life_service_kddh);
        txt_stgd = (TextView) findViewById(R.id.id_txt_life_service_stgd);
        txt_ywxh = (TextView) findViewById(R.id.id_txt_life_service_ywxh);
        txt_cwhl = (TextView) findViewById(R.id.id_txt_life_service_cwhl);
        txt_jdwx = (TextView) findViewById(R.id.id_txt_life_service_jdwx);
        txt_bjfw = (TextView) findViewById(R.id.id_txt_life_service_bjfw);
        linear_fphs.setOnClickListener(this);
        linear_xcyy.setOnClickListener(this);
        linear_jzbm.setOnClickListener(this);
        linear_sxsg.setOnClickListener(this);
        linear_jypx.setOnClickListener(this);
        linear_fwzs.setOnClickListener(this);
        txt_ss.setOnClickListener(this);
        txt_ks.setOnClickListener(this);
        txt_kddh.setOnClickListener(this);
        txt_stgd.setOnClickListener(this);
        txt_ywxh.setOnClickListener(this);
        txt_cwhl.setOnClickListener(this);
        txt_jdwx.setOnClickListener(this);
        txt_bjfw.setOnClickListener(this);
        // The dialog stays up until handler receives a message, and it is hidden on each message
        // the thread below produces.
        UtilManager.showpProgressDialog("loading...", this);
        // The SOAP call blocks, so it runs off the main thread, and its results reach the UI only
        // through handler.
        new Thread() {
            public void run() {
                // GetAd posts its own message with arg1 = 2 before returning, so handler sees that
                // one before the message sent below.
                LifeServiceActivity.this.GetAd(
                        "AdGetList", "2");
                // This second message, arg1 = 3, matches no branch in handler and only hides the
                // progress dialog again.
                Message msg = handler.obtainMessage();
                msg.arg1 =3;
                handler.sendMessage(msg);

            }
        }.start();
    }

    /**
     * Builds the banner from viewpagerList: one page per ad with its image loaded asynchronously,
     * then one dot per page, then the adapter and the page listener. It must run on the main
     * thread after setPageImage has filled viewpagerList.
     */
    private void setImageViewPage() {
        LayoutInflater inflater = getLayoutInflater();
        // Shows the launcher icon while an image loads or if it fails, caches in memory and on
        // disk, and decodes with RGB_565, which uses two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        viewPoints = (ViewGroup) findViewById(R.id.id_viewpager_home_points);
        pagesViews = new ArrayList<View>();

        int i;
        // An empty ad list gives no pages and no dots, and the pager gets an empty adapter.
        for (i = 0; i < viewpagerList.size(); i++) {
            View pageView = inflater.inflate(
                    R.layout.viewpager_item, null);
            pagesViews.add(pageView);
            ImageView pageImage = (ImageView) pageView
                    .findViewById(R.id.id_image_viewpager_home);
            ImageLoader.getInstance().displayImage(
                    viewpagerList.get(i).get("imageUrl").toString(), pageImage,
                    options);
            // The URL is looked up through viewPager.getCurrentItem() at click time, so the row
            // used is the one currently shown.
            pageImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LifeServiceActivity.this,
                            AdvertisementDetailsActivity.class);
                    intent.putExtra("url",
                            viewpagerList.get(viewPager.getCurrentItem())
                                    .get("url").toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.bg_alpha_in,
                            R.anim.bg_alpha_out);
                }
            });
        }
        // Sized from pagesViews so there is exactly one dot per page.
        imgViews = new ImageView[pagesViews.size()];
        for (i = 0; i < pagesViews.size(); i++) {
            ImageView pointView = new ImageView(this);
            pointView.setClickable(false);
            pointView.setEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // Padding is in raw pixels, so dot spacing changes with screen density.
            pointView.setPadding(7, 7, 7, 7);
            imgViews[i] = pointView;
            // Page 0 is shown first, so only its dot starts focused; for example, with three ads
            // the dots read focused, normal, normal.
            if (i == 0) {
                imgViews[i]
                        .setImageResource(R.drawable.btn_service_list_dott_f);
            } else {
                imgViews[i]
                        .setImageResource(R.drawable.btn_service_list_dott_n);

            }
            viewPoints.addView(imgViews[i], params);
        }
        viewPager.setAdapter(new HomeViewPagerAdapter(this, pagesViews));
        viewPager.setOnPageChangeListener(new pageListener());
    }

    /**
     * Swaps dot drawables on each page change; the scroll callbacks do nothing.
     */
    private class pageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resets every dot so that only the selected one is focused; for example, selecting
            // position 2 of 3 gives normal, normal, focused. The index is valid because the dots
            // and the adapter are built from the same pagesViews.
            for (int i = 0; i < imgViews.length; i++) {
                if (position != i) {
                    imgViews[i]
                            .setImageResource(R.drawable.btn_service_list_dott_n);
                } else {
                    imgViews[position]
                            .setImageResource(R.drawable.btn_service_list_dott_f);
                }
            }

        }

    }

    /**
     * 轮播图片广告请求
     */
    public void GetAd(String methodName, String type) {
        // Builds the SOAP request. The token is derived from the same timestamp that is sent as
        // timeStamp, and uid is read from local storage. This runs on the caller's thread and
        // blocks in CoolHttpUtil.getData.
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("type", type);
        // The reply is stored before the message is sent, so handler reads the value from this
        // call.
        adData = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * Uses the same request shape as GetAd, but with userId in place of type; its reply goes into
     * data and is signalled with arg1 = 1.
     */
    public void GetServiceList(String methodName, String userId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();

        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("userId", userId);
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);

    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it handles
     * messages there. arg1 tags which request finished: 1 is the service list and 2 is the ads;
     * any other value only hides the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The dialog is hidden both at the start and at the end of each message.
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                LogTrace.i("GetServiceList", "GetServiceList", data);
                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetServiceListVO getServiceListVO = gson.fromJson(data, GetServiceListVO.class);
                    // For the service list, only failures lead to UI action: a status other than 1
                    // shows the server's message, while a successful reply is only logged.
                    if (getServiceListVO.getStatus() != 1) {
                        UtilManager.Toast(LifeServiceActivity.this, getServiceListVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(LifeServiceActivity.this, "服务器错误");
                }

            } else if (msg.arg1 == 2) {
                LogTrace.i("GetAd", "GetAd", adData);
                if (adData != null && !"".equals(adData)) {
                    Gson gson = new Gson();
                    GetAdVO getAdVO = gson.fromJson(adData, GetAdVO.class);
                    // Status 1 means success; a null list then leaves the banner unbuilt without
                    // any message.
                    if (getAdVO.getStatus() == 1) {
                        List<GetAdVO.ListEntity> listEntity = getAdVO.getList();
                        if (listEntity != null) {
                            setPageImage(listEntity);
                        }
                    } else {
                        UtilManager.Toast(LifeServiceActivity.this, getAdVO.getMsg());
                    }

                } else {
                    UtilManager.Toast(LifeServiceActivity.this, "服务器错误");
                }
            }

            UtilManager.hideProgressDialog();
        }

    };


    /**
     * Copies each ad entity into a map keyed id, imageUrl and url, keeping the server's order,
     * then builds the banner from it. Each call replaces viewpagerList.
     */
    protected void setPageImage(List<GetAdVO.ListEntity> listEntity) {
        viewpagerList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < listEntity.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", listEntity.get(i).getId());
            map.put("imageUrl", listEntity.get(i).getImageurl());
            map.put("url", listEntity.get(i).getUrl());
            viewpagerList.add(map);
        }
        setImageViewPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // One intent serves all service entries; the left-button case creates it but does not use
        // it.
        Intent intent = new Intent(this, LifeServiceListActivity.class);
        // Each service entry passes its display title and an id string from "1" to "14" to the
        // list screen, and the fade animation is applied after each start.
        switch (v.getId()) {
            // The title-bar left button closes this screen with the same fade animation.
            case R.id.top_left_btn:
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_life_service_fphs:
                intent.putExtra("title", "废品回收");
                intent.putExtra("id", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_life_service_xcyy:
                intent.putExtra("title", "洗车预约");
                intent.putExtra("id", "2");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_life_service_jzbm:
                intent.putExtra("title", "家政保姆");
                intent.putExtra("id", "3");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_life_service_sxsg:
                intent.putExtra("title", "生鲜水果");
                intent.putExtra("id", "4");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_life_service_jypx:
                intent.putExtra("title", "教育培训");
                intent.putExtra("id", "5");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_linear_life_service_fwzs:
                intent.putExtra("title", "房屋租售");
                intent.putExtra("id", "6");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            // The text entries from here on behave like the LinearLayout entries above, continuing
            // the id sequence from "7".
            case R.id.id_txt_life_service_ss:
                intent.putExtra("title", "送水");
                intent.putExtra("id", "7");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_life_service_ks:
                intent.putExtra("title", "开锁");
                intent.putExtra("id", "8");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_life_service_kddh:
                intent.putExtra("title", "快递电话");
                intent.putExtra("id", "9");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_life_service_stgd:
                intent.putExtra("title", "疏通管道");
                intent.putExtra("id", "10");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_life_service_ywxh:
                intent.putExtra("title", "衣物洗护");
                intent.putExtra("id", "11");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_life_service_cwhl:
                intent.putExtra("title", "宠物护理");
                intent.putExtra("id", "12");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_life_service_jdwx:
                intent.putExtra("title", "家电维修");
                intent.putExtra("id", "13");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_life_service_bjfw:
                intent.putExtra("title", "搬家服务");
                intent.putExtra("id", "14");
                startActivity(intent);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;

        }


    }

}
