// Stand-in for the company SDK com.bull.iotweb (not served).
// The company cloud's account calls (paths of its user service), answered with the cloud's
// envelope {code, message, result}. A login answer's access token is kept for the next calls.
package com.bull.iotweb.agent.user;

import com.bull.iotweb.agent.http.HttpAgent;
import com.bull.iotweb.callback.AgentCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserAgent {
    private static final UserAgent AGENT = new UserAgent();
    private final HttpAgent http = HttpAgent.getAgent();
    private volatile String refreshToken;
    private volatile String account;

    public static UserAgent getAgent() {
        return AGENT;
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Keeps the tokens of a successful login answer, then passes the answer on. */
    private AgentCallback<String> login(String account, AgentCallback<String> cb) {
        return new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject o = new JSONObject(result);
                    if (o.optInt("code") == 200) {
                        http.setToken(o.getJSONObject("result").getString("access_token"));
                        refreshToken = o.getJSONObject("result").optString("refresh_token");
                        if (account != null) UserAgent.this.account = account;
                    }
                } catch (Exception ignored) {
                }
                cb.onSuccess(result);
            }

            @Override
            public void onFailure(String error) {
                cb.onFailure(error);
            }
        };
    }

    public void signIn(String account, String password, AgentCallback<String> cb) {
        http.postForm("/uic/v1/auth/form", form("username", account, "password", password), login(account, cb));
    }

    public void getCaptcha(String mobileNo, String accountType, AgentCallback<String> cb) {
        http.postForm("/uic/v1/auth/code/sms", form("mobile", mobileNo, "type", accountType), cb);
    }

    public void loginWithCaptcha(String mobileNo, String code, AgentCallback<String> cb) {
        http.postForm("/uic/v1/auth/mobile", form("mobile", mobileNo, "code", code), login(mobileNo, cb));
    }

    public void getAuthCode(AgentCallback<String> cb) {
        http.get("/uic/v1/oauth/feiyan/code", null, cb);
    }

    public void refreshToken(AgentCallback<String> cb) {
        http.postForm("/uic/v1/auth/refresh", form("refresh_token", refreshToken), login(null, cb));
    }

    public void resetAndLogin(String json, AgentCallback<String> cb) {
        try {
            JSONObject p = new JSONObject(json);
            String mobile = p.getString("mobileNo");
            String password = p.getString("loginPwd");
            setPassword(mobile, p.getString("verificationCode"), password, () -> signIn(mobile, password, cb), cb);
        } catch (Exception e) {
            cb.onFailure("{\"code\":-1,\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    public void modifyPassword(String json, AgentCallback<String> cb) {
        try {
            JSONObject p = new JSONObject(json);
            String password = p.getString("newPassword");
            String mobile = account;
            setPassword(mobile, p.getString("verificationCode"), password, () -> signIn(mobile, password, cb), cb);
        } catch (Exception e) {
            cb.onFailure("{\"code\":-1,\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private void setPassword(String mobile, String code, String password, Runnable then, AgentCallback<String> cb) {
        http.putForm("/uic/v1/auth/password", form("mobile", mobile, "code", code, "password", password), new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).optInt("code") == 200) {
                        then.run();
                        return;
                    }
                } catch (Exception ignored) {
                }
                cb.onSuccess(result);
            }

            @Override
            public void onFailure(String error) {
                cb.onFailure(error);
            }
        });
    }

    public void signOut(AgentCallback<String> cb) {
        http.postForm("/uic/v1/users/logout", form(), new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                http.setToken(null);
                refreshToken = null;
                cb.onSuccess(result);
            }

            @Override
            public void onFailure(String error) {
                cb.onFailure(error);
            }
        });
    }
}
