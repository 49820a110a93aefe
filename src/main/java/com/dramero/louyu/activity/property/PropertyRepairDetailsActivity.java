/*
 * Shows one property repair request, loaded by the id in the launching intent, and lets the user
 * rate it. getRepairDetails and AddAdvice run on worker threads, store the raw JSON reply in data
 * or adData, then post a message whose arg1 picks the branch in the shared handler (1 for details,
 * 2 for a rating). The handler runs on the main thread, hides the progress dialog on every message
 * and fills the views. onResume reloads the details each time the screen returns, and a successful
 * rating triggers one more reload.
 */
package com.dramero.louyu.activity.property;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.PropertyRepairImageGridviewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.CircularImage;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.GetRepairDetailsVO;
import com.dramero.louyu.vo.PublicVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PropertyRepairDetailsActivity extends Activity {


    private TextView btn_left, btn_right, txt_title, txt_name, txt_from, txt_time, txt_status, txt_status2, txt_content;
    private CircularImage imageView;
    private Button btn_scoles;
    private GridView mImgGridView;
    private PropertyRepairImageGridviewAdapter adapter;
    private ArrayList<String> imageArrayList;
    /**
     * linear_get and linear_ok are progress rows the handler reveals depending on the repair
     * state; linear_repair_details is the anchor for the rating popup.
     */
    private LinearLayout linear_repair_details, linear_get, linear_sended, linear_ok;
    private TextView txt_ok_time, txt_get, txt_sended, txt_deal_time, txt_sended_time;
    private RatingBar rt_scoles;
    private ImageView image_get, image_sended;

    /**
     * PopupWindow对象
     */
    private PopupWindow pop;

    /**
     * Repair id from the intent, sent as repairId both when loading details and when submitting a
     * rating.
     */
    private String id;
    /**
     * Raw RepairGetInfo reply, written on a worker thread before the arg1 1 message is posted and
     * read only inside the handler.
     */
    String data = null;
    /**
     * Raw RepairEvaluate reply, written and read the same way as data but paired with arg1 2.
     */
    String adData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_repair_details);
        App.getInstance().addActivity(this);
        // getStringExtra gives null when the extra is absent, and that null is then sent unchanged
        // as repairId.
        id = getIntent().getStringExtra("id");
        findViews();
    }


    private void findViews() {
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        txt_title.setText("报修详情");
        btn_scoles = (Button) findViewById(R.id.id_btn_property_repair_scoles);
        mImgGridView = (GridView) findViewById(R.id.id_gridview_property_repair_details);

        txt_name = (TextView) findViewById(R.id.id_txt_perperty_repair_name);
        txt_from = (TextView) findViewById(R.id.id_txt_perperty_repair_from);
        txt_time = (TextView) findViewById(R.id.id_txt_property_repair_time);
        txt_status = (TextView) findViewById(R.id.id_txt_property_repair_status);
        txt_status2 = (TextView) findViewById(R.id.id_txt_property_repair_status2);
        txt_content = (TextView) findViewById(R.id.id_txt_property_repair_content);
        imageView = (CircularImage) findViewById(R.id.id_image_property_repair_head);
        mImgGridView = (GridView) findViewById(R.id.id_gridview_property_repair_details);
        linear_repair_details = (LinearLayout) findViewById(R.id.id_linear_repair_details);
        linear_get = (LinearLayout) findViewById(R.id.id_linear_repair_details_get);
        linear_ok = (LinearLayout) findViewById(R.id.id_linear_repair_details_ok);
        linear_sended = (LinearLayout) findViewById(R.id.id_linear_repair_details_sended);
        txt_ok_time = (TextView) findViewById(R.id.id_txt_listitem_details_ok_time);
        txt_sended_time = (TextView) findViewById(R.id.id_txt_listitem_details_sended_time);
        rt_scoles = (RatingBar) findViewById(R.id.id_rbt_repair_details);
        image_get = (ImageView) findViewById(R.id.id_image_listitem_neighbor_get);
        image_sended = (ImageView) findViewById(R.id.id_image_listitem_neighbor_sended);
        txt_get = (TextView) findViewById(R.id.id_txt_listitem_neighbor_get);
        txt_deal_time = (TextView) findViewById(R.id.id_txt_listitem_neighbor_time);
        txt_sended = (TextView) findViewById(R.id.id_txt_listitem_neighbor_sended);

        adapter = new PropertyRepairImageGridviewAdapter(this);
        mImgGridView.setAdapter(adapter);
        // The grid stays hidden until a reply reports an image count other than "0".
        mImgGridView.setVisibility(View.GONE);
        // The handler decides later whether this button is visible, based on isEvaluate.
        btn_scoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopwindow();
            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of onCreate refreshes the status whenever the screen comes back;
        // the first message the handler receives hides this dialog.
        UtilManager.showpProgressDialog("loading...", PropertyRepairDetailsActivity.this);
        new Thread() {
            public void run() {
                getRepairDetails("RepairGetInfo", id);
                // getRepairDetails has already posted its arg1 1 message by now; this arg1 3
                // message matches no branch and only hides the dialog again.
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }


    /**
     * Created on the main thread, so handleMessage runs there even though every message is sent
     * from a worker thread; views are therefore updated only here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                LogTrace.i("getRepairDetails", "getRepairDetails", data);
                // A null or empty reply shows the server error toast instead of parsing.
                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetRepairDetailsVO vo = gson.fromJson(data, GetRepairDetailsVO.class);
                    // Status 1 means success; any other status shows the server's msg text as a
                    // toast.
                    if (vo.getStatus() == 1) {
                        GetRepairDetailsVO.ModelEntity m = vo.getModel();
                        txt_name.setText(m.getNickName());
                        txt_from.setText(m.getRoom());
                        txt_content.setText(m.getContent());
                        txt_status.setText(m.getStatedec());
                        txt_status2.setText(m.getStatedec());
                        // The completed label "已完成" gets the repair_txt colour, and every other
                        // status description is shown in orange.
                        if (m.getStatedec().equals("已完成")) {
                            txt_status.setTextColor(getResources().getColor(R.color.repair_txt));
                            txt_status2.setTextColor(getResources().getColor(R.color.repair_txt));

                        } else {
                            txt_status.setTextColor(getResources().getColor(R.color.orange));
                            txt_status2.setTextColor(getResources().getColor(R.color.orange));
                        }
                        txt_time.setText(m.getTm());
                        // The submission time fills both the header time and the time on the sent
                        // step.
                        txt_sended_time.setText(m.getTm());
                        // State "0" only marks the sent step green; "1" also shows the accepted
                        // row with its text and time; "2" and "3" additionally show the finished
                        // row, finish time and score. Any other state leaves the rows as the
                        // layout defines them.
                        if (m.getState().equals("0")) {

                            image_sended.setImageResource(R.drawable.bg_property_repair_green);
                            txt_sended.setTextColor(getResources().getColor(R.color.repair_txt));
                        } else if (m.getState().equals("1")) {
                            txt_get.setText(m.getDealStr());
                            txt_deal_time.setText(m.getDealTime());
                            linear_get.setVisibility(View.VISIBLE);
                            txt_get.setTextColor(getResources().getColor(R.color.repair_txt));
                            image_get.setImageResource(R.drawable.bg_property_repair_green);
                        } else if (m.getState().equals("2")) {

                            txt_get.setText(m.getDealStr());
                            txt_deal_time.setText(m.getDealTime());
                            linear_get.setVisibility(View.VISIBLE);
                            linear_ok.setVisibility(View.VISIBLE);
                            // The rating button is shown only while isEvaluate is "0"; any other
                            // value hides it.
                            if (m.getIsEvaluate().equals("0")) {
                                btn_scoles.setVisibility(View.VISIBLE);
                            } else {
                                btn_scoles.setVisibility(View.GONE);
                            }
                            txt_ok_time.setText(m.getFinishTime());
                            // The score arrives as text, so "4" becomes 4.0 stars and "3.5"
                            // becomes 3.5; a non-numeric string makes Float.valueOf throw
                            // NumberFormatException.
                            rt_scoles.setRating(Float.valueOf(m.getScore()));

                        } else if (m.getState().equals("3")) {

                            txt_get.setText(m.getDealStr());
                            txt_deal_time.setText(m.getDealTime());
                            linear_get.setVisibility(View.VISIBLE);
                            linear_ok.setVisibility(View.VISIBLE);
                            if (m.getIsEvaluate().equals("0")) {
                                btn_scoles.setVisibility(View.VISIBLE);
                            } else {
                                btn_scoles.setVisibility(View.GONE);
                            }
                            txt_ok_time.setText(m.getFinishTime());
                            rt_scoles.setRating(Float.valueOf(m.getScore()));
                        }
                        // imageNum is compared as text, so only "0" hides the grid; with any other
                        // count, a null image list leaves the adapter's previous URLs in place.
                        if (!m.getImageNum().equals("0")) {
                            mImgGridView.setVisibility(View.VISIBLE);
                            List<GetRepairDetailsVO.ModelEntity.ImageListEntity> images = m.getImageList();
                            if (images != null) {
                                setData(images);
                            }
                        } else {
                            mImgGridView.setVisibility(View.GONE);
                        }

                        //载入图片
                        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
                                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565).build();
                        // The launcher icon shows while loading and on failure; the image is
                        // cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead
                        // of ARGB_8888's 4.
                        ImageLoader.getInstance().displayImage(m.getHeadImage(), imageView, options);
                    } else {

                        UtilManager.Toast(PropertyRepairDetailsActivity.this, vo.getMsg());
                    }
                } else {
                    UtilManager.Toast(PropertyRepairDetailsActivity.this, "服务器错误");

                }
            } else if (msg.arg1 == 2) {
                // arg1 2 carries the reply to a rating submission.
                LogTrace.i("AddAdvice", "AddAdvice", adData);
                if (adData != null && !"".equals(adData)) {
                    Gson gson = new Gson();
                    PublicVO vo = gson.fromJson(adData, PublicVO.class);
                    if (vo.getStatus() == 1) {
                        UtilManager.Toast(PropertyRepairDetailsActivity.this, "评分成功");
                        // Reloading after a successful rating lets the status, finished row and
                        // button visibility reflect the new evaluation; this reload opens no
                        // progress dialog.
                        new Thread() {
                            public void run() {
                                getRepairDetails("RepairGetInfo", id);
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }

                            ;
                        }.start();
                    } else {

                        UtilManager.Toast(PropertyRepairDetailsActivity.this, vo.getMsg());
                    }
                } else {
                    UtilManager.Toast(PropertyRepairDetailsActivity.this, "服务器错误");

                }

            }
        }
    };

    /**
     * Copies each image URL in list order into a fresh list, swaps it into the adapter, refreshes
     * the grid, then lets the helper recompute the grid height from its children.
     */
    public void setData(List<GetRepairDetailsVO.ModelEntity.ImageListEntity> images) {
        imageArrayList = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            imageArrayList.add(images.get(i).getImageUrl().toString());
        }
        adapter.setImageArrayList(imageArrayList);
        adapter.notifyDataSetChanged();
        ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(mImgGridView, 3);
    }


    /**
     * Blocks on CoolHttpUtil.getData, and every call here comes from a worker thread. The same
     * timestamp string is used for the token and for timeStamp, so the two fields always match.
     */
    public void getRepairDetails(String methodname, String repairId) {
        SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, methodname);
        long timestamp = System.currentTimeMillis();
        request.addProperty("token", UtilManager.getToken(getApplicationContext(), timestamp + ""));
        request.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        request.addProperty("timeStamp", timestamp + "");
        request.addProperty("repairId", repairId);
        data = CoolHttpUtil.getData(methodname, request);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    /**
     * Same request pattern as getRepairDetails, plus the comment text and the score as a string;
     * the reply goes to adData with arg1 2.
     */
    public void AddAdvice(String methodname, String repairId, String content, String score) {
        SoapObject request = new SoapObject(CoolHttpUtil.nameSpace, methodname);
        long timestamp = System.currentTimeMillis();
        request.addProperty("token", UtilManager.getToken(getApplicationContext(), timestamp + ""));
        request.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        request.addProperty("timeStamp", timestamp + "");
        request.addProperty("repairId", repairId);
        request.addProperty("content", content);
        request.addProperty("score", score);
        adData = CoolHttpUtil.getData(methodname, request);
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * 维修评分pop
     */
    public void initPopwindow() {
        View popView = LayoutInflater.from(PropertyRepairDetailsActivity.this).inflate(R.layout.pop_item_comments_service_details, null);
        final RatingBar rtb = (RatingBar) popView.findViewById(R.id.id_rbt_pop_service_details);
        TextView txt_confirm = (TextView) popView.findViewById(R.id.id_txt_pop_sign_in_confirm);
        final EditText et_content = (EditText) popView.findViewById(R.id.id_edit_sign_in_activities_content);
        TextView txt_cancel = (TextView) popView.findViewById(R.id.id_txt_pop_sign_in_cancel);
        txt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before validation, so a zero rating shows the toast and the
                // user must press the rate button again.
                pop.dismiss();
                if (rtb.getRating() > 0) {
                    UtilManager.showpProgressDialog("loading...", PropertyRepairDetailsActivity.this);
                    new Thread() {
                        public void run() {
                            // The rating is read when the thread runs and turned into text by
                            // float concatenation, so 4 stars is sent as "4.0".
                            AddAdvice("RepairEvaluate", id, et_content.getText().toString(), rtb.getRating() + "");
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                        }

                        ;
                    }.start();
                } else {
                    UtilManager.Toast(PropertyRepairDetailsActivity.this, "评分需大于0");
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // A full-screen, focusable popup lets the EditText take input; it is centred over the
        // detail layout.
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(linear_repair_details, Gravity.CENTER, 0, 0);
    }

}
