/*
 * Checks ConfigFileUtils as a per-file key-value store. getInstance hands out one shared object
 * per file. Edits are expected to read back at once from that object, but to reach a fresh
 * ConfigFileUtils on the same file only after commit. clear drops the keys written before it.
 */
package com.zendabex.student.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigFileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bareNameIsTheFileInTheConfigDir() {
        ConfigFileUtils byName = ConfigFileUtils.getInstance(context, "config");
        ConfigFileUtils byPath = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        // A bare name and the same name under Constants.getConfigPath are expected to give the
        // identical instance. A write through byPath is therefore seen through byName.
        assertSame(byName, byPath);
        byPath.edit().putString("userId", "u1").commit();
        assertEquals("u1", byName.getString("userId", ""));
    }

    @Test
    public void editsShowAtOnceAndCommitWritesTheFile() {
        ConfigFileUtils config = ConfigFileUtils.getInstance(context, "test_store");
        config.edit().putInt("coin", 12).putBoolean("isLogined", true);
        assertEquals(12, config.getInt("coin", 0));
        // A newly built ConfigFileUtils reads the file, which should not yet hold the uncommitted
        // coin.
        assertFalse(new ConfigFileUtils(context, "test_store").contains("coin"));

        config.edit().putLong("loginTime", 1700000000000L).commit();
        // Only loginTime is put in the committing edit, yet the reread finds coin and isLogined
        // too. The commit is expected to write the earlier uncommitted edits as well.
        ConfigFileUtils reread = new ConfigFileUtils(context, "test_store");
        assertEquals(12, reread.getInt("coin", 0));
        assertTrue(reread.getBoolean("isLogined", false));
        assertEquals(1700000000000L, reread.getLong("loginTime", 0));
    }

    @Test
    public void clearKeepsOnlyWhatIsPutAfterIt() {
        ConfigFileUtils config = ConfigFileUtils.getInstance(context, "test_clear");
        config.edit().putString("mobile", "13800000000").putString("token", "t").commit();
        // clear and the new put are in one edit. token, written before, is gone, while mobile, put
        // after clear, survives into the file.
        config.edit().clear().putString("mobile", "13800000000").commit();
        assertEquals("", config.getString("token", ""));
        assertEquals("13800000000", new ConfigFileUtils(context, "test_clear").getString("mobile", ""));
    }
}
