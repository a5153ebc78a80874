/*
 * Checks the two SQLite stores that remember which sentences a user voted on:
 * VotedSentenceDbHelper and the older MyDbHelper. Each test runs in a fresh Robolectric
 * application, so a store starts empty unless the test builds its file first. The first test
 * covers marking, a repeated mark and the LocalConfig lookup. The second writes a version 1
 * nnbdc.db by hand and expects the helper to open it and still work. The third checks that
 * sentence ids and Chinese ids are kept apart.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nn.nnbdc.android.MyDbHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both generations' stores of voted sentences (one nnbdc.db each test). */
@RunWith(RobolectricTestRunner.class)
public class VotedSentenceStoreTest {

    @Test
    public void votedSentencesAndLocalConfigAreRemembered() {
        VotedSentenceDbHelper store = new VotedSentenceDbHelper(RuntimeEnvironment.getApplication());
        assertFalse(store.isSentenceVoted(7));
        store.markSentenceVoted(7);
        // Marking the same id twice must not add a second row; the count query below expects
        // exactly one row for id 7.
        store.markSentenceVoted(7);
        assertTrue(store.isSentenceVoted(7));
        assertFalse(store.isSentenceVoted(8));
        // The count is read straight from the table rather than through the store, so a duplicate
        // row would show even if isSentenceVoted hid it.
        Cursor c = store.getReadableDatabase().rawQuery("select count(*) from VotedSentence", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        // A sentence vote must not leak into the Chinese-vote lookup for the same number.
        assertFalse(store.isChineseVoted(7));

        assertNull(store.getLocalConfig("lanternGap"));
        ContentValues row = new ContentValues();
        row.put("paramName", "lanternGap");
        row.put("paramValue", "3");
        // The row goes straight into LocalConfig, so getLocalConfig is tested only as a reader of
        // that table.
        store.getWritableDatabase().insert("LocalConfig", null, row);
        assertEquals("3", store.getLocalConfig("lanternGap"));
    }

    @Test
    public void anOlderVersionOfTheStoreIsUpgraded() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("nnbdc.db");
        // In a fresh test environment the databases directory may not exist yet, and
        // openOrCreateDatabase needs it in order to create the file.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table VotedSentence(sentenceId integer primary key )");
        old.execSQL("create table VotedSentenceChinese (chineseId integer primary key )");
        old.execSQL("create table LocalConfig (paramName text primary key, paramValue text )");
        // Closing releases the file before the helper opens it and finds version 1.
        old.setVersion(1);
        old.close();
        VotedSentenceDbHelper store = new VotedSentenceDbHelper(RuntimeEnvironment.getApplication());
        store.markSentenceVoted(7);
        assertTrue(store.isSentenceVoted(7));
    }

    @Test
    public void olderStoreKeepsSentencesAndChineseApart() {
        MyDbHelper store = new MyDbHelper(RuntimeEnvironment.getApplication());
        store.saveVotedSentence(3);
        store.saveVotedSentenceChinese(5);
        // Saving Chinese id 5 a second time must not throw.
        store.saveVotedSentenceChinese(5);
        assertTrue(store.isSentenceVoted(3));
        // An id saved only as a Chinese vote must not count as a sentence vote.
        assertFalse(store.isSentenceVoted(5));
        assertTrue(store.isSentenceChineseVoted(5));
        assertFalse(store.isSentenceChineseVoted(3));
    }
}
