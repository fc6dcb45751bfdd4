/*
 * Exercises three helpers after a plain AppContext onCreate. It covers a JSON-to-Bundle round trip
 * and FileUtil's write, copy and read on app file paths, with null for missing files and assets.
 * It also covers LoadingIndicator's dialog, shown on an activity and then dismissed.
 */
package com.melteno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;

import com.melteno.common.ui.LoadingIndicator;
import com.melteno.common.util.FileUtil;
import com.melteno.common.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** S13: Util's bundle helpers, FileUtil, the progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cast picks the AppConfig constructor whose fourth parameter is a String.
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, (String) null));
    }

    @Test
    public void bundlesAndJsonConvertBothWays() throws Exception {
        // One int, one string and one boolean value.
        JSONObject json = new JSONObject("{\"a\":1,\"b\":\"x\",\"c\":true}");
        JSONObject back = Util.bundleToJson(Util.jsonToBundle(json));
        // Compares serialized text, so key order and value types must both survive the trip
        // through the Bundle.
        assertEquals(json.toString(), back.toString());
    }

    @Test
    public void filesAreWrittenReadAndCopied() {
        String path = FileUtil.getFilePath(app, "a.txt");
        String copy = FileUtil.getFilePath(app, "b.txt");
        assertFalse(FileUtil.isFileExists(path));
        // A file that does not exist reads as null.
        assertNull(FileUtil.readFile(path));
        assertTrue(FileUtil.writeFile(path, "one\ntwo"));
        assertTrue(FileUtil.copyFile(path, copy));
        // The copy holds the original text, newline included.
        assertEquals("one\ntwo", FileUtil.readFile(copy));
        assertNull(FileUtil.readAssetFileData(app, "missing.json"));
    }

    @Test
    public void progressDialogShowsTheWaitingTextAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingIndicator.showProgress(activity, false);
        // The latest dialog Robolectric saw is taken to be the one showProgress opened.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.ui_progress_waiting), shadowOf(dialog).getMessage().toString());
        LoadingIndicator.dismiss();
        // dismiss() takes no dialog argument and still closes this one.
        assertFalse(dialog.isShowing());
    }
}
