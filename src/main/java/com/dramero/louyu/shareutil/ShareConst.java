/*
 * Compile-time constants for the sharing and login integrations, grouped by prefix: SINA app key,
 * OAuth redirect and scope; WEIXIN app id, secret, scope and state; BAIDU API and secret keys; and
 * the QQ app id.
 */
package com.dramero.louyu.shareutil;

public class ShareConst {
    public final static String SINA_SERVER = "https://api.weibo.com/2/";
    public final static String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public final static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The permission names are joined into one comma-separated string, so a permission added to
     * the list needs a comma on each side of it.
     */
    public final static String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public final static String WEIXIN_APP_SCERET = "YOUR_WEIXIN_APP_SECRET";

    public final static String WEIXIN_SCOPE = "snsapi_userinfo";
    public final static String WEIXIN_STATE = "wechat_sdk_demo_test";

    public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";
    public static final String BAIDU_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";

    //QQ分享 ID
    public final static String  QQ_APP_ID="YOUR_QQ_APP_ID";

}
