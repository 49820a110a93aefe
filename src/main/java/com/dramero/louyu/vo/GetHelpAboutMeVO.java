/*
 * Mirrors a list response of help activity rows: status, msg and a List of ListEntity. Here
 * helpid, userid, type and isDelete are Strings, and auserName, buserName, lastContent and
 * commentId are Objects. The accessors only copy values.
 */
package com.dramero.louyu.vo;

import java.util.List;

public class GetHelpAboutMeVO {

    /**
     * status : 1
     * msg : 成功
     * list : [{...}]
     */

    private int status;
    private String msg;
    /**
     * Null until setList is called.
     */
    private List<ListEntity> list;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * The ids are Strings here, so matching them against int ids from other VOs needs a parse or
     * String.valueOf.
     */
    public static class ListEntity {
        /**
         * helpid : 9
         * userid : 2
         * userName :
         * userHeadImg :
         * tm : 2018-02-13
         * content : 求助求助求助
         * type : 1
         * auserName : null
         * buserName : null
         * lastContent : null
         * helpUserName :
         * summary :
         * commentId : null
         * isDelete : 0
         */

        private String helpid;
        private String userid;
        private String userName;
        private String userHeadImg;
        private String tm;
        private String content;
        /**
         * A String, so compare it with equals("1") and never with ==.
         */
        private String type;
        /**
         * The Object fields are null in the sample; their runtime type follows the JSON value, so
         * cast only after an instanceof check.
         */
        private Object auserName;
        private Object buserName;
        private Object lastContent;
        private String helpUserName;
        private String summary;
        /**
         * Same Object typing as the reply-name fields, so it is not usable as a number without a
         * type check.
         */
        private Object commentId;
        /**
         * A missing key leaves null rather than "0", so compare it as "0".equals(isDelete).
         */
        private String isDelete;

        public void setHelpid(String helpid) {
            this.helpid = helpid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAuserName(Object auserName) {
            this.auserName = auserName;
        }

        public void setBuserName(Object buserName) {
            this.buserName = buserName;
        }

        public void setLastContent(Object lastContent) {
            this.lastContent = lastContent;
        }

        public void setHelpUserName(String helpUserName) {
            this.helpUserName = helpUserName;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setCommentId(Object commentId) {
            this.commentId = commentId;
        }

        public void setIsDelete(String isDelete) {
            this.isDelete = isDelete;
        }

        public String getHelpid() {
            return helpid;
        }

        public String getUserid() {
            return userid;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public String getTm() {
            return tm;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        public Object getAuserName() {
            return auserName;
        }

        public Object getBuserName() {
            return buserName;
        }

        public Object getLastContent() {
            return lastContent;
        }

        public String getHelpUserName() {
            return helpUserName;
        }

        public String getSummary() {
            return summary;
        }

        /**
         * Returns Object, so check its type before use.
         */
        public Object getCommentId() {
            return commentId;
        }

        public String getIsDelete() {
            return isDelete;
        }
    }
}
