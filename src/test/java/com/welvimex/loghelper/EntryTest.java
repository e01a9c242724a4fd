/*
 * Tests Entry's constructor in two roles under Robolectric: a context reporting
 * LogUtil.MASTER_PACKAGE, and the plain application standing for another app. The master test
 * expects one stored row for its own package, rewritten by a second Entry, plus rows taken from
 * other apps' broadcasts only once BroadcastUtil.LOG_CONFIG_PERMISSION is granted. The other-app
 * test expects one broadcast carrying a LogConfigInfo and no database file. setUp and tearDown
 * reset the shared singletons, so no receiver or logcat process carries over between tests.
 */
package com.welvimex.loghelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welvimex.loghelper.bean.LogConfigInfo;
import com.welvimex.loghelper.database.DBOpenHelper;
import com.welvimex.loghelper.util.BroadcastUtil;
import com.welvimex.loghelper.util.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the package name differs from the Robolectric application, so Entry takes the master
     * path while resources, databases and broadcasts stay the app's.
     */
    private final Context master = new ContextWrapper(app) {
        @Override
        public String getPackageName() {
            return LogUtil.MASTER_PACKAGE;
        }
    };

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test stands for a fresh process: no receiver is left from an earlier one.
        BroadcastUtil.broadcastUtil = null;
    }

    @After
    public void tearDown() {
        // LogCatcher is a process-wide singleton; exit() destroys any logcat process still running
        // and closes its file, even when a test fails before its own exitLogCatcher call.
        LogCatcher.getInstance().exit();
    }

    private static void assertRow(LogConfigInfo info, String pkgName, int level, int num, int size) {
        assertEquals(pkgName, info.getPkgName());
        assertEquals(level, info.getLogLevel());
        assertEquals(num, info.getFileNum());
        assertEquals(size, info.getFileSize());
    }

    private void broadcastFromAnotherApp(int level, int num, int size) {
        BroadcastUtil.broadcastUtil.sendBroadcast("com.example.app", level, num, size);
        // Runs the queued broadcast on the main looper, so the receiver has stored the row before
        // the next query.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void masterStoresItsOwnRowAndTheSettingsOtherAppsBroadcast() {
        // A second Entry for the same package is expected to replace the row, not add one: one row
        // holding 3, 4, 5.
        new Entry(master, 2, 3, 4);
        new Entry(master, 3, 4, 5);
        List<LogConfigInfo> rows = Entry.queryAll();
        assertEquals(1, rows.size());
        assertRow(rows.get(0), LogUtil.MASTER_PACKAGE, 3, 4, 5);

        broadcastFromAnotherApp(4, 6, 7);
        // Without the permission the broadcast is expected to leave no row.
        assertNull(Entry.queryOneByPkgName("com.example.app"));
        shadowOf(app).grantPermissions(BroadcastUtil.LOG_CONFIG_PERMISSION);
        broadcastFromAnotherApp(4, 6, 7);
        assertRow(Entry.queryOneByPkgName("com.example.app"), "com.example.app", 4, 6, 7);
        broadcastFromAnotherApp(5, 8, 9);
        rows = Entry.queryAll();
        assertEquals(2, rows.size());
        // The other app's row comes second; its second broadcast updates it to 5, 8, 9 rather than
        // adding a third row.
        assertRow(rows.get(1), "com.example.app", 5, 8, 9);
        assertNull(Entry.queryOneByPkgName("com.example.none"));

        Entry.exitLogCatcher();
        assertTrue(Entry.deleteDatabase());
    }

    @Test
    public void anotherAppBroadcastsItsSettingsAndStoresNothing() {
        new Entry(app, 4, 6, 7);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(Entry.LOG_CONFIG_ACTION, sent.get(0).getAction());
        LogConfigInfo info = (LogConfigInfo) sent.get(0).getBundleExtra("logConfigBundle")
                .getSerializable("logConfigInfo");
        assertRow(info, app.getPackageName(), 4, 6, 7);
        // Another app only broadcasts its settings, so no database file is created.
        assertFalse(app.getDatabasePath(DBOpenHelper.DATABASE_NAME).exists());
        Entry.exitLogCatcher();
    }

    @Test
    public void aZeroAmongTheArgumentsKeepsTheDefaults() {
        // One zero, here the file count, is expected to drop every argument: level 4 would give
        // "*:W", but the filter, count and size stay at their defaults.
        new Entry(app, 4, 0, 7);
        assertEquals("*:V", LogPriority.getInstance().priorityFilter);
        assertEquals(5, LogUtil.getInstance().biggestFileNum);
        assertEquals(2048, LogUtil.getInstance().logBiggestFileSize);
        Entry.exitLogCatcher();
    }
}
