/*
 * Looks up a named setting string in the model settings table, considering only rows whose model
 * is marked visible. A lazily created shared instance runs the lookup as a prepared statement with
 * the name bound as its parameter. It returns the first matching value, or null when no row
 * matches.
 */
package ru.priretec.gz.tools.util.model;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ModelSettings {

    private static final String QUERY = "select "
        + "    qref_modelsettings.setting "
        + "from "
        + "    qref_modelsettings, qref_model "
        + "where "
        + "    qref_model.visible=1 "
        + "    and qref_modelsettings.model=qref_model.id "
        + "    and qref_modelsettings.name=?";

    private static ModelSettings instance;

    public static String getSetting(String name) throws SQLException {
        return getInstance().selectSetting(name);
    }

    private static ModelSettings getInstance() {
        if (instance == null) {
            instance = new ModelSettings();
        }
        return instance;
    }

    private ModelSettings() {}

    /**
     * The core DBMS connection stays locked for the whole lookup. It is released in the outer
     * finally, so it is freed even when preparing or running the query throws.
     */
    private String selectSetting(String name) throws SQLException {
        DBMS dbms = Session.getCoreManager().getDBMS();
        dbms.lockConnection();
        try {
            PreparedStatement statement = DBMS.getSystemDBMS().prepareStatement(QUERY);
            try {
                statement.setString(1, name);
                ResultSet resultSet = statement.executeQuery();
                try {
                    // The query has no ORDER BY, so when several visible models define the name,
                    // which row comes first is unspecified.
                    if (resultSet.next()) {
                        return resultSet.getString(1);
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            dbms.releaseConnection();
        }
        return null;
    }

}
