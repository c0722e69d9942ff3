package com.dc.angry.plugin_dc_protocol.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.dc.angry.plugin_dc_protocol.bean.ProtocolNewBean;

import java.util.List;

/**
 * Per-language protocol rows.
 */
@Dao
public interface AgreementNewDao {

    /** Inserts or replaces the row of bean's language. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ProtocolNewBean bean);

    /** The row of language, or null. */
    @Query("SELECT * FROM agreement_new_table WHERE language = :language")
    ProtocolNewBean getProtocolData(String language);

    /** Rows whose privacy policy was answered in language. */
    @Query("SELECT * FROM agreement_new_table WHERE private_response_language = :language")
    List<ProtocolNewBean> getPrivateResponseProtocolData(String language);

    /** Rows whose user agreement was answered in language. */
    @Query("SELECT * FROM agreement_new_table WHERE user_response_language = :language")
    List<ProtocolNewBean> getUserResponseProtocolData(String language);

    /** Rows with either document answered in language. */
    @Query("SELECT * FROM agreement_new_table WHERE user_response_language = :language OR private_response_language = :language")
    List<ProtocolNewBean> getUserAndPriResponseProtocolData(String language);

    @Update
    void updateProtocolData(List<ProtocolNewBean> beans);
}
