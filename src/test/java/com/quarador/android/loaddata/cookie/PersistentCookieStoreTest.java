/*
 * Exercises CookiesManager, an OkHttp cookie jar kept in the application's preferences. A cookie
 * saved through one instance must be loaded by fresh instances, as after a restart. A host with
 * nothing stored must yield an empty, non-null list. An already expired cookie from the server
 * must remove the stored one, and getCookieString must join cookies from separate responses for
 * the same host.
 */
package com.quarador.android.loaddata.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentCookieStoreTest {

    @Test
    public void sessionCookieOutlivesTheStoreAndUnknownHostsGiveAnEmptyList() {
        Application app = RuntimeEnvironment.getApplication();
        HttpUrl login = HttpUrl.get("http://127.0.0.1:18090/kckphnapprest/jjapplogin/query");
        HttpUrl other = HttpUrl.get("http://comet.example:9100/stream");

        // Before any save the list must be empty but not null, since OkHttp iterates what
        // loadForRequest returns.
        CookiesManager manager = new CookiesManager(app);
        assertNotNull(manager.loadForRequest(login));
        assertTrue(manager.loadForRequest(login).isEmpty());
        manager.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, "JSESSIONID=abc; Path=/")));

        // a new store (as after a restart) reads the cookie back from the preferences
        List<Cookie> cookies = new CookiesManager(app).loadForRequest(login);
        assertEquals(1, cookies.size());
        assertEquals("abc", cookies.get(0).value());
        // Cookies are kept per host: the other URL gets nothing from the login host's cookie.
        assertTrue(new CookiesManager(app).loadForRequest(other).isEmpty());

        // an expired cookie from the server ends the session
        manager.saveFromResponse(login, Collections.singletonList(
                Cookie.parse(login, "JSESSIONID=abc; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT")));
        // An Expires date in 1970 lies in the past, so saving it removes the session cookie and
        // leaves nothing to load.
        assertTrue(new CookiesManager(app).loadForRequest(login).isEmpty());

        // a later answer's cookie joins the session's in the cookie string
        manager.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, "JSESSIONID=def; Path=/")));
        manager.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, "track=1; Path=/")));
        // Each pair is matched with its trailing semicolon, so the string is expected to hold
        // name=value; entries.
        assertTrue(manager.getCookieString().contains("JSESSIONID=def;"));
        assertTrue(manager.getCookieString().contains("track=1;"));
    }
}
