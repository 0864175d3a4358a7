/*
 * Connects to the configured FTP server and prepares its folder layout: after login it makes sure
 * a DataMobile folder exists, enters it, optionally enters a per-device subfolder, and creates in,
 * out, log and, when enabled, Frontol there. The shared ftpClient keeps the working directory
 * between calls, so checkFTPFolders and checkFTPCurrentFolder act relative to wherever the
 * previous step left it. getCountFTPFilesIn reconnects from scratch and counts .dm files in the IN
 * folder.
 */
package com.galnodex.datamobile.common.helpers;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.utils.UtilsNew;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class DMFTPClient {

    public FTPClient ftpClient;

    public boolean connectToFTP() throws Exception {
        return (connectToFTP(DMSettings.FTPPath, DMSettings.FTPPort, DMSettings.FTPLogin, DMSettings.FTPPass, DMSettings.SNInPath));
    }

    public boolean connectToFTP(String host, int port, String login, String pass, boolean snInPath) throws Exception {
        ftpClient = new FTPClient();
        ftpClient.connect(host, port);

        ftpClient.enterLocalPassiveMode();
        // Passive mode is set before login; folders are checked only when login succeeds, and the
        // login result is returned either way.
        boolean login1 = ftpClient.login(login, pass);
        if (login1) {
            this.checkFTPFolders(snInPath);
        }

        return login1;
    }

    public void logoutFromFTP() throws Exception {
        if (ftpClient != null) {
            ftpClient.disconnect();
        }
    }

    public void checkFTPFolders(boolean snInPath) throws Exception {
        String folderName = "DataMobile";
        checkFTPCurrentFolder(folderName);

        // Перейдём в папку DataMobile
        ftpClient.changeWorkingDirectory(folderName + "/");

        // SNInPath = Да -> работаем в папке устройства: DataMobile/<DeviceID>
        if (snInPath) {
            folderName = DMSettings.DeviceID;
            checkFTPCurrentFolder(folderName);

            // Перейдём в папку устройства
            String workingFolder = ftpClient.printWorkingDirectory() + "/" + folderName;
            ftpClient.changeWorkingDirectory(workingFolder);
        }

        // Проверим в текущей папке наличие используемых папок
        checkFTPCurrentFolder("in");
        checkFTPCurrentFolder("out");
        checkFTPCurrentFolder("log");
        if (DMSettings.CanUnloadToFrontol) {
            checkFTPCurrentFolder("Frontol");
        }
    }

    /**
     * Compares names case-insensitively against the directories in the current working directory
     * and, when none match, creates the folder there and shows a toast.
     */
    public void checkFTPCurrentFolder(String folderName) throws Exception {
        FTPFile[] ftpFiles = ftpClient.listDirectories();
        boolean exists = false;
        for (FTPFile ftpCurrentFolder : ftpFiles) {
            if (ftpCurrentFolder.getName().toUpperCase().equalsIgnoreCase(folderName)) exists = true;
        }

        // Если такой папки не существует - создадим
        if (!exists) {
            String workingFolder = ftpClient.printWorkingDirectory() + "/" + folderName;
            ftpClient.makeDirectory(workingFolder);
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_created_folder) + " " + folderName);
        }
    }

    /**
     * Opens a fresh connection on every call and returns 0 if login fails. With device folders
     * enabled the path is DeviceID\IN, whose backslash changeDirectory handles.
     */
    public int getCountFTPFilesIn() throws Exception {
        int qty = 0;
        if (!connectToFTP(DMSettings.FTPPath, DMSettings.FTPPort, DMSettings.FTPLogin, DMSettings.FTPPass, DMSettings.SNInPath))
            return qty;

        if (!DMSettings.SNInPath) {
            changeDirectory("IN");
        } else {
            changeDirectory(DMSettings.DeviceID + "\\IN");
        }
        qty = getFilesQty();

        return qty;
    }

    /**
     * If the direct change fails, backslashes become slashes, CR and LF are stripped, and only the
     * last segment is appended to the current directory: "DEV1\IN" from /DataMobile/DEV1 becomes
     * /DataMobile/DEV1/IN.
     */
    private void changeDirectory(String folder) throws Exception {
        Boolean b = ftpClient.changeWorkingDirectory(folder);
        if (!b) {
            folder = folder.replace("\\", "/").replace("\r", "").replace("\n", "");
            String workingFolder = ftpClient.printWorkingDirectory().replace("\\", "/").replace("\r", "").replace("\n", "");
            // Последний сегмент пути с ведущим "/"
            int slash = folder.lastIndexOf("/");
            String lastSegment = (slash >= 0) ? folder.substring(slash) : "/" + folder;
            ftpClient.changeWorkingDirectory(workingFolder + lastSegment);
        }
    }

    private int getFilesQty() throws Exception {
        if (ftpClient.listFiles().length == 0) return 0;
        FTPFile[] files = ftpClient.listFiles();

        int qty = 0;
        for (FTPFile ftpFile : files) {
            // Any name containing ".dm" counts, not only names ending in it.
            if (ftpFile.getName().contains(".dm")) {
                qty++;
            }
        }
        return qty;
    }

    public FTPClient getClient() {
        return ftpClient;
    }
}
