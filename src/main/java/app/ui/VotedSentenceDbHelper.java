/*
 * Keeps a local SQLite database, nnbdc.db at schema version 2. It records which sentence ids and
 * Chinese ids have been voted on, plus text settings stored by name. Reads open a cursor on the
 * readable database, report whether a row exists or what value it holds, then close the cursor. Of
 * the three tables, only VotedSentence gets a write method here.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class VotedSentenceDbHelper extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // Each vote table holds only its key column, so a row's presence alone means voted.
            // The integer primary key also rejects a second row with the same id.
            db.execSQL("create table VotedSentence(sentenceId integer primary key )");
            db.execSQL("create table VotedSentenceChinese (chineseId integer primary key )");
            db.execSQL("create table LocalConfig (paramName text primary key, paramValue text )");
        } else {
            Intrinsics.checkNotNullParameter(db, "db");
            throw null;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            // Upgrading discards the three tables before onCreate recreates them.
            db.execSQL("drop table if exists VotedSentence");
            db.execSQL("drop table if exists VotedSentenceChinese");
            db.execSQL("drop table if exists LocalConfig");
            onCreate(db);
            return;
        }
        Intrinsics.checkNotNullParameter(db, "db");
        throw null;
    }

    public final String getLocalConfig(String paramName) {
        String value = null;
        // Returns the first matching paramValue, or null when no row has that name. paramName is
        // the primary key, so at most one row can match.
        Cursor cursor = getReadableDatabase().query("LocalConfig", new String[]{"paramValue"}, "paramName=?", new String[]{paramName}, null, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    public final boolean isChineseVoted(int chineseId) {
        // moveToFirst is true only when a row with this id exists, so presence is the whole
        // answer.
        Cursor cursor = getReadableDatabase().query("VotedSentenceChinese", null, "chineseId=?", new String[]{String.valueOf(chineseId)}, null, null, null, null);
        boolean voted = cursor.moveToFirst();
        cursor.close();
        return voted;
    }

    public final boolean isSentenceVoted(int sentenceId) {
        // Same presence check as isChineseVoted, against the VotedSentence table.
        Cursor cursor = getReadableDatabase().query("VotedSentence", null, "sentenceId=?", new String[]{String.valueOf(sentenceId)}, null, null, null, null);
        boolean voted = cursor.moveToFirst();
        cursor.close();
        return voted;
    }

    public final void markSentenceVoted(int sentenceId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sentenceId", Integer.valueOf(sentenceId));
        // insert returns -1 rather than throwing when the id is already stored, so marking the
        // same sentence twice leaves one row.
        db.insert("VotedSentence", null, contentValues);
        // The database is closed after each insert, and the next getReadableDatabase or
        // getWritableDatabase call opens it again.
        db.close();
    }

    public VotedSentenceDbHelper(Context context) {
        // Raising this version number makes the helper run onUpgrade on devices that hold an older
        // database.
        super(context, "nnbdc.db", null, 2);
    }
}
