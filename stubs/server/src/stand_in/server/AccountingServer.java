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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.CRC32;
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

    // ---- tables of the data folder: file name, item element, element of each column ----
    static final String[] ARTS = {"DMArtID", "DMArtName", "DMArtPrice", "DMArtDiscountPrice", "DMUseSN", "DMMarkType",
            "DMMeasureType", "DMWeightTask", "DMArtAttr1", "DMArtAttr2", "DMArtAttr3", "DMArtAttr4", "DMArtAttr5",
            "DMArtAttr6", "DMArtAttr7", "DMArtAttr8", "DMArtAttr9", "DMArtAttr10"};
    static final String[] BARCODES = {"DMBarcode", "DMArtID", "DMMeasureName", "DMMeasureK", "DMUseSN"};
    static final String[] RESTS = {"DMArtID", "DMQty", "DMCell", "DMSN"};
    static final String[] USERS = {"DMLogin", "DMName", "DMPass", "DMIsAdmin", "DMEnableEditArts"};
    static final String[] WAREHOUSES = {"DMWarehouseID", "DMWarehouseName"};
    static final String[] CLIENTS = {"DMClientID", "DMName", "DMBarcode"};
    static final String[] UNITS = {"DMUnitID", "DMUnitName"};
    static final String[] CELLS = {"DMBarcode", "DMCellName"};
    static final String[] EGAIS_ARTS = {"ArtID", "ArtName", "Barcode", "Manufacturer", "Importer", "Capacity",
            "PercentAlco", "TypeAlco", "DMIsCompared", "DMIsNeedBlankA", "DMIsNeedBlankB", "DMIsNeedDateBottling",
            "DMBoxKF", "DMSN"};
    static final String[] MARKS = {"ArtID", "Mark"};
    static final String[] TEMPLATES = {"DMTemplateID", "DMTemplateName"};
    static final String[] DOCS = {"DMDocOutID", "DMDocNumber", "DMDocDate", "DMDocBarcode", "DMComment", "DMClientID",
            "DMWarehouseID", "DMWarehouse2ID", "DMTemplateID", "DMIsLoaded", "DMIsMark"};
    static final String[] DOC_ROWS = {"DMDocOutID", "DMTable", "DMArtID", "DMBarcode", "DMQuant", "DMLimit", "DMCell",
            "DMSN", "DMComment", "DMPDFBarcode", "DMPackID", "DMBoxPackID", "DMPalletID", "DMPrice", "DMWeightTask"};
    static final String[] STEPS = {"DMStepId", "DMStepName", "DMDataType"};
    static final String[] DOC_STEPS = {"DMDocId", "DMTemplateId", "DMStepId", "DMSortNumber"};
    static final String[] USER_BOOKS = {"DMUserBookElementId", "DMUserBookElementName", "DMStepId"};
    static final String[] PACKS = {"DMPack", "DMArtID", "DMBarcode", "DMQty", "DMSN", "DMPDFBarcode", "DMBoxPack",
            "DMPallet", "DMDataMatrixBarcode", "DMDateBottling", "DMDecodedPDFBarcode"};

    /** IsNewData flag → the tables whose change it reports. */
    static final String[][] CHANGES = {{"Arts", "arts", "barcodes"}, {"EgaisArts", "egaisarts"}, {"Cells", "cells"},
            {"Templates", "templates"}, {"Templates_EGAIS", "templates_egais"}, {"Users", "users"},
            {"Docs", "docs", "docrows", "docs_egais"}, {"Clients", "clients"}, {"Units", "units"},
            {"Warehouses", "warehouses"}, {"EgaisMarks", "marks"}, {"Steps", "steps", "docsteps", "userbooks"}};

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
            String result;
            synchronized (this) { result = answer(name, params, rows); }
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
        String sn = p.getOrDefault("SN", "");
        String docId = p.getOrDefault("DMDocOutID", p.getOrDefault("DocOutID", ""));
        if (p.containsKey("UserName") && !op.equals("GetVersion") && !op.equals("DMServerInfo")) checkUser(user);
        switch (op) {
            case "GetVersion":
                return esc(settings().getProperty("version", "1.0"));
            case "DMServerInfo":
                return esc(settings().getProperty("info", "Учётный сервер") + "; пользователей: "
                        + table("users").size() + "; товаров: " + table("arts").size());
            case "Login":
                return "true";
            case "IsNewData":
                return isNewData(sn);
            case "GetUsers": return items("users", "DMUser", USERS);
            case "GetWarehouses": return items("warehouses", "DMWarehouse", WAREHOUSES);
            case "GetClients": return items("clients", "DMClient", CLIENTS);
            case "GetUnits": return items("units", "DMUnit", UNITS);
            case "GetCells": return items("cells", "DMCell", CELLS);
            case "GetEgaisArts": return items("egaisarts", "DMArtEgais", EGAIS_ARTS);
            case "GetEgaisMarks": return items("marks", "DMMarkEgais", MARKS);
            case "GetTemplates": return items("templates", "DMTemplate", TEMPLATES);
            case "GetTemplates_EGAIS": return items("templates_egais", "DMTemplate_EGAIS", TEMPLATES);
            case "GetSteps": return items("steps", "DMStep", STEPS);
            case "GetDocSteps": return items("docsteps", "DMDocStep", DOC_STEPS);
            case "GetUserBooks": return items("userbooks", "DMUserBookElement", USER_BOOKS);
            case "GetArts": {
                StringBuilder sb = new StringBuilder();
                for (String[] a : table("arts")) sb.append(artXml(a));
                return sb.toString();
            }
            case "GetArtImages": return images();
            case "GetDocHeads": return docHeads("docs", "DMDocHead", "templates", "DMTemplate");
            case "GetDocHeads_EGAIS": return docHeads("docs_egais", "DMDocHead_EGAIS", "templates_egais", "DMTemplate_EGAIS");
            case "GetDocRowsSelect":
            case "GetDocRowsInsert": {
                String kind = op.endsWith("Select") ? "Select" : "Insert";
                StringBuilder sb = new StringBuilder();
                for (String[] r : table("docrows"))
                    if (col(r, 0).equals(docId) && (col(r, 1).isEmpty() ? "Select" : col(r, 1)).equals(kind))
                        sb.append(item("DMDocRow", DOC_ROWS, r, "DMWeightTask", "0"));
                return sb.toString();
            }
            case "GetDocArtsEgais": {
                Set<String> ids = new HashSet<>();
                for (String[] r : table("docrows")) if (col(r, 0).equals(docId)) ids.add(col(r, 2));
                StringBuilder sb = new StringBuilder();
                for (String[] e : table("egaisarts")) if (ids.contains(col(e, 0))) sb.append(item("DMArtEgais", EGAIS_ARTS, e));
                return sb.toString();
            }
            case "CreateDoc": return createDoc(p.getOrDefault("DMTemplateId", ""), "docs", "templates", "DMTemplate", "D");
            case "CreateDoc_EGAIS":
                return createDoc(p.getOrDefault("DMTemplateId", ""), "docs_egais", "templates_egais", "DMTemplate_EGAIS", "DE");
            case "FinishDoc": {
                if (!setDocField(docId, 9, "true")) throw new Refusal("Документ " + docId + " не найден");
                return "true";
            }
            case "GetArtOnBC": return artOnBarcode(p.getOrDefault("Barcode", ""));
            case "UpdateArt": {
                String name = p.getOrDefault("DMArtName", "");
                if (name.isEmpty()) throw new Refusal("Не задано наименование товара");
                String id = nextId("arts", 0, "S");
                append("arts", String.join(";", id, clean(name), "0"));
                return "<Art><DMArtID>" + esc(id) + "</DMArtID><DMArtName>" + esc(name) + "</DMArtName></Art>";
            }
            case "GenerateNewBC": return generateBarcode(p);
            case "DeleteBarcodeOnline": {
                String bc = p.getOrDefault("DMBarcode", ""), art = p.getOrDefault("DMArtID", "");
                boolean removed = rewrite("barcodes", r -> col(r, 0).equals(bc) && (art.isEmpty() || col(r, 1).equals(art)) ? null : r);
                return String.valueOf(removed);
            }
            case "GetArtRest": return format(rest(p.getOrDefault("ArtID", ""), null));
            case "FastAccess":
            case "FastAccessDoc": {
                String[] art = artByBarcode(p.getOrDefault("Barcode", ""));
                if (art == null) throw new Refusal("Штрихкод " + p.getOrDefault("Barcode", "") + " не найден");
                String text = art[1] + "\nЦена: " + col(art, 2) + "\nОстаток: " + format(rest(art[0], null));
                if (op.equals("FastAccessDoc")) text += "\nДокумент: " + p.getOrDefault("DocID", "");
                return esc(text);
            }
            case "GetCellContent": return cellContent(p.getOrDefault("CellBC", ""));
            case "OnNewPack":
            case "OnNewPack_EGAIS": {
                String kind = op.equals("OnNewPack") ? "box" : "pallet";
                String number = settings().getProperty("packprefix", "") + String.format("%010d", table("newpacks").size() + 1);
                append("newpacks", String.join(";", docId, number, kind, sn));
                return number;
            }
            case "OnEgaisPalletScan": return packContent(p.getOrDefault("Barcode", ""), p.getOrDefault("Cell", ""));
            case "OnWritePackSelect_EGAIS":
            case "OnWriteBoxSelect_EGAIS": {
                if (rows.isEmpty()) throw new Refusal("Нет строк для записи");
                boolean pallet = op.startsWith("OnWritePack");
                for (Element row : rows) {
                    Map<String, String> f = fields(row);
                    String pack = pallet ? f.getOrDefault("DMPalletID", "") : f.getOrDefault("DMBoxPackID", "");
                    if (pack.isEmpty()) pack = f.getOrDefault("DMPackID", "");
                    append("packs", String.join(";", clean(pack), clean(f.get("DMArtEgaisID") == null || f.get("DMArtEgaisID").isEmpty()
                            ? f.get("DMArtID") : f.get("DMArtEgaisID")), clean(f.get("DMBarcode")), clean(f.get("DMQuant")),
                            clean(f.get("DMSN")), clean(f.get("DMPDFBarcode")), clean(f.get("DMBoxPackID")),
                            clean(f.get("DMPalletID")), clean(f.get("DMDataMatrixBarcode")), clean(f.get("DMDateBottling")),
                            clean(f.get("DMDecodedPDFBarcode"))));
                }
                storeLogs(docId, sn, user, rows);
                return "true";
            }
            case "SendLogs":
                storeLogs(docId, sn, user, rows);
                return "true";
            case "GetNewGroupDocRows": return groupRows(docId, sn);
            case "GetGroupDocRowsSelectedQty": return groupQty(docId);
            default:
                throw new Refusal("Операция " + op + " не поддерживается");
        }
    }

    /** What changed since this device last asked: a CRC of each table's file, kept per device in devices.txt. */
    private String isNewData(String sn) throws IOException {
        Map<String, String> seen = new LinkedHashMap<>();
        for (String[] r : table("devices")) if (col(r, 0).equals(sn)) seen.put(col(r, 1), col(r, 2));
        StringBuilder sb = new StringBuilder();
        for (String[] c : CHANGES) {
            CRC32 crc = new CRC32();
            for (int i = 1; i < c.length; i++) {
                Path f = dataDir.resolve(c[i] + ".txt");
                if (Files.exists(f)) crc.update(Files.readAllBytes(f));
            }
            String hash = Long.toHexString(crc.getValue());
            boolean changed = !hash.equals(seen.get(c[0]));
            // reference tables are sent whole, so the app clears them first; documents are merged by the app
            boolean clear = changed && !c[0].equals("Docs");
            sb.append("<DMClear").append(c[0]).append('>').append(clear).append("</DMClear").append(c[0]).append('>');
            sb.append("<DMNew").append(c[0]).append('>').append(changed).append("</DMNew").append(c[0]).append('>');
            seen.put(c[0], hash);
        }
        rewrite("devices", r -> col(r, 0).equals(sn) ? null : r);
        for (Map.Entry<String, String> e : seen.entrySet()) append("devices", sn + ";" + e.getKey() + ";" + e.getValue());
        sb.append("<DMNeedCheckFTP>").append(Boolean.parseBoolean(settings().getProperty("checkftp", "false"))).append("</DMNeedCheckFTP>");
        return sb.toString();
    }

    private String artXml(String[] a) throws IOException {
        StringBuilder inner = new StringBuilder();
        for (String[] b : table("barcodes"))
            if (col(b, 1).equals(col(a, 0))) inner.append(barcodeXml("DMBarcodeList", b));
        return item("DMArt", ARTS, a, "DMWeightTask", "0", inner.toString());
    }

    private static String barcodeXml(String tag, String[] b) {
        return "<" + tag + ">" + el("DMBarcode", col(b, 0)) + el("DMMeasureName", col(b, 2))
                + el("DMMeasureK", col(b, 3).isEmpty() ? "1" : col(b, 3).replace(',', '.'))
                + el("DMUseSN", col(b, 4).isEmpty() ? "0" : col(b, 4)) + el("DMisMark", "false") + "</" + tag + ">";
    }

    private String[] art(String id) throws IOException {
        for (String[] a : table("arts")) if (col(a, 0).equals(id)) return a;
        for (String[] e : table("egaisarts")) if (col(e, 0).equals(id)) return new String[]{col(e, 0), col(e, 1)};
        return new String[]{id, ""};
    }

    private String[] firstBarcode(String artId) throws IOException {
        for (String[] b : table("barcodes")) if (col(b, 1).equals(artId)) return b;
        return new String[]{"", artId};
    }

    private String docHeads(String docs, String tag, String templates, String templateTag) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] d : table(docs)) sb.append('<').append(tag).append('>').append(docFields(d, templates, templateTag))
                .append("</").append(tag).append('>');
        return sb.toString();
    }

    /** The head fields of a document with its template and its step links. */
    private String docFields(String[] d, String templates, String templateTag) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < DOCS.length; i++)
            if (i != 8) sb.append(el(DOCS[i], i >= 9 && col(d, i).isEmpty() ? "false" : col(d, i)));
        sb.append(extras(d, DOCS.length));
        for (String[] t : table(templates)) if (col(t, 0).equals(col(d, 8))) sb.append(item(templateTag, TEMPLATES, t));
        StringBuilder steps = new StringBuilder();
        for (String[] s : table("docsteps")) if (col(s, 0).equals(col(d, 0))) steps.append(item("DMDocStep", DOC_STEPS, s));
        if (steps.length() > 0) sb.append("<DMSteps>").append(steps).append("</DMSteps>");
        return sb.toString();
    }

    private String createDoc(String templateId, String docs, String templates, String templateTag, String prefix) throws Exception {
        boolean known = false;
        for (String[] t : table(templates)) known |= col(t, 0).equals(templateId);
        if (!known) throw new Refusal("Шаблон " + templateId + " не найден");
        String id = nextId(docs, 0, prefix);
        String number = String.valueOf(table(docs).size() + 1);
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
        String[] doc = {id, number, date, "", "", "", "", "", templateId, "false", "false"};
        append(docs, String.join(";", doc));
        return docFields(doc, templates, templateTag);
    }

    /** Sets one column of a document head; false if there is no such document. */
    private boolean setDocField(String docId, int column, String value) throws IOException {
        boolean[] found = {false};
        for (String docs : new String[]{"docs", "docs_egais"})
            rewrite(docs, r -> {
                if (!col(r, 0).equals(docId)) return r;
                found[0] = true;
                String[] n = Arrays.copyOf(r, Math.max(r.length, DOCS.length));
                for (int i = 0; i < n.length; i++) if (n[i] == null) n[i] = "";
                n[column] = value;
                return n;
            });
        return found[0];
    }

    private String artOnBarcode(String barcode) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] b : table("barcodes")) {
            if (!col(b, 0).equals(barcode)) continue;
            String[] a = art(col(b, 1));
            StringBuilder f = new StringBuilder();
            for (int i = 0; i < ARTS.length; i++) if (i != 7 && !col(a, i).isEmpty()) f.append(el(ARTS[i], col(a, i)));
            f.append(el("DMMeasureName", col(b, 2))).append(el("DMMeasureK", col(b, 3).isEmpty() ? "1" : col(b, 3)))
                    .append(el("DMBarcodeUseSN", col(b, 4).isEmpty() ? "0" : col(b, 4)))
                    .append(el("DMTaskQnt", "0")).append(el("DMLimitQnt", "0"));
            sb.append("<DMArtQueryItem>").append(f).append("</DMArtQueryItem>");
        }
        return sb.toString();
    }

    /** A new EAN-13 (prefix, a free number, check digit) stored as the art's barcode. */
    private String generateBarcode(Map<String, String> p) throws Exception {
        String artId = p.getOrDefault("DMArtID", "");
        boolean known = false;
        for (String[] a : table("arts")) known |= col(a, 0).equals(artId);
        if (!known) throw new Refusal("Товар " + artId + " не найден");
        String prefix = p.getOrDefault("DMPrefix", "");
        if (prefix.isEmpty()) prefix = settings().getProperty("bcprefix", "20");
        Set<String> used = new HashSet<>();
        for (String[] b : table("barcodes")) used.add(col(b, 0));
        String bc;
        long n = used.size();
        do {
            String body = prefix + String.format("%0" + (12 - prefix.length()) + "d", ++n);
            int sum = 0;
            for (int i = 0; i < 12; i++) sum += (body.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            bc = body + (10 - sum % 10) % 10;
        } while (used.contains(bc));
        String name = p.getOrDefault("DMMeasureName", ""), k = p.getOrDefault("DMMeasureK", "1");
        append("barcodes", String.join(";", bc, artId, clean(name), clean(k), "0"));
        return el("DMBarcode", bc) + el("DMMeasureName", name) + el("DMMeasureK", k);
    }

    private String cellContent(String cell) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] r : table("rests")) {
            if (!col(r, 2).equals(cell)) continue;
            sb.append("<DMCellArt>").append(el("DMQty", col(r, 1).replace(',', '.'))).append(el("DMSN", col(r, 3)))
                    .append(el("DMCell", cell)).append(artXml(art(col(r, 0))))
                    .append(barcodeXml("DMBarcode", firstBarcode(col(r, 0)))).append("</DMCellArt>");
        }
        return sb.toString();
    }

    private String packContent(String pack, String cell) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] r : table("packs")) {
            if (pack.isEmpty() || !(col(r, 0).equals(pack) || col(r, 6).equals(pack) || col(r, 7).equals(pack))) continue;
            String[] a = art(col(r, 1));
            String[] b = col(r, 2).isEmpty() ? firstBarcode(col(r, 1)) : new String[]{col(r, 2), col(r, 1), "", "1"};
            sb.append("<DMArtQueryItemUPL>").append("<DMArt>").append(el("DMArtID", col(a, 0))).append(el("DMArtName", col(a, 1)))
                    .append("</DMArt>").append(barcodeXml("DMBarcode", b)).append(el("DMQty", col(r, 3).isEmpty() ? "1" : col(r, 3)))
                    .append(el("DMSN", col(r, 4))).append(el("DMCell", cell)).append(el("DMPack", col(r, 0)))
                    .append(el("DMBoxPack", col(r, 6))).append(el("DMPallet", col(r, 7))).append(el("DMPDFBarcode", col(r, 5)))
                    .append(el("DMDecodedPDFBarcode", col(r, 10))).append(el("DMDataMatrixBarcode", col(r, 8)))
                    .append(el("DMDateBottling", col(r, 9))).append(el("DMIsCompared", "false")).append("</DMArtQueryItemUPL>");
        }
        return sb.toString();
    }

    private String images() throws IOException {
        Path dir = dataDir.resolve("images");
        StringBuilder sb = new StringBuilder();
        if (!Files.isDirectory(dir)) return "";
        try (Stream<Path> files = Files.walk(dir, 2)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (f.getParent().equals(dir)) continue;
                String id = f.getFileName().toString().replaceFirst("\\.png$", "");
                sb.append("<DMImage>").append(el("DMArtID", f.getParent().getFileName().toString())).append(el("DMImageID", id))
                        .append(el("DMImageData", Base64.getEncoder().encodeToString(Files.readAllBytes(f)))).append("</DMImage>");
            }
        }
        return sb.toString();
    }

    // ---- rows sent by the app: doclogs.txt "docOutId;SN;user;groupId;date;DMField=value;..." ----

    private void storeLogs(String docId, String sn, String user, List<Element> rows) throws IOException {
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        int next = table("doclogs").size();
        for (Element row : rows) {
            StringBuilder line = new StringBuilder(String.join(";", clean(docId), clean(sn), clean(user), sn + "-" + (++next), date));
            for (Map.Entry<String, String> e : fields(row).entrySet())
                line.append(';').append(e.getKey()).append('=').append(clean(e.getValue()));
            append("doclogs", line.toString());
        }
    }

    /** The rows other devices sent for the document, each with its group id and date. */
    private String groupRows(String docId, String sn) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] r : table("doclogs")) {
            if (!col(r, 0).equals(docId) || col(r, 1).equals(sn)) continue;
            Map<String, String> f = logFields(r);
            StringBuilder row = new StringBuilder();
            for (Map.Entry<String, String> e : f.entrySet()) row.append(el(e.getKey(), e.getValue()));
            sb.append("<DMDocRow>").append(row).append("</DMDocRow>");
        }
        return sb.toString();
    }

    /** The quantity picked by all devices for each art and serial of the document. */
    private String groupQty(String docId) throws IOException {
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, Map<String, String>> first = new LinkedHashMap<>();
        for (String[] r : table("doclogs")) {
            if (!col(r, 0).equals(docId)) continue;
            Map<String, String> f = logFields(r);
            String key = f.getOrDefault("DMTable", "") + "\u0001" + f.getOrDefault("DMArtID", "") + "\u0001" + f.getOrDefault("DMSN", "");
            double q = 0;
            try { q = Double.parseDouble(f.getOrDefault("DMQuant", "0").replace(',', '.')); } catch (NumberFormatException ignored) { }
            sums.computeIfAbsent(key, x -> new double[1])[0] += q;
            first.put(key, f);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            Map<String, String> f = first.get(e.getKey());
            sb.append("<DMDocRow>").append(el("DMArtID", f.getOrDefault("DMArtID", ""))).append(el("DMSN", f.getOrDefault("DMSN", "")))
                    .append(el("DMQuant", format(e.getValue()[0]))).append(el("DMTable", f.get("DMTable")))
                    .append(el("DMDate", f.get("DMDate"))).append("</DMDocRow>");
        }
        return sb.toString();
    }

    private static Map<String, String> logFields(String[] r) {
        Map<String, String> f = new LinkedHashMap<>();
        for (int i = 5; i < r.length; i++) {
            int eq = r[i].indexOf('=');
            if (eq > 0) f.put(r[i].substring(0, eq), r[i].substring(eq + 1));
        }
        if (f.getOrDefault("DMTable", "").isEmpty()) f.put("DMTable", "Select");
        f.put("DMGroupId", col(r, 3));
        f.put("DMDate", col(r, 4));
        return f;
    }

    private static Map<String, String> fields(Element row) {
        Map<String, String> f = new LinkedHashMap<>();
        for (Element c : children(row)) f.put(c.getLocalName(), c.getTextContent().trim());
        return f;
    }

    // ---- look-ups ----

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

    /** Rest = the sum of rests.txt rows for the art (in one cell if given). */
    private double rest(String artId, String cell) throws IOException {
        double sum = 0;
        for (String[] r : table("rests"))
            if (r[0].equals(artId) && (cell == null || col(r, 2).equals(cell)))
                sum += Double.parseDouble(col(r, 1).replace(',', '.'));
        return sum;
    }

    /** prefix + (the largest number among the ids of the table + 1). */
    private String nextId(String name, int column, String prefix) throws IOException {
        long max = 0;
        for (String[] r : table(name)) {
            String digits = col(r, column).replaceAll("\\D", "");
            if (!digits.isEmpty() && digits.length() < 18) max = Math.max(max, Long.parseLong(digits));
        }
        return prefix + String.format("%05d", max + 1);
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

    interface RowChange { String[] apply(String[] row); }

    /** Rewrites a table row by row (null drops the row; comments stay); true if any row changed. */
    synchronized boolean rewrite(String name, RowChange change) throws IOException {
        Path f = dataDir.resolve(name + ".txt");
        if (!Files.exists(f)) return false;
        List<String> out = new ArrayList<>();
        boolean changed = false;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) { out.add(line); continue; }
            String[] r = change.apply(line.split(";", -1));
            String n = r == null ? null : String.join(";", r);
            changed |= !line.equals(n);
            if (n != null) out.add(n);
        }
        Files.write(f, out, StandardCharsets.UTF_8);
        return changed;
    }

    /**
     * Every row of a table as an item element: the columns by their element names, then any
     * "Element=value" fields after them (e.g. template settings).
     */
    private String items(String name, String tag, String[] columns) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] r : table(name)) sb.append(item(tag, columns, r));
        return sb.toString();
    }

    private static String item(String tag, String[] columns, String[] r) {
        return item(tag, columns, r, null, null, "");
    }

    private static String item(String tag, String[] columns, String[] r, String defCol, String defValue) {
        return item(tag, columns, r, defCol, defValue, "");
    }

    /** Empty columns are left out, except [defCol], which then gets [defValue]. */
    private static String item(String tag, String[] columns, String[] r, String defCol, String defValue, String inner) {
        StringBuilder sb = new StringBuilder("<").append(tag).append('>');
        for (int i = 0; i < columns.length; i++) {
            String v = col(r, i);
            if (v.isEmpty() && columns[i].equals(defCol)) v = defValue;
            if (!v.isEmpty()) sb.append(el(columns[i], v));
        }
        return sb.append(extras(r, columns.length)).append(inner).append("</").append(tag).append('>').toString();
    }

    /** Fields from [from] on written as "DMElement=value", as elements. */
    private static String extras(String[] r, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < r.length; i++) {
            int eq = r[i].indexOf('=');
            if (eq > 0) sb.append(el(r[i].substring(0, eq).trim(), r[i].substring(eq + 1).trim()));
        }
        return sb.toString();
    }

    private static String col(String[] r, int i) { return r != null && i < r.length && r[i] != null ? r[i].trim() : ""; }
    private static String el(String tag, String value) { return "<" + tag + ">" + esc(value == null ? "" : value) + "</" + tag + ">"; }
    private static String clean(String s) { return s == null ? "" : s.replace(';', ',').replace('\n', ' ').replace('\r', ' '); }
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
