/*
 * Mirrors a bar detail response: status, msg and one ModelEntity with an id, a title, two URL
 * strings, four int flags and two int counts. The accessors only copy values.
 */
package com.dramero.louyu.vo;

public class GetBarDetailsVO {

    /**
     * status : 1
     * msg : 成功
     * model : {...}
     */

    private int status;
    private String msg;
    /**
     * Null until setModel is called.
     */
    private ModelEntity model;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setModel(ModelEntity model) {
        this.model = model;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ModelEntity getModel() {
        return model;
    }

    /**
     * The flags are ints, not booleans, so test them by value.
     */
    public static class ModelEntity {
        /**
         * id : 1
         * title : 是的了吗啊呃
         * url :
         * durl :
         * isLike : 0
         * isunLike : 0
         * isReport : 0
         * isCollect : 0
         * likeNum : 0
         * unLikeNum : 0
         */

        private int id;
        private String title;
        private String url;
        private String durl;
        /**
         * 0 in the sample; an absent key also gives 0.
         */
        private int isLike;
        /**
         * The lower-case u in isunLike is part of the field name, so the JSON key has to match it
         * exactly.
         */
        private int isunLike;
        private int isReport;
        private int isCollect;
        /**
         * Counts are ints here, unlike the String commentNum in the list VOs.
         */
        private int likeNum;
        private int unLikeNum;

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDurl(String durl) {
            this.durl = durl;
        }

        public void setIsLike(int isLike) {
            this.isLike = isLike;
        }

        public void setIsunLike(int isunLike) {
            this.isunLike = isunLike;
        }

        public void setIsReport(int isReport) {
            this.isReport = isReport;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public void setUnLikeNum(int unLikeNum) {
            this.unLikeNum = unLikeNum;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getDurl() {
            return durl;
        }

        public int getIsLike() {
            return isLike;
        }

        public int getIsunLike() {
            return isunLike;
        }

        public int getIsReport() {
            return isReport;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public int getUnLikeNum() {
            return unLikeNum;
        }
    }
}
