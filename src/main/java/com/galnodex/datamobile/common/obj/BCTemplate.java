/*
 * Holds one barcode template: a prefix, a total length, type names, and start/end positions for
 * the barcode, kilograms, grams, serial number and quantity, plus transient fields for parsed
 * results. A template round-trips through a semicolon-separated string. toString writes the Type
 * and BarcodeType names as numeric values through BCTemplatesCore, and the string constructor
 * turns those numbers back into names with Enums getByID. The Parcelable members write and read
 * the fields in one fixed order. clone goes through the text form, so only the definition fields
 * are copied.
 */
package com.galnodex.datamobile.common.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.BCTemplatesCore;

/***
 * Класс шаблона штрихкода.
 */
public class BCTemplate implements Parcelable, Comparable {
    /**
     * Тип шаблона.
     * <br> Значение не сохраняется, всегда None и используется только текстовое значение Type.
     * <br> По нему находится тип в соответствующей коллекции.
     */
    public transient Enums.TypeBarcodeTemplate TypeTemplate;

    /***Тип штрих кода в виде текста (Артикул,Групповая упаковка)*/
    public String Type;
    /**
     * Общая длинна штрихкода сохраняется в виде текста.
     */
    public String TotalLength;
    /**
     * Тип штрих кода.
     * <br> Значение не сохраняется, всегда "Все" и используется только текстовое значение BarcodeType.
     * <br> По нему находится тип в соответствующей коллекции.
     */
    public transient Enums.BarcodeTemplateBarcodeType TemplateBarcodeType;

    /**
     * Тип штрихкода в виде текста.
     */
    public String BarcodeType;

    /***Префикс шаблона (для  групповой упаковки)*/
    public String Prefix;

    /***Начало и конец штрихкода (для  групповой упаковки)*/
    public int BCStart, BCEnd;
    /***Начало и конец килограммов(для  групповой упаковки)*/
    public int KGStart, KGEnd;
    /***Начало и конец грамм (для  групповой упаковки)*/
    public int GMStart, GMEnd;
    /***Начало и конец серийный номер(для Артикул)*/
    public int SNStart, SNEnd;
    /***Начало и конец количества(для Артикул)*/
    public int QTYStart, QTYEnd;

    /***Результаты*/
    public transient String
            FullBarcode, Barcode, KG, GM, SN, QTY;
    /***Если совпадение итогового шаблона произошло, можно это записать*/
    public transient boolean isFind;

    /**
     * Заполнение шаблона из базовой строки.
     */
    public BCTemplate(String strTemplate) {
        // this() runs first, so every field already holds its default. If the field count check
        // below fails, the whole template stays at those defaults and nothing is parsed.
        this();
        String[] arrParams = strTemplate.split(";");
        // The expected count comes from a default template's toString, which gives 14 values.
        // Every value is followed by ";", and the last value is always an int, so split keeps all
        // 14. An input with or without a trailing ";" also splits into 14, but a 13-field string
        // leaves every position at -1.
        if (arrParams.length == (new BCTemplate()).toString().split(";").length) {
            // An id that does not map to a TypeBarcodeTemplate falls back to Art. Type stores the
            // enum name, not the id, while TypeTemplate keeps the None default from this().
            Enums.TypeBarcodeTemplate typeTemplate = Enums.TypeBarcodeTemplate.getByID(CommonExtKt.toIntSafety(arrParams[0], true));
            this.Type = (typeTemplate == null ? Enums.TypeBarcodeTemplate.Art : typeTemplate).getName();
            // TotalLength is kept as raw text with no number check.
            this.TotalLength = arrParams[1]; //Int
            Enums.BarcodeTemplateBarcodeType BCTblTemplate = Enums.BarcodeTemplateBarcodeType.getByID(CommonExtKt.toIntSafety(arrParams[2], true));
            // An unknown barcode type id falls back to All. BarcodeType stores the name, and
            // TemplateBarcodeType stays All.
            this.BarcodeType = (BCTblTemplate == null ? Enums.BarcodeTemplateBarcodeType.All : BCTblTemplate).getName();
            this.Prefix = arrParams[3];
            this.BCStart = CommonExtKt.toIntSafety(arrParams[4], true);
            this.BCEnd = CommonExtKt.toIntSafety(arrParams[5], true);
            this.KGStart = CommonExtKt.toIntSafety(arrParams[6], true);
            this.KGEnd = CommonExtKt.toIntSafety(arrParams[7], true);
            this.GMStart = CommonExtKt.toIntSafety(arrParams[8], true);
            this.GMEnd = CommonExtKt.toIntSafety(arrParams[9], true);
            this.SNStart = CommonExtKt.toIntSafety(arrParams[10], true);
            this.SNEnd = CommonExtKt.toIntSafety(arrParams[11], true);
            this.QTYStart = CommonExtKt.toIntSafety(arrParams[12], true);
            this.QTYEnd = CommonExtKt.toIntSafety(arrParams[13], true);
        }
    }

