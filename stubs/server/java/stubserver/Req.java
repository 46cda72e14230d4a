// Stand-in for the app's backend (which can't be had): one request, its parameters read from the
// query, a form, a multipart or a JSON body, and the files of a multipart body.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class Req {
    final String method;
    final String path;
    final String host; // as the client addressed this server, e.g. 127.0.0.1:18080
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    JSONArray array; // a JSON array body (v1/log)

    static class Part {
        String name, filename, type;
        byte[] bytes;
    }

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        path = p;
        host = ex.getRequestHeaders().getFirst("Host");
        // the query comes first, a body field never overrides it
        form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/")) {
            multipart(body, boundary(type));
        } else if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            Object json = text.isEmpty() ? null : JSON.parse(text);
            if (json instanceof JSONArray) array = (JSONArray) json;
            if (json instanceof JSONObject)
                for (Entry<String, Object> e : ((JSONObject) json).entrySet())
                    if (e.getValue() != null) params.putIfAbsent(e.getKey(), e.getValue().toString());
        } else {
            form(text);
        }
    }

    /** The parameter, "" when absent. */
    String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** The first non-empty one of several names for the same field. */
    String any(String... keys) {
        for (String k : keys) if (!get(k).isEmpty()) return get(k);
        return "";
    }

    private void form(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            params.putIfAbsent(k, v);
        }
    }

    private static String boundary(String type) {
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring(9);
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    /** Splits the body on "--boundary"; each part is headers, a blank line, then its bytes. */
    private void multipart(byte[] body, String boundary) {
        if (boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            part(body, start, end);
            at = next;
        }
    }

    private void part(byte[] body, int start, int end) {
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int h = indexOf(body, crlf2, start);
        if (h < 0 || h > end) return;
        String head = new String(body, start, h - start, StandardCharsets.UTF_8);
        int from = h + 4, to = end;
        if (to - 2 >= from && body[to - 2] == '\r' && body[to - 1] == '\n') to -= 2;
        String name = null, filename = null, ctype = "";
        for (String line : head.split("\r\n")) {
            String low = line.toLowerCase();
            if (low.startsWith("content-disposition:")) {
                name = attr(line, "name");
                filename = attr(line, "filename");
            } else if (low.startsWith("content-type:")) {
                ctype = line.substring(13).trim();
            }
        }
        if (name == null) return;
        byte[] bytes = new byte[Math.max(0, to - from)];
        System.arraycopy(body, from, bytes, 0, bytes.length);
        if (filename == null) {
            params.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
        } else {
            Part p = new Part();
            p.name = name;
            p.filename = filename;
            p.type = ctype;
            p.bytes = bytes;
            files.add(p);
        }
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
