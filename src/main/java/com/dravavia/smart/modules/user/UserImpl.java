/*
 * Runs the account flows behind UserModule: password, captcha and password-reset sign-in, token
 * checking and refresh, password change, sign-out, and Taobao binding queries. The login flows
 * share one chain. A successful UserAgent call goes to filterLoginInfo, which stores the access
 * token, refresh token, openid and expiry in BullPreference. getAuthCode then fetches a code and
 * stores it, and OALogin signs in through the app's OA login adapter. The chain reports its
 * outcome through the single field mReslutCallback, which each step nulls after answering so the
 * caller hears back once; a new call that sets the field replaces any caller still waiting.
 * getCaptcha, logout and the Taobao requests answer their own callback directly.
 */
package com.dravavia.smart.modules.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.bull.iotweb.agent.user.UserAgent;
import com.bull.iotweb.callback.AgentCallback;
import com.bull.iotweb.utlis.GNSmartLog;
import com.bull.iotweb.utlis.storage.BullPreference;
import com.dravavia.smart.MainApplication;
import com.dravavia.smart.aep.sdk.constants.Constant;
import com.dravavia.smart.aep.sdk.delegate.ChannelSDK;
import com.dravavia.smart.listener.ReslutCallback;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UserImpl {
    /**
     * Callback of the login chain in progress; null means no one is waiting, and each chain step
     * checks it before answering.
     */
    private ReslutCallback mReslutCallback;


    public void signIn(String account,String password,ReslutCallback callback){
          // Stored for the whole chain; success continues in filterLoginInfo with layoutLogin
          // false, so getAuthCode and OALogin run before the caller is answered.
          mReslutCallback = callback;
        UserAgent.getAgent().signIn(account, password, new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                filterLoginInfo(result,false);
            }

            @Override
            public void onFailure(String err) {
                // A null field means the chain was already answered, so a late failure is dropped.
                if(mReslutCallback==null)
                    return;
                try {
                    // The failure text is read as JSON with code and message; if it does not parse
                    // or lacks either key, the caller gets code -1 with the parse error's message.
                    JSONObject errObj = new JSONObject(err);
                    mReslutCallback.onError(errObj.getString("code"),errObj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mReslutCallback.onError("-1",e.getMessage());
                }
                mReslutCallback = null;
            }
        });
    }

    /***
     * 获取验证码
     * @param mobileNo
     * @param accountType
     */
    public void getCaptcha(String mobileNo, String accountType, ReslutCallback callback) {
        UserAgent.getAgent().getCaptcha(mobileNo, accountType, new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Unlike the login calls, the captcha result is passed on unparsed and
                // mReslutCallback is left untouched.
                callback.onAction(result);
            }

            @Override
            public void onFailure(String err) {
                try {
                    JSONObject errObj = new JSONObject(err);
                    callback.onError(errObj.getString("code"),errObj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("-1",e.getMessage());
                }
            }
        });
    }

    public void loginWithCaptcha(String account, String password, ReslutCallback callback){
        mReslutCallback = callback;
        UserAgent.getAgent().loginWithCaptcha(account, password, new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GNSmartLog.dt("login onNext===" + result);
                filterLoginInfo(result,false);
            }

            @Override
            public void onFailure(String err) {
                if(mReslutCallback==null)
                    return;
                try {
                    JSONObject errObj = new JSONObject(err);
                    mReslutCallback.onError(errObj.getString("code"),errObj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mReslutCallback.onError("-1",e.getMessage());
                }
                mReslutCallback = null;
            }
        });
    }

    private void getAuthCode() {
        UserAgent.getAgent().getAuthCode(new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(mReslutCallback==null)
                    return;
                try {
                // Example: a reply of {"code":200,"result":{"code":"x"}} stores x under
                // Constant.CODE before OALogin runs, while {"code":401,"message":"m"} answers
                // onError("401","m") and ends the chain.
                JSONObject paraData = new JSONObject(result);
                int code = paraData.getInt("code");
                // Only code 200 moves on to OALogin. Any other code is answered as an error.
                if(code == 200) {
                    JSONObject resultObj = paraData.getJSONObject("result");
                    String codestr = resultObj.getString("code");
                    BullPreference.addCustomAppProfile(Constant.CODE, codestr);
                    OALogin();
                } else {
                    mReslutCallback.onError(String.valueOf(code), paraData.optString("message"));
                    mReslutCallback = null;
                }
                } catch (Exception e) {
                    // Any parse failure, including a missing result object or result code, answers
                    // -1 and ends the chain.
                    e.printStackTrace();
                    mReslutCallback.onError("-1",e.getMessage());
                    mReslutCallback = null;
                }
            }

            @Override
            public void onFailure(String err) {
                if(mReslutCallback==null)
                    return;
                try {
                    JSONObject errObj = new JSONObject(err);
                    mReslutCallback.onError(errObj.getString("code"),errObj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mReslutCallback.onError("-1",e.getMessage());
                }
                mReslutCallback = null;
            }
        });
    }

    /***
     * 阿里云进行登录
     */
    private void OALogin() {
        if (MainApplication.getAppInstance().getOALoginAdapter() != null) {
            MainApplication.getAppInstance().getOALoginAdapter().login(new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if(mReslutCallback==null)
                        return;
                    GNSmartLog.dt("阿里云授权登录成功");
                    // Success is reported to the caller as fastjson with code 200 before the
                    // channel check below, so the caller is answered even when the channel has to
                    // be reinitialised.
                    com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                    result.put("code",200);
                    result.put("message","登录成功");
                    mReslutCallback.onAction(result.toJSONString());
                    // 连接通道
                    MobileChannel mobileChannel = MobileChannel.getInstance();
                    // If MobileChannel is not connected, ChannelSDK is initialised again with the
                    // current AConfigure config.
                    if (!mobileChannel.getMobileConnectState().equals(MobileConnectState.CONNECTED)) {
                        GNSmartLog.dt("UserImpl===OALogin ==MobileChannel未连接===重新初始化SDK");
                        ChannelSDK.getInstance().init(MainApplication.getAppInstance(), AConfigure.getInstance().getConfig());
                    }
                    mReslutCallback = null;
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    GNSmartLog.dt("OALogin-onLoginFailed--" + i + "错误原因--" + s);
                    if(mReslutCallback!=null) {
                        // The adapter's numeric error i is only logged; the caller sees code -1
                        // with the message s.
                        mReslutCallback.onError("-1",s);
                        mReslutCallback = null;
                    }
                }
            });
        }
    }

    /**
     * 验证token是否有效
     */
    public void tokenIsValid(ReslutCallback callback) {
        // 连接通道
        MobileChannel mobileChannel = MobileChannel.getInstance();
        // The channel check runs first, whatever the stored token state turns out to be.
        if (!mobileChannel.getMobileConnectState().equals(MobileConnectState.CONNECTED)) {
            GNSmartLog.dt("UserImpl===tokenIsValid ==MobileChannel未连接===重新初始化SDK");
            ChannelSDK.getInstance().init(MainApplication.getAppInstance(), AConfigure.getInstance().getConfig());
        }
        mReslutCallback = callback;
        // All times here are epoch seconds. No access token, no stored expiry, or an expiry not
        // after now each answer onError("-1","false") and clear the DeviceManager token cache.
        String AccessToken = BullPreference.getCustomAppProfile(Constant.ACCESS_TOKEN);
        if (AccessToken != null && AccessToken.length() > 0) {
            String tokenTime = BullPreference.getCustomAppProfile(Constant.TOKEN_TIME);
            if(tokenTime == null || tokenTime.length() <= 0 ){
                callback.onError("-1","false");
                mReslutCallback = null;
                //清除缓存
                DeviceManager.getInstance().clearAccessTokenCache();
                return;
            }
            // TOKEN_TIME holds an absolute expiry that filterLoginInfo wrote as the time of login
            // plus expires_in.
            Long tokentime = Long.parseLong(tokenTime);
            Long now_time = System.currentTimeMillis() / 1000;
            if (tokentime > now_time) {
                // The caller is told "true" before any refresh. The refresh then answers no one:
                // it only stores the new tokens and signs in again.
                callback.onAction("true");
                // Replacing the caller with empty handlers keeps mReslutCallback non-null, which
                // the refresh path needs, because filterLoginInfo returns at once on null.
                mReslutCallback = new ReslutCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                    }

                    @Override
                    public void onAction(String reslut) {
                    }
                };
                // A refresh runs only when less than two days remain, that is 2*24*3600 = 172800
                // seconds; for example, an expiry at now + 100000 refreshes and one at now +
                // 200000 does not.
                if ((tokentime - now_time) < 2*24*3600) {
                    //需要进行刷新token
                    UserAgent.getAgent().refreshToken(new AgentCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            GNSmartLog.dt("login onNext===" + result);
                            // layoutLogin false, so a refresh also repeats getAuthCode and
                            // OALogin.
                            filterLoginInfo(result,false);
                        }

                        @Override
                        public void onFailure(String err) {
                            // A failed refresh clears the DeviceManager token cache, but the
                            // values stored in BullPreference are left as they are.
                            if(mReslutCallback!=null) {
                                mReslutCallback.onError("-1",err);
                                //清除缓存
                                DeviceManager.getInstance().clearAccessTokenCache();
                                mReslutCallback = null;
                            }
                        }
                    });
                }
            } else {
                //重新登录
                callback.onError("-1","false");
                mReslutCallback = null;
                DeviceManager.getInstance().clearAccessTokenCache();
            }
        } else {
            callback.onError("-1","false");
            mReslutCallback = null;
            //清除缓存
            DeviceManager.getInstance().clearAccessTokenCache();
        }
    }

    /****
     * 重置密码并登录
     */
    public void resetAndLogin(String loginpwd, String code, String mobileNo, ReslutCallback callback) {
        // autoLogin is true, so a code 200 reply goes through filterLoginInfo exactly like a
        // sign-in, including getAuthCode and OALogin.
        mReslutCallback = callback;
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("loginPwd", loginpwd);
        params.put("verificationCode", code);
        params.put("mobileNo", mobileNo);
        params.put("clientId", "YOUR_CLIENT_ID");
        params.put("clientSecret", "YOUR_CLIENT_SECRET");
        params.put("autoLogin", true);

        UserAgent.getAgent().resetAndLogin(params.toJSONString(), new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                filterLoginInfo(result,false);
            }

            @Override
            public void onFailure(String err) {
                if(mReslutCallback==null)
                    return;
                try {
                    JSONObject errObj = new JSONObject(err);
                    mReslutCallback.onError(errObj.getString("code"),errObj.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mReslutCallback.onError("-1",e.getMessage());
                }
                mReslutCallback = null;
            }
        });
    }


    /****
     * 修改密码（自动登录）
     * @param code
     * @param pwd
     * @param callback
     */
    public void modifyPassword(String code, String pwd,ReslutCallback callback) {
        // Sends the stored refresh token with the new password; success goes to filterLoginInfo
        // with layoutLogin true, which stores the new tokens and answers with the raw reply
        // instead of running getAuthCode.
        mReslutCallback = callback;
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("verificationCode", code);
        params.put("newPassword", pwd);
        params.put("refreshToken", BullPreference.getCustomAppProfile(Constant.REFRESH_TOKEN));
        params.put("autoLogin",true);
        UserAgent.getAgent().modifyPassword(params.toJSONString(), new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                filterLoginInfo(result,true);
            }

            @Override
            public void onFailure(String err) {
                if(mReslutCallback!=null) {
                    // The error text is passed on raw with code -1, not parsed as JSON as in the
                    // other flows.
                    mReslutCallback.onError("-1",err);
                    mReslutCallback = null;
                }
            }
        });
    }

     /**
      * Answers its own callback and never touches mReslutCallback. On success the caller is
      * answered first; then the stored access token is set to empty and the DeviceManager cache is
      * cleared, so a later tokenIsValid reports false.
      */
     public void logout(ReslutCallback callback){
        UserAgent.getAgent().signOut(new AgentCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onAction(result);
                //清除OA缓存
                BullPreference.addCustomAppProfile(Constant.ACCESS_TOKEN, "");
                DeviceManager.getInstance().clearAccessTokenCache();
            }

            @Override
            public void onFailure(String err) {
                callback.onError("-1",err);
            }
        });
     }

    /**
     * 过滤登录信息:提取并缓存token/refreshToken/openId,调用oa登录
     * @param loginInfo
     */
    private void filterLoginInfo(String loginInfo, boolean layoutLogin) {
        // Reached from every login flow and from the refresh; with no waiting callback it does
        // nothing, not even store the tokens.
        if(mReslutCallback==null)
            return;
        com.alibaba.fastjson.JSONObject obj = JSON.parseObject(loginInfo);
        // A reply whose code is not 200 is not treated as an error here: it goes to onAction
        // unchanged, so UserModule resolves the promise with it.
        if(obj.getIntValue("code")!=200){
            mReslutCallback.onAction(loginInfo);
            mReslutCallback = null;
            return;
        }
        try {
            Gson gson = new Gson();
            // Any exception while mapping the reply onto LoginBean or storing its fields is
            // reported as -1 and ends the chain.
            LoginBean bean = gson.fromJson(loginInfo, LoginBean.class);
            BullPreference.addCustomAppProfile(Constant.ACCESS_TOKEN, bean.getResult().getAccess_token());
            BullPreference.addCustomAppProfile(Constant.REFRESH_TOKEN, bean.getResult().getRefresh_token());
            BullPreference.addCustomAppProfile("openid", bean.getResult().getOpenid());
            // layoutLogin true answers the caller now; false hands on to getAuthCode, which
            // answers later.
            if(!layoutLogin) {
                getAuthCode();
            }else{
                mReslutCallback.onAction(loginInfo);
                mReslutCallback = null;
            }
            // Expiry is now in seconds plus expires_in; for example, now 1000000 and expires_in
            // 7200 store 1007200, which tokenIsValid later compares with the clock.
            Long tokentime = System.currentTimeMillis() / 1000 + bean.getResult().getExpires_in();
            BullPreference.addCustomAppProfile(Constant.TOKEN_TIME, String.valueOf(tokentime));
        } catch (Exception e) {
            e.printStackTrace();
            mReslutCallback.onError("-1",e.getMessage());
            mReslutCallback = null;
        }
    }

    /**
     * 判断是否绑定了淘宝账户
     */
    public void isBindTaobao(ReslutCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        // Queries the third-party binding for account type TAOBAO over HTTPS with iotAuth, API
        // version 1.0.5.
        builder.setAuthType("iotAuth").setScheme(Scheme.HTTPS).setApiVersion("1.0.5").setPath("/account/thirdparty/get");
        builder.addParam("accountType", "TAOBAO");
        IoTRequest request = builder.build();
        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        IoTAPIClient client = ioTAPIClientFactory.getClient();
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("code",100);
                result.put("message",e.getMessage());
                // A transport failure goes through onError with a JSON body of code 100 and the
                // exception message.
                callback.onError("-1",result.toJSONString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                // A binding is reported as code 200 only when the response code is 200 and its
                // data renders as a non-empty string; otherwise the result is code 100 with the
                // response message, and both cases go through onAction.
                if (!TextUtils.isEmpty(ioTResponse.getData().toString()) && ioTResponse.getCode() == 200) {
                    result.put("code",200);
                    result.put("data","");
                    result.put("message","");
                }else{
                    result.put("code",100);
                    result.put("message",ioTResponse.getMessage());
                }
                callback.onAction(result.toJSONString());
            }
        });
    }

    /**
     * 解绑已绑定的淘宝账户
     * @param callback
     */
    public void unbindTaobao(ReslutCallback callback){
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setAuthType("iotAuth").setScheme(Scheme.HTTPS).setApiVersion("1.0.5").setPath("/account/thirdparty/unbind");
        builder.addParam("accountType", "TAOBAO");
        IoTRequest request = builder.build();
        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        IoTAPIClient client = ioTAPIClientFactory.getClient();
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("code",100);
                result.put("message",e.getMessage());
                callback.onError("-1",result.toJSONString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                // Unlike isBindTaobao, only the response code is checked, and a code other than
                // 200 is passed on as it is instead of being mapped to 100.
                if (ioTResponse.getCode() == 200) {
                    result.put("code",200);
                    result.put("data","");
                    result.put("message","");
                }else{
                    result.put("code",ioTResponse.getCode());
                    result.put("message",ioTResponse.getMessage());
                }
                callback.onAction(result.toJSONString());
            }
        });
    }
}
