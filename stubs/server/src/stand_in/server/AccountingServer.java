// Stand-in for the accounting server's DataMobile web service (SOAP 1.1 over HTTP, Basic auth).
// Every answer is computed from the plain files of its data folder; what the app sends is written there.
// Start: java -cp target/test-classes stand_in.server.AccountingServer <port> <data folder>
package stand_in.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AccountingServer {
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "http://www.galnodex.com/datamobile";

    /** A refusal: sent as a SOAP fault whose text sits between WSERRSTART and WSERREND. */
    static class Refusal extends Exception {
        Refusal(String message) { super(message); }
    }

    private final Path dataDir;
    private final HttpServer http;

    public AccountingServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Files.createDirectories(dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public AccountingServer start() { http.start(); return this; }
    public void stop() { http.stop(0); }
    public int getPort() { return http.getAddress().getPort(); }
    /** Address to put into DMSettings.WebPath. */
    public String getUrl() { return "http://127.0.0.1:" + getPort() + "/ws/DataMobileExch"; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        AccountingServer server = new AccountingServer(port, dir).start();
        System.out.println("Accounting server stand-in: " + server.getUrl() + " (data: " + dir.toAbsolutePath() + ")");
    }

    // ---- HTTP / SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"DataMobile\"");
                send(ex, 401, "");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element op = firstChild(firstChild(envelope, "Body"), null);
            if (op == null) throw new Refusal("Пустой запрос");
            Map<String, String> params = new LinkedHashMap<>();
            List<Element> rows = new ArrayList<>();
            for (Element child : children(op)) {
                params.put(child.getLocalName(), child.getTextContent().trim());
                rows.addAll(descendants(child, "DMDocRow"));
            }
            String name = op.getLocalName();
            String result = answer(name, params, rows);
            send(ex, 200, envelope("<m:" + name + "Response xmlns:m=\"" + NS + "\"><m:return>" + result
                    + "</m:return></m:" + name + "Response>"));
        } catch (Refusal r) {
            send(ex, 500, envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + esc("<WSERRSTART>" + r.getMessage() + "<WSERREND>") + "</faultstring></soap:Fault>"));
        } catch (Exception e) {
            send(ex, 500, envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + esc(String.valueOf(e)) + "</faultstring></soap:Fault>"));
        }
    }

    private boolean authorized(String header) throws IOException {
        Properties p = settings();
        String login = p.getProperty("login", "");
        if (login.isEmpty()) return true;
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (login + ":" + p.getProperty("password", "")).getBytes(StandardCharsets.UTF_8));
        return expected.equals(header);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    // ---- operations ----

    private String answer(String op, Map<String, String> p, List<Element> rows) throws Exception {
        String user = p.getOrDefault("UserName", "");
        switch (op) {
            case "GetVersion":
                return esc(settings().getProperty("version", "1.0"));
            case "DMServerInfo":
                return esc(settings().getProperty("info", "Учётный сервер") + "; пользователей: "
                        + table("users").size() + "; товаров: " + table("arts").size());
            case "Login":
                checkUser(user);
                return "true";
            case "GetUsers":
                checkUser(user);
                return items("users", r -> "<DMUser>" + el("DMLogin", r, 0) + el("DMName", r, 1) + el("DMPass", r, 2)
                        + el("DMIsAdmin", r, 3) + el("DMEnableEditArts", r, 4) + "</DMUser>");
            case "GetWarehouses":
                checkUser(user);
                return items("warehouses", r -> "<DMWarehouse>" + el("DMWarehouseID", r, 0) + el("DMWarehouseName", r, 1) + "</DMWarehouse>");
            case "GetClients":
                checkUser(user);
                return items("clients", r -> "<DMClient>" + el("DMClientID", r, 0) + el("DMName", r, 1) + el("DMBarcode", r, 2) + "</DMClient>");
            case "GetUnits":
                checkUser(user);
                return items("units", r -> "<DMUnit>" + el("DMUnitID", r, 0) + el("DMUnitName", r, 1) + "</DMUnit>");
            case "GetCells":
                checkUser(user);
                return items("cells", r -> "<DMCell>" + el("DMBarcode", r, 0) + el("DMCellName", r, 1) + "</DMCell>");
            case "GetArtRest": {
                checkUser(user);
                return format(rest(p.getOrDefault("ArtID", "")));
            }
            case "FastAccess":
            case "FastAccessDoc": {
                checkUser(user);
                String[] art = artByBarcode(p.getOrDefault("Barcode", ""));
                if (art == null) throw new Refusal("Штрихкод " + p.getOrDefault("Barcode", "") + " не найден");
                String text = art[1] + "\nЦена: " + col(art, 2) + "\nОстаток: " + format(rest(art[0]));
                if (op.equals("FastAccessDoc")) text += "\nДокумент: " + p.getOrDefault("DocID", "");
                return esc(text);
            }
            case "SendLogs":
            case "OnWritePackSelect_EGAIS":
            case "OnWriteBoxSelect_EGAIS": {
                checkUser(user);
                for (Element row : rows) {
                    StringBuilder line = new StringBuilder(p.getOrDefault("DocOutID", "")).append(';').append(user);
                    for (Element c : children(row)) line.append(';').append(c.getLocalName()).append('=').append(c.getTextContent().trim());
                    append("doclogs", line.toString());
                }
                return "true";
            }
            default:
                throw new Refusal("Операция " + op + " не поддерживается");
        }
    }

    private String[] findUser(String login) throws IOException {
        for (String[] r : table("users"))
            if (r[0].equalsIgnoreCase(login) || col(r, 1).equalsIgnoreCase(login)) return r;
        return null;
    }

    private void checkUser(String login) throws Exception {
        if (findUser(login) == null) throw new Refusal("Пользователь " + login + " не найден");
    }

    private String[] artByBarcode(String barcode) throws IOException {
        for (String[] b : table("barcodes"))
            if (b[0].equals(barcode))
                for (String[] a : table("arts")) if (a[0].equals(col(b, 1))) return a;
        return null;
    }

    /** Rest = the sum of rests.txt rows for the art. */
    private double rest(String artId) throws IOException {
        double sum = 0;
        for (String[] r : table("rests")) if (r[0].equals(artId)) sum += Double.parseDouble(col(r, 1).replace(',', '.'));
        return sum;
    }

    // ---- data folder: <name>.txt, one row a line, fields split by ';', '#' lines are comments ----

    Properties settings() throws IOException {
        Properties p = new Properties();
        Path f = dataDir.resolve("server.properties");
        if (Files.exists(f)) try (var r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) { p.load(r); }
        return p;
    }

    List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        Path f = dataDir.resolve(name + ".txt");
        if (!Files.exists(f)) return rows;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(";", -1));
        return rows;
    }

    synchronized void append(String name, String line) throws IOException {
        Files.writeString(dataDir.resolve(name + ".txt"), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    interface RowXml { String xml(String[] row); }

    private String items(String name, RowXml f) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] r : table(name)) sb.append(f.xml(r));
        return sb.toString();
    }

    private static String col(String[] r, int i) { return i < r.length ? r[i].trim() : ""; }
    private static String el(String tag, String[] r, int i) { return "<" + tag + ">" + esc(col(r, i)) + "</" + tag + ">"; }
    private static String format(double d) { return String.format(Locale.ROOT, "%.3f", d); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- DOM helpers ----

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        if (e == null) return list;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add((Element) n);
        return list;
    }

    private static Element firstChild(Element e, String localName) {
        for (Element c : children(e)) if (localName == null || localName.equals(c.getLocalName())) return c;
        return null;
    }

    private static List<Element> descendants(Element e, String localName) {
        List<Element> list = new ArrayList<>();
        if (localName.equals(e.getLocalName())) list.add(e);
        else for (Element c : children(e)) list.addAll(descendants(c, localName));
        return list;
    }
}
