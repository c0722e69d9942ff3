/*
 * Database access for AgreementBean rows, wrapping a RoomDatabase passed in by the caller. Writes
 * go through a prepared insert-or-replace statement inside a transaction. Reads look up a single
 * row by its language_and_doc_type key and copy each column into a new bean. The statement text,
 * bind positions and column names here must match the column names declared on AgreementBean.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class AgreementDao_Impl implements AgreementDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AgreementBean> __insertionAdapterOfAgreementBean;

  public AgreementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused for every insert. Because of OR REPLACE, inserting a bean with
    // the same language_and_doc_type value overwrites the stored row instead of failing.
    this.__insertionAdapterOfAgreementBean = new EntityInsertionAdapter<AgreementBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `agreement_table` (`languagerange`,`content`,`doc_type`,`versition`,`language_and_doc_type`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgreementBean value) {
        if (value.getLanguagerange() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguagerange());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        if (value.getDocType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDocType());
        }
        if (value.getVersition() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersition());
        }
        if (value.getLanguageAndCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguageAndCode());
        }
      }
    };
  }

  @Override
  public long insert(final AgreementBean aggreementBean) {
    // Fails fast if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
    // finally rolls the write back. On success the new row id is returned.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAgreementBean.insertAndReturnId(aggreementBean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AgreementBean getAgreementByLanguage(final String languageAndCode) {
    // Exact match on the primary key, so at most one row can come back.
    final String _sql = "Select * From agreement_table where language_and_doc_type= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as NULL, and `= NULL` never matches in SQL, so a null argument always
    // yields a null result.
    if (languageAndCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, languageAndCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks each column up by name and throws if the table lacks one, so a renamed column shows
      // up as an error here, not as silently missing data.
      final int _cursorIndexOfLanguagerange = CursorUtil.getColumnIndexOrThrow(_cursor, "languagerange");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
      final int _cursorIndexOfVersition = CursorUtil.getColumnIndexOrThrow(_cursor, "versition");
      final int _cursorIndexOfLanguageAndCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_and_doc_type");
      final AgreementBean _result;
      // Only the first row is read. If the cursor is empty, the method returns null instead of
      // throwing.
      if (_cursor.moveToFirst()) {
        _result = new AgreementBean();
        final String _tmpLanguagerange;
        _tmpLanguagerange = _cursor.getString(_cursorIndexOfLanguagerange);
        _result.setLanguagerange(_tmpLanguagerange);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final String _tmpDocType;
        _tmpDocType = _cursor.getString(_cursorIndexOfDocType);
        _result.setDocType(_tmpDocType);
        final String _tmpVersition;
        _tmpVersition = _cursor.getString(_cursorIndexOfVersition);
        _result.setVersition(_tmpVersition);
        final String _tmpLanguageAndCode;
        _tmpLanguageAndCode = _cursor.getString(_cursorIndexOfLanguageAndCode);
        _result.setLanguageAndCode(_tmpLanguageAndCode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both normal return and exception: the cursor is closed and the pooled query object
      // is released for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
