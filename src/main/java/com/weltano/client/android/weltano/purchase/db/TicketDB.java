/*
 * Keeps one Room database file named ticket-db per process, built on the first getInstance call.
 * The synchronized method stops concurrent first calls from building two instances.
 */
package com.weltano.client.android.weltano.purchase.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class TicketDB extends RoomDatabase {

    private static TicketDB instance;

    public abstract TicketDao ticketDao();

    public static synchronized TicketDB getInstance(Context context) {
        if (instance == null) {
            // The application context is used instead of the caller's, so the cached instance
            // never holds the passed Activity or Service.
            instance = Room.databaseBuilder(context.getApplicationContext(), TicketDB.class, "ticket-db")
                    .build();
        }
        return instance;
    }

}
