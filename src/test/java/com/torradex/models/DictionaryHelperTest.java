package com.torradex.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.models.databases.dictionary.DictionaryHelper;
import com.torradex.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The dictionary shipped in the assets, copied on first use and searched offline. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryHelperTest {

    @Before
    public void freshCopy() {
        // The app keeps the file under its fixed data folder; the test starts with none there.
        new File(Constants.DB_PATH).mkdirs();
        new File(Constants.DATABASE_PATH).delete();
    }

    @Test
    public void findsAnEnglishWordWithItsMeanings() {
        DictionaryHelper helper = new DictionaryHelper(RuntimeEnvironment.getApplication());
        ArrayList<Dictionary> found = helper.searchEnglish("app");
        assertEquals(1, found.size());
        assertEquals("apple", found.get(0).getWord());

        Dictionary book = helper.getDictionary(2);
        assertEquals("book", book.getWord());
        assertEquals(2, book.getMeanings().size());
        assertEquals(1, helper.getDetailsDictionary(2).size());

        assertTrue(helper.searchEnglish("zzz").isEmpty());
        assertNull(helper.getDictionary(999));
    }
}
