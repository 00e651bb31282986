/*
 * Exposes the account flows of UserImpl to React Native JavaScript as the UserAgent module, and
 * each method wraps its Promise in a ReslutCallback. One UserImpl is created per module and shared
 * by all calls, so its single stored login callback is shared too. signIn, getCaptcha,
 * loginWithCaptcha and resetPassword reject on error, and tokenIsValid maps the outcome to a
 * boolean. modifyPassword, signOut and the Taobao calls resolve on both paths, so JS has to tell
 * errors apart by the content of the returned text.
 */
package com.dravavia.smart.modules.user;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dravavia.smart.listener.ReslutCallback;

/***
 * 业务agent，
 * 以react native方式进行调用
 */
public class UserModule extends ReactContextBaseJavaModule {
    /**
     * getName returns this value, and JS looks the module up under it.
     */
    private final String MODULE_NAME = "UserAgent";
    private UserImpl mUserImpl;
    public UserModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mUserImpl = new UserImpl();
    }

    @ReactMethod
    public void signIn(String userName,String password, final Promise promise){
        mUserImpl.signIn(userName, password, new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                // errno becomes the rejection code and errData becomes its message.
                promise.reject(errno,errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }

    /**
     * 获取登录验证码
     * @param userid
     * @param event
     * @param promise
     */
    @ReactMethod
    public void getCaptcha(String userid, String event, final Promise promise){
        mUserImpl.getCaptcha(userid, event, new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                promise.reject(errno,errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }

    /**
     * 验证码登录
     * @param userid
     * @param captcha
     * @param promise
     */
    @ReactMethod
    public void loginWithCaptcha(String userid, String captcha, final Promise promise){
        mUserImpl.loginWithCaptcha(userid, captcha, new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                promise.reject(errno,errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }

    /***
     * 验证token状态是否可用
     * @param promise
     */
    @ReactMethod
    public void tokenIsValid(final Promise promise){
        mUserImpl.tokenIsValid( new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                // Every error resolves false; JS never receives the reason, and this promise is
                // never rejected.
                promise.resolve(false);
            }

            @Override
            public void onAction(String data) {
                // onAction only ever receives "true", and tokenIsValid sends it before any refresh
                // finishes, so true can come back while a refresh is still running.
                promise.resolve(true);
            }
        });
    }

    /**
     * 重置密码
     * @param userid
     * @param captcha
     * @param newPassword
     * @param promise
     */
    @ReactMethod
    public void resetPassword(String userid, String captcha, String newPassword,final Promise promise){
        // The argument order differs: UserImpl takes the new password first, then the captcha,
        // then the account.
        mUserImpl.resetAndLogin(newPassword, captcha,userid,  new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                promise.reject(errno,errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }

    /**
     * 修改密码
     * @param captcha
     * @param newPassword
     * @param promise
     */
    @ReactMethod
    public void modifyPassword( String captcha, String newPassword,final Promise promise){
        mUserImpl.modifyPassword(captcha, newPassword,new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                // errData is either the raw failure text from UserAgent or an exception message
                // from filterLoginInfo, and both resolve.
                promise.resolve(errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }

    /**
     * 退出登录
     * @param promise
     */
    @ReactMethod
    public void signOut(final Promise promise){
        mUserImpl.logout( new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                // A sign-out failure resolves with the error text, and in that case the stored
                // access token is kept.
                promise.resolve(errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }

    @ReactMethod
    public void getTaobaoIdIsBind(final Promise promise){
        mUserImpl.isBindTaobao(new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                // errData here is the JSON from UserImpl with code 100 and the exception message,
                // so JS reads the code field on both paths.
                promise.resolve(errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }


    @ReactMethod
    public void unbindTaobao(final Promise promise){
        mUserImpl.unbindTaobao(new ReslutCallback() {
            @Override
            public void onError(String errno, String errData) {
                // Transport failures resolve with code 100, while server errors arrive through
                // onAction with the server's own code.
                promise.resolve(errData);
            }

            @Override
            public void onAction(String data) {
                promise.resolve(data);
            }
        });
    }

    @Override
    public String getName(){
        return MODULE_NAME;
    }
}
