/*
 * Runs the per-language protocol table's inserts, updates and reads directly against the Room
 * database. Writes go through two statement adapters built once in the constructor, each bound
 * from the same twelve bean getters in column order and wrapped in a transaction. Reads share one
 * private query helper that binds the language into every parameter and turns each cursor row into
 * a new ProtocolNewBean. Each public method asserts that no suspending transaction is open before
 * touching the database.
 */
package com.dc.angry.plugin_dc_protocol.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dc.angry.plugin_dc_protocol.bean.ProtocolNewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-language protocol table access; each method runs synchronously on the calling thread.
 */
@SuppressWarnings("unchecked")
public final class AgreementNewDao_Impl implements AgreementNewDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and its binder, reused for every insert call.
   */
  private final EntityInsertionAdapter<ProtocolNewBean> __insertionAdapterOfProtocolNewBean;

  /**
   * Holds the UPDATE statement keyed on language and its binder, reused for every update call.
   */
  private final EntityDeletionOrUpdateAdapter<ProtocolNewBean> __updateAdapterOfProtocolNewBean;

  public AgreementNewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Building the adapters only stores their SQL and binders; no statement runs during
    // construction.
    this.__insertionAdapterOfProtocolNewBean = new EntityInsertionAdapter<ProtocolNewBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row of the same language is overwritten.
        return "INSERT OR REPLACE INTO `agreement_new_table` (`language`,`protocol_content`,`private_content`,`private_version`,`private_response_language`,`user_content`,`user_version`,`user_response_language`,`personal_content`,`third_content`,`is_update`,`is_agree`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProtocolNewBean value) {
        // Parameters are 1-based and follow the column list above, so reordering a column there
        // means renumbering every bind here.
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
        if (value.getProtocolContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProtocolContent());
        }
        if (value.getPrivate_content() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPrivate_content());
        }
        if (value.getPrivate_version() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrivate_version());
        }
        if (value.getPrivate_response_language() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrivate_response_language());
        }
        if (value.getUser_content() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUser_content());
        }
        if (value.getUser_version() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUser_version());
        }
        if (value.getUser_response_language() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUser_response_language());
        }
        if (value.getPersonal_content() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPersonal_content());
        }
        if (value.getThird_content() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThird_content());
        }
        // Booleans go into the NOT NULL INTEGER columns as 1 for true and 0 for false.
        stmt.bindLong(11, value.isIs_update() ? 1 : 0);
        stmt.bindLong(12, value.isIs_agree() ? 1 : 0);
      }
    };
    this.__updateAdapterOfProtocolNewBean = new EntityDeletionOrUpdateAdapter<ProtocolNewBean>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint failure aborts this statement with an exception. A bean whose
        // language has no row changes nothing, because update never inserts.
        return "UPDATE OR ABORT `agreement_new_table` SET `language` = ?,`protocol_content` = ?,`private_content` = ?,`private_version` = ?,`private_response_language` = ?,`user_content` = ?,`user_version` = ?,`user_response_language` = ?,`personal_content` = ?,`third_content` = ?,`is_update` = ?,`is_agree` = ? WHERE `language` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProtocolNewBean value) {
        // Same bindings in the same order as the insert binder, for parameters 1 to 12.
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
        if (value.getProtocolContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProtocolContent());
        }
        if (value.getPrivate_content() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPrivate_content());
        }
        if (value.getPrivate_version() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrivate_version());
        }
        if (value.getPrivate_response_language() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrivate_response_language());
        }
        if (value.getUser_content() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUser_content());
        }
        if (value.getUser_version() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUser_version());
        }
        if (value.getUser_response_language() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUser_response_language());
        }
        if (value.getPersonal_content() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPersonal_content());
        }
        if (value.getThird_content() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThird_content());
        }
        stmt.bindLong(11, value.isIs_update() ? 1 : 0);
        stmt.bindLong(12, value.isIs_agree() ? 1 : 0);
        // The thirteenth parameter is the WHERE key and reuses the language, so the language
        // column is rewritten with the same value it is matched by, and update cannot re-key a
        // row.
        if (value.getLanguage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLanguage());
        }
      }
    };
  }

  @Override
  public void insert(final ProtocolNewBean bean) {
    __db.assertNotSuspendingTransaction();
    // The single insert still runs in its own transaction. endTransaction commits only if
    // setTransactionSuccessful was reached, so an exception from the insert rolls it back.
    __db.beginTransaction();
    try {
      // Replaces any existing row of the same language wholesale, so fields left null in the bean
      // become NULL in the table.
      __insertionAdapterOfProtocolNewBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateProtocolData(final List<ProtocolNewBean> beans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per bean inside one transaction, so either every row change commits
      // or, if any statement throws, none does.
      __updateAdapterOfProtocolNewBean.handleMultiple(beans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ProtocolNewBean getProtocolData(final String language) {
    // Language is the primary key, so the list holds at most one bean; an empty list becomes null.
    final List<ProtocolNewBean> _result = query("SELECT * FROM agreement_new_table WHERE language = ?", language, 1);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<ProtocolNewBean> getPrivateResponseProtocolData(final String language) {
    // Returns an empty list, never null, when no row matches.
    return query("SELECT * FROM agreement_new_table WHERE private_response_language = ?", language, 1);
  }

  @Override
  public List<ProtocolNewBean> getUserResponseProtocolData(final String language) {
    return query("SELECT * FROM agreement_new_table WHERE user_response_language = ?", language, 1);
  }

  @Override
  public List<ProtocolNewBean> getUserAndPriResponseProtocolData(final String language) {
    // Two placeholders both take the same language, so a row matches if either document was
    // answered in it; a row matching on both still appears once.
    return query("SELECT * FROM agreement_new_table WHERE user_response_language = ? OR private_response_language = ?", language, 2);
  }

  /**
   * Runs _sql with language bound to each of its _argCount parameters; a null language binds NULL,
   * which matches nothing.
   */
  private List<ProtocolNewBean> query(final String _sql, final String language, final int _argCount) {
    // Borrows a pooled statement sized for _argCount parameters; the finally block releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Example: with _argCount 2 the loop binds indexes 1 and 2, covering both placeholders of the
    // combined query.
    for (int _argIndex = 1; _argIndex <= _argCount; _argIndex++) {
      if (language == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, language);
      }
    }
    __db.assertNotSuspendingTransaction();
    // Reads on the calling thread without copying the cursor, which stays open until the finally
    // block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter, but a missing one
      // throws before any row is read.
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfProtocolContent = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol_content");
      final int _cursorIndexOfPrivatecontent = CursorUtil.getColumnIndexOrThrow(_cursor, "private_content");
      final int _cursorIndexOfPrivateversion = CursorUtil.getColumnIndexOrThrow(_cursor, "private_version");
      final int _cursorIndexOfPrivateresponselanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "private_response_language");
      final int _cursorIndexOfUsercontent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_content");
      final int _cursorIndexOfUserversion = CursorUtil.getColumnIndexOrThrow(_cursor, "user_version");
      final int _cursorIndexOfUserresponselanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "user_response_language");
      final int _cursorIndexOfPersonalcontent = CursorUtil.getColumnIndexOrThrow(_cursor, "personal_content");
      final int _cursorIndexOfThirdcontent = CursorUtil.getColumnIndexOrThrow(_cursor, "third_content");
      final int _cursorIndexOfIsupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_update");
      final int _cursorIndexOfIsagree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_agree");
      // Sized from the row count so the list need not grow while it fills.
      final List<ProtocolNewBean> _result = new ArrayList<ProtocolNewBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProtocolNewBean _item = new ProtocolNewBean();
        _item.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
        _item.setProtocolContent(_cursor.getString(_cursorIndexOfProtocolContent));
        _item.setPrivate_content(_cursor.getString(_cursorIndexOfPrivatecontent));
        _item.setPrivate_version(_cursor.getString(_cursorIndexOfPrivateversion));
        _item.setPrivate_response_language(_cursor.getString(_cursorIndexOfPrivateresponselanguage));
        _item.setUser_content(_cursor.getString(_cursorIndexOfUsercontent));
        _item.setUser_version(_cursor.getString(_cursorIndexOfUserversion));
        _item.setUser_response_language(_cursor.getString(_cursorIndexOfUserresponselanguage));
        _item.setPersonal_content(_cursor.getString(_cursorIndexOfPersonalcontent));
        _item.setThird_content(_cursor.getString(_cursorIndexOfThirdcontent));
        // Any non-zero integer reads as true, matching the 1 or 0 the adapters write.
        _item.setIs_update(_cursor.getInt(_cursorIndexOfIsupdate) != 0);
        _item.setIs_agree(_cursor.getInt(_cursorIndexOfIsagree) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when a read throws.
      _cursor.close();
      _statement.release();
    }
  }
}
