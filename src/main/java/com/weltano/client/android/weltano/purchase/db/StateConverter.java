package com.weltano.client.android.weltano.purchase.db;

import com.weltano.client.android.weltano.purchase.http.State;

// States are stored by their enum ordinal.
public class StateConverter {

    /**
     * A value outside 0 to State.values().length - 1 throws ArrayIndexOutOfBoundsException.
     */
    public static State toState(int value) {
        return State.values()[value];
    }

    /**
     * Reordering or inserting State constants changes what every stored number means.
     */
    public static Integer fromState(State state) {
        return state.ordinal();
    }

}
