/*
 * Keeps OkHttp cookies in memory by host name and mirrors each host's set into SharedPreferences
 * as Set-Cookie strings, under "host_" plus the host. The constructor rebuilds the memory map from
 * those entries. add and get change the map under the instance lock, and each writes the host's
 * full set back through save whenever that set changed.
 */
package com.quarador.android.loaddata.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookies of {@link CookiesManager}, by host, kept in SharedPreferences so a session
 * outlives the process. Each cookie is stored as its Set-Cookie text.
 */
public class PersistentCookieStore {

    private static final String SP_NAME = "CookiePrefsFile";
    private static final String HOST_PREFIX = "host_";

    private final SharedPreferences sp;
    /**
     * Host name to cookies keyed by key(), so a newer cookie with the same name, domain and path
     * replaces the older one.
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof Set)) {
                continue;
            }
            String host = entry.getKey().substring(HOST_PREFIX.length());
            // The stored text carries no url, so a plain http url for the host is built to parse
            // it against; entries that fail to parse are dropped.
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
            Map<String, Cookie> hostCookies = new HashMap<>();
            for (Object text : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, String.valueOf(text));
                if (cookie != null) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            cookies.put(host, hostCookies);
        }
    }

    /** Keeps the cookie for the url's host; an expired cookie removes the stored one. */
    public synchronized void add(HttpUrl url, Cookie cookie) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        // An expiry in the past is how a server deletes a cookie, so this removes the stored copy
        // rather than keeping a dead one.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            hostCookies.remove(key(cookie));
        } else {
            hostCookies.put(key(cookie), cookie);
        }
        save(url.host(), hostCookies);
    }

    /** The live cookies of the url's host that apply to it; never null. */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            return result;
        }
        boolean expired = false;
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // Expired cookies are pruned as they are met, and the preferences are rewritten only
            // when at least one was removed.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                it.remove();
                expired = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (expired) {
            save(url.host(), hostCookies);
        }
        return result;
    }

    private void save(String host, Map<String, Cookie> hostCookies) {
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            texts.add(cookie.toString());
        }
        // The whole set for the host is replaced each time; apply writes it to disk in the
        // background.
        sp.edit().putStringSet(HOST_PREFIX + host, texts).apply();
    }

    private static String key(Cookie cookie) {
        // For example, name sid, domain host and path / give sid@host/.
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }
}
