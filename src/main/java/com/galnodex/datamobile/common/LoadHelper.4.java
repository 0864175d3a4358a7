package com.galnodex.datamobile.common;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.BCTemplatesCore;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BCTemplate;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.Cell;
import com.galnodex.datamobile.common.obj.Client;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.User;
import com.galnodex.datamobile.common.obj.Warehouse;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.repositories.Repository;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static bulk loaders for exchange files. Every failure is reported through the task's progress
 * text and is never rethrown to the caller.
 */
public class LoadHelper {

    public static void loadArtsFromServer(InputStream is, boolean loadImages) {
        loadArtsFromServer(is, loadImages, null);
    }

    //Массовая загрузка номенклатуры ЕГАИС
    public static void loadEgaisArts(BufferedReader reader, DMAsyncTask asynctask) {
        int curProgress = 0;
        try {
            SQLiteDB db = SQLiteDB.getInstance();
            db.rawQuery("PRAGMA count_changes=false", null);//Чтобы не возвращать число затронутых функцией строк
            db.rawQuery("PRAGMA synchronous=OFF", null);//Отключим синхронизацию

            //Пропускаем первую строку
            reader.readLine();
            String firstLine = reader.readLine();
            // Layout shared by these loaders: the first line is skipped, a second line of exactly
            // "-" clears the table first, and each later line is one ";"-separated record. If the
            // file has fewer than two lines, readLine returns null and equals throws, so the outer
            // catch reports a file error and nothing is loaded.
            boolean flagClean = firstLine.equals("-");
            if (flagClean) {//Очищаем таблицу
                EgaisArt.Companion.clearTable();
            }

            int qtyInDB = EgaisArt.Companion.getQtyInDB();

            // Both sides of this non-short-circuit & are always evaluated, so the row count is
            // queried even outside demo mode.
            if (DMLicType.INSTANCE.getDM_DEMO() & qtyInDB>=5) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                return;
            }
            String line = null;

            //Читаем строки
            while ((line=reader.readLine()) != null) {
                try {

                    // In demo mode the loop stops once this running count reaches 3, and the count
                    // starts from the rows already stored. For example, with 1 row stored, two
                    // lines are loaded and the third line breaks. With 3 or 4 rows stored, the
                    // first line breaks and nothing is added.
                    if (DMLicType.INSTANCE.getDM_DEMO()){
                        if (qtyInDB>=3){
                            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                            break;
                        } else qtyInDB++;
                    }

                    // This second demo check counts the rows actually in the table after the
                    // previous inserts, independent of the running counter above.
                    if (DMLicType.INSTANCE.getDM_DEMO()){
                        int artsQtyDB = EgaisArt.Companion.getQtyInDB();
                        if (artsQtyDB>=3){
                            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
                            break;
                        }
                    }

                    // A limit of -1 keeps trailing empty fields, so "a;b;;" yields 4 values, not
                    // 2, and field indices stay aligned. A line with fewer than 15 fields throws
                    // and is skipped by the catch below.
                    String[] values = line.split(";",-1);
                    String id = values[0];
                    String numWrite = values[1];

                    EgaisArt egaisArt = new EgaisArt();
                    egaisArt.setName(removeIncorrectSymbols(values[2]));
                    egaisArt.setId(values[3]);
                    egaisArt.setAlcocode(values[4]);
                    egaisArt.setManufacturer(removeIncorrectSymbols(values[5]));
                    egaisArt.setImporter(removeIncorrectSymbols(values[6]));
                    egaisArt.setCapacity(CommonExtKt.toFloatSafety(values[7], true));
                    egaisArt.setPercentAlco(CommonExtKt.toFloatSafety(values[8], true));
                    egaisArt.setTypeAlco(values[9]);
                    egaisArt.setCompared(CommonExtKt.toBooleanSafety(values[10]));
                    egaisArt.setBoxKF(CommonExtKt.toIntSafety(values[11], true));
                    egaisArt.setNeedBlankA(CommonExtKt.toBooleanSafety(values[12]));
                    egaisArt.setNeedBlankB(CommonExtKt.toBooleanSafety(values[13]));
                    egaisArt.setNeedDateBottling(CommonExtKt.toBooleanSafety(values[14]));

                    // After this the stored name holds no single quote. The two-character
                    // sequences "/n" and "/r" become real line breaks.
                    egaisArt.setName(egaisArt.getName()
                            .replace("'", "\"")
                            .replace("/n","\n")
                            .replace("/r","\r"));

                    // After a clear the table started empty, so plain insert is used. Otherwise
                    // existing rows are updated in place.
                    if (flagClean) {
                        egaisArt.insert();
                    }else {
                        egaisArt.insertOrUpdate();
                    }

                    curProgress++;
                    // Progress is shown every 1000 lines to limit UI updates. The call after the
                    // loop always reports the final count, including counts under 1000.
                    if (curProgress % 1000 == 0) {
                        asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts_egais), "" + curProgress));
                    }
                } catch (Exception e) {
                    asynctask.showProgress("Ошибка загрузки строки " + line);
                    e.printStackTrace();
                }
            }
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts_egais), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Массовая загрузка клиентов
    public static void loadClients(BufferedReader reader, DMAsyncTask asynctask) {
        try {
            SQLiteDB db = SQLiteDB.getInstance();
            db.rawQuery("PRAGMA count_changes=false", null);
            db.rawQuery("PRAGMA synchronous=OFF", null);

            //Пропускаем первую строку
            reader.readLine();
            String fisrtLine = reader.readLine();

            boolean flagClean = fisrtLine.equals("-");
            if (flagClean) {//Очищаем таблицу
                Client.clearClientTable();
            }

            String line = null;
            int curProgress = 0;

            //Читаем строки
            while((line=reader.readLine()) != null) {
                String[] values = line.split(";",-1);
                String clientNum = values[0];

                Client client = new Client();
                client.ID = values[2];
                client.Name = values[3];
                // The barcode field is optional. Four-field lines leave the client's barcode
                // unset.
                if (values.length>4) {
                    client.Barcode = values[4];
                }

                client.Name = client.Name.replace("'", "\"");
                // Clients are always upserted, even after the table has been cleared.
                client.updateOrInsert();

                curProgress++;
                if (curProgress%100==0) {
                    asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_clients), ""+curProgress));
                }
            }
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_clients), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Массовая загрузка складов
    public static void loadWarehouses(BufferedReader reader, DMAsyncTask asynctask) {
        try {
            SQLiteDB db = SQLiteDB.getInstance();
            db.rawQuery("PRAGMA count_changes=false", null);
            db.rawQuery("PRAGMA synchronous=OFF", null);

            //Пропускаем первую строку
            reader.readLine();
            String fisrtLine = reader.readLine();
            boolean flagClean = fisrtLine.equals("-");
            if (flagClean) {//Очищаем таблицу
                Warehouse.CREATOR.clearTable();
            }

            String line = null;
            int curProgress = 0;

            //Читаем строки
            while((line=reader.readLine()) != null) {
                String[] values = line.split(";",-1);
                String id = values[0];

                Warehouse wareHouse = new Warehouse();
                wareHouse.setId(values[2]);
                wareHouse.setName(values[3]);
                wareHouse.setName(wareHouse.getName().replace("'", "\""));

                // A warehouse is looked up by id to choose between insert and update. With a clean
                // load the lookup still runs for every line.
                if (wareHouse.getById(wareHouse.getId())==null) {
                    wareHouse.insert();
                }else {
                    wareHouse.update();
                }

                curProgress++;
                // Progress is reported for every warehouse line, unlike the batched reports in
                // other loaders.
                asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_warehouses), ""+curProgress));
            }
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_warehouses), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Метод массовой пакетной загрузки шагов
    public static void loadSteps(BufferedReader reader, DMAsyncTask asynctask) {
        try {
            SQLiteDB db = SQLiteDB.getInstance();
            db.rawQuery("PRAGMA count_changes=false", null);//Чтобы не возвращать число затронутых функцией строк
            db.rawQuery("PRAGMA synchronous=OFF", null);//Отключим синхронизацию

            //Пропускаем первую строку
            reader.readLine();
            String firstLine = reader.readLine();
            boolean flagClean = firstLine.equals("-");
            if (flagClean){//Очищаем
                Repository.INSTANCE.getSteps().clearSteps();
            }

            String line = null;
            int curProgress = 0;

            //Читаем строки
            while((line=reader.readLine()) != null) {
                // The raw line is handed to the repository unparsed, so the field layout is
                // decided there.
                Repository.INSTANCE.getSteps().saveStep(line);

                curProgress++;
                asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_steps), "" + curProgress));
                // This adds at least 10 ms per line, so 1000 lines take at least 10 s. An
                // interrupt throws to the outer catch and ends the load.
                Thread.sleep(10);
            }
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_steps), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Метод массовой пакетной загрузки шагов в собственные книги
    public static void loadUserBooks(BufferedReader reader, DMAsyncTask asynctask) {
        try {
            SQLiteDB db = SQLiteDB.getInstance();
            db.rawQuery("PRAGMA count_changes=false", null);//Чтобы не возвращать число затронутых функцией строк
            db.rawQuery("PRAGMA synchronous=OFF", null);//Отключим синхронизацию

            //Пропускаем первую строку
            reader.readLine();

            //Определяем режим загрузки - при '-' очищаем книгу, указанную в следующей строке
            String firstLineWithBookId = reader.readLine();
            // When the second line is "-", the third line carries the book id in its second field.
            // That line is consumed here and is not saved as a book element, so data always starts
            // at the fourth line.
            boolean flagCleanSelectedOnly = firstLineWithBookId.equals("-");
            if (flagCleanSelectedOnly){//Очищаем книгу, идентификатор которой во втором поле строки
                String[] valuesBookId = reader.readLine().split(";",-1);
                String bookID = valuesBookId[1];
                Repository.INSTANCE.getSteps().clearSingleUserbook(bookID);
            } else {//Пропускаем строку
                reader.readLine();
            }

            String line = null;
            int curProgress = 0;

            //Читаем и сохраняем строки
            while((line=reader.readLine()) != null) {
                Repository.INSTANCE.getSteps().saveUserBookElement(line);

                curProgress++;
                asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_user_books), "" + curProgress));
                Thread.sleep(10);
            }


            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_user_books), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }


    //Загрузка связей шагов с документами
    public static void loadDocSteps(BufferedReader reader, DMAsyncTask asynctask) {
        try {
            SQLiteDB db = SQLiteDB.getInstance();
            db.rawQuery("PRAGMA count_changes=false", null);//Чтобы не возвращать число затронутых функцией строк
            db.rawQuery("PRAGMA synchronous=OFF", null);//Отключим синхронизацию

            //Пропускаем первую строку
            reader.readLine();
            String firstLine = reader.readLine();
            boolean flagClean = firstLine.equals("-");
            if (flagClean){//Очищаем
                Repository.INSTANCE.getSteps().clearStepsInDoc();
            }

            String line = null;
            int curProgress = 0;

            //Читаем строки
            while((line=reader.readLine()) != null) {
                Repository.INSTANCE.getSteps().saveTemplateSteps(line);

                curProgress++;
                asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_step_links), "" + curProgress));
                Thread.sleep(10);
            }
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_step_links), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Массовая загрузка штрихкодов
    public static void loadBarcodes(BufferedReader reader, DMAsyncTask asynctask) {
        try {
            SQLiteDB db = SQLiteDB.getInstance();
            db.rawQuery("PRAGMA count_changes=false", null);//Чтобы не возвращать число затронутых функцией строк
            db.rawQuery("PRAGMA synchronous=OFF", null);//Отключим синхронизацию

            //Пропускаем первую строку
            reader.readLine();
            String firstLine = reader.readLine();

            boolean flagClean = firstLine.equals("-");
            if (flagClean) {//Очищаем таблицу
                Barcode.clearBarcodeTable();
            }
            //Читаем строки

            String line = null;

            int curProgress = 0;

            int qtyViewed = 0;

            if (DMLicType.INSTANCE.getDM_DEMO()) {
                qtyViewed = 0;
            }

            while ((line = reader.readLine()) != null) {
                // Empty lines are skipped below but still count toward the demo limit of three
                // lines, because this check runs first.
                if (DMLicType.INSTANCE.getDM_DEMO()){

                    if (qtyViewed>=3){
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_bc_load));
                        break;
                    }
                    qtyViewed++;
                }

                if (!CommonExtKt.javaNullOrEmpty(line)) {
                    String[] values = line.split(";", -1);

                    String id = values[0];
                    String numWrite = values[1];
                    Barcode barcode = new Barcode();
                    barcode.Barcode = values[2];
                    barcode.Name = values[3];
                    try {
                        // A comma decimal separator is turned into a dot so "2,5" parses as 2.5.
                        // Any unparsable quantity falls back to 1 and the line is still stored.
                        String quantStr = values[4].replace(",", ".");
                        quantStr = quantStr.replace(",", ".");
                        barcode.Quant = Float.parseFloat(quantStr);
                    } catch (Exception e) {
                        barcode.Quant = 1;
                        asynctask.showProgress("Ошибка при чтении количества" + e.getMessage());
                        e.printStackTrace();
                    }
                    barcode.ArtID = values[5];
                    // This line has no per-line catch. A non-numeric value throws to the outer
                    // catch, which stops the whole load; rows already written stay.
                    barcode.useSN = Integer.parseInt(values[6]);

                    if (flagClean) {
                        barcode.insert();
                    } else
                    barcode.updateOrInsert(barcode.Barcode);

                    curProgress++;
                    if (curProgress % 1000 == 0) {
                        asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_bcs), "" + curProgress));
                    }
                }
            }
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_bcs), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Метод массовой пакетной загрузки ячеек
    public static void loadCells(BufferedReader reader, DMAsyncTask asynctask) {
        try {
            //Пропускаем первую строку
            reader.readLine();
            String firstLine = reader.readLine();
            boolean flagClean = firstLine.equals("-");
            if (flagClean) {//Очищаем таблицу
                Cell.clearCellTable();
            }

            String line = null;

            int curProgress = 0;

            //Читаем строки
            while ((line = reader.readLine()) != null) {
                try {
                    String[] values = line.split(";", -1);


                    String id = values[0];
                    Cell cell = new Cell();

                    cell.setName(values[2]);
                    cell.setBarcode(values[3]);

                    cell.setName(cell.getName().replace("'", "\""));

                    if (flagClean) {
                        cell.insert();
                    } else {
                        cell.insertOrUpdate();
                    }

                    curProgress++;
                    if (curProgress % 100 == 0) {
                        asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_cells), "" + curProgress));
                    }
                } catch (Exception e){
                    asynctask.showProgress("Ошибка загрузки строки "+ line);
                    e.printStackTrace();
                }
            }
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_cells), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }



    //Массовая загрузка пользователей, таблица пользователей всегда очищается
    public static boolean loadUsers(BufferedReader reader, DMAsyncTask asynctask) {
        boolean isResult = false;
        try {
            //Пропускаем первые две строки
            reader.readLine();
            // The second line is read but not checked for "-", because users are always cleared.
            reader.readLine();

            // The user table is cleared before any line is parsed. A file with no data lines
            // therefore leaves no users at all.
            User.clearUserTable();
            String line = null;

            int curProgress = 0;

            //Читаем строки
            while((line=reader.readLine()) != null) {
                String[] values = line.split(";",-1);
                String id = values[0];
                String numWrite = values[1];

                User user = new User();

                user.UserName = values[2];
                user.Login = values[3];
                user.Password = values[4];
                user.IsAdmin = CommonExtKt.toBooleanSafety(values[5]);
                // A missing seventh field defaults to true, so older six-field lines still allow
                // new items.
                user.IsNewArt = values.length < 7 || CommonExtKt.toBooleanSafety(values[6]);

                user.checkUser();//Проверяем пользователя
                curProgress++;
                asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_users), ""+curProgress));
                // This is set after each stored user. The method returns true if at least one user
                // was stored before any failure, and false for an empty file or a failure on the
                // first data line.
                isResult = true;
                // Any stored user forces a new login, since the user table was rebuilt.
                Core.NEED_RELOGIN = true;
            }
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
        return isResult;
    }

    public static void loadBCTemplates(BufferedReader reader, DMAsyncTask asynctask){
        try {
            int curProgress = 0;
            String line;
            String intStr   = reader.readLine();
            // Templates are only collected here. The stored set is replaced only after the whole
            // file has been read, so a read failure midway leaves the stored templates unchanged.
            List<BCTemplate> bcTemplateList = new ArrayList<>(CommonExtKt.toIntSafety(intStr, true));
            while ((line=reader.readLine()) != null) {
                try {
                    bcTemplateList.add(new BCTemplate(line));
                    curProgress++;
                }catch (Exception e){
                    asynctask.showProgress("Ошибка загрузки строки "+line);
                    e.printStackTrace();
                }
            }
            BCTemplatesCore templatesCore = new BCTemplatesCore();
            // Every load fully replaces the stored templates. This file has no "-" line and no
            // merge mode.
            templatesCore.clear();
            templatesCore.addAll(bcTemplateList);
            templatesCore.save();
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_bctemplates), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

}
