/*
 * Stores log entries in the SQLite table log_table through Room. insert adds one row,
 * deleteElementsLogical flags rows by id, getElements reads back the newest unflagged rows, and
 * clean physically removes rows that are flagged or expired. Every write runs inside its own
 * transaction on the shared RoomDatabase, and each method first asserts that it is not called
 * inside a suspending transaction. The insert and clean statements are built once in the
 * constructor. The update statement is compiled on each call because its number of placeholders
 * depends on the size of the id list.
 */
package com.dc.angry.plugin_log.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings("unchecked")
public final class ILogDao_Impl implements ILogDao {
	private final RoomDatabase __db;

	private final EntityInsertionAdapter<Element> __insertionAdapterOfElement;

	private final SharedSQLiteStatement __preparedStmtOfClean;

	public ILogDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfElement = new EntityInsertionAdapter<Element>(__db) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id; any
				// other id is inserted as given, and a clash aborts the insert.
				return "INSERT OR ABORT INTO `log_table` (`id`,`content`,`insert_time`,`is_deleted`) VALUES (nullif(?, 0),?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Element value) {
				stmt.bindLong(1, value.id);
				if (value.content == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.content);
				}
				stmt.bindLong(3, value.insert_time);
				final int _tmp;
				// is_deleted is stored as an integer, 1 for true and 0 for false.
				_tmp = value.is_deleted ? 1 : 0;
				stmt.bindLong(4, _tmp);
			}
		};
		this.__preparedStmtOfClean = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// STRFTIME('%s','now') gives the current epoch seconds, and multiplying by 1000
				// gives milliseconds. 2592000000 ms is 30 days, so a row inserted 31 days ago is
				// removed even when it is not flagged.
				final String _query = "DELETE FROM [log_table] WHERE [is_deleted] = 1 OR STRFTIME ('%s', 'now') * 1000 - [insert_time] > 2592000000";
				return _query;
			}
		};
	}

	@Override
	public void insert(final Element element) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			__insertionAdapterOfElement.insert(element);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public int clean() {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfClean.acquire();
		__db.beginTransaction();
		try {
			final int _result = _stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
			// The shared statement is released only after the transaction has ended, so it can
			// then be acquired again.
			__preparedStmtOfClean.release(_stmt);
		}
	}

	@Override
	public void deleteElementsLogical(final List<Long> ids) {
		__db.assertNotSuspendingTransaction();
		final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("UPDATE [log_table] SET [is_deleted] = 1 WHERE [id] IN (");
		final int _inputSize = ids.size();
		// Appends one ? per id: three ids give IN (?,?,?), and an empty list gives IN (), which
		// matches no row.
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
		int _argIndex = 1;
		for (Long _item : ids) {
			if (_item == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindLong(_argIndex, _item);
			}
			_argIndex++;
		}
		__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public Element[] getElements() {
		final String _sql = "SELECT * FROM [log_table] WHERE [is_deleted] = 0 ORDER BY [id] DESC LIMIT 100";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
			final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
			final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
			// The array is sized from the cursor count, which the LIMIT caps at 100; rows arrive
			// highest id first.
			final Element[] _result = new Element[_cursor.getCount()];
			int _index = 0;
			while (_cursor.moveToNext()) {
				final String _tmpContent;
				_tmpContent = _cursor.getString(_cursorIndexOfContent);
				final long _tmpInsert_time;
				_tmpInsert_time = _cursor.getLong(_cursorIndexOfInsertTime);
				// Content and insert time go through the constructor; id and is_deleted are set
				// afterwards from the row.
				final Element _item = new Element(_tmpContent, _tmpInsert_time);
				_item.id = _cursor.getLong(_cursorIndexOfId);
				final boolean _tmpIs_deleted;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
				_tmpIs_deleted = _tmp != 0;
				_item.is_deleted = _tmpIs_deleted;
				_result[_index] = _item;
				_index++;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