    /**
     * Starting state for every template and the reference for the string constructor's field
     * count: all positions are -1, definition strings are empty, KG and GM are "0", SN is empty
     * and QTY is "-1".
     */
    public BCTemplate() {
        this.TypeTemplate = Enums.TypeBarcodeTemplate.None;
        this.Type = "";
        this.TotalLength = "";
        this.TemplateBarcodeType = Enums.BarcodeTemplateBarcodeType.All;
        this.BarcodeType = "";
        this.Prefix = "";
        this.BCStart = -1;
        this.BCEnd = -1;
        this.KGStart = -1;
        this.KGEnd = -1;
        this.GMStart = -1;
        this.GMEnd = -1;
        this.SNStart = -1;
        this.SNEnd = -1;
        this.QTYStart = -1;
        this.QTYEnd = -1;
        this.FullBarcode = "";
        this.Barcode = "";
        this.KG = "0";
        this.GM = "0";
        this.SN = "";
        this.QTY = "-1";
        this.isFind = false;
    }

    /**
     * Resets most fields to the constructor defaults, but leaves TypeTemplate,
     * TemplateBarcodeType, SN and QTY as they were.
     */
    public void ClearData() {
        this.Type = "";
        this.TotalLength = "";
        this.BarcodeType = "";
        this.Prefix = "";
        this.BCStart = -1;
        this.BCEnd = -1;
        this.KGStart = -1;
        this.KGEnd = -1;
        this.GMStart = -1;
        this.GMEnd = -1;
        this.SNStart = -1;
        this.SNEnd = -1;
        this.QTYStart = -1;
        this.QTYEnd = -1;
        this.FullBarcode = "";
        this.Barcode = "";
        this.KG = "0";
        this.GM = "0";
        this.isFind = false;
    }

    /**
     * Проверка входной строки на совпадение с форматом упаковки.
     * <br> Шаблон должен иметь тип "Групповая упаковка",
     * штрихкод должен начинаться с префикса и иметь длину BCEnd.
     * @param strBarcode проверяемый штрихкод
     * @return Совпало/Не совпало
     */
    public boolean matchToPalletPattern(String strBarcode) {
        // Compares against the stored Type name text, so a template only qualifies when Type holds
        // exactly this name, as produced by getName in the string constructor.
        String type = "Групповая упаковка";
        if (!this.Type.equals(type))
            return false;
        // BCEnd serves as the required full length here, and TotalLength is not used. For example,
        // with Prefix "29" and BCEnd 13, a 13-character code starting with "29" matches, but a
        // 12-character one does not. An empty Prefix accepts any start.
        boolean match = strBarcode.startsWith(this.Prefix) && strBarcode.length() == this.BCEnd;
        return match;
    }

    //region Parcelable Методы.

