/*
 * Checks that recent files fall back to the default database path when none are stored, then stay
 * newest first, absolute and capped at five.
 */
package fi.quaroro.julaiti.noreservations.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * The list of recent files that File > Recent files shows.
 */
public class AppPreferencesTest {

    @Test
    public void recentFilesKeepTheFiveLatestWithoutDuplicates() throws Exception {
        AppPreferences.init();
        // Removing the stored key makes the result independent of earlier runs.
        Preferences.userNodeForPackage(AppPreferences.class).remove("recentfiles");
        String defaultFile = new File("noreservations.sqlite").getAbsolutePath();
        assertEquals(Arrays.asList(defaultFile), AppPreferences.getRecentFiles());

        for (String f : new String[] {"a", "b", "c", "d", "e", "f", "c"}) {
            AppPreferences.addFileToRecentFiles(f);
        }
        List<String> files = AppPreferences.getRecentFiles();
        assertEquals(5, files.size());
        // After f the list is f,e,d,c,b; re-adding c moves it to the front, giving c,f,e,d,b.
        assertEquals(new File("c").getAbsolutePath(), files.get(0));
        assertEquals(new File("f").getAbsolutePath(), files.get(1));
        assertEquals(new File("b").getAbsolutePath(), files.get(4));
    }
}
