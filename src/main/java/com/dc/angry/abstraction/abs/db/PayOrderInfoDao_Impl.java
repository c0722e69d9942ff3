/*
 * Maps PayOrderInfo objects to and from rows of the pay_order_info table through Room. In the
 * constructor, two statement adapters are built on the shared database: one inserts or replaces
 * all eleven columns, and one deletes by orderId. Both writes run inside a transaction that rolls
 * back if the statement throws. getOrderInfos reads every row back into new PayOrderInfo objects,
 * applying the reverse of the insert bindings column by column.
 */
package com.dc.angry.abstraction.abs.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PayOrderInfoDao_Impl implements PayOrderInfoDao {
  // Owns connections and transactions; both adapters are built on this same instance, so their
  // statements run in its transactions.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PayOrderInfo> __insertionAdapterOfPayOrderInfo;

  private final EntityDeletionOrUpdateAdapter<PayOrderInfo> __deletionAdapterOfPayOrderInfo;

  public PayOrderInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, a row that hits a uniqueness constraint replaces the existing row instead
    // of failing the insert. The eleven placeholders follow the column list in order.
    this.__insertionAdapterOfPayOrderInfo = new EntityInsertionAdapter<PayOrderInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pay_order_info` (`orderId`,`quantity`,`isSandBoxPay`,`payAmount`,`payCurrency`,`priceFromLocalConfig`,`isUnconsumed`,`productId`,`payload`,`payType`,`subscribeStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayOrderInfo value) {
        if (value.getOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrderId());
        }
        stmt.bindLong(2, value.getQuantity());
        final int _tmp;
        // Booleans are stored as integers. For example, a sandbox order binds 1 and any other
        // order binds 0. On read, any non-zero value becomes true.
        _tmp = value.getIsSandBoxPay() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Bound as a double here, but read back with getFloat in getOrderInfos, so the value
        // returned is narrowed to float precision.
        stmt.bindDouble(4, value.getPayAmount());
        if (value.getPayCurrency() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPayCurrency());
        }
        final int _tmp_1;
        // The column is named priceFromLocalConfig, but the value comes from the
        // isPriceFromLocalConfig getter.
        _tmp_1 = value.isPriceFromLocalConfig() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getIsUnconsumed() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        if (value.getProductId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProductId());
        }
        if (value.getPayload() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPayload());
        }
        if (value.getPayType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPayType());
        }
        stmt.bindLong(11, value.getSubscribeStatus());
      }
    };
    this.__deletionAdapterOfPayOrderInfo = new EntityDeletionOrUpdateAdapter<PayOrderInfo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only on orderId, and the other fields of the passed object are ignored.
        // A null orderId binds NULL, and `= NULL` matches no row in SQL, so nothing is deleted.
        return "DELETE FROM `pay_order_info` WHERE `orderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayOrderInfo value) {
        if (value.getOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrderId());
        }
      }
    };
  }

  @Override
  public long insertOrderInfo(final PayOrderInfo orderInfo) {
    // Room's check that this blocking call is not made while the thread holds a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // The commit happens only if setTransactionSuccessful runs before endTransaction. If the
    // insert throws, endTransaction in finally rolls the transaction back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replacing row.
      long _result = __insertionAdapterOfPayOrderInfo.insertAndReturnId(orderInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PayOrderInfo orderInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle yields the number of deleted rows, but this method discards it, so callers cannot
      // tell whether a row matched.
      __deletionAdapterOfPayOrderInfo.handle(orderInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PayOrderInfo> getOrderInfos() {
    final String _sql = "Select * From pay_order_info";
    // Takes a pooled query object with zero bind arguments. It must be released, which happens in
    // the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. A missing column makes
      // getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfIsSandBoxPay = CursorUtil.getColumnIndexOrThrow(_cursor, "isSandBoxPay");
      final int _cursorIndexOfPayAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payAmount");
      final int _cursorIndexOfPayCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "payCurrency");
      final int _cursorIndexOfIsPriceFromLocalConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "priceFromLocalConfig");
      final int _cursorIndexOfIsUnconsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnconsumed");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfPayType = CursorUtil.getColumnIndexOrThrow(_cursor, "payType");
      final int _cursorIndexOfSubscribeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribeStatus");
      // Sized from the row count. An empty table gives an empty list, never null.
      final List<PayOrderInfo> _result = new ArrayList<PayOrderInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PayOrderInfo _item;
        _item = new PayOrderInfo();
        final String _tmpOrderId;
        // isNull is checked first so that a NULL column gives a null field rather than a string.
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        _item.setOrderId(_tmpOrderId);
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.setQuantity(_tmpQuantity);
        final boolean _tmpIsSandBoxPay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSandBoxPay);
        _tmpIsSandBoxPay = _tmp != 0;
        _item.setIsSandBoxPay(_tmpIsSandBoxPay);
        final float _tmpPayAmount;
        _tmpPayAmount = _cursor.getFloat(_cursorIndexOfPayAmount);
        _item.setPayAmount(_tmpPayAmount);
        final String _tmpPayCurrency;
        if (_cursor.isNull(_cursorIndexOfPayCurrency)) {
          _tmpPayCurrency = null;
        } else {
          _tmpPayCurrency = _cursor.getString(_cursorIndexOfPayCurrency);
        }
        _item.setPayCurrency(_tmpPayCurrency);
        final boolean _tmpIsPriceFromLocalConfig;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPriceFromLocalConfig);
        _tmpIsPriceFromLocalConfig = _tmp_1 != 0;
        _item.setPriceFromLocalConfig(_tmpIsPriceFromLocalConfig);
        final boolean _tmpIsUnconsumed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsUnconsumed);
        _tmpIsUnconsumed = _tmp_2 != 0;
        _item.setIsUnconsumed(_tmpIsUnconsumed);
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        _item.setProductId(_tmpProductId);
        final String _tmpPayload;
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _tmpPayload = null;
        } else {
          _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        }
        _item.setPayload(_tmpPayload);
        final String _tmpPayType;
        if (_cursor.isNull(_cursorIndexOfPayType)) {
          _tmpPayType = null;
        } else {
          _tmpPayType = _cursor.getString(_cursorIndexOfPayType);
        }
        _item.setPayType(_tmpPayType);
        final int _tmpSubscribeStatus;
        _tmpSubscribeStatus = _cursor.getInt(_cursorIndexOfSubscribeStatus);
        _item.setSubscribeStatus(_tmpSubscribeStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on failure: it closes the cursor and then returns the query object to
      // the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