    protected BCTemplate(Parcel in) {
        // The read order must mirror writeToParcel exactly, or values land in the wrong fields.
        // TypeTemplate, TemplateBarcodeType, SN and QTY are not parceled, so they come back as the
        // defaults set by this().
        this();
        Type = in.readString();
        Prefix = in.readString();
        BCStart = in.readInt();
        BCEnd = in.readInt();
        KGStart = in.readInt();
        KGEnd = in.readInt();
        GMStart = in.readInt();
        GMEnd = in.readInt();
        FullBarcode = in.readString();
        Barcode = in.readString();
        KG = in.readString();
        GM = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false.
        isFind = in.readByte() != 0;
        TotalLength = in.readString();
        BarcodeType = in.readString();
        SNStart = in.readInt();
        SNEnd = in.readInt();
        QTYStart = in.readInt();
        QTYEnd = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild templates and arrays of templates from a
     * Parcel.
     */
    public static final Creator<BCTemplate> CREATOR = new Creator<BCTemplate>() {
        @Override
        public BCTemplate createFromParcel(Parcel in) {
            return new BCTemplate(in);
        }

        @Override
        public BCTemplate[] newArray(int size) {
            return new BCTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must keep the same position as the matching read in the Parcel constructor.
        // Adding a field means adding it at the same spot in both.
        dest.writeString(Type);
        dest.writeString(Prefix);
        dest.writeInt(BCStart);
        dest.writeInt(BCEnd);
        dest.writeInt(KGStart);
        dest.writeInt(KGEnd);
        dest.writeInt(GMStart);
        dest.writeInt(GMEnd);
        dest.writeString(FullBarcode);
        dest.writeString(Barcode);
        dest.writeString(KG);
        dest.writeString(GM);
        dest.writeByte((byte) (isFind ? 1 : 0));
        dest.writeString(TotalLength);
        dest.writeString(BarcodeType);
        dest.writeInt(SNStart);
        dest.writeInt(SNEnd);
        dest.writeInt(QTYStart);
        dest.writeInt(QTYEnd);
    }
    //endregion


    //region Переопределенные методы (ToString, Clone, CompareTo).
    @Override
    public String toString() {
        // Type and BarcodeType are mapped from their names to enum values for output, which
        // matches what the string constructor expects at indexes 0 and 2. Only the 14 definition
        // fields are written. Results, isFind and the transient enums are left out.
        return BCTemplatesCore.getTypeBCFrom(this.Type).getValue() + ";"
                + this.TotalLength + ";"
                + BCTemplatesCore.getBCTypeFrom(this.BarcodeType).getValue()+ ";"
                + this.Prefix + ";"
                + this.BCStart + ";"
                + this.BCEnd + ";"
                + this.KGStart + ";"
                + this.KGEnd + ";"
                + this.GMStart + ";"
                + this.GMEnd + ";"
                + this.SNStart + ";"
                + this.SNEnd + ";"
                + this.QTYStart + ";"
                + this.QTYEnd + ";";
    }

    @Override
    public BCTemplate clone() {
        // The copy passes through text, so FullBarcode, Barcode, KG, GM, SN, QTY and isFind come
        // back as defaults rather than as this object's values.
        return new BCTemplate(this.toString());
    }

    @Override
    public int compareTo(@NonNull Object obj) {
        BCTemplate t2 = (BCTemplate) obj;
        // This is an equality check only: it returns 0 when every position, string and transient
        // result matches, and -1 otherwise, so it never yields a positive value. Enum fields are
        // compared by reference and strings with equals.
        return this.BCStart == t2.BCStart
                && this.BCEnd == t2.BCEnd
                && this.KGStart == t2.KGStart
                && this.KGEnd == t2.KGEnd
                && this.GMStart == t2.GMStart
                && this.GMEnd == t2.GMEnd
                && this.SNStart == t2.SNStart
                && this.SNEnd == t2.SNEnd
                && this.QTYStart == t2.QTYStart
                && this.QTYEnd == t2.QTYEnd
                && this.TypeTemplate == t2.TypeTemplate
                && this.Type.equals(t2.Type)
                && this.TotalLength.equals(t2.TotalLength)
                && this.TemplateBarcodeType == t2.TemplateBarcodeType
                && this.BarcodeType.equals(t2.BarcodeType)
                && this.Prefix.equals(t2.Prefix)
                && this.FullBarcode.equals(t2.FullBarcode)
                && this.Barcode.equals(t2.Barcode)
                && this.KG.equals(t2.KG)
                && this.GM.equals(t2.GM)
                && this.SN.equals(t2.SN)
                && this.QTY.equals(t2.QTY) ? 0 : -1;
    }
    //endregion

}
