/*
 * call() clears the completion flags and runs execute() on the caller's thread or on a new one.
 * execute() takes a body from fetch() or simulateResponse(), fills code and message, lets the
 * subclass parse, and passes one outcome to finish(). finish() logs a Umeng event and calls a
 * listener method. setListener() shares the completed and delivered flags with finish() under the
 * object's lock, so each call's result is delivered once, whichever of the two comes first.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.droidparts.util.Strings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务接口基类：POST requestJson()（UTF-8 JSON）或 requestStream()（原始字节），两者都为 null 时 GET。
 * 响应是一个扁平的 JSON 对象，code、message 与数据并列；先填 code/message，再把整个响应交给 parseResponseData。
 * 异步调用的回调在子线程执行；回调前才设置的监听器会补收结果。
 */
public abstract class BaseRestApi {

    /**
     * At most one of these runs per call, on the thread that ran the call or on the thread that
     * later sets the listener.
     */
    public interface BaseRestApiListener {
        void onSuccessed(BaseRestApi api);

        void onFailed(BaseRestApi api, RestApiCode code, String message);

        void onError(BaseRestApi api, Exception e);

        void onTimeout(BaseRestApi api);

        void onCancelled(BaseRestApi api);
    }

    private static final int SUCCESSED = 0, FAILED = 1, ERROR = 2, TIMEOUT = 3, CANCELLED = 4;

    /**
     * Filled from the response only when isRestApiJsonResponse() is true; otherwise they keep
     * their earlier values.
     */
    public RestApiCode code;
    public String message;

    private final String url;
    private BaseRestApiListener listener;
    /**
     * Published by fetch() on the worker thread so cancel() on another thread can abort it; null
     * outside a request.
     */
    private volatile HttpUriRequest request;
    /**
     * Never reset, so once cancel() runs every later call on this object ends as CANCELLED.
     */
    private volatile boolean cancelled;
    private boolean completed;
    private boolean delivered;
    private int outcome;
    private Exception exception;

    public BaseRestApi(String url) {
        this.url = url;
    }

    public void call() {
        call(true);
    }

    public void call(boolean async) {
        call(async, AppConstant.CONNECTION_TIMEOUT);
    }

