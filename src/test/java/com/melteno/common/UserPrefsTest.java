package com.melteno.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S13: UserPrefs keeps values, and a daily value reads as the default on a new day. */
@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {
    @Test
    public void dailyValuesResetOnANewDay() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, (String) null));
        UserPrefs.setDoubleForKey("revenue", 0.125);
        UserPrefs.addIntegerForKeyDaily("opens", 1);
        UserPrefs.addIntegerForKeyDaily("opens", 2);
        assertEquals(0.125, UserPrefs.getDoubleForKey("revenue", 0), 0);
        assertEquals(3, UserPrefs.getIntegerForKeyDaily("opens", 0));

        // The stored day is yesterday's: the value is from another day.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                .edit().putString("opens__day", "20000101").commit();
        assertEquals(0, UserPrefs.getIntegerForKeyDaily("opens", 0));
        UserPrefs.addIntegerForKeyDaily("opens", 1);
        assertEquals(1, UserPrefs.getIntegerForKeyDaily("opens", 0));
    }
}
