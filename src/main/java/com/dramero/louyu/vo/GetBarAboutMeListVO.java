/*
 * Mirrors a list response of bar activity rows: status, msg and a List of ListEntity. Each row
 * holds ids, a user name and avatar, time text, content, a type code, the names around a reply,
 * bar image and owner, a summary and a deletion flag. The accessors only copy values.
 */
package com.dramero.louyu.vo;

import java.util.List;

public class GetBarAboutMeListVO {

    /**
     * status : 1
     * msg : 成功
     * list : [{...}]
     */

    private int status;
    private String msg;
    /**
     * Null until setList is called; callers should check it before iterating.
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
     * Numeric fields are ints here, unlike the String ids in GetHelpAboutMeVO.
     */
    public static class ListEntity {
        /**
         * id : 7
         * barid : 2
         * userid : 2
         * userName :
         * userHeadImg :
         * tm : 2018-02-13
         * content :
         * type : 1
         * auserName : null
         * buserName : null
         * lastContent : null
         * barImgUrl :
         * barUserName :
         * summary :
         * isDelete : 0
         */

        private int id;
        private int barid;
        private int userid;
        private String userName;
        private String userHeadImg;
        /**
         * Time is kept as the server's text and is never parsed here.
         */
        private String tm;
        private String content;
        private int type;
        /**
         * auserName is a String while buserName is an Object, although both are null in the
         * sample.
         */
        private String auserName;
        /**
         * An Object field takes whatever JSON value arrives, so check its runtime type before
         * casting.
         */
        private Object buserName;
        private String lastContent;
        private String barImgUrl;
        private String barUserName;
        private String summary;
        /**
         * 0 in the sample; a missing key also reads 0.
         */
        private int isDelete;

        public void setId(int id) {
            this.id = id;
        }

        public void setBarid(int barid) {
            this.barid = barid;
        }

        public void setUserid(int userid) {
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

        public void setType(int type) {
            this.type = type;
        }

        public void setAuserName(String auserName) {
            this.auserName = auserName;
        }

        public void setBuserName(Object buserName) {
            this.buserName = buserName;
        }

        public void setLastContent(String lastContent) {
            this.lastContent = lastContent;
        }

        public void setBarImgUrl(String barImgUrl) {
            this.barImgUrl = barImgUrl;
        }

        public void setBarUserName(String barUserName) {
            this.barUserName = barUserName;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public int getId() {
            return id;
        }

        public int getBarid() {
            return barid;
        }

        public int getUserid() {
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

        public int getType() {
            return type;
        }

        public String getAuserName() {
            return auserName;
        }

        /**
         * Returns Object, so callers need an instanceof check before treating the value as text.
         */
        public Object getBuserName() {
            return buserName;
        }

        public String getLastContent() {
            return lastContent;
        }

        public String getBarImgUrl() {
            return barImgUrl;
        }

        public String getBarUserName() {
            return barUserName;
        }

        public String getSummary() {
            return summary;
        }

        public int getIsDelete() {
            return isDelete;
        }
    }
}
