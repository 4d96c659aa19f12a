/*
 * Weex module that lets JavaScript start, listen to and stop a comet connection for one case
 * number. startIcomet stores the case number, which becomes the channel name, and installs a
 * listener that reports connect success to JS. It then creates an ICometManager if none exists.
 * getIcometBackJson swaps in a listener that forwards data messages to JS, but only for the stored
 * case number. connCallback starts the stream after each connect, and cometCallback resets the
 * manager's idle count on every message and forwards data to whichever listener is current.
 * stopIcomet stops and drops the manager.
 */
package com.quarador.kckpicomet;

import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import com.quarador.kckpicomet.icomet.Channel;
import com.quarador.kckpicomet.icomet.ChannelAllocator;
import com.quarador.kckpicomet.icomet.ICometCallback;
import com.quarador.kckpicomet.icomet.IConnCallback;
import com.quarador.kckpicomet.icomet.message.Message;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class KckpIcometModule extends WXModule {

    private ICometManager iCometManager;
    private String mAppCaseNumber;
    /**
     * Volatile so a listener replaced by a JS call is visible to whichever thread runs the
     * callbacks.
     */
    private volatile OnIcometConnectLister mLister;

    /**
     * Every connect or reconnect success starts the comet stream and calls mLister. mLister is
     * used without a null check: startIcomet sets it before the connection thread starts.
     */
    private IConnCallback connCallback = new IConnCallback() {

        @Override
        public void onSuccess() {
            if (iCometManager != null) {
                iCometManager.comet();
            }
            mLister.onConnectSuccess();
        }
        @Override
        public void onReconnectSuccess(int num) {
            if (iCometManager != null) {
                iCometManager.comet();
            }
            mLister.onConnectSuccess();
        }
        @Override
        public boolean onReconnect(int num) {
            return false;
        }
        @Override
        public void onStop() {
        }
        @Override
        public void onFail(String code) {
        }
        @Override
        public void onDisconnect() {
        }
    };

    private ICometCallback cometCallback = new ICometCallback() {

        @Override
        public void onMsgArrived(Message msg) {
            if (iCometManager != null) {
                // Any message resets the idle count, so the manager's timer reconnects only after
                // ticks with no messages.
                iCometManager.cometCount.set(0);
            }

        }

        @Override
        public void onDataMsgArrived(String data) {
            // Goes to the current listener; until getIcometBackJson replaces it, the listener from
            // startIcomet ignores the data.
            mLister.onDataBack(data);
        }

        @Override
        public void onErrorMsgArrived(Message msg) {
        }

        @Override
        public void onMsgFormatError() {
        }

    };

    public void setmLister(OnIcometConnectLister lister) {
        this.mLister = lister;
    }

    private ChannelAllocator channelAllocator = new ChannelAllocator() {

        @Override
        public Channel allocate() {
            Channel chan = new Channel();
            // Channel name is the case number from the latest startIcomet; the token is null and
            // seq stays 0.
            chan.cname =  mAppCaseNumber;
            chan.token = null;

            return chan;
        }
    };

    @JSMethod(uiThread = true)
    public void startIcomet(String appCaseNumber,final  JSCallback jsCallback) {
      mAppCaseNumber = appCaseNumber;
        try {
          setmLister(new OnIcometConnectLister() {

              @Override
              public void onDataBack(String data) {
              }
              @Override
              public void onConnectSuccess() {
                  // Fires on every connect and every reconnect success while this listener is
                  // current.
                  jsCallback.invoke(true);
              }
          });
            // If a manager already exists, no new connection is made; only the listener and the
            // stored case number change.
            startIcomet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void getIcometBackJson(String appCaseNumber,final  JSCallback jsCallback) {

        // Only a non-empty case number equal to the one given to startIcomet installs the data
        // listener; otherwise nothing changes and jsCallback is never called.
        if (!StringUtils.isEmpty(mAppCaseNumber) && !StringUtils.isEmpty(appCaseNumber) && appCaseNumber.equals(mAppCaseNumber)) {
            try {
                setmLister(new OnIcometConnectLister() {
                    @Override
                    public void onDataBack(String data) {
                        // Kept alive: every later data message reaches the same JS function.
                        jsCallback.invokeAndKeepAlive(data);
                    }
                    // Once this listener replaces the one from startIcomet, later connect
                    // successes are no longer reported to JS.
                    @Override
                    public void onConnectSuccess() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @JSMethod(uiThread = true)
    public void stopIcomet( final  JSCallback jsCallback) {
        try {
            if (iCometManager != null) {
                synchronized (iCometManager) {
                    iCometManager.stopIMConnect();
                }
            }
            // Nulled at once while the stop runs on its own thread, so a following startIcomet
            // builds a fresh manager.
            iCometManager = null;
            jsCallback.invoke(true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    private void startIcomet() {
        if (iCometManager == null) {
            iCometManager = new ICometManager(connCallback, cometCallback,
                    channelAllocator);
            iCometManager.startIMConnect();
        }
    }

    interface OnIcometConnectLister {
        void onConnectSuccess();
        void onDataBack(String data);
    }
}
