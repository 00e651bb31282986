// Stand-in for the company SDK com.bull.iotweb (not served).
// Requests go over OkHttp; a path is joined to the company cloud's address (Bull.configure). A
// reply with HTTP 2xx is a success carrying the body; anything else fails with
// {"code": status, "message": ...}. The signed-in user's token goes along as "Authorization: Bearer".
package com.bull.iotweb.agent.http;

import com.bull.iotweb.app.Bull;
import com.bull.iotweb.callback.AgentCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpAgent {
    private static final HttpAgent AGENT = new HttpAgent();
    private final OkHttpClient client = new OkHttpClient();
    private volatile String token;

    public static HttpAgent getAgent() {
        return AGENT;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    private Request.Builder builder(String url, Map<?, ?> headers) {
        Request.Builder b = new Request.Builder().url(url.startsWith("http") ? url : Bull.get().getHost() + url);
        if (token != null) b.header("Authorization", "Bearer " + token);
        if (headers != null) for (Map.Entry<?, ?> e : headers.entrySet()) b.header(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        return b;
    }

    public void get(String url, Map<?, ?> headers, AgentCallback<String> cb) {
        send(builder(url, headers).get().build(), cb);
    }

    public void post(String url, String contentType, Map<?, ?> headers, String body, AgentCallback<String> cb) {
        send(builder(url, headers).post(RequestBody.create(body == null ? "" : body, MediaType.parse(contentType == null ? "application/json" : contentType))).build(), cb);
    }

    public void postForm(String url, Map<String, String> form, AgentCallback<String> cb) {
        FormBody.Builder f = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) f.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        send(builder(url, null).post(f.build()).build(), cb);
    }

    public void putForm(String url, Map<String, String> form, AgentCallback<String> cb) {
        FormBody.Builder f = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) f.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        send(builder(url, null).put(f.build()).build(), cb);
    }

    public void put(String url, String body, AgentCallback<String> cb) {
        send(builder(url, null).put(RequestBody.create(body == null ? "" : body, MediaType.parse("application/json"))).build(), cb);
    }

    public void delete(String url, AgentCallback<String> cb) {
        send(builder(url, null).delete().build(), cb);
    }

    public void upload(String filePath, AgentCallback<String> cb) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
        send(builder("/file/v1/upload", null).post(body).build(), cb);
    }

    private void send(Request request, AgentCallback<String> cb) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailure(error(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) cb.onSuccess(body);
                else cb.onFailure(error(response.code(), body));
            }
        });
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
