/*
 * Moves exchange data into the local SQLite database through static loaders for
 * semicolon-separated text files and for XML server responses. loadDataFromFiles picks a local
 * folder or FTP by DMSettings.TypeOffline. The FTP route copies each remote file into
 * Constants.inPath(), checks its line count and deletes it remotely; then loadFromLocalDir routes
 * each local file to a per-table loader by a substring of its name and deletes it. Most text
 * loaders skip one line, read a mode line where "-" empties the table, then store one row per
 * line. XML loaders walk parser events and hand record elements to private parse*Item helpers that
 * consume them up to their closing tag.
 */
package com.galnodex.datamobile.common;

import android.content.Intent;
import android.net.Uri;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMFTPClient;
import com.galnodex.datamobile.common.helpers.FtpLogUtils;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.helpers.loaders.MarkLoader;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.utils.UtilsNew;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.apache.commons.net.ftp.FTPFile;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.SOAPException;
import com.galnodex.datamobile.common.obj.Template;
import java.io.FileWriter;
import android.database.Cursor;
import com.galnodex.datamobile.common.obj.Client;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.repositories.Repository;
import com.galnodex.datamobile.common.helpers.BCTemplatesCore;
import com.galnodex.datamobile.common.obj.BCTemplate;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.Cell;
import com.galnodex.datamobile.common.obj.User;
import com.galnodex.datamobile.common.obj.Warehouse;
import java.util.ArrayList;
import java.util.List;
import com.galnodex.datamobile.common.obj.DocView;
import com.galnodex.datamobile.common.obj.LocalMark;
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlPullParserException;
import android.database.DatabaseUtils;
import com.galnodex.datamobile.common.extensions.SQLExtKt;
import com.galnodex.datamobile.common.helpers.SQLQuery;
import com.galnodex.datamobile.common.obj.DocEgaisOpt;
import com.galnodex.datamobile.common.obj.DocLabel;
import com.galnodex.datamobile.common.obj.IsNewData;
import com.galnodex.datamobile.common.obj.Unit;
import android.database.sqlite.SQLiteDatabase;
import com.galnodex.datamobile.common.helpers.LogHelper;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BaseDocument;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no fields and every member is static, so calls share state through the SQLiteDB
 * connection, the DMSettings statics and Core.NEED_RELOGIN rather than through an instance. Two
 * members are static synchronized and so share the class lock: loadDocsFromServer with a task and
 * getDocRowsFromServer cannot run at the same time on two threads.
 */
