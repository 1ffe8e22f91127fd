/*
 * Runs the login stage of startup. It asks for credentials up to three times, and the first
 * attempt opens the system database connection and gets a session ID. Each attempt registers the
 * user and writes a history record. The process exits if no attempt succeeds, and otherwise the
 * user's login name is saved to the configuration.
 */
package com.priretec.courier.startup;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.EPasswordDateExpire;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBCounter;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DBVersion;
import com.priretec.util.startup.AbstractStint;

import java.net.PasswordAuthentication;
import java.sql.SQLException;

class CourierLogin
    extends AbstractStint
{
    private ConfigProp prop;

    public CourierLogin( ConfigProp _prop ) { prop = _prop; }

    private static final int TOTAL_STAGES = 1;

    public int totalStages() { return TOTAL_STAGES; }

    public void execute() throws Exception
    {
        nextStage( "Регистрация пользователя...", 0 );
        // The login stage has no partial result: any failed login, including a null reply to the
        // credential prompt, ends the process with status 0.
        if ( !loginUser() ) System.exit( 0 );
        // сохранить каталог текущего пользователя
        User user = User.getCurrentUser();
        // This runs only after a successful login, so the current user is set here.
        prop.put( "CurrentUserDir", user.getLoginName() );
        prop.updateProperties();
    }

    /**
     * Запросить у пользователя "вход в систему"
     */
    private boolean loginUser()
        throws Exception
    {
        // Both an expired password and a wrong password count as one of the three attempts, so a
        // user who sets a new password has only the attempts that remain.
        for ( int i = 0 ; i < 3 ; i++ )
        {
            PasswordAuthentication auth = requestAuthentication();
            // A null reply to the prompt stops the loop at once, with no further attempts.
            if ( auth == null ) return false;

            try
            {
                if ( tryToLogin(auth.getUserName(), auth.getPassword()) ) return true;
            }
            catch ( EPasswordDateExpire ex )
            {
                error( ex.getMessage() );

                // The loop then goes on and asks for credentials again, so the new password is
                // checked by a fresh attempt.
                requestNewPassword();
            }
        }
        return false;
    }

    protected boolean tryToLogin( final String userName, final char[] userPassword )
        throws Exception
    {
        // The database is opened by the first attempt that gets this far, and again after a
        // failed opening. Later attempts reuse the system connection and its session ID.
        if ( DBMS.getSystemDBMS()==null )
            if ( !tryToOpenDBMS(userName, userPassword) ) return false;
        // This reads the session ID that tryToOpenDBMS stored, so the database must already be
        // open at this point.
        int sessionID = Session.getSessionID();

        if ( !User.registerUser(userName, userPassword) )
        {
            error( "Неверное имя пользователя или пароль" );
            // Failed and successful logins are written with different event codes, 21 here and 19
            // below, under the same session ID.
            EventsHistory.addSystemHistoryRecord( sessionID, 21, userName );
            return false;
        }
        
        EventsHistory.addSystemHistoryRecord( sessionID, 19, userName );

        return true;
    }

    private boolean tryToOpenDBMS( final String userName, final char[] userPassword )
        throws Exception
    {
        // подключиться к базе данных
        ConfigProp dbCfg = prop.getProperties( "Database", "db.cfg" );
        // Credentials in db.cfg take priority. The typed name and password are used as database
        // credentials only when no user is configured there.
        if ( dbCfg.getProperty("Database.Prop.user")==null )
        {
            dbCfg.setProperty( "Database.Prop.user", userName );
            dbCfg.setProperty( "Database.Prop.password", new String(userPassword) );
        }
        DBMS db = new DBMS( dbCfg );
        boolean result = true;
        try
        {
            db.openConnection();
            // The connection is registered as the system database and as the default for
            // DBMSObject before the version check, so DBVersion and DBCounter work on it.
            DBMS.setSystemDBMS( db );
            DBMSObject.setDBMS( db );

            DBVersion ver = new DBVersion( db, "StructureVersion" );
            // A structure-version mismatch only raises a warning, and login goes on with the
            // database left open.
            if ( !ver.isCompatible() )
            {
                String msg = new StringBuffer( "Несовпадение версий структуры БД." )
                        .append( "\nВерсия БД: " ).append( ver.getDBVersion() )
                        .append( "\nНеобходимая версия: " ).append( ver.getExpectedVersion() )
                        .toString();
                warning( msg );
            }

            Session.setSessionID( DBCounter.nextValue(db, "SessionID") ); // получаем ID сессии
        }
        catch ( SQLException ex )
        {
            error( "Ошибка подключения к БД", ex );
            // Clearing the system database makes the next tryToLogin call try to open the
            // connection again.
            DBMS.setSystemDBMS( null );
            result = false;
        }

        return result;
    }
}
