/*
 * Concrete Room database behind AppDatabase. Its open helper creates the two protocol tables for a
 * new file, checks their layout column by column in onValidateSchema, and records an identity hash
 * in room_master_table for later opens to compare. It also watches both tables for changes and
 * hands out one lazily built DAO of each kind.
 */
package com.dc.angry.plugin_dc_protocol.db;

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
public final class AppDatabase_Impl extends AppDatabase {
	// Written into room_master_table when the tables are created, and passed to the open helper as
	// both the current and the legacy identity.
	private static final String IDENTITY_HASH = "9b1e7c3a5d2f4e6a8c0b1d3f5a7e9c2b";

	// Volatile, so the unsynchronised first check in the getters sees a fully built DAO published
	// by another thread.
	private volatile AgreementNewDao _agreementNewDao;

	private volatile AgreementDao _agreementDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// The delegate is built for schema version 1, the same number AppDatabase declares.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// language is the NOT NULL primary key and the two flags are NOT NULL INTEGERs;
				// every other column may be NULL.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `agreement_new_table` (`language` TEXT NOT NULL, `protocol_content` TEXT, `private_content` TEXT, `private_version` TEXT, `private_response_language` TEXT, `user_content` TEXT, `user_version` TEXT, `user_response_language` TEXT, `personal_content` TEXT, `third_content` TEXT, `is_update` INTEGER NOT NULL, `is_agree` INTEGER NOT NULL, PRIMARY KEY(`language`))");
				// The legacy table is keyed by the combined language_and_doc_type text. Its column
				// names, versition included, must stay as written, because the DAO and the
				// validation both look them up by name.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `agreement_table` (`languagerange` TEXT, `content` TEXT, `doc_type` TEXT, `versition` TEXT, `language_and_doc_type` TEXT NOT NULL, PRIMARY KEY(`language_and_doc_type`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// One fixed-id row holds the identity hash; OR REPLACE keeps it a single row if
				// the tables are created again.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)", new Object[]{42, IDENTITY_HASH});
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Drops both data tables but keeps room_master_table, then lets each registered
				// callback react to the destructive migration.
				_db.execSQL("DROP TABLE IF EXISTS `agreement_new_table`");
				_db.execSQL("DROP TABLE IF EXISTS `agreement_table`");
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
				// The handle is stored before the invalidation tracker is initialised on it, so
				// the tracker and any onOpen callback see an open database.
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
				// Expected layout, giving each column's name, type, NOT NULL flag and primary-key
				// position. It must agree with the CREATE statement above, or a newly created file
				// fails validation.
				final HashMap<String, TableInfo.Column> _columnsAgreementNewTable = new HashMap<String, TableInfo.Column>(12);
				_columnsAgreementNewTable.put("language", new TableInfo.Column("language", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("protocol_content", new TableInfo.Column("protocol_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("private_content", new TableInfo.Column("private_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("private_version", new TableInfo.Column("private_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("private_response_language", new TableInfo.Column("private_response_language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("user_content", new TableInfo.Column("user_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("user_version", new TableInfo.Column("user_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("user_response_language", new TableInfo.Column("user_response_language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("personal_content", new TableInfo.Column("personal_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("third_content", new TableInfo.Column("third_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("is_update", new TableInfo.Column("is_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementNewTable.put("is_agree", new TableInfo.Column("is_agree", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final TableInfo _infoAgreementNewTable = new TableInfo("agreement_new_table", _columnsAgreementNewTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
				final TableInfo _existingAgreementNewTable = TableInfo.read(_db, "agreement_new_table");
				// Any difference from the table on disk returns a failed result carrying both
				// layouts, which Room reports as an error instead of using the table.
				if (! _infoAgreementNewTable.equals(_existingAgreementNewTable)) {
					return new RoomOpenHelper.ValidationResult(false, "agreement_new_table(com.dc.angry.plugin_dc_protocol.bean.ProtocolNewBean).\n"
							+ " Expected:\n" + _infoAgreementNewTable + "\n"
							+ " Found:\n" + _existingAgreementNewTable);
				}
				final HashMap<String, TableInfo.Column> _columnsAgreementTable = new HashMap<String, TableInfo.Column>(5);
				_columnsAgreementTable.put("languagerange", new TableInfo.Column("languagerange", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementTable.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementTable.put("doc_type", new TableInfo.Column("doc_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementTable.put("versition", new TableInfo.Column("versition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAgreementTable.put("language_and_doc_type", new TableInfo.Column("language_and_doc_type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				final TableInfo _infoAgreementTable = new TableInfo("agreement_table", _columnsAgreementTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
				final TableInfo _existingAgreementTable = TableInfo.read(_db, "agreement_table");
				if (! _infoAgreementTable.equals(_existingAgreementTable)) {
					return new RoomOpenHelper.ValidationResult(false, "agreement_table(com.dc.angry.plugin_dc_protocol.bean.ProtocolBean).\n"
							+ " Expected:\n" + _infoAgreementTable + "\n"
							+ " Found:\n" + _existingAgreementTable);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, IDENTITY_HASH, IDENTITY_HASH);
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openCallback)
				.build();
		// The configured factory builds the SQLite helper; the open callback above runs when the
		// database is first accessed, not here.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Only these two tables are watched; there are no shadow or view tables to map.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "agreement_new_table", "agreement_table");
	}

	@Override
	public void clearAllTables() {
		// Throws on the main thread unless the database allows main-thread queries, which
		// AppDatabase's builder does.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			// Both deletes share one transaction, so a failure leaves both tables untouched.
			_db.execSQL("DELETE FROM `agreement_new_table`");
			_db.execSQL("DELETE FROM `agreement_table`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// After the transaction ends, a full WAL checkpoint moves logged changes into the main
			// file before VACUUM compacts it.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
			// is still open.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public AgreementNewDao getAgreementNewDao() {
		// Double-checked lazy creation: the fast path reads the volatile field without locking,
		// and the synchronized block lets only one DAO be built per database.
		if (_agreementNewDao != null) {
			return _agreementNewDao;
		} else {
			synchronized(this) {
				if(_agreementNewDao == null) {
					_agreementNewDao = new AgreementNewDao_Impl(this);
				}
				return _agreementNewDao;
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
