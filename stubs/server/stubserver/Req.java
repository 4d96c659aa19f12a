/*
 * Reads one HTTP exchange into a decoded path, a field map filled from the query string and a form
 * or multipart body, and a map of uploaded file parts, then offers accessors that read a field as
 * text, JSON records or bytes; send and sendJson write the answer with its length and close the
 * exchange.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: its normalised path and its fields from the query string and the body
 * (application/x-www-form-urlencoded or multipart/form-data), plus the shared answer helpers.
 */
final class Req {

    /** A file part of a multipart body. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final HttpExchange ex;
    /** The path with repeated slashes collapsed; absolute-form targets give their path too. */
    final String path;
    final Map<String, String> fields = new LinkedHashMap<String, String>();
    final Map<String, Part> files = new LinkedHashMap<String, Part>();
    byte[] body = new byte[0];
    /** True when the body is neither a form nor multipart: a file sent as it is. */
    boolean raw;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        String p = ex.getRequestURI().getRawPath();
        this.path = decode(p == null ? "/" : p.replaceAll("/{2,}", "/"));
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(type);
            } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
            } else {
                raw = true;
            }
        }
    }

    /** The field's value, "" when absent. */
    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** The first non-empty value of the names given (the callers' aliases). */
    String any(String... names) {
        for (String n : names) {
            if (!get(n).isEmpty()) {
                return get(n);
            }
        }
        return "";
    }

    /** A field holding LEAP JSON of an array of records. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> beans(String name) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Object v = parseField(name);
        if (v instanceof Map) {
            out.add((Map<String, Object>) v);
        } else if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                if (o instanceof Map) {
                    out.add((Map<String, Object>) o);
                }
            }
        }
        return out;
    }

    /** A field holding LEAP JSON of one record, empty when absent or not a record. */
    @SuppressWarnings("unchecked")
    Map<String, Object> bean(String name) {
        Object v = parseField(name);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    /**
     * Binary content of a field: LEAP JSON of byte[] (a quoted Base64 string or an array of
     * signed bytes), or plain Base64 with line breaks. Null when the field is empty.
     */
    byte[] bytes(String name) {
        String raw = get(name).trim();
        if (raw.isEmpty()) {
            return null;
        }
        if (raw.startsWith("\"") || raw.startsWith("[")) {
            Object v = Json.parse(raw);
            if (v instanceof List) {
                List<?> list = (List<?>) v;
                byte[] out = new byte[list.size()];
                for (int k = 0; k < out.length; k++) {
                    out[k] = ((Number) list.get(k)).byteValue();
                }
                return out;
            }
            raw = String.valueOf(v);
        }
        return Base64.getMimeDecoder().decode(raw);
    }

    private Object parseField(String name) {
        String raw = get(name).trim();
        if (raw.isEmpty()) {
            return null;
        }
        try {
            return Json.parse(raw);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(formDecode(k), formDecode(v));
        }
    }

    private void parseMultipart(String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                return;
            }
            start += 2;
            int next = indexOf(data, delim, start);
            if (next < 0) {
                return;
            }
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(data, headEnd + 4, content, 0, content.length);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Part(fileName, headerValue(head, "content-type"), content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String headerParam(String head, String param) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String t = piece.trim();
                if (t.startsWith(param + "=")) {
                    String v = t.substring(param.length() + 1);
                    return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static String headerValue(String head, String header) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith(header + ":")) {
                return line.substring(header.length() + 1).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[k + j] != needle[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String decode(String s) {
        return formDecode(s.replace("+", "%2B"));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends a whole answer with its Content-Length and closes the exchange. */
    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        ex.close();
    }

    static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }
}
