/*
 * Tests that a User built with only some Builder setters serializes through Gson to just those
 * keys, because Gson leaves null fields out by default.
 */
package com.weltano.client.android.weltano.user;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Set;

public class UserTest {

    /** The keys of the body that UserApi's Gson converter sends for the user. */
    private static Set<String> sent(User user) {
        return new Gson().fromJson(new Gson().toJson(user), JsonObject.class).keySet();
    }

    @Test
    public void anUpdateCarriesOnlyTheFieldsThatWereSet() {
        User card = new User.Builder().setTruncatedCardPan("411111XXXXXX1111").setPseudoCardPan("PCP1").build();
        assertEquals(Set.of("truncatedCardPan", "pseudoCardPan"), sent(card));
        User address = new User.Builder().setName("Anna Berg").setCity("Regensburg").build();
        // One name call fills both firstName and lastName, and the city sits under an address key.
        assertEquals(Set.of("firstName", "lastName", "address"), sent(address));
    }
}
