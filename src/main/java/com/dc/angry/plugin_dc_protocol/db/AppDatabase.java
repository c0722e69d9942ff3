package com.dc.angry.plugin_dc_protocol.db;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dc.angry.plugin_dc_protocol.bean.ProtocolBean;
import com.dc.angry.plugin_dc_protocol.bean.ProtocolNewBean;

/**
 * The protocol store: the per-language rows of agreement_new_table and the legacy rows of
 * agreement_table (keyed by language plus doc type), read once when migrating the old flag.
 */
@Database(entities = {ProtocolNewBean.class, ProtocolBean.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public static Application application;

    private static volatile AppDatabase INSTANCE;

    /**
     * Must be called before getInstance. A new application (a new process) opens its own database.
     */
    public static synchronized void initApplication(Application app) {
        if (application != app && INSTANCE != null) {
            INSTANCE.close();
            INSTANCE = null;
        }
        application = app;
    }

    public abstract AgreementNewDao getAgreementNewDao();

    public abstract AgreementDao getAgreementDao();

    /**
     * Built once per application; main-thread queries are allowed, so DAO calls block the caller.
     */
    public static AppDatabase getInstance() {
        if (application == null) {
            throw new IllegalStateException("application not init...please call AppDatabase.initApplication() method");
        }
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(application, AppDatabase.class, "dc_protocol.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
