package com.priretec.courier.doc.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * A stored password hash matches only the same login, marker and password, so a wrong password
 * or a hash taken with another marker is refused at login.
 */
class UserPasswordTest {

    @Test
    void hashMatchesOnlyTheSameLoginMarkerAndPassword() {
        String markant = UserPassword.getMarkant();
        String hash = UserPassword.hashPassword("admin", markant, "secret".toCharArray());

        assertEquals(16, markant.length(), "8 random bytes in hex");
        assertEquals(hash, UserPassword.hashPassword("admin", markant, "secret".toCharArray()));
        assertNotEquals(hash, UserPassword.hashPassword("admin", markant, "Secret".toCharArray()));
        assertNotEquals(hash, UserPassword.hashPassword("admin2", markant, "secret".toCharArray()));
        assertNotEquals(hash, UserPassword.hashPassword("admin", UserPassword.getMarkant(), "secret".toCharArray()));
        // A user stored without a marker is checked with an empty one.
        assertEquals(UserPassword.hashPassword("admin", "", "".toCharArray()),
            UserPassword.hashPassword("admin", "", new char[0]));
    }
}
