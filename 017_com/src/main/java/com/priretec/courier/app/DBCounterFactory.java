/*
 * Holds the single counter implementation used for database sequence values and forwards calls to
 * it. The implementation is chosen once, on the first getInstance call. It is the SML counter when
 * SML mode is active, otherwise the class named by DBCounterClassName in the default
 * configuration.
 */
package com.priretec.courier.app;

import com.priretec.courier.sml.SMLDBCounter;
import com.priretec.courier.sml.SMLManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.IDBCounter;

import java.sql.SQLException;

public class DBCounterFactory 
{
    public static final String COUNTER_CLASS_NAME = "DBCounterClassName";
    public static final String DEFAULT_COUNTER_CLASS_NAME = "com.priretec.util.DBCounter";
    private static DBCounterFactory instance;
    private IDBCounter dbCounter;
    
    private DBCounterFactory()
    {
        if (SMLManager.getInstance().isWorkWithSML())
        {
            dbCounter = new SMLDBCounter(); 
        }
        else
        {
            final ConfigProp prop = ConfigProp.getDefaultConfig();
            String counterClassName = prop.getProperty(COUNTER_CLASS_NAME, 
                DEFAULT_COUNTER_CLASS_NAME);

            // Any failure to load or instantiate the class becomes a RuntimeException. Since
            // instance then stays null, the next getInstance tries again.
            try
            {
                Class cls = Class.forName(counterClassName);
                dbCounter = (IDBCounter)cls.newInstance();
            }
            catch (Exception e)
            {
                throw new RuntimeException("Ошибка инициализации счетчика!");
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one factory.
     */
    public static synchronized DBCounterFactory getInstance()
    {
        if (instance == null)
        {
            instance = new DBCounterFactory();
        }
        return instance;
    }
    
    /**
     * Both operations delegate unchanged, and SQLException passes through.
     */
    public int getNextValue(DBMS db, String name) throws SQLException
    {
        return dbCounter.getNextValue(db, name);
    }

    public int resetCounterValue(DBMS db, String name, String tableName) throws SQLException
    {
        return dbCounter.resetCounterValue(db, name, tableName);
    }
}