    /**
     * Clearing the flags lets a reused object deliver again; the timeout, in milliseconds, bounds
     * both connecting and each socket read.
     */
    public void call(boolean async, final int timeout) {
        synchronized (this) {
            completed = false;
            delivered = false;
        }
        // A synchronous call runs and delivers to any listener already set before returning.
        if (!async) {
            execute(timeout);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(timeout);
            }
        }).start();
    }

    public void cancel() {
        // The flag comes first: the aborted request fails with an exception, and finish() turns
        // that ERROR into CANCELLED. If cancel() lands before fetch() publishes the request,
        // nothing is aborted, but the result is still reported as CANCELLED.
        cancelled = true;
        HttpUriRequest r = request;
        if (r != null) {
            r.abort();
        }
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setListener(BaseRestApiListener l) {
        boolean replay;
        synchronized (this) {
            listener = l;
            // Replays a result that finished while no listener was set. delivered is flipped under
            // the lock so neither finish() nor a second setListener() can deliver it again, and
            // the callback runs outside the lock.
            replay = l != null && completed && !delivered;
            delivered |= replay;
        }
        if (replay) {
            deliver(l);
        }
    }

    protected JSONObject requestJson() throws JSONException {
        return null;
    }

    protected InputStream requestStream() {
        return null;
    }

    protected abstract boolean parseResponseData(String responseString);

    /**
     * Returning false leaves code and message untouched and passes the raw body to
     * parseResponseData.
     */
    protected boolean isRestApiJsonResponse() {
        return true;
    }

    /**
     * When true, simulateResponse() replaces the network call, so there is no request for cancel()
     * to abort.
     */
    protected boolean isSimulate() {
        return false;
    }

    protected String simulateResponse() {
        return null;
    }

    protected abstract UmengEvenStatistics successedEventCode();

    protected abstract UmengEvenStatistics failedEventCode();

    protected abstract UmengEvenStatistics errorEventCode();

    protected abstract UmengEvenStatistics timeoutEventCode();

    /**
     * 请求签名：UTF-8 字节的 MD5，32 位小写十六进制（服务器按同样算法校验）。
     */
    protected String encrypt(String plain) {
        return Strings.getMD5(plain);
    }

    private void execute(int timeout) {
        try {
            if (cancelled) {
                finish(CANCELLED, null);
                return;
            }
            String body = isSimulate() ? simulateResponse() : fetch(timeout);
            if (isRestApiJsonResponse()) {
                try {
                    JSONObject json = new JSONObject(body);
                    code = RestApiCode.createCode(json.optInt("code", 0));
                    message = json.optString("message", "");
                } catch (JSONException e) {
                    // An unparsable body still reaches parseResponseData, whose return value alone
                    // decides between SUCCESSED and FAILED.
                    code = RestApiCode.RestApi_Internal_JSONException;
                    message = "";
                }
            }
            finish(parseResponseData(body) ? SUCCESSED : FAILED, null);
        } catch (ConnectTimeoutException e) {
            finish(TIMEOUT, e);
        } catch (SocketTimeoutException e) {
            finish(TIMEOUT, e);
        } catch (Exception e) {
            finish(ERROR, e);
        } finally {
            // Cleared on every path so a late cancel() never aborts a finished request.
            request = null;
        }
    }

    private String fetch(int timeout) throws IOException, JSONException {
        InputStream stream = requestStream();
        // A stream takes precedence: requestJson() is not even called when requestStream() returns
        // one.
        JSONObject json = stream == null ? requestJson() : null;
        HttpUriRequest r;
        if (stream == null && json == null) {
            r = new HttpGet(url);
        } else {
            HttpPost post = new HttpPost(url);
            if (stream != null) {
                InputStreamEntity entity = new InputStreamEntity(stream, -1);
                entity.setContentType("application/octet-stream");
                post.setEntity(entity);
            } else {
                StringEntity entity = new StringEntity(json.toString(), AppConstant.CHARSET);
                entity.setContentType("application/json; charset=utf-8");
                post.setEntity(entity);
            }
            r = post;
        }
        HttpConnectionParams.setConnectionTimeout(r.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(r.getParams(), timeout);
        request = r;
        HttpResponse response = AppContext.getInstance().getHttpClient().execute(r);
        // The body is read before the status check, which consumes the entity even when the status
        // is rejected.
        String body = EntityUtils.toString(response.getEntity(), AppConstant.CHARSET);
        int status = response.getStatusLine().getStatusCode();
        // Any status other than 200, such as 404 or 304, becomes an IOException and therefore an
        // ERROR outcome, not FAILED.
        if (status != 200) {
            throw new IOException("HTTP " + status);
        }
        return body;
    }

    private void finish(int result, Exception e) {
        // Cancellation overrides any result, even a successful parse.
        if (cancelled) {
            result = CANCELLED;
        }
        // CANCELLED maps to no event, so cancelled calls are not counted in Umeng.
        UmengEvenStatistics event = result == SUCCESSED ? successedEventCode() : result == FAILED ? failedEventCode()
                : result == ERROR ? errorEventCode() : result == TIMEOUT ? timeoutEventCode() : null;
        if (event != null) {
            MobclickAgent.onEvent(AppContext.mContext, event.getCode());
        }
        BaseRestApiListener l;
        synchronized (this) {
            outcome = result;
            exception = e;
            completed = true;
            l = listener;
            // Marks the result delivered only when a listener is present; otherwise setListener()
            // replays it later.
            delivered = l != null;
        }
        if (l != null) {
            deliver(l);
        }
    }

    private void deliver(BaseRestApiListener l) {
        switch (outcome) {
        case SUCCESSED:
            l.onSuccessed(this);
            break;
        case FAILED:
            l.onFailed(this, code, message);
            break;
        case ERROR:
            l.onError(this, exception);
            break;
        case TIMEOUT:
            l.onTimeout(this);
            break;
        default:
            l.onCancelled(this);
        }
    }
}
