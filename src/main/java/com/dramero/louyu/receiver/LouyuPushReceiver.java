/*
 * Handles push broadcasts by switching on the bundle's int "action". Action 10001 reads a byte
 * payload and opens NotificationActivity. Action 10002 saves the delivered client id locally and
 * uploads it from a worker thread. UpdateUserClientId makes a blocking SOAP call through
 * CoolHttpUtil, stores the reply in the shared field data and posts arg1 = 1 to handler; the
 * thread then posts arg1 = 3. Both messages come from one thread to one handler, so handleMessage
 * first parses data as SendSmsCodeVO and then hides the progress dialog.
 */
package com.dramero.louyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.dramero.louyu.activity.notification.NotificationActivity;
import com.dramero.louyu.common.CoolHttpUtil;
import com.dramero.louyu.common.LogTrace;
import com.dramero.louyu.common.SPUtil;
import com.dramero.louyu.common.UtilManager;
import com.dramero.louyu.vo.SendSmsCodeVO;

import org.ksoap2.serialization.SoapObject;

public class LouyuPushReceiver extends BroadcastReceiver {
    private String TAG = "PushReceiver";
    /**
     * Set by onReceive and read later on the worker thread to build the token and read uid, so
     * onReceive must run before UpdateUserClientId.
     */
    private Context context;
    /**
     * Written by UpdateUserClientId on the worker thread and read by handleMessage after the arg1
     * = 1 message; the local variable of the same name in case 10001 never touches it.
     */
    String data = null;
    private static final int UpdateCid = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the receiver,
     * which is where handleMessage runs.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 = 1 follows the SOAP call; when the reply is null or empty, nothing is parsed
            // or logged.
            if (msg.arg1 == 1) {
                LogTrace.i("pushregister", "pushregister", data);
                if(data == null || "".equals(data)){

                }else{
                    Gson gson  = new Gson();
                    SendSmsCodeVO info= gson.fromJson(data,SendSmsCodeVO.class);
                    // Status 1 counts as success; any other value is logged as failure, including
                    // 0, which is also what a reply without a status key gives.
                    if(info.getStatus() == 1){
                        Log.d("LouyuPushReceiver","clientid成功");
                    }else {
                        Log.d("LouyuPushReceiver","clientid失败");
                    }
                }
            } else if(msg.arg1==3)
                UtilManager.hideProgressDialog();
        }

    };
    /**
     * 推送消息接口回调
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in the field so the thread started in case 10002 can reach preferences and build
        // the token.
        this.context = context;
        Bundle bundle = intent.getExtras();


                // getInt returns 0 when "action" is absent, and 0 falls through to default, which
                // does nothing.
                switch (bundle.getInt("action")) {
                    case 10001:
                        // 获取透传（payload）数据
                        byte[] payload = bundle.getByteArray("payload");
                        if (payload != null) {
                        // Decoded with the platform default charset; this local shadows the field
                        // and is only logged.
                        String data = new String(payload);
                        Log.e(TAG, "content = " + data);
                        Intent mIntent = new Intent(context, NotificationActivity.class);
                        mIntent.putExtra("fromkey", "notification");
                        // A receiver's Context is not an Activity, so startActivity from it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    }
                    break;

                case 10002:
                    // 获取ClientID(CID)，保存并上传到服务器
                    final String cid = bundle.getString("clientid");
                    LogTrace.i("LouyuPushReceiver", "LouyuPushReceiver","我的clientid="+cid );
                    // Saved before the upload starts, so the id stays stored locally even when the
                    // network call fails.
                    SPUtil.insertDataToLoacl(context, "clientid", cid);
                    SPUtil.getDataFromLoacl(context, "uid").toString();
                    // The SOAP call blocks on the network, so it runs off the receiver's thread
                    // and reports back only through handler messages.
                    new Thread(){
                        public void run() {
                            UpdateUserClientId("UserUpdateClientId",cid,Build.MODEL);
                            Message msg = handler.obtainMessage();

                            // Posted after UpdateUserClientId has already sent arg1 = 1, so the
                            // dialog hides after the reply has been checked.
                            msg.arg1 = 3;
                            handler.sendMessage(msg);
                            super.run();
                        };
                    }.start();
                    break;

                default:
                    break;
            }

    }

    /**
     * 更新 clientid
     * @param methodName 方法名
     * @param clientid clientid
     * @param mobileVersion 手机类型
     */
    public void UpdateUserClientId(String methodName, String clientid, String mobileVersion) {

        SoapObject rpc = new SoapObject(CoolHttpUtil.nameSpace, methodName);
        // One currentTimeMillis reading feeds both the token and the timeStamp property, so the
        // two always agree.
        long timeStamp=System.currentTimeMillis();
        rpc.addProperty("token",UtilManager.getToken(context, ""+timeStamp));
        rpc.addProperty("uid",SPUtil.getDataFromLoacl(context, "uid"));
        rpc.addProperty("timeStamp",""+timeStamp);
        rpc.addProperty("clientid", clientid);
        rpc.addProperty("mobileVersion", mobileVersion);

        // The reply is stored in the field before the message is sent, so handleMessage sees the
        // new value.
        data = CoolHttpUtil.getData(methodName, rpc);
        Message msg;
        msg = handler.obtainMessage();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
}
