/*
 * Starts LogCatcher through Entry and checks what reaches the logcat-*.log files in the app's log
 * directory. Capture runs on its own thread, so waitForLine polls the files rather than reading
 * them once. The first test checks level filtering and that exitLogCatcher stops copying; the
 * second that a newest file already over the size limit gets no lines and a new file is used
 * instead.
 */
package com.welvimex.loghelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.welvimex.loghelper.util.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogCatcherTest {

    private static final String TAG = "LogCatcherTest";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        LogCatcher.getInstance().exit();
    }

    /** What the logcat-*.log files in dir hold other than the file skipped. */
    private static String logs(File dir, File skipped) throws IOException {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles((d, name) -> name.startsWith("logcat-"));
        for (File file : files == null ? new File[0] : files) {
            // File.equals(null) is false, so a null skipped reads every file.
            if (!file.equals(skipped)) {
                text.append(new String(Files.readAllBytes(file.toPath())));
            }
        }
        return text.toString();
    }

    private static void waitForLine(File dir, File skipped, String line) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds, for the reading thread to write the
        // line.
        for (int i = 0; i < 100 && !logs(dir, skipped).contains(line); i++) {
            Thread.sleep(100);
        }
        assertTrue(line, logs(dir, skipped).contains(line));
    }

    @Test
    public void copiesTheLinesAtItsLevelUntilExit() throws Exception {
        // Level 4 maps to "*:W" and size 1 means 1 KB, so the limit in record() is 1024 bytes.
        new Entry(app, 4, 5, 1);
        File dir = new File(LogUtil.getInstance().logDir);
        assertEquals(new File(LogUtil.getRootPath(), app.getPackageName()), dir);
        Log.d(TAG, "debug line");
        Log.w(TAG, "warn line");
        waitForLine(dir, null, "W/" + TAG + ": warn line");
        // A debug line is below the "*:W" filter and must not be copied.
        assertFalse(logs(dir, null).contains("debug line"));

        Entry.exitLogCatcher();
        Log.w(TAG, "line after exit");
        // Gives a capture that had not stopped time to copy the line, so its absence shows exit
        // ended it.
        Thread.sleep(2000);
        assertFalse(logs(dir, null).contains("line after exit"));
    }

    @Test
    public void aFullNewestFileIsLeftForANewOne() throws Exception {
        File dir = new File(LogUtil.getRootPath(), app.getPackageName());
        dir.mkdirs();
        long day = 24 * 60 * 60 * 1000L;
        // Dated a day ago, this file is expected to be taken as the newest one.
        File full = new File(dir, "logcat-" + LogUtil.sdf.format(new Date(System.currentTimeMillis() - day)) + ".log");
        try (RandomAccessFile file = new RandomAccessFile(full, "rw")) {
            file.setLength(1024 * 1024);
        }
        new Entry(app, 4, 5, 1);
        Log.w(TAG, "line for a new file");
        waitForLine(dir, full, "line for a new file");
        // 1048576 bytes is over the 1024-byte limit, so record() opens a new name and this file
        // keeps its exact length.
        assertEquals(1024 * 1024, full.length());
        Entry.exitLogCatcher();
    }
}
