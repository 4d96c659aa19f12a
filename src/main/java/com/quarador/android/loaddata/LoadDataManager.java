package com.quarador.android.loaddata;

import android.content.Context;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.io.IOException;

/**
 * The older request manager: the same form request as {@link LoadDataManager4#callService}
 * ({@code serviceUrl/serviceName/query}, the bean's fields as the form, the answer parsed into an
 * EntityBean), answered through {@link OnRequestCallListener} on the main thread.
 */
public class LoadDataManager {

    private static LoadDataManager instance = null;
    private final Context context;

    private LoadDataManager(Context context) {
        this.context = context;
    }

    public static synchronized LoadDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoadDataManager(context.getApplicationContext());
        }
        return instance;
    }

    public void callService(final String key, String serviceUrl, final String serviceName, EntityBean params,
                            final OnRequestCallListener onRequestCallListener) {
        LoadDataManager4.getInstance(context).callService(key, serviceUrl, serviceName, params,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String requestKey, String service, Object obj) {
                        if (onRequestCallListener != null) {
                            onRequestCallListener.onSuccess(key, serviceName, obj);
                        }
                    }

                    @Override
                    public void onError(String requestKey, String service, LoadDataManagerFather.ResultType type) {
                        if (onRequestCallListener != null) {
                            onRequestCallListener.onError(key, serviceName, new IOException(String.valueOf(type)), false);
                        }
                    }

                    @Override
                    public void onFinished(String requestKey, String service) {
                        if (onRequestCallListener != null) {
                            onRequestCallListener.onFinished(key, serviceName);
                        }
                    }
                });
    }

    public interface OnRequestCallListener {
        /** @param result the answer, an EntityBean */
        void onSuccess(String key, String service, Object result);

        /** @param isOnCallback true when the error came from the listener's own success callback */
        void onError(String key, String service, Throwable ex, boolean isOnCallback);

        void onFinished(String key, String service);
    }
}
