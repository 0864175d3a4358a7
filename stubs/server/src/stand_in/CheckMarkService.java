// Stand-in: the outside mark check service the check-marks screen (FragmentCheckMark) asks; compiled with the tests.
package stand_in;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * On 127.0.0.1: POST login (inn of 10 or 12 digits, password, optional anticaptcha) gives a session cookie and a CSRF
 * token; GET history?mark= (with both) checks the mark (GS1: 01 + GTIN-14 with a valid check digit + 21 + serial) and
 * answers its holders as JSON [{Company, INN, Date}]: the producer (from the GTIN's company prefix), then every INN
 * that checked this mark before, then the caller. Refusals are 4xx with the reason as text.
 */
public class CheckMarkService {
    public final String url;
    private final HttpServer http;
    private final Map<String, String> sessions = new HashMap<>(); // cookie -> inn
    private final Map<String, String> tokens = new HashMap<>();   // cookie -> CSRF token
    private final Map<String, List<String[]>> holders = new HashMap<>();

    public CheckMarkService() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/login", this::login);
        http.createContext("/history", this::history);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() { http.stop(0); }

    private synchronized void login(HttpExchange ex) throws IOException {
        Map<String, String> p = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String inn = p.getOrDefault("inn", "");
        if (!"POST".equals(ex.getRequestMethod()) || !inn.matches("\\d{10}|\\d{12}") || p.getOrDefault("password", "").isEmpty()) {
            answer(ex, 401, "Неверный ИНН или пароль");
            return;
        }
        String cookie = "session=" + UUID.randomUUID(), token = UUID.randomUUID().toString();
        sessions.put(cookie, inn);
        tokens.put(cookie, token);
        ex.getResponseHeaders().add("Set-Cookie", cookie);
        ex.getResponseHeaders().add("X-CSRF-Token", token);
        answer(ex, 200, "");
    }

    private synchronized void history(HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String inn = cookie == null ? null : sessions.get(cookie);
        if (inn == null || !tokens.get(cookie).equals(ex.getRequestHeaders().getFirst("X-CSRF-Token"))) {
            answer(ex, 403, "Нет авторизации");
            return;
        }
        String mark = query(ex.getRequestURI().getRawQuery()).getOrDefault("mark", "");
        if (!mark.matches("01\\d{14}21.+") || !gtinValid(mark.substring(2, 16))) {
            answer(ex, 400, "Марка не распознана: " + mark);
            return;
        }
        String gtin = mark.substring(2, 16);
        List<String[]> list = holders.computeIfAbsent(mark.substring(0, 18) + mark.substring(18).split("\u001d")[0], k -> new ArrayList<>());
        list.add(new String[]{"Организация ИНН " + inn, inn, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())});
        StringBuilder json = new StringBuilder("[" + entry("Производитель " + gtin.substring(1, 8), gtin.substring(1, 11), ""));
        for (String[] h : list) json.append(',').append(entry(h[0], h[1], h[2]));
        answer(ex, 200, json.append(']').toString());
    }

    static boolean gtinValid(String gtin) {
        int sum = 0;
        for (int i = 0; i < 13; i++) sum += (gtin.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        return (10 - sum % 10) % 10 == gtin.charAt(13) - '0';
    }

    static String entry(String company, String inn, String date) {
        return "{\"Company\":\"" + company + "\",\"INN\":\"" + inn + "\",\"Date\":\"" + date + "\"}";
    }

    static Map<String, String> query(String q) {
        Map<String, String> p = new HashMap<>();
        if (q != null)
            for (String pair : q.split("&"))
                if (pair.contains("="))
                    p.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return p;
    }

    static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
