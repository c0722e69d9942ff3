/*
 * Room database holding the game_account and agreement_table tables at schema version 2. Callers
 * must store an Application with initApplication before the first getInstance call. getInstance
 * then lazily builds a single shared database file, upgrading older version-1 files by adding two
 * columns.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {GameAccountBean.class, AgreementBean.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public static Application application;

    // Required before getInstance, which throws IllegalStateException while application is null.
    public static void initApplication(Application app) {
        application = app;
    }

    //获取DAO层抽象
    public abstract AccoutDao getAccountDao();

    public abstract AgreementDao getAgreementDao();

    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getInstance() {
        if (application == null) {
            throw new IllegalStateException("application not init...please call AppDatabase.initApplication() method");
        }
        // Upgrades a version-1 file by adding role_name and server_name to game_account. Without
        // it, Room cannot open an existing version-1 database.
        final Migration MIGRATION_1_2 = new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("ALTER TABLE `game_account` ADD COLUMN `role_name` TEXT");
                database.execSQL("ALTER TABLE `game_account` ADD COLUMN `server_name` TEXT");
            }
        };
        // Double-checked locking on the volatile INSTANCE, so concurrent first calls build only
        // one database. allowMainThreadQueries lets DAO calls run on the UI thread.
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                                    application,
                                    AppDatabase.class,
                                    "dianchu_login.db")
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
