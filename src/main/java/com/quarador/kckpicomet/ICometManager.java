/*
 * Keeps one comet client connected and reconnects it when no messages arrive for a while. The
 * constructor starts a 15-second timer, which stays idle while status is 0. startIMConnect runs
 * connectIComet on a new thread. connectIComet stops any old client, resets the idle count, sets
 * status to 1, and prepares and connects a client configured from URLConstant and the given
 * callbacks. The timer counts ticks only while status is 1, and the message callback resets the
 * public cometCount. stopIMConnect cancels the timer, then stops the client on another thread.
 */
package com.quarador.kckpicomet;

import android.util.Log;

import com.quarador.kckpicomet.icomet.ChannelAllocator;
import com.quarador.kckpicomet.icomet.ICometCallback;
import com.quarador.kckpicomet.icomet.ICometClient;
import com.quarador.kckpicomet.icomet.ICometConf;
import com.quarador.kckpicomet.icomet.IConnCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ICometManager 
{
	private Timer timer;
	/**
	 * Counts timer ticks since the last reset; it is public so the message callback can set it
	 * back to zero.
	 */
	public AtomicInteger cometCount = new AtomicInteger(0);
	/**
	 * Set to 1 once a connection is being set up and to 0 by stop; the timer counts only while it
	 * is 1.
	 */
	private int status=0;

	private ICometClient client;
	private IConnCallback connCallback;
	private ICometCallback cometCallback;
	private ChannelAllocator channelAllocator;
	public ICometManager(IConnCallback conn, ICometCallback comet,
			ChannelAllocator allocator) {
		this.connCallback = conn;
		this.cometCallback = comet;
		this.channelAllocator = allocator;

		startTimer();
	}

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
			// Tears down any previous client first, so the old connection is stopped before a new
			// one is prepared. The idle count starts again with the new connection.
			stop();

			cometCount.set(0);
			status=1;
			client = ICometClient.getInstance();

			ICometConf config = new ICometConf();
			config.host = URLConstant.HOST;
			config.port =  URLConstant.REC_PORT;

			config.url = "stream";
			config.iConnCallback = connCallback;
			config.iCometCallback = cometCallback;
			config.channelAllocator = channelAllocator;

			client.prepare(config);
			client.connect();
		} catch (Exception e) {
			// After a failed prepare or connect, status is left at 0, so the timer stops counting
			// and will not retry by itself.
			stop();
			e.printStackTrace();
		}
	}

	private void startTimer() {
		timer = new Timer();
		// Runs first after 1 ms, then every 15 s; with the check for more than 3, the fourth tick
		// after a reset reconnects, between 45 and 60 s after it.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Reconnect once more than three ticks pass without an arriving message resetting the counter
				if (status==1) {
					cometCount.incrementAndGet();
					if (cometCount.get() > 3) {
						connectIComet();
					}
				}
			}
		}, 1, 15000L);
	}

	private void stopTimer() {
		if (timer != null) {
			// A cancelled Timer cannot be rescheduled, so this manager never reconnects by itself
			// again after stopIMConnect.
			timer.cancel();
			timer = null;
		}
	}

	public void comet() {
		if (client != null) {
			client.comet();
		}
	}

	private void stop() {
		try {
			status=0;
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
