/*
 * Declares one abstract hook, loginFinish, which receives a login EntityBean together with a full
 * request description: type, key, URL, service name, body bean, cache flag, file fields, headers
 * and listeners.
 */
package com.quarador.android.loaddata.newloaddata;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.io.File;
import java.util.Map;

public abstract class LoadDataUtil {

    /**
     * login finish
     */
    public abstract void loginFinish(EntityBean loginbean , int type, String key, String serviceUrl, String serviceName, EntityBean tempEntityBean, boolean openCache
            , String fileKey, File file, String mimeType, Map headMap, LoadDataManagerFather.OnuploadFileLishtener onuploadFileLishtener
            , final LoadDataManagerFather.OnRequestCompleteListener onRequestCompleteListener);
}
