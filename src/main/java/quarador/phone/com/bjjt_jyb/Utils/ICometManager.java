package quarador.phone.com.bjjt_jyb.Utils;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import com.quarador.kckpicomet.icomet.ChannelAllocator;
import com.quarador.kckpicomet.icomet.ICometCallback;
import com.quarador.kckpicomet.icomet.ICometClient;
import com.quarador.kckpicomet.icomet.ICometConf;
import com.quarador.kckpicomet.icomet.IConnCallback;

/**
 * 长连接
 *
 */
public class ICometManager {
    /**
     * Counts timer ticks while status is 1. Once it exceeds 3 (the fourth tick, about 45 s after
     * the first at 1 ms), each tick calls connectIComet again.
     */
    public AtomicInteger cometCount=new AtomicInteger(0);
    private Timer timer;
    private ICometClient client;
    /**
     * 0 means stopped and 1 means a connect was started. connectIComet sets it to 1; stop and any
     * connect failure set it back to 0.
     */
    private int status = 0;
    private IConnCallback connCallback;
    private ICometCallback cometCallback;
    private ChannelAllocator channelAllocator;

    public ICometManager(IConnCallback conn, ICometCallback comet,
                         ChannelAllocator channelAllocator) {
        this.connCallback = conn;
        this.cometCallback = comet;
        this.channelAllocator = channelAllocator;
        // The timer runs from construction, but its ticks do nothing until a connect sets status
        // to 1.
        startTimer();
    }

    /**
     * Connecting runs on a new thread so the caller is not blocked.
     */
    public void startIMConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectIComet();
            }
        }).start();

    }

    private void connectIComet() {
        try {
            // Tears down the previous client before the shared instance is prepared again. This
            // also resets status to 0 just before it is set to 1, and the idle count starts again.
            stop();
            cometCount.set(0);
            status = 1;
            client = ICometClient.getInstance();
            ICometConf conf = new ICometConf();
            conf.host = "comet.example";
            conf.port = "9100";
            conf.url = "stream";
            conf.iConnCallback = this.connCallback;
            conf.iCometCallback = this.cometCallback;
            conf.channelAllocator = channelAllocator;
            client.prepare(conf);
            client.connect();
        } catch (Exception e) {
            // Status drops to 0 here, so the timer stops retrying until startIMConnect is called
            // again.
            stop();
            e.printStackTrace();
        }
    }

    /**
     * 启动定时任务
     */
    private void startTimer() {

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (status == 1) {
                    cometCount.incrementAndGet();
                    if (cometCount.get() > 3) {
                        // Runs on the timer thread, not the thread that called startIMConnect.
                        connectIComet();
                    }
                }
            }
        }, 1, 15 * 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void comet() {
        if (client != null)
            client.comet();
    }

    private void stop() {
        try {
            status = 0;
            if (client != null) {
                client.stopComet();
                client.stopConnect();
                Log.i("stop", "---stop success---");
            }
            client = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the constructor creates a timer, so after this no automatic reconnect happens for this
     * instance.
     */
    public void stopIMConnect() {
        stopTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }).start();

    }
}
