/*
 * Stores and reads game account records in the SQLite table game_account through the Room library,
 * implementing the AccoutDao interface. The constructor builds four reusable write statements over
 * the shared RoomDatabase: an insert-or-replace, an update keyed by uid, and deletes by uid or by
 * account_type. The query methods each compile a RoomSQLiteQuery, bind arguments, and copy every
 * cursor row into a GameAccountBean or a String. Each write runs inside its own database
 * transaction, and each read releases its cursor and query in a finally block. Every method first
 * asserts that it is not running inside a suspending transaction.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppressed warnings cover the unchecked generic adapter types and the deprecated Room APIs
 * this class calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccoutDao_Impl implements AccoutDao {
  // The single database handle that every statement, query and transaction in this class goes
  // through; it is supplied once by the constructor and never replaced.
  private final RoomDatabase __db;

  // Writes a whole GameAccountBean as one row, replacing any row that clashes on a unique or
  // primary key; used only by insertAccount.
  private final EntityInsertionAdapter<GameAccountBean> __insertionAdapterOfGameAccountBean;

  // Rewrites all fourteen columns of the row whose uid matches the bean's uid; shared by
  // updateAccount and updateAll.
  private final EntityDeletionOrUpdateAdapter<GameAccountBean> __updateAdapterOfGameAccountBean;

  // Compiled once and reused across calls to deleteAccountByUid, through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAccountByUid;

  // Compiled once and reused across calls to deleteAccountByaccountType, in the same acquire and
  // release pattern.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAccountByaccountType;

  // Only creates the adapter and statement objects; their SQL is produced by createQuery when Room
  // first needs each statement, so building this object runs no SQL.
  public AccoutDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order in the INSERT must match the 1-based parameter indexes used in bind below;
    // adding or reordering a column means changing both together.
    this.__insertionAdapterOfGameAccountBean = new EntityInsertionAdapter<GameAccountBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a bean that clashes with an existing row on a unique or
        // primary key deletes that row and writes the new one, instead of failing.
        return "INSERT OR REPLACE INTO `game_account` (`account_type`,`longe_token`,`refresh_token`,`uid`,`last_login_time`,`user_name`,`count`,`account`,`password`,`is_delete`,`phone_num`,`role_name`,`server_name`,`current_login_account`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameAccountBean value) {
        // Each nullable String field is bound as SQL NULL when null, since bindString does not
        // take a null value; the same null-or-value choice repeats for parameters 2 to 6, 8, 9 and
        // 11 to 13.
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getType());
        }
        if (value.getLonge_token() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLonge_token());
        }
        if (value.getRefresh_token() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRefresh_token());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        if (value.getLast_login_time() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getLast_login_time());
        }
        if (value.getUser_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUser_name());
        }
        // count is bound with no null check, so the getter returns a primitive value that is
        // widened to long.
        stmt.bindLong(7, value.getCount());
        if (value.getAccount() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAccount());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPassword());
        }
        final int _tmp;
        // Booleans are stored as integers: isDelete true binds 1, false binds 0; the read methods
        // turn any nonzero value back into true.
        _tmp = value.isDelete() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getPhoneNum() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhoneNum());
        }
        if (value.getRoleName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRoleName());
        }
        if (value.getServerName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getServerName());
        }
        final int _tmp_1;
        // current_login_account uses the same 1-or-0 encoding, and getCurrentAccount filters on
        // the literal 1.
        _tmp_1 = value.isCurrentLoginAccount() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
      }
    };
    // The update adapter binds the same fourteen values in the same order as the insert, then adds
    // the uid a second time for the WHERE clause.
    this.__updateAdapterOfGameAccountBean = new EntityDeletionOrUpdateAdapter<GameAccountBean>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement; because the update runs inside
        // the caller's transaction, endTransaction without setTransactionSuccessful rolls back
        // every row of that batch.
        return "UPDATE OR ABORT `game_account` SET `account_type` = ?,`longe_token` = ?,`refresh_token` = ?,`uid` = ?,`last_login_time` = ?,`user_name` = ?,`count` = ?,`account` = ?,`password` = ?,`is_delete` = ?,`phone_num` = ?,`role_name` = ?,`server_name` = ?,`current_login_account` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameAccountBean value) {
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getType());
        }
        if (value.getLonge_token() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLonge_token());
        }
        if (value.getRefresh_token() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRefresh_token());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
        if (value.getLast_login_time() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getLast_login_time());
        }
        if (value.getUser_name() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUser_name());
        }
        stmt.bindLong(7, value.getCount());
        if (value.getAccount() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAccount());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPassword());
        }
        final int _tmp;
        _tmp = value.isDelete() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getPhoneNum() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhoneNum());
        }
        if (value.getRoleName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRoleName());
        }
        if (value.getServerName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getServerName());
        }
        final int _tmp_1;
        _tmp_1 = value.isCurrentLoginAccount() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        // Parameter 15 feeds WHERE uid = ?; since parameter 4 sets uid to the same value, the row
        // keeps its uid. A null uid binds NULL here, and NULL = NULL is never true in SQL, so such
        // a bean updates no row and adds 0 to the total.
        if (value.getUid() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUid());
        }
      }
    };
    // Statements are shared, so concurrent callers do not each compile their own; acquire hands
    // out the cached statement when it is free.
    this.__preparedStmtOfDeleteAccountByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row with the given uid, which can be zero or more rows.
        final String _query = "delete from game_account where uid = ?";
        return _query;
      }
    };
    // Same shared-statement pattern, filtering on account_type instead of uid.
    this.__preparedStmtOfDeleteAccountByaccountType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of the given account type in one statement, whatever their is_delete
        // or current_login_account values.
        final String _query = "delete from game_account where account_type = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteAccountByUid(final String uid) {
    // Checked before touching the statement, so a misuse fails before any binding or transaction
    // starts.
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement with its earlier bindings still present;
    // binding parameter 1 below overwrites the previous value.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAccountByUid.acquire();
    // Passing null binds NULL, and uid = NULL matches nothing in SQL, so a null uid deletes no
    // rows and throws no error.
    if (uid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uid);
    }
    // The delete runs in its own transaction; if executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete throws; without it
      // later calls could not get the cached statement back.
      __preparedStmtOfDeleteAccountByUid.release(_stmt);
    }
  }

  @Override
  public void deleteAccountByaccountType(final String accountType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAccountByaccountType.acquire();
    if (accountType == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, accountType);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAccountByaccountType.release(_stmt);
    }
  }

  @Override
  public List<GameAccountBean> getAccount() {
    // No WHERE clause: rows marked is_delete = 1 are returned too, unlike getAccountByTimeSort and
    // getAccountByType(String); row order is whatever SQLite yields.
    final String _sql = "Select * From game_account ";
    // The second argument is the number of bind parameters, zero here because the SQL has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread and returns an open cursor that the finally block must
    // close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop so the rows are read by index;
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of these
      // columns.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
      final int _cursorIndexOfLongeToken = CursorUtil.getColumnIndexOrThrow(_cursor, "longe_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_time");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_num");
      final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "server_name");
      final int _cursorIndexOfCurrentLoginAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "current_login_account");
      // The list is sized from the cursor's row count, so an empty table yields an empty list,
      // never null.
      final List<GameAccountBean> _result = new ArrayList<GameAccountBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpUid;
        // uid is read first because GameAccountBean takes it as a constructor argument; the other
        // columns are applied through setters afterwards.
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final GameAccountBean _item = new GameAccountBean(_tmpUid);
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setLonge_token(_cursor.getString(_cursorIndexOfLongeToken));
        _item.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        final Long _tmpLast_login_time;
        // The explicit null check keeps a missing login time as a null Long; calling getLong on a
        // NULL column would instead give 0.
        if (_cursor.isNull(_cursorIndexOfLastLoginTime)) {
          _tmpLast_login_time = null;
        } else {
          _tmpLast_login_time = _cursor.getLong(_cursorIndexOfLastLoginTime);
        }
        _item.setLast_login_time(_tmpLast_login_time);
        _item.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
        _item.setAccount(_cursor.getString(_cursorIndexOfAccount));
        _item.setPassword(_cursor.getString(_cursorIndexOfPassword));
        final boolean _tmpIsDelete;
        // Any nonzero stored integer reads back as true, so a row holding 2 still counts as
        // deleted.
        _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
        _item.setDelete(_tmpIsDelete);
        _item.setPhoneNum(_cursor.getString(_cursorIndexOfPhoneNum));
        _item.setRoleName(_cursor.getString(_cursorIndexOfRoleName));
        _item.setServerName(_cursor.getString(_cursorIndexOfServerName));
        final boolean _tmpCurrentLoginAccount;
        _tmpCurrentLoginAccount = _cursor.getInt(_cursorIndexOfCurrentLoginAccount) != 0;
        _item.setCurrentLoginAccount(_tmpCurrentLoginAccount);
        _result.add(_item);
      }
      // The return value is computed before the finally block runs, so closing the cursor cannot
      // affect the already built list.
      return _result;
    } finally {
      // Closing the cursor and releasing the RoomSQLiteQuery both happen whether the loop finishes
      // or throws; release returns the query object to Room's shared pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAccountByAccount(final String account) {
    // Selects only the account column filtered by that same column, so every element of the result
    // equals the argument; the list's size tells how many rows hold that account. A null argument
    // matches nothing and yields an empty list.
    final String _sql = "Select account From game_account where account= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (account == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Single-column results are read by position 0 because the SELECT lists only one column; no
      // name lookup is needed.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GameAccountBean> getAccountByTimeSort() {
    // Skips rows with is_delete = 1 and puts the most recent login first; SQLite orders NULL below
    // every value, so rows with no last_login_time come last in this descending sort.
    final String _sql = "Select * From game_account where is_delete = 0 order by last_login_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
      final int _cursorIndexOfLongeToken = CursorUtil.getColumnIndexOrThrow(_cursor, "longe_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_time");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_num");
      final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "server_name");
      final int _cursorIndexOfCurrentLoginAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "current_login_account");
      final List<GameAccountBean> _result = new ArrayList<GameAccountBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final GameAccountBean _item = new GameAccountBean(_tmpUid);
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setLonge_token(_cursor.getString(_cursorIndexOfLongeToken));
        _item.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        final Long _tmpLast_login_time;
        if (_cursor.isNull(_cursorIndexOfLastLoginTime)) {
          _tmpLast_login_time = null;
        } else {
          _tmpLast_login_time = _cursor.getLong(_cursorIndexOfLastLoginTime);
        }
        _item.setLast_login_time(_tmpLast_login_time);
        _item.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
        _item.setAccount(_cursor.getString(_cursorIndexOfAccount));
        _item.setPassword(_cursor.getString(_cursorIndexOfPassword));
        final boolean _tmpIsDelete;
        _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
        _item.setDelete(_tmpIsDelete);
        _item.setPhoneNum(_cursor.getString(_cursorIndexOfPhoneNum));
        _item.setRoleName(_cursor.getString(_cursorIndexOfRoleName));
        _item.setServerName(_cursor.getString(_cursorIndexOfServerName));
        final boolean _tmpCurrentLoginAccount;
        _tmpCurrentLoginAccount = _cursor.getInt(_cursorIndexOfCurrentLoginAccount) != 0;
        _item.setCurrentLoginAccount(_tmpCurrentLoginAccount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GameAccountBean> getAccountByType() {
    // The filter is a fixed literal with no bind parameter, so this overload takes no argument and
    // always asks for the same account_type value; rows with is_delete = 1 are included and no
    // order is applied.
    final String _sql = "Select * From game_account where account_type= -2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
      final int _cursorIndexOfLongeToken = CursorUtil.getColumnIndexOrThrow(_cursor, "longe_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_time");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_num");
      final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "server_name");
      final int _cursorIndexOfCurrentLoginAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "current_login_account");
      final List<GameAccountBean> _result = new ArrayList<GameAccountBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final GameAccountBean _item = new GameAccountBean(_tmpUid);
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setLonge_token(_cursor.getString(_cursorIndexOfLongeToken));
        _item.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        final Long _tmpLast_login_time;
        if (_cursor.isNull(_cursorIndexOfLastLoginTime)) {
          _tmpLast_login_time = null;
        } else {
          _tmpLast_login_time = _cursor.getLong(_cursorIndexOfLastLoginTime);
        }
        _item.setLast_login_time(_tmpLast_login_time);
        _item.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
        _item.setAccount(_cursor.getString(_cursorIndexOfAccount));
        _item.setPassword(_cursor.getString(_cursorIndexOfPassword));
        final boolean _tmpIsDelete;
        _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
        _item.setDelete(_tmpIsDelete);
        _item.setPhoneNum(_cursor.getString(_cursorIndexOfPhoneNum));
        _item.setRoleName(_cursor.getString(_cursorIndexOfRoleName));
        _item.setServerName(_cursor.getString(_cursorIndexOfServerName));
        final boolean _tmpCurrentLoginAccount;
        _tmpCurrentLoginAccount = _cursor.getInt(_cursorIndexOfCurrentLoginAccount) != 0;
        _item.setCurrentLoginAccount(_tmpCurrentLoginAccount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GameAccountBean getAccountToPhone(final String phone) {
    // The argument is matched against the user_name column, so the phone parameter only finds rows
    // whose user_name holds that exact string; a null argument finds nothing.
    final String _sql = "Select * From game_account where user_name= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (phone == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
      final int _cursorIndexOfLongeToken = CursorUtil.getColumnIndexOrThrow(_cursor, "longe_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_time");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_num");
      final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "server_name");
      final int _cursorIndexOfCurrentLoginAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "current_login_account");
      final GameAccountBean _result;
      // Only the first row is read; if several rows share the user_name, which one comes back
      // depends on SQLite's row order, since no ORDER BY is given.
      if(_cursor.moveToFirst()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result = new GameAccountBean(_tmpUid);
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setLonge_token(_cursor.getString(_cursorIndexOfLongeToken));
        _result.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        final Long _tmpLast_login_time;
        if (_cursor.isNull(_cursorIndexOfLastLoginTime)) {
          _tmpLast_login_time = null;
        } else {
          _tmpLast_login_time = _cursor.getLong(_cursorIndexOfLastLoginTime);
        }
        _result.setLast_login_time(_tmpLast_login_time);
        _result.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _result.setCount(_cursor.getInt(_cursorIndexOfCount));
        _result.setAccount(_cursor.getString(_cursorIndexOfAccount));
        _result.setPassword(_cursor.getString(_cursorIndexOfPassword));
        final boolean _tmpIsDelete;
        _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
        _result.setDelete(_tmpIsDelete);
        _result.setPhoneNum(_cursor.getString(_cursorIndexOfPhoneNum));
        _result.setRoleName(_cursor.getString(_cursorIndexOfRoleName));
        _result.setServerName(_cursor.getString(_cursorIndexOfServerName));
        final boolean _tmpCurrentLoginAccount;
        _tmpCurrentLoginAccount = _cursor.getInt(_cursorIndexOfCurrentLoginAccount) != 0;
        _result.setCurrentLoginAccount(_tmpCurrentLoginAccount);
      } else {
        // An empty result gives null rather than throwing, so callers must check before using the
        // bean.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GameAccountBean getAccountToUid(final String uid) {
    // Returns the first row whose uid equals the argument, or null when there is none or the
    // argument is null.
    final String _sql = "Select * From game_account where uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
      final int _cursorIndexOfLongeToken = CursorUtil.getColumnIndexOrThrow(_cursor, "longe_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_time");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_num");
      final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "server_name");
      final int _cursorIndexOfCurrentLoginAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "current_login_account");
      final GameAccountBean _result;
      // If more than one row carried the same uid only the first would be read; the update
      // adapter's WHERE uid = ? would still touch them all.
      if(_cursor.moveToFirst()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result = new GameAccountBean(_tmpUid);
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setLonge_token(_cursor.getString(_cursorIndexOfLongeToken));
        _result.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        final Long _tmpLast_login_time;
        if (_cursor.isNull(_cursorIndexOfLastLoginTime)) {
          _tmpLast_login_time = null;
        } else {
          _tmpLast_login_time = _cursor.getLong(_cursorIndexOfLastLoginTime);
        }
        _result.setLast_login_time(_tmpLast_login_time);
        _result.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _result.setCount(_cursor.getInt(_cursorIndexOfCount));
        _result.setAccount(_cursor.getString(_cursorIndexOfAccount));
        _result.setPassword(_cursor.getString(_cursorIndexOfPassword));
        final boolean _tmpIsDelete;
        _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
        _result.setDelete(_tmpIsDelete);
        _result.setPhoneNum(_cursor.getString(_cursorIndexOfPhoneNum));
        _result.setRoleName(_cursor.getString(_cursorIndexOfRoleName));
        _result.setServerName(_cursor.getString(_cursorIndexOfServerName));
        final boolean _tmpCurrentLoginAccount;
        _tmpCurrentLoginAccount = _cursor.getInt(_cursorIndexOfCurrentLoginAccount) != 0;
        _result.setCurrentLoginAccount(_tmpCurrentLoginAccount);
      } else {
        // As with getAccountToPhone, a miss returns null instead of an empty bean.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GameAccountBean getCurrentAccount() {
    // Both flags must match: current_login_account = 1 and is_delete = 0, so a row marked current
    // but deleted is not returned.
    final String _sql = "Select * From game_account where current_login_account= 1 and is_delete = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
      final int _cursorIndexOfLongeToken = CursorUtil.getColumnIndexOrThrow(_cursor, "longe_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_time");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_num");
      final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "server_name");
      final int _cursorIndexOfCurrentLoginAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "current_login_account");
      final GameAccountBean _result;
      // Nothing in this class keeps the current-login flag on a single row; if several rows carry
      // it, only the first one SQLite returns is mapped, and with no ORDER BY that choice is not
      // fixed.
      if(_cursor.moveToFirst()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _result = new GameAccountBean(_tmpUid);
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setLonge_token(_cursor.getString(_cursorIndexOfLongeToken));
        _result.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        final Long _tmpLast_login_time;
        if (_cursor.isNull(_cursorIndexOfLastLoginTime)) {
          _tmpLast_login_time = null;
        } else {
          _tmpLast_login_time = _cursor.getLong(_cursorIndexOfLastLoginTime);
        }
        _result.setLast_login_time(_tmpLast_login_time);
        _result.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _result.setCount(_cursor.getInt(_cursorIndexOfCount));
        _result.setAccount(_cursor.getString(_cursorIndexOfAccount));
        _result.setPassword(_cursor.getString(_cursorIndexOfPassword));
        final boolean _tmpIsDelete;
        _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
        _result.setDelete(_tmpIsDelete);
        _result.setPhoneNum(_cursor.getString(_cursorIndexOfPhoneNum));
        _result.setRoleName(_cursor.getString(_cursorIndexOfRoleName));
        _result.setServerName(_cursor.getString(_cursorIndexOfServerName));
        final boolean _tmpCurrentLoginAccount;
        _tmpCurrentLoginAccount = _cursor.getInt(_cursorIndexOfCurrentLoginAccount) != 0;
        _result.setCurrentLoginAccount(_tmpCurrentLoginAccount);
      } else {
        // Returns null when no live row is marked current, for example on an empty table.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getGameAccountBeanByAccountAndType(final String account,
      final String account_type) {
    // Both conditions must hold; a null for either argument binds NULL, and since = NULL never
    // matches, the result is then an empty list.
    final String _sql = "Select uid From game_account where account= ? and account_type =? ";
    // Two placeholders are declared, so both parameter 1 and parameter 2 must be bound before the
    // query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (account == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, account);
    }
    if (account_type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, account_type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result holds uid values, read by position 0 as the only selected column; duplicates
      // appear if several rows match.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getUidByAccount(final String account) {
    // Returns the uid of every row with the given account, across all account types and whether or
    // not is_delete is set.
    final String _sql = "Select uid From game_account where account= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (account == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      // Returns an empty list rather than null when no row matches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertAccount(final GameAccountBean gameAccount) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the bean through the insertion adapter and returns the new row's
      // SQLite rowid; under OR REPLACE a clashing row is removed first, so the id can differ from
      // the removed row's.
      long _result = __insertionAdapterOfGameAccountBean.insertAndReturnId(gameAccount);
      // Marked successful only after the insert returns; an exception skips this line and the
      // finally block then rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits when setTransactionSuccessful was called and rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public int updateAccount(final GameAccountBean... gameAccount) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple binds and executes the update once per bean and sums the rows each one
      // changed. Example: three beans where two uids exist gives 1 + 1 + 0 = 2.
      _total += __updateAdapterOfGameAccountBean.handleMultiple(gameAccount);
      // All beans share one transaction, so an exception on any of them rolls back the updates
      // already applied in this call.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<GameAccountBean> gameAccountBeans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The sum counts only beans whose uid matched an existing row, so it can be less than the
      // list size.
      _total += __updateAdapterOfGameAccountBean.handleMultiple(gameAccountBeans);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GameAccountBean> getAccountByType(final String type) {
    // Unlike the parameterless overload, this one binds the type, excludes rows with is_delete = 1
    // and sorts by last_login_time descending, newest first, with NULL times last.
    final String _sql = "Select * From game_account where account_type= ? and is_delete = 0 order by last_login_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null type binds NULL, which account_type = ? never matches, so the result is an empty
    // list.
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
      final int _cursorIndexOfLongeToken = CursorUtil.getColumnIndexOrThrow(_cursor, "longe_token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_time");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delete");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_num");
      final int _cursorIndexOfRoleName = CursorUtil.getColumnIndexOrThrow(_cursor, "role_name");
      final int _cursorIndexOfServerName = CursorUtil.getColumnIndexOrThrow(_cursor, "server_name");
      final int _cursorIndexOfCurrentLoginAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "current_login_account");
      // The mapping that follows is the same one getAccount uses, so a change to the columns or
      // the bean has to be repeated in every read method of this class.
      final List<GameAccountBean> _result = new ArrayList<GameAccountBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final GameAccountBean _item = new GameAccountBean(_tmpUid);
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setLonge_token(_cursor.getString(_cursorIndexOfLongeToken));
        _item.setRefresh_token(_cursor.getString(_cursorIndexOfRefreshToken));
        final Long _tmpLast_login_time;
        if (_cursor.isNull(_cursorIndexOfLastLoginTime)) {
          _tmpLast_login_time = null;
        } else {
          _tmpLast_login_time = _cursor.getLong(_cursorIndexOfLastLoginTime);
        }
        _item.setLast_login_time(_tmpLast_login_time);
        _item.setUser_name(_cursor.getString(_cursorIndexOfUserName));
        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
        _item.setAccount(_cursor.getString(_cursorIndexOfAccount));
        _item.setPassword(_cursor.getString(_cursorIndexOfPassword));
        final boolean _tmpIsDelete;
        _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
        _item.setDelete(_tmpIsDelete);
        _item.setPhoneNum(_cursor.getString(_cursorIndexOfPhoneNum));
        _item.setRoleName(_cursor.getString(_cursorIndexOfRoleName));
        _item.setServerName(_cursor.getString(_cursorIndexOfServerName));
        final boolean _tmpCurrentLoginAccount;
        _tmpCurrentLoginAccount = _cursor.getInt(_cursorIndexOfCurrentLoginAccount) != 0;
        _item.setCurrentLoginAccount(_tmpCurrentLoginAccount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
