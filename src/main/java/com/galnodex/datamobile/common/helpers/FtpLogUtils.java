/*
 * Appends lines to the FTP exchange log and turns data file names into labels for progress
 * messages. writeLogInFile is the only writer: it creates the log folder when needed, opens the
 * file in append mode and adds one timestamped line per call. writeErrorLogInFile sends a whole
 * stack trace through it as one entry.
 */
package com.galnodex.datamobile.common.helpers;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Журнал обмена по FTP: строки с датой и временем в файле logPath()/ftp_log.txt.
 */
public class FtpLogUtils {

    private static final String LOG_FILE = "ftp_log.txt";

    /**
     * Synchronized on the class, so lines from parallel threads don't interleave. Every exception
     * is printed and swallowed, so callers never see a logging failure.
     */
    public static synchronized void writeLogInFile(String text) {
        try {
            File dir = new File(Constants.logPath());
            if (!dir.exists()) dir.mkdirs();
            FileWriter fw = new FileWriter(new File(dir, LOG_FILE), true);
            try {
                fw.write(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()) + " " + text + "\n");
            } finally {
                // Closing in finally releases the file even when the write throws.
                fw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeErrorLogInFile(Exception ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        writeLogInFile("Ошибка: " + sw);
    }

    /**
     * Название файла для строк прогресса, в том же порядке проверок, что и LoadHelper.loadFromLocalDir.
     */
    public static String getNameByFileName(String fileName) {
        // Lower-casing makes every match case-insensitive. "artsegais" also contains "arts", so
        // that case is excluded here and labelled on the next line; for example, ArtsEgais.xml
        // gets the EGAIS goods label.
        String name = fileName.toLowerCase();
        if (name.contains("arts") && !name.contains("artsegais")) return "файла товаров ";
        if (name.contains("artsegais")) return "файла товаров ЕГАИС ";
        // "bctemplates" contains "templates", so it has to be tested first.
        if (name.contains("bctemplates")) return "файла шаблонов штрихкодов ";
        if (name.contains("templates")) return "файла шаблонов ";
        if (name.contains("doc")) return "файла документа ";
        if (name.contains("clients")) return "файла контрагентов ";
        if (name.contains("warehouses")) return "файла складов ";
        if (name.contains("barcodes")) return "файла штрихкодов ";
        if (name.contains("cells")) return "файла ячеек ";
        if (name.contains("users")) return "файла пользователей ";
        if (name.contains("marks")) return "файла марок ";
        if (name.contains("userbooks")) return "файла шагов ";
        if (name.contains("bookelements")) return "файла справочников ";
        if (name.contains("steplinks")) return "файла связей шагов ";
        return "файла " + fileName + " ";
    }
}
