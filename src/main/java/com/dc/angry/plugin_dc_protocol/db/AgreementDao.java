package com.dc.angry.plugin_dc_protocol.db;

import androidx.room.Dao;
import androidx.room.Query;

import com.dc.angry.plugin_dc_protocol.bean.ProtocolBean;

/**
 * Legacy agreement rows, one per language plus doc type.
 */
@Dao
public interface AgreementDao {

    /** The row for key (language + doc type, e.g. "en-USprivacy_policy"), or null. */
    @Query("Select * From agreement_table where language_and_doc_type= :languageAndCode")
    ProtocolBean getAgreementByLanguage(String languageAndCode);
}
