/*
 * Builds the SQLite open helper behind TicketDB and supplies its table, schema checks, change
 * tracking and DAO. On first creation the tickets table is made with rid as primary key. On every
 * open the on-disk table is compared with the expected column set before use. Create, open and
 * destructive-migration events are passed on to any registered database callbacks. onOpen also
 * starts the invalidation tracker on the tickets table, which lets the Flowable queries in
 * TicketDaoImpl re-run after each write. ticketDao lazily builds one TicketDaoImpl that all
 * callers share.
 */
package com.weltano.client.android.weltano.purchase.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings(
        {
            "unchecked", "deprecation"
        }
)
public final class TicketDB_Impl extends TicketDB {
    // volatile so that a thread taking the unsynchronized fast path in ticketDao sees a fully
    // constructed TicketDaoImpl.
    private volatile TicketDao ticketDaoCache;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version; RoomOpenHelper compares it with the file's version to
        // decide between create, migrate or plain open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and NOT NULL flags here must match the expectations built in
                // onValidateSchema, or every later open fails validation; state is the only
                // INTEGER column allowed to be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tickets` (`cid` TEXT, `currency` TEXT, `customerId` TEXT NOT NULL, `license_plate` TEXT, `name` TEXT, `rid` TEXT NOT NULL, `state` INTEGER, `timestamp_end` INTEGER NOT NULL, `timestamp_start` INTEGER NOT NULL, `value_in_cents` INTEGER NOT NULL, PRIMARY KEY(`rid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the same string passed below as the identity hash, so a later open can
                // tell whether the file was built with this schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1a656627542aa2c52fc243d4fb96718')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only tickets is dropped; callbacks then get onDestructiveMigration so they can
                // react to the lost data.
                _db.execSQL("DROP TABLE IF EXISTS `tickets`");
                if (TicketDB_Impl.this.mCallbacks != null) {
                    int _size = TicketDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        TicketDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (TicketDB_Impl.this.mCallbacks != null) {
                    int _size = TicketDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        TicketDB_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the tracker is initialised because the tracker
                // installs its bookkeeping on this connection.
                TicketDB_Impl.this.mDatabase = _db;
                TicketDB_Impl.this.internalInitInvalidationTracker(_db);
                if (TicketDB_Impl.this.mCallbacks != null) {
                    int _size = TicketDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        TicketDB_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Ten entries, one per column; arguments are name, SQL type, NOT NULL flag and
                // primary key position, with 0 meaning not part of the key.
                final HashMap<String, TableInfo.Column> _columnsTickets = new HashMap<String, TableInfo.Column>(10);
                _columnsTickets.put("cid", new TableInfo.Column("cid", "TEXT", false, 0, null, 1));
                _columnsTickets.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, 1));
                _columnsTickets.put("customerId", new TableInfo.Column("customerId", "TEXT", true, 0, null, 1));
                _columnsTickets.put("license_plate", new TableInfo.Column("license_plate", "TEXT", false, 0, null, 1));
                _columnsTickets.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                // rid is primary key position 1, matching PRIMARY KEY(`rid`) in createAllTables.
                _columnsTickets.put("rid", new TableInfo.Column("rid", "TEXT", true, 1, null, 1));
                _columnsTickets.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, 1));
                _columnsTickets.put("timestamp_end", new TableInfo.Column("timestamp_end", "INTEGER", true, 0, null, 1));
                _columnsTickets.put("timestamp_start", new TableInfo.Column("timestamp_start", "INTEGER", true, 0, null, 1));
                _columnsTickets.put("value_in_cents", new TableInfo.Column("value_in_cents", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTickets = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTickets = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTickets = new TableInfo("tickets", _columnsTickets, _foreignKeysTickets, _indicesTickets);
                // Reads the live table definition; any difference in columns, foreign keys or
                // indices makes equals fail.
                final TableInfo _existingTickets = TableInfo.read(_db, "tickets");
                if (!_infoTickets.equals(_existingTickets)) {
                    // A false result makes the open fail, with the message listing expected and
                    // found definitions side by side.
                    return new RoomOpenHelper.ValidationResult(false, "tickets(com.weltano.client.android.weltano.purchase.db.TicketEntity).\n"
                            + " Expected:\n" + _infoTickets + "\n"
                            + " Found:\n" + _existingTickets);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e1a656627542aa2c52fc243d4fb96718", "e1539e7b92e9adda163322a551bfdd39");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The configured factory builds the real helper, so the database file name and callback
        // come from the builder in TicketDB.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are declared, so the tracker watches only the tickets table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tickets");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread unless the database was built to allow it.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction so an outer transaction can still roll it back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tickets`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM sit in finally, so they run even when the delete throws.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still
            // holds an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TicketDao ticketDao() {
        // Double-checked locking: the common path reads the volatile field without locking; only
        // the first callers synchronize and at most one builds the DAO.
        if (ticketDaoCache != null) {
            return ticketDaoCache;
        } else {
            synchronized(this) {
                if(ticketDaoCache == null) {
                    ticketDaoCache = new TicketDaoImpl(this);
                }
                return ticketDaoCache;
            }
        }
    }
}
