/*
 * Plain holder for the login answer. There are no setters or constructor, so the fields are filled
 * by mapping the JSON onto their names. Code and message have no getter; only result is exposed,
 * with the tokens, openid and the lifetime.
 */
package com.dravavia.smart.modules.user;

/**
 * The login answer: {code, message, result: {access_token, refresh_token, openid, expires_in (s)}}.
 */
public class LoginBean {
    private int code;
    private String message;
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String access_token;
        private String refresh_token;
        private String openid;
        private long expires_in;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getOpenid() {
            return openid;
        }

        public long getExpires_in() {
            return expires_in;
        }
    }
}
