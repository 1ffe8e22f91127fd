/*
 * Checks that name-based UUIDs from UUIDFactory produce a fixed expected text and survive a round
 * trip through both the string and the byte-array constructors. It also checks that random UUIDs
 * carry version 4 and the variant bits in the text form, and that a malformed string is rejected.
 */
package com.priretec.util.uuid;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** F8-15: UUIDs. */
class UUIDTest {
    @Test
    void nameBasedMatchesRfc4122AndParsesBack() {
        UUID u = UUIDFactory.getInstance().newNameUUID(UUID.NAMESPACE_DNS, "python.org");
        assertEquals("6fa459ea-ee8a-3ca4-894e-db77e160355e", u.toString());
        assertEquals(u, new UUID(u.toString()));
        assertEquals(u, new UUID(u.toByteArray()));
    }

    @Test
    void randomHasVersionAndVariant() {
        String s = UUIDFactory.getInstance().newRandomUUID().toString();
        assertEquals(36, s.length());
        // Index 14 is the first digit of the third group, which holds the version. Index 19 opens
        // the fourth group, where variant bits 10xx give 8, 9, a or b.
        assertEquals('4', s.charAt(14));
        assertTrue("89ab".indexOf(s.charAt(19)) >= 0, s);
        assertThrows(NumberFormatException.class, () -> new UUID("not-a-uuid"));
    }
}
