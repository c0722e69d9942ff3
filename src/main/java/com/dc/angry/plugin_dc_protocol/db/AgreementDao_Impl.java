/*
 * Looks up one legacy agreement row by its combined language and doc-type key and copies every
 * column into a new ProtocolBean, synchronously on the caller's thread.
 */
package com.dc.angry.plugin_dc_protocol.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.dc.angry.plugin_dc_protocol.bean.ProtocolBean;

/**
 * Legacy agreement table access; the columns languagerange and versition fill ProtocolBean's
 * language and version.
 */
@SuppressWarnings("unchecked")
public final class AgreementDao_Impl implements AgreementDao {
  private final RoomDatabase __db;

  public AgreementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public ProtocolBean getAgreementByLanguage(final String languageAndCode) {
    final String _sql = "Select * From agreement_table where language_and_doc_type= ?";
    // Borrows a pooled statement with one parameter slot; the finally block hands it back, so it
    // must not be used after return.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and because = never matches NULL, the lookup then yields null.
    if (languageAndCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, languageAndCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name, so the SELECT * column order does not matter, but a
      // missing column throws.
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "languagerange");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "versition");
      final int _cursorIndexOfLanguageAndCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_and_doc_type");
      final ProtocolBean _result;
      // The key is the table's primary key, so at most one row comes back; no row means null.
      if (_cursor.moveToFirst()) {
        _result = new ProtocolBean();
        _result.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
        _result.setContent(_cursor.getString(_cursorIndexOfContent));
        _result.setDocType(_cursor.getString(_cursorIndexOfDocType));
        _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
        _result.setLanguageAndCode(_cursor.getString(_cursorIndexOfLanguageAndCode));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
