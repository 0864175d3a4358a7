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

public class LoadHelper {
    //Загрузка данных из файлов
    public static boolean loadDataFromFiles(DMAsyncTask asyncTask) {
        boolean result = false;
        try {
            // TypeOffline 0 loads from the local directory and 1 loads over FTP. Any other value
            // loads nothing and returns false. Only the FTP branch sets the returned flag, so file
            // mode returns false even after a load.
            if (DMSettings.TypeOffline == 0) {   //обмен в файлах
                // File.list() returns null when the directory does not exist. loadFromLocalDir
                // treats null the same as an empty listing.
                String[] inDir = new File(Constants.inPath()).list();
                loadFromLocalDir(inDir, asyncTask);
            } else if (DMSettings.TypeOffline == 1) {  //обмен по ftp
               result = loadFromFTP(asyncTask);
            }
        } catch (Exception e) {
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
        DMFTPClient ftpClient = new DMFTPClient();
        if (!ftpClient.connectToFTP()) {
            throw new Exception("Не удалось подключиться к FTP");
        }

        FtpLogUtils.writeLogInFile("Подключение к фтп");

        if (!DMSettings.SNInPath) {
            // The code tries the absolute lowercase and then uppercase "in" folder, and falls back
            // to "in" under the current directory. The result of the fallback is not checked, so
            // the listing comes from whatever directory the client ends up in.
            if (ftpClient.getClient().changeWorkingDirectory("/DataMobile/in") == false && ftpClient.getClient().changeWorkingDirectory("/DataMobile/IN") == false) {
                ftpClient.getClient().changeWorkingDirectory(ftpClient.getClient().printWorkingDirectory() + "/in");
            }
        } else {
            // With SNInPath set, each device reads from its own folder named by DeviceID.
            if (ftpClient.getClient().changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/in") == false && ftpClient.getClient().changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/IN") == false) {
                ftpClient.getClient().changeWorkingDirectory(ftpClient.getClient().printWorkingDirectory() + "/in");
            }
        }

        boolean result = loadFromFTPDirNew(
                ftpClient,
                ftpClient.getClient().listFiles(),
                asyncTask);

        ftpClient.logoutFromFTP();
        return result;
    }

    //Загрузка данных с ftp
    public static boolean loadFromFTPFromSoap(DMAsyncTask asyncTask) throws Exception {
        DMFTPClient ftpClient = new DMFTPClient();
        if (!ftpClient.connectToFTP()) {
            throw new Exception("Не удалось подключиться к FTP");
        }

        // This is the keep-alive interval for the control connection during transfers, in seconds.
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
        // This always reports success. The outcome of the load is not returned, and only a thrown
        // exception signals failure.
        return true;
    }

    //Загрузка данных из локальной папки
    public static boolean loadFromLocalDir(String[] in, DMAsyncTask asyncTask) {
        int i;

        // This becomes true only when a users file was processed, whether or not loadUsers
        // succeeded.
        boolean result = false;
        int docCounter = 0;
        try {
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
                // Only file mode uses the configured load encoding. Any other mode reads with the
                // platform default charset.
                if (DMSettings.TypeOffline == 0)
                    reader = new BufferedReader(new InputStreamReader(inputStream, DMSettings.EncodingLoad));
                else
                    reader = new BufferedReader(new InputStreamReader(inputStream));


                // Order matters here because the checks match substrings. "arts" also matches
                // "artsegais", so that name is excluded from the first branch. "bctemplates" has
                // to be tested before "templates". Any name containing "doc" is loaded as
                // documents, whatever else it contains. Only the first matching branch runs, and a
                // name that matches none is still deleted below.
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
                    docCounter++;
                    // Document files are numbered in progress order. The third doc file shows
                    // "(3)".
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
                    // If the users load fails, a default administrator row is inserted so the
                    // device still has a user who can log in.
                    if (!loadUsers(reader, asyncTask))//Если произошла ошибка загрузки, создаем администратора
                        SQLiteDB.getInstance().execSQL("INSERT INTO users VALUES ('Администратор', '99999', '', 1, 1)");
                    result = true;
                } else if (in[i].toLowerCase().indexOf("marks") > -1) {
                    asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_marks));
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
                // There is a short pause after each file, before the reader is closed and the file
                // is deleted.
                Thread.sleep(100); //Спим 100 мс.
                reader.close();


