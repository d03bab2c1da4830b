package lib.okhttp.cookie;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies per host in memory and in the given preferences, so that they outlast the process.
 * A cookie replaces the one of the same name, domain and path; expired ones are dropped.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(SharedPreferences prefs) {
        this.prefs = prefs;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String host = entry.getKey();
            for (String line : String.valueOf(entry.getValue()).split("\n")) {
                HttpUrl url = HttpUrl.parse("http://" + host + "/");
                Cookie cookie = url == null ? null : Cookie.parse(url, line);
                if (cookie != null) {
                    hostCookies(host).put(key(cookie), cookie);
                }
            }
        }
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        Map<String, Cookie> map = hostCookies(url.host());
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            map.remove(key(cookie));
        } else {
            map.put(key(cookie), cookie);
        }
        StringBuilder lines = new StringBuilder();
        for (Cookie c : map.values()) {
            if (!c.persistent()) {
                continue;
            }
            lines.append(c.toString()).append('\n');
        }
        prefs.edit().putString(url.host(), lines.toString()).apply();
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> map = cookies.get(url.host());
        if (map == null) {
            return result;
        }
        for (Iterator<Cookie> it = map.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
