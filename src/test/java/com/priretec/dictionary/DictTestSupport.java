package com.priretec.dictionary;

import com.priretec.dictionary.model.DataBase;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.DictionaryInit;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Test set-up: a temp-file H2 system database (base schema, dictionary journal, named queries of
 * 008 and 010) and dictionary databases configured through the Database.* keys of a cfg file, as
 * config/dictdb.cfg does.
 */
public final class DictTestSupport {

    private DictTestSupport() {
    }

    /** Opens the system DBMS in dir, creates its tables and makes it the system database. */
    public static DBMS openSystemDB(File dir) throws Exception {
        ConfigFactory.setDefaultConfig(new ConfigProp());
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty("Database.Driver", "org.h2.Driver");
        cfg.setProperty("Database.DataURL", "jdbc:h2:" + new File(dir, "sys").getAbsolutePath() + ";MODE=MSSQLServer");
        cfg.setProperty("Database.Adapter", "com.priretec.util.db.JDBC30Adapter");
        cfg.setProperty("Database.QuerySet", "dict/sys-queries.xml");
        cfg.setProperty("Database.UserName", "sa");
        DBMS dbms = new DBMS(cfg);
        dbms.openConnection();
        runScript(dbms, "com/priretec/util/sql/schema.sql");
        runScript(dbms, "com/priretec/dictionary/sql/dictslog.sql");
        DBMS.setSystemDBMS(dbms);
        return dbms;
    }

    /** Writes a dictionary database cfg like config/dictdb.cfg, for an H2 file named name in dir. */
    public static File dictCfg(File dir, String name) throws Exception {
        File file = new File(dir, name + ".cfg");
        Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            w.write("Database.Driver=org.h2.Driver\n");
            w.write("Database.DataURL=jdbc:h2:" + new File(dir, name).getAbsolutePath().replace('\\', '/')
                    + ";MODE=MSSQLServer;INIT=RUNSCRIPT FROM 'classpath:com/priretec/dictionary/sql/dictdb.sql'\n");
            w.write("Database.UserName=sa\n");
            w.write("Database.Adapter=com.priretec.util.db.JDBC30Adapter\n");
            w.write("Database.Tuning.CheckerSelectQuery=SELECT 1\n");
        } finally {
            w.close();
        }
        return file;
    }

    /**
     * Loads the dictionaries as the program does, through the DictionaryInit stint, from the
     * shipped dictreg.xml and quickref.xml (copies in dict/ as GlobalConfigDir), with the
     * dictionary database at dictCfg.
     */
    public static DictRegistry loadRegistry(File dictCfg) throws Exception {
        File configDir = new File(DictTestSupport.class.getClassLoader().getResource("dict/dictreg.xml").toURI()).getParentFile();
        ConfigProp prop = new ConfigProp();
        prop.setProperty("GlobalConfigDir", configDir.getPath());
        new DictionaryInit(prop).execute();
        DictRegistry registry = DictRegistry.getInstance();
        for (DataBase db : registry.getDataBases()) {
            db.setCfgFile(dictCfg);
        }
        return registry;
    }

    /** Runs a script of the update-script form (statement ends at a line ending in ';'). */
    public static void runScript(DBMS dbms, String resource) throws Exception {
        com.priretec.util.H2Support.runScript(dbms, resource);
    }
}
