/*
 * Room's implementation of AppDatabase. createOpenHelper hands SQLite a RoomOpenHelper whose
 * delegate creates, drops and checks the two tables of schema version 2, and passes each lifecycle
 * event on to the callbacks added to the database. The invalidation tracker watches both tables,
 * so observers of either one are told of writes. The two DAOs are built lazily, at most once each,
 * behind double-checked locking.
 */
package com.dc.angry.plugin_lp_dianchu.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The database behind AppDatabase, found by Room under the name AppDatabase_Impl. It creates and
 * checks the tables game_account and agreement_table of version 2; the DAOs are built once, on
 * first use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stored in room_master_table when the tables are created; a file written with another hash is
  // refused when it is opened.
  private static final String IDENTITY_HASH = "66a5e95db6d600f9e210947ce9763a52";

  // The field is volatile so that the unlocked first read in getAccountDao sees a fully built
  // instance. It stays null until the first call.
  private volatile AccoutDao _accoutDao;

  private volatile AgreementDao _agreementDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is compared with the version stored in the file to choose between creating the
    // tables, migrating them or only opening them. The identity hash is passed twice, as the
    // current hash and as the older form of the hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names are the ones AccoutDao_Impl and AgreementDao_Impl read and write.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `game_account` (`account_type` TEXT, `longe_token` TEXT, `refresh_token` TEXT, `uid` TEXT NOT NULL, `last_login_time` INTEGER, `user_name` TEXT, `count` INTEGER NOT NULL, `account` TEXT, `password` TEXT, `is_delete` INTEGER NOT NULL, `phone_num` TEXT, `role_name` TEXT, `server_name` TEXT, `current_login_account` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `agreement_table` (`languagerange` TEXT, `content` TEXT, `doc_type` TEXT, `versition` TEXT, `language_and_doc_type` TEXT NOT NULL, PRIMARY KEY(`language_and_doc_type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into one fixed row. OR REPLACE keeps that table at a single row
        // if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)", new Object[]{42, IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // This is used when tables are rebuilt instead of migrated. Each callback hears
        // onDestructiveMigration only after both tables are dropped.
        _db.execSQL("DROP TABLE IF EXISTS `game_account`");
        _db.execSQL("DROP TABLE IF EXISTS `agreement_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This only passes the event on, because createAllTables has already made the tables by
        // the time it runs.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and tracking is set up before the callbacks run, so a callback can
        // already query and write through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Any FTS sync triggers are removed before migrations touch the tables. No table here is
        // FTS.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Runs after a migration: each table must match what the DAOs expect, column for column.
        final HashMap<String, TableInfo.Column> _columnsGameAccount = new HashMap<String, TableInfo.Column>(14);
        // The Column arguments are the name, the type, notNull, the position in the primary key (0
        // for none) and the default. Only uid is at position 1, the whole key.
        _columnsGameAccount.put("account_type", new TableInfo.Column("account_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("longe_token", new TableInfo.Column("longe_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("refresh_token", new TableInfo.Column("refresh_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("last_login_time", new TableInfo.Column("last_login_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("is_delete", new TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("phone_num", new TableInfo.Column("phone_num", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("role_name", new TableInfo.Column("role_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("server_name", new TableInfo.Column("server_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameAccount.put("current_login_account", new TableInfo.Column("current_login_account", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameAccount = new TableInfo("game_account", _columnsGameAccount, _foreignKeysGameAccount, _indicesGameAccount);
        final TableInfo _existingGameAccount = TableInfo.read(_db, "game_account");
        // A mismatch returns a failed result that carries the expected and found schemas, and
        // opening the database then fails with that text. agreement_table is checked only after
        // game_account passes.
        if (! _infoGameAccount.equals(_existingGameAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "game_account(com.dc.angry.plugin_lp_dianchu.db.GameAccountBean).\n"
                  + " Expected:\n" + _infoGameAccount + "\n"
                  + " Found:\n" + _existingGameAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsAgreementTable = new HashMap<String, TableInfo.Column>(5);
        _columnsAgreementTable.put("languagerange", new TableInfo.Column("languagerange", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgreementTable.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgreementTable.put("doc_type", new TableInfo.Column("doc_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgreementTable.put("versition", new TableInfo.Column("versition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgreementTable.put("language_and_doc_type", new TableInfo.Column("language_and_doc_type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgreementTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAgreementTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAgreementTable = new TableInfo("agreement_table", _columnsAgreementTable, _foreignKeysAgreementTable, _indicesAgreementTable);
        final TableInfo _existingAgreementTable = TableInfo.read(_db, "agreement_table");
        // Any column difference fails here as well: a changed type, nullability or key position,
        // or an added or missing column.
        if (! _infoAgreementTable.equals(_existingAgreementTable)) {
          return new RoomOpenHelper.ValidationResult(false, "agreement_table(com.dc.angry.plugin_lp_dianchu.db.AgreementBean).\n"
                  + " Expected:\n" + _infoAgreementTable + "\n"
                  + " Found:\n" + _existingAgreementTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration, so two databases built with different names keep
    // separate files.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this database has neither FTS shadow tables nor views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "game_account","agreement_table");
  }

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, unless the database was built to allow queries
    // there.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `game_account`");
      _db.execSQL("DELETE FROM `agreement_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it runs even if a delete failed. The checkpoint writes the WAL
      // back into the main file, then VACUUM shrinks the file. VACUUM cannot run inside a
      // transaction, so it is skipped when the caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AccoutDao getAccountDao() {
    // The first check skips the lock once the DAO exists. The second check, under the lock, keeps
    // two racing first callers from building two instances.
    if (_accoutDao != null) {
      return _accoutDao;
    } else {
      synchronized(this) {
        if(_accoutDao == null) {
          _accoutDao = new AccoutDao_Impl(this);
        }
        return _accoutDao;
      }
    }
  }

  @Override
  public AgreementDao getAgreementDao() {
    if (_agreementDao != null) {
      return _agreementDao;
    } else {
      synchronized(this) {
        if(_agreementDao == null) {
          _agreementDao = new AgreementDao_Impl(this);
        }
        return _agreementDao;
      }
    }
  }
}
