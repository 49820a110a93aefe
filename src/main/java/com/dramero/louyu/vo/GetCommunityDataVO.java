/*
 * Mirrors a community data response: status, msg and a ModelEntity whose fields, apart from id,
 * are all Strings. The accessors only copy values.
 */
package com.dramero.louyu.vo;

public class GetCommunityDataVO {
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

    public static class ModelEntity {
        /**
         * id : 1
         * address :
         * rate : 35.00
         * area : 5万
         * property_name :
         * property_phone :
         * school :
         * usernum : 3000
         * traffic : 交通:就近有公交车站
         */

        private int id;
        private String address;
        /**
         * Kept as text, so a sample value like 35.00 keeps its two decimals; it must be parsed
         * before any arithmetic.
         */
        private String rate;
        /**
         * The sample 5万 mixes a digit with a unit character, so parsing it as a number fails.
         */
        private String area;
        /**
         * property_name and property_phone use underscores, so their JSON keys must carry the same
         * underscores.
         */
        private String property_name;
        private String property_phone;
        private String school;
        /**
         * The sample 3000 arrives as a String and needs parsing before use as a number.
         */
        private String usernum;
        /**
         * The sample text already starts with its own label, so a display needs no extra one.
         */
        private String traffic;

        public void setId(int id) {
            this.id = id;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setProperty_name(String property_name) {
            this.property_name = property_name;
        }

        public void setProperty_phone(String property_phone) {
            this.property_phone = property_phone;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public void setUsernum(String usernum) {
            this.usernum = usernum;
        }

        public void setTraffic(String traffic) {
            this.traffic = traffic;
        }

        public int getId() {
            return id;
        }

        public String getAddress() {
            return address;
        }

        public String getRate() {
            return rate;
        }

        public String getArea() {
            return area;
        }

        public String getProperty_name() {
            return property_name;
        }

        public String getProperty_phone() {
            return property_phone;
        }

        public String getSchool() {
            return school;
        }

        public String getUsernum() {
            return usernum;
        }

        public String getTraffic() {
            return traffic;
        }
    }
}
