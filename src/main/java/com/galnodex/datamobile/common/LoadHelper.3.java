package com.galnodex.datamobile.common;

import android.database.Cursor;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Client;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.repositories.Repository;

import java.io.BufferedReader;

public class LoadHelper {

    /**
     * Turns a text field into an int. Null, "", "false" and "0" give 0, and "true" and "1" give 1.
     * Any other value loses all whitespace before parsing, so " 1 2 " gives 12. Text that cannot
     * be parsed prints the error and gives 0.
     */
    public static int stringToInt(String string) {
        try {
            if ((string == null) || (string.equals("")) || (string.equals("false")) || (string.equals("0")))
                return 0;
            else
            if ((string.equals("true")) || (string.equals("1")))
                return 1;
            else
                return Integer.parseInt(string.replaceAll("\\s*", ""));
        } catch (Exception e) {
            System.out.println(e + "");
        }
        return 0;

    }

    // Reads a document header, its template settings and its rows (tasks, logs, EGAIS articles).
    // Errors in the optional template fields and in single rows are reported and skipped.
    public static void loadDocs(BufferedReader br, DMAsyncTask dmAsyncTask) {
        try {
            Doc dmDoc;
            String line;
            // synchronous=OFF lets SQLite skip waiting for disk writes, which speeds up the many
            // inserts below. A crash during the load can then lose written data.
            SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false",null);
            SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF",null);

            dmDoc = new Doc();

            // The first line of the file is skipped.
            br.readLine();

            //#1
            String[] values;
            String[] headers;
            line = br.readLine();
            // The -1 limit keeps trailing empty fields, so a header ending in ";;" still has every
            // position and the fixed indices below stay valid.
            headers = line.split(";", -1);
            // A "docsteps" line may come before the header. Its field 1 is the document ID for the
            // steps, and the real header is read on the next line and replaces headers.
            if(headers[0].equals("docsteps")) {
                String docOutID = headers[1];
                //читаем строку документа
                line = br.readLine();
                headers = line.split(";", -1);
                Repository.INSTANCE.getSteps().addStepsOfDoc(docOutID, headers[1]);
            }

            //#2
            String docID = headers[0];
            // Header fields: 1 outID, 2 number, 3 date, 4 barcode, 5 comment, 6 client ID, 7
            // warehouse ID. A header with fewer than 8 fields ends the load before anything is
            // stored.
            dmDoc.setOutID(headers[1]);
            dmDoc.setNumber(headers[2]);
            dmDoc.setDate(headers[3]);
            dmDoc.setBarcode(headers[4]);
            dmDoc.setComment(headers[5]);
            dmDoc.setClient(new Client());
            dmDoc.getClient().ID = headers[6];
            dmDoc.setWarehouse(Repository.INSTANCE.getWarehouses().getById(headers[7]));
            dmDoc.setWarehouseID(headers[7]);

            //#3
            line = br.readLine();
            // Template line. Fields 0 to 43 must all be present, or the outer catch stops the load
            // before the document is inserted.
            values = line.split(";", -1);
            dmDoc.getTemplate().setId(values[0]);
            dmDoc.getTemplate().setName(values[1]);
            String prefix = values[2];

            dmDoc.getTemplate().setCanCreateNew(CommonExtKt.toBooleanSafety(values[3]));
            dmDoc.getTemplate().setNewPackOnWS(CommonExtKt.toBooleanSafety(values[4]));
            dmDoc.getTemplate().setUseBCTemplates(CommonExtKt.toBooleanSafety(values[5]));
            dmDoc.getTemplate().setUseSelectLogAsInsertTask(CommonExtKt.toBooleanSafety(values[6]));
            // Enum fields are indexes into values(). stringToInt maps "true" to 1 and empty or
            // "false" to 0. An index past the enum's size throws, and for fields 0 to 43 that
            // reaches the outer catch and stops the whole load.
            dmDoc.getTemplate().setOnUploadIncorrect(Enums.UnloadIncorrectDoc.values()[stringToInt(values[7])]);
            dmDoc.getTemplate().setUseArtInsert(CommonExtKt.toBooleanSafety(values[8]));
            dmDoc.getTemplate().setUseAllBarcode(CommonExtKt.toBooleanSafety(values[9]));
            dmDoc.getTemplate().getSelectSettings().setOnArtScan(Enums.OnArtScan.values()[stringToInt(values[10])]);
            dmDoc.getTemplate().getSelectSettings().setOnTaskQty(Enums.OnTaskQty.values()[stringToInt(values[11])]);
            dmDoc.getTemplate().getSelectSettings().setOnLimitQty(Enums.OnLimitQty.values()[stringToInt(values[12])]);
            dmDoc.getTemplate().getSelectSettings().setUseCell(Enums.UseCell.values()[stringToInt(values[13])]);
            dmDoc.getTemplate().getSelectSettings().setUseSN(Enums.UseSN.values()[stringToInt(values[14])]);
            dmDoc.getTemplate().getSelectSettings().setUsePack(Enums.UsePack.values()[stringToInt(values[15])]);
            dmDoc.getTemplate().getSelectSettings().setUse(CommonExtKt.toBooleanSafety(values[16]));
            dmDoc.getTemplate().getSelectSettings().setUseCellOnTask(CommonExtKt.toBooleanSafety(values[17]));
            dmDoc.getTemplate().getSelectSettings().setUseSNOnTask(CommonExtKt.toBooleanSafety(values[18]));
            dmDoc.getTemplate().getSelectSettings().setQuantEnable(CommonExtKt.toBooleanSafety(values[19]));
            dmDoc.getTemplate().getSelectSettings().setEnterToCommit(CommonExtKt.toBooleanSafety(values[20]));
            dmDoc.getTemplate().getSelectSettings().setWriteRecordToWS(CommonExtKt.toBooleanSafety(values[21]));
            dmDoc.getTemplate().getInsertSettings().setOnArtScan(Enums.OnArtScan.values()[stringToInt(values[22])]);
            dmDoc.getTemplate().getInsertSettings().setOnTaskQty(Enums.OnTaskQty.values()[stringToInt(values[23])]);
            dmDoc.getTemplate().getInsertSettings().setOnLimitQty(Enums.OnLimitQty.values()[stringToInt(values[24])]);
            dmDoc.getTemplate().getInsertSettings().setUseCell(Enums.UseCell.values()[stringToInt(values[25])]);
            dmDoc.getTemplate().getInsertSettings().setUseSN(Enums.UseSN.values()[stringToInt(values[26])]);
            dmDoc.getTemplate().getInsertSettings().setUsePack(Enums.UsePack.values()[stringToInt(values[27])]);
            dmDoc.getTemplate().getInsertSettings().setUse(CommonExtKt.toBooleanSafety(values[28]));
            dmDoc.getTemplate().getInsertSettings().setUseCellOnTask(CommonExtKt.toBooleanSafety(values[29]));
            dmDoc.getTemplate().getInsertSettings().setUseSNOnTask(CommonExtKt.toBooleanSafety(values[30]));
            dmDoc.getTemplate().getInsertSettings().setQuantEnable(CommonExtKt.toBooleanSafety(values[31]));
            dmDoc.getTemplate().getInsertSettings().setEnterToCommit(CommonExtKt.toBooleanSafety(values[32]));
            dmDoc.getTemplate().getInsertSettings().setWriteRecordToWS(CommonExtKt.toBooleanSafety(values[33]));
            dmDoc.getTemplate().setDisableManualChangeClient(CommonExtKt.toBooleanSafety(values[34]));
            dmDoc.getTemplate().setDisableReaderChangeClient(CommonExtKt.toBooleanSafety(values[35]));
            dmDoc.getTemplate().setUseReaderTrack1(CommonExtKt.toBooleanSafety(values[36]));
            dmDoc.getTemplate().setUseReaderTrack2(CommonExtKt.toBooleanSafety(values[37]));
            dmDoc.getTemplate().setUseReaderTrack3(CommonExtKt.toBooleanSafety(values[38]));
            dmDoc.getTemplate().setLoadArtsWithRows(CommonExtKt.toBooleanSafety(values[39]));
            dmDoc.getTemplate().setLoadRowsOnOpen(CommonExtKt.toBooleanSafety(values[40]));
            dmDoc.getTemplate().setOnNewArt(Enums.OnNewArt.values()[stringToInt(values[41])]);
            dmDoc.getTemplate().getInsertSettings().setPrintLabel(Enums.PrintArt.values()[stringToInt(values[42])]);
            dmDoc.getTemplate().getSelectSettings().setPrintLabel(Enums.PrintArt.values()[stringToInt(values[43])]);
            dmDoc.setFilter(Enums.DMDocFilters.AllData);
            // Fields from 44 onward are optional and share this try. The first failure reports the
            // line and skips every later optional field, which then keep their defaults. Fields 44
            // and 45 have no length check, so a 44-field line stops here.
            try {
                dmDoc.getTemplate().setOneArtReplaceMode(CommonExtKt.toBooleanSafety(values[44]));
                dmDoc.getTemplate().setUniqueBarcode(CommonExtKt.toBooleanSafety(values[45]));
                // Each check needs one more field than the index it reads, e.g. values[46] needs
                // length >= 47. Fields 48, 49, 55 and 56 are not read here.
                if(values.length >= 47)
                    dmDoc.getTemplate().getSelectSettings().setEnterCellType(Enums.EnterCellType.values()[stringToInt(values[46])]);
                if(values.length >= 48)
                    dmDoc.getTemplate().getInsertSettings().setEnterCellType(Enums.EnterCellType.values()[stringToInt(values[47])]);

                if(values.length >= 51)
                    dmDoc.getTemplate().setUseEgais(CommonExtKt.toBooleanSafety(values[50]));
                if(values.length >= 52)
                    dmDoc.getTemplate().setUseDataMatrixBarcode(
                            Enums.EnterDataMatrix.values()[CommonExtKt.toIntSafety(values[51], true)]
                    );
                if(values.length >= 53)
                    dmDoc.getTemplate().setUseDateBottling(CommonExtKt.toBooleanSafety(values[52]));
                if(values.length >= 54)
                    dmDoc.getTemplate().setEnterPDF417(Enums.EnterPDF417.values()[CommonExtKt.toIntSafety(values[53], true)]);
                if(values.length >= 55)
                    dmDoc.getTemplate().setEgaisCompare(CommonExtKt.toBooleanSafety(values[54]));
                if(values.length >= 58)
                    dmDoc.getTemplate().setUseEgaisCheckmark(CommonExtKt.toBooleanSafety(values[57]));
                if(values.length >= 59)
                    dmDoc.getTemplate().getSelectSettings().setUseUniqueSN(CommonExtKt.toBooleanSafety(values[58]));
                if(values.length >= 60)
                    dmDoc.getTemplate().getInsertSettings().setUseUniqueSN(CommonExtKt.toBooleanSafety(values[59]));
                if(values.length >= 61) {
                    String value = values[60];
                    // An empty version field leaves the template's EgaisVersion as it was, instead
                    // of turning into index 0.
                    if(!(CommonExtKt.javaNullOrEmpty(value)))
                        dmDoc.getTemplate().setEgaisVersion(
                                Enums.EgaisVersion.values()[CommonExtKt.toIntSafety(value, true)]);
                }
                if(values.length >= 62) {
                    dmDoc.getTemplate().getMarkingSettings()
                            .setMarkingsDoc(CommonExtKt.toBooleanSafety(values[61]));
                }
                if(values.length >= 63) {
                    dmDoc.getTemplate().setImportantDoc(CommonExtKt.toBooleanSafety(values[62]));
                }
                if(values.length >= 64) {
                    dmDoc.getTemplate().setNoScanArt(CommonExtKt.toBooleanSafety(values[63]));
                }
                if(values.length >= 65) {
                    dmDoc.getTemplate().getSelectSettings().setDoFullyCell(CommonExtKt.toBooleanSafety(values[64]));
                }
                if(values.length >= 66) {
                    dmDoc.getTemplate().getInsertSettings().setDoFullyCell(CommonExtKt.toBooleanSafety(values[65]));
                }
                if(values.length >= 67) {
                    dmDoc.getTemplate().getSelectSettings().setRequireEnterSn(CommonExtKt.toBooleanSafety(values[66]));
                }
                if(values.length >= 68) {
                    dmDoc.getTemplate().getInsertSettings().setRequireEnterSn(CommonExtKt.toBooleanSafety(values[67]));
                }
                if(values.length >= 69) {
                    dmDoc.getTemplate().getSelectSettings().setSnType(
                            Enums.SNType.values()[CommonExtKt.toIntSafety(values[68])]);
                }
                if(values.length >= 70) {
                    dmDoc.getTemplate().getInsertSettings()
                            .setSnType(Enums.SNType.values()[CommonExtKt.toIntSafety(values[69])]);
                }
                if(values.length >= 71) {
                    dmDoc.getTemplate().getSelectSettings().setSnRule(values[70]);
                }
                if(values.length >= 72) {
                    dmDoc.getTemplate().getInsertSettings().setSnRule(values[71]);
                }
                if(values.length >= 73) {
                    dmDoc.getTemplate().getMarkingSettings().setEanScanType(
                            Enums.MarkEanScanType.values()[CommonExtKt.toIntSafety(values[72])]);
                }
                if(values.length >= 74) {
                    dmDoc.getTemplate().getMarkingSettings()
                            .setEanIsGtin(CommonExtKt.toBooleanSafety(values[73]));
                }
                if(values.length >= 75) {
                    dmDoc.getTemplate().getMarkingSettings()
                            .setSearchByKM(CommonExtKt.toBooleanSafety(values[74]));
                }
            } catch (Exception e) {
                dmAsyncTask.showProgress("Ошибка чтения документа " + line);
                e.printStackTrace();
            }

            // Single quotes become double quotes. In the comment, the two-character texts "/n" and
            // "/r" become real line breaks.
            dmDoc.getTemplate().setName(dmDoc.getTemplate().getName().replace("'", "\""));
            dmDoc.setComment(dmDoc.getComment().replace("'", "\"")
                    .replace("/n", "\n").replace("/r", "\r"));
            // Counts documents already stored under this outID. A reload deletes the stored one
            // first and marks the new one Updated instead of New.
            String query = "SELECT COUNT(*) as Qty FROM docs Where outID = ?";
            Cursor cursor = SQLiteDB.getInstance().rawQuery(query, new String[]{dmDoc.getOutID()});
            int qty = 0;
            while (cursor.moveToNext()) {
                qty = cursor.getInt(cursor.getColumnIndex("Qty"));
            }

            // при перевыгрузке удаляем документ и все связанные даные
            if (qty > 0)
                dmDoc.delete(true);

            // These are set after any delete and override values read above. For example,
            // OneArtReplaceMode from field 44 is always stored as false.
            dmDoc.setOk(false);
            dmDoc.getTemplate().setOneArtReplaceMode(false);
            dmDoc.setLocal(false);
            dmDoc.setFilter(Enums.DMDocFilters.AllData);

            if (qty == 0)
                dmDoc.setNew(Enums.IsNewDoc.New);
            else
                dmDoc.setNew(Enums.IsNewDoc.Updated);

            // The header is stored before any row, so rows refer to an existing document. If a row
            // fails, the header stays stored.
            dmDoc.insert();

            // заполняем строки
            while ((line = br.readLine()) != null) {
                // Each row has its own try. A bad row is reported and skipped, and reading goes on
                // with the next line.
                try {
                    values = line.split(";", -1);//    -  сообщаем не отбрасывать хвостовые пустые токены
                    // Field 0 is not read. Field 1 picks the row kind: S/I tasks, SL/IL logs, E
                    // EGAIS articles. Other kinds are ignored.
                    String type = values[1];
                    //Task
                    if (type.equals("S") || type.equals("I")) {
                        SelectedArt task = new SelectedArt();
                        task.getArt().setId(values[2]);
                        task.getBarcode().Barcode = values[3];
                        task.getCell().setBarcode(values[4]);
                        task.setSn(values[5]);

                        // Quantity and limit are converted with toFloatSafety rather than parsed
                        // directly.
                        task.setQty(CommonExtKt.toFloatSafety(values[6], true));
                        task.setLimitQty(CommonExtKt.toFloatSafety(values[7], true));

                        // Fields 8 to 10 (full KIZ barcode, pack, box pack) are read only when the
                        // row is long enough.
                        if (values.length >= 9)
                            task.getKiz().setFullBarcode(values[8]);

                        if (values.length >= 10)
                            task.setPack(values[9]);
                        if (values.length >= 11)
                            task.setBoxPack(values[10]);

                        if (type.equals("S"))
                            task.setTable("docSelectTask");
                        else if (type.equals("I"))
                            task.setTable("docInsertTask");

                        if (!DMLicType.INSTANCE.getDM_STANDART())
                            dmDoc.insertTask(task);
                        else if (DMLicType.INSTANCE.getDM_STANDART() && (!task.getTable().contains("Task")))
                            dmDoc.insertTask(task);


                    } else if (type.equals("SL") || type.equals("IL")) {
                        SelectedArt task = new SelectedArt();
                        task.getArt().setId(values[2]);
                        task.getBarcode().Barcode = values[3];
                        task.getCell().setBarcode(values[4]);
                        task.setSn(values[5]);
                        task.setQty(CommonExtKt.toFloatSafety(values[6], true));

                        if (type.equals("SL"))
                            task.setTable("docSelectLog");
                        else
                            task.setTable("docInsertLog");

                        // Log rows are stored under the fixed user name "OutUser" with an empty
                        // pack.
                        task.setUsername("OutUser");
                        task.setPack("");//default

                        // ЛОГ
                        Doc.Companion.insertLog(task, dmDoc.getOutID(), dmDoc.getTemplate().getUseEgais());

                    } else    //Egais
                    if (type.equals("E")) {
                        // In demo mode, once 5 or more EGAIS articles are in the database, the
                        // return ends the whole load. The header and earlier rows stay stored, and
                        // later lines are not read.
                        if(DMLicType.INSTANCE.getDM_DEMO()) {
                            if(EgaisArt.Companion.getQtyInDB() >= 5) {
                                AlertInstruments.Companion.getInstance().showToast(
                                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
                                return;
                            }
                        }

                        EgaisArt egaisArt = new EgaisArt();
                        egaisArt.setName(removeIncorrectSymbols(values[2]));
                        egaisArt.setId(values[3]);
                        egaisArt.setAlcocode(values[4]);
                        egaisArt.setManufacturer(removeIncorrectSymbols(values[5]));
                        egaisArt.setImporter(removeIncorrectSymbols(values[6]));
                        egaisArt.setCapacity(CommonExtKt.toFloatSafety(values[7], true));
                        egaisArt.setPercentAlco(CommonExtKt.toFloatSafety(values[8], true));
                        egaisArt.setTypeAlco(values[9]);

                        String Qty = values[10];
                        egaisArt.setPdfBarcode(values[11]);
                        // With 13 or more fields, fields 12 to 16 are all read. A row that ends
                        // between them throws and is skipped, and the article is not stored.
                        if(values.length >= 13) {
                            egaisArt.setCompared(CommonExtKt.toBooleanSafety(values[12]));
                            egaisArt.setBoxKF(CommonExtKt.toIntSafety(values[13], true));
                            egaisArt.setNeedBlankA(CommonExtKt.toBooleanSafety(values[14]));
                            egaisArt.setNeedBlankB(CommonExtKt.toBooleanSafety(values[15]));
                            egaisArt.setNeedDateBottling(CommonExtKt.toBooleanSafety(values[16]));
                        }

                        egaisArt.setName(egaisArt.getName().replace("'", "\""));
                        // The article is stored whatever the licence is. Only the task built from
                        // it below depends on DM_STANDART.
                        egaisArt.insertOrUpdate();
                        SelectedArt task = new SelectedArt();
                        task.setTable("docSelectTask");
                        task.getArt().setId(egaisArt.getId());
                        // An EGAIS task is always a select task. Its barcode is the alcocode, and
                        // it has no quantity limit.
                        task.getBarcode().Barcode = egaisArt.getAlcocode();
                        float n_Qty = CommonExtKt.toFloatSafety(Qty, true);

                        task.setQty(n_Qty);
                        task.setLimitQty(0f);
                        task.getEgaisArt().setPdfBarcode(egaisArt.getPdfBarcode());

                        // Pack and box pack come from fields 17 and 18, so at least 19 fields are
                        // needed.
                        if(values.length >= 19) {
                            task.setPack(values[17]);
                            task.setBoxPack(values[18]);
                        }

                        if (!DMLicType.INSTANCE.getDM_STANDART())
                            dmDoc.insertTask(task);
                    }
                } catch (Exception e) {
                    dmAsyncTask.showProgress("Ошибка загрузки строки " + line);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Read errors and header or template errors end up here. They are reported with the
            // exception message, and the loader returns normally.
            dmAsyncTask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }
}
