package com.galnodex.datamobile.common.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned barcode as it travels from the scanner to the current screen: its text and, where the
 * scanner tells it, its type.
 */
public class BarcodeArgs implements Parcelable {
    public String barcode;
    public Enums.BarcodeTypes barcodeType = Enums.BarcodeTypes.UNKNOWN;
    // Set by the document screen: a pallet code (УПЛ), a marking code, and the marking code parsed
    public boolean isUPL;
    public boolean isMarkingCode;
    public Kiz kiz = new Kiz();
    // The whole scanned code; barcode may be the part a barcode template cut out of it
    public String fullBarcode;

    public BarcodeArgs(String barcode) {
        this.barcode = barcode;
        this.fullBarcode = barcode;
    }

    public BarcodeArgs(String barcode, Enums.BarcodeTypes barcodeType) {
        this.barcode = barcode;
        this.fullBarcode = barcode;
        this.barcodeType = barcodeType;
    }

    public String getBarcode() {
        return barcode;
    }

    protected BarcodeArgs(Parcel in) {
        barcode = in.readString();
        barcodeType = Enums.BarcodeTypes.values()[in.readInt()];
        isUPL = in.readInt() != 0;
        isMarkingCode = in.readInt() != 0;
        kiz = in.readParcelable(Kiz.class.getClassLoader());
        fullBarcode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeInt(barcodeType.ordinal());
        dest.writeInt(isUPL ? 1 : 0);
        dest.writeInt(isMarkingCode ? 1 : 0);
        dest.writeParcelable(kiz, flags);
        dest.writeString(fullBarcode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BarcodeArgs> CREATOR = new Creator<BarcodeArgs>() {
        @Override
        public BarcodeArgs createFromParcel(Parcel in) {
            return new BarcodeArgs(in);
        }

        @Override
        public BarcodeArgs[] newArray(int size) {
            return new BarcodeArgs[size];
        }
    };

    /** GS1-теги штрихкода для шагов серийного номера; null, если это не GS1 */
    public GS1Tags getGS1Tags() {
        return com.galnodex.datamobile.common.helpers.GS1FullParser.parse(barcode);
    }
}
