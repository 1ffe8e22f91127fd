package com.priretec.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;

/**
 * Test set-up: a DBMS over a temp-file H2 database (MSSQLServer mode), configured only through
 * the Database.* keys, with the schema scripts run statement by statement as 011's
 * ScriptExecutor splits them (a statement ends at a line ending in ';'; CONNECT and COMMIT are
 * the executor's own).
 */
public final class H2Support {
    public static final String QUERIES = "base/test-queries.xml";

    private H2Support() {
    }

    public static ConfigProp dbConfig(File dir) {
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty("Database.Driver", "org.h2.Driver");
        cfg.setProperty("Database.DataURL", "jdbc:h2:" + new File(dir, "db/main").getAbsolutePath()
                + ";MODE=MSSQLServer;AUTO_SERVER=TRUE");
        cfg.setProperty("Database.Adapter", "com.priretec.util.db.MSAccess97Adapter");
        cfg.setProperty("Database.QuerySet", QUERIES);
        cfg.setProperty("Database.Prop.user", "sa");
        cfg.setProperty("Database.Prop.password", "");
        return cfg;
    }

    /** Opens the DBMS and creates the base schema and the test tables. */
    public static DBMS open(File dir) throws Exception {
        ConfigFactory.setDefaultConfig(new ConfigProp());
        DBMS dbms = new DBMS(dbConfig(dir));
        dbms.openConnection();
        runScript(dbms, "com/priretec/util/sql/schema.sql");
        runScript(dbms, "base/test-tables.sql");
        return dbms;
    }

    public static void runScript(DBMS dbms, String resource) throws Exception {
        InputStream is = H2Support.class.getClassLoader().getResourceAsStream(resource);
        BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        Statement stmt = dbms.getStatement();
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.length() == 0 || line.startsWith("--")) {
                    continue;
                }
                sb.append('\n').append(line);
                if (line.endsWith(";")) {
                    String sql = sb.substring(0, sb.length() - 1).trim();
                    sb.setLength(0);
                    if (!sql.toUpperCase().startsWith("CONNECT") && !sql.equalsIgnoreCase("COMMIT")) {
                        stmt.executeUpdate(sql);
                    }
                }
            }
        } finally {
            stmt.close();
            br.close();
        }
    }
}
