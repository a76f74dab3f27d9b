/*
 * Covers three static helpers: mapping the locale to the explain state stored in LibraryPrefs,
 * parsing four-part versions and comparing versions. It runs on the plain JVM. The default locale
 * is process-wide, so each test puts back the one it found.
 */
package com.britevio.nabco.netsystem.handylibrary.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class AppUtilsTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * applyLocale works from the JVM default locale, so the default is set first and the stored
     * state is read back afterwards.
     */
    private int stateFor(String languageTag) {
        Locale.setDefault(Locale.forLanguageTag(languageTag));
        AppUtils.applyLocale();
        return LibraryPrefs.getInstance().getState();
    }

    @Test
    public void localeSelectsExplainState() {
        // Japanese gives 0 and Simplified Chinese gives 2, while Traditional Chinese falls to 1
        // along with English.
        assertEquals(0, stateFor("ja-JP"));
        assertEquals(2, stateFor("zh-Hans-CN"));
        assertEquals(1, stateFor("zh-Hant-TW"));
        assertEquals(1, stateFor("en-US"));
    }

    @Test
    public void versionComparisonDecidesOnFirstDifferingPart() {
        assertTrue(AppUtils.isVersionNewerOrEqual(new int[]{1, 2, 0, 0}, new int[]{1, 1, 9, 9}));
        assertTrue(AppUtils.isVersionNewerOrEqual(new int[]{1, 2, 3, 4}, new int[]{1, 2, 3, 4}));
        assertFalse(AppUtils.isVersionNewerOrEqual(new int[]{1, 1, 9, 9}, new int[]{1, 2, 0, 0}));
        assertFalse(AppUtils.isVersionNewerOrEqual(null, new int[]{1, 0, 0, 0}));
        assertFalse(AppUtils.isVersionNewerOrEqual(new int[]{1, 0, 0, 0, 0}, new int[]{1, 0, 0, 0}));
    }

    @Test
    public void versionParsesOnlyFourNumbers() {
        // Only exactly four dot-separated numbers parse to an array; three parts or null give
        // null.
        assertArrayEquals(new int[]{1, 20, 3, 400}, AppUtils.parseVersion("1.20.3.400"));
        assertNull(AppUtils.parseVersion("1.2.3"));
        assertNull(AppUtils.parseVersion(null));
    }
}