                //Удалить файл
                File file = new File(Constants.inPath() + "/" + in[i]);
                // The file is deleted only after its loader returns. An exception leaves the
                // failing file and all later files in the directory.
                file.delete();
                //Уведомляем систему, что файл удалили
                Uri uri = Uri.fromFile(file);
                // This broadcast lets the media scanner drop the deleted file from its index, so
                // the file no longer shows when the device is browsed over USB.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                Core.getContext().sendBroadcast(scanFileIntent);
            }
        } catch (Exception e) {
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
            InputStream inputStream = new FileInputStream(Constants.inPath() + "/" + file);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // The first line holds the expected number of lines that follow it, and that line is
            // not counted itself. For example, a first line of "3" followed by three lines gives
            // true, and a fourth line gives false. An empty file leaves line null. Only
            // IOException is caught here, so that error reaches the caller.
            String line = reader.readLine();

            //поправим то что пишет в первой строке иногда
            if (line.contains("\ufeff")) {
                line = line.substring(1);
            }

            qtyInFile = CommonExtKt.toIntSafety(line, true);
            Integer qtyInFileFact = 0;
            do {
                if (reader.readLine() == null)
                    break;
                qtyInFileFact++;
            } while (true);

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
        boolean result = false;
        try {
            // Passive mode must be set before any data transfer on this client.
            ftpClient.getClient().enterLocalPassiveMode();

            if (files == null || files.length == 0) {
                asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_is_empty));
                return false;
            }

            int docCounter = 0;

            for (FTPFile ftpfile : files) {
                // Directories and other non-file entries in the listing are skipped.
                if (!ftpfile.isFile()) continue;
                if (ftpfile == null) continue;
                String filename = ftpfile.getName();

                InputStream inputStream = ftpClient.getClient().retrieveFileStream(filename);
                // A null stream means the server refused the transfer. The file is skipped and
                // left on the server.
                if (inputStream == null) continue;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, DMSettings.EncodingLoad));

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
                reader.close();

                //Удалить файл
                ftpClient.getClient().deleteFile(filename);

                //Подтверждаем завершение для отправки след
                ftpClient.getClient().completePendingCommand();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_error),
                    e.getMessage(), Core.getContext(), Core.getCurrentView(), e);
            // Any error stops the loop. Files not yet processed stay on the server, and the call
            // returns false.
            return false;
        }

        return result;
    }

    private static void downloadFilesFromFTP(
            DMFTPClient ftpClient,
            FTPFile[] files,
            DMAsyncTask asyncTask) throws Exception {

        ftpClient.getClient().enterLocalPassiveMode();

        if (files == null || files.length == 0) {
            asyncTask.showProgress(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_data_is_empty));
            return;
        }

        //dest directory, create it if not exist
        File destDir = new File(Constants.inPath());
        if (!destDir.exists()) {
            // mkdir creates only the last directory level, so the parent path must already exist.
            destDir.mkdir();
        }

        int docCounter = 0;

        //write files one by one from server to device
        for (FTPFile ftpfile : files) {

            try {
                // The retry count starts again at zero for each file.
                int retr = 0;

                // The loop runs once per download attempt for the current file. Each exit is a
                // break: on success, after the retries run out, or on a null stream.
                while (ftpfile.isFile() && ftpfile != null) {
                    String filename = ftpfile.getName();

                    File destFile = new File(destDir, filename);

                    if (destFile.exists()) {
                        // Any earlier local copy is removed so the download starts from an empty
                        // file.
                        destFile.delete();
                    }

                    // get the file from the remote system
                    InputStream inputStream = ftpClient.getClient().retrieveFileStream(filename);
                    // If the server refuses the transfer, the file is skipped without retries.
                    if (inputStream == null) break;
                    final InputStreamReader insReader = new InputStreamReader(inputStream, DMSettings.EncodingLoad);

                    String fileName = FtpLogUtils.getNameByFileName(filename);

                    //logwriting
                    FtpLogUtils.writeLogInFile("Скачиваю файл " + filename);

                    // Only files whose log label matches the document label advance the document
                    // counter.
                    if (fileName.equals("файла документа ")) {
                        docCounter++;
                        asyncTask.showProgress("Скачивание " + fileName + "(" + (docCounter) + ")");
                    } else
                        asyncTask.showProgress("Скачивание " + fileName);

                    //write remote server file to destination file
                    if (writeFile(destFile, insReader)) {
                        FtpLogUtils.writeLogInFile("Закончил скачивать файл " + filename);
                        inputStream.close();

                        // The file is removed from the server only after the local copy passes the
                        // line-count check. A file that fails the check stays on the server for
                        // the next retry.
                        if(checkFileData(filename, asyncTask))
                        {
                            //Удалить файл
                            ftpClient.getClient().deleteFile(filename);

                            //Подтверждаем завершение для отправки след
                            ftpClient.getClient().completePendingCommand();

                            Uri uri = Uri.fromFile(destFile);
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            Core.getContext().sendBroadcast(scanFileIntent);

                            break;
                        }
                        asyncTask.showProgress("!!! Содержимое файла не соответствует описанию !!!");
                        //Если при проверке файл не прошел отбраковываем
                        destFile.delete();
                        // Each file gets up to four downloads: the first try plus three retries.
                        // The progress text shows the count before it is incremented, so it reads
                        // (0/3), (1/3), (2/3). After the fourth failed check the file is deleted
                        // from the server without being loaded.
                        if (retr < 3) {
                            asyncTask.showProgress(String.format("Повторная загрузка (%d/%d)", retr, 3));
                            //Подтверждаем завершение для отправки след
                            ftpClient.getClient().completePendingCommand();
                            // There is a one-second pause before the next download attempt.
                            Thread.sleep(1000);
                            retr++;
                            continue;
                        }
                        //Попытки исчерпаны - удаляем файл с ФТП
                        asyncTask.showProgress("!!! Ошибка записи файла: " + ftpfile.getName() + " !!!");
                        ftpClient.getClient().deleteFile(filename);
                        break;
                    }
                    inputStream.close();

                    // This is reached when writeFile returns false. The server file is kept in
                    // this case. After four failed writes (retr 0 to 3) the loop gives up on this
                    // file.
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
                // The error is written to the FTP log and rethrown, which stops the download of
                // any remaining files.
                throw e;
            }
        }
    }

}
