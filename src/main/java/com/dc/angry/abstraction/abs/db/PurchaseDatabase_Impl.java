/*
 * Room's implementation of PurchaseDatabase: it creates the pay_order_info table, checks the table
 * found on open against the expected columns, tracks changes to it and hands out a
 * PayOrderInfoDao. createOpenHelper builds the open callback, and the configured SQLite helper
 * runs its create, open, migrate and validate hooks when the file opens. createInvalidationTracker
 * and getOrderInfoDao share this database instance. The table is defined twice, in the CREATE
 * statement and in onValidateSchema, so both must change with PayOrderInfo, together with
 * IDENTITY_HASH.
 */
package com.dc.angry.abstraction.abs.db;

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
public final class PurchaseDatabase_Impl extends PurchaseDatabase {
	// Written to room_master_table when the tables are created and compared with the stored value
	// on every open; Room refuses to open a file whose stored hash differs.
	private static final String IDENTITY_HASH = "3e8d1c6b0a4f2e9d7c5b3a1f8e6d4c2b";

	private volatile PayOrderInfoDao _payOrderInfoDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Schema version 1, matching the version in PurchaseDatabase's @Database annotation.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// orderId is the primary key, so OnConflictStrategy.REPLACE in insertOrderInfo
				// overwrites a row with the same order id; payCurrency, productId, payload and
				// payType are the only nullable columns.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `pay_order_info` (`orderId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `isSandBoxPay` INTEGER NOT NULL, `payAmount` REAL NOT NULL, `payCurrency` TEXT, `priceFromLocalConfig` INTEGER NOT NULL, `isUnconsumed` INTEGER NOT NULL, `productId` TEXT, `payload` TEXT, `payType` TEXT, `subscribeStatus` INTEGER NOT NULL, PRIMARY KEY(`orderId`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)", new Object[]{42, IDENTITY_HASH});
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Runs on a destructive migration: the table is dropped and each registered
				// callback is told.
				_db.execSQL("DROP TABLE IF EXISTS `pay_order_info`");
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
				// mDatabase and the invalidation tracker are set before the callbacks run, so a
				// callback can already use this database.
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
				final HashMap<String, TableInfo.Column> _columnsPayOrderInfo = new HashMap<String, TableInfo.Column>(11);
				// Each column gives its name, type, not-null flag and primary key position; only
				// orderId has position 1.
				_columnsPayOrderInfo.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("isSandBoxPay", new TableInfo.Column("isSandBoxPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("payAmount", new TableInfo.Column("payAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("payCurrency", new TableInfo.Column("payCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("priceFromLocalConfig", new TableInfo.Column("priceFromLocalConfig", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("isUnconsumed", new TableInfo.Column("isUnconsumed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("productId", new TableInfo.Column("productId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("payType", new TableInfo.Column("payType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsPayOrderInfo.put("subscribeStatus", new TableInfo.Column("subscribeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final TableInfo _infoPayOrderInfo = new TableInfo("pay_order_info", _columnsPayOrderInfo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
				final TableInfo _existingPayOrderInfo = TableInfo.read(_db, "pay_order_info");
				// Any difference from the table read from the file, such as a missing column or a
				// changed null flag, fails validation with both descriptions in the message.
				if (! _infoPayOrderInfo.equals(_existingPayOrderInfo)) {
					return new RoomOpenHelper.ValidationResult(false, "pay_order_info(com.dc.angry.api.bean.service.pay.data.PayOrderInfo).\n"
							+ " Expected:\n" + _infoPayOrderInfo + "\n"
							+ " Found:\n" + _existingPayOrderInfo);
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
		// Only pay_order_info is observed; there are no shadow tables or views to map.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pay_order_info");
	}

	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// Deletes every row in one transaction. After it ends, a full WAL checkpoint runs, and
			// VACUUM runs only when no outer transaction is open, because SQLite cannot VACUUM
			// inside a transaction.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `pay_order_info`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public PayOrderInfoDao getOrderInfoDao() {
		// Double-checked locking on the volatile field: the first caller builds the DAO under the
		// lock and later callers return it without locking, so each database instance holds one
		// DAO.
		if (_payOrderInfoDao != null) {
			return _payOrderInfoDao;
		} else {
			synchronized(this) {
				if(_payOrderInfoDao == null) {
					_payOrderInfoDao = new PayOrderInfoDao_Impl(this);
				}
				return _payOrderInfoDao;
			}
		}
	}
}
