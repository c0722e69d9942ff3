package com.dc.angry.abstraction.abs.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;

import java.util.List;

/**
 * The consumed orders not yet delivered to the game's auto-consume listener, keyed by order id.
 */
@Dao
public interface PayOrderInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrderInfo(PayOrderInfo orderInfo);

    @Delete
    void delete(PayOrderInfo orderInfo);

    @Query("Select * From pay_order_info")
    List<PayOrderInfo> getOrderInfos();
}
