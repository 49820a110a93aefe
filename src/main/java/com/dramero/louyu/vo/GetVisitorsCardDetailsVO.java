/*
 * Mutable holder for a visitor-card reply: a model with the visitor's name, commuity, visit count,
 * reason, a URL and an end time, alongside a message and status. The outer fields are declared in
 * a different order from the sibling types, which has no effect on how they are set or read.
 */
package com.dramero.louyu.vo;

public class GetVisitorsCardDetailsVO {

    private ModelEntity model;
    private String msg;
    /**
     * A primitive int, so it reads as 0 until setStatus is called.
     */
    private int status;

    public void setModel(ModelEntity model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ModelEntity getModel() {
        return model;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Static nested, so it can be created on its own and then attached through setModel.
     */
    public static class ModelEntity {
        private String name;
        private String commuity;
        /**
         * The visit count is stored as a String, so arithmetic on it needs parsing first.
         */
        private String visitnum;
        private String visitreason;
        /**
         * The URL is kept as an opaque string and is not parsed or checked.
         */
        private String url;
        /**
         * The end time is a raw string, and no date parsing or expiry check happens in this class.
         */
        private String endtime;

        public void setName(String name) {
            this.name = name;
        }

        public void setCommuity(String commuity) {
            this.commuity = commuity;
        }

        public void setVisitnum(String visitnum) {
            this.visitnum = visitnum;
        }

        public void setVisitreason(String visitreason) {
            this.visitreason = visitreason;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getName() {
            return name;
        }

        public String getCommuity() {
            return commuity;
        }

        public String getVisitnum() {
            return visitnum;
        }

        public String getVisitreason() {
            return visitreason;
        }

        public String getUrl() {
            return url;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
