/*
 * Keeps a list of barcode templates in an XML file and matches scanned barcodes against them to
 * cut out the item code, weight parts, serial number and quantity. The constructor fixes the XML
 * element names, points at the file under DMSettings.FilesDir and calls read(). read() parses the
 * file into the static BCTemplates list, or writes an empty root when the file is missing or
 * unreadable. add, change and delete act on the in-memory DOM, and only save() writes it back to
 * the file. The static lookups read BCTemplates, so they see whatever the latest read(), add() or
 * clear() left there.
 */
package com.galnodex.datamobile.common.helpers;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BCTemplate;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BCTemplatesCore {

    /**
     * Element names used both when parsing in read() and when building nodes in
     * getNodeFromBCTemplate, so changing one changes the file format in both directions; they are
     * assigned only in the constructor.
     */
    private String templateRoot;
    private String itemType;
    private String itemTotalLength;

    private String itemBarcodeType;
    private String itemPrefix;
    private String itemBCStart;
    private String itemBCEnd;
    private String itemKGStart;
    private String itemKGEnd;
    private String itemGMStart;
    private String itemGMEnd;
    private String itemSNStart;
    private String itemSNEnd;
    private String itemQTYStart;
    private String itemQTYEnd;

    /**
     * DOM of the template file; rootNodeList is the live child list of rootElement, so its indexes
     * shift as add, change and delete modify the root.
     */
    private Document xmlDoc;
    private Element rootElement;
    private NodeList rootNodeList;

    /**
     * Shared by all instances and by the static lookups; read() and clear() empty it and add()
     * appends to it, while delete() and change() leave it as it is.
     */
    public static List<BCTemplate> BCTemplates = new ArrayList<>();

    private File xmlFile;

    // region Constructor
    public BCTemplatesCore() throws Exception {
        templateRoot = "Template";
        itemType = "Type";

        itemTotalLength = "TotalLength";
        itemBarcodeType = "BarcodeType";
        itemPrefix = "Prefix";

        itemBCStart = "BCStart";
        itemBCEnd = "BCEnd";
        itemKGStart = "KGStart";
        itemKGEnd = "KGEnd";
        itemGMStart = "GMStart";
        itemGMEnd = "GMEnd";
        itemSNStart = "SNStart";
        itemSNEnd = "SNEnd";
        itemQTYStart = "QTYStart";
        itemQTYEnd = "QTYEnd";

        xmlFile = new File(DMSettings.FilesDir + DMSettings.SP_KEY_TemplateXMLFile);

        // read() catches its own failures, so the constructor throws only if rewriting the empty
        // file inside read()'s handler fails.
        read();
    }
    // endregion

    // region Static

    public static String getBarcodeByTemplates(String barcode, String typeTemplate){
        // Only templates whose Type text equals typeTemplate exactly take part; if none match, the
        // Barcode of the unmatched result is returned as it stands.
        List<BCTemplate> templates = new ArrayList<>();
        for (BCTemplate template: BCTemplates) {
            if(template.Type.equals(typeTemplate))
                templates.add(template);
        }
        BCTemplate bc = checkBCByTemplates(new BarcodeArgs(barcode), templates, null);
        return bc.Barcode;
    }

    /**
     * No document-state filter, so templates of every type, serial-number ones included, can
     * match.
     */
    public static BCTemplate getBCTemplate(String barcode){
        return checkBCByTemplates(new BarcodeArgs(barcode), BCTemplates, null);
    }

    /**
     * With a state, templates are also kept or dropped by getUsagePlaceBCFrom: WaitSN admits only
     * the serial-number type, and any other state admits every other type.
     */
    public static BCTemplate getBCTemplate(BarcodeArgs barcodeArgs, Enums.DMDocState state) {
        return checkBCByTemplates(barcodeArgs, BCTemplates, state);
    }

    private static BCTemplate checkBCByTemplates(BarcodeArgs barcodeArgs,
                                                 List<BCTemplate> templates, Enums.DMDocState docStateFilter){
        // Returned even when nothing matches; isFind is set to true only when a template passes
        // every filter.
        BCTemplate bcTemplateResult = new BCTemplate();
        String fullBarcode = barcodeArgs.fullBarcode;

        if (templates == null)
            return bcTemplateResult;

        // The loop does not stop at the first match: every template that passes writes its parts
        // into the same result, so later matches in list order overwrite earlier ones. The two
        // assignments below write into the shared template objects from BCTemplates, and they run
        // for every template, including ones then skipped.
        for (BCTemplate template: templates) {

            // парсим str с типом шаблона в enum для удобства и скорости работы с ним
            template.TypeTemplate = getTypeBCFrom(template.Type);

            // парсим str с типом штрихкода в enum для удобства и скорости работы с ним
            template.TemplateBarcodeType = getBCTypeFrom(template.BarcodeType);

            // Filters run in this order: prefix, scanner symbology, total length, document state,
            // then that every End position fits in the barcode. An empty Prefix matches
            // everything, because startsWith("") is true.
            if (!fullBarcode.startsWith(template.Prefix))
                continue;

            // A template type whose getType() is null accepts any scanned symbology; otherwise the
            // enum values must be identical.
            if (!(template.TemplateBarcodeType.getType() == null ||
                    barcodeArgs.barcodeType == template.TemplateBarcodeType.getType()))
                continue;

            // An empty TotalLength turns off the length check; otherwise it is converted with
            // toIntSafety and compared with the exact length, e.g. "13" admits only 13-character
            // barcodes.
            if (!(template.TotalLength.equals("") ||
                    fullBarcode.length() ==
                            CommonExtKt.toIntSafety(template.TotalLength, true)))
                continue;

            if (!(docStateFilter == null || getUsagePlaceBCFrom(template.Type).contains(docStateFilter)))
                continue;

            // End positions of -1 always pass; an End beyond the barcode length rejects the whole
            // template instead of just defaulting that part.
            if (!(fullBarcode.length() >= template.BCEnd &&
                    fullBarcode.length() >= template.KGEnd &&
                    fullBarcode.length() >= template.GMEnd &&
                    fullBarcode.length() >= template.SNEnd &&
                    fullBarcode.length() >= template.QTYEnd))
                continue;

            bcTemplateResult.TypeTemplate = getTypeBCFrom(template.Type);
            bcTemplateResult.TemplateBarcodeType = getBCTypeFrom(template.BarcodeType);

            // Barcode is the whole scan for the group-package type with BCStart -1, or the
            // BCStart..BCEnd slice otherwise; if BCStart is set but BCEnd is -1, neither branch
            // runs and Barcode keeps any earlier value.
            bcTemplateResult.isFind = true;
            // Весь штрихкод, включая кг, гм
            bcTemplateResult.FullBarcode = fullBarcode;

            // Парсим в шаблоне элементы, запись значения в них
            if (template.BCStart == -1 &&
                    template.Type.equals("Групповая упаковка")) {
                // parse bc
                bcTemplateResult.Barcode = bcTemplateResult.FullBarcode;
            }
            else if (template.BCStart != -1 && template.BCEnd != -1) {

                // parse bc
                bcTemplateResult.Barcode = bcTemplateResult.FullBarcode.
                        substring(template.BCStart - 1, template.BCEnd);
            }
            // Positions are 1-based and inclusive, hence the start - 1: KGStart 8 and KGEnd 12 on
            // a 13-digit barcode take indexes 7 to 11. A part with Start equal to End, or with
            // either at -1, gets its default instead.
            if (template.KGStart > -1 && template.KGEnd > -1 &&
                    template.KGStart < template.KGEnd &&
                    template.KGEnd <= bcTemplateResult.FullBarcode.length()) {

                // parse kg
                bcTemplateResult.KG = bcTemplateResult.FullBarcode.
                        substring(template.KGStart - 1, template.KGEnd);
            } else {
                // set Default
                bcTemplateResult.KG = "1";
            }
            // Defaults when a part is not cut out are KG "1", GM "0", SN empty and QTY "-1".
            if (template.GMStart > -1 && template.GMEnd > -1 &&
                    template.GMStart < template.GMEnd &&
                    template.GMEnd <= bcTemplateResult.FullBarcode.length()) {
                // parse gm
                bcTemplateResult.GM = bcTemplateResult.FullBarcode.
                        substring(template.GMStart - 1, template.GMEnd);

            } else {
                // set Default
                bcTemplateResult.GM = "0";
            }
            if (template.SNStart > -1 && template.SNEnd > -1 &&
                    template.SNStart < template.SNEnd &&
                    template.SNEnd <= bcTemplateResult.FullBarcode.length()) {

                // parse sn
                bcTemplateResult.SN = bcTemplateResult.FullBarcode.
                        substring(template.SNStart - 1, template.SNEnd);

            } else {
                // set Default
                bcTemplateResult.SN = "";
            }
            if (template.QTYStart > -1 && template.QTYEnd > -1 &&
                    template.QTYStart < template.QTYEnd &&
                    template.QTYEnd <= bcTemplateResult.FullBarcode.length()) {

                // parse qty
                bcTemplateResult.QTY = bcTemplateResult.FullBarcode.
                        substring(template.QTYStart - 1, template.QTYEnd);

            } else {
                // set Default
                bcTemplateResult.QTY = "-1";
            }
        }
        return bcTemplateResult;
    }

    // endregion

    // region Public actions

    public void read() throws Exception {
        try {

            // A missing file is replaced by an empty one, and BCTemplates is returned as it was,
            // not cleared.
            if (!xmlFile.exists()) {
                createDefault();
                return;
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            xmlDoc = db.parse(xmlFile);

            rootElement = xmlDoc.getDocumentElement();
            rootElement.normalize();
            rootNodeList = rootElement.getChildNodes();


            // Cleared only after a successful parse, so a malformed file leaves the previous list
            // in memory while the handler below rewrites the file empty.
            BCTemplates.clear();

            // Every child node of the root yields one entry, whitespace text and comments
            // included. Right after read(), a template's index in BCTemplates therefore equals its
            // index in rootNodeList.
            for (int i = 0; i < rootNodeList.getLength(); i++) {

                NodeList templateNL = rootNodeList.item(i).getChildNodes();

                BCTemplate template = new BCTemplate();

                // The catch sits outside the inner loop, so one bad number skips the remaining
                // child elements of that template but not the template itself.
                try {
                for (int j = 0; j < templateNL.getLength(); j++) {

                    Node node = templateNL.item(j);

                    // Unknown element names are ignored, and a repeated element overwrites the
                    // earlier value.
                    if (node.getNodeName().equals(itemType)){
                        template.Type = node.getTextContent();
                    } else if (node.getNodeName().equals(itemTotalLength)) {
                        template.TotalLength = node.getTextContent();
                    } else if (node.getNodeName().equals(itemBarcodeType)) {
                        template.BarcodeType = node.getTextContent();
                    }  else if (node.getNodeName().equals(itemPrefix)) {
                        template.Prefix = node.getTextContent();
                    } else if (node.getNodeName().equals(itemBCStart)) {
                        // A non-numeric position throws here; the template keeps the fields read so far.
                        template.BCStart = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemBCEnd)) {
                        template.BCEnd = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemKGStart)) {
                        template.KGStart = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemKGEnd)) {
                        template.KGEnd = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemGMStart)) {
                        template.GMStart = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemGMEnd)) {
                        template.GMEnd = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemSNStart)) {
                        template.SNStart = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemSNEnd)) {
                        template.SNEnd = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemQTYStart)) {
                        template.QTYStart = Integer.parseInt(node.getTextContent());
                    } else if (node.getNodeName().equals(itemQTYEnd)) {
                        template.QTYEnd = Integer.parseInt(node.getTextContent());
                    }
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                BCTemplates.add(template);
            }

        } catch (Exception e) {
            // Any other failure, such as a parse error, discards the file by rewriting it empty
            // and then alerts the user; if that rewrite throws, the exception leaves read().
            e.printStackTrace();
            createDefault();
            AlertInstruments.Companion.getInstance().
                    showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_bc_templates_error_init));
        }
    }

    public void delete(int position) throws Exception {

        // Only the DOM changes: BCTemplates keeps its entry and nothing is written until save().
        // Because rootNodeList is live, later positions shift down by one.
        rootElement.removeChild(rootNodeList.item(position));
    }

    public void change(int position, BCTemplate bcTemplate) throws Exception {

        // The replacement is built from bcTemplate, but the matching BCTemplates entry is not
        // updated; only save() persists the change.
        Node oldNode = rootNodeList.item(position);
        Node newNode = getNodeFromBCTemplate(bcTemplate);

        rootElement.replaceChild(newNode, oldNode);
    }

    public void createDefault() throws Exception {
        // Root element name used when no name is given.
        createDefault("TemplateRoot");
    }

    public void createDefault(String rootName) throws Exception {

        // The old file is deleted first, so its templates are lost even if building the new
        // document then fails.
        if(xmlFile.exists())
            xmlFile.delete();

        xmlFile.createNewFile();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        xmlDoc = db.newDocument();

        // root element
        rootElement = xmlDoc.createElement(rootName);
        xmlDoc.appendChild(rootElement);
        // Fetched again because rootElement is new; the old live list still belongs to the
        // discarded document.
        rootNodeList = rootElement.getChildNodes();

        save();
    }

    public void save() throws Exception {
        // Writes the whole current document over xmlFile with a default Transformer; add, change
        // and delete reach disk only through this call.
        TransformerFactory tranFactory = TransformerFactory.newInstance();
        Transformer transformer = tranFactory.newTransformer();
        Source src = new DOMSource(xmlDoc);
        Result result = new StreamResult(xmlFile);
        transformer.transform(src, result);
    }

    public void clear() throws Exception {
        // Empties both the file and the in-memory list; createDefault() also saves the empty root.
        createDefault();

        BCTemplates.clear();
    }

    public void addAll(List<BCTemplate> bcTemplates) throws Exception {
        // A null list does nothing; otherwise templates are added in order, each one to both the
        // DOM and BCTemplates.
        if (bcTemplates == null)
            return;

        for (BCTemplate temp: bcTemplates) {
            add(temp);
        }
    }

    public void add(BCTemplate bcTemplate) throws Exception {
        // The node goes to the end of the root, just as the template goes to the end of
        // BCTemplates; the file is unchanged until save().
        rootElement.appendChild(getNodeFromBCTemplate(bcTemplate));

        BCTemplates.add(bcTemplate);
    }

    private Node getNodeFromBCTemplate(BCTemplate bcTemplate) throws Exception {
        // Children are written in a fixed order with the element names read() looks for; integer
        // positions become decimal text, so -1 is stored as "-1".
        Element template = xmlDoc.createElement(templateRoot);

        template.appendChild(createItemBC(itemType, bcTemplate.Type));
        template.appendChild(createItemBC(itemTotalLength, bcTemplate.TotalLength));
        template.appendChild(createItemBC(itemBarcodeType, bcTemplate.BarcodeType));
        template.appendChild(createItemBC(itemPrefix, bcTemplate.Prefix));
        template.appendChild(createItemBC(itemBCStart, "" + bcTemplate.BCStart));
        template.appendChild(createItemBC(itemBCEnd, "" + bcTemplate.BCEnd));
        template.appendChild(createItemBC(itemKGStart, "" + bcTemplate.KGStart));
        template.appendChild(createItemBC(itemKGEnd, "" + bcTemplate.KGEnd));
        template.appendChild(createItemBC(itemGMStart, "" + bcTemplate.GMStart));
        template.appendChild(createItemBC(itemGMEnd, "" + bcTemplate.GMEnd));
        template.appendChild(createItemBC(itemSNStart, "" + bcTemplate.SNStart));
        template.appendChild(createItemBC(itemSNEnd, "" + bcTemplate.SNEnd));
        template.appendChild(createItemBC(itemQTYStart, "" + bcTemplate.QTYStart));
        template.appendChild(createItemBC(itemQTYEnd, "" + bcTemplate.QTYEnd));

        return template;
    }

    private Node createItemBC(String itemName, String text) throws Exception {
        // Each item is an element holding one text node, which read() takes back with
        // getTextContent().
        Element item = xmlDoc.createElement(itemName);
        item.appendChild(xmlDoc.createTextNode(text));

        return item;
    }

    /**
     * Inverse of getTypeBCFrom(String) for the six named types; None and any other value give the
     * fallback text, which the string version maps back to None.
     */
    public static String getTypeBCFrom(Enums.TypeBarcodeTemplate type){
        switch (type){
            case Art:
                return "Товар";
            case Cell:
                return "Ячейка";
            case SN:
                return "Серийный номер";
            case Pack:
                return "Упаковочный лист";
            case Doc:
                return "Документ";
            case Client:
                return "Клиент";
            default:
                return "Неизвестное название";
        }
    }

    public static Enums.TypeBarcodeTemplate getTypeBCFrom(String type){
        // A null type throws NullPointerException, since a switch on a String dereferences it; any
        // unknown text, the group-package type included, gives None.
        switch (type){
            case "Товар":
                return Enums.TypeBarcodeTemplate.Art;
            case "Ячейка":
                return Enums.TypeBarcodeTemplate.Cell;
            case "Серийный номер":
                return Enums.TypeBarcodeTemplate.SN;
            case "Упаковочный лист":
                return Enums.TypeBarcodeTemplate.Pack;
            case "Документ":
                return Enums.TypeBarcodeTemplate.Doc;
            case "Клиент":
                return Enums.TypeBarcodeTemplate.Client;
            default:
                return Enums.TypeBarcodeTemplate.None;
        }
    }

    /**
     * Serial-number templates apply only to the WaitSN state; every other type applies to all
     * states from getSet() except WaitSN, so the two groups never overlap.
     */
    private static HashSet<Enums.DMDocState> getUsagePlaceBCFrom(String typeBCTemplate){
        HashSet<Enums.DMDocState> result = new HashSet<>();

        if(typeBCTemplate.equals("Серийный номер"))
            result.add(Enums.DMDocState.WaitSN);
        else {
            // не используется только в ШК типа S/N, в остальных встречается
            result = Enums.DMDocState.getSet();
            result.remove(Enums.DMDocState.WaitSN);
        }

        return result;
    }

    public static Enums.BarcodeTemplateBarcodeType getBCTypeFrom(String type){
        // Only the exact text DataMatrix selects that type; empty, differently cased or any other
        // text gives All, and null throws, as in getTypeBCFrom.
        switch (type){
            case "DataMatrix":
                return Enums.BarcodeTemplateBarcodeType.DataMatrix;
            default:
                return Enums.BarcodeTemplateBarcodeType.All;
        }
    }

    // endregion
}
