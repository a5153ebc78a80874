/*
 * Keeps a local record of which sentences and which Chinese entries the user has voted on, in two
 * SQLite tables of one integer primary-key column each. The save methods insert an id and the
 * is-voted methods report whether a row with that id exists; onCreate and onUpgrade build the
 * tables from the two schema constants.
 */
package com.nn.nnbdc.android

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MyDbHelper internal constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_VOTED_SENTENCE)
        db.execSQL(CREATE_VOTED_SENTENCE_CHINESE)
    }

    /**
     * Drops both tables and recreates them empty, so every stored vote is lost whenever VERSION
     * rises above the version on the device.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("drop table if exists VotedSentence")
        db.execSQL("drop table if exists VotedSentenceChinese")
        onCreate(db)
    }

    /**
     * Saving the same id twice collides with the primary key; SQLiteDatabase.insert then returns
     * -1 instead of throwing, and the existing row stays.
     */
    fun saveVotedSentence(sentenceId: Int) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("sentenceId", sentenceId)
        db.insert("VotedSentence", null, values)
        db.close()
    }

    @SuppressLint("Recycle")
    fun isSentenceVoted(sentenceId: Int): Boolean {
        val db = this.readableDatabase
        val cursor = db.query("VotedSentence", null, "sentenceId=?", arrayOf(sentenceId.toString()), null, null, null, null)
        // moveToFirst is false on an empty cursor, so the result is true only when a row with this
        // id exists.
        val hasResult = cursor.moveToFirst()
        cursor.close()
        return hasResult
    }

    fun saveVotedSentenceChinese(chineseId: Int) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("chineseId", chineseId)
        db.insert("VotedSentenceChinese", null, values)
        db.close()
    }

    @SuppressLint("Recycle")
    fun isSentenceChineseVoted(chineseId: Int): Boolean {
        val db = this.readableDatabase
        val cursor = db.query("VotedSentenceChinese", null, "chineseId=?", arrayOf(chineseId.toString()), null, null, null, null)
        val hasResult = cursor.moveToFirst()
        cursor.close()
        return hasResult
    }

    companion object {
        private const val DB_NAME = "nnbdc.db"
        private const val VERSION = 1

        const val CREATE_VOTED_SENTENCE =
            "create table VotedSentence(sentenceId integer primary key )"

        const val CREATE_VOTED_SENTENCE_CHINESE =
            "create table VotedSentenceChinese (chineseId integer primary key )"
    }
}
