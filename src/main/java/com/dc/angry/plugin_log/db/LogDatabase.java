package com.dc.angry.plugin_log.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * One database file per logger tag, "angry_log_&lt;tag&gt;.db", each holding one log_table.
 */
@Database(entities = {ILogDao.Element.class}, version = 1, exportSchema = false)
public abstract class LogDatabase extends RoomDatabase {

    private static final Map<String, LogDatabase> INSTANCES = new HashMap<>();

    public abstract ILogDao getEventLogDao();

    /** The tag's database, built on the first call. Queries run on the caller's thread. */
    public static synchronized LogDatabase getInstance(Context context, String tag) {
        LogDatabase database = INSTANCES.get(tag);
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), LogDatabase.class, "angry_log_" + tag + ".db")
                    .allowMainThreadQueries()
                    .build();
            INSTANCES.put(tag, database);
        }
        return database;
    }
}
