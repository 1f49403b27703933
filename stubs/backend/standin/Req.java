/*
 * Part of the backend stand-in (see Backend): one request's parameters (query string plus an
 * url-encoded or multipart body, as loopj's RequestParams sends them), its uploaded files and
 * its session.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Req {
    static final String COOKIE = "YDKSID";

    public final Map<String, String> params = new LinkedHashMap<>();
    /** Uploaded files by parameter name: the URL the stand-in now serves them under. */
    public final Map<String, String> files = new LinkedHashMap<>();
    /** The endpoint asked: the query's act. */
    public String act;
    String session;
    String newSession;
    private Store store;

    static Req parse(HttpExchange ex, Store store) throws IOException {
        Req r = new Req();
        r.store = store;
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        // the endpoint is the query's act; a body's own act (e.g. bind|unbind) stays a parameter
        r.act = r.params.remove("act");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = Backend.readAll(ex.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            r.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";\\s*")) {
                if (c.startsWith(COOKIE + "=")) {
                    r.session = c.substring(COOKIE.length() + 1);
                }
            }
        }
        return r;
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = Backend.decode(i < 0 ? kv : kv.substring(0, i));
            String v = i < 0 ? "" : Backend.decode(kv.substring(i + 1));
            // a second value under one key (e.g. circle ids) is joined with a comma
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(head, "name");
            String filename = headerValue(head, "filename");
            if (filename != null) {
                String ctype = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        ctype = line.substring(13).trim();
                    }
                }
                files.put(name, store.saveFile(filename, ctype, data));
            } else if (name != null) {
                params.merge(name, new String(data, StandardCharsets.UTF_8), (a, b) -> a + "," + b);
            }
            pos = next;
        }
    }

    private static String headerValue(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (Exception e) {
            return def;
        }
    }

    /** The logged-in user of this session, or null. */
    public Store.User user() {
        String uid = session == null ? null : store.sessions.get(session);
        return uid == null ? null : store.users.get(uid);
    }

    /** Starts a session for the user; the answer sets its cookie. */
    public void login(Store.User u) {
        newSession = UUID.randomUUID().toString();
        store.sessions.put(newSession, u.uid);
    }

    public void logout() {
        if (session != null) {
            store.sessions.remove(session);
        }
    }

    /** Decrypts a value the app's AESUtil encrypted with the clear key sent beside it. */
    public String decrypt(String name) throws Exception {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            return value;
        }
        byte[] key = MessageDigest.getInstance("MD5").digest(params.get("key").getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(c.doFinal(java.util.Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }
}
