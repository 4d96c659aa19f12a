package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static stubserver.Api.map;

/**
 * The iComet push channels: GET /stream?cname=&seq=&token= keeps the answer open and writes one
 * JSON line per message {type, cname, seq, content}, flushed, and a "noop" line when nothing was
 * sent for 20 s. A channel is named by the case number.
 */
final class Comet {

    private static final int NOOP_SECONDS = 20;

    private final Map<String, List<BlockingQueue<String>>> channels = new HashMap<String, List<BlockingQueue<String>>>();
    private final Map<String, Integer> seqs = new HashMap<String, Integer>();

    /** Sends the content to everyone who listens on the channel now. */
    synchronized void publish(String cname, String content) {
        String line = line("data", cname, content);
        List<BlockingQueue<String>> listeners = channels.get(cname);
        if (listeners != null) {
            for (BlockingQueue<String> q : listeners) {
                q.offer(line);
            }
        }
    }

    void stream(HttpExchange ex, Req r) throws IOException {
        String cname = r.get("cname");
        BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
        synchronized (this) {
            List<BlockingQueue<String>> listeners = channels.get(cname);
            if (listeners == null) {
                listeners = new ArrayList<BlockingQueue<String>>();
                channels.put(cname, listeners);
            }
            listeners.add(queue);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.flush();
            while (true) {
                String line = queue.poll(NOOP_SECONDS, TimeUnit.SECONDS);
                if (line == null) {
                    synchronized (this) {
                        line = line("noop", cname, "");
                    }
                }
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException gone) {
            // the client hung up
        } finally {
            synchronized (this) {
                channels.get(cname).remove(queue);
            }
            ex.close();
        }
    }

    /** A data line takes the channel's next seq; a noop line repeats the current one. */
    private String line(String type, String cname, String content) {
        Integer seq = seqs.get(cname);
        seq = seq == null ? 0 : seq;
        if ("data".equals(type)) {
            seqs.put(cname, ++seq);
        }
        return Json.write(map("type", type, "cname", cname, "seq", seq, "content", content));
    }
}