public class LoadHelper {
    //Загрузка данных из файлов
    public static boolean loadDataFromFiles(DMAsyncTask asyncTask) {
        // Only the FTP branch assigns result, and the local-folder branch drops what
        // loadFromLocalDir returns. So true comes back only when TypeOffline is 1 and the FTP load
        // processed a users file. Any TypeOffline value other than 0 or 1 takes neither branch and
        // returns false.
        boolean result = false;
        try {
            if (DMSettings.TypeOffline == 0) {   //обмен в файлах
                // File.list() gives null when the folder is missing or unreadable;
                // loadFromLocalDir treats null like an empty list and just reports that there is
                // nothing to load.
                String[] inDir = new File(Constants.inPath()).list();
                loadFromLocalDir(inDir, asyncTask);
            } else if (DMSettings.TypeOffline == 1) {  //обмен по ftp
               result = loadFromFTP(asyncTask);
            }
        } catch (Exception e) {
            // Catches the connection exception thrown by loadFromFTP as well as anything that
            // escapes the loaders. It shows the error in a dialog tied to the current view and
            // falls through to return false.
            e.printStackTrace();
            AlertInstruments.Companion
                    .getInstance()
                    .showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_error), e.getMessage(),
                            Core.getContext(), Core.getCurrentView(), e);
        }
        return result;
    }

    //Загрузка данных с ftp
    public static boolean loadFromFTP(DMAsyncTask asyncTask) throws Exception {
        // Connects, moves into the inbound folder, then delegates. loadFromFTPDirNew downloads and
        // verifies the files, closes the connection and loads the local folder. Its flag, true
        // once a users file was processed, becomes this method's result. A failed connection is
        // thrown so that loadDataFromFiles can show it.
        DMFTPClient ftpClient = new DMFTPClient();
        if (!ftpClient.connectToFTP()) {
            throw new Exception("Не удалось подключиться к FTP");
        }

        FtpLogUtils.writeLogInFile("Подключение к фтп");

        // The base folder is /DataMobile, or /DataMobile/<DeviceID> when SNInPath is set.
        // changeWorkingDirectory returns false when a folder is absent, so "in" is tried, then
        // "IN", then "in" under the current directory. For a DeviceID of A1 the order is
        // /DataMobile/A1/in, /DataMobile/A1/IN, then <current>/in. The outcome of the last call is
        // not examined before listing.
        if (!DMSettings.SNInPath) {
            if (ftpClient.getClient().changeWorkingDirectory("/DataMobile/in") == false && ftpClient.getClient().changeWorkingDirectory("/DataMobile/IN") == false) {
                ftpClient.getClient().changeWorkingDirectory(ftpClient.getClient().printWorkingDirectory() + "/in");
            }
        } else {
            if (ftpClient.getClient().changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/in") == false && ftpClient.getClient().changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/IN") == false) {
                ftpClient.getClient().changeWorkingDirectory(ftpClient.getClient().printWorkingDirectory() + "/in");
            }
        }

        // listFiles lists the directory reached above. retrieveFileStream and deleteFile later use
        // the bare names from this listing, so they resolve against the same working directory.
        boolean result = loadFromFTPDirNew(
                ftpClient,
                ftpClient.getClient().listFiles(),
                asyncTask);

        // Runs after loadFromFTPDirNew has returned; when its download phase succeeded, it has
        // already called disconnect on the underlying client.
        ftpClient.logoutFromFTP();
        return result;
    }

    //Загрузка данных с ftp
    public static boolean loadFromFTPFromSoap(DMAsyncTask asyncTask) throws Exception {
        // Same folder selection and delegation as loadFromFTP, with two differences. A
        // control-connection keep-alive is set before transfers. The loading result is discarded,
        // so the method returns true whenever nothing was thrown, even if no file was loaded.
        DMFTPClient ftpClient = new DMFTPClient();
        if (!ftpClient.connectToFTP()) {
            throw new Exception("Не удалось подключиться к FTP");
        }

        // In Apache Commons Net this timeout is in seconds. While a data transfer runs longer than
        // 120 seconds, the client sends NOOP on the control connection so the server does not
        // treat it as idle.
        ftpClient.ftpClient.setControlKeepAliveTimeout(120L);

        FtpLogUtils.writeLogInFile("Подключение к фтп");

        if (!DMSettings.SNInPath) {
            if (ftpClient.getClient().changeWorkingDirectory("/DataMobile/in") == false && ftpClient.getClient().changeWorkingDirectory("/DataMobile/IN") == false) {
                ftpClient.getClient().changeWorkingDirectory(ftpClient.getClient().printWorkingDirectory() + "/in");
            }
        } else {
            if (ftpClient.getClient().changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/in") == false && ftpClient.getClient().changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/IN") == false) {
                ftpClient.getClient().changeWorkingDirectory(ftpClient.getClient().printWorkingDirectory() + "/in");
            }
        }
        loadFromFTPDirNew(
                ftpClient,
                ftpClient.getClient().listFiles(),
                asyncTask);

        ftpClient.logoutFromFTP();
        return true;
    }

    //Загрузка данных из локальной папки
    public static boolean loadFromLocalDir(String[] in, DMAsyncTask asyncTask) {
        // Loads every name from the inbound folder one after another, in the order File.list()
        // returned. Java does not guarantee that order is sorted, so no file type can rely on
        // another being loaded first in the same run.
        int i;

        // Becomes true as soon as a users file has been handled, whether loadUsers succeeded or
        // the fallback administrator row was inserted. No other file type changes it.
        boolean result = false;
        int docCounter = 0;
        try {
            // Empty input is reported through the progress text, nothing is deleted, and the
            // caller gets false.
            if (in == null || in.length == 0) {
                asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_is_empty));
                return result;
            }

            BufferedReader reader;
            for (i = 0; i < in.length; i++) {
                //Инфо о записи в бд
                FtpLogUtils.writeLogInFile("Записываю в БД файла " + in[i]);
                //Читаем файл
                InputStream inputStream = new FileInputStream(Constants.inPath() + "/" + in[i]);
                // In file mode the text is read in DMSettings.EncodingLoad. Any other mode reads
                // with the platform default charset. That default matches the local copies
                // writeFile makes through FileWriter after decoding the download in EncodingLoad.
                if (DMSettings.TypeOffline == 0)
                    reader = new BufferedReader(new InputStreamReader(inputStream, DMSettings.EncodingLoad));
                else
                    reader = new BufferedReader(new InputStreamReader(inputStream));


                // The branches are substring tests checked top to bottom, so their order decides
                // routing. "arts" must exclude "artsegais", and "bctemplates" is tested before
                // "templates" because it contains it; reversed, "bctemplates.txt" would go to
                // loadTemplates. "doc" is tested early, so any name holding those letters becomes
                // a document file. A name matching no branch is still closed and deleted below.
                if (in[i].toLowerCase().indexOf("arts") > -1 & in[i].toLowerCase().indexOf("artsegais") == -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_arts));
                    loadArts(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("artsegais") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_arts_egais));
                    loadEgaisArts(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("bctemplates") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_bctemplates));
                    loadBCTemplates(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("templates") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_templates));
                    loadTemplates(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("doc") > -1) {
                    // Counts document files only for the progress text, so the third document file
                    // shows "(3)" after the loading message.
                    docCounter++;
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_docs) + " (" + (docCounter) + ")");
                    loadDocs(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("clients") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_clients));
                    loadClients(reader, asyncTask);
                } else if (in[i].toLowerCase().contains("warehouses")) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_warehouses));
                    loadWarehouses(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("barcodes") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_bcs));
                    loadBarcodes(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("cells") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_cells));
                    loadCells(reader, asyncTask);
                } else if (in[i].toLowerCase().indexOf("users") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_users));
                    // loadUsers empties the users table before reading rows, so a false result can
                    // leave it empty. The fallback row is inserted as five positional values in
                    // the table's column order.
                    if (!loadUsers(reader, asyncTask))//Если произошла ошибка загрузки, создаем администратора
                        SQLiteDB.getInstance().execSQL("INSERT INTO users VALUES ('Администратор', '99999', '', 1, 1)");
                    result = true;
                } else if (in[i].toLowerCase().indexOf("marks") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_marks));
                    // MarkLoader reads from the same open reader; its line layout is defined
                    // there, not here.
                    MarkLoader.load(reader, asyncTask);
                } else if (in[i].toLowerCase().contains("userbooks")) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_steps));
                    loadSteps(reader, asyncTask);
                } else if (in[i].toLowerCase().contains("bookelements")) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_user_books));
                    loadUserBooks(reader, asyncTask);
                } else if (in[i].toLowerCase().contains("steplinks")) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_step_links));
                    loadDocSteps(reader, asyncTask);
                }
                // A fixed 100 ms pause per file, whatever its type or size, so twenty files add
                // two seconds to the run.
                Thread.sleep(100); //Спим 100 мс.
                // Closing the BufferedReader also closes the InputStreamReader and FileInputStream
                // beneath it, before the file is deleted below.
                reader.close();


                //Удалить файл
                File file = new File(Constants.inPath() + "/" + in[i]);
                // Deleted whether or not a branch matched the name or the loader reported row
                // errors, so each local file is read at most once. The boolean returned by
                // delete() is not examined.
                file.delete();
                //Уведомляем систему, что файл удалили
                Uri uri = Uri.fromFile(file);
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                Core.getContext().sendBroadcast(scanFileIntent);
            }
        } catch (Exception e) {
            // An exception ends the whole loop. Files after the failing one stay in the folder for
            // a later run, earlier ones are already loaded and deleted, and result keeps the value
            // it had.
            asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_error));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Функция сверяет количество строк в переданном файле с количеством строк указвнным в 1 стоке этого файла
     *
     * @param file      Имя файла
     * @param asyncTask Ссылка на задачу обмена для вывода информации о процессе загрузки
     * @return Результат проверки
     */
    private static boolean checkFileData(String file, DMAsyncTask asyncTask) {
        boolean result = false;

        Integer qtyInFile;

        try {
            asyncTask.showProgress("Проверяем целостность файла ");
            // Reads the local copy under Constants.inPath(), not the FTP stream, so it can run
            // only after writeFile has finished. The default charset used here matches the one
            // FileWriter wrote with.
            InputStream inputStream = new FileInputStream(Constants.inPath() + "/" + file);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // The first line holds the expected number of lines that follow it, and that line is
            // not counted itself. For example, a first line of "3" followed by three lines gives
            // true, and a fourth line gives false. An empty file leaves line null and gives
            // false. Only IOException is caught here.
            String line = reader.readLine();
            if (line == null) {
                reader.close();
                return false;
            }

            //поправим то что пишет в первой строке иногда
            if (line.contains("\ufeff")) {
                line = line.substring(1);
            }

            qtyInFile = CommonExtKt.toIntSafety(line, true);
            Integer qtyInFileFact = 0;
            // Counts the remaining lines until readLine returns null. A blank line counts as a
            // line; a missing newline at the end adds nothing.
            do {
                if (reader.readLine() == null)
                    break;
                qtyInFileFact++;
            } while (true);
            reader.close();

            // Integer.equals compares values, not references, so large counts compare correctly: a
            // header of 1500 followed by 1500 lines gives true.
            result = qtyInFileFact.equals(qtyInFile);
        } catch (IOException e) {
            asyncTask.showProgress("Не удалось проверить целостность файла " + file);
            e.printStackTrace();
            return false;
        }
        return result;
    }

    public static boolean loadFromFTPDir(
            DMFTPClient ftpClient,
            FTPFile[] files,
            DMAsyncTask asyncTask) {
        // Streams each remote file straight into the matching loader without a local copy, then
        // confirms the transfer and deletes the file on the server. Text is decoded with
        // EncodingLoad directly. As in loadFromLocalDir, true means a users file was handled. Any
        // exception returns false, even after some files were already loaded and deleted.
        boolean result = false;
        try {
            // Passive mode makes the client open each data connection to the server instead of
            // waiting for the server to connect back. It is set before the first
            // retrieveFileStream.
            ftpClient.getClient().enterLocalPassiveMode();

            if (files == null || files.length == 0) {
                asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_is_empty));
                return false;
            }

            int docCounter = 0;

            for (FTPFile ftpfile : files) {
                // Directories and other entries that are not files are skipped.
                if (!ftpfile.isFile()) continue;
                if (ftpfile == null) continue;
                String filename = ftpfile.getName();

                // retrieveFileStream returns null when the server refuses the transfer. The file
                // then stays on the server and is skipped, with no completePendingCommand.
                InputStream inputStream = ftpClient.getClient().retrieveFileStream(filename);
                if (inputStream == null) continue;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, DMSettings.EncodingLoad));

                // Same substring routing and order as loadFromLocalDir, except that warehouses is
                // tested after marks.
                if (filename.toLowerCase().indexOf("arts") > -1 & filename.toLowerCase().indexOf("artsegais") == -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_arts));
                    loadArts(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("artsegais") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_arts_egais));
                    loadEgaisArts(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("bctemplates") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_bctemplates));
                    loadBCTemplates(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("templates") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_templates));
                    loadTemplates(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("doc") > -1) {
                    docCounter++;
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_docs) + " (" + (docCounter) + ")");
                    loadDocs(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("clients") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_clients));
                    loadClients(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("barcodes") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_bcs));
                    loadBarcodes(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("cells") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_cells));
                    loadCells(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("users") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_users));
                    if (!loadUsers(reader, asyncTask))//Если произошла ошибка загрузки, создаем администратора
                        SQLiteDB.getInstance().execSQL("INSERT INTO users VALUES ('Администратор', '99999', '', 1, 1)");
                    // Set for any users file, including the case where loadUsers failed and the
                    // administrator fallback was written.
                    result = true;
                } else if (filename.toLowerCase().indexOf("marks") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_marks));
                    MarkLoader.load(reader, asyncTask);
                } else if (filename.toLowerCase().indexOf("warehouses") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_load_warehouses_start));
                    loadWarehouses(reader, asyncTask);
                } else if (filename.toLowerCase().contains("userbooks")) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_steps));
                    loadSteps(reader, asyncTask);
                } else if (filename.toLowerCase().contains("bookelements")) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_user_books));
                    loadUserBooks(reader, asyncTask);
                } else if (filename.toLowerCase().contains("steplinks")) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_step_links));
                    loadDocSteps(reader, asyncTask);
                }
                inputStream.close();
                // Commons Net requires the stream from retrieveFileStream to be closed, and
                // completePendingCommand to be called, before the next FTP command. Otherwise
                // deleteFile and the next retrieve would be out of step with the server's replies.
                reader.close();

                //Подтверждаем завершение для отправки след
                ftpClient.getClient().completePendingCommand();

                //Удалить файл
                ftpClient.getClient().deleteFile(filename);
            }
        } catch (Exception e) {
            // The first exception stops the remaining files and returns false, even when a users
            // file was already processed.
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_error),
                    e.getMessage(), Core.getContext(), Core.getCurrentView(), e);
            return false;
        }

        return result;
    }

    private static void downloadFilesFromFTP(
            DMFTPClient ftpClient,
            FTPFile[] files,
            DMAsyncTask asyncTask) throws Exception {

        // Downloads each listed file into Constants.inPath() and keeps it only if checkFileData
        // accepts it; accepted files are deleted on the server. A failing file is retried, with
        // different outcomes: a count mismatch deletes the remote file after the retries, while a
        // write failure leaves it on the server. Any exception is logged and rethrown to
        // loadFromFTPDirNew.
        ftpClient.getClient().enterLocalPassiveMode();

        // With no listing nothing is downloaded, and the local folder is not created.
        if (files == null || files.length == 0) {
            asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_is_empty));
            return;
        }

        //dest directory, create it if not exist
        File destDir = new File(Constants.inPath());
        // mkdir creates only the last path element, so the parent of Constants.inPath() must
        // already exist.
        if (!destDir.exists()) {
            destDir.mkdir();
        }

        int docCounter = 0;

        //write files one by one from server to device
        for (FTPFile ftpfile : files) {

            try {
                // retr is reset for each entry, so one file's failures do not use up the retries
                // of the next.
                int retr = 0;

                // For a given entry this condition never changes, so the loop acts as a retry loop
                // left through break or continue. Directory entries skip it entirely.
                while (ftpfile.isFile() && ftpfile != null) {
                    String filename = ftpfile.getName();

                    File destFile = new File(destDir, filename);

                    // A leftover copy from an earlier run is removed first, so a failed download
                    // cannot leave old content to be loaded under the same name.
                    if (destFile.exists()) {
                        destFile.delete();
                    }

                    // get the file from the remote system
                    InputStream inputStream = ftpClient.getClient().retrieveFileStream(filename);
                    // A refused transfer leaves the remote file in place and moves on to the next
                    // entry without making a local copy.
                    if (inputStream == null) break;
                    // Decodes with EncodingLoad; writeFile then re-encodes the text in the
                    // platform default charset.
                    final InputStreamReader insReader = new InputStreamReader(inputStream, DMSettings.EncodingLoad);

                    String fileName = FtpLogUtils.getNameByFileName(filename);

                    //logwriting
                    FtpLogUtils.writeLogInFile("Скачиваю файл " + filename);

                    // getNameByFileName gives the display text. Only the exact value "файла
                    // документа ", trailing space included, counts as a document for the numbered
                    // message.
                    if (fileName.equals("файла документа ")) {
                        docCounter++;
                        asyncTask.showProgress("Скачивание " + fileName + "(" + (docCounter) + ")");
                    } else
                        asyncTask.showProgress("Скачивание " + fileName);

                    //write remote server file to destination file
                    if (writeFile(destFile, insReader)) {
                        // On success writeFile has already closed the reader, and this stream with
                        // it.
                        FtpLogUtils.writeLogInFile("Закончил скачивать файл " + filename);
                        inputStream.close();

                        // Once accepted, the transfer is finished, the server copy deleted, the
                        // new local file announced to the media scanner, and the retry loop left.
                        if(checkFileData(filename, asyncTask))
                        {
                            //Подтверждаем завершение для отправки след
                            ftpClient.getClient().completePendingCommand();

                            //Удалить файл
                            ftpClient.getClient().deleteFile(filename);

                            Uri uri = Uri.fromFile(destFile);
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            Core.getContext().sendBroadcast(scanFileIntent);

                            break;
                        }
                        // Rejected by checkFileData: the local copy is removed so that
                        // loadFromLocalDir never loads a file whose line count disagrees with its
                        // header.
                        asyncTask.showProgress("!!! Содержимое файла не соответствует описанию !!!");
                        //Если при проверке файл не прошел отбраковываем
                        destFile.delete();
                        // Up to three re-downloads follow the first attempt. Failures at retr 0, 1
                        // and 2 each print the retry text with the value before the increment, so
                        // "(0/3)" comes first. The fourth failure finds retr at 3, deletes the
                        // file on the server and gives up, so the file is downloaded four times in
                        // all.
                        if (retr < 3) {
                            asyncTask.showProgress(String.format("Повторная загрузка (%d/%d)", retr, 3));
                            //Подтверждаем завершение для отправки след
                            ftpClient.getClient().completePendingCommand();
                            // One second passes between attempts.
                            Thread.sleep(1000);
                            retr++;
                            continue;
                        }
                        //Попытки исчерпаны - удаляем файл с ФТП
                        asyncTask.showProgress("!!! Ошибка записи файла: " + ftpfile.getName() + " !!!");
                        // The pending transfer is completed before deleteFile, as the library
                        // requires. After this the file exists neither on the server nor locally.
                        ftpClient.getClient().completePendingCommand();
                        ftpClient.getClient().deleteFile(filename);
                        break;
                    }
                    // writeFile failed and did not close the reader on that path, so the stream is
                    // closed here before the transfer is completed.
                    inputStream.close();
                    ftpClient.getClient().completePendingCommand();

                    // Write failures also allow four attempts. retr goes from 0 to 3 with a retry
                    // message each time, and the fourth failure breaks out, leaving the remote
                    // file for a later run.
                    if (retr >= 3) {
                        asyncTask.showProgress("!!! Ошибка записи файла: " + ftpfile.getName() + " !!!");
                        break;
                    }
                    retr++;
                    asyncTask.showProgress("!!! Ошибка записи файла: " + ftpfile.getName() + " !!!");
                    asyncTask.showProgress(String.format("Повторная загрузка (%d/%d)", retr, 3));
                }
            } catch (Exception e) {
                e.printStackTrace();
                FtpLogUtils.writeErrorLogInFile(e);
                // Rethrowing stops the remaining files. loadFromFTPDirNew catches the exception,
                // shows the error and skips the database phase.
                throw e;
            }
        }
    }

    // ---- 2: merged from LoadHelper.2.java ----
    /**
     * Загрузка данных из файлов в базу
     */

    private static boolean writeFile(File artPicFile, InputStreamReader reader) {
        // Copies everything from reader into the file in blocks of 1024 chars through FileWriter,
        // which encodes in the platform default charset. On success it closes both writer and
        // reader and returns true. On any exception it closes the writer, deletes the partial file
        // and returns false without closing the reader.
        FileWriter fw = null;
        try {
            fw = new FileWriter(artPicFile);
            // For a 2500-character file the reads may return 1024, 1024 and 452, then -1 ends the
            // loop.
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
            // Closing the reader also closes the FTP data stream it wraps.
            reader.close();
            return true;
        } catch (Exception e) {
            String st = e.getMessage();
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ignored) {
                }
            }

            // Removing the partial file keeps loadFromLocalDir from loading a truncated copy.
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
            // Two phases with separate error handling: download everything, then load the whole
            // local folder. A download failure returns false before any loading, leaving files
            // already copied into Constants.inPath() for the next local load.
            FtpLogUtils.writeLogInFile("Начало скачивания файлов ФТП");

            downloadFilesFromFTP(mDMFTPClient, remoteFiles, task); //Выполняем скачивание

            // The FTP connection is closed before the database phase, so that phase works on local
            // files alone.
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

            // Loads every file in the folder, including any left there by an earlier run, and
            // returns true only when a users file was among them.
            return loadFromLocalDir(new File(Constants.inPath()).list(), task);

        } catch (Exception e) {
            e.printStackTrace();
            FtpLogUtils.writeErrorLogInFile(e);
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_error),
                    e.getMessage(), Core.getContext(), Core.getCurrentView(), e);
        }

        // Reached only when the loading phase threw.
        return false;
    }

    public static String removeIncorrectSymbols(String text) {
        // Doubled single quotes are replaced first, so each pair becomes one double quote:
        // O''Neil's gives O"Neil"s. null passes through unchanged.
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
            SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
            SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");


            // 1. Пропускаем первую строку
            in.readLine();

            // 2. Определяем обновление или добавление
            String add_mode = in.readLine();
            // A file with a single line leaves add_mode null, and equals throws into the outer
            // catch. That is reported as a file read error, before anything is cleared.
            if (add_mode.equals("-")) {
                Art.Companion.clearTable();
            }


            // 3. Читаем названия полей дополнительных аттрибутов
            String[] attrs_names = in.readLine().split(";", -1);

            // split with limit -1 keeps trailing empty fields, so "A;B;;;;;;;;" still gives ten
            // captions. Fewer than ten fields throws here, after the table may already have been
            // emptied, and no article is loaded.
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
            // Captions are saved before any article row, so they persist even if every row later
            // fails.
            DMSettings.saveDMSettings();


            // 4. Добавляем записи
            int arts_cnt_fact = Art.Companion.getQtyInDB();//Количество товаров, уже находящихся в базе

            // Under a demo licence, loading stops at once when five or more articles are already
            // stored.
            if (DMLicType.INSTANCE.getDM_DEMO() & (arts_cnt_fact >= 5)) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                return;
            }

            int arts_cnt = 0;

            String str;

            while ((str = in.readLine()) != null) {
                // Cancellation is checked once per line. Rows already written stay, and the count
                // is still reported after the loop.
                if (task.isCancelled()) break;

                try {
                    // Demo cap: the counter starts from the stored count and each accepted row
                    // raises it until it reaches 3. With an empty table rows one to three are
                    // accepted (0→1→2→3), and the fourth shows the toast and ends the file. With 3
                    // or 4 already stored, the first row ends it.
                    if (DMLicType.INSTANCE.getDM_DEMO()) {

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
                    // Limit -1 keeps trailing empty fields, so a row ending in ";;" still reaches
                    // the optional columns, as empty strings.
                    String[] line = str.split(";", -1);

                    // Both are read only to keep the column positions; neither value is stored.
                    @SuppressWarnings("unused")
                    String lsn = line[0];
                    @SuppressWarnings("unused")
                    String type = line[1];


                    art.setId(line[2]);


                    // After quotes become double quotes, the two-character sequences "/n" and "/r"
                    // turn into a newline and a carriage return, so "Line/nTwo" becomes two lines.
                    art.setName(
                            removeIncorrectSymbols(line[3]).replace("/n", "\n").replace("/r", "\r")
                    );
                    art.setPrice(CommonExtKt.toFloatSafety(line[4], true));
                    // Every attribute is reset to "" first. So when updateOrInsert updates an
                    // existing article from a shorter row, the old attributes are overwritten with
                    // empties rather than kept.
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

                    // length >= n means index n-1 exists. A 16-field row sets attr1..attr10 and
                    // rest, and leaves useSN and the later fields at the Art defaults.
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
                    // SN type and SN rule travel together and need at least 20 fields. The number
                    // picks a constant by position in Enums.SNType.values(), so a number past the
                    // last constant throws, and the row is reported and skipped.
                    if (line.length >= 20) {
                        art.setSnType(Enums.SNType.values()[CommonExtKt.toIntSafety(line[18], true)]);
                        art.setSnRule(removeIncorrectSymbols(line[19]));
                    }

                    // The mark type uses the same positional lookup and needs 21 fields.
                    if (line.length >= 21)
                        art.setMarkType(Enums.MarkType.values()[CommonExtKt.toIntSafety(line[20], true)]);

                    // After "-" has emptied the table a plain insert is enough; in update mode
                    // updateOrInsert handles articles that already exist.
                    if (add_mode.equals("-")) {
                        art.insert();
                    } else {
                        art.updateOrInsert();
                    }

                    arts_cnt++;

                    // Progress is reported every 1000 rows, and the exact total after the loop.
                    if (arts_cnt % 1000 == 0) {
                        task.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + arts_cnt));
                    }

                } catch (Exception e) {

                    // A failing row is reported with its text and the loop continues; a
                    // SOAPException also adds the localized error suffix.
                    String errorSoapAppend = (e instanceof SOAPException) ? " (" + UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error) + ")" : "";
                    task.showProgress("Ошибка загрузки строки " + str + errorSoapAppend);
                    e.printStackTrace();
                }
            }
            task.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + arts_cnt));

        } catch (Exception e) {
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

            SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
            SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");

            // 1. Пропускаем первую строку
            in.readLine();


            String add_mode = in.readLine();
            // _append is true for mode "-": the table is emptied and rows use a plain insert;
            // otherwise rows go through insertOrUpdate.
            boolean _append = add_mode.equals("-");
            if (_append) {
                Template.Companion.clearTable();
            }


            // 2. Добавляем записи
            int templates_cnt = 0;
            String str;

            while ((str = in.readLine()) != null) {
                try {
                    // A fresh Template per row, so its defaults fill every optional column the row
                    // does not supply.
                    Template template = new Template();
                    String[] line = str.split(";", -1);

                    @SuppressWarnings("unused")
                    int lsn = Integer.parseInt(line[0]);
                    @SuppressWarnings("unused")
                    String type = line[1];

                    template.setId(line[2]);
                    template.setName(line[3]);
                    @SuppressWarnings("unused")
                    String prefix = line[4];
                    template.setCanCreateNew(CommonExtKt.toBooleanSafety(line[5]));
                    template.setNewPackOnWS(CommonExtKt.toBooleanSafety(line[6]));
                    template.setUseBCTemplates(CommonExtKt.toBooleanSafety(line[7]));
                    template.setUseSelectLogAsInsertTask(CommonExtKt.toBooleanSafety(line[8]));
                    // stringToInt maps "", "false" and "0" to 0, maps "true" and "1" to 1, and
                    // otherwise parses the number. The result picks a constant by position in
                    // values(), and a position past the end throws, skipping the whole row.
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

                    // The optional columns have their own try. A bad value here shows an error
                    // dialog, but the template is still saved with the fields read before it.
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
                        // Columns 50 and 51 are passed over by these checks; after the insert-side
                        // cell type in column 49, the next value read is EGAIS use in column 52.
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
                        // An empty version field leaves the template's own default, rather than
                        // choosing position 0.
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
                            // From here on the one-argument toIntSafety is used, not the
                            // two-argument form used above.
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

                    template.setName(
                            template.getName().replace("'", "\"")
                    );

                    // Same choice as in loadArts: plain insert after clearing, insertOrUpdate
                    // otherwise.
                    if (_append) {
                        template.insert();
                    } else {
                        template.insertOrUpdate();
                    }

                } catch (Exception e) {
                    task.showProgress("Ошибка загрузки строки " + str);
                    e.printStackTrace();
                }

                // Incremented even for rows that failed, so the reported total is rows read: ten
                // rows with two bad ones still report 10.
                templates_cnt++;
            }
            task.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_templates), "" + templates_cnt));


        } catch (Exception e) {
            // Only header failures reach here, such as a missing mode line; rows already saved
            // stay.
            task.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }

    }

    // ---- 3: merged from LoadHelper.3.java ----

    public static int stringToInt(String string) {
        // For example, " 12 " has all its whitespace removed and gives 12, while "true" gives 1.
        // "abc", "True" or an overflowing "99999999999" make parseInt throw; the exception is
        // printed and 0 is returned.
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
            SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
            SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");

            // One Doc per file: each document file describes a single document.
            dmDoc = new Doc();

            br.readLine();

            //#1
            String[] values;
            String[] headers;
            line = br.readLine();
            headers = line.split(";", -1);
            // For a "docsteps" line, the steps named by its field 1 are linked to field 1 of the
            // header line read next. That header line then replaces headers, so parsing continues
            // as if no steps line had been present.
            if(headers[0].equals("docsteps")) {
                String docOutID = headers[1];
                //читаем строку документа
                line = br.readLine();
                headers = line.split(";", -1);
                Repository.INSTANCE.getSteps().addStepsOfDoc(docOutID, headers[1]);
            }

            //#2
            String docID = headers[0];
            // Field 0 is kept only in a local variable; field 1 is the outside id used below to
            // detect a reload.
            dmDoc.setOutID(headers[1]);
            dmDoc.setNumber(headers[2]);
            dmDoc.setDate(headers[3]);
            dmDoc.setBarcode(headers[4]);
            dmDoc.setComment(headers[5]);
            dmDoc.setClient(new Client());
            dmDoc.getClient().ID = headers[6];
            // The warehouse object comes from the repository lookup, and the raw id is stored
            // separately as well.
            dmDoc.setWarehouse(Repository.INSTANCE.getWarehouses().getById(headers[7]));
            dmDoc.setWarehouseID(headers[7]);

            //#3
            line = br.readLine();
            // The template line follows the template file's column order without its first two
            // fields, row number and type, so each index here is the template file's index minus
            // 2. For example, UseEgais is column 52 there and 50 here. Fields 0 to 43 are
            // required; a shorter line throws into the outer catch and no document is saved.
            values = line.split(";", -1);
            dmDoc.getTemplate().setId(values[0]);
            dmDoc.getTemplate().setName(values[1]);
            // Read and dropped; the prefix is not stored.
            String prefix = values[2];

            dmDoc.getTemplate().setCanCreateNew(CommonExtKt.toBooleanSafety(values[3]));
            dmDoc.getTemplate().setNewPackOnWS(CommonExtKt.toBooleanSafety(values[4]));
            dmDoc.getTemplate().setUseBCTemplates(CommonExtKt.toBooleanSafety(values[5]));
            dmDoc.getTemplate().setUseSelectLogAsInsertTask(CommonExtKt.toBooleanSafety(values[6]));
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
            // Fields 44 and 45 are read without a length check, so a line of exactly 44 fields
            // throws at once and none of the optional settings apply; the document is still saved.
            // Fields 48, 49, 55 and 56 are passed over by the checks below.
            try {
                // Overwritten with false further down, before insert.
                dmDoc.getTemplate().setOneArtReplaceMode(CommonExtKt.toBooleanSafety(values[44]));
                dmDoc.getTemplate().setUniqueBarcode(CommonExtKt.toBooleanSafety(values[45]));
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

            // Quotes in the template name and the comment become double quotes, and "/n" and "/r"
            // in the comment become real line breaks.
            dmDoc.getTemplate().setName(dmDoc.getTemplate().getName().replace("'", "\""));
            dmDoc.setComment(dmDoc.getComment().replace("'", "\"")
                    .replace("/n", "\n").replace("/r", "\r"));
            // A parameterised query, so the outID needs no escaping; the count tells a first load
            // from a reload.
            String query = "SELECT COUNT(*) as Qty FROM docs Where outID = ?";
            Cursor cursor = SQLiteDB.getInstance().rawQuery(query, new String[]{dmDoc.getOutID()});
            int qty = 0;
            // COUNT(*) yields one row, and the loop keeps its value.
            while (cursor.moveToNext()) {
                qty = cursor.getInt(cursor.getColumnIndex("Qty"));
            }
            cursor.close();

            // при перевыгрузке удаляем документ и все связанные даные
            if (qty > 0)
                dmDoc.delete(true);

            // These are reset after parsing, so the file cannot set them: OneArtReplaceMode ends
            // false whatever field 44 held, and the filter is AllData.
            dmDoc.setOk(false);
            dmDoc.getTemplate().setOneArtReplaceMode(false);
            dmDoc.setLocal(false);
            dmDoc.setFilter(Enums.DMDocFilters.AllData);

            // No existing row gives New, otherwise Updated. The earlier delete(true) ran on this
            // freshly parsed object, which carries the same outID.
            if (qty == 0)
                dmDoc.setNew(Enums.IsNewDoc.New);
            else
                dmDoc.setNew(Enums.IsNewDoc.Updated);

            // The header is inserted before any row so task and log rows can be attached to it. A
            // failure after this point leaves the header stored.
            dmDoc.insert();

            // заполняем строки
            while ((line = br.readLine()) != null) {
                try {
                    values = line.split(";", -1);//    -  сообщаем не отбрасывать хвостовые пустые токены
                    // A row with fewer than two fields throws here and is reported. Types other
                    // than S, I, SL, IL and E are ignored without a message.
                    String type = values[1];
                    //Task
                    if (type.equals("S") || type.equals("I")) {
                        // Task row: 2 art id, 3 barcode, 4 cell barcode, 5 serial number, 6
                        // quantity, 7 limit, then optional 8 full marking barcode, 9 pack and 10
                        // box pack.
                        SelectedArt task = new SelectedArt();
                        task.getArt().setId(values[2]);
                        task.getBarcode().Barcode = values[3];
                        task.getCell().setBarcode(values[4]);
                        task.setSn(values[5]);

                        task.setQty(CommonExtKt.toFloatSafety(values[6], true));
                        task.setLimitQty(CommonExtKt.toFloatSafety(values[7], true));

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
                        // Log row: the same first five fields as a task, no limit, the username
                        // "OutUser" and an empty pack.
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

                        task.setUsername("OutUser");
                        task.setPack("");//default

                        // ЛОГ
                        Doc.Companion.insertLog(task, dmDoc.getOutID(), dmDoc.getTemplate().getUseEgais());

                    } else    //Egais
                    if (type.equals("E")) {
                        // Demo cap for EGAIS articles: with five or more stored, the toast shows
                        // and return leaves loadDocs entirely. The remaining rows are not read,
                        // though the header is already saved.
                        if(DMLicType.INSTANCE.getDM_DEMO()) {
                            if(EgaisArt.Companion.getQtyInDB() >= 5) {
                                AlertInstruments.Companion.getInstance().showToast(
                                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
                                return;
                            }
                        }

                        // E row: 2 name, 3 id, 4 alcocode, 5 manufacturer, 6 importer, 7 capacity,
                        // 8 strength, 9 type, 10 task quantity, 11 PDF barcode. Then optional 12
                        // compared, 13 box factor, 14 to 16 the blank A, blank B and bottling-date
                        // flags, 17 pack and 18 box pack.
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
                        // The five optional catalogue fields 12 to 16 are read together once there
                        // are at least 13 fields.
                        if(values.length >= 13) {
                            egaisArt.setCompared(CommonExtKt.toBooleanSafety(values[12]));
                            egaisArt.setBoxKF(CommonExtKt.toIntSafety(values[13], true));
                            egaisArt.setNeedBlankA(CommonExtKt.toBooleanSafety(values[14]));
                            egaisArt.setNeedBlankB(CommonExtKt.toBooleanSafety(values[15]));
                            egaisArt.setNeedDateBottling(CommonExtKt.toBooleanSafety(values[16]));
                        }

                        egaisArt.setName(egaisArt.getName().replace("'", "\""));
                        // The article is stored in the EGAIS catalogue first. The task then refers
                        // to it by id and uses the alcocode as its barcode.
                        egaisArt.insertOrUpdate();
                        SelectedArt task = new SelectedArt();
                        task.setTable("docSelectTask");
                        task.getArt().setId(egaisArt.getId());
                        task.getBarcode().Barcode = egaisArt.getAlcocode();
                        float n_Qty = CommonExtKt.toFloatSafety(Qty, true);

                        task.setQty(n_Qty);
                        // The task gets a limit of 0 and carries the PDF barcode on its EGAIS
                        // part.
                        task.setLimitQty(0f);
                        task.getEgaisArt().setPdfBarcode(egaisArt.getPdfBarcode());

                        // Pack and box pack need fields 17 and 18 together, hence at least 19
                        // fields.
                        if(values.length >= 19) {
                            task.setPack(values[17]);
                            task.setBoxPack(values[18]);
                        }

                        // Under DM_STANDART the EGAIS task is not inserted, while the catalogue
                        // entry above is still saved.
                        if (!DMLicType.INSTANCE.getDM_STANDART())
                            dmDoc.insertTask(task);
                    }
                } catch (Exception e) {
                    // A bad row is reported with its text and skipped; later rows continue.
                    dmAsyncTask.showProgress("Ошибка загрузки строки " + line);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Errors in the header or the required template fields end up here. Depending on how
            // far parsing got, nothing is stored or only the header is.
            dmAsyncTask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }
    // ---- 4: merged from LoadHelper.4.java ----

    public static void loadArtsFromServer(InputStream is, boolean loadImages) {
        // The second argument becomes checkDoc in the three-argument overload, so true means plain
        // inserts and no deletions. No progress is reported because the task is null.
        loadArtsFromServer(is, loadImages, null);
    }

    //Массовая загрузка номенклатуры ЕГАИС
    public static void loadEgaisArts(BufferedReader reader, DMAsyncTask asynctask) {
        int curProgress = 0;
        try {
            SQLiteDatabase db = SQLiteDB.getInstance();
            db.execSQL("PRAGMA count_changes=false");//Чтобы не возвращать число затронутых функцией строк
            db.execSQL("PRAGMA synchronous=OFF");//Отключим синхронизацию

            //Пропускаем первую строку
            reader.readLine();
            String firstLine = reader.readLine();
            // "-" empties the table and switches to plain inserts.
            boolean flagClean = firstLine.equals("-");
            if (flagClean) {//Очищаем таблицу
                EgaisArt.Companion.clearTable();
            }

            int qtyInDB = EgaisArt.Companion.getQtyInDB();

            // Under a demo licence with five or more EGAIS articles stored, nothing is loaded.
            if (DMLicType.INSTANCE.getDM_DEMO() & qtyInDB>=5) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                return;
            }
            String line = null;

            //Читаем строки
            while ((line=reader.readLine()) != null) {
                try {

                    // Demo cap by local count: starting from the stored count, rows are accepted
                    // while the count is below 3. With an empty table three rows load and the
                    // fourth stops the file. In update mode the local count rises even for rows
                    // that only update an existing id.
                    if (DMLicType.INSTANCE.getDM_DEMO()){
                        if (qtyInDB>=3){
                            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                            break;
                        } else qtyInDB++;
                    }

                    // A second demo check re-counts the table before each row and stops, with a
                    // different message, once three are stored.
                    if (DMLicType.INSTANCE.getDM_DEMO()){
                        int artsQtyDB = EgaisArt.Companion.getQtyInDB();
                        if (artsQtyDB>=3){
                            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
                            break;
                        }
                    }

                    // With limit -1, a row ending in empty fields still has all fifteen positions;
                    // a shorter row throws and is reported.
                    String[] values = line.split(";",-1);
                    // Fields 0 and 1 are not stored.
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

                    // The name has already passed through removeIncorrectSymbols; here "/n" and
                    // "/r" also become real line breaks.
                    egaisArt.setName(egaisArt.getName()
                            .replace("'", "\"")
                            .replace("/n","\n")
                            .replace("/r","\r"));

                    if (flagClean) {
                        egaisArt.insert();
                    }else {
                        egaisArt.insertOrUpdate();
                    }

                    curProgress++;
                    // Progress is reported every 1000 rows.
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
            SQLiteDatabase db = SQLiteDB.getInstance();
            db.execSQL("PRAGMA count_changes=false");
            db.execSQL("PRAGMA synchronous=OFF");

            //Пропускаем первую строку
            reader.readLine();
            String fisrtLine = reader.readLine();

            boolean flagClean = fisrtLine.equals("-");
            // Only "-" empties the table; rows are written with updateOrInsert in either mode.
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
                // The barcode is optional; a four-field row leaves the Client default.
                if (values.length>4) {
                    client.Barcode = values[4];
                }

                client.Name = client.Name.replace("'", "\"");
                client.updateOrInsert();

                curProgress++;
                // Progress is reported every 100 clients.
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
            SQLiteDatabase db = SQLiteDB.getInstance();
            db.execSQL("PRAGMA count_changes=false");
            db.execSQL("PRAGMA synchronous=OFF");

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

                // getById on a fresh instance decides, by id, between insert and update.
                if (wareHouse.getById(wareHouse.getId())==null) {
                    wareHouse.insert();
                }else {
                    wareHouse.update();
                }

                curProgress++;
                // Progress is reported after every warehouse, not in batches.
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
            SQLiteDatabase db = SQLiteDB.getInstance();
            db.execSQL("PRAGMA count_changes=false");//Чтобы не возвращать число затронутых функцией строк
            db.execSQL("PRAGMA synchronous=OFF");//Отключим синхронизацию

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
                Repository.INSTANCE.getSteps().saveStep(line);

                curProgress++;
                asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_steps), "" + curProgress));
                // A 10 ms pause per line, so 500 lines add five seconds.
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
            SQLiteDatabase db = SQLiteDB.getInstance();
            db.execSQL("PRAGMA count_changes=false");//Чтобы не возвращать число затронутых функцией строк
            db.execSQL("PRAGMA synchronous=OFF");//Отключим синхронизацию

            //Пропускаем первую строку
            reader.readLine();

            //Определяем режим загрузки - при '-' очищаем книгу, указанную в следующей строке
            String firstLineWithBookId = reader.readLine();
            boolean flagCleanSelectedOnly = firstLineWithBookId.equals("-");
            if (flagCleanSelectedOnly){//Очищаем книгу, идентификатор которой во втором поле строки
                // A line with a single field throws here, before any element is read.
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
                // Each element line goes to the repository unparsed.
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
            SQLiteDatabase db = SQLiteDB.getInstance();
            db.execSQL("PRAGMA count_changes=false");//Чтобы не возвращать число затронутых функцией строк
            db.execSQL("PRAGMA synchronous=OFF");//Отключим синхронизацию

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
            SQLiteDatabase db = SQLiteDB.getInstance();
            db.execSQL("PRAGMA count_changes=false");//Чтобы не возвращать число затронутых функцией строк
            db.execSQL("PRAGMA synchronous=OFF");//Отключим синхронизацию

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

            // The demo cap counts lines read, empty ones included, and ignores what is already
            // stored: three lines are taken and the fourth shows the toast and stops.
            while ((line = reader.readLine()) != null) {
                if (DMLicType.INSTANCE.getDM_DEMO()){

                    if (qtyViewed>=3){
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_bc_load));
                        break;
                    }
                    qtyViewed++;
                }

                // Blank lines are skipped, but under demo each has already used up one of the
                // three lines.
                if (!CommonExtKt.javaNullOrEmpty(line)) {
                    String[] values = line.split(";", -1);

                    String id = values[0];
                    String numWrite = values[1];
                    Barcode barcode = new Barcode();
                    barcode.Barcode = values[2];
                    barcode.Name = values[3];
                    try {
                        // Decimal commas become points, so "0,5" gives 0.5. An unparsable factor
                        // falls back to 1 with a message, and the row is still saved.
                        String quantStr = values[4].replace(",", ".");
                        quantStr = quantStr.replace(",", ".");
                        barcode.Quant = Float.parseFloat(quantStr);
                    } catch (Exception e) {
                        barcode.Quant = 1;
                        asynctask.showProgress("Ошибка при чтении количества" + e.getMessage());
                        e.printStackTrace();
                    }
                    barcode.ArtID = values[5];
                    // parseInt has no fallback: a non-numeric flag throws into the outer catch and
                    // ends the file.
                    barcode.useSN = Integer.parseInt(values[6]);

                    // After "-" a plain insert is used; otherwise updateOrInsert, keyed by the
                    // barcode text.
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

                    // A plain insert after "-", insertOrUpdate otherwise.
                    if (flagClean) {
                        cell.insert();
                    } else {
                        cell.insertOrUpdate();
                    }

                    curProgress++;
                    // Progress is reported every 100 cells.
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
        // Two header lines are skipped and there is no mode line, so the table is emptied on every
        // load. Rows are 0 and 1 unused, 2 display name, 3 login, 4 password, 5 admin flag, and an
        // optional 6 article-editing flag. Returns true once at least one row has been handed on.
        boolean isResult = false;
        try {
            //Пропускаем первые две строки
            reader.readLine();
            reader.readLine();

            // Cleared before any row is read. A file with no rows, or whose first row fails,
            // leaves the table empty and returns false, which makes the callers insert the
            // administrator fallback.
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
                // A six-field row gets true; with a seventh field present, its value decides.
                user.IsNewArt = values.length < 7 || CommonExtKt.toBooleanSafety(values[6]);

                // checkUser receives each parsed user; this method issues no insert of its own.
                user.checkUser();//Проверяем пользователя
                curProgress++;
                asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_users), ""+curProgress));
                isResult = true;
                // Set on every row handed to checkUser; nothing in this method reads it back.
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
            // The count only sizes the list's initial capacity; it neither limits nor checks how
            // many lines follow.
            List<BCTemplate> bcTemplateList = new ArrayList<>(CommonExtKt.toIntSafety(intStr, true));
            while ((line=reader.readLine()) != null) {
                try {
                    // A line the BCTemplate constructor rejects is reported and left out; the rest
                    // still load.
                    bcTemplateList.add(new BCTemplate(line));
                    curProgress++;
                }catch (Exception e){
                    asynctask.showProgress("Ошибка загрузки строки "+line);
                    e.printStackTrace();
                }
            }
            BCTemplatesCore templatesCore = new BCTemplatesCore();
            // Runs even when every line failed, so the stored templates can end up empty.
            templatesCore.clear();
            templatesCore.addAll(bcTemplateList);
            templatesCore.save();
            asynctask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_bctemplates), ""+curProgress));
        } catch(Exception e){
            asynctask.showProgress("Ошибка при считывании файла " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ---- 5: merged from LoadHelper.5.java ----

    public static void loadArtsFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        // Reads DMArt elements and stores each article with its barcodes. checkDoc true means
        // plain inserts. False means records flagged as marked are deleted and the rest are
        // updated or inserted. asyncTask may be null, and progress is then skipped; a null stream
        // does nothing.
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
                SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");

                // InputStreamReader without a charset decodes the XML in the platform default
                // charset.
                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                // The stored count seeds the demo cap checked below.
                int qtyArts = Art.Companion.getQtyInDB();
                if (DMLicType.INSTANCE.getDM_DEMO() & qtyArts >= 5) {
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                    return;
                }
                int countLoadedArts = 0;

                // eventType is refreshed only by next() at the bottom, so the loop ends when that
                // call reaches END_DOCUMENT.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        String tagName = xpp.getName();

                        // parseArtItem moves the parser to the matching DMArt end tag, so the
                        // next() below steps past the whole element.
                        if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMArt")) {
                            try {
                                Art art = parseArtItem(xpp, tagName);
                                // The label lets the demo cap skip saving this article with break
                                // saveArt while parsing carries on. Each later article shows the
                                // toast again.
                                saveArt:
                                if (art != null) {
                                    if (DMLicType.INSTANCE.getDM_DEMO()) {
                                        // Starting from the stored count, articles are saved while
                                        // the count is below 3, so with an empty table three are
                                        // saved.
                                        if (qtyArts >= 3) {
                                            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                            break saveArt;
                                        }
                                        ++qtyArts;
                                    }
                                    if (checkDoc) art.insert();
                                    else {
                                        if (art.isMark()) art.delete();
                                        else art.updateOrInsert();
                                    }
                                    countLoadedArts++;
                                    if ((countLoadedArts % 1000) == 0 && asyncTask != null)
                                        asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + countLoadedArts));

                                    if (art.getBarcodes() != null)
                                        for (Barcode barcode : art.getBarcodes()) {
                                            // Checked per barcode after the article has counted
                                            // itself, and it returns from the whole method. With
                                            // an empty table, articles one and two save their
                                            // barcodes. Article three is saved, bringing the count
                                            // to 3, and if it has barcodes the method returns
                                            // before the first one, skipping the final progress.
                                            if ((DMLicType.INSTANCE.getDM_DEMO()) && (qtyArts >= 3)) {
                                                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                                return;
                                            }
                                            // The barcode's ArtID is reset from the article's
                                            // final id, replacing whatever parseBarcodeItem set
                                            // when the id may not yet have been read.
                                            barcode.ArtID = art.getId();
                                            if (checkDoc) barcode.insert();
                                            else {
                                                if (barcode.IsMark) barcode.delete();
                                                else barcode.updateOrInsert();
                                            }
                                        }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (ex instanceof SOAPException)
                                    AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), SOAP.Companion.parseErrorString(ex.getMessage()));
                                else
                                    AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), ex.getMessage());
                            }
                        }
                        eventType = xpp.next();
                    } catch (Exception ex) {
                        // Read or parse errors outside a single art are shown as a toast, and the
                        // load stops.
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_get_from_server_error) + "\r\n" + ex);
                        break;
                    }
                }

                //Обновляем прогресс
                if (asyncTask != null)
                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + countLoadedArts));
            } catch (Exception e) {
                // Errors outside the event loop, such as creating the parser, are only printed.
                e.printStackTrace();
            }
        }
    }

    public static void loadEgaisArtsFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        // Same flow as loadArtsFromServer for DMArtEgais elements, with a demo cap of five instead
        // of three and no barcodes. asyncTask is used for progress without a null check.
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
                SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int qtyArts = EgaisArt.Companion.getQtyInDB();
                //DEMO
                if (DMLicType.INSTANCE.getDM_DEMO() & qtyArts >= 5) {
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_egais_load));
                    return;
                }
                int countLoadedArts = 0;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        String tagName = xpp.getName();

                        if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMArtEgais")) {
                            EgaisArt art = parseEgaisArtItem(xpp, tagName);
                            saveArt:
                            if (art != null) {
                                // Starting from the stored count, elements are saved while the
                                // count is below 5; later ones show the toast and are skipped, and
                                // parsing continues.
                                if (DMLicType.INSTANCE.getDM_DEMO()) {
                                    //DEMO
                                    if (qtyArts >= 5) {
                                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_egais_load));
                                        break saveArt;
                                    }
                                    ++qtyArts;
                                }
                                // checkDoc true gives a plain insert. Otherwise marked records are
                                // deleted and the rest go through insertOrUpdate.
                                if (checkDoc) art.insert();
                                else{
                                    if (art.isMark()) art.delete();
                                    else art.insertOrUpdate();
                                }

                                countLoadedArts++;
                                if ((countLoadedArts % 1000) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts_egais), "" + countLoadedArts));
                            }
                        }
                        eventType = xpp.next();
                    } catch (Exception ex) {
                        // Errors are shown as a toast, and the loop keeps going unless reading failed.
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_get_from_server_error) + "\r\n" + ex);
                        if (ex instanceof IOException || ex instanceof XmlPullParserException) break;
                    }
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts_egais), "" + countLoadedArts));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void loadEgaisMarksFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        // Reads DMMarkEgais elements into LocalMark records, each an EGAIS article id with a mark.
        // Every parsed mark is stored with updateOrInsert, whatever checkDoc says; the demo cap is
        // five. asyncTask is used without a null check.
        if (inputStream != null) {

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
                SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int qtyMarks = LocalMark.Companion.getQtyInDB();
                //DEMO
                if (DMLicType.INSTANCE.getDM_DEMO() & qtyMarks >= 5) {
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_marks_egais_load));
                    return;
                }
                int countLoadedMarks = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        String tagName = xpp.getName();

                        if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMMarkEgais")) {
                            LocalMark mark = parseEgaisMarkItem(xpp, tagName);
                            saveMark:
                            if (mark != null) {
                                if (DMLicType.INSTANCE.getDM_DEMO()) {
                                    //DEMO
                                    if (qtyMarks >= 5) {
                                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_marks_egais_load));
                                        break saveMark;
                                    }
                                    ++qtyMarks;
                                }
                                // Saved with updateOrInsert, so a mark already present is updated
                                // rather than duplicated; progress is reported every 1000.
                                mark.updateOrInsert();
                                countLoadedMarks++;
                                if ((countLoadedMarks % 1000) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_marks_egais), "" + countLoadedMarks));
                            }
                        }
                        eventType = xpp.next();
                    } catch (Exception ex) {
                        // A failure while reading or saving a mark is shown as a toast, and the
                        // loop keeps going unless reading failed.
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_egais_mark_insert_to_base_error) + "\r\n" + ex);
                        if (ex instanceof IOException || ex instanceof XmlPullParserException) break;
                    }
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_marks_egais), "" + countLoadedMarks));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static boolean loadUsersFromServer(InputStream inputStream, DMAsyncTask asyncTask) {
        // Builds users from DMUser elements and stores each with insert at its closing tag; the
        // table is not cleared here. Returns true once at least one user was stored, including
        // when a later parse error ends the loop.
        boolean success = false;
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                // An initial object receives any child tags that appear before the first DMUser
                // start.
                User user = new User();
                int countUsers = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (tagName.equals("DMUser")) {
                                user = new User();
                            } else if (tagName.equals("DMLogin")) {
                                user.Login = xpp.nextText().trim();
                            } else if (tagName.equals("DMName")) {
                                user.UserName = xpp.nextText().trim();
                            } else if (tagName.equals("DMPass")) {
                                user.Password = xpp.nextText().trim();
                            } else if (tagName.equals("DMIsAdmin")) {
                                String value = xpp.nextText().trim();
                                // Only "true" or "1" give true; "TRUE" or "yes" give false.
                                user.IsAdmin = value.equals("true") || value.equals("1");
                            } else if (tagName.equals("DMEnableEditArts")) {
                                String value = xpp.nextText().trim();
                                user.IsNewArt = value.equals("true") || value.equals("1");
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tagName.equals("DMUser")) {
                                user.insert();
                                countUsers++;
                                // at least one user has been saved
                                success = true;
                                if ((countUsers % 10) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_users), "" + countUsers));
                                // The object is cleared after insert and then replaced at the next
                                // DMUser start.
                                user.ClearData();
                            }
                            break;
                    }
                    eventType = xpp.next();
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_users), "" + countUsers));
            } catch (Exception e) {
                // Any exception returns the flag as it stood; users already inserted remain.
                return success;
            }
        }
        return success;
    }

    public static void loadClientsFromServer(InputStream inputStream, DMAsyncTask asyncTask) {
        // Each DMClient element is parsed by Client.parseSOAPItem and stored with a plain insert,
        // with no check for existing ids. Progress is reported every 100, and asyncTask is used
        // without a null check.
        if (inputStream != null) {
            try {
                SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
                SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int countLoadedClients = 0;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();

                    if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMClient")) {
                        Client client = Client.parseSOAPItem(xpp, tagName);
                        if (client != null) {
                            client.insert();
                            countLoadedClients++;
                            if ((countLoadedClients % 100) == 0)
                                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_clients), "" + countLoadedClients));
                        }
                    }
                    eventType = xpp.next();
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_clients), "" + countLoadedClients));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadCellsFromServer(InputStream inputStream, DMAsyncTask asyncTask, boolean checkDoc) {
        // Builds cells from DMCell elements and saves each at its closing tag: a plain insert when
        // checkDoc is true, insertOrUpdate otherwise. asyncTask is used without a null check.
        if (inputStream != null) {
            try {
                SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
                SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                Cell cell = new Cell();

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int countLoadedCells = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (tagName.equals("DMCell")) {
                                cell = new Cell();
                            } else if (tagName.equals("DMBarcode")) {
                                // The barcode keeps its text untrimmed, while the name is trimmed.
                                cell.setBarcode(xpp.nextText());
                            } else if (tagName.equals("DMCellName")) {
                                cell.setName(xpp.nextText().trim());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tagName.equals("DMCell")) {
                                if (checkDoc) cell.insert();
                                else cell.insertOrUpdate();
                                // ClearData empties the object after saving; a new Cell is also
                                // created at each DMCell start.
                                cell.ClearData();
                                countLoadedCells++;
                                if ((countLoadedCells % 100) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_cells), "" + countLoadedCells));
                            }
                            break;
                    }
                    eventType = xpp.next();
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_cells), "" + countLoadedCells));
            } catch (Exception e) {
                // Errors show a dialog naming this loader; cells saved before the error remain.
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), "LoadCellsFromServer" + "\r\n" + e.getMessage());
            }
        }
    }

    public static void loadTemplatesFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        // There is no null check on the stream: null makes the reader constructor throw, which
        // lands in the catch and shows a load error.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();
            int templateLoadCounter = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xpp.getName();

                if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMTemplate")) {
                    Template template = Template.Companion.parseSOAPItem(xpp, tagName);
                    if (template != null) {
                        // For a new load the template is inserted and its document views added;
                        // otherwise insertOrUpdate runs and the views are updated. The label is
                        // added in both branches.
                        if (checkDoc) {
                            template.insert();

                            for (DocView docView : template.getDocViewList()) {
                                docView.add();
                            }
                            if (template.getLabel() != null) {
                                template.getLabel().add();
                            }
                        } else {
                            template.insertOrUpdate();
                            for (DocView docView : template.getDocViewList()) {
                                docView.update();
                            }
                            if (template.getLabel() != null) {
                                template.getLabel().add();
                            }
                        }
                        // Counts only templates that parsed to non-null, and progress is reported
                        // after every one.
                        templateLoadCounter++;
                        //Обновляем прогресс
                        asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_templates), "" + templateLoadCounter));
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_error), e.getMessage());
        }
    }

    public static void loadTemplatesEgaisOptFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        // Same event loop for DMTemplate_EGAIS elements, without views or labels; checkDoc again
        // chooses insert or insertOrUpdate.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();
            int tempOptLoadCounter = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xpp.getName();

                if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMTemplate_EGAIS")) {
                    TemplateEgaisOpt tempOpt = TemplateEgaisOpt.Companion.parseSOAPItem(xpp, tagName);
                    if (tempOpt != null) {
                        if (checkDoc) {
                            tempOpt.insert();
                        } else {
                            tempOpt.insertOrUpdate();
                        }
                        tempOptLoadCounter++;
                        //Обновляем прогресс
                        asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_templates_egais_opt), "" + tempOptLoadCounter));
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_error), e.getMessage());
        }
    }

    // ---- 6: merged from LoadHelper.6.java ----

    public static IsNewData isNewDataOnServer(InputStream isAnswer) {
        // Fields missing from the answer keep the defaults of a new IsNewData. That is also what a
        // null stream returns; after a parse error the flags read so far are returned.
        IsNewData result = new IsNewData();

        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));
                int eventType = xpp.getEventType();

                String s;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    s = xpp.getName();

                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:

                            if (s.equals("DMClearArts")) {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case, so "1" counts as false here, unlike the user flags in
                                // loadUsersFromServer.
                                result.needClearArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearEgaisArts")) {
                                result.needClearEgaisArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearCells")) {
                                result.needClearCells = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearTemplates")) {
                                result.needClearTemplates = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearTemplates_EGAIS")) {
                                result.needClearTemplatesEgaisOpt = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearUsers")) {
                                result.needClearUsers = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearDocs")) {
                                result.needClearDocs = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearClients")) {
                                result.needClearClients = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearUnits")) {
                                result.needClearUnits = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewArts")) {
                                result.hasNewArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewCells")) {
                                result.hasNewCells = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewTemplates")) {
                                result.hasNewTemplates = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewTemplates_EGAIS")) {
                                result.hasNewTemplatesEgaisOpt = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewUsers")) {
                                result.hasNewUsers = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewDocs")) {
                                result.hasNewDocs = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewClients")) {
                                result.hasNewClients = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewUnits")) {
                                result.hasNewUnits = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewEgaisArts")) {
                                result.hasNewEgaisArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNeedCheckFTP")) {
                                result.needCheckFTP = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearWarehouses")) {
                                result.needClearWarehouses = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewWarehouses")) {
                                result.hasNewWarehouses = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearEgaisMarks")) {
                                result.needClearEgaisMarks = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewEgaisMarks")) {
                                result.hasNewEgaisMarks = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearSteps")) {
                                // DMClearSteps and DMNewSteps fill the DocSteps fields, not fields
                                // named after steps alone.
                                result.needClearDocSteps = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewSteps")) {
                                result.hasNewDocSteps = Boolean.parseBoolean(xpp.nextText().trim());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public static void loadUnitsFromServer(InputStream isAnswer, DMAsyncTask dmAsyncTask) {
        // A single Unit object collects DMUnitName and DMUnitID, is inserted at each DMUnit
        // closing tag, and is then cleared for the next unit.
        if (isAnswer != null) {
            try {
                SQLiteDB.getInstance().execSQL("PRAGMA count_changes=false");
                SQLiteDB.getInstance().execSQL("PRAGMA synchronous=OFF");
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                Unit unit = new Unit();
                String s;

                int count = 0;
                xpp.setInput(new InputStreamReader(isAnswer));
                int eventType = xpp.getEventType();
                boolean is_DMUnit;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    s = xpp.getName();
                    // Reset on every event, so only the DMUnit end tag triggers a save.
                    is_DMUnit = false;
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("DMUnitName")) {
                                unit.Name = xpp.nextText().trim();
                            } else if (s.equals("DMUnitID")) {
                                unit.ID = xpp.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // единица сохраняется по закрывающему тегу
                            if (s.equals("DMUnit")) {
                                is_DMUnit = true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    // Progress is reported every 10 units and once more at the end.
                    if (is_DMUnit) {
                        unit.insert();
                        count++;
                        if (count % 10 == 0) {
                            dmAsyncTask.showProgress(String.format(
                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_units),
                                    String.valueOf(count)));
                        }
                        unit.ClearData();
                    }
                    eventType = xpp.next();
                }
                dmAsyncTask.showProgress(String.format(
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_units),
                        String.valueOf(count)));
            } catch (Exception e) {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
                e.printStackTrace();
            }

        }
    }

    public static IsNewData loadDocsFromServer(InputStream isAnswer) {
        // The two-argument version catches its own errors, so this catch only guards what escapes
        // it; progress is off because the task is null.
        IsNewData result = new IsNewData();

        try {
            result = loadDocsFromServer(isAnswer, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized IsNewData loadDocsFromServer(InputStream isAnswer, DMAsyncTask dmAsyncTask) {
        // Handles each DMDocHead. A marked document that exists locally is deleted; any other is
        // updated or inserted with its views and label, and its rows and EGAIS articles may then
        // be fetched by further SOAP calls. The result records whether documents were added,
        // updated or deleted and whether any is important.
        IsNewData result = new IsNewData();

        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                Doc _doc;
                String s;
                int count = 0;
                xpp.setInput(new InputStreamReader(isAnswer));
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    s = xpp.getName();

                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("DMDocHead")) {
                                // начали парсить документ
                                _doc = Doc.Companion.parseSOAPItem(xpp, s);

                                // A null from parseSOAPItem skips the element silently.
                                if (_doc != null) {
                                    try {
                                        // The outID decides between update and insert.
                                        Doc oldDoc = Doc.Companion.getByOutID(_doc.getOutID());
                                        if (!_doc.isMark()) {
                                            if (oldDoc != null) {
                                                // A stored document still marked New stays New; any
                                                // other stored state becomes Updated.
                                                if (oldDoc.isNew() != Enums.IsNewDoc.New) {
                                                    _doc.setNew(Enums.IsNewDoc.Updated);
                                                } else
                                                    _doc.setNew(Enums.IsNewDoc.New);
                                                // The net effect of these three steps is that ok
                                                // ends equal to isLoaded(). Old ok true and not
                                                // loaded gives false; old ok false and loaded gives
                                                // true.
                                                _doc.setOk(oldDoc.isOk());

                                                if (_doc.isOk() && !_doc.isLoaded())
                                                    _doc.setOk(false);
                                                if (_doc.isLoaded())
                                                    _doc.setOk(true);

                                                // After the update, every view of the template is
                                                // re-pointed at the document's row id and updated.
                                                _doc.update();
                                                // Обновление шаблона вью документа
                                                for (DocView view : _doc.getTemplate().getDocViewList()) {
                                                    view.setDocId(_doc.getRowID());
                                                    view.update();
                                                }
                                                result.wasUpdatedDocs = true;
                                            } else {
                                                // New document: ok follows isLoaded(), the state is
                                                // New, it is not local, and its filter is AllData.
                                                _doc.setOk(_doc.isLoaded());
                                                _doc.setNew(Enums.IsNewDoc.New);
                                                _doc.setLocal(false);
                                                _doc.setFilter(Enums.DMDocFilters.AllData);
                                                _doc.insert();
                                                // The row id is read back as the last id in docs, so
                                                // nothing else may insert into docs between the
                                                // insert above and this call.
                                                _doc.setRowID(SQLExtKt.toSql(Integer.valueOf(SQLQuery.getLastID("docs"))));

                                                // Leftover views and labels under this row id are
                                                // deleted before the new ones are added, so a reused
                                                // row id does not collect duplicates.
                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM doc_view WHERE docId = " + _doc.getRowID());

                                                //Вставка шаблона вью документа
                                                for (DocView view : _doc.getTemplate().getDocViewList()) {
                                                    view.setDocId(_doc.getRowID());
                                                    view.add();
                                                }

                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM doc_label WHERE docId = '" + _doc.getRowID() + "'");

                                                // Вставка шаблона заголовка
                                                DocLabel docLabel = _doc.getTemplate().getLabel();
                                                if (docLabel != null) {
                                                    docLabel.setDocId(_doc.getRowID());
                                                    docLabel.add();
                                                }

                                                result.wasAddedDocs = true;
                                            }
                                            // Once any document is important, the flag stays true
                                            // for the rest of the answer.
                                            if (_doc.isImportant() && !result.hasImportant)
                                                result.hasImportant = true;
                                            // checkDetails runs before getHasTaskInsert and
                                            // getHasTaskSelect are consulted below.
                                            _doc.checkDetails();

                                            // Если необходимо, то загружаем строки после загрузки документа
                                            boolean loadRowsWithDoc = DMSettings.LoadRowsWithDoc;
                                            // Under the DM_ONLINE_LITE licence flag, a document
                                            // with insert or select tasks does not reload its
                                            // rows, even when LoadRowsWithDoc is on.
                                            if (DMLicType.INSTANCE.getDM_ONLINE_LITE() &&
                                                    (_doc.getHasTaskInsert() || _doc.getHasTaskSelect()))
                                            // В DM Online Lite при наличии заданий строки с сервера не грузим
                                            {
                                                loadRowsWithDoc = false;
                                            }

                                            if (loadRowsWithDoc) {
                                                String docID = _doc.getOutID();
                                                // Only rows with no collected quantity are removed,
                                                // since IFNULL treats a missing quantity as 0, so
                                                // rows with collected quantities survive the reload.
                                                // sqlEscapeString quotes the outID.
                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM docSelectTask WHERE docID=" + DatabaseUtils.sqlEscapeString(docID) + " AND IFNULL(selectedQty,0) = 0");
                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM docInsertTask WHERE docID=" + DatabaseUtils.sqlEscapeString(docID) + " AND IFNULL(selectedQty,0) = 0");

                                                // Select rows first, then insert rows, each into its
                                                // own table.
                                                SOAP.GetDocRows(_doc, "GetDocRowsSelect", "docSelectTask");
                                                SOAP.GetDocRows(_doc, "GetDocRowsInsert", "docInsertTask");
                                            }

                                            // Если егаис, то добавим загрузку ЕГАИС-Артикулов
                                            if (DMLicType.INSTANCE.getDM_EGAIS() & _doc.getTemplate().getUseEgais()) {
                                                // Runs only when the licence has EGAIS and the
                                                // template uses it; both sides of & are evaluated.
                                                SOAP.GetDocArtsEgais(_doc.getOutID());
                                            }
                                        } else if (oldDoc != null) {
                                            // A marked document that does not exist locally is
                                            // simply counted.
                                            result.wasDeletedDocs = true;
                                            _doc.delete(false);
                                        }
                                        // обновление на экране текущее количество загруженных документов
                                        count++;
                                        // count rises for every parsed header, so deleted and
                                        // skipped documents are included.
                                        if (dmAsyncTask != null) {
                                            dmAsyncTask.showProgress(String.format(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_docs),
                                                    String.valueOf(count)));
                                        }
                                    } catch (Exception e) {
                                        // Errors for one document are shown, and parsing moves on
                                        // to the next.
                                        e.printStackTrace();
                                        if (e instanceof SOAPException)
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    SOAP.Companion.parseErrorString(e.getMessage()));
                                        else
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    e.getMessage());
                                    }
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    public static IsNewData loadDocsEgaisOpt(InputStream isAnswer) {
        // Same flow as loadDocsFromServer, for DMDocHead_EGAIS elements of DocEgaisOpt, without
        // views, labels or progress.
        IsNewData result = new IsNewData();

        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String s = xpp.getName();

                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("DMDocHead_EGAIS")) {
                                // начали парсить документ
                                DocEgaisOpt _doc = DocEgaisOpt.Companion.parseSOAPItem(xpp, s);
                                if (_doc != null) {
                                    try {
                                        DocEgaisOpt oldDoc = DocEgaisOpt.Companion.getByOutID(_doc.getOutID());

                                        if (!_doc.isMark()) {
                                            if (oldDoc != null) {
                                                if (oldDoc.isNew() != Enums.IsNewDoc.New)
                                                    _doc.setNew(Enums.IsNewDoc.Updated);
                                                else
                                                    _doc.setNew(Enums.IsNewDoc.New);
                                                // Starts from the stored ok flag. Leaving quarantine
                                                // sets it false, entering quarantine sets it true,
                                                // and otherwise it is kept.
                                                _doc.setOk(oldDoc.isOk());
                                                if (oldDoc.isQuarantine() && !_doc.isQuarantine())
                                                    _doc.setOk(false);
                                                if (!oldDoc.isQuarantine() && _doc.isQuarantine())
                                                    _doc.setOk(true);

                                                _doc.update();

                                                result.wasUpdatedDocs = true;
                                            } else {
                                                _doc.setOk(_doc.isLoaded());
                                                _doc.setNew(Enums.IsNewDoc.New);
                                                _doc.setLocal(false);
                                                // The filter comes from the EGAIS template by id,
                                                // not from AllData.
                                                _doc.setFilter(TemplateEgaisOpt.Companion.getFilterByID(_doc.getTemplate().getId()));
                                                _doc.insert();
                                                result.wasAddedDocs = true;
                                            }

                                            _doc.checkDetails();

                                            // Если необходимо, то загружаем строки после загрузки документа
                                            boolean loadRowsWithDoc = DMSettings.LoadRowsWithDoc;
                                            // Under the DM_ONLINE_LITE licence flag, a document
                                            // with a select task keeps its local rows.
                                            if (DMLicType.INSTANCE.getDM_ONLINE_LITE() &&
                                                    _doc.getHasTaskSelect())
                                            // В DM Online Lite при наличии задания на подбор строки с сервера не грузим
                                            {
                                                loadRowsWithDoc = false;
                                            }

                                            if (loadRowsWithDoc) {
                                                // The task tables are cleared through the document
                                                // before the select rows and EGAIS articles are
                                                // fetched again.
                                                _doc.clearTaskTables();
                                                SOAP.GetDocRows(_doc, "GetDocRowsSelect", _doc.getTableTasksSelect());
                                                SOAP.GetDocArtsEgais(_doc.getOutID());
                                            }
                                        } else if (oldDoc != null) {
                                            result.wasDeletedDocs = true;
                                            _doc.delete(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (e instanceof SOAPException)
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    SOAP.Companion.parseErrorString(e.getMessage()));
                                        else
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    e.getMessage());
                                    }
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    public static Doc parseResponseCreateDoc(InputStream isAnswer, boolean bInsertDoc) {
        // Returns the first document parsed from a CreateDocResponse element, marked not ok,
        // Updated, not local and filtered to Selected. With bInsertDoc it is also stored with its
        // views and label. Returns null for a null stream, when no such element parses, or on
        // error.
        Doc _doc;
        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String s = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("CreateDocResponse")) {
                                try {
                                    // начали парсить документ
                                    _doc = Doc.Companion.parseSOAPItem(xpp, s);
                                    if (_doc != null) {
                                        _doc.setOk(false);
                                        _doc.setNew(Enums.IsNewDoc.Updated);
                                        _doc.setLocal(false);
                                        _doc.setFilter(Enums.DMDocFilters.Selected);
                                        if (bInsertDoc) {
                                            _doc.insert();
                                            // The row id is read back as the last id in docs, as
                                            // in loadDocsFromServer.
                                            _doc.setRowID(SQLExtKt.toSql(Integer.valueOf(SQLQuery.getLastID("docs"))));

                                            SQLiteDB.getInstance()
                                                    .execSQL("DELETE FROM doc_view WHERE docId = " + _doc.getRowID());

                                            //Вставка шаблона вью документа
                                            for (DocView view : _doc.getTemplate().getDocViewList()) {
                                                view.setDocId(_doc.getRowID());
                                                view.add();
                                            }

                                            SQLiteDB.getInstance()
                                                    .execSQL("DELETE FROM doc_label WHERE docId = '" + _doc.getRowID() + "'");

                                            // Вставка шаблона заголовка
                                            DocLabel docLabel = _doc.getTemplate().getLabel();
                                            if (docLabel != null) {
                                                docLabel.setDocId(_doc.getRowID());
                                                docLabel.add();
                                            }
                                        }
                                        // Returning here ends parsing at the first usable
                                        // document.
                                        return _doc;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (e instanceof SOAPException)
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                SOAP.Companion.parseErrorString(e.getMessage()));
                                    else
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                e.getMessage());
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static DocEgaisOpt parseResponseCreateDocEgaisOpt(InputStream isAnswer, boolean bInsertDoc) {
        // Same as parseResponseCreateDoc for CreateDoc_EGAISResponse, with filter AllData and no
        // views or labels. Unlike the other parsers here, it closes the stream in finally.
        DocEgaisOpt _doc;
        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String s = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("CreateDoc_EGAISResponse")) {
                                try {
                                    // начали парсить документ
                                    _doc = DocEgaisOpt.Companion.parseSOAPItem(xpp, s);
                                    if (_doc != null) {
                                        _doc.setOk(false);
                                        _doc.setNew(Enums.IsNewDoc.Updated);
                                        _doc.setLocal(false);
                                        _doc.setFilter(Enums.DMDocFilters.AllData);
                                        if (bInsertDoc)
                                            _doc.insert();
                                        return _doc;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (e instanceof SOAPException)
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                SOAP.Companion.parseErrorString(e.getMessage()));
                                    else
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                e.getMessage());
                                }
                            }
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path after the null check, including the early return with a
                // document.
                if (isAnswer != null) {
                    try {
                        isAnswer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
    // ---- 7: merged from LoadHelper.7.java ----

	public synchronized static void getDocRowsFromServer(BaseDocument baseDoc, InputStream inputStream, String table, List<SelectedArt> selectedArts) {		
		// Replaces the document's uncollected rows in table with the DMDocRow elements of the
		// answer. Each row is inserted at its closing tag, after taking the finished flag from a
		// matching entry in selectedArts.
		if(inputStream != null) {
			try{
				SQLiteDatabase db = SQLiteDB.getInstance();
				SelectedArt selectedArt = null;
				db.execSQL("PRAGMA count_changes=false");
				SQLiteDatabase db1 = SQLiteDB.getInstance();
				db1.execSQL("PRAGMA synchronous=OFF");

				// table is concatenated into the SQL, so callers must pass a plain table name.
				// Only rows without a collected quantity are deleted.
				String sql = "Delete from " + table + " where docID = ?" + " AND IFNULL(selectedQty,0) = 0"; // убираем все записи без собранного количества
				SQLiteDB.getInstance().execSQL(sql, new Object[]{baseDoc.getOutID()});

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				// Unlike most loops here, this one switches on the returned event and reads the
				// name inside each case.
				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();

							// Child tags must sit inside a DMDocRow. One that comes before it
							// meets a null selectedArt, and the exception ends the whole load.
							if (name.equals("DMDocRow")) {
								selectedArt = new SelectedArt();
								selectedArt.setTable(table);
							} else if (name.equals("DMBarcode")) {
								selectedArt.getBarcode().Barcode = parser.nextText();
							} else if (name.equals("DMSN")) {
								selectedArt.setSn(parser.nextText().trim());
							} else if (name.equals("DMArtID")) {
								selectedArt.getArt().setId(parser.nextText().trim());
							} else if (name.equals("DMQuant")) {
								selectedArt.setQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMLimit")) {
								selectedArt.setLimitQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMCell")) {
								selectedArt.getCell().setBarcode(parser.nextText().trim());
							} else if (name.equals("DMComment")) {
								selectedArt.setTaskComment(parser.nextText().trim());
							} else if (name.equals("DMPDFBarcode")) {
								String text = parser.nextText().trim();

								// isAssignableFrom is asked of the template's runtime class, so
								// the test holds when that class is exactly Template; an instance
								// of a subclass fails it. Marking documents also store the code as
								// the full marking barcode.
								if (baseDoc.getBaseTemplate().getClass().isAssignableFrom(Template.class) && ((Template) baseDoc.getBaseTemplate()).getMarkingSettings().isMarkingsDoc()) {
									selectedArt.getKiz().setFullBarcode(text);
								}
								// The PDF code is stored on the EGAIS part of every row, whatever
								// the template.
								selectedArt.getEgaisArt().setPdfBarcode(text);
							} else if (name.equals("DMPackID")) {
								selectedArt.setPack(parser.nextText().trim());
							} else if (name.equals("DMBoxPackID")) {
								selectedArt.setBoxPack(parser.nextText().trim());
							} else if (name.equals("DMPalletID")) {
								selectedArt.setPallet(parser.nextText().trim());
							} else if (name.equals("DMPrice")) {
								selectedArt.setPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMWeightTask")) {
								// parseFloat has no fallback, so a bad tolerance ends the load;
								// rows already inserted stay.
								selectedArt.setArtTolerance(Float.parseFloat(parser.nextText().trim()));
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								// переносим признак завершения из уже имеющейся строки задания
								for (SelectedArt art : selectedArts) {
									// The first entry with the same art id and PDF barcode
									// supplies the finished flag; rows without a match keep the
									// default.
									if (art.getArt().getId().equals(selectedArt.getArt().getId()) && art.getEgaisArt().getPdfBarcode().equals(selectedArt.getEgaisArt().getPdfBarcode())) {
										selectedArt.getArt().setFinished(art.getArt().isFinished());
										break;
									}
								}
								baseDoc.insertTask(selectedArt);
							}

							break;
					}

					intEventType = parser.next();
				}

			} catch (Exception e) {
				// Errors go to standard output only, and rows already inserted remain.
				System.out.println(e);
			}
		}
	}

	public static void loadDocEgaisRows(InputStream inputStream) {
		// Stores each DMArtEgais element of the answer with insertOrUpdate.
		if(inputStream != null) {
			try{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:{
							name = parser.getName();
							if (name.equals("DMArtEgais")) {
								EgaisArt item = parseEgaisArtItem(parser, name);
								if(item != null){
									// The demo check runs before each save and uses "more than
									// five": with five stored one more is saved, and with six the
									// method returns.
									if(DMLicType.INSTANCE.getDM_DEMO() && EgaisArt.Companion.getQtyInDB() > 5) {
										AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
										return;
									}

									item.insertOrUpdate();
								}

							}
							break;
						}

						case XmlPullParser.END_TAG:
							name = parser.getName();
							break;
					}

					intEventType = parser.next();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error) + "\r\n" + e);
			}
		}
	}

	public static boolean getResponseQuery(InputStream inputStream) {
		// Returns true when any "return" element's trimmed text is exactly "true"; once set it
		// stays set. A null stream or a parse error gives false.
		if(inputStream != null) {
			try{

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);
				boolean result = false;
				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							// & evaluates both sides, but getName is never null on START_TAG, so
							// the test does not throw.
							if (name != null & name.equals("return")){
								if (parser.nextText().trim().equals("true")) {
										result = true;
									}
								}
							break;
						}
						intEventType = parser.next();
				}
				return result;
			} catch (Exception e) {
			}
		}
		return false;
	}



	public static Art loadNewArtFromServer(InputStream inputStream) {
		// Builds an Art from DMArtName and DMArtID and returns it at the first Art closing tag,
		// with price 0 and updated set; nothing is stored. Returns null for a null stream, when no
		// Art closing tag appears, or when parsing fails.
		if(inputStream != null) {
			try{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				Art art = new Art();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							// The Art start tag needs no action because the object already exists.
							if (name != null & name.equals("Art")) {
							} else if (name != null & name.equals("DMArtName")) {
								art.setName(parser.nextText().trim());
							}
							else if (name != null & name.equals("DMArtID")) {
								art.setId(parser.nextText().trim());
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if (name != null & name.equals("Art")){
								art.setPrice(0);
								art.setUpdated(true);
								return art;
							}
							break;
					}
					intEventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<SelectedArt> loadOnArtScan(InputStream inputStream,  String barcode, boolean useEgais) {
		// Builds one SelectedArt per DMArtQueryItem element and stores nothing. Every item gets
		// the scanned barcode as both its barcode and its full barcode. Returns the list, possibly
		// empty, or null for a null stream or a parse error.
		if (inputStream != null) {
			try {
				ArrayList<SelectedArt> selectedArts = new ArrayList<>();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader isr = new InputStreamReader(inputStream);
				parser.setInput(isr);

				int intEventType = parser.getEventType();
				// An initial object with a selected quantity of 0, replaced at each item start.
				SelectedArt selectedArt = new SelectedArt();
				selectedArt.setSelectedQty(0);
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name.equals("DMArtQueryItem")) {
								selectedArt = new SelectedArt();
								selectedArt.setSelectedQty(0);
							} else if (name.equals("DMArtName")) {
								String artName = parser.nextText().trim();
								// With useEgais, the name and id are also copied into the EGAIS
								// part.
								if (useEgais)
									selectedArt.getEgaisArt().setName(artName);
								selectedArt.getArt().setName(artName);
							} else if (name.equals("DMArtID")) {
								String artId = parser.nextText().trim();
								if (useEgais)
									selectedArt.getEgaisArt().setId(artId);
								selectedArt.getArt().setId(artId);
							} else if (name.equals("DMMarkType")) {
								selectedArt.getArt().setMarkType(Enums.MarkType.getByValue(CommonExtKt.toIntSafety(parser.nextText().trim())));
							} else if (name.equals("DMArtPrice")) {
								selectedArt.getArt().setPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMArtDiscountPrice")) {
								selectedArt.getArt().setPriceDiscount(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
							} else if (name.equals("DMArtAttr1")) {
								selectedArt.getArt().setAttr1(parser.nextText().trim());
							} else if (name.equals("DMArtAttr2")) {
								selectedArt.getArt().setAttr2(parser.nextText().trim());
							} else if (name.equals("DMArtAttr3")) {
								selectedArt.getArt().setAttr3(parser.nextText().trim());
							} else if (name.equals("DMArtAttr4")) {
								selectedArt.getArt().setAttr4(parser.nextText().trim());
							} else if (name.equals("DMArtAttr5")) {
								selectedArt.getArt().setAttr5(parser.nextText().trim());
							} else if (name.equals("DMArtAttr6")) {
								selectedArt.getArt().setAttr6(parser.nextText().trim());
							} else if (name.equals("DMArtAttr7")) {
								selectedArt.getArt().setAttr7(parser.nextText().trim());
							} else if (name.equals("DMArtAttr8")) {
								selectedArt.getArt().setAttr8(parser.nextText().trim());
							} else if (name.equals("DMArtAttr9")) {
								selectedArt.getArt().setAttr9(parser.nextText().trim());
							} else if (name.equals("DMArtAttr10")) {
								selectedArt.getArt().setAttr10(parser.nextText().trim());
							} else if (name.equals("DMMeasureType")) {
								selectedArt.getArt().setMeasureType(Enums.MeasureType.getByCode(CommonExtKt.toIntSafety(parser.nextText().trim())));
							} else if (name.equals("DMMeasureName")) {
								selectedArt.getBarcode().Name = parser.nextText().trim();
							} else if (name.equals("DMMeasureK")) {
								// Parse failures fall back to 1 for the unit factor and to 0 for
								// the task and limit quantities, each with a toast.
								try {
									selectedArt.getBarcode().Quant = Float.parseFloat(parser.nextText().trim());
								}
								catch (Exception exp){
									selectedArt.getBarcode().Quant = 1;
									AlertInstruments.Companion.getInstance().showToast(exp + "");
								}
							} else if (name.equals("DMBarcodeUseSN")) {
								selectedArt.getBarcode().useSN = CommonExtKt.toIntSafety(parser.nextText().trim(), true);
							} else if (name.equals("DMTaskQnt")) {
								String text = parser.nextText().trim();
								try {
									selectedArt.setTaskQty(Float.parseFloat(text));
								}
								catch (Exception exp){
									selectedArt.setTaskQty(0);
									AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_parse_value) + " DMTaskQnt");
									exp.printStackTrace();
								}
							} else if (name.equals("DMLimitQnt")) {
								String text = parser.nextText().trim();
								try {
									selectedArt.setLimitQty(Float.parseFloat(text));
								}
								catch (Exception exp){
									selectedArt.setLimitQty(0);
									AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_parse_value) + " DMLimitQnt");
									exp.printStackTrace();
								}
							} else if (name.equals("DMUseSN")) {
								selectedArt.getArt().setUseSN(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if (name.equals("DMArtQueryItem")) {
								// The scanned barcode overrides any barcode text in the answer,
								// and the barcode's ArtID is taken from the item's article id.
								selectedArt.getBarcode().FullBarcode = barcode;
								selectedArt.getBarcode().Barcode = barcode;
								if (selectedArt.getArt() != null)
									selectedArt.getBarcode().ArtID = selectedArt.getArt().getId();
								// This break leaves the switch; no case follows it.
								selectedArts.add(selectedArt);
								break;
							}
					}
					intEventType = parser.next();
				}
				return selectedArts;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<SelectedArt> loadOnPalletScan(InputStream inputStream,  String strPallet, boolean useEgais) {
		// Defaults are kizIds 2 and restPack false, so with useEgais the pallet code goes to pack.
		return loadOnPalletScan(inputStream, strPallet, useEgais, 2, false);
	}

	public static ArrayList<SelectedArt> loadOnPalletScan(InputStream inputStream,  String strPallet, boolean useEgais, int kizIds, Boolean restPack) {

		// Builds one SelectedArt per DMArtQueryItemUPL, each marked as a pallet item, and stores
		// nothing. Where the scanned code goes: without EGAIS to pack; with EGAIS and restPack to
		// neither; with EGAIS and kizIds 1 or 3 to box pack; otherwise to pack. With useEgais, a
		// null restPack throws on unboxing and the method returns null.
		if(inputStream != null) {
			try{
				ArrayList<SelectedArt> selectedArts = new ArrayList<>();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name.equals("DMArtQueryItemUPL")) {
								// parseArtQueryItemUPL receives useEgais as its compact flag, so
								// the article's name and id then go to the EGAIS part.
								SelectedArt selectedArt = parseArtQueryItemUPL(parser,  name, useEgais);
								if(selectedArt != null){
									if (useEgais) {
										if(!restPack) {
											if(kizIds == 1 || kizIds == 3)
												selectedArt.setBoxPack(strPallet);
											else
												selectedArt.setPack(strPallet);
										}
									}
									else
										selectedArt.setPack(strPallet);

									selectedArt.setPalletArt(true);

									selectedArts.add(selectedArt);
								}
							}
							break;

						case XmlPullParser.END_TAG:
							name = parser.getName();
							break;
					}

					intEventType = parser.next();
				}
				return selectedArts;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static ArrayList<String> loadGetNewGroupDocRows(InputStream inputStream, Doc doc) {
		// Adds log rows from DMDocRow elements to the document's log tables and returns the group
		// ids of rows actually written. Rows are marked as sent and owned by "OutUser".
		boolean bLoaded = false;
		ArrayList<String> rowIds = new ArrayList<>();
		try {
			if (inputStream != null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG: {
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								SelectedArt docRec = parseDocRecItem(parser, name);
								if (docRec != null) {
									// Set for any parsed row, so the sound plays even if every
									// insert was refused.
									bLoaded = true;
									docRec.setSend(true);
									// "Select" maps to DocSelectLog, and any other DMTable value
									// to DocInsertLog.
									docRec.setTable(docRec.getTable().equals("Select") ? "DocSelectLog" : "DocInsertLog");
									docRec.setUsername("OutUser");
									// A negative quantity with a PDF barcode is stored as a
									// deleted row, and only if its group id is not stored yet;
									// errors there are printed and skipped.
									if (docRec.getQty() < 0 && !CommonExtKt.javaNullOrEmpty(docRec.getEgaisArt().getPdfBarcode())) {
										docRec.setDeleted(true);
										try {
											// -1 means nothing was written, so that id is not
											// returned.
											int i = Doc.Companion.insertGroupLogIfGrouIdNotExist(docRec, doc.getOutID(), doc.getTemplate().getUseEgais());
											if (i != -1)
												rowIds.add(docRec.getOutGroupRowId());
										}
										catch (Exception exp){
											exp.printStackTrace();
										}
									} else {
										int i = Doc.Companion.insertGroupLog(docRec, doc.getOutID(), doc.getTemplate().getUseEgais());
										if (i != -1)
											rowIds.add(docRec.getOutGroupRowId());
									}
								}
							}
							break;
						}
					}
					intEventType = parser.next();
				}
				if (bLoaded) {
					SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		// On error, the ids gathered so far are returned.
		return rowIds;
	}

	public static Boolean loadSelectedQtyGroupDocRows(InputStream inputStream, Doc doc) {
		// Updates the collected quantities of the document's task rows from DMDocRow elements, and
		// stores the last row's date as the group request time. Returns true on success, including
		// when no rows came, and false on any error, in which case the stored time is not updated.
		boolean bLoaded = false;
		try {
			if (inputStream != null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				ArrayList<SelectedArt> docRecs = new ArrayList<>();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG: {
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								SelectedArt docRec = parseDocRecItem(parser, name);

								if (docRec != null) {
									// The date must match yyyy-MM-dd'T'HH:mm:ss and is read in the
									// device time zone. Each row overwrites the previous value, so
									// the last one wins; a missing or differently shaped date
									// throws and the method returns false.
									doc.setGroupLastRequestDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(docRec.getDate()).getTime());
									docRec.setSend(true);
									// "Select" maps to DocSelectTask and anything else to
									// DocInsertTask.
									docRec.setTable(docRec.getTable().equals("Select") ? "DocSelectTask" : "DocInsertTask");
									docRec.setUsername("OutUser");
									// Rows without an art id are skipped.
									if (!docRec.getArt().getId().isEmpty()) {
										docRecs.add(docRec);
										boolean result = Doc.Companion.updateSelectedQty(docRec, doc.getOutID(), doc.getTemplate().getUseEgais());
										if (result)
											bLoaded = true;
									}
								}
							}
							break;
						}
						case XmlPullParser.END_TAG:
							name = parser.getName();
							break;
					}
					intEventType = parser.next();
				}
				// The request time is persisted once, after the whole answer has been read.
				doc.updateGroupLastRequestDate();
			}
			if(bLoaded)
				SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	public static ArrayList<String> loadGetNewGroupDocRows_EGAIS(InputStream inputStream, DocEgaisOpt doc) {
		// Like loadGetNewGroupDocRows, for DocEgaisOpt. Every row goes to DocEgaisOptLog, and only
		// if its group id is new; each outcome is written to the group work log with the thread
		// name. The sound plays only when at least one id was added.
		ArrayList<String> rowIds = new ArrayList<>();
		try {
			if (inputStream != null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				parser.setInput(inputStreamReader);

				int intEventType = parser.getEventType();
				while (intEventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (intEventType) {
						case XmlPullParser.START_TAG: {
							name = parser.getName();
							if (name.equals("DMDocRow")) {
								SelectedArt docRec = parseDocRecItem(parser, name);
								if (docRec != null) {
									docRec.setSend(true);
									docRec.setTable("DocEgaisOptLog");
									docRec.setUsername("OutUser");
									int i = DocEgaisOpt.Companion.insertGroupLogIfGrouIdNotExist(docRec, doc.getOutID());
									if(i != -1) {
										rowIds.add(docRec.getOutGroupRowId());
										LogHelper.INSTANCE.writeGroupWorkLog("Записываю строку с groud_ID" + docRec.getOutGroupRowId() + " в потоке " + Thread.currentThread().getName());
									}
									else
										LogHelper.INSTANCE.writeGroupWorkLog("Строка с таким groupID была" + docRec.getOutGroupRowId() + " в потоке " + Thread.currentThread().getName());
								}
							}
							break;
						}
					}
					intEventType = parser.next();
				}
				if (rowIds.size() != 0) {
					SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return rowIds;
	}
    // ---- 8: merged from LoadHelper.8.java ----
    // XML pull-parser loaders that read server responses and fill application objects from them.

    public static ArrayList<String> loadGetGroupDocRowsSelectedQty_EGAIS(InputStream xml, DocEgaisOpt docOpts) {
        // EGAIS counterpart of loadSelectedQtyGroupDocRows: rows go to DocEgaisOptTask, quantities
        // are updated by the document's outID, and the last row's date becomes the group request
        // time. Errors are printed and swallowed.
        ArrayList<String> errorList = new ArrayList();
        boolean isNewRows = false;
        try {
            ArrayList<SelectedArt> recList = new ArrayList<>();
            if (xml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (name.equals("DMDocRow")) {
                                SelectedArt rec = parseDocRecItem(parser, name);

                                if (rec != null) {
                                    // Same date pattern as above; a date that does not match ends
                                    // the load before the time is persisted.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date date = sdf.parse(rec.getDate());
                                    docOpts.setGroupLastRequestDate(date.getTime());
                                    rec.setSend(true); // Помечаем запись как уже отправленную
                                    rec.setTable("DocEgaisOptTask");
                                    rec.setUsername("OutUser");
                                    if (!rec.getArt().getId().isEmpty()) {
                                        recList.add(rec);
                                        boolean isUpdateSelQty = DocEgaisOpt.Companion.updateSelectedQty(rec, docOpts.getOutID());
                                        if (isUpdateSelQty) isNewRows = true;
                                    }
                                }
                            }
                            break;

                    }
                    eventType = parser.next();
                }
                docOpts.updateGroupLastRequestDate();
            }
            if (isNewRows) SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorList;
    }


    //region Загрузка справочника записей
    public static void loadDocArtsFromServer(InputStream xml) {
        // Stores each DMArt with its barcodes through updateOrInsert; marked records get no
        // special handling. A null stream makes the reader constructor throw, and the error is
        // only printed.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(xml));
            int eventType = parser.getEventType();
            int dbArtQty = Art.Companion.getQtyInDB();
            if (DMLicType.INSTANCE.getDM_DEMO() && dbArtQty >= 5) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                return;
            }
            // 1 and 2 are the XmlPullParser constants END_DOCUMENT and START_TAG.
            while (eventType != 1) {
                String name = parser.getName();
                switch (parser.getEventType()) {
                    case 2:
                        if (name.equals("DMArt")) {
                            Art art = parseArtItem(parser, name);
                            if (art != null) {
                                // Under demo, an article is skipped with a toast once the count
                                // reaches three, and parsing continues. From an empty table,
                                // articles one to three are saved; the count reaches 3 with the
                                // third, whose barcode loop then breaks before its first barcode.
                                if (DMLicType.INSTANCE.getDM_DEMO() && dbArtQty >= 3) {
                                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                } else {
                                    art.updateOrInsert();
                                    dbArtQty++;
                                    if (art.getBarcodes() != null) {
                                        for (Barcode barcode : art.getBarcodes()) {
                                            if (DMLicType.INSTANCE.getDM_DEMO() && dbArtQty >= 3) {
                                                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                                break;
                                            } else {
                                                barcode.ArtID = art.getId();
                                                barcode.updateOrInsert();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //region Утилиты
    //Получает текст ответа от сервера
    public static String getResponseStringFromServer(InputStream xml) {
        // Returns the trimmed text of the last "return" element. Returns null when there is none,
        // when the stream is null, or when parsing fails, which is also shown as a toast.
        String res = null;
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                // Результат отдаётся только после успешного разбора всего ответа
                String text = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (((name != null) & name.equals("return"))) {
                                text = parser.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (((name != null) & name.equals("return"))) {
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                res = text;
            } catch (Exception ex) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error) + "\r\n" + ex);
            }
        }
        return res;
    }

    //Получает версию 1С
    public static String get1CVersion(InputStream xml) {
        // Returns "" for a null stream or when there is no "return" element, and null when parsing
        // fails; with several "return" elements the last one wins.
        String res = "";
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if ((name != null) && name.equals("return")) {
                                res = parser.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return res;
    }

    //Получает текст ошибки fault
    public static String getFaultString(InputStream xml) {
        // Both parts are always combined: a lone faultstring "Bad" gives ": Bad", and a null
        // stream gives ": ". Returns null when parsing fails.
        String faultCode = "", faultString = "";
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if ((name != null) && name.equals("faultcode")) {
                                faultCode = parser.nextText().trim();
                            }
                            // This is a second if, not else-if; after nextText the name is still
                            // faultcode, so the test is false for that element.
                            if ((name != null) && name.equals("faultstring")) {
                                faultString = parser.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return faultCode + ": " + faultString;
    }

    //Получает ячейки по SOAP сообщении
    public static ArrayList<Cell> getArtCells(InputStream xml) {
        try {
            // Each DMCell is stored with insertOrUpdate at its closing tag and added to the list.
            // Returns an empty list for a null stream, and null with an error dialog when parsing
            // fails.
            ArrayList<Cell> res = new ArrayList<Cell>();
            if (xml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                Cell cel = new Cell();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // One Cell object per DMCell start. DMTaskQnt matches in any letter
                            // case, and the barcode is kept untrimmed.
                            if (name.equals("DMCell"))
                                cel = new Cell();
                            else if (name.equals("DMCellName"))
                                cel.setName(parser.nextText().trim());
                            else if (name.equals("DMBarcode"))
                                cel.setBarcode(parser.nextText());
                            else if (name.equals("DMCellQTY"))
                                cel.setQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                            else if (name.equalsIgnoreCase("DMTaskQnt"))
                                cel.setTask(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals("DMCell")) {
                                cel.insertOrUpdate();
                                res.add(cel);
                            }
                            break;
                    }
                    ;
                    eventType = parser.next();
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            return null;
        }
    }
    //endregion

    //region Маркировка товара
    //Получает сгенерированный штрихкод

    public static Barcode getGeneratedBC(InputStream xml) {
        try {
            // Fills one Barcode from DMBarcode, DMMeasureName and DMMeasureK and stores nothing. A
            // null stream gives an empty Barcode; an error gives null with a dialog.
            Barcode result = new Barcode();

            if (xml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (name.equals("DMBarcode"))
                                result.Barcode = parser.nextText();
                            else if (name.equals("DMMeasureName"))
                                result.Name = parser.nextText().trim();
                            else if (name.equals("DMMeasureK")) {
                                try {
                                    // "1,5" gives 1.5; an unparsable factor gives 1 with a toast.
                                    result.Quant = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                                } catch (Exception e) {
                                    result.Quant = 1;
                                    AlertInstruments.Companion.getInstance().showToast("" + e);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    ;
                    eventType = parser.next();
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            return null;
        }
    }

    //Получает данные позиции при сканировании ЕГАИС меток
    public static EgaisArt loadOnArtEgaisScan(InputStream xml, boolean isSQLServer) {
        // Finds the response element, whose name depends on isSQLServer, and reads it as an EGAIS
        // article. The article is returned after insertOrUpdate when its id is not empty.
        // Otherwise, under the demo cap, for a null stream or on error, the result is null.
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // parseEgaisArtItem treats the response element itself as the record
                            // root, so the article fields are its direct children.
                            if (name.equals(!isSQLServer ? "OnArtEgaisScanResponse" : "OnArtEgaisScan_EGAISResponse")) {

                                EgaisArt egaisArt = parseEgaisArtItem(parser, name);
                                if (egaisArt != null && !egaisArt.getId().isEmpty()) {
                                    egaisArt.setFindInBase(true);
                                    // Under demo with more than three EGAIS articles stored, a
                                    // toast is shown and the article is neither stored nor
                                    // returned.
                                    if (DMLicType.INSTANCE.getDM_DEMO() && EgaisArt.Companion.getQtyInDB() > 3) {
                                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
                                    } else {
                                        egaisArt.insertOrUpdate();
                                        return egaisArt;
                                    }
                                }
                                // break leaves only the switch, so parsing goes on and a later
                                // response element of the same name could still be handled.
                                break;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            }
        }
        return null;
    }

    //Получает список номенклатуры для ячейки

    public static ArrayList<SelectedArt> getArtListOnCell(InputStream xml) {
        // Builds one SelectedArt per DMArtInCell, storing each article, its item barcode and every
        // listed barcode. Returns the list, partial with an error dialog when parsing fails, or
        // empty for a null stream.
        ArrayList<SelectedArt> res = new ArrayList<SelectedArt>();
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                // Initial objects receive any tags that come before the first DMArtInCell.
                SelectedArt artRes = new SelectedArt();
                Barcode barcode = new Barcode();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // DMArt replaces the item's article with a new Art, so fields read
                            // before it went to the previous one.
                            if (name.equals("DMArtInCell"))
                                artRes = new SelectedArt();
                            else if (name.equals("DMArt"))
                                artRes.setArt(new Art());
                            else if (name.equals("DMArtName"))
                                artRes.getArt().setName(parser.nextText().trim());
                            else if (name.equals("DMArtID"))
                                artRes.getArt().setId(parser.nextText().trim());
                            else if (name.equals("DMArtAttr1"))
                                artRes.getArt().setAttr1(parser.nextText().trim());
                            else if (name.equals("DMArtAttr2"))
                                artRes.getArt().setAttr2(parser.nextText().trim());
                            else if (name.equals("DMArtAttr3"))
                                artRes.getArt().setAttr3(parser.nextText().trim());
                            else if (name.equals("DMArtAttr4"))
                                artRes.getArt().setAttr4(parser.nextText().trim());
                            else if (name.equals("DMArtAttr5"))
                                artRes.getArt().setAttr5(parser.nextText().trim());
                            else if (name.equals("DMArtAttr6"))
                                artRes.getArt().setAttr6(parser.nextText().trim());
                            else if (name.equals("DMArtAttr7"))
                                artRes.getArt().setAttr7(parser.nextText().trim());
                            else if (name.equals("DMArtAttr8"))
                                artRes.getArt().setAttr8(parser.nextText().trim());
                            else if (name.equals("DMArtAttr9"))
                                artRes.getArt().setAttr9(parser.nextText().trim());
                            else if (name.equals("DMArtAttr10"))
                                artRes.getArt().setAttr10(parser.nextText().trim());
                            else if (name.equals("DMArtPrice"))
                                artRes.getArt().setPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                            else if (name.equals("DMUseSN"))
                                artRes.getArt().setUseSN(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                            else if (name.equals("DMBarcodeList")) {
                                // readBarcode reads the list's children and stops at the first end
                                // tag it does not consume with nextText, normally the list's own
                                // end tag, so the outer loop moves past it. The barcode gets the
                                // article id known at this point and is stored.
                                barcode = readBarcode(parser);
                                barcode.ArtID = artRes.getArt().getId();
                                barcode.updateOrInsert();
                            } else if (name.equals("DMMeasureType")) {
                                artRes.getArt().setMeasureType(Enums.MeasureType.getByCode(CommonExtKt.toIntSafety(parser.nextText().trim())));
                            } else if (name.equals("DMWeightTask")) {
                                // parseFloat has no fallback, so a bad tolerance ends the parse.
                                float artTolerance = Float.parseFloat(parser.nextText().trim());
                                artRes.setArtTolerance(artTolerance);
                            } else if (((name != null) & name.equals("DMTaskQty"))) {
                                try {
                                    // Commas become points; an unparsable quantity gives 0 with a
                                    // toast.
                                    float taskQty = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                                    artRes.setTaskQty(taskQty);
                                } catch (Exception e) {
                                    artRes.setTaskQty(0);
                                    AlertInstruments.Companion.getInstance().showToast("" + e);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (((name != null) & name.equals("DMArtInCell"))) {
                                // Stores the item's article and its own barcode object, which is
                                // separate from the barcodes read from DMBarcodeList.
                                artRes.getArt().updateOrInsert();
                                artRes.getBarcode().updateOrInsert();
                                res.add(artRes);
                            }
                            // Reached when readBarcode stopped early on an inner end tag, such as
                            // that of a child it does not handle. The same barcode is then stored
                            // again with the current article id.
                            if (((name != null) & name.equals("DMBarcodeList"))) {
                                barcode.ArtID = artRes.getArt().getId();
                                barcode.updateOrInsert();
                            }
                            break;
                    }
                    ;
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            }
        }
        return res;
    }

    //---Чтение списка штрихкодов по номенклатуре
    private static Barcode readBarcode(XmlPullParser parser) {
        // Called with the parser on a list's start tag. Reads DMBarcode, DMMeasureName and
        // DMMeasureK until the next end tag it meets and leaves the parser there. Errors are
        // printed and the partial barcode is returned.
        Barcode res = new Barcode();

        try {
            // nextText leaves the parser on a child's end tag and next() moves past it, so handled
            // children do not stop the loop; the end tag of an unhandled child does.
            while (parser.next() != XmlPullParser.END_TAG) {
                String name = parser.getName();
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("DMBarcode"))
                            res.Barcode = parser.nextText();
                        else if (name.equals("DMMeasureName"))
                            res.Name = parser.nextText().trim();
                        else if (name.equals("DMMeasureK")) {
                            try {
                                // Commas become points; an unparsable factor falls back to 1
                                // without a message.
                                res.Quant = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                            } catch (Exception e) {
                                res.Quant = 1;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //Получает данные ячейки при ее сканировании
    public static Cell onCellScan(InputStream xml) {
        // Creates a Cell at any tag whose name contains "OnCellScan", fills it from the following
        // children and stores it when that tag closes. Returns the last cell created, or null when
        // none appeared.
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                Cell result = null;

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();

                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // Children that come before the response tag meet a null result; the
                            // exception then shows the error dialog and null is returned.
                            if (name.indexOf("OnCellScan") > -1)
                                result = new Cell();
                            if (name.equals("DMBarcode"))
                                result.setBarcode(parser.nextText());
                            else if (name.equals("DMCellName"))
                                result.setName(parser.nextText().trim());
                            else if (name.equals("DMTaskQnt")) {
                                try {
                                    result.setTask(Float.parseFloat(parser.nextText().trim()));
                                } catch (Exception e) {
                                    result.setTask(0);
                                    e.printStackTrace();
                                }
                            } else if (name.equals("DMLimitQnt")) {
                                try {
                                    result.setLimit(Float.parseFloat(parser.nextText().trim()));
                                } catch (Exception e) {
                                    result.setLimit(0);
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Stored with insertOrUpdate when the response element closes.
                            if (name.indexOf("OnCellScan") > -1)
                                result.insertOrUpdate();

                            break;
                    }
                    eventType = parser.next();
                }
                return result;
            } catch (Exception ex) {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), "OnCellScan\r\n" + ex);
                return null;
            }
        }
        return null;
    }

    public static void getArtAttributesName(InputStream xml) {
        // Copies DMAttr1 to DMAttr10 into DMSettings as they appear; missing tags keep their
        // current values. Settings are saved when an element whose name contains
        // GetArtAttributesNameResponse closes; without it the new captions stay in memory unsaved.
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if ((name != null) && name.equals("DMAttr1"))
                                DMSettings.Attr1 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr2"))
                                DMSettings.Attr2 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr3"))
                                DMSettings.Attr3 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr4"))
                                DMSettings.Attr4 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr5"))
                                DMSettings.Attr5 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr6"))
                                DMSettings.Attr6 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr7"))
                                DMSettings.Attr7 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr8"))
                                DMSettings.Attr8 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr9"))
                                DMSettings.Attr9 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr10"))
                                DMSettings.Attr10 = parser.nextText().trim();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.indexOf("GetArtAttributesNameResponse") > -1) {
                                DMSettings.saveSettings();
                                break;
                            }

                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception ex) {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), "Load <OnCellScan>\r\n" + ex);
            }
        }
    }
    // ---- 9: merged from LoadHelper.9.java ----

    private static Art parseArtItem(XmlPullParser parser, String tag) {
        // Called with the parser on the start tag named tag. Walks events until the end tag of
        // that name and returns the Art, or null on any exception. Child values map to article
        // fields, and each DMBarcodeList element yields one barcode appended to the list.
        try {
            Art art = null;
            // The root's start tag and its end tag report the same depth, and the loop condition
            // uses that pair to stop.
            int depth = parser.getDepth();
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
                        // The name is kept untrimmed, unlike the other text fields.
                        art.setName(parser.nextText());
                    }
                    //Идентификатор
                    else if (Tag.equals("DMArtID")) {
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
                        // parseBoolean marks the article only for "true" in any letter case.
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
                            // The list is created at the first DMBarcodeList and appended to after
                            // that.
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
                        // parseFloat has no fallback, so a bad tolerance makes the whole article
                        // null.
                        art.setTolerance(Float.parseFloat(parser.nextText().trim()));
                    }

                }
                //Закрытие тегов
                else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if (Tag.equals(tag)) {
                        return art;
                    }
                }
                // next() steps onward; nextText calls above have already moved the parser onto the
                // child's end tag.
                parser.next();
            }
            return art;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static Barcode parseBarcodeItem(XmlPullParser parser, String tag, String artId) {
        // Called with the parser on the root start tag; returns at the root's end tag at the same
        // depth, or null on any exception. artId is the article id the caller knew on reaching
        // this element, and callers may overwrite it later.
        try {
            Barcode barcode = null;
            int depth = parser.getDepth();
            while (!(depth == parser.getDepth() && parser.getEventType() == XmlPullParser.END_TAG && tag.equals(parser.getName())))
            {
                String Tag = parser.getName();

                //Открытие тегов
                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    //Корневой тег открываем
                    if (Tag.equals(tag) && barcode == null) {
                        // The barcode == null guard lets the root share its name with a child. For
                        // a root named DMBarcode, the first start tag creates the object and the
                        // inner DMBarcode element supplies the code, while the depth check keeps
                        // the inner end tag from ending the loop.
                        barcode = new Barcode();
                        barcode.ArtID = artId;
                    }
                    //Штрихкод
                    else if (Tag.equals("DMBarcode")) {
                        barcode.Barcode = parser.nextText();
                    } else if (Tag.equals("DMMeasureName")) {
                        barcode.Name = parser.nextText().trim();
                    } else if (Tag.equals("DMUseSN")) {
                        // parseInt has no fallback, so a non-numeric flag makes the whole barcode
                        // null.
                        barcode.useSN = Integer.parseInt(parser.nextText().trim());
                    } else if (Tag.equals("DMMeasureK")) {
                        try {
                            barcode.Quant = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                        } catch (Exception e) {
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
    private static SelectedArt parseArtQueryItemUPL(XmlPullParser parser, String tag, boolean compact) {
        // Reads one DMArtQueryItemUPL element into a SelectedArt with an EGAIS part, returning
        // null on any exception. Nested DMArt and DMBarcode elements are read by parseArtItem and
        // parseBarcodeItem.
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
                        // With compact, the article's name and id go to the EGAIS part and the
                        // item keeps its own default article. Otherwise the parsed article
                        // replaces it, even when that is null.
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
                        // The barcode's art id is the item's article id at this point, so DMArt
                        // must come before DMBarcode for the id to be filled.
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
                        // With secondary serials on and the separator present, the value splits
                        // into serial and second serial. split treats the separator as a regular
                        // expression, and parts after the second are dropped: <a><sep><b><sep><c>
                        // keeps a and b.
                        if (DMSettings.UseSecondarySN && sn.contains(Constants.SN2Separator)) {
                            artQueryItem.setSn(sn.split(Constants.SN2Separator)[0]);
                            artQueryItem.setSn2(sn.split(Constants.SN2Separator)[1]);
                        } else {
                            artQueryItem.setSn(sn);
                        }
                        // The EGAIS part gets the primary serial only.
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

    private static EgaisArt parseEgaisArtItem(XmlPullParser parser, String tag) {
        // Reads one EGAIS article from the element named tag up to its end tag at the same depth,
        // returning null on any exception. Child names carry no DM prefix, except the flags, box
        // factor and serial.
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
                        // The child named Barcode is stored as the alcocode.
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

    private static LocalMark parseEgaisMarkItem(XmlPullParser parser, String tag) {
        // ArtID and Mark children fill one LocalMark; with several Mark children, the last one
        // wins.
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

    private static SelectedArt parseDocRecItem(XmlPullParser parser, String tag){
        // Reads one DMDocRow into a SelectedArt, copying the name and id into its EGAIS part as
        // well. DMTable, DMDate and DMGroupId are kept as raw strings for callers to interpret.
        // Returns null on any exception.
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
                        // The raw DMTable text; callers map "Select" and any other value to their
                        // own table names.
                        exciseDocRec.setTable(parser.nextText().trim());
                    }
                    // Идентификатор группы при отображении
                    else if (Tag.equals ("DMGroupId")) {
                        exciseDocRec.setOutGroupRowId (parser.nextText().trim());
                    }
                    // Допуск
                    else if (Tag.equals ("DMWeightTask")) {
                        // parseFloat has no fallback, so a bad tolerance makes the whole row null,
                        // and callers skip it.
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
