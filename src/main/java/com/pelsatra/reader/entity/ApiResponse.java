package com.pelsatra.reader.entity;

import java.util.List;

/**
 * 响应模型类
 */
public class ApiResponse {
    /**
     * A numeric code. The string codes such as "SN000" that UserAccount checks are read through
     * ServerHelper, not through this class.
     */
    private int code;
    private String msg;
    /**
     * Mirrors the "ResultData" object, which holds the "status" and "msg" keys read by
     * UserAccount. Each field stays null when no value is set.
     */
    private ResultData resultData;

    // Getter and Setter for code
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    // Getter and Setter for msg
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    // Getter and Setter for resultData
    public ResultData getResultData() {
        return resultData;
    }

    public void setResultData(ResultData resultData) {
        this.resultData = resultData;
    }


    // Inner class ResultData
    public static class ResultData {
        /**
         * UserAccount treats a status of 1 as success. An unset field reads as 0.
         */
        private int status;
        private String msg;
        /**
         * Profile details. Fields that are never set stay null, or 0 for level and age.
         */
        private UserDetail info;
        /**
         * The element type is not fixed, so callers must cast each element themselves.
         */
        private List<?> list;

        // Getter and Setter for status
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        // Getter and Setter for msg
        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        // Getter and Setter for info
        public UserDetail getInfo() {
            return info;
        }

        public void setInfo(UserDetail info) {
            this.info = info;
        }

        // Getter and Setter for list
        public List<?> getList() {
            return list;
        }

        public void setList(List<?> list) {
            this.list = list;
        }

        // Inner class UserDetail
        public static class UserDetail {
            private String nickname;
            private String avatar;
            private String signature;
            private String mobile;
            private String email;
            private int level;
            private String birthday;
            private int age;
            private String address;

            // Getter and Setter for avatar
            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            // Getter and Setter for nickname
            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            // Getter and Setter for signature
            public String getSignature() {
                return signature;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }

            // Getter and Setter for mobile
            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            // Getter and Setter for email
            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            // Getter and Setter for level
            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }
            // 生日
            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getBirthday() {
                return birthday;
            }
            // 地址
            public void setAddress(String address) {
                this.address = address;
            }

            // 年龄
            public int getAge() {
                return age;
            }

            public void setAge(int age) {
                this.age = age;
            }
            public String getAddress() {
                return address;
            }


        }
    }
}
