/*
 * Gson maps the reply's data object onto DataBean by field name, so every field must keep its JSON
 * key's spelling, underscores included. All fields except two are strings.
 */
package com.brinera.massagemat.xwt;

/**
 * 登录接口 (login/loginByphone) 返回数据, gson 解析
 */
public class LoginEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String type;
        private String name;
        private String s_number;
        private String level;
        /**
         * Declared as int, so an absent key reads as 0 rather than null.
         */
        private int is_withdraw;
        private int pwd_update_time;
        private String tel;
        private String mobile;
        private String token;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getS_number() {
            return s_number;
        }

        public String getLevel() {
            return level;
        }

        public int getIs_withdraw() {
            return is_withdraw;
        }

        public int getPwd_update_time() {
            // Also an int; it defaults to 0 when the reply omits it.
            return pwd_update_time;
        }

        public String getTel() {
            return tel;
        }

        public String getMobile() {
            return mobile;
        }

        public String getToken() {
            return token;
        }
    }
}
