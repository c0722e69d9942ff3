/*
 * Backs LogDatabase with schema version 1, which holds only log_table. The open helper creates the
 * table and Room's master row on first open. On later opens it checks the stored identity hash and
 * compares the live table with the expected columns, so a file of another shape fails to open. The
 * invalidation tracker watches log_table. The single ILogDao instance is built lazily and then
 * shared.
 */
package com.dc.angry.plugin_log.db;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDatabase_Impl extends LogDatabase {
	// Written to room_master_table when the tables are created, and passed to RoomOpenHelper as
	// both hashes it checks when an existing file is opened.
	private static final String IDENTITY_HASH = "5c0f3a5d2b6e4f1c8a9d7e0b1c2d3e4f";

	// volatile so that the double-checked creation in getEventLogDao hands other threads a fully
	// built DAO.
	private volatile ILogDao _iLogDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Version 1 here must match the version in LogDatabase's @Database annotation.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// is_deleted is a Java boolean stored as INTEGER 0 or 1, which is what ILogDao's
				// "= 1" and "= 0" filters compare against. content is the only nullable column.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `log_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `insert_time` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// INSERT OR REPLACE keeps a single master row under that fixed id, so running this
				// again leaves one hash, not two.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)", new Object[]{42, IDENTITY_HASH});
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Runs when the tables are wiped instead of migrated; every registered callback
				// then learns the data was dropped.
				_db.execSQL("DROP TABLE IF EXISTS `log_table`");
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase _db) {
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// mDatabase is set before the tracker is initialised, so invalidation and later
				// queries use this open connection.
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
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				// The expected shape: id is the primary key at position 1 and non-null; content
				// alone may be null; there are no foreign keys or indices. Any difference from the
				// file's real table makes validation fail, and the message shows both shapes.
				final HashMap<String, TableInfo.Column> _columnsLogTable = new HashMap<String, TableInfo.Column>(4);
				_columnsLogTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLogTable.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLogTable.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsLogTable.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysLogTable = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesLogTable = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoLogTable = new TableInfo("log_table", _columnsLogTable, _foreignKeysLogTable, _indicesLogTable);
				final TableInfo _existingLogTable = TableInfo.read(_db, "log_table");
				if (! _infoLogTable.equals(_existingLogTable)) {
					return new RoomOpenHelper.ValidationResult(false, "log_table(com.dc.angry.plugin_log.db.ILogDao.Element).\n"
							+ " Expected:\n" + _infoLogTable + "\n"
							+ " Found:\n" + _existingLogTable);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, IDENTITY_HASH, IDENTITY_HASH);
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openCallback)
				.build();
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Only log_table is tracked; there are no shadow tables or views to map.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_table");
	}

	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `log_table`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// After the delete, a full WAL checkpoint runs, then VACUUM if no transaction is still
			// open, since VACUUM cannot run inside one. Both sit in finally, so they run even when
			// the delete throws.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public ILogDao getEventLogDao() {
		// Fast path without a lock once the DAO exists. The synchronized re-check means concurrent
		// first calls build only one ILogDao_Impl.
		if (_iLogDao != null) {
			return _iLogDao;
		} else {
			synchronized(this) {
				if(_iLogDao == null) {
					_iLogDao = new ILogDao_Impl(this);
				}
				return _iLogDao;
			}
		}
	}
}
