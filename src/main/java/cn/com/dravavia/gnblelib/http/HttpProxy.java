/*
 * Adapts map-and-ICallBack style requests onto the shared GNHttpWrapper instance. Each verb method
 * turns its header and parameter maps into string maps and wraps the callback in an
 * HttpEventListener before delegating. Results come back only through that callback. The proxy
 * keeps no per-request state.
 */
package cn.com.dravavia.gnblelib.http;

import com.dravavia.GNHttpWrapper;
import com.dravavia.listener.HttpEventListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpProxy {
    private static HttpProxy httpInstance;

    /**
     * Lazily created on first use without locking, and stateless, so every caller shares the same
     * delegating object.
     */
    public static HttpProxy getInstance() {
        if (httpInstance == null) {
            httpInstance = new HttpProxy();
        }
        return httpInstance;
    }

    public void post(String url, Map<String, Object> params, Map<String, Object> headerParams, final ICallBack callBack) {
        GNHttpWrapper.Companion.getInstance().POST(url, transform(headerParams), transform(params), transform(callBack));
    }

    /**
     * The body string goes out as given; only the headers pass through the map conversion.
     */
    public void post(String url, String body, Map<String, Object> headerParams, final ICallBack callBack) {
        GNHttpWrapper.Companion.getInstance().POST(url, transform(headerParams), body, transform(callBack));
    }

    public void get(String url, Map<String, Object> params, Map<String, Object> headerParams, final ICallBack callBack) {
        GNHttpWrapper.Companion.getInstance().GET(url, transform(headerParams), transform(params), transform(callBack));
    }

    public void put(String url, Map<String, Object> params, Map<String, Object> headerParams, final ICallBack callBack) {
        GNHttpWrapper.Companion.getInstance().PUT(url, transform(headerParams), transform(params), transform(callBack));
    }

    public void delete(String url, Map<String, Object> params, Map<String, Object> headerParams, final ICallBack callBack) {
        GNHttpWrapper.Companion.getInstance().DELETE(url, transform(headerParams), transform(params), transform(callBack));
    }

    /**
     * The url is dropped on both paths and the error code on failure, so ICallBack sees only the
     * response text or the exception message. A null callBack fails only when the wrapper reports
     * back.
     */
    private HttpEventListener transform(final ICallBack callBack) {
        return new HttpEventListener() {
            @Override
            public void onSuccess(String url , String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailed(int errorCode , String url , String exception) {
                callBack.onFailure(exception);
            }
        };
    }

    /**
     * Null or missing input gives an empty map and null values are skipped. Nested maps and
     * collections become JSON text and everything else uses toString. For example, {a=1, b={c=2},
     * d=[1,2], e=null} becomes {a="1", b="{\"c\":2}", d="[1,2]"}.
     */
    private Map<String, String> transform(Map<String, Object> map) {
        HashMap<String, String> params = new HashMap<>();
        if (map == null) return params;
        Object value;
        for (String key : map.keySet()) {
            value = map.get(key);
            if (value == null) continue;
            if (value instanceof Map) {
                params.put(key, new JSONObject((Map) value).toString());
            } else if (value instanceof Collection) {
                params.put(key, new JSONArray((Collection) value).toString());
            } else {
                params.put(key, value.toString());
            }
        }
        return params;
    }
}
