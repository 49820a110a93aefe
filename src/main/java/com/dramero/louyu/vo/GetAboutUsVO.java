/*
 * Mirrors an about-us response: status, msg and a ModelEntity of five text fields for social
 * accounts, website, service and slogan. The accessors only copy values.
 */
package com.dramero.louyu.vo;

public class GetAboutUsVO {

    /**
     * status : 1
     * msg : 成功
     * model : {...}
     */

    private int status;
    private String msg;
    /**
     * Null until setModel is called, so check it before reading any of the five fields.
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

    /**
     * Reads 0 when status was never set.
     */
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
     * All five fields are Strings; in the sample only slogan has text, so expect empty strings
     * from the others.
     */
    public static class ModelEntity {
        /**
         * sinaweibo :
         * wxpublic :
         * website :
         * service :
         * slogan : 懂技术的物业小助手
         */

        private String sinaweibo;
        private String wxpublic;
        private String website;
        private String service;
        private String slogan;

        public void setSinaweibo(String sinaweibo) {
            this.sinaweibo = sinaweibo;
        }

        public void setWxpublic(String wxpublic) {
            this.wxpublic = wxpublic;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public void setService(String service) {
            this.service = service;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public String getSinaweibo() {
            return sinaweibo;
        }

        public String getWxpublic() {
            return wxpublic;
        }

        public String getWebsite() {
            return website;
        }

        public String getService() {
            return service;
        }

        public String getSlogan() {
            return slogan;
        }
    }
}
