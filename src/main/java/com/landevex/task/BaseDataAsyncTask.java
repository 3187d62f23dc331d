/*
 * Adapts EaseAsyncTask lifecycle hooks into DataAsyncCallback calls tagged with the integer task
 * id given at construction, and lends subclasses a lazily created AndroidHttpClient. The callback
 * is held through a WeakReference, so the task never keeps its listener alive. Once the callback
 * is collected or cleared, events are silently dropped. Subclasses get the client from
 * getHttpClient inside their work and should call closeHttpClient when finished.
 */
package com.landevex.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.landevex.util.HttpUtils;

import java.lang.ref.WeakReference;

public abstract class BaseDataAsyncTask<Params, Progress, Result> extends EaseAsyncTask<Params, Progress, Result> {
    public interface DataAsyncCallback {
        void onProgressUpdate(int what, Object obj);
        void onPreExecute(int what);
        void onPostExecute(int what, Object result);
        void onCancelled(int what);
    }

    protected static final int CMD_CALLBACK_CANCEL
            = 0;
    protected static final int CMD_CALLBACK_UPDATE
            = 1;
    protected static final int CMD_CALLBACK_PRE_EXECUTE
            = 2;
    protected static final int CMD_CALLBACK_POST_EXECUTE
            = 3;

    protected Context mContext;
    private int mWhatTask;
    private AndroidHttpClient mHttpClient;
    private WeakReference<DataAsyncCallback> mCallback;

    protected BaseDataAsyncTask(Context context, int what, DataAsyncCallback callback) {
        mContext = context;
        mWhatTask = what;
        mCallback = new WeakReference<DataAsyncCallback>(callback);
    }

    /**
     * null drops the reference entirely; callback then treats it like a collected one.
     */
    public void setCallback(DataAsyncCallback callback) {
        if (callback == null) {
            mCallback = null;
        } else {
            mCallback = new WeakReference<DataAsyncCallback>(callback);
        }
    }

    /**
     * Lazy and synchronized so concurrent callers share one client; after closeHttpClient the next
     * call creates a fresh one.
     */
    public AndroidHttpClient getHttpClient() {
        synchronized (this) {
            if (mHttpClient == null) {
                mHttpClient = HttpUtils.getAndroidHttpClient(mContext);
            }
            return mHttpClient;
        }
    }

    public void closeHttpClient() {
        synchronized (this) {
            if (mHttpClient != null) {
                mHttpClient.close();
                mHttpClient = null;
            }
        }
    }

    /**
     * mContext is nulled on every cancel, even when the task has finished, so code still running
     * in a subclass must tolerate a null context.
     */
    public void cancel(boolean mayInterruptIfRunning, boolean clearCallback) {
        if (clearCallback) {
            mCallback = null;
        }

        mContext = null;

        if (getStatus() != Status.FINISHED) {
            super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Unknown cmd values and a missing callback both do nothing.
     */
    protected void callback(int cmd, Object obj) {
        DataAsyncCallback callback = mCallback == null ? null : mCallback.get();
        if (callback != null) {
            switch (cmd) {
                case CMD_CALLBACK_CANCEL:
                    callback.onCancelled(mWhatTask);
                    break;
                case CMD_CALLBACK_UPDATE:
                    callback.onProgressUpdate(mWhatTask, obj);
                    break;
                case CMD_CALLBACK_PRE_EXECUTE:
                    callback.onPreExecute(mWhatTask);
                    break;
                case CMD_CALLBACK_POST_EXECUTE:
                    callback.onPostExecute(mWhatTask, obj);
                    break;
            }
        }
    }

    @Override
    protected void onCancelled() {
        callback(CMD_CALLBACK_CANCEL, null);
    }

    @Override
    protected void onPreExecute() {
        callback(CMD_CALLBACK_PRE_EXECUTE, null);
    }

    @Override
    protected void onPostExecute(Result result) {
        callback(CMD_CALLBACK_POST_EXECUTE, result);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        // The whole varargs array is passed as obj, not a single value.
        callback(CMD_CALLBACK_UPDATE, values);
    }
}
