package com.dc.angry.abstraction.abs.db;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;

/**
 * The pay store: pay_order_info holds the orders consumed on the device until the game takes them.
 */
@Database(entities = {PayOrderInfo.class}, version = 1, exportSchema = false)
public abstract class PurchaseDatabase extends RoomDatabase {
    public static Application application;

    private static volatile PurchaseDatabase INSTANCE;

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

    public abstract PayOrderInfoDao getOrderInfoDao();

    /**
     * Built once per application; main-thread queries are allowed, so DAO calls block the caller.
     */
    public static PurchaseDatabase getInstance() {
        if (application == null) {
            throw new IllegalStateException("application not init...please call PurchaseDatabase.initApplication() method");
        }
        if (INSTANCE == null) {
            synchronized (PurchaseDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(application, PurchaseDatabase.class, "dc_purchase.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
