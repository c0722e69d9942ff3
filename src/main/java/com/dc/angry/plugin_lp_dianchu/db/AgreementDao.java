/*
 * Room DAO that caches agreement documents under language_and_doc_type: an insert replaces the row
 * for that key, and the lookup returns it or null.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * 协议缓存表 agreement_table
 */
@Dao
public interface AgreementDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(AgreementBean aggreementBean);

    @Query("Select * From agreement_table where language_and_doc_type= :languageAndCode")
    AgreementBean getAgreementByLanguage(String languageAndCode);
}
