/*
 * Keeps one lazily built SQLiteOpenHelper for the running app's database and hands out its
 * writable database. initialize() builds the helper, and getDatabase() calls it first, so callers
 * need no separate setup step.
 */
package com.example.litepal.withKotlin

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.litepal.AppGlobals

/**
 * The local store: one SQLite database of the running app with a key/value table ("store": key, value).
 */
object LitePal {
    private var app: Application? = null
    private var helper: SQLiteOpenHelper? = null

    @JvmStatic
    @Synchronized
    fun initialize() {
        val a = AppGlobals.getApplication()
        // Reuses the existing helper unless the Application object differs from the one it was
        // built with.
        if (helper != null && app === a) return
        app = a
        helper = object : SQLiteOpenHelper(a, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE store (key TEXT PRIMARY KEY, value TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.also { it.writableDatabase }
    }

    @JvmStatic
    @Synchronized
    fun getDatabase(): SQLiteDatabase {
        initialize()
        return helper!!.writableDatabase
    }
}
