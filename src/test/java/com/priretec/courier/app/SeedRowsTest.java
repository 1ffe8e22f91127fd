package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The update runner run again on a filled database: the seed scripts insert only the rows that are
 * absent, so what users changed stays.
 */
class SeedRowsTest {

    static void setPassword(Object password) throws Exception {
        try (Connection con = CourierTestHome.db();
             PreparedStatement st = con.prepareStatement("UPDATE UserInfo SET Password = ? WHERE LoginName = ?")) {
            st.setObject(1, password);
            st.setString(2, CourierTestHome.USER);
            st.executeUpdate();
        }
    }

    @Test
    void secondUpdateKeepsChangedPassword() throws Exception {
        String query = "SELECT Password FROM UserInfo WHERE LoginName = ?";
        Object seeded = CourierTestHome.rows(query, CourierTestHome.USER).get(0).get(0);
        setPassword("changed");
        try {
            CourierTestHome.rupdate(CourierTestHome.dir());

            assertEquals(List.of(List.of("changed")), CourierTestHome.rows(query, CourierTestHome.USER));
        } finally {
            setPassword(seeded);
        }
    }
}
