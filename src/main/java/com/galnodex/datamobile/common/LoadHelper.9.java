package com.galnodex.datamobile.common;

import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.LocalMark;
import com.galnodex.datamobile.common.obj.SelectedArt;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each method reads one element from a pull parser already positioned on that element's start tag.
 * It stops on the matching end tag. Any exception inside an element discards the whole item and
 * returns null, leaving the parser wherever the failure happened.
 */
public class LoadHelper {

    private static Art parseArtItem(XmlPullParser parser, String tag) {
        try {
            Art art = null;
            int depth = parser.getDepth();
            // Expects the parser to be on the start tag of tag. Otherwise art stays null, the
            // first field setter throws, and the catch returns null.
            while (!(depth == parser.getDepth() && parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName()))) {

                String Tag = parser.getName();
                //Открытие тегов
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    //Корневой тег открываем
                    if (Tag.equals(tag)) {
                        art = new Art();
                    }
                    //Наименование
                    else if (Tag.equals("DMArtName")) {
                        art.setName(parser.nextText());
                    }
                    //Идентификатор
                    else if (Tag.equals("DMArtID")) {
                        // nextText leaves the parser on this child's end tag, and the next() at
                        // the loop end moves past it.
                        art.setId(parser.nextText().trim());
                    }
                    //Доп. параметры 1-10
                    else if (Tag.equals("DMArtAttr1")) {
                        art.setAttr1(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr2")) {
                        art.setAttr2(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr3")) {
                        art.setAttr3(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr4")) {
                        art.setAttr4(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr5")) {
                        art.setAttr5(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr6")) {
                        art.setAttr6(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr7")) {
                        art.setAttr7(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr8")) {
                        art.setAttr8(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr9")) {
                        art.setAttr9(parser.nextText().trim());
                    } else if (Tag.equals("DMArtAttr10")) {
                        art.setAttr10(parser.nextText().trim());
                    }
                    //Цена
                    else if (Tag.equals("DMArtPrice")) {
                        art.setPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                    }
                    //Цена со скидкой
                    else if (Tag.equals("DMArtDiscountPrice")) {
                        art.setPriceDiscount(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                    }
                    //Учет серийнного номера
                    else if (Tag.equals("DMUseSN")) {
                        art.setUseSN(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                    }
                    //Признак маркировки
                    else if (Tag.equals("DMisMark")) {
                        // Boolean.parseBoolean is true only for "true" in any case. Any other
                        // text, including "1", gives false.
                        art.setMark(Boolean.parseBoolean(parser.nextText().trim()));
                    }
                    //Тип маркировки
                    else if (Tag.equals("DMMarkType")) {
                        art.setMarkType(Enums.MarkType.getByValue(CommonExtKt.toIntSafety(parser.nextText().trim())));
                    }
                    //Штрихкоды
                    else if (Tag.equals("DMBarcodeList")) {
                        //Define object
                        if (art.getBarcodes() == null) {
                            art.setBarcodes(new ArrayList<>());
                        }
                        //Load items
                        Barcode barcode = parseBarcodeItem(parser, Tag, art.getId());
                        if (barcode != null) {
                            art.getBarcodes().add(barcode);
                        }
                    }

                    //Вариант учета
                    else if (Tag.equals("DMMeasureType")) {
                        art.setMeasureType(Enums.MeasureType.getByCode(CommonExtKt.toIntSafety(parser.nextText().trim())));
                    }

                    //Весовой допуск
                    else if (Tag.equals("DMWeightTask")) {
                        // Float.parseFloat throws on empty or malformed text, so a bad tolerance
                        // discards the whole Art, not just this field.
                        art.setTolerance(Float.parseFloat(parser.nextText().trim()));
                    }

                }
                //Закрытие тегов
                else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // Reached only for a same-named end tag at a different depth. A nested element
                    // with the root's name replaces art at its start tag and is returned here at
                    // its end.
                    if (Tag.equals(tag)) {
                        return art;
                    }
                }
                parser.next();
            }
            return art;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Builds one Barcode from the element named tag and stamps it with artId. Unlike the other
     * parsers, it has no early return on a same-named end tag, so only the depth check ends the
     * loop.
     */
    private static Barcode parseBarcodeItem(XmlPullParser parser, String tag, String artId) {
        try {
            Barcode barcode = null;
            int depth = parser.getDepth();
            // The depth taken on the start tag equals the depth reported on its matching end tag,
            // so the loop stops at the element's own close. A deeper element of the same name does
            // not stop it. The parser is left on that end tag for the caller to step past.
            while (!(depth == parser.getDepth() && parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName())))
            {
                String Tag = parser.getName();

                //Открытие тегов
                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    //Корневой тег открываем
                    if (Tag.equals(tag) && barcode == null) {
                        barcode = new Barcode();
                        barcode.ArtID = artId;
                    }
                    //Штрихкод
                    else if (Tag.equals("DMBarcode")) {
                        barcode.Barcode = parser.nextText();
                    } else if (Tag.equals("DMMeasureName")) {
                        barcode.Name = parser.nextText().trim();
                    } else if (Tag.equals("DMUseSN")) {
                        // Integer.parseInt throws on empty or non-numeric text, and that drops the
                        // whole barcode.
                        barcode.useSN = Integer.parseInt(parser.nextText().trim());
                    } else if (Tag.equals("DMMeasureK")) {
                        try {
                            // The comma is replaced so both "0,5" and "0.5" give 0.5.
                            barcode.Quant = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                        } catch (Exception e) {
                            // A bad factor does not drop the barcode. It falls back to a quantity
                            // of 1 and reports the error as a toast.
                            barcode.Quant = 1F;
                            AlertInstruments.Companion.getInstance().showToast(e + "");
                        }
                    }
                    //Признак маркировки
                    else if (Tag.equals("DMisMark")) {
                        barcode.IsMark = Boolean.parseBoolean(parser.nextText().trim());
                    }
                }
                parser.next();
            }
            return barcode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reads one selected-article row. The nested DMArt and DMBarcode elements are handed to their
     * own parsers, which return with the parser on their closing tag.
     */
    private static SelectedArt parseArtQueryItemUPL(XmlPullParser parser, String tag, boolean compact) {
        try {
            SelectedArt artQueryItem = null;
            int depth = parser.getDepth();
            while (!(depth == parser.getDepth() && parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName()))) {

                String Tag = parser.getName();
                //Открытие тегов
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    //Корневой тег открываем
                    if (Tag.equals(tag)) {
                        artQueryItem = new SelectedArt();
                        artQueryItem.setEgaisArt(new EgaisArt());
                    }
                    //Артикул
                    else if (Tag.equals("DMArt")) {
                        Art art = parseArtItem(parser, Tag);
                        // In compact mode only the name and id are copied into the EgaisArt and
                        // the Art is dropped. If DMArt failed to parse, art is null and is stored
                        // as the Art even when compact is set.
                        if (compact && art != null) {
                            artQueryItem.getEgaisArt().setName(art.getName());
                            artQueryItem.getEgaisArt().setId(art.getId());
                        }
                        else {
                            artQueryItem.setArt(art);
                        }
                    }
                    //Штрихкод
                    else if (Tag.equals("DMBarcode")) {
                        // Reads the id from getArt(), so in non-compact mode DMArt must come
                        // before DMBarcode. In compact mode the parsed Art is never stored, so the
                        // id comes from whatever getArt() already holds.
                        Barcode barcode = parseBarcodeItem(parser, Tag, artQueryItem.getArt().getId());
                        artQueryItem.setBarcode(barcode);
                    }
                    //Количество
                    else if (Tag.equals("DMQty")) {
                        artQueryItem.setQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                    }
                    //Серийный номер
                    else if (Tag.equals("DMSN")) {
                        String sn = parser.nextText().trim();
                        if (DMSettings.UseSecondarySN && sn.contains(Constants.SN2Separator)) {
                            // String.split treats the separator as a regular expression. For
                            // example "A1" + separator + "B2" gives sn "A1" and sn2 "B2", and any
                            // third part is ignored. A value ending with the separator yields one
                            // part, so index 1 throws and the whole item is returned as null.
                            artQueryItem.setSn(sn.split(Constants.SN2Separator)[0]);
                            artQueryItem.setSn2(sn.split(Constants.SN2Separator)[1]);
                        } else {
                            artQueryItem.setSn(sn);
                        }
                        // The EgaisArt gets only the primary part of a split serial number.
                        artQueryItem.getEgaisArt().setSn(artQueryItem.getSn());
                    }
                    //Ячейка
                    else if (Tag.equals("DMCell")) {
                        artQueryItem.getCell().setBarcode(parser.nextText().trim());
                    }
                    //Пакет
                    else if (Tag.equals("DMPack")) {
                        artQueryItem.setPack(parser.nextText().trim());
                    }
                    //Пакет в короб
                    else if (Tag.equals("DMBoxPack")) {
                        artQueryItem.setBoxPack(parser.nextText().trim());
                    }
                    //Штрихкод PDF
                    else if (Tag.equals("DMPDFBarcode")) {
                        artQueryItem.getEgaisArt().setPdfBarcode(parser.nextText().trim());
                    }
                    //Штрихкод PDF расшифрованный
                    else if (Tag.equals("DMDecodedPDFBarcode")) {
                        artQueryItem.getEgaisArt().setAlcocode(parser.nextText().trim());
                    }
                    //Маркировка
                    else if (Tag.equals("DMDataMatrixBarcode")) {
                        artQueryItem.setDataMatrixBarcode(parser.nextText().trim());
                    }
                    //Дата розлива
                    else if (Tag.equals("DMDateBottling")) {
                        artQueryItem.setDateBottling(parser.nextText().trim());
                    }
                    //Признак сопоставления
                    else if (Tag.equals("DMIsCompared")) {
                        artQueryItem.getEgaisArt().setCompared(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                    }
                    // Паллета
                    else if (Tag.equals("DMPallet")) {
                        artQueryItem.setPallet(parser.nextText().trim());
                    }
                }
                //Закрытие тегов
                else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if (Tag.equals(tag)) {
                        return artQueryItem;
                    }
                }
                parser.next();
            }
            return artQueryItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads one EgaisArt. Here the tag names carry no DM prefix, except the flags, coefficient and
     * serial number.
     */
    private static EgaisArt parseEgaisArtItem(XmlPullParser parser, String tag) {
        try {
            EgaisArt egaisArt = null;
            int depth = parser.getDepth();
            while (!(depth == parser.getDepth() && parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName()))) {

                String Tag = parser.getName();

                //Открытие тегов
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    //Корневой тег открываем
                    if (Tag.equals(tag)) {
                        egaisArt = new EgaisArt();
                    }
                    //ИД
                    else if (Tag.equals("ArtID")) {
                        egaisArt.setId(parser.nextText().trim());
                    }
                    //Наименование
                    else if (Tag.equals("ArtName")) {
                        egaisArt.setName(removeIncorrectSymbols(parser.nextText().trim()));
                    }
                    //ШК
                    else if (Tag.equals("Barcode")) {
                        // The Barcode element is stored as the alcocode, not as a scan barcode.
                        egaisArt.setAlcocode(parser.nextText().trim());
                    }
                    //Производитель
                    else if (Tag.equals("Manufacturer")) {
                        egaisArt.setManufacturer(removeIncorrectSymbols(parser.nextText().trim()));
                    }
                    //Импортер
                    else if (Tag.equals("Importer")) {
                        egaisArt.setImporter(removeIncorrectSymbols(parser.nextText().trim()));
                    }
                    //Объем
                    else if (Tag.equals("Capacity")) {
                        egaisArt.setCapacity(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                    }
                    //Крепость
                    else if (Tag.equals("PercentAlco")) {
                        egaisArt.setPercentAlco(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                    }
                    //Тип
                    else if (Tag.equals("TypeAlco")) {
                        egaisArt.setTypeAlco(parser.nextText().trim());
                    }
                    //Признак сопоставления
                    else if (Tag.equals("DMIsCompared")) {
                        egaisArt.setCompared(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                    }
                    //Требуется бланк А
                    else if (Tag.equals("DMIsNeedBlankA")) {
                        egaisArt.setNeedBlankA(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                    }
                    //Требуется бланк Б
                    else if (Tag.equals("DMIsNeedBlankB")) {
                        egaisArt.setNeedBlankB(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                    }
                    //Требуется дата розлива
                    else if (Tag.equals("DMIsNeedDateBottling")) {
                        egaisArt.setNeedDateBottling(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                    }
                    //Коэффициент
                    else if (Tag.equals("DMBoxKF")) {
                        egaisArt.setBoxKF(CommonExtKt.toIntSafety(parser.nextText().trim(), true));
                    }
                    //Серийный номер
                    else if (Tag.equals("DMSN")) {
                        egaisArt.setSn(parser.nextText().trim());
                    }
                }
                //Закрытие тегов
                else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if (Tag.equals(tag)) {
                        return egaisArt;
                    }
                }
                parser.next();
            }
            return egaisArt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads one mark record holding an EgaisArt id and its PDF barcode.
     */
    private static LocalMark parseEgaisMarkItem(XmlPullParser parser, String tag) {
        try {
            LocalMark egaisMark = null;
            int depth = parser.getDepth();
            while (!(depth == parser.getDepth() && parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName()))) {
                String Tag = parser.getName();

                //Открытие тегов
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    //Корневой тег открываем
                    if (Tag.equals(tag)) {
                        egaisMark = new LocalMark();
                    }
                    //ИД ЕГАИС
                    else if (Tag.equals("ArtID")) {
                        egaisMark.setEgaisArtId(parser.nextText().trim());
                    }
                    //Марки
                    else if (Tag.equals("Mark")) {
                        // Only one mark is held per item, so with several Mark elements the last
                        // one wins.
                        egaisMark.setPdfbarcode(parser.nextText().trim());
                    }
                }
                //Закрытие тегов
                else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if (Tag.equals(tag)) {
                        return egaisMark;
                    }
                }
                parser.next();
            }
            return egaisMark;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a document record. Name and id are written to both the Art and the EgaisArt, so
     * either view of the row sees the same values.
     */
    private static SelectedArt parseDocRecItem(XmlPullParser parser, String tag){
        try {
            SelectedArt exciseDocRec = null;
            int depth = parser.getDepth();
            while (!(depth == parser.getDepth() && parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName())))
            {
                String Tag = parser.getName();

                //Открытие тегов
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    //Корневой тег открываем
                    if (Tag.equals(tag)) {
                        exciseDocRec = new SelectedArt();
                    }
                    //Наименование
                    else if (Tag.equals("DMArtName")) {
                        exciseDocRec.getArt().setName(parser.nextText().trim());
                        // The EgaisArt name mirrors the Art name as it stands after this element,
                        // so a later DMArtName updates both.
                        exciseDocRec.getEgaisArt().setName(exciseDocRec.getArt().getName());
                    }
                    //Пакет
                    else if (Tag.equals("DMPackID")) {
                        exciseDocRec.setPack(parser.nextText().trim());
                    }
                    //Ячейка
                    else if (Tag.equals("DMCell")) {
                        exciseDocRec.getCell().setBarcode(parser.nextText().trim());
                    }
                    //СН
                    else if (Tag.equals("DMSN")) {
                        exciseDocRec.setSn(parser.nextText().trim());
                    }
                    //ИД
                    else if (Tag.equals("DMArtID")) {
                        exciseDocRec.getArt().setId(parser.nextText().trim());
                        // The EgaisArt id is copied from the Art id in the same way, so both
                        // always carry the last DMArtID read.
                        exciseDocRec.getEgaisArt().setId(exciseDocRec.getArt().getId());
                    }
                    //ШК
                    else if (Tag.equals("DMBarcode")) {
                        exciseDocRec.getBarcode().Barcode = parser.nextText().trim();
                    }
                    //ШК PDF
                    else if (Tag.equals("DMPDFBarcode")) {
                        exciseDocRec.getEgaisArt().setPdfBarcode(parser.nextText().trim());
                    }
                    //ШК PDF расшифрованный
                    else if (Tag.equals("DMDecodedPDFBarcode")) {
                        exciseDocRec.getEgaisArt().setAlcocode(parser.nextText().trim());
                    }
                    // Маркировка DataMatrix
                    else if (Tag.equals ("DMDataMatrixBarcode")) {
                        exciseDocRec.setDataMatrixBarcode (parser.nextText().trim());
                    }
                    // Дата розлива
                    else if (Tag.equals ("DMDateBottling")) {
                        exciseDocRec.setDateBottling (parser.nextText().trim());
                    }
                    //Количество
                    else if (Tag.equals("DMQuant")) {
                        exciseDocRec.setQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                    }
                    //Цена
                    else if (Tag.equals("DMChangedPrice")) {
                        exciseDocRec.setChangedPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                    }
                    //Бланк А
                    else if (Tag.equals("DMBlankA")) {
                        exciseDocRec.setBlankA(parser.nextText().trim());
                    }
                    //Бланк Б
                    else if (Tag.equals("DMBlankB")) {
                        exciseDocRec.setBlankB(parser.nextText().trim());
                    }
                    //Пакет в короб
                    else if (Tag.equals("DMBoxPackID")) {
                        exciseDocRec.setBoxPack(parser.nextText().trim());
                    }
                    //Стол
                    else if (Tag.equals("DMTable")) {
                        exciseDocRec.setTable(parser.nextText().trim());
                    }
                    // Идентификатор группы при отображении
                    else if (Tag.equals ("DMGroupId")) {
                        exciseDocRec.setOutGroupRowId (parser.nextText().trim());
                    }
                    // Допуск
                    else if (Tag.equals ("DMWeightTask")) {
                        // Float.parseFloat throws on empty or malformed text, and that discards
                        // the whole record.
                        exciseDocRec.setArtTolerance (Float.parseFloat(parser.nextText().trim()));
                    }
                    // Дата начала ведения учета
                    else if (Tag.equals ("DMDate")) {
                        exciseDocRec.setDate (parser.nextText().trim());
                    }
                }
                //Закрытие тегов
                else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if (Tag.equals(tag)) {
                        return exciseDocRec;
                    }
                }
                parser.next();
            }
            return exciseDocRec;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



}
