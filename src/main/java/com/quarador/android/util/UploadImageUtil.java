/*
 * Uploads a local file to a LEAP service on a background thread and turns the server's reply into
 * a download URL. Each uploadImage overload validates its paths and creates a Handler on the
 * calling thread. It then runs LEAPServiceClient.uploadFile against the RPC endpoint and
 * deserializes the JSON result into an UploadURI. Success or failure is posted back through the
 * Handler to OnuploadListener, and the progress overload also relays each ProcessHandler event
 * that way. The remaining static helpers parse UploadURI JSON and rebuild the same download URL.
 */
package com.quarador.android.util;

import android.content.Context;
import android.os.Handler;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.UploadURI;
import com.quarador.LEAP.Base.Service.LEAPServiceClient;
import com.quarador.LEAP.Base.Util.ProcessHandler;

import java.io.File;

public class UploadImageUtil {

    /**
     * 上传文件
     * @param context
     * @param serviceUrl uploadFile Url
     * @param namePath upload path
     * @param path file path
     * @param processHandler 进度
     */
    public static void uploadImage(final Context context, final String serviceUrl, final String namePath, final String path, final OnuploadListener onuploadListener, final ProcessHandler processHandler){
        // A missing namePath or path fails at once, on the caller's thread, before any Handler or
        // thread is created.
        if (namePath == null || namePath.isEmpty() || path == null || path.isEmpty()){
            if (onuploadListener != null) {
                onuploadListener.onUploadResult(false, null, null);
            }
            return;
        }
        // new Handler() binds to the calling thread's Looper. The caller must be on a thread with
        // a Looper, and every result callback later runs on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // serviceUrl is joined without a separator, so it must end with "/"; e.g. "base/"
                // gives "base/LEAP/Service/RPC/RPC.DO".
                String tempServiceUrl = serviceUrl + "LEAP/Service/RPC/RPC.DO";
                LEAPServiceClient client = new LEAPServiceClient(tempServiceUrl,false);
                // The query string carries namePath and the session id taken from this same
                // client.
                final String result = client.uploadFile(new File(path), "rt=o&path=" + namePath + "&sid=" + client.getsid(), false, new ProcessHandler() {
                    @Override
                    public void onStart(final long l) {
                        // Each progress event is re-posted to the Handler thread, so
                        // processHandler never runs on the upload thread.
                        if (processHandler != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processHandler.onStart(l);
                                }
                            });
                        }
                    }

                    @Override
                    public void onProcess(final long l, final long l1) {
                        if (processHandler != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processHandler.onProcess(l, l1);
                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (processHandler != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processHandler.onComplete();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final String s, final Exception e) {
                        if (processHandler != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processHandler.onError(s, e);
                                }
                            });
                        }
                    }

                    @Override
                    public boolean getCancle() {
                        if (processHandler != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processHandler.getCancle();
                                }
                            });
                        }
                        return false;
                    }
                });
                // A null result, or one that does not deserialize to an UploadURI, falls through
                // to the failure post below.
                if (result != null) {
                    UploadURI uploadURI = (UploadURI) JSONSerializer.getInstance().DeSerialize(result, UploadURI.class);
                    if (uploadURI != null) {
                        // With serviceUrl "base/", nameed path "img" and name "a.png", the link is
                        // "base/LEAP/Download/img/a.png".
                        final String tempServiceUrl1 = serviceUrl + "LEAP/Download/" + uploadURI.getNameedPath() + "/" + uploadURI.getName();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onuploadListener != null) {
                                    onuploadListener.onUploadResult(true, tempServiceUrl1, result);
                                }
                            }
                        });
                        // Returning here keeps the failure callback below from also firing.
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onuploadListener != null) {
                            onuploadListener.onUploadResult(false, null, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 上传文件
     * @param context
     * @param serviceUrl uploadFile Url
     * @param namePath upload path
     * @param path file path
     */
    public static void uploadImage(final Context context, final String serviceUrl, final String namePath, final String path, final OnuploadListener onuploadListener){
            // Same flow as the overload above, but the upload runs without progress reporting.
            if (namePath == null || namePath.isEmpty() || path == null || path.isEmpty()){
                if (onuploadListener != null) {
                    onuploadListener.onUploadResult(false, null, null);
                }
                return;
            }
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tempServiceUrl = serviceUrl + "LEAP/Service/RPC/RPC.DO";
                LEAPServiceClient client = new LEAPServiceClient(tempServiceUrl,false);
                final String result = client.uploadFile(new File(path), "rt=o&path=" + namePath + "&sid=" + client.getsid(), false);
                if (result != null) {
                    UploadURI uploadURI = (UploadURI) JSONSerializer.getInstance().DeSerialize(result, UploadURI.class);
                    if (uploadURI != null) {
                        final String tempServiceUrl1 = serviceUrl + "LEAP/Download/" + uploadURI.getNameedPath() + "/" + uploadURI.getName();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onuploadListener != null) {
                                    onuploadListener.onUploadResult(true, tempServiceUrl1, result);
                                }
                            }
                        });
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onuploadListener != null) {
                            onuploadListener.onUploadResult(false, null, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Null or empty input returns null without calling the serializer; otherwise the
     * JSONSerializer result is cast to an UploadURI array.
     */
    public static UploadURI[] string2UploadURIs(String string){
        if (string == null || string.isEmpty()) {
            return null;
        }
        UploadURI[] uploadURIS = (UploadURI[]) JSONSerializer.getInstance().DeSerialize(string, UploadURI[].class);
        return uploadURIS;

    }
    /**
     * Same null-or-empty guard as above, for a single UploadURI.
     */
    public static UploadURI string2UploadURI(String string){
        if (string == null || string.isEmpty()) {
            return null;
        }
        UploadURI uploadURI = (UploadURI) JSONSerializer.getInstance().DeSerialize(string, UploadURI.class);
        return uploadURI;
    }


    /**
     * Builds the same URL as uploadImage's success path, so an UploadURI from string2UploadURI
     * becomes a link again; serviceUrl needs its trailing "/".
     */
    public static String getDownLoadUrl(String serviceUrl, UploadURI uploadURI){
        if (uploadURI == null){
            return null;
        }
        return serviceUrl + "LEAP/Download/" + uploadURI.getNameedPath() + "/" + uploadURI.getName();
    }


    /**
     * A true result comes with the download URL and the raw server JSON; a false result has both
     * as null.
     */
    public interface OnuploadListener{
        void onUploadResult(boolean isSucess, String downloadUrl, String msg);
    }
}
