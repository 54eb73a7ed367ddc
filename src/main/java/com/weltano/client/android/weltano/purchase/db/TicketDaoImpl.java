/*
 * Runs the SQL behind TicketDao against the tickets table. Writes go through a reusable insert
 * adapter or a shared delete statement, each inside its own transaction. The two queries split one
 * customer's tickets by a caller-supplied instant: getActiveTickets returns tickets whose window
 * contains now, and getInactiveTickets returns the rest. Both return a Flowable that reruns the
 * query whenever the tickets table is written. Each row becomes a TicketEntity, with state mapped
 * through StateConverter.
 */
package com.weltano.client.android.weltano.purchase.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.weltano.client.android.weltano.purchase.http.State;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TicketDaoImpl implements TicketDao {
    /**
     * The shared database handle, used for main-thread checks, transactions, queries and change
     * notifications.
     */
    private final RoomDatabase __db;

    /**
     * Compiles the insert statement once and reuses it for each insert call.
     */
    private final EntityInsertionAdapter<TicketEntity> __insertionAdapterOfTicketEntity;

    /**
     * One compiled DELETE reused across calls; acquire and release must pair up, or the next
     * caller compiles a fresh statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByRid;

    public TicketDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTicketEntity = new EntityInsertionAdapter<TicketEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes rid act as an upsert key: inserting a ticket whose rid is
                // already stored deletes the old row and writes the new one. Placeholder order
                // matches the column list, which bind below must follow.
                return "INSERT OR REPLACE INTO `tickets` (`cid`,`currency`,`customerId`,`license_plate`,`name`,`rid`,`state`,`timestamp_end`,`timestamp_start`,`value_in_cents`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TicketEntity value) {
                // Null strings are bound as SQL NULL. For customerId and rid this reaches NOT NULL
                // columns, and SQLite rejects the row with a constraint error.
                if (value.getCid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCid());
                }
                if (value.getCurrency() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCurrency());
                }
                if (value.getCustomerId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCustomerId());
                }
                if (value.getLicensePlate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLicensePlate());
                }
                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }
                if (value.getRid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getRid());
                }
                // State is stored as its enum ordinal; for example the third State constant is
                // written as 2.
                final Integer _tmp = StateConverter.fromState(value.getState());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp);
                }
                // Primitive fields are always bound; an unset timestamp or value is stored as 0.
                stmt.bindLong(8, value.getTimestampEnd());
                stmt.bindLong(9, value.getTimestampStart());
                stmt.bindLong(10, value.getValueInCents());
            }
        };
        this.__preparedStmtOfDeleteByRid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM tickets WHERE rid = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final TicketEntity ticketEntity) {
        // Room rejects calls on the main thread unless the database allows main-thread queries.
        this.__db.assertNotMainThread();
        // The transaction lets the insert join a caller's outer transaction. When no outer
        // transaction is open, the insert commits at endTransaction.
        this.__db.beginTransaction();
        try {
            __insertionAdapterOfTicketEntity.insert(ticketEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteByRid(final String rid) {
        this.__db.assertNotMainThread();
        // Acquiring the shared statement must be matched by release in the finally block below,
        // even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRid.acquire();
        // A null rid binds NULL, and rid = NULL matches no row in SQL, so nothing is deleted.
        if (rid == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, rid);
        }
        this.__db.beginTransaction();
        try {
            // rid is the primary key, so at most one row is removed; a missing rid is not an
            // error.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            __preparedStmtOfDeleteByRid.release(_stmt);
        }
    }

    @Override
    public Flowable<List<TicketEntity>> getActiveTickets(final String customerId,
            final long now) {
        // A ticket is active when its inclusive window contains now. For example, with now = 100,
        // start 50 and end 150 is active, and so is end exactly 100. Newest start comes first.
        final String _sql = "SELECT * FROM tickets WHERE customerId = ? AND timestamp_start <= ? AND timestamp_end >= ? ORDER BY timestamp_start DESC";
        // Borrows a pooled query object with room for three arguments; it is returned in finalize
        // below, not after the first run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // The customerId column is NOT NULL, so a null customerId binds NULL and the query returns
        // an empty list.
        if (customerId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, customerId);
        }
        _argIndex = 2;
        // The same instant fills both bounds, so a changing clock is not re-read: later emissions
        // still compare against the now of this call.
        _statement.bindLong(_argIndex, now);
        _argIndex = 3;
        _statement.bindLong(_argIndex, now);
        // The Flowable runs the Callable on subscription and again each time the invalidation
        // tracker reports a write to tickets, emitting a fresh list each time.
        return RxRoom.createFlowable(__db, new String[]{"tickets"}, new Callable<List<TicketEntity>>() {
            @Override
            public List<TicketEntity> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name, so SELECT * column order does not matter. A
                    // missing column throws instead of reading wrong data.
                    final int _cursorIndexOfCid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
                    final int _cursorIndexOfCurrency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
                    final int _cursorIndexOfCustomerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
                    final int _cursorIndexOfLicensePlate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "license_plate");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfRid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
                    final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfTimestampEnd = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_end");
                    final int _cursorIndexOfTimestampStart = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_start");
                    final int _cursorIndexOfValueInCents = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value_in_cents");
                    // getCount sizes the list up front; an empty result gives an empty list, never
                    // null.
                    final List<TicketEntity> _result = new ArrayList<TicketEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final TicketEntity _item;
                        _item = new TicketEntity();
                        final String _tmpCid;
                        _tmpCid = _cursor.getString(_cursorIndexOfCid);
                        _item.setCid(_tmpCid);
                        final String _tmpCurrency;
                        _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                        _item.setCurrency(_tmpCurrency);
                        final String _tmpCustomerId;
                        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
                        _item.setCustomerId(_tmpCustomerId);
                        final String _tmpLicensePlate;
                        _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
                        _item.setLicensePlate(_tmpLicensePlate);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpRid;
                        _tmpRid = _cursor.getString(_cursorIndexOfRid);
                        _item.setRid(_tmpRid);
                        final Integer _tmpState;
                        // state is the one nullable INTEGER column, so it is read into an Integer
                        // after an isNull check rather than with getInt alone.
                        if (_cursor.isNull(_cursorIndexOfState)) {
                            _tmpState = null;
                        } else {
                            _tmpState = _cursor.getInt(_cursorIndexOfState);
                        }
                        final State _tmpState_1;
                        // toState indexes State.values() with the stored ordinal. For example, 2
                        // yields the third constant, so reordering State changes the meaning of
                        // stored rows.
                        _tmpState_1 = StateConverter.toState(_tmpState);
                        _item.setState(_tmpState_1);
                        final long _tmpTimestampEnd;
                        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
                        _item.setTimestampEnd(_tmpTimestampEnd);
                        final long _tmpTimestampStart;
                        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
                        _item.setTimestampStart(_tmpTimestampStart);
                        final int _tmpValueInCents;
                        _tmpValueInCents = _cursor.getInt(_cursorIndexOfValueInCents);
                        _item.setValueInCents(_tmpValueInCents);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the cursor even when a column lookup or
                    // conversion throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query object is returned to the pool only when this Callable is garbage
                // collected, because the Flowable may run it many times.
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<TicketEntity>> getInactiveTickets(final String customerId,
            final long now) {
        // The exact complement of the active query for the same customer and now. With now = 100,
        // start 120 or end 90 is inactive. Timestamp columns are NOT NULL, so each ticket lands in
        // exactly one of the two lists.
        final String _sql = "SELECT * FROM tickets WHERE customerId = ? AND (timestamp_start > ? OR timestamp_end < ?) ORDER BY timestamp_start DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (customerId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, customerId);
        }
        _argIndex = 2;
        // Both placeholders take the same now, as in getActiveTickets.
        _statement.bindLong(_argIndex, now);
        _argIndex = 3;
        _statement.bindLong(_argIndex, now);
        // Re-emits after every write to tickets, like getActiveTickets.
        return RxRoom.createFlowable(__db, new String[]{"tickets"}, new Callable<List<TicketEntity>>() {
            @Override
            public List<TicketEntity> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
                    final int _cursorIndexOfCurrency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
                    final int _cursorIndexOfCustomerId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
                    final int _cursorIndexOfLicensePlate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "license_plate");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfRid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
                    final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfTimestampEnd = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_end");
                    final int _cursorIndexOfTimestampStart = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_start");
                    final int _cursorIndexOfValueInCents = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value_in_cents");
                    // Row mapping is identical to getActiveTickets; a change to TicketEntity or
                    // the table must be made in both places.
                    final List<TicketEntity> _result = new ArrayList<TicketEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final TicketEntity _item;
                        _item = new TicketEntity();
                        final String _tmpCid;
                        _tmpCid = _cursor.getString(_cursorIndexOfCid);
                        _item.setCid(_tmpCid);
                        final String _tmpCurrency;
                        _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                        _item.setCurrency(_tmpCurrency);
                        final String _tmpCustomerId;
                        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
                        _item.setCustomerId(_tmpCustomerId);
                        final String _tmpLicensePlate;
                        _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
                        _item.setLicensePlate(_tmpLicensePlate);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpRid;
                        _tmpRid = _cursor.getString(_cursorIndexOfRid);
                        _item.setRid(_tmpRid);
                        final Integer _tmpState;
                        if (_cursor.isNull(_cursorIndexOfState)) {
                            _tmpState = null;
                        } else {
                            _tmpState = _cursor.getInt(_cursorIndexOfState);
                        }
                        final State _tmpState_1;
                        // Stored ordinals map back through State.values(), as in getActiveTickets.
                        _tmpState_1 = StateConverter.toState(_tmpState);
                        _item.setState(_tmpState_1);
                        final long _tmpTimestampEnd;
                        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
                        _item.setTimestampEnd(_tmpTimestampEnd);
                        final long _tmpTimestampStart;
                        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
                        _item.setTimestampStart(_tmpTimestampStart);
                        final int _tmpValueInCents;
                        _tmpValueInCents = _cursor.getInt(_cursorIndexOfValueInCents);
                        _item.setValueInCents(_tmpValueInCents);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // As above, the pooled query object is released only when the Callable is garbage
                // collected.
                _statement.release();
            }
        });
    }
}
