/*
 * Holds the display settings for one document, template and document filter: which item details go
 * into a row's extra-info text and whether the view may be edited. Instances come from three
 * places: a JSON settings string through parseData, the doc_view SQLite table through
 * getWithFilter and getById, or an Android Parcel through CREATOR. add, update and delete write
 * one instance back to doc_view. getAdditionalInfo reads the flags and turns one SelectedArt row
 * into an HTML fragment of the enabled fields. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.galnodex.datamobile.common.obj;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.obj.Enums.DMDocFilters;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.mvvm.data.settings.Attrs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.galnodex.datamobile.common.DMSettings.CurrentCurrency;
import static com.galnodex.datamobile.common.extensions.CommonExtKt.formatUI;
import static com.galnodex.datamobile.common.extensions.CommonExtKt.javaNullOrEmpty;
import static com.galnodex.datamobile.common.extensions.SQLExtKt.toSql;

/**
 * Each isShow flag turns one piece of row detail on or off in getAdditionalInfo or is stored only.
 * canEdit starts true for views built in code but is forced to false for views parsed from JSON.
 */
public class DocView implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance from the byte order writeToParcel
     * produced, and newArray to size typed arrays when a list of views is unparcelled.
     */
    public static final Creator<DocView> CREATOR = new Creator<DocView>() {
        @Override
        public DocView createFromParcel(Parcel in) {
            return new DocView(in);
        }

        @Override
        public DocView[] newArray(int size) {
            return new DocView[size];
        }
    };
    /**
     * Primary key of the doc_view row. readFromCursor fills it, and delete uses it; an instance
     * built in code keeps the default 0.
     */
    private int id;
    private String docId;
    private String templateId;
    /**
     * The filter these settings belong to; one document and template can have one view per filter,
     * as parseData's five entries show.
     */
    private DMDocFilters docFilter;
    /**
     * The flags are boxed Booleans and the setters accept null, but writeToParcel unboxes each
     * one, so every flag must be non-null before the object is parcelled.
     */
    private Boolean canEdit = true;
    private Boolean isShowSumOfAll = false;
    private Boolean isShowArtName = false;
    private Boolean isShowBarcode = false;
    private Boolean isShowTaskSelected = false;
    private Boolean isShowLostSelect = false;
    private Boolean isShowLimit = false;
    private Boolean isShowSN = false;
    private Boolean isShowTaskComment = false;
    private Boolean isShowPrice = false;
    private Boolean isShowCell = false;
    private Boolean isShowPack = false;
    private Boolean isShowSumOfRows = false;
    private Boolean isShowLogRowsCount = false;
    private Boolean isShowAttr1 = false;
    private Boolean isShowAttr2 = false;
    private Boolean isShowAttr3 = false;
    private Boolean isShowAttr4 = false;
    private Boolean isShowAttr5 = false;
    private Boolean isShowAttr6 = false;
    private Boolean isShowAttr7 = false;
    private Boolean isShowAttr8 = false;
    private Boolean isShowAttr9 = false;
    private Boolean isShowAttr10 = false;
    private Boolean isShowEgaisManufacter = false;
    private Boolean isShowEgaisImporter = false;
    private Boolean isShowEgaisAlcocode = false;
    private Boolean isShowEgaisCapacity = false;
    private Boolean isShowEgaisPercentAlco = false;
    private Boolean isShowEgaisTypeAlco = false;

    /**
     * Creates a view with canEdit true and every display flag false; docFilter stays null until
     * set.
     */
    public DocView() {
    }

    /**
     * Reads the fields in the same sequence writeToParcel writes them; inserting or reordering a
     * field in one method without the other shifts every later value.
     */
    protected DocView(Parcel in) {
        id = in.readInt();
        docId = in.readString();
        templateId = in.readString();
        // The stored int is used as an index into values(), so each constant's getValue() must
        // equal its position for the round trip to return the same filter. An out-of-range int
        // throws ArrayIndexOutOfBoundsException.
        docFilter = DMDocFilters.values()[in.readInt()];
        // Flags travel as single bytes; writeToParcel writes 1 or 0, so any non-zero byte reads
        // back as true.
        canEdit = in.readByte() != 0;
        isShowSumOfAll = in.readByte() != 0;
        isShowArtName = in.readByte() != 0;
        isShowBarcode = in.readByte() != 0;
        isShowTaskSelected = in.readByte() != 0;
        isShowLostSelect = in.readByte() != 0;
        isShowLimit = in.readByte() != 0;
        isShowSN = in.readByte() != 0;
        isShowTaskComment = in.readByte() != 0;
        isShowPrice = in.readByte() != 0;
        isShowCell = in.readByte() != 0;
        isShowPack = in.readByte() != 0;
        isShowSumOfRows = in.readByte() != 0;
        isShowLogRowsCount = in.readByte() != 0;
        isShowAttr1 = in.readByte() != 0;
        isShowAttr2 = in.readByte() != 0;
        isShowAttr3 = in.readByte() != 0;
        isShowAttr4 = in.readByte() != 0;
        isShowAttr5 = in.readByte() != 0;
        isShowAttr6 = in.readByte() != 0;
        isShowAttr7 = in.readByte() != 0;
        isShowAttr8 = in.readByte() != 0;
        isShowAttr9 = in.readByte() != 0;
        isShowAttr10 = in.readByte() != 0;
        isShowEgaisManufacter = in.readByte() != 0;
        isShowEgaisImporter = in.readByte() != 0;
        isShowEgaisAlcocode = in.readByte() != 0;
        isShowEgaisCapacity = in.readByte() != 0;
        isShowEgaisPercentAlco = in.readByte() != 0;
        isShowEgaisTypeAlco = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public DMDocFilters getDocFilter() {
        return docFilter;
    }

    public void setDocFilter(DMDocFilters docFilter) {
        this.docFilter = docFilter;
    }

    /**
     * Returns the boxed value as stored, so callers get null if a setter was given null.
     */
    public Boolean getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    public Boolean isShowSumOfAll() {
        return isShowSumOfAll;
    }

    public void setShowSumOfAll(Boolean showSumOfAll) {
        isShowSumOfAll = showSumOfAll;
    }

    public Boolean isShowArtName() {
        return isShowArtName;
    }

    public void setShowArtName(Boolean showArtName) {
        isShowArtName = showArtName;
    }

    public Boolean isShowBarcode() {
        return isShowBarcode;
    }

    public void setShowBarcode(Boolean showBarcode) {
        isShowBarcode = showBarcode;
    }

    public Boolean isShowTaskSelected() {
        return isShowTaskSelected;
    }

    public void setShowTaskSelected(Boolean showTaskSelected) {
        isShowTaskSelected = showTaskSelected;
    }

    public Boolean isShowLostSelect() {
        return isShowLostSelect;
    }

    public void setShowLostSelect(Boolean showLostSelect) {
        isShowLostSelect = showLostSelect;
    }

    public Boolean isShowLimit() {
        return isShowLimit;
    }

    public void setShowLimit(Boolean showLimit) {
        isShowLimit = showLimit;
    }

    public Boolean isShowSN() {
        return isShowSN;
    }

    public void setShowSN(Boolean showSN) {
        isShowSN = showSN;
    }

    public Boolean isShowTaskComment() {
        return isShowTaskComment;
    }

    public void setShowTaskComment(Boolean showTaskComment) {
        isShowTaskComment = showTaskComment;
    }

    public Boolean isShowPrice() {
        return isShowPrice;
    }

    public void setShowPrice(Boolean showPrice) {
        isShowPrice = showPrice;
    }

    public Boolean isShowCell() {
        return isShowCell;
    }

    public void setShowCell(Boolean showCell) {
        isShowCell = showCell;
    }

    public Boolean isShowSumOfRows() {
        return isShowSumOfRows;
    }

    public void setShowSumOfRows(Boolean showSumOfRows) {
        isShowSumOfRows = showSumOfRows;
    }

    public Boolean isShowLogRowsCount() {
        return isShowLogRowsCount;
    }

    public void setShowLogRowsCount(Boolean showLogRowsCount) {
        isShowLogRowsCount = showLogRowsCount;
    }

    public Boolean isShowAttr1() {
        return isShowAttr1;
    }

    public void setShowAttr1(Boolean showAttr1) {
        isShowAttr1 = showAttr1;
    }

    public Boolean isShowAttr2() {
        return isShowAttr2;
    }

    public void setShowAttr2(Boolean showAttr2) {
        isShowAttr2 = showAttr2;
    }

    public Boolean isShowAttr3() {
        return isShowAttr3;
    }

    public void setShowAttr3(Boolean showAttr3) {
        isShowAttr3 = showAttr3;
    }

    public Boolean isShowAttr4() {
        return isShowAttr4;
    }

    public void setShowAttr4(Boolean showAttr4) {
        isShowAttr4 = showAttr4;
    }

    public Boolean isShowAttr5() {
        return isShowAttr5;
    }

    public void setShowAttr5(Boolean showAttr5) {
        isShowAttr5 = showAttr5;
    }

    public Boolean isShowAttr6() {
        return isShowAttr6;
    }

    public void setShowAttr6(Boolean showAttr6) {
        isShowAttr6 = showAttr6;
    }

    public Boolean isShowAttr7() {
        return isShowAttr7;
    }

    public void setShowAttr7(Boolean showAttr7) {
        isShowAttr7 = showAttr7;
    }

    public Boolean isShowAttr8() {
        return isShowAttr8;
    }

    public void setShowAttr8(Boolean showAttr8) {
        isShowAttr8 = showAttr8;
    }

    public Boolean isShowAttr9() {
        return isShowAttr9;
    }

    public void setShowAttr9(Boolean showAttr9) {
        isShowAttr9 = showAttr9;
    }

    public Boolean isShowAttr10() {
        return isShowAttr10;
    }

    public void setShowAttr10(Boolean showAttr10) {
        isShowAttr10 = showAttr10;
    }

    public Boolean isShowPack() {
        return isShowPack;
    }

    public void setShowPack(Boolean showPack) {
        isShowPack = showPack;
    }

    public Boolean isShowEgaisManufacter() {
        return isShowEgaisManufacter;
    }

    public void setShowEgaisManufacter(Boolean showEgaisManufacter) {
        isShowEgaisManufacter = showEgaisManufacter;
    }

    public Boolean isShowEgaisAlcocode() {
        return isShowEgaisAlcocode;
    }

    public void setShowEgaisAlcocode(Boolean showEgaisAlcocode) {
        isShowEgaisAlcocode = showEgaisAlcocode;
    }

    public Boolean isShowEgaisImporter() {
        return isShowEgaisImporter;
    }

    public void setShowEgaisImporter(Boolean showEgaisImporter) {
        isShowEgaisImporter = showEgaisImporter;
    }

    public Boolean isShowEgaisCapacity() {
        return isShowEgaisCapacity;
    }

    public void setShowEgaisCapacity(Boolean showEgaisCapacity) {
        isShowEgaisCapacity = showEgaisCapacity;
    }

    public Boolean isShowEgaisPercentAlco() {
        return isShowEgaisPercentAlco;
    }

    public void setShowEgaisPercentAlco(Boolean showEgaisPercentAlco) {
        isShowEgaisPercentAlco = showEgaisPercentAlco;
    }

    public Boolean isShowEgaisTypeAlco() {
        return isShowEgaisTypeAlco;
    }

    public void setShowEgaisTypeAlco(Boolean showEgaisTypeAlco) {
        isShowEgaisTypeAlco = showEgaisTypeAlco;
    }

    /**
     * No file descriptors or other special objects are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout: id, docId, templateId, filter value,
        // then canEdit and the 30 display flags, one byte each.
        dest.writeInt(id);
        dest.writeString(docId);
        dest.writeString(templateId);
        // A null filter is written as AllData's value, so a view with no filter comes back from a
        // Parcel as AllData.
        dest.writeInt((docFilter != null ? docFilter : DMDocFilters.AllData).getValue());
        dest.writeByte((byte) (canEdit ? 1 : 0));
        dest.writeByte((byte) (isShowSumOfAll ? 1 : 0));
        dest.writeByte((byte) (isShowArtName ? 1 : 0));
        dest.writeByte((byte) (isShowBarcode ? 1 : 0));
        dest.writeByte((byte) (isShowTaskSelected ? 1 : 0));
        dest.writeByte((byte) (isShowLostSelect ? 1 : 0));
        dest.writeByte((byte) (isShowLimit ? 1 : 0));
        dest.writeByte((byte) (isShowSN ? 1 : 0));
        dest.writeByte((byte) (isShowTaskComment ? 1 : 0));
        dest.writeByte((byte) (isShowPrice ? 1 : 0));
        dest.writeByte((byte) (isShowCell ? 1 : 0));
        dest.writeByte((byte) (isShowPack ? 1 : 0));
        dest.writeByte((byte) (isShowSumOfRows ? 1 : 0));
        dest.writeByte((byte) (isShowLogRowsCount ? 1 : 0));
        dest.writeByte((byte) (isShowAttr1 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr2 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr3 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr4 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr5 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr6 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr7 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr8 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr9 ? 1 : 0));
        dest.writeByte((byte) (isShowAttr10 ? 1 : 0));
        dest.writeByte((byte) (isShowEgaisManufacter ? 1 : 0));
        dest.writeByte((byte) (isShowEgaisImporter ? 1 : 0));
        dest.writeByte((byte) (isShowEgaisAlcocode ? 1 : 0));
        dest.writeByte((byte) (isShowEgaisCapacity ? 1 : 0));
        dest.writeByte((byte) (isShowEgaisPercentAlco ? 1 : 0));
        dest.writeByte((byte) (isShowEgaisTypeAlco ? 1 : 0));
    }

    /**
     * Builds the HTML shown under an item row: one entry per enabled field, in the order name,
     * barcode, pack, task comment, ten attributes, EGAIS block, price, total sum, row sum, cell,
     * limit and quantity. currency only labels a changed price; the other money values use
     * CurrentCurrency. itemAttrs supplies the attribute titles. isSelectedOnTask picks the limit
     * label, and sumOfRowsPosition is passed on to the row-sum formatter.
     */
    public String getAdditionalInfo(SelectedArt row, Attrs itemAttrs, String currency, boolean isSelectedOnTask, String sumOfRowsPosition) {
        // A missing row or article yields null rather than an empty string, so callers can tell
        // "nothing to show" from "no fields enabled".
        if (row == null || row.getArt() == null)
            return null;

        // The name has no title, so getDataText takes its value-only branch; an article named
        // "Milk" gives "<b>Milk</b> <br>".
        String margin = getDataText(isShowArtName(), null, row.getArt().getName());
        // The barcode, EGAIS and cell objects are dereferenced here, before getDataText's try
        // block runs, so the row must carry non-null instances of them and itemAttrs must be
        // non-null too.
        margin += getDataText(isShowBarcode(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_artrow_bc), row.getBarcode().Barcode);
        margin += getDataText(isShowPack(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_artrow_pack), row.getPack());
        margin += getDataText(isShowTaskComment(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_artrow_task_comment), row.getTaskComment());
        // Attribute titles come from itemAttrs, so each attribute line is labelled with its
        // configured name; a null or empty title falls back to the bold value-only form.
        margin += getDataText(isShowAttr1(), itemAttrs.getAttr1(), row.getArt().getAttr1());
        margin += getDataText(isShowAttr2(), itemAttrs.getAttr2(), row.getArt().getAttr2());
        margin += getDataText(isShowAttr3(), itemAttrs.getAttr3(), row.getArt().getAttr3());
        margin += getDataText(isShowAttr4(), itemAttrs.getAttr4(), row.getArt().getAttr4());
        margin += getDataText(isShowAttr5(), itemAttrs.getAttr5(), row.getArt().getAttr5());
        margin += getDataText(isShowAttr6(), itemAttrs.getAttr6(), row.getArt().getAttr6());
        margin += getDataText(isShowAttr7(), itemAttrs.getAttr7(), row.getArt().getAttr7());
        margin += getDataText(isShowAttr8(), itemAttrs.getAttr8(), row.getArt().getAttr8());
        margin += getDataText(isShowAttr9(), itemAttrs.getAttr9(), row.getArt().getAttr9());
        margin += getDataText(isShowAttr10(), itemAttrs.getAttr10(), row.getArt().getAttr10());
        // The EGAIS fields are built into their own string and appended after the ten attributes,
        // which keeps them together in the output.
        String egaisBlock = getDataText(isShowEgaisManufacter(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_layout_settings_items_egais_manufacturer), row.getEgaisArt().getManufacturer());
        egaisBlock += getDataText(isShowEgaisImporter(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_layout_settings_items_egais_importer), row.getEgaisArt().getImporter());
        egaisBlock += getDataText(isShowEgaisAlcocode(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_layout_settings_items_egais_alcocode), row.getEgaisArt().getAlcocode());
        // A capacity of 0 becomes an empty string, which getDataText drops, so a zero capacity is
        // hidden even when its flag is on; a capacity of 0.5 is shown in formatUI's form. Alcohol
        // percent below is handled the same way.
        egaisBlock += getDataText(isShowEgaisCapacity(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_layout_settings_items_egais_capacity), row.getEgaisArt().getCapacity() == 0 ? "" : formatUI(row.getEgaisArt().getCapacity()));
        egaisBlock += getDataText(isShowEgaisPercentAlco(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_layout_settings_items_egais_percent_alco), row.getEgaisArt().getPercentAlco() == 0 ? "" : formatUI(row.getEgaisArt().getPercentAlco()));
        egaisBlock += getDataText(isShowEgaisTypeAlco(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_layout_settings_items_egais_type_alco), row.getEgaisArt().getTypeAlco());
        margin += egaisBlock;
        // The price entry is built directly rather than through getDataText: it has no bold title
        // and ends with a newline instead of "<br>".
        if (isShowPrice()) {
            // A non-zero changed price takes precedence and is labelled with the currency
            // argument. Otherwise the article price is shown with the global CurrentCurrency.
            if (row.getChangedPrice() != 0) {
                margin += UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_artrow_price_changed) + ": "
                        + formatUI(row.getChangedPrice()) + " " + currency;
            } else {
                margin += UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_artrow_price) + ": "
                        + formatUI(row.getPriceForAdditionalInfo()) + " " + CurrentCurrency;
            }
            margin += "\n";
        }
        // The total sum is formatted by the row itself in CurrentCurrency and, like other entries,
        // disappears if the row returns an empty or null string.
        margin += getDataText(isShowSumOfAll(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_artrow_sum),
                row.getSumOfAllForAdditionalInfo(CurrentCurrency));

        // The row sum is shown for every row with a task quantity above zero, whatever
        // isShowSumOfRows holds; its title is a literal string rather than a resource.
        if (row.getTaskQty() > 0)
            margin += getDataText(true, "Сумма строки", row.getSumRowForAdditionalInfo(CurrentCurrency, sumOfRowsPosition));

        // The cell line needs both the flag and a non-empty cell name. Its text comes from a
        // resource format string with the name substituted, and it is not passed through
        // getDataText.
        margin += (isShowCell() && !row.getCell().getName().isEmpty()) ? String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_current_cell_title), row.getCell().getName()) : "";
        // The limit line's title switches between the selected-on-task label and the plain limit
        // label depending on isSelectedOnTask.
        margin += getDataText(isShowLimit(), isSelectedOnTask ? UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_selected_on_task_select) : UtilsNew.Companion.getInstance().getResourcesString(R.string.res_limit), formatUI(row.getLimitQty()));
        // The quantity entry is always appended: a literal title, then the selected and task
        // quantities joined by a literal separator.
        margin += getDataText(true , "Количество",  row.getSelectedQty() + " из " + row.getTaskQty() );
        // Once row and article are non-null the result is never null; with every flag off and no
        // task quantity it still holds the quantity entry.
        return margin;
    }

    // Builds an HTML line "<b>title</b>:value<br>", or "<b>value</b> <br>" when there is no title
    private String getDataText(boolean isShow, String title, String value) {
        // Any exception while building the entry is printed and turned into an empty string, so
        // one bad field only drops that entry.
        try {
            // A false flag, a null value or an empty value all produce "" and add nothing to the
            // fragment.
            if (isShow && !javaNullOrEmpty(value)) {
                // A null title is treated like an empty one, so callers may pass null to get the
                // value-only form.
                if (title == null)
                    title = "";
                // Example: title "BC" and value "123" give "<b>BC</b>:123<br>".
                if (!title.isEmpty() && !value.isEmpty())
                    return "<b>" + title + "</b>:" + value + "<br>";
                if (title.isEmpty() && !value.isEmpty())
                    return "<b>" + value + "</b> <br>";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also reached when no branch matched, for example when the flag is off.
        return "";
    }

    /**
     * Returns exactly five views in the fixed order AllData, Selected, LostSelect, Task,
     * Discrepancy. Each comes from its JSON key when present and non-null, and otherwise from
     * DMSettings.readDocViewSettings for that filter.
     */
    public static List<DocView> parseData(String str) {
        // Starts from an empty object so that a malformed string only logs the JSONException;
        // every filter then falls back to DMSettings.
        JSONObject obj = new JSONObject();
        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The org.json object is serialized and parsed again with Gson, so the lookups below work
        // on Gson's JsonElement API.
        JsonObject json = (JsonObject) new JsonParser().parse(obj.toString());
        List<DocView> docView = new ArrayList();

        // A key that is missing and a key holding JSON null are treated alike; both take the
        // settings fallback.
        if (json.get("AllData") != null &&  !json.get("AllData").isJsonNull() ) {
            docView.add(parseDocView(json.get("AllData"), DMDocFilters.AllData));
        }
        else{
            // The fallback passes null for docId and templateId, so those entries carry whatever
            // readDocViewSettings gives for a view that belongs to no document.
            docView.add( DMSettings.readDocViewSettings(DMDocFilters.AllData, null, null));
        }

        if (json.get("Selected") != null &&  !json.get("Selected").isJsonNull() ) {
            docView.add(parseDocView(json.get("Selected"), DMDocFilters.Selected));
        }else {
            docView.add( DMSettings.readDocViewSettings(DMDocFilters.Selected, null, null));
        }

        if (json.get("LostSelect") != null &&  !json.get("LostSelect").isJsonNull() ) {
            docView.add(parseDocView(json.get("LostSelect"), DMDocFilters.LostSelect));
        }else {
            docView.add( DMSettings.readDocViewSettings(DMDocFilters.LostSelect, null, null));
        }

        if (json.get("Task") != null &&  !json.get("Task").isJsonNull() ) {
            docView.add(parseDocView(json.get("Task"), DMDocFilters.Task));
        }else {
            docView.add( DMSettings.readDocViewSettings(DMDocFilters.Task, null, null));
        }

        if (json.get("Discrepancy") != null &&  !json.get("Discrepancy").isJsonNull() ) {
            docView.add(parseDocView(json.get("Discrepancy"), DMDocFilters.Discrepancy));
        }else {
            docView.add( DMSettings.readDocViewSettings(DMDocFilters.Discrepancy, null, null));
        }

        return docView;
    }

    /**
     * Turns one filter's JSON object into a view. A key that is absent or null leaves its flag at
     * the constructor default of false, and a key that is present sets the flag when its integer
     * value is non-zero.
     */
    private static DocView parseDocView(JsonElement element, DMDocFilters type) {
        // Never reached with null from parseData, which checks the element first, but returns null
        // for such input anyway.
        if (element == null || element.isJsonNull())
            return null;
        // getAsJsonObject throws if the element is a primitive or an array, so each filter entry
        // must be a JSON object.
        JsonObject json = element.getAsJsonObject();

        DocView docView = new DocView();
        docView.setDocFilter(type);
        // Views from JSON are always read-only, whatever the default canEdit would be.
        docView.setCanEdit(false);

        // getAsInt accepts numbers and numeric strings; any other value throws out of parseDocView
        // and out of parseData. Example: 1 or "1" gives true, 0 gives false.
        if (json.get("SumOfAll") != null &&  !json.get("SumOfAll").isJsonNull() )
            docView.setShowSumOfAll(json.get("SumOfAll").getAsInt() != 0);

        if (json.get("ArtName") != null &&  !json.get("ArtName").isJsonNull() )
            docView.setShowArtName(json.get("ArtName").getAsInt() != 0);

        if (json.get("Barcode") != null &&  !json.get("Barcode").isJsonNull() )
            docView.setShowBarcode(json.get("Barcode").getAsInt() != 0);

        if (json.get("TaskSelected") != null &&  !json.get("TaskSelected").isJsonNull() )
            docView.setShowTaskSelected(json.get("TaskSelected").getAsInt() != 0);

        // "LostSelect" is also a top-level key in parseData; here it is read inside one filter's
        // object and sets only that view's flag.
        if (json.get("LostSelect") != null &&  !json.get("LostSelect").isJsonNull() )
            docView.setShowLostSelect(json.get("LostSelect").getAsInt() != 0);

        if (json.get("Limit") != null &&  !json.get("Limit").isJsonNull() )
            docView.setShowLimit(json.get("Limit").getAsInt() != 0);

        if (json.get("SN") != null &&  !json.get("SN").isJsonNull() )
            docView.setShowSN(json.get("SN").getAsInt() != 0);

        if (json.get("TaskComment") != null &&  !json.get("TaskComment").isJsonNull() )
            docView.setShowTaskComment(json.get("TaskComment").getAsInt() != 0);

        if (json.get("Price") != null &&  !json.get("Price").isJsonNull() )
            docView.setShowPrice(json.get("Price").getAsInt() != 0);

        if (json.get("Cell") != null &&  !json.get("Cell").isJsonNull() )
            docView.setShowCell(json.get("Cell").getAsInt() != 0);

        if (json.get("Pack") != null &&  !json.get("Pack").isJsonNull() )
            docView.setShowPack(json.get("Pack").getAsInt() != 0);

        // The JSON name differs from the field: "ArtPriceSum" controls isShowSumOfRows.
        if (json.get("ArtPriceSum") != null &&  !json.get("ArtPriceSum").isJsonNull() )
            docView.setShowSumOfRows(json.get("ArtPriceSum").getAsInt() != 0);

        // "RowsCount" controls isShowLogRowsCount.
        if (json.get("RowsCount") != null &&  !json.get("RowsCount").isJsonNull() )
            docView.setShowLogRowsCount(json.get("RowsCount").getAsInt() != 0);

        if (json.get("Attr1") != null &&  !json.get("Attr1").isJsonNull() )
            docView.setShowAttr1(json.get("Attr1").getAsInt() != 0);

        if (json.get("Attr2") != null &&  !json.get("Attr2").isJsonNull() )
            docView.setShowAttr2(json.get("Attr2").getAsInt() != 0);

        if (json.get("Attr3") != null &&  !json.get("Attr3").isJsonNull() )
            docView.setShowAttr3(json.get("Attr3").getAsInt() != 0);

        if (json.get("Attr4") != null &&  !json.get("Attr4").isJsonNull() )
            docView.setShowAttr4(json.get("Attr4").getAsInt() != 0);

        if (json.get("Attr5") != null &&  !json.get("Attr5").isJsonNull() )
            docView.setShowAttr5(json.get("Attr5").getAsInt() != 0);

        if (json.get("Attr6") != null &&  !json.get("Attr6").isJsonNull() )
            docView.setShowAttr6(json.get("Attr6").getAsInt() != 0);

        if (json.get("Attr7") != null &&  !json.get("Attr7").isJsonNull() )
            docView.setShowAttr7(json.get("Attr7").getAsInt() != 0);

        if (json.get("Attr8") != null &&  !json.get("Attr8").isJsonNull() )
            docView.setShowAttr8(json.get("Attr8").getAsInt() != 0);

        if (json.get("Attr9") != null &&  !json.get("Attr9").isJsonNull() )
            docView.setShowAttr9(json.get("Attr9").getAsInt() != 0);

        if (json.get("Attr10") != null &&  !json.get("Attr10").isJsonNull() )
            docView.setShowAttr10(json.get("Attr10").getAsInt() != 0);

        if (json.get("EgaisManufacter") != null &&  !json.get("EgaisManufacter").isJsonNull() )
            docView.setShowEgaisManufacter(json.get("EgaisManufacter").getAsInt() != 0);

        if (json.get("EgaisImporter") != null &&  !json.get("EgaisImporter").isJsonNull() )
            docView.setShowEgaisImporter(json.get("EgaisImporter").getAsInt() != 0);

        if (json.get("EgaisAlcocode") != null &&  !json.get("EgaisAlcocode").isJsonNull() )
            docView.setShowEgaisAlcocode(json.get("EgaisAlcocode").getAsInt() != 0);

        if (json.get("EgaisCapacity") != null &&  !json.get("EgaisCapacity").isJsonNull() )
            docView.setShowEgaisCapacity(json.get("EgaisCapacity").getAsInt() != 0);

        if (json.get("EgaisPercentAlco") != null &&  !json.get("EgaisPercentAlco").isJsonNull() )
            docView.setShowEgaisPercentAlco(json.get("EgaisPercentAlco").getAsInt() != 0);

        if (json.get("EgaisTypeAlco") != null &&  !json.get("EgaisTypeAlco").isJsonNull() )
            docView.setShowEgaisTypeAlco(json.get("EgaisTypeAlco").getAsInt() != 0);

        return docView;
    }

    /**
     * Loads every stored view for one document and template, one per doc_view row. The list is in
     * the order SQLite returns the rows and may hold several filters.
     */
    public static List<DocView> getWithFilter(String docId, String templateId) {
        List<DocView> list = new ArrayList<>();

        // A null key returns an empty list without querying, because a null cannot be bound as a
        // selection argument.
        if (docId == null || templateId == null)
            return list;

        String where = "docId = ? AND \n" +
                "templateId = ?\n";

        // The where clause is never empty, so the WHERE branch is always taken; the two "?"
        // placeholders are bound from the array passed to rawQuery.
        String sql = "SELECT * FROM doc_view " + (where.isEmpty() ? "" : "WHERE \n" + where) + ";";

        Cursor cur = SQLiteDB.getInstance().rawQuery(sql, new String[]{docId, templateId});
        while (cur.moveToNext()) {
            list.add(readFromCursor(cur));
        }
        // The cursor is closed only after the loop completes; an exception inside readFromCursor
        // leaves it open.
        cur.close();

        return list;
    }

    /**
     * Returns the first row with the given id, or null when there is none.
     */
    public static DocView getById(int id) {
        DocView result = null;

        // The int is concatenated straight into the SQL; an int cannot carry quotes or keywords,
        // so no binding is needed here.
        String sql = "SELECT * FROM doc_view WHERE id = " + id + ";";

        Cursor cur = SQLiteDB.getInstance().rawQuery(sql, null);
        while (cur.moveToNext()) {
            result = readFromCursor(cur);
            // id is the key, so only one row is expected; the break stops after the first.
            break;
        }
        cur.close();

        return result;
    }

    /**
     * Inserts this view as a new doc_view row. The id SQLite assigns is not stored back into id,
     * so delete needs an instance reloaded through getWithFilter or getById.
     */
    public void add() throws Exception {
        ContentValues values = new ContentValues();
        values.put("docId", docId);
        values.put("templateId", templateId);
        // docFilter must be set; a null filter throws NullPointerException here before anything is
        // written.
        values.put("docFilterType", docFilter.getValue());
        // toSql turns each boxed flag into the value stored in its column; readFromCursor later
        // reads any positive integer as true.
        values.put("canEdit", toSql(canEdit));
        values.put("isShowSumOfAll", toSql(isShowSumOfAll));
        values.put("isShowArtName", toSql(isShowArtName));
        values.put("isShowBarcode", toSql(isShowBarcode));
        values.put("isShowTaskSelected", toSql(isShowTaskSelected));
        values.put("isShowLostSelect", toSql(isShowLostSelect));
        values.put("isShowLimit", toSql(isShowLimit));
        values.put("isShowSN", toSql(isShowSN));
        values.put("isShowTaskComment", toSql(isShowTaskComment));
        values.put("isShowPrice", toSql(isShowPrice));
        values.put("isShowCell", toSql(isShowCell));
        values.put("isShowPack", toSql(isShowPack));
        values.put("isShowSumOfRows", toSql(isShowSumOfRows));
        values.put("isShowLogRowsCount", toSql(isShowLogRowsCount));
        values.put("isShowAttr1", toSql(isShowAttr1));
        values.put("isShowAttr2", toSql(isShowAttr2));
        values.put("isShowAttr3", toSql(isShowAttr3));
        values.put("isShowAttr4", toSql(isShowAttr4));
        values.put("isShowAttr5", toSql(isShowAttr5));
        values.put("isShowAttr6", toSql(isShowAttr6));
        values.put("isShowAttr7", toSql(isShowAttr7));
        values.put("isShowAttr8", toSql(isShowAttr8));
        values.put("isShowAttr9", toSql(isShowAttr9));
        values.put("isShowAttr10", toSql(isShowAttr10));
        values.put("isShowEgaisManufacter", toSql(isShowEgaisManufacter));
        values.put("isShowEgaisImporter", toSql(isShowEgaisImporter));
        values.put("isShowEgaisAlcocode", toSql(isShowEgaisAlcocode));
        values.put("isShowEgaisCapacity", toSql(isShowEgaisCapacity));
        values.put("isShowEgaisPercentAlco", toSql(isShowEgaisPercentAlco));
        values.put("isShowEgaisTypeAlco ", toSql(isShowEgaisTypeAlco));
        SQLiteDatabase db = SQLiteDB.getInstance();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the result is
        // ignored, so a failed insert does not surface to the caller.
        db.insert("doc_view", null, values);
    }

    /**
     * Rewrites every column of the row that matches this view's docId, templateId and filter, not
     * its id; a view never added updates nothing.
     */
    public void update() {
        SQLiteDatabase db = SQLiteDB.getInstance();

        // Values are built into the SQL text through toSql instead of bound arguments; the WHERE
        // part uses the current docId and templateId, so changing either before calling update
        // targets a different row.
        String sql = "UPDATE doc_view SET \n" +
                "docId = " + toSql(docId) + ", \n" +
                "templateId = " + toSql(templateId) + ", \n" +
                "docFilterType = " + docFilter.getValue() + ", \n" +
                "canEdit = " + toSql(canEdit) + ", \n" +
                "isShowSumOfAll = " + toSql(isShowSumOfAll) + ", \n" +
                "isShowArtName = " + toSql(isShowArtName) + ", \n" +
                "isShowBarcode = " + toSql(isShowBarcode) + ", \n" +
                "isShowTaskSelected = " + toSql(isShowTaskSelected) + ", \n" +
                "isShowLostSelect = " + toSql(isShowLostSelect) + ", \n" +
                "isShowLimit = " + toSql(isShowLimit) + ", \n" +
                "isShowSN = " + toSql(isShowSN) + ", \n" +
                "isShowTaskComment = " + toSql(isShowTaskComment) + ", \n" +
                "isShowPrice = " + toSql(isShowPrice) + ", \n" +
                "isShowCell = " + toSql(isShowCell) + ", \n" +
                "isShowPack = " + toSql(isShowPack) + ", \n" +
                "isShowSumOfRows = " + toSql(isShowSumOfRows) + ", \n" +
                "isShowLogRowsCount = " + toSql(isShowLogRowsCount) + ", \n" +
                "isShowAttr1 = " + toSql(isShowAttr1) + ", \n" +
                "isShowAttr2 = " + toSql(isShowAttr2) + ", \n" +
                "isShowAttr3 = " + toSql(isShowAttr3) + ", \n" +
                "isShowAttr4 = " + toSql(isShowAttr4) + ", \n" +
                "isShowAttr5 = " + toSql(isShowAttr5) + ", \n" +
                "isShowAttr6 = " + toSql(isShowAttr6) + ", \n" +
                "isShowAttr7 = " + toSql(isShowAttr7) + ", \n" +
                "isShowAttr8 = " + toSql(isShowAttr8) + ", \n" +
                "isShowAttr9 = " + toSql(isShowAttr9) + ", \n" +
                "isShowAttr10 = " + toSql(isShowAttr10) + ", \n" +
                "isShowEgaisManufacter = " + toSql(isShowEgaisManufacter) + ", \n" +
                "isShowEgaisImporter = " + toSql(isShowEgaisImporter) + ", \n" +
                "isShowEgaisAlcocode = " + toSql(isShowEgaisAlcocode) + ", \n" +
                "isShowEgaisCapacity = " + toSql(isShowEgaisCapacity) + ", \n" +
                "isShowEgaisPercentAlco = " + toSql(isShowEgaisPercentAlco) + ", \n" +
                "isShowEgaisTypeAlco = " + toSql(isShowEgaisTypeAlco) + " " +
                "WHERE docId = " + toSql(docId) + " " +
                "AND templateId = " + toSql(templateId) + " AND docFilterType = " + docFilter.getValue();

        // execSQL runs a single statement and reports no row count, so a missing row is not
        // detected.
        db.execSQL(sql);
    }

    /**
     * Removes the row by primary key; on an instance that still has the default id of 0 it targets
     * id 0.
     */
    public void delete() {
        SQLiteDatabase db = SQLiteDB.getInstance();

        db.execSQL("DELETE FROM doc_view WHERE id = " + id + ";");
    }

    /**
     * Maps the current cursor row to a view; the caller positions the cursor and closes it.
     */
    private static DocView readFromCursor(Cursor cur) {
        DocView row = new DocView();

        row.setId(cur.getInt(cur.getColumnIndex("id")));
        row.setDocId(cur.getString(cur.getColumnIndex("docId")));
        row.setTemplateId(cur.getString(cur.getColumnIndex("templateId")));
        // docFilterType is used as an index into values(), so the stored number must be a valid
        // position; add and update store getValue(), which must therefore match that position.
        row.setDocFilter(DMDocFilters.values()[cur.getInt(cur.getColumnIndex("docFilterType"))]);
        // getString returning null detects an SQL NULL, which is read as false; otherwise the flag
        // is true only for values above zero. Example: 1 gives true, 0 or NULL gives false.
        row.setCanEdit(cur.getString(cur.getColumnIndex("canEdit")) != null && cur.getInt(cur.getColumnIndex("canEdit")) > 0);
        row.setShowSumOfAll(cur.getString(cur.getColumnIndex("isShowSumOfAll")) != null && cur.getInt(cur.getColumnIndex("isShowSumOfAll")) > 0);
        row.setShowArtName(cur.getString(cur.getColumnIndex("isShowArtName")) != null && cur.getInt(cur.getColumnIndex("isShowArtName")) > 0);
        row.setShowBarcode(cur.getString(cur.getColumnIndex("isShowBarcode")) != null && cur.getInt(cur.getColumnIndex("isShowBarcode")) > 0);
        row.setShowTaskSelected(cur.getString(cur.getColumnIndex("isShowTaskSelected")) != null && cur.getInt(cur.getColumnIndex("isShowTaskSelected")) > 0);
        row.setShowLostSelect(cur.getString(cur.getColumnIndex("isShowLostSelect")) != null && cur.getInt(cur.getColumnIndex("isShowLostSelect")) > 0);
        row.setShowLimit(cur.getString(cur.getColumnIndex("isShowLimit")) != null && cur.getInt(cur.getColumnIndex("isShowLimit")) > 0);
        row.setShowSN(cur.getString(cur.getColumnIndex("isShowSN")) != null && cur.getInt(cur.getColumnIndex("isShowSN")) > 0);
        row.setShowTaskComment(cur.getString(cur.getColumnIndex("isShowTaskComment")) != null && cur.getInt(cur.getColumnIndex("isShowTaskComment")) > 0);
        row.setShowPrice(cur.getString(cur.getColumnIndex("isShowPrice")) != null && cur.getInt(cur.getColumnIndex("isShowPrice")) > 0);
        row.setShowCell(cur.getString(cur.getColumnIndex("isShowCell")) != null && cur.getInt(cur.getColumnIndex("isShowCell")) > 0);
        row.setShowPack(cur.getString(cur.getColumnIndex("isShowPack")) != null && cur.getInt(cur.getColumnIndex("isShowPack")) > 0);
        row.setShowSumOfRows(cur.getString(cur.getColumnIndex("isShowSumOfRows")) != null && cur.getInt(cur.getColumnIndex("isShowSumOfRows")) > 0);
        row.setShowLogRowsCount(cur.getString(cur.getColumnIndex("isShowLogRowsCount")) != null && cur.getInt(cur.getColumnIndex("isShowLogRowsCount")) > 0);
        row.setShowAttr1(cur.getString(cur.getColumnIndex("isShowAttr1")) != null && cur.getInt(cur.getColumnIndex("isShowAttr1")) > 0);
        row.setShowAttr2(cur.getString(cur.getColumnIndex("isShowAttr2")) != null && cur.getInt(cur.getColumnIndex("isShowAttr2")) > 0);
        row.setShowAttr3(cur.getString(cur.getColumnIndex("isShowAttr3")) != null && cur.getInt(cur.getColumnIndex("isShowAttr3")) > 0);
        row.setShowAttr4(cur.getString(cur.getColumnIndex("isShowAttr4")) != null && cur.getInt(cur.getColumnIndex("isShowAttr4")) > 0);
        row.setShowAttr5(cur.getString(cur.getColumnIndex("isShowAttr5")) != null && cur.getInt(cur.getColumnIndex("isShowAttr5")) > 0);
        row.setShowAttr6(cur.getString(cur.getColumnIndex("isShowAttr6")) != null && cur.getInt(cur.getColumnIndex("isShowAttr6")) > 0);
        row.setShowAttr7(cur.getString(cur.getColumnIndex("isShowAttr7")) != null && cur.getInt(cur.getColumnIndex("isShowAttr7")) > 0);
        row.setShowAttr8(cur.getString(cur.getColumnIndex("isShowAttr8")) != null && cur.getInt(cur.getColumnIndex("isShowAttr8")) > 0);
        row.setShowAttr9(cur.getString(cur.getColumnIndex("isShowAttr9")) != null && cur.getInt(cur.getColumnIndex("isShowAttr9")) > 0);
        row.setShowAttr10(cur.getString(cur.getColumnIndex("isShowAttr10")) != null && cur.getInt(cur.getColumnIndex("isShowAttr10")) > 0);
        row.setShowEgaisManufacter(cur.getString(cur.getColumnIndex("isShowEgaisManufacter")) != null && cur.getInt(cur.getColumnIndex("isShowEgaisManufacter")) > 0);
        row.setShowEgaisImporter(cur.getString(cur.getColumnIndex("isShowEgaisImporter")) != null && cur.getInt(cur.getColumnIndex("isShowEgaisImporter")) > 0);
        row.setShowEgaisAlcocode(cur.getString(cur.getColumnIndex("isShowEgaisAlcocode")) != null && cur.getInt(cur.getColumnIndex("isShowEgaisAlcocode")) > 0);
        row.setShowEgaisCapacity(cur.getString(cur.getColumnIndex("isShowEgaisCapacity")) != null && cur.getInt(cur.getColumnIndex("isShowEgaisCapacity")) > 0);
        row.setShowEgaisPercentAlco(cur.getString(cur.getColumnIndex("isShowEgaisPercentAlco")) != null && cur.getInt(cur.getColumnIndex("isShowEgaisPercentAlco")) > 0);
        row.setShowEgaisTypeAlco(cur.getString(cur.getColumnIndex("isShowEgaisTypeAlco")) != null && cur.getInt(cur.getColumnIndex("isShowEgaisTypeAlco")) > 0);
        return row;
    }
}
