/*
 * Runs the Load operation from three sources and checks the table counts, the load-log lines, the
 * files left behind and the directory listings. setUp gives each test a fresh database, a started
 * app and an administrator session. load clicks the load button of the first operations entry,
 * waits for the end and reads every log line through the adapter. directory opens a Directories
 * entry on a new main screen and polls its text. Offline tests put exchange files into the local
 * in folder or onto an embedded FTP server built by ftpServer, whose port loadFromFtp copies into
 * DMSettings. Every source is chosen through static DMSettings fields, so each test sets the ones
 * its source needs.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.domain.menuCreation.MenuCreator;
import com.galnodex.datamobile.forms.activities.MainActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import stand_in.server.AccountingServer;

/** Operations → Load: from the accounting server stand-in, from the local "in" folder and from FTP. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    // An exchange file: the first line counts the lines after it (the FTP download checks it), then "-" = clear.
    static final String WAREHOUSES = "2\n-\n1;0;W7;Склад на Ленина\n";
    /**
     * Six lines follow the count: the clear mark, a group line, two goods, a line with only three
     * fields and one more good. A demo load therefore stops partway, with that short line among
     * the lines it reads.
     */
    static final String ARTS = "6\n-\nГруппа;;;;;;;;;\n1;0;A1;Сахар 1 кг;95.50;Бакалея\n1;0;A2;Соль 1 кг;25\n"
            + "1;0;BROKEN\n1;0;A4;Мука 2 кг;120\n";
    /**
     * One cell line after the clear mark; the FTP tests expect exactly one row in cells from it.
     */
    static final String CELLS = "2\n-\n1;0;Стеллаж 9;CELL-9\n";

    @Before
    public void setUp() throws Exception {
        TestApp.freshDatabase(); // the database of this test's app folder (the export copies that file)
        TestApp.start();
        // The session is set directly as an administrator's, without going through the login
        // screen.
        DMSettings.Username = "Администратор";
        DMSettings.UserIsAdmin = true;
    }

    /**
     * Returns COUNT(*) for the named table from the shared SQLiteDB. moveToFirst is needed because
     * a new cursor stands before its first row, and try-with-resources closes the cursor. The name
     * is concatenated into the SQL, so only the fixed table names of these tests are passed.
     */
    static int count(String table) {
        try (Cursor c = SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Operations → Load → the load button; returns the lines of the load log when the load has ended. */
    static String load(ActivityController<MainActivity> screen) throws InterruptedException {
        MainActivity main = screen.get();
        // The load screen is reached by invoking the click function of the first operations-menu
        // entry, as a menu tap would.
        MenuCreator.INSTANCE.getMenuOperations().get(0).getOnClickFun().invoke();
        TestApp.waitFor(() -> main.findViewById(R.id.btnFragmentLoadData) != null);
        main.findViewById(R.id.btnFragmentLoadData).performClick();
        RecyclerView lines = main.findViewById(R.id.rv_fragment_load_data);
        // The load has ended only when the button is enabled again and the log has at least one
        // line for the loop below to read.
        TestApp.waitFor(() -> main.findViewById(R.id.btnFragmentLoadData).isEnabled() && lines.getAdapter().getItemCount() > 0);
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < lines.getAdapter().getItemCount(); i++) {
            // Each line is bound into a new view holder of type 0 instead of being read from the
            // RecyclerView's children, so lines that were never laid out are read too.
            RecyclerView.ViewHolder line = lines.getAdapter().createViewHolder(lines, 0);
            lines.getAdapter().bindViewHolder(line, i);
            log.append(((TextView) line.itemView.findViewById(R.id.tvLoadDataItem)).getText()).append('\n');
        }
        screen.pause().stop().destroy(); // its load log stops listening (a static repository's event)
        return log.toString();
    }

    /** Directories → the entry named, on a new main screen; returns what it lists. */
    static String directory(String id, String expected) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picks the entry whose id equals id; get throws NoSuchElementException when no entry
        // matches.
        MenuCreator.INSTANCE.getMenuDirs().stream().filter(e -> id.equals(e.getId())).findFirst().get().getOnClickFun().invoke();
        // A one-element array lets the lambda keep the last screen text, so a timeout can be
        // rethrown with what was actually listed.
        String[] shown = new String[1];
        try {
            TestApp.waitFor(() -> (shown[0] = ScreenText.of(main)).contains(expected));
        } catch (AssertionError e) {
            throw new AssertionError("not listed: " + expected + " in\n" + shown[0]);
        }
        return shown[0];
    }

    @Test
    public void onlineLoadFillsTheDirectoriesAndDocumentsFromTheServer() throws Exception {
        // The server's data folder gets an extra good in arts.txt and one image under images/00001
        // for the photo load.
        Path data = TestApp.serverData();
        Files.write(data.resolve("arts.txt"), "00004;Кефир 1 л;70.00;;false;0;0;0\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        Files.write(Files.createDirectories(data.resolve("images/00001")).resolve("front.png"), new byte[]{1, 2, 3});
        Path export = Files.createTempDirectory("export");
        // Port 0 lets the server take any free port; getUrl then gives the address used as
        // WebPath.
        AccountingServer server = new AccountingServer(0, data).start();
        try {
            DMSettings.WebUse = true;
            DMSettings.WebPath = server.getUrl();
            DMSettings.WebLogin = "tsduser";
            DMSettings.WebPass = "123";
            // Documents are loaded with their rows, photos with the goods, and the database is
            // exported to the temporary folder afterwards.
            DMSettings.LoadRowsWithDoc = true;
            DMSettings.TypeLoadPhoto_2 = Enums.TypeLoadPhoto.WITH_ARTS;
            DMSettings.AutoExportDbUse = true;
            DMSettings.AutoExportDbPath = export.toString();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            String log = load(main);
            assertTrue(log, log.contains("Загружено складов: 2") && log.contains("Процесс загрузки завершён"));
            assertTrue(main.get().isFinishing()); // a load done: back to the login
            // demo: three goods of four, and the third one's barcode stops the goods load
            assertEquals(3, count("arts"));
            assertEquals(3, count("BarCodes"));
            assertEquals(2, count("warehouses"));
            assertEquals(2, count("cells"));
            assertEquals(1, count("clients"));
            assertEquals(2, count("units"));
            assertEquals(2, count("templates"));
            assertEquals(1, count("docs"));
            assertEquals(2, count("docSelectTask"));
            assertEquals(2, count("steps"));
            assertEquals(2, count("user_books"));
            assertEquals(2, count("doc_steps"));
            assertEquals(1, count("EgaisArts"));
            assertEquals(1, count("marks"));
            assertEquals(2, count("users"));
            // With photos loaded together with the goods, the server's image appears under
            // imagesPath with the same relative path.
            assertTrue(new File(Constants.imagesPath(), "00001/front.png").exists());
            TestApp.waitFor(() -> export.resolve("dm_base.db").toFile().length() > 0); // the database copied after the load
            // Each listing is read from the loaded tables on a new main screen, since the first
            // one has finished.
            directory("dirs4", "Молоко 3,2% 1 л");
            directory("dirs3", "Магазин");
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void folderLoadReportsABrokenLineKeepsTheDemoLimitAndRemovesTheFiles() throws Exception {
        DMSettings.WebUse = false;
        // TypeOffline 0 makes the load read the local in folder; loadFromFtp uses 1 for FTP.
        DMSettings.TypeOffline = 0;
        File in = new File(Constants.inPath());
        in.mkdirs();
        // The files are written in DMSettings.EncodingLoad, the same encoding the FTP tests use.
        Files.write(new File(in, "arts.txt").toPath(), ARTS.getBytes(DMSettings.EncodingLoad));
        Files.write(new File(in, "warehouses.txt").toPath(), WAREHOUSES.getBytes(DMSettings.EncodingLoad));

        String log = load(Robolectric.buildActivity(MainActivity.class).setup());
        assertTrue(log, log.contains("Ошибка загрузки строки 1;0;BROKEN"));
        assertEquals(2, count("arts")); // demo: three lines read, the broken one among them
        // Each file that was read is deleted, so the in folder ends empty.
        assertEquals(0, in.list().length);
        directory("dirs4", "Сахар 1 кг");
        // The clear mark in warehouses.txt removed the existing main warehouse, so only the loaded
        // one is listed.
        assertFalse(directory("dirs3", "Склад на Ленина").contains("Основной склад"));
    }

    @Test
    public void ftpLoadDownloadsLoadsAndRemovesTheFiles() throws Exception {
        Path root = Files.createTempDirectory("ftp");
        // DataMobile/in under the FTP user's home is where these tests put the files to be
        // downloaded.
        Path ftpIn = Files.createDirectories(root.resolve("DataMobile/in"));
        Files.write(ftpIn.resolve("warehouses.txt"), WAREHOUSES.getBytes(DMSettings.EncodingLoad));
        Files.write(ftpIn.resolve("cells.txt"), CELLS.getBytes(DMSettings.EncodingLoad));
        FtpServer ftp = ftpServer(root);
        try {
            loadFromFtp(ftp);
            assertEquals(1, count("cells"));
            // Both the server's files and their local copies are gone after the load.
            assertEquals(0, ftpIn.toFile().list().length);
            assertEquals(0, new File(Constants.inPath()).list().length);
            // The FTP transfer writes its own log file under logPath, read here as UTF-8.
            String ftpLog = new String(Files.readAllBytes(new File(Constants.logPath(), "ftp_log.txt").toPath()), "UTF-8");
            assertTrue(ftpLog, ftpLog.contains("Закончил скачивать файл cells.txt"));
            directory("dirs3", "Склад на Ленина");
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void ftpLoadGoesOnAfterAFileThatFailsTheLineCount() throws Exception {
        Path root = Files.createTempDirectory("ftp");
        Path ftpIn = Files.createDirectories(root.resolve("DataMobile/in"));
        // Listed first: three lines announced, two given; tried four times, then deleted.
        Files.write(ftpIn.resolve("arts.txt"), "3\n-\n1;0;A1;Сахар 1 кг;95.50\n".getBytes(DMSettings.EncodingLoad));
        Files.write(ftpIn.resolve("clients.txt"), new byte[0]); // empty: fails the same way
        Files.write(ftpIn.resolve("cells.txt"), CELLS.getBytes(DMSettings.EncodingLoad));
        FtpServer ftp = ftpServer(root);
        try {
            String log = loadFromFtp(ftp);
            // The failing file is named in the load log, but the load goes on: cells still gets
            // its row from the file listed after it.
            assertTrue(log, log.contains("!!! Ошибка записи файла: arts.txt !!!"));
            assertEquals(0, count("arts"));
            assertEquals(1, count("cells"));
            // Even the failed and the empty files are removed from the server.
            assertEquals(0, ftpIn.toFile().list().length);
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void backWhileLoadingAsksAndCancelsTheLoad() throws Exception {
        DMSettings.WebUse = false;
        DMSettings.TypeOffline = 0;
        new File(Constants.inPath()).mkdirs();
        Files.write(new File(Constants.inPath(), "warehouses.txt").toPath(), WAREHOUSES.getBytes(DMSettings.EncodingLoad));
        // The steps of load are repeated here by hand so the test can act while the load is still
        // running.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        MenuCreator.INSTANCE.getMenuOperations().get(0).getOnClickFun().invoke();
        TestApp.waitFor(() -> main.findViewById(R.id.btnFragmentLoadData) != null);
        View button = main.findViewById(R.id.btnFragmentLoadData);
        DrawerLayout drawer = main.findViewById(R.id.dlMain);
        button.performClick();
        // A running load locks the navigation drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Back during a load asks for confirmation instead of finishing the screen.
        main.onBackPressed();
        assertTrue(TestApp.shown(main).contains("Прервать загрузку данных?"));
        assertFalse(main.isFinishing());
        // Answering yes cancels the load: the button is enabled and the drawer unlocked again at
        // once.
        TestApp.clickButton("Да");
        assertTrue(button.isEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // Waits until no AsyncTask pool thread is busy, so the cancelled load has stopped before
        // the screen is destroyed.
        TestApp.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        screen.pause().stop().destroy();
    }

    static FtpServer ftpServer(Path root) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("tsd");
        user.setPassword("p");
        user.setHomeDirectory(root.toString());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /** Load from this FTP server; returns the lines of the load log. */
    static String loadFromFtp(FtpServer ftp) throws InterruptedException {
        DMSettings.WebUse = false;
        DMSettings.TypeOffline = 1;
        DMSettings.FTPPath = "127.0.0.1";
        // Port 0 was requested, so the real port is read back from the listener; the cast to
        // DefaultFtpServer holds for servers made by ftpServer.
        DMSettings.FTPPort = ((DefaultFtpServer) ftp).getListener("default").getPort();
        DMSettings.FTPLogin = "tsd";
        DMSettings.FTPPass = "p";
        DMSettings.SNInPath = false;
        return load(Robolectric.buildActivity(MainActivity.class).setup());
    }
}
