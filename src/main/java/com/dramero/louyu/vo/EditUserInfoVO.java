/*
 * Mirrors a user-info response: a status code, a message and a nested UserModelEntity holding
 * profile fields. The field names match the keys in the sample comments, so a name-based JSON
 * mapper fills them directly; renaming a field stops it from being filled. The setters and getters
 * only copy values.
 */
package com.dramero.louyu.vo;

public class EditUserInfoVO {
    /**
     * status : 1
     * msg : 成功
     * userModel : {...}
     */

    private int status;
    private String msg;
    /**
     * Stays null until setUserModel is called, so callers must check it before reading profile
     * fields.
     */
    private UserModelEntity userModel;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUserModel(UserModelEntity userModel) {
        this.userModel = userModel;
    }

    /**
     * Returns 0 when status was never set, because an int field defaults to 0.
     */
    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public UserModelEntity getUserModel() {
        return userModel;
    }

    /**
     * Every profile field is a String except isFollow; in the sample, sex, title and level carry
     * display text rather than codes.
     */
    public static class UserModelEntity {
        /**
         * nickName :
         * registerPhone :
         * signature : 这家伙很懒什么也没留下
         * expressAddress :
         * sex : 男
         * work :
         * hobbies :
         * headImage :
         * title : 牛皮专家
         * isFollow : 0
         * level : 一级
         */

        private String nickName;
        private String registerPhone;
        private String signature;
        private String expressAddress;
        private String sex;
        private String work;
        private String hobbies;
        private String headImage;
        private String title;
        /**
         * The sample shows 0; an absent key also leaves 0, so the two cases look the same.
         */
        private int isFollow;
        private String level;

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setRegisterPhone(String registerPhone) {
            this.registerPhone = registerPhone;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setExpressAddress(String expressAddress) {
            this.expressAddress = expressAddress;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setWork(String work) {
            this.work = work;
        }

        public void setHobbies(String hobbies) {
            this.hobbies = hobbies;
        }

        public void setHeadImage(String headImage) {
            this.headImage = headImage;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getNickName() {
            return nickName;
        }

        public String getRegisterPhone() {
            return registerPhone;
        }

        public String getSignature() {
            return signature;
        }

        public String getExpressAddress() {
            return expressAddress;
        }

        public String getSex() {
            return sex;
        }

        public String getWork() {
            return work;
        }

        public String getHobbies() {
            return hobbies;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getTitle() {
            return title;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public String getLevel() {
            return level;
        }
    }
}
