/*
 * Shows one neighbor-help request fetched from a SOAP service, along with its first page of
 * comments, and lets the user comment or reply, sign up to help, open the sign-up list, or delete
 * the request. Every network call runs on a new Thread. One of the request methods stores the raw
 * JSON reply in a field and posts a message whose arg1 names the call, and then the thread posts
 * arg1 3 as well. The handler is created on the main thread, parses that JSON with Gson and
 * updates the views. It hides the progress dialog on every message, so the trailing arg1 3 message
 * only does that. The help id from the launching intent, isMine, status and the reply-target
 * fields are shared between the click listeners and the handler.
 */
package com.dramero.louyu.activity.neighborhelp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dramero.louyu.R;
import com.dramero.louyu.adapter.CommentsListViewAdapter;
import com.dramero.louyu.app.App;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.view.CircularImage;
import com.dramero.louyu.view.ExpandableListViewOrGridView;
import com.dramero.louyu.vo.GetHelpCommentsVO;
import com.dramero.louyu.vo.GetHelpDetailsVO;
import com.dramero.louyu.vo.NeighborHelpVO;
import com.dramero.louyu.vo.PublicVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NeighborHelpDetailsActivity extends Activity implements View.OnClickListener {
    private TextView btn_left;
    private TextView btn_right;
    private TextView txt_title;
    private LinearLayout linear_details;
    private CircularImage image_head;
    private TextView txt_name;
    private TextView txt_time;
    private TextView txt_from;
    private TextView txt_tag;
    private TextView txt_money;
    private TextView txt_content;
    private TextView txt_help;
    private TextView txt_comments;
    private TextView txt_all_comments;
    private EditText et_comments;
    private ListView xlistview_comments;
    /**
     * Stays null until the first comment list with status 1 and a non-null list arrives; the item
     * click listener reads its rows by position.
     */
    private List<Map<String, Object>> list_comments;
    private CommentsListViewAdapter adapter_comments;

    private PopupWindow pop;
    private String id;
    /**
     * Holds "0" until the details arrive, then takes the server's value; onClick opens the sign-up
     * popup only while it equals "0", and otherwise opens the sign-up list.
     */
    private String isMine = "0";
    /**
     * Copied from the "from" intent extra, so it is null when the extra is absent; the delete
     * handler compares with "1".equals(from), so null takes the "louyu.help.delete" branch.
     */
    private String from = "";

    /**
     * Request state from the details reply, passed on to HelpSignedPersonsActivity; null until the
     * details have loaded.
     */
    private String status;

    /**
     * On the "louyu.help.person.selected" broadcast, reloads the details off the main thread, so
     * isMine, status and the button states come from the server again; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread() {
                public void run() {
                    getHelpDetails("HelpGetInfo", id);
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    };

    /**
     * content is the text actually sent; userId and commentId stay "0" for a top-level comment and
     * otherwise hold the clicked comment's author and id; name is the nickname put into the
     * "回复name: " prefix and stripped again before sending.
     */
    private String content = "";
    private String userId = "0";
    private String name = "";
    private String commentId = "0";

    /**
     * Raw JSON from HelpGetInfo, written on a worker thread by getHelpDetails and read by the
     * handler for arg1 1.
     */
    String data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor_help_details);
        App.getInstance().addActivity(this);
        // The help id is sent as helpId in every request this screen makes.
        id = getIntent().getStringExtra("id");
        from = getIntent().getStringExtra("from");
        // Registered before findViews starts the first loads, and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("louyu.help.person.selected");
        registerReceiver(broadcastReceiver, filter);
        findViews();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void findViews() {
        btn_left = (TextView) findViewById(R.id.top_left_btn);
        btn_right = (TextView) findViewById(R.id.top_right_btn);
        txt_title = (TextView) findViewById(R.id.top_title);
        btn_left.setOnClickListener(this);
        txt_title.setText("需求详情");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("删除");
        btn_right.setOnClickListener(this);
        linear_details = (LinearLayout) findViewById(R.id.id_linear_help_details);
        txt_name = (TextView) findViewById(R.id.id_txt_neighbor_help_details_name);
        txt_time = (TextView) findViewById(R.id.id_txt_neighbor_help_details_time);
        txt_from = (TextView) findViewById(R.id.id_txt_neighbor_help_details_from);
        txt_content = (TextView) findViewById(R.id.id_txt_neighbor_help_details_content);
        txt_tag = (TextView) findViewById(R.id.id_txt_neighbor_help_details_tag);
        txt_money = (TextView) findViewById(R.id.id_txt_neighbor_help_details_money);
        txt_help = (TextView) findViewById(R.id.id_txt_neighbor_help_details_help);
        txt_comments = (TextView) findViewById(R.id.id_txt_help_details_comments);
        txt_all_comments = (TextView) findViewById(R.id.id_txt_help_details_all_comments);
        et_comments = (EditText) findViewById(R.id.id_edit_help_details_comments);
        image_head = (CircularImage) findViewById(R.id.id_image_neighbor_help_details_head);
        txt_comments.setOnClickListener(this);
        txt_help.setOnClickListener(this);
        txt_all_comments.setOnClickListener(this);

        // The avatar takes focus at start, so the comment EditText does not hold it when the
        // screen opens.
        image_head.setFocusable(true);
        image_head.setFocusableInTouchMode(true);
        image_head.requestFocus();

        xlistview_comments = (ListView) findViewById(R.id.id_xlistview_neighbor_help_details_comments);
        adapter_comments = new CommentsListViewAdapter(this);
        xlistview_comments.setAdapter(adapter_comments);
        xlistview_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the map keys that setCommentsData writes, so a key renamed there must be
                // renamed here too.
                userId = list_comments.get(position).get("userId").toString();
                name = list_comments.get(position).get("nickname").toString();
                commentId = list_comments.get(position).get("id").toString();
                // only reply to comments written by other users
                if (!userId.equals(SPUtil.getDataFromLoacl(NeighborHelpDetailsActivity.this, "uid"))) {
                    et_comments.setText("回复" + name + ": ");
                } else {
                    // Clicking your own comment resets only userId; name and commentId keep the
                    // clicked values, and the input text is left as it was.
                    userId = "0";
                }
            }
        });

        // One dialog covers two parallel requests, and the first message to arrive from either
        // thread hides it.
        UtilManager.showpProgressDialog("loading...", this);
        new Thread() {
            public void run() {
                getHelpDetails("HelpGetInfo", id);
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
        new Thread() {
            public void run() {
                // lastId "0" and pageSize "10" ask for the first page of ten comments; the full
                // list opens in HelpDetailsAllCommentsActivity.
                HelpGetCommentList("HelpGetCommentList", id, "0", "10");
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Raw JSON from AddReply, Help, DeleteHelp and HelpGetCommentList, written on worker threads
     * and read by the handler for arg1 2, 4, 5 and 6.
     */
    String replyData = null;
    String helpData = null;
    String deleteData = null;
    String commentsData = null;

    /**
     * Dispatches on arg1: 1 details, 2 comment posted, 4 sign-up, 5 delete, 6 comment list; 3 and
     * any other value only hide the dialog. A null or empty reply shows "服务器错误", and a status
     * other than 1 usually shows the server's msg.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UtilManager.hideProgressDialog();
            if (msg.arg1 == 1) {
                LogTrace.i("getHelpDetails", "getHelpDetails", data);
                if (data != null && !"".equals(data)) {
                    Gson gson = new Gson();
                    GetHelpDetailsVO getHelpDetailsVO = gson.fromJson(data, GetHelpDetailsVO.class);
                    // Status 1 marks success; any other value shows the server's msg and leaves
                    // the views unchanged.
                    if (getHelpDetailsVO.getStatus() == 1) {
                        GetHelpDetailsVO.ModelEntity modelEntity = getHelpDetailsVO.getModel();
                        txt_name.setText(modelEntity.getNickName());
                        txt_content.setText(modelEntity.getContent());
                        txt_from.setText(modelEntity.getRoom());
                        txt_time.setText(modelEntity.getTm());
                        txt_tag.setText(modelEntity.getType());
                        status = modelEntity.getState();

                        // The price and the state text appear on two lines; for example, a price
                        // of "20" gives "￥20" on the first line and the getStatedec() text below
                        // it.
                        txt_money.setText("￥" + modelEntity.getPrice() + "\n" + modelEntity.getStatedec());

                        // isMine decides in onClick whether txt_help opens the sign-up popup or
                        // the sign-up list.
                        isMine = modelEntity.getIsMine();

                        // The launcher icon is shown while the image loads and when it fails; the
                        // image is cached in memory and on disk and decoded as RGB_565.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.ic_launcher) // resource or
                                                                            // drawable
                                .showImageOnFail(R.drawable.ic_launcher) // resource or drawable
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance().displayImage(modelEntity.getHeadImage(), image_head, options);

                        // The owner sees the sign-up list button and the delete button. For anyone
                        // else, delete is hidden and "我要帮忙" shows only while the state is "0".
                        if (modelEntity.getIsMine().equals("1")) {
                            txt_help.setText("查看报名人员");
                            btn_right.setVisibility(View.VISIBLE);
                        } else {
                            btn_right.setVisibility(View.INVISIBLE);
                            if (modelEntity.getState().equals("0")) {
                                txt_help.setVisibility(View.VISIBLE);
                                txt_help.setText("我要帮忙");
                            } else {
                                txt_help.setVisibility(View.INVISIBLE);
                            }
                        }

                    } else {
                        UtilManager.Toast(NeighborHelpDetailsActivity.this, getHelpDetailsVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(NeighborHelpDetailsActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 2) {
                LogTrace.i("AddReply", "AddReply", replyData);
                if (replyData != null && !"".equals(replyData)) {
                    Gson gson = new Gson();
                    PublicVO publicVO = gson.fromJson(replyData, PublicVO.class);
                    if (publicVO.getStatus() == 1) {
                        LogTrace.i("reply", "reply", "成功");
                        // After a successful post, the input is cleared, the keyboard is hidden
                        // and the first page of comments is reloaded so the new comment appears.
                        et_comments.setText("");
                        UtilManager.hintKbTwo(NeighborHelpDetailsActivity.this);
                        new Thread() {
                            public void run() {
                                HelpGetCommentList("HelpGetCommentList", id, "0", "10");
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        UtilManager.Toast(NeighborHelpDetailsActivity.this, publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(NeighborHelpDetailsActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 4) {
                LogTrace.i("Help", "Help", helpData);
                if (helpData != null && !"".equals(helpData)) {
                    Gson gson = new Gson();
                    NeighborHelpVO neighborHelpVO = gson.fromJson(helpData, NeighborHelpVO.class);
                    if (neighborHelpVO.getStatus() == 1) {
                        UtilManager.Toast(NeighborHelpDetailsActivity.this, "报名成功");
                        // On a successful sign-up, further taps on txt_help are stopped, but its
                        // text and isMine are left unchanged.
                        txt_help.setClickable(false);
                    } else {
                        UtilManager.Toast(NeighborHelpDetailsActivity.this, neighborHelpVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(NeighborHelpDetailsActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 5) {
                LogTrace.i("DeleteHelp", "DeleteHelp", deleteData);
                if (deleteData != null && !"".equals(deleteData)) {
                    Gson gson = new Gson();
                    PublicVO publicVO = gson.fromJson(deleteData, PublicVO.class);
                    if (publicVO.getStatus() == 1) {
                        UtilManager.Toast(NeighborHelpDetailsActivity.this, "删除成功");
                        // "1" in from sends "louyu.myhelp.delete"; anything else, null included,
                        // sends "louyu.help.delete". Both paths then close the screen.
                        if ("1".equals(from)) {
                            Intent intent = new Intent("louyu.myhelp.delete");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Intent intent = new Intent("louyu.help.delete");
                            sendBroadcast(intent);
                            finish();
                        }
                    } else {
                        UtilManager.Toast(NeighborHelpDetailsActivity.this, publicVO.getMsg());
                    }
                } else {
                    UtilManager.Toast(NeighborHelpDetailsActivity.this, "服务器错误");
                }
            } else if (msg.arg1 == 6) {
                LogTrace.i("HelpGetCommentList", "HelpGetCommentList", commentsData);
                if (commentsData != null && !"".equals(commentsData)) {
                    Gson gson = new Gson();
                    GetHelpCommentsVO getHelpCommentsVO = gson.fromJson(commentsData, GetHelpCommentsVO.class);
                    // With status 1 and a list, the rows are replaced and the all-comments link is
                    // shown; with status 1 and a null list, nothing changes; any other status
                    // hides the link without a toast.
                    if (getHelpCommentsVO.getStatus() == 1) {
                        List<GetHelpCommentsVO.ListEntity> listEntities = getHelpCommentsVO.getList();
                        if (listEntities != null) {
                            setCommentsData(listEntities);
                            txt_all_comments.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txt_all_comments.setVisibility(View.GONE);
                    }
                } else {
                    UtilManager.Toast(NeighborHelpDetailsActivity.this, "服务器错误");
                }
            }
        }
    };

    /**
     * Builds a fresh row list on each call, replacing the previous one, and hands it to the
     * adapter. "name" becomes "Ann 回复 Bo" when the comment has a toUserName of "Bo" and a nickname
     * of "Ann", and is just "Ann" otherwise. "nickname" is kept separately because the reply
     * prefix uses it.
     */
    public void setCommentsData(List<GetHelpCommentsVO.ListEntity> listEntities) {
        list_comments = new ArrayList<>();
        for (int i = 0; i < listEntities.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", listEntities.get(i).getId());
            if (listEntities.get(i).getToUserName() != null) {
                map.put("name", listEntities.get(i).getNickname() + " 回复 " + listEntities.get(i).getToUserName());
            } else {
                map.put("name", listEntities.get(i).getNickname());
            }
            map.put("nickname", listEntities.get(i).getNickname());
            map.put("time", listEntities.get(i).getTm());
            map.put("comments", listEntities.get(i).getContent());
            map.put("imageurl", listEntities.get(i).getHeadImg());
            map.put("userId", listEntities.get(i).getUserid());
            list_comments.add(map);
        }
        adapter_comments.setList(list_comments);
        adapter_comments.notifyDataSetChanged();
        // Runs after notifyDataSetChanged, so the height helper sees the new rows.
        ExpandableListViewOrGridView.setListViewHeightBasedOnChildren(xlistview_comments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                // The screen closes with the same fade animation used when opening the other
                // screens.
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.top_right_btn:
                initPopwindowDelete();
                break;
            case R.id.id_txt_help_details_comments:
                // Empty input is ignored with no message.
                if (!TextUtils.isEmpty(et_comments.getText().toString())) {
                    // Text without the "回复" prefix is a top-level comment, so both target ids are
                    // reset to "0".
                    if (!et_comments.getText().toString().startsWith("回复")) {
                        userId = "0";
                        commentId = "0";
                        content = et_comments.getText().toString();
                    } else {
                        // Removes the prefix without its trailing space. With name "Li", "回复Li:
                        // thanks" becomes " thanks". If the prefix no longer matches the current
                        // name, the text is sent as typed.
                        content = et_comments.getText().toString().replace("回复" + name + ":", "");
                    }
                    // Nothing is sent when stripping the prefix leaves no text but the space.
                    if (!TextUtils.isEmpty(content.trim())) {
                        UtilManager.showpProgressDialog("loading...", this);
                        new Thread() {
                            public void run() {
                                // userId is sent as toUserID, and both are "0" for a top-level
                                // comment.
                                AddReply("HelpPublishComment", id, content, userId, commentId);
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
                break;
            case R.id.id_txt_help_details_all_comments:
                Intent intent2 = new Intent(this, HelpDetailsAllCommentsActivity.class);
                intent2.putExtra("id", id);
                startActivity(intent2);
                overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                break;
            case R.id.id_txt_neighbor_help_details_help:
                // A non-owner gets the sign-up form; the owner opens the sign-up list with this id
                // and the saved status.
                if (isMine.equals("0")) {
                    initPopwindow();
                } else {
                    Intent intent = new Intent(this, HelpSignedPersonsActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("status", status);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bg_alpha_in, R.anim.bg_alpha_out);
                }
                break;
        }
    }

    /**
     * Blocks on the network, so it is called only from worker threads here. The same timeStamp
     * value is passed to getToken and sent as timeStamp, and helpId is the id from the intent. The
     * result is posted as arg1 1.
     */
    public void getHelpDetails(String methodName, String helpId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("helpId", helpId);
        // Whatever CoolHttpUtil.getData returns is stored, and the handler treats null or empty as
        // a server error.
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    /**
     * Posts a comment or reply; toUserID and commentId are "0" for a top-level comment. It blocks
     * on the network and posts arg1 2, after which the handler reloads the comments.
     */
    public void AddReply(String methodName, String helpId, String content, String toUserID, String commentId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("helpId", helpId);
        rpc.addProperty("content", content);
        rpc.addProperty("toUserID", toUserID);
        rpc.addProperty("commentId", commentId);
        replyData = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * Signs the current user up for the request with an optional message and a phone number; the
     * result is posted as arg1 4.
     */
    public void Help(String methodName, String helpId, String content, String phone) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("helpId", helpId);
        rpc.addProperty("content", content);
        rpc.addProperty("phone", phone);
        helpData = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 4;
        handler.sendMessage(msg);
    }

    /**
     * Deletes the request; on success, the handler broadcasts a delete intent chosen by from and
     * closes the screen. The result is posted as arg1 5.
     */
    public void DeleteHelp(String methodName, String helpId) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("helpId", helpId);
        deleteData = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 5;
        handler.sendMessage(msg);
    }

    /**
     * lastId and pageSize are sent as strings; here they are always "0" and "10". The result is
     * posted as arg1 6.
     */
    public void HelpGetCommentList(String methodName, String helpId, String lastId, String pageSize) {
        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        long timeStamp = System.currentTimeMillis();
        rpc.addProperty("token", UtilManager.getToken(getApplicationContext(), timeStamp + ""));
        rpc.addProperty("uid", SPUtil.getDataFromLoacl(getApplicationContext(), "uid"));
        rpc.addProperty("timeStamp", timeStamp + "");
        rpc.addProperty("helpId", helpId);
        rpc.addProperty("lastId", lastId);
        rpc.addProperty("pageSize", pageSize);
        commentsData = CoolHttpUtil.getData(methodName, rpc);
        Message msg = handler.obtainMessage();
        msg.arg1 = 6;
        handler.sendMessage(msg);
    }

    /**
     * Confirm dismisses the popup, shows the progress dialog and runs HelpDel on a worker thread;
     * cancel only dismisses. Each call stores a new PopupWindow in pop, and both listeners dismiss
     * whatever pop holds when they run.
     */
    public void initPopwindowDelete() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_item_neighbor_help_delete, null);
        TextView txt_confirm = (TextView) view.findViewById(R.id.id_txt_pop_item_personal_confirm);
        TextView txt_cancel = (TextView) view.findViewById(R.id.id_txt_pop_personal_cancel);
        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                UtilManager.showpProgressDialog("loading...", NeighborHelpDetailsActivity.this);
                new Thread() {
                    public void run() {
                        DeleteHelp("HelpDel", id);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 3;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Covers the whole screen, is centred on linear_details, and is focusable so it takes
        // input.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(linear_details, Gravity.CENTER, 0, 0);
    }

    /**
     * The sign-up form requires a phone number, while the message may be empty. It shares the pop
     * field with the delete popup, so each call replaces whatever pop held before.
     */
    public void initPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_item_neighbor_help_in, null);
        TextView txt_edit = (TextView) view.findViewById(R.id.id_txt_pop_personal_info_edit);
        TextView txt_confirm = (TextView) view.findViewById(R.id.id_txt_pop_item_personal_confirm);
        final EditText et_content = (EditText) view.findViewById(R.id.id_edit_pop_personal_info_content);
        final EditText et_phone = (EditText) view.findViewById(R.id.id_edit_pop_personal_info_phone);
        TextView txt_cancel = (TextView) view.findViewById(R.id.id_txt_pop_personal_cancel);
        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the phone check, so an empty phone shows "请输入联系电话" with
                // the form already gone, and whatever was typed is lost.
                pop.dismiss();
                if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                    UtilManager.showpProgressDialog("loading...", NeighborHelpDetailsActivity.this);
                    new Thread() {
                        public void run() {
                            // The message and phone are read from the popup's EditTexts when the
                            // worker thread runs, after the popup has been dismissed.
                            Help("HelpEnroll", id, et_content.getText().toString(), et_phone.getText().toString());
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    UtilManager.Toast(NeighborHelpDetailsActivity.this, "请输入联系电话");
                }
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Same full-screen, focusable setup as the delete popup, anchored on linear_details.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(linear_details, Gravity.CENTER, 0, 0);
    }
}
