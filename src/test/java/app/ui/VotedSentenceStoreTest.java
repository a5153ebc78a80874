package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.nn.nnbdc.android.MyDbHelper;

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
        store.markSentenceVoted(7);
        assertTrue(store.isSentenceVoted(7));
        assertFalse(store.isSentenceVoted(8));
        Cursor c = store.getReadableDatabase().rawQuery("select count(*) from VotedSentence", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        assertFalse(store.isChineseVoted(7));

        assertNull(store.getLocalConfig("lanternGap"));
        ContentValues row = new ContentValues();
        row.put("paramName", "lanternGap");
        row.put("paramValue", "3");
        store.getWritableDatabase().insert("LocalConfig", null, row);
        assertEquals("3", store.getLocalConfig("lanternGap"));
    }

    @Test
    public void olderStoreKeepsSentencesAndChineseApart() {
        MyDbHelper store = new MyDbHelper(RuntimeEnvironment.getApplication());
        store.saveVotedSentence(3);
        store.saveVotedSentenceChinese(5);
        store.saveVotedSentenceChinese(5);
        assertTrue(store.isSentenceVoted(3));
        assertFalse(store.isSentenceVoted(5));
        assertTrue(store.isSentenceChineseVoted(5));
        assertFalse(store.isSentenceChineseVoted(3));
    }
}
