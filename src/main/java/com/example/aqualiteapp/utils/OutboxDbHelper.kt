/*
 * Keeps pending HTTP requests in one SQLite table so they can be sent later. enqueue writes a row
 * stamped with the current time, fetchAll reads every row oldest first into OutboxItem values, and
 * remove deletes one row by id once it has been sent. Each of these opens the database and closes
 * it again through use, so no connection is held between calls.
 */
package com.example.aqualiteapp.utils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class OutboxDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "aqualite_outbox.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "outbox"
        private const val COL_ID = "id"
        private const val COL_METHOD = "method"
        private const val COL_URL = "url"
        private const val COL_BODY = "body"
        private const val COL_CREATED = "created_at"
    }

    override fun onCreate(db: SQLiteDatabase) {
        val sql = "CREATE TABLE $TABLE (\n" +
                "    $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    $COL_METHOD TEXT,\n" +
                "    $COL_URL TEXT,\n" +
                "    $COL_BODY TEXT,\n" +
                "    $COL_CREATED INTEGER\n" +
                ")"
        db.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, so queued rows are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    fun enqueue(method: String, url: String, body: String) {
        writableDatabase.use { db ->
            val cv = ContentValues().apply {
                put(COL_METHOD, method)
                put(COL_URL, url)
                put(COL_BODY, body)
                // This creation time in milliseconds is the order fetchAll returns rows in.
                put(COL_CREATED, System.currentTimeMillis())
            }
            db.insert(TABLE, null, cv)
        }
    }

    fun fetchAll(): List<OutboxItem> {
        val list = mutableListOf<OutboxItem>()
        readableDatabase.use { db ->
            val cursor: Cursor = db.query(TABLE, null, null, null, null, null, "$COL_CREATED ASC")
            cursor.use { c ->
                while (c.moveToNext()) {
                    val id = c.getLong(c.getColumnIndexOrThrow(COL_ID))
                    val method = c.getString(c.getColumnIndexOrThrow(COL_METHOD))
                    val url = c.getString(c.getColumnIndexOrThrow(COL_URL))
                    val body = c.getString(c.getColumnIndexOrThrow(COL_BODY))
                    val created = c.getLong(c.getColumnIndexOrThrow(COL_CREATED))
                    // enqueue only stores non-null strings, and a null in any of these columns
                    // would make !! throw out of fetchAll as a whole.
                    list.add(OutboxItem(id, method!!, url!!, body!!, created))
                }
            }
        }
        return list
    }

    fun remove(id: Long) {
        writableDatabase.use { db ->
            db.delete(TABLE, "$COL_ID = ?", arrayOf(id.toString()))
        }
    }
}
