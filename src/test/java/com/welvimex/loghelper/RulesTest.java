/*
 * Checks LogPriority and LogUtil rules without starting a capture: the level-to-filter mapping,
 * pruning log files by count and by age, and package lookups in a process list. setUp points the
 * LogUtil singleton at com.example.app's directory and creates it. logFile makes an empty file
 * named with LogUtil.sdf for a day a given number of days back, so the tests control the dates
 * that age pruning sees.
 */
package com.welvimex.loghelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welvimex.loghelper.bean.ProcessInfo;
import com.welvimex.loghelper.util.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private LogUtil logUtil;
    private File dir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logUtil = LogUtil.getInstance();
        // The directory is set before createLogDir, which creates the directory logDir then names.
        logUtil.setLogDir("com.example.app");
        logUtil.createLogDir();
        dir = new File(logUtil.logDir);
    }

    private File logFile(int daysAgo) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        File file = new File(dir, "logcat-" + LogUtil.sdf.format(calendar.getTime()) + ".log");
        // Fails if that day's file already exists, so each test must use distinct day offsets.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void levelsMapToFiltersAndOtherValuesFallBackToVerbose() {
        // Index is the level: 0 and 1 give "*:V", 2 to 5 give D, I, W, E, and 6, past the mapped
        // range, falls back to "*:V" like -1 below.
        String[] filters = {"*:V", "*:V", "*:D", "*:I", "*:W", "*:E", "*:V"};
        LogPriority logPriority = LogPriority.getInstance();
        for (int level = 0; level < filters.length; level++) {
            logPriority.setLevel(level);
            assertEquals(filters[level], logPriority.priorityFilter);
        }
        logPriority.setLevel(-1);
        assertEquals("*:V", logPriority.priorityFilter);
    }

    @Test
    public void deleteForwardLogcatFileKeepsTheNewestFiles() throws Exception {
        File[] files = {logFile(4), logFile(3), logFile(2), logFile(1)};
        for (int i = 0; i < files.length; i++) {
            // Modification times rise a second apart in the same order as the dates in the names,
            // so the oldest file by either measure is files[0].
            files[i].setLastModified(1_000_000_000_000L + i * 1000);
        }
        // Keeping two of four files means the two oldest, four and three days back, are deleted.
        logUtil.setBiggestFileNum(2);
        logUtil.deleteForwardLogcatFile();
        assertEquals(Arrays.asList(false, false, true, true),
                Arrays.asList(files[0].exists(), files[1].exists(), files[2].exists(), files[3].exists()));
    }

    @Test
    public void deleteExpiredLogRemovesFilesOlderThanThirtyDays() throws Exception {
        // The limit lies between these two ages: 31 days is removed, 29 kept.
        File expired = logFile(31);
        File recent = logFile(29);
        logUtil.deleteExpiredLog();
        assertFalse(expired.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void processLookupsFindThePackageOrGiveNull() {
        ProcessInfo other = new ProcessInfo();
        other.user = "u0_a1";
        other.pid = "100";
        other.name = "com.example.other";
        ProcessInfo app = new ProcessInfo();
        app.user = "u0_a2";
        app.pid = "200";
        app.name = "com.example.app";
        List<ProcessInfo> processes = Arrays.asList(other, app);
        // A lookup matches on name and returns that entry's pid or user; here the second entry's
        // "200" and "u0_a2".
        assertEquals("200", LogUtil.getPkgPid("com.example.app", processes));
        assertEquals("u0_a2", LogUtil.getAppUser("com.example.app", processes));
        // A package missing from the list gives null rather than an empty string.
        assertNull(LogUtil.getPkgPid("com.example.none", processes));
        assertNull(LogUtil.getAppUser("com.example.none", processes));
    }
}
