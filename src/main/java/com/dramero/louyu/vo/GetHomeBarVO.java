/*
 * Mirrors the home bar list response: status, msg and a List of ListEntity posts. Each post has an
 * id, title, int flags, nickname, time text, a comment count kept as a String and a nested List of
 * ImageListEntity. The accessors only copy values.
 */
package com.dramero.louyu.vo;

import java.util.List;

public class GetHomeBarVO {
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

    public static class ListEntity {
        /**
         * id : 1
         * title : 是的了吗啊呃
         * isUp : 0
         * imageNum : 1
         * nickName :
         * tm : 07-12
         * commentNum : 0
         * isMine : 1
         * isLastUP : 0
         * imageList : [{"imageUrl":""}]
         */

        private int id;
        private String title;
        /**
         * An int flag, so an absent key reads 0, the same as an explicit 0.
         */
        private int isUp;
        /**
         * Set separately from imageList, and nothing here keeps the two equal, so iterate
         * imageList instead of relying on this count.
         */
        private int imageNum;
        private String nickName;
        private String tm;
        /**
         * The comment count is a String, so parse it before doing arithmetic.
         */
        private String commentNum;
        private int isMine;
        private int isLastUP;
        /**
         * Null until set; the sample holds one element.
         */
        private List<ImageListEntity> imageList;

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsUp(int isUp) {
            this.isUp = isUp;
        }

        public void setImageNum(int imageNum) {
            this.imageNum = imageNum;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }

        public void setCommentNum(String commentNum) {
            this.commentNum = commentNum;
        }

        public void setIsMine(int isMine) {
            this.isMine = isMine;
        }

        public void setIsLastUP(int isLastUP) {
            this.isLastUP = isLastUP;
        }

        public void setImageList(List<ImageListEntity> imageList) {
            this.imageList = imageList;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getIsUp() {
            return isUp;
        }

        public int getImageNum() {
            return imageNum;
        }

        public String getNickName() {
            return nickName;
        }

        public String getTm() {
            return tm;
        }

        public String getCommentNum() {
            return commentNum;
        }

        public int getIsMine() {
            return isMine;
        }

        public int getIsLastUP() {
            return isLastUP;
        }

        public List<ImageListEntity> getImageList() {
            return imageList;
        }

        /**
         * Wraps one imageUrl, so each {"imageUrl": ...} element of the JSON array maps to one
         * object.
         */
        public static class ImageListEntity {
            /**
             * imageUrl :
             */

            private String imageUrl;

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }
}
