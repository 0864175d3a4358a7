package com.galnodex.datamobile.common;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMFTPClient;
import com.galnodex.datamobile.common.helpers.FtpLogUtils;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.SOAPException;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Загрузка данных из файлов в базу
 */
public class LoadHelper {

    /**
     * Copies the reader into the file in 1024-character chunks. Returns true only after the whole
     * stream was written and both streams were closed. On any exception the partly written file is
     * deleted and false is returned.
     */
    private static boolean writeFile(File artPicFile, InputStreamReader reader) {
        try {
            FileWriter fw = new FileWriter(artPicFile);
            final char[] buffer = new char[1024];

            while (true) {
                StringBuilder stringBuilder = new StringBuilder();
                int read = reader.read(buffer);
                if (read == -1) {
                    break;
                } // end of stream
                stringBuilder.append(buffer, 0, read);

                fw.write(stringBuilder.toString());
            }
            fw.close();
            reader.close();
            return true;
        } catch (Exception e) {
            String st = e.getMessage();

            artPicFile.delete();
            return false;
        }
    }


    /**
     * Скачивание файлов FTP директории и загрузка их в базу
     *
     * @param mDMFTPClient клиент FTP
     * @param remoteFiles  файлы для скачивания
     * @param task         задача для прогресса загрузки
     * @return результат загрузки
     */
    public static boolean loadFromFTPDirNew(DMFTPClient mDMFTPClient, FTPFile[] remoteFiles, DMAsyncTask task) {

        //Скачиваем файлы с FTP
        try {
            FtpLogUtils.writeLogInFile("Начало скачивания файлов ФТП");

            // Any failure in the download phase, including disconnect, shows an error and returns
            // false before the database is touched.
            downloadFilesFromFTP(mDMFTPClient, remoteFiles, task); //Выполняем скачивание

            // The FTP connection is released before the database load, which does not use it. An
            // exception from disconnect counts as a download failure.
            mDMFTPClient.ftpClient.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            FtpLogUtils.writeErrorLogInFile(e);
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_error),
                    e.getMessage(), Core.getContext(), Core.getCurrentView(), e);
            return false;
        }

        //Читаем файлы в базу данных
        try {
            FtpLogUtils.writeLogInFile("Начинаю записывать в БД файлы");

            // Every file name found in the local input directory is loaded, not only the files
            // just downloaded.
            return loadFromLocalDir(new File(Constants.inPath()).list(), task);

        } catch (Exception e) {
            e.printStackTrace();
            FtpLogUtils.writeErrorLogInFile(e);
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_error),
                    e.getMessage(), Core.getContext(), Core.getCurrentView(), e);
        }

        // Reached only when the database phase threw.
        return false;
    }

    public static String removeIncorrectSymbols(String text) {
        // The doubled quote is replaced first, so it''s becomes it"s. Swapping the two calls would
        // turn it into it""s. A lone quote then becomes one double quote, and null passes through
        // as null.
        return text == null ? null : text.replace("''", "\"").replace("'", "\"");
    }


    /**
     * Загрузка базы товаров
     *
     * @param in   поток входных данных
     * @param task задача для прогресса загрузки
     * @throws Exception ошибка загрузки
     */
    public static void loadArts(BufferedReader in, DMAsyncTask task) throws Exception {
        try {
            SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
            SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);


            // 1. Пропускаем первую строку
            in.readLine();

            // 2. Определяем обновление или добавление
            String add_mode = in.readLine();
            // "-" empties the goods table and each line is then plainly inserted. Any other value
            // keeps existing goods and uses updateOrInsert per line. A file with a single line
            // leaves add_mode null, so equals throws and the outer handler reports it.
            if (add_mode.equals("-")) {
                Art.Companion_2.clearTable();
            }


            // 3. Читаем названия полей дополнительных аттрибутов
            String[] attrs_names = in.readLine().split(";", -1);

            DMSettings.Attr1 = attrs_names[0];
            DMSettings.Attr2 = attrs_names[1];
            DMSettings.Attr3 = attrs_names[2];
            DMSettings.Attr4 = attrs_names[3];
            DMSettings.Attr5 = attrs_names[4];
            DMSettings.Attr6 = attrs_names[5];
            DMSettings.Attr7 = attrs_names[6];
            DMSettings.Attr8 = attrs_names[7];
            DMSettings.Attr9 = attrs_names[8];
            DMSettings.Attr10 = attrs_names[9];
            DMSettings.saveDMSettings();


            // 4. Добавляем записи
            int arts_cnt_fact = Art.Companion_2.getQtyInDB();//Количество товаров, уже находящихся в базе

            // In demo mode nothing is read when the table already holds five or more goods. With
            // three or four, the loop below stops on its first line instead.
            if (DMLicType.INSTANCE.getDM_DEMO() & (arts_cnt_fact >= 5)) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                return;
            }

            int arts_cnt = 0;

            String str;

            while ((str = in.readLine()) != null) {
                // Cancelling stops reading at the next line. Rows already written stay in the
                // table, and the final count is still shown.
                if (task.isCancelled()) break;

                try {
                    if (DMLicType.INSTANCE.getDM_DEMO()) {

                        // In demo mode this counter starts from the rows already in the table and
                        // goes up for every line read, even one that later fails to parse. With an
                        // empty table, three lines are taken and the fourth stops the loop with
                        // the demo toast.
                        if (arts_cnt_fact < 3) {
                            arts_cnt_fact++;
                        } else {
                            if (DMLicType.INSTANCE.getDM_DEMO() & (arts_cnt_fact >= 3)) {
                                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                break;
                            }
                        }
                    }


                    Art art = new Art();
                    // Fields 0 and 1 are unused, 2 is the id, 3 the name and 4 the price, and all
                    // five are required. A shorter line throws, is reported with its text and
                    // skipped, and the loop goes on.
                    String[] line = str.split(";", -1);

                    @SuppressWarnings("unused")
                    String lsn = line[0];
                    @SuppressWarnings("unused")
                    String type = line[1];


                    art.setId(line[2]);


                    // Quotes are normalised first. Then the literal two-character sequences /n and
                    // /r in the name become a newline and a carriage return.
                    art.setName(
                            removeIncorrectSymbols(line[3]).replace("/n", "\n").replace("/r", "\r")
                    );
                    art.setPrice(CommonExtKt.toFloatSafety(line[4], true));
                    // All ten attributes are reset to empty strings, so attributes absent from a
                    // shorter line are stored as "".
                    art.setAttr1("");
                    art.setAttr2("");
                    art.setAttr3("");
                    art.setAttr4("");
                    art.setAttr5("");
                    art.setAttr6("");
                    art.setAttr7("");
                    art.setAttr8("");
                    art.setAttr9("");
                    art.setAttr10("");
                    art.setUpdated(false);

                    if (line.length >= 6) art.setAttr1(removeIncorrectSymbols(line[5]));
                    if (line.length >= 7) art.setAttr2(removeIncorrectSymbols(line[6]));
                    if (line.length >= 8) art.setAttr3(removeIncorrectSymbols(line[7]));
                    if (line.length >= 9) art.setAttr4(removeIncorrectSymbols(line[8]));
                    if (line.length >= 10) art.setAttr5(removeIncorrectSymbols(line[9]));
                    if (line.length >= 11) art.setAttr6(removeIncorrectSymbols(line[10]));
                    if (line.length >= 12) art.setAttr7(removeIncorrectSymbols(line[11]));
                    if (line.length >= 13) art.setAttr8(removeIncorrectSymbols(line[12]));
                    if (line.length >= 14) art.setAttr9(removeIncorrectSymbols(line[13]));
                    if (line.length >= 15) art.setAttr10(removeIncorrectSymbols(line[14]));
                    if (line.length >= 16) art.setRest(CommonExtKt.toFloatSafety(line[15], true));
                    if (line.length >= 17) art.setUseSN(CommonExtKt.toBooleanSafety(line[16]));
                    if (line.length >= 18) art.setPriceDiscount(CommonExtKt.toFloatSafety(line[17], true));
                    // SN type and rule come as a pair, so a line with exactly 19 fields sets
                    // neither. The numeric field is used as an index into the enum values, so a
                    // number outside that range throws and the line is skipped.
                    if (line.length >= 20) {
                        art.setSnType(Enums.SNType.values()[CommonExtKt.toIntSafety(line[18], true)]);
                        art.setSnRule(removeIncorrectSymbols(line[19]));
                    }

                    // The mark type is also an enum index, with the same out-of-range behaviour.
                    if (line.length >= 21)
                        art.setMarkType(Enums.MarkType.values()[CommonExtKt.toIntSafety(line[20], true)]);

                    if (add_mode.equals("-")) {
                        art.insert();
                    } else {
                        art.updateOrInsert();
                    }

                    arts_cnt++;

                    // Progress is shown after every 1000 stored rows, e.g. at 1000 and 2000.
                    // Failed lines do not advance this count.
                    if (arts_cnt % 1000 == 0) {
                        task.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + arts_cnt));
                    }

                } catch (Exception e) {

                    // The raw line text goes into the progress message, and a SOAPException adds a
                    // suffix in parentheses.
                    String errorSoapAppend = (e instanceof SOAPException) ? " (" + UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error) + ")" : "";
                    task.showProgress("Ошибка загрузки строки " + str + errorSoapAppend);
                    e.printStackTrace();
                }
            }
            task.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + arts_cnt));

        } catch (Exception e) {
            // Read and header errors are reported through progress and not rethrown, so the caller
            // sees a normal return.
            task.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Загрузка шаблонов в базу
     *
     * @param in   входной поток
     * @param task задача для прогресса загрузки
     */
    public static void loadTemplates(BufferedReader in, DMAsyncTask task) {
        try {

            SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
            SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);

            // 1. Пропускаем первую строку
            in.readLine();


            String add_mode = in.readLine();
            // "-" clears the template table and then inserts every line. Any other value keeps
            // existing templates and merges each line with insertOrUpdate. A file with a single
            // line leaves add_mode null, so equals throws and the outer handler reports it.
            boolean _append = add_mode.equals("-");
            if (_append) {
                Template.Companion.clearTable();
            }


            // 2. Добавляем записи
            int templates_cnt = 0;
            String str;

            while ((str = in.readLine()) != null) {
                try {
                    Template template = new Template();
                    String[] line = str.split(";", -1);

                    // The first field is parsed even though its value is unused, so a line whose
                    // first field is not an integer throws and is reported as a failed line.
                    @SuppressWarnings("unused")
                    int lsn = Integer.parseInt(line[0]);
                    @SuppressWarnings("unused")
                    String type = line[1];

                    // Indexes 0 to 45 are required. A line with fewer than 46 fields throws
                    // ArrayIndexOutOfBoundsException, and the whole line is reported and skipped.
                    template.setId(line[2]);
                    template.setName(line[3]);
                    @SuppressWarnings("unused")
                    String prefix = line[4];
                    template.setCanCreateNew(CommonExtKt.toBooleanSafety(line[5]));
                    template.setNewPackOnWS(CommonExtKt.toBooleanSafety(line[6]));
                    template.setUseBCTemplates(CommonExtKt.toBooleanSafety(line[7]));
                    template.setUseSelectLogAsInsertTask(CommonExtKt.toBooleanSafety(line[8]));
                    template.setOnUploadIncorrect(Enums.UnloadIncorrectDoc.values()[stringToInt(line[9])]);
                    template.setUseArtInsert(CommonExtKt.toBooleanSafety(line[10]));
                    template.setUseAllBarcode(CommonExtKt.toBooleanSafety(line[11]));
                    template.getSelectSettings().setOnArtScan(Enums.OnArtScan.values()[stringToInt(line[12])]);
                    template.getSelectSettings().setOnTaskQty(Enums.OnTaskQty.values()[stringToInt(line[13])]);
                    template.getSelectSettings().setOnLimitQty(Enums.OnLimitQty.values()[stringToInt(line[14])]);
                    template.getSelectSettings().setUseCell(Enums.UseCell.values()[stringToInt(line[15])]);
                    template.getSelectSettings().setUseSN(Enums.UseSN.values()[stringToInt(line[16])]);
                    template.getSelectSettings().setUsePack(Enums.UsePack.values()[stringToInt(line[17])]);
                    template.getSelectSettings().setUse(CommonExtKt.toBooleanSafety(line[18]));
                    template.getSelectSettings().setUseCellOnTask(CommonExtKt.toBooleanSafety(line[19]));
                    template.getSelectSettings().setUseSNOnTask(CommonExtKt.toBooleanSafety(line[20]));
                    template.getSelectSettings().setQuantEnable(CommonExtKt.toBooleanSafety(line[21]));
                    template.getSelectSettings().setEnterToCommit(CommonExtKt.toBooleanSafety(line[22]));
                    template.getSelectSettings().setWriteRecordToWS(CommonExtKt.toBooleanSafety(line[23]));
                    template.getInsertSettings().setOnArtScan(Enums.OnArtScan.values()[stringToInt(line[24])]);
                    template.getInsertSettings().setOnTaskQty(Enums.OnTaskQty.values()[stringToInt(line[25])]);
                    template.getInsertSettings().setOnLimitQty(Enums.OnLimitQty.values()[stringToInt(line[26])]);
                    template.getInsertSettings().setUseCell(Enums.UseCell.values()[stringToInt(line[27])]);
                    template.getInsertSettings().setUseSN(Enums.UseSN.values()[stringToInt(line[28])]);
                    template.getInsertSettings().setUsePack(Enums.UsePack.values()[stringToInt(line[29])]);
                    template.getInsertSettings().setUse(CommonExtKt.toBooleanSafety(line[30]));
                    template.getInsertSettings().setUseCellOnTask(CommonExtKt.toBooleanSafety(line[31]));
                    template.getInsertSettings().setUseSNOnTask(CommonExtKt.toBooleanSafety(line[32]));
                    template.getInsertSettings().setQuantEnable(CommonExtKt.toBooleanSafety(line[33]));
                    template.getInsertSettings().setEnterToCommit(CommonExtKt.toBooleanSafety(line[34]));
                    template.getInsertSettings().setWriteRecordToWS(CommonExtKt.toBooleanSafety(line[35]));

                    template.setDisableManualChangeClient(CommonExtKt.toBooleanSafety(line[36]));
                    template.setDisableReaderChangeClient(CommonExtKt.toBooleanSafety(line[37]));
                    template.setUseReaderTrack1(CommonExtKt.toBooleanSafety(line[38]));
                    template.setUseReaderTrack2(CommonExtKt.toBooleanSafety(line[39]));
                    template.setUseReaderTrack3(CommonExtKt.toBooleanSafety(line[40]));
                    template.setLoadArtsWithRows(CommonExtKt.toBooleanSafety(line[41]));
                    template.setLoadRowsOnOpen(CommonExtKt.toBooleanSafety(line[42]));
                    template.setOnNewArt(Enums.OnNewArt.values()[stringToInt(line[43])]);
                    template.getInsertSettings().setPrintLabel(Enums.PrintArt.values()[stringToInt(line[44])]);
                    template.getSelectSettings().setPrintLabel(Enums.PrintArt.values()[stringToInt(line[45])]);

                    // Fields from index 46 on are optional and guarded by the line length. An
                    // exception among them shows an error dialog, but the template is still saved
                    // with the fields set before the failure. Indexes 50 and 51 are never read,
                    // and 57 and 58 are read together only when both are present.
                    try {
                        if (line.length >= 47) {
                            template.setOneArtReplaceMode(CommonExtKt.toBooleanSafety(line[46]));
                        }
                        if (line.length >= 48) {
                            template.setUniqueBarcode(CommonExtKt.toBooleanSafety(line[47]));
                        }

                        if (line.length >= 49) {
                            template.getSelectSettings().setEnterCellType(Enums.EnterCellType.values()[stringToInt(line[48])]);
                        }
                        if (line.length >= 50) {
                            template.getInsertSettings().setEnterCellType(Enums.EnterCellType.values()[stringToInt(line[49])]);
                        }
                        if (line.length >= 53) {
                            template.setUseEgais(CommonExtKt.toBooleanSafety(line[52]));
                        }
                        if (line.length >= 54) {
                            template.setUseDataMatrixBarcode(Enums.EnterDataMatrix.values()[CommonExtKt.toIntSafety(line[53], true)]);
                        }
                        if (line.length >= 55) {
                            template.setUseDateBottling(CommonExtKt.toBooleanSafety(line[54]));
                        }
                        if (line.length >= 56) {
                            template.setEnterPDF417(Enums.EnterPDF417.values()[CommonExtKt.toIntSafety(line[55], true)]);
                        }
                        if (line.length >= 57) {
                            template.setEgaisCompare(CommonExtKt.toBooleanSafety(line[56]));
                        }
                        if (line.length >= 59) {
                            template.setUseBlankA(CommonExtKt.toBooleanSafety(line[57]));
                            template.setUseBlankB(CommonExtKt.toBooleanSafety(line[58]));
                        }
                        if (line.length >= 60) {
                            template.setUseEgaisCheckmark(CommonExtKt.toBooleanSafety(line[59]));
                        }
                        if (line.length >= 61) {
                            template.getSelectSettings().setUseUniqueSN(CommonExtKt.toBooleanSafety(line[60]));
                        }
                        if (line.length >= 62) {
                            template.getInsertSettings().setUseUniqueSN(CommonExtKt.toBooleanSafety(line[61]));
                        }
                        if (line.length >= 63) {
                            String egaisVersion = line[62];
                            if (!CommonExtKt.javaNullOrEmpty(egaisVersion)) {
                                template.setEgaisVersion(Enums.EgaisVersion.values()[CommonExtKt.toIntSafety(egaisVersion, true)]);
                            }
                        }
                        if (line.length >= 64) {
                            template.getMarkingSettings().setMarkingsDoc(CommonExtKt.toBooleanSafety(line[63]));
                        }
                        if (line.length >= 65) {
                            template.setImportantDoc(CommonExtKt.toBooleanSafety(line[64]));
                        }
                        if (line.length >= 66) {
                            template.setNoScanArt(CommonExtKt.toBooleanSafety(line[65]));
                        }
                        if (line.length >= 67) {
                            template.getSelectSettings().setDoFullyCell(CommonExtKt.toBooleanSafety(line[66]));
                        }
                        if (line.length >= 68) {
                            template.getInsertSettings().setDoFullyCell(CommonExtKt.toBooleanSafety(line[67]));
                        }
                        if (line.length >= 69) {
                            template.getSelectSettings().setRequireEnterSn(CommonExtKt.toBooleanSafety(line[68]));
                        }
                        if (line.length >= 70) {
                            template.getInsertSettings().setRequireEnterSn(CommonExtKt.toBooleanSafety(line[69]));
                        }
                        if (line.length >= 71) {
                            template.getSelectSettings().setSnType(Enums.SNType.values()[CommonExtKt.toIntSafety(line[70])]);
                        }
                        if (line.length >= 72) {
                            template.getInsertSettings().setSnType(Enums.SNType.values()[CommonExtKt.toIntSafety(line[71])]);
                        }
                        if (line.length >= 73) {
                            template.getSelectSettings().setSnRule(line[72]);
                        }
                        if (line.length >= 74) {
                            template.getInsertSettings().setSnRule(line[73]);
                        }
                        //EAN сканируется как...(режим сканирования маркировки)
                        if (line.length >= 75) {
                            template.getMarkingSettings().setEanScanType(Enums.MarkEanScanType.values()[CommonExtKt.toIntSafety(line[74])]);
                        }
                        if (line.length >= 76) {
                            template.getMarkingSettings().setEanIsGtin(CommonExtKt.toBooleanSafety(line[75]));
                        }
                        if (line.length >= 77) {
                            template.getMarkingSettings().setSearchByKM(CommonExtKt.toBooleanSafety(line[76]));
                        }
                    } catch (Exception e) {
                        AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
                        e.printStackTrace();
                    }

                    // Only single quotes are replaced here, so a doubled quote becomes two double
                    // quotes, unlike in removeIncorrectSymbols.
                    template.setName(
                            template.getName().replace("'", "\"")
                    );

                    if (_append) {
                        template.insert();
                    } else {
                        template.insertOrUpdate();
                    }

                } catch (Exception e) {
                    task.showProgress("Ошибка загрузки строки " + str);
                    e.printStackTrace();
                }

                // This counter sits outside the per-line try, so the final message counts every
                // line read, including lines that failed to load. loadArts counts only stored
                // rows.
                templates_cnt++;
            }
            task.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_templates), "" + templates_cnt));


        } catch (Exception e) {
            // Read and header errors are reported through progress, and the method returns
            // normally.
            task.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }

    }

}
