package com.quarador.kckpicomet.icomet;

import com.google.gson.JsonParseException;
import com.quarador.kckpicomet.icomet.message.Message;
import com.quarador.kckpicomet.icomet.message.MessageInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Long-poll client of the comet stream, shared by both ICometManagers.
 * <p>
 * prepare() takes the settings and allocates the channel; connect() opens
 * {@code http://host:port/<url>?cname=&seq=&token=} and reports onSuccess once the server has
 * answered, or onFail; comet() starts the one reader thread that reads the lines and routes each
 * parsed Message: every one to onMsgArrived; then a "data" message whose content starts with
 * "audio/error" to onErrorMsgArrived, one whose content starts with "audio/info" to
 * onMsgFormatError, any other content to onDataMsgArrived; "401"/"429" to onErrorMsgArrived. A
 * line that is no message goes to onMsgFormatError. When the stream ends the reader reports
 * onDisconnect and reconnects (after onReconnect(count) returns false; true leaves it
 * disconnected), reporting onReconnectSuccess. stopComet() ends the reader, stopConnect() closes
 * the connection and reports onStop. Callbacks run on the calling or the reader thread.
 */
public class ICometClient {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static ICometClient instance;

    private ICometConf conf;
    private Channel channel;
    private Connection current;
    private Reader reader;

    public static synchronized ICometClient getInstance() {
        if (instance == null) {
            instance = new ICometClient();
        }
        return instance;
    }

    public synchronized void prepare(ICometConf conf) {
        if (conf == null || conf.channelAllocator == null) {
            throw new IllegalArgumentException("ICometConf with a channelAllocator is required");
        }
        this.conf = conf;
        this.channel = conf.channelAllocator.allocate();
    }

    public void connect() {
        ICometConf conf;
        synchronized (this) {
            conf = this.conf;
        }
        if (conf == null) {
            throw new IllegalStateException("prepare() first");
        }
        Connection connection;
        try {
            connection = open();
        } catch (IOException e) {
            if (conf.iConnCallback != null) {
                conf.iConnCallback.onFail(String.valueOf(e.getMessage()));
            }
            return;
        }
        synchronized (this) {
            close(current);
            current = connection;
        }
        if (conf.iConnCallback != null) {
            conf.iConnCallback.onSuccess();
        }
    }

    public synchronized void comet() {
        if (current == null) {
            return;
        }
        if (reader != null) {
            // A reader left running by an earlier prepare() stops: the new one reports to these settings.
            reader.running = false;
        }
        reader = new Reader(conf);
        Thread thread = new Thread(reader, "icomet-" + channel.cname);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopComet() {
        if (reader != null) {
            reader.running = false;
            reader = null;
        }
    }

    public void stopConnect() {
        ICometConf conf;
        synchronized (this) {
            conf = this.conf;
            close(current);
            current = null;
        }
        if (conf != null && conf.iConnCallback != null) {
            conf.iConnCallback.onStop();
        }
    }

    private Connection open() throws IOException {
        Channel ch;
        ICometConf conf;
        synchronized (this) {
            ch = channel;
            conf = this.conf;
        }
        String address = "http://" + conf.host + ":" + conf.port + "/" + conf.url
                + "?cname=" + encode(ch.cname) + "&seq=" + ch.seq + "&token=" + encode(ch.token);
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        http.setConnectTimeout(CONNECT_TIMEOUT);
        http.setUseCaches(false);
        try {
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = http.getInputStream();
            return new Connection(http, new MessageInputStream(in));
        } catch (IOException e) {
            http.disconnect();
            throw e;
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Disconnects on a thread of its own: the JDK's connection waits for a read in progress on
     * the reader thread (until the next line or keep-alive arrives), and the caller must not.
     */
    private static void close(final Connection connection) {
        if (connection != null) {
            Thread closer = new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.http.disconnect();
                }
            }, "icomet-close");
            closer.setDaemon(true);
            closer.start();
        }
    }

    private synchronized void nextSeq(String seq, int add) {
        try {
            channel.seq = Integer.parseInt(seq) + add;
        } catch (NumberFormatException e) {
            // The sequence stays where it was.
        }
    }

    private void route(ICometCallback callback, Message msg) {
        callback.onMsgArrived(msg);
        if ("data".equals(msg.type) || "broadcast".equals(msg.type)) {
            nextSeq(msg.seq, 1);
            String content = msg.content == null ? "" : msg.content;
            if (content.startsWith("audio/error")) {
                callback.onErrorMsgArrived(msg);
            } else if (content.startsWith("audio/info")) {
                callback.onMsgFormatError();
            } else {
                callback.onDataMsgArrived(content);
            }
        } else if ("next_seq".equals(msg.type)) {
            nextSeq(msg.seq, 0);
        } else if ("401".equals(msg.type) || "429".equals(msg.type)) {
            callback.onErrorMsgArrived(msg);
        }
    }

    private static class Connection {
        final HttpURLConnection http;
        final MessageInputStream input;

        Connection(HttpURLConnection http, MessageInputStream input) {
            this.http = http;
            this.input = input;
        }
    }

    private class Reader implements Runnable {
        final ICometConf conf;
        volatile boolean running = true;

        Reader(ICometConf conf) {
            this.conf = conf;
        }

        @Override
        public void run() {
            while (running) {
                Connection connection;
                synchronized (ICometClient.this) {
                    connection = current;
                }
                if (connection == null) {
                    break;
                }
                Message msg;
                try {
                    msg = connection.input.readMessage();
                } catch (JsonParseException e) {
                    if (running && conf.iCometCallback != null) {
                        conf.iCometCallback.onMsgFormatError();
                    }
                    continue;
                } catch (Exception e) {
                    msg = null;
                }
                if (!running) {
                    break;
                }
                if (msg == null) {
                    if (!reconnect(connection)) {
                        break;
                    }
                } else if (conf.iCometCallback != null) {
                    route(conf.iCometCallback, msg);
                }
            }
            synchronized (ICometClient.this) {
                if (reader == this) {
                    reader = null;
                }
            }
        }

        /**
         * Returns true once a new connection replaced the lost one.
         */
        private boolean reconnect(Connection lost) {
            synchronized (ICometClient.this) {
                if (current != lost) {
                    return false;
                }
            }
            IConnCallback callback = conf.iConnCallback;
            if (callback != null) {
                callback.onDisconnect();
            }
            int count = 0;
            while (running) {
                count++;
                if (callback != null && callback.onReconnect(count)) {
                    return false;
                }
                try {
                    Thread.sleep(Math.min(count, 10) * 1000L);
                } catch (InterruptedException e) {
                    return false;
                }
                if (!running) {
                    return false;
                }
                Connection fresh;
                try {
                    fresh = open();
                } catch (IOException e) {
                    continue;
                }
                synchronized (ICometClient.this) {
                    if (!running || current != lost) {
                        close(fresh);
                        return false;
                    }
                    close(lost);
                    current = fresh;
                }
                if (callback != null) {
                    callback.onReconnectSuccess(count);
                }
                return true;
            }
            return false;
        }
    }
}
