/*
 * Authenticates a user against the database during the JAAS login sequence. login reads the name
 * and password, takes a new session number, registers the user, writes the logon event to the
 * system history and builds a user principal and a group principal. commit adds these principals
 * to the subject and saves the login name as CurrentUserDir in the default configuration. logout
 * removes the principals and writes the logoff event. Subclasses add their own checks through
 * checkUsernamePassword.
 */
package com.priretec.courier.auth;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.EPasswordDateExpire;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.auth.AbstractLoginModule;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public class CourierLoginModule extends AbstractLoginModule {
    /**
     * Set only at the end of a successful login; null means login did not finish, which makes
     * commit and abort return false.
     */
    private CourierUserPrincipal userPrincipal;
    private CourierUserGroupPrincipal groupPrincipal;
    /** Пользователь, прошедший проверку имени и пароля (для проверок наследников). */
    protected User user;

    public boolean login() throws LoginException {
        try {
            PasswordAuthentication auth = requestAuthentication();
            // The stored objects work through the system connection that DBMSLoginModule opened.
            DBMSObject.setDBMS( DBMS.getSystemDBMS() );
            //Ищем пользователя
            //Генерируем номер сессии
            int sessionID = DBCounterFactory.getInstance().getNextValue( DBMS.getSystemDBMS(), "SessionID" );
            // Set before the password is checked, so a failed attempt also uses up a counter
            // value, and its BADUSERLOGON record carries that value.
            Session.setSessionID( sessionID );
            String userName = auth.getUserName();
            boolean registered;
            try {
                // A wrong name or password gives false here; an expired password arrives instead
                // as EPasswordDateExpire.
                registered = User.registerUser( userName, auth.getPassword() );
            } catch (EPasswordDateExpire pde) {
                // The user is current already: the callback handler asks for a new password, and
                // without one the login fails as expired.
                NewPasswordCallback newPassword = new NewPasswordCallback( User.getCurrentUser() );
                callbackHandler.handle( new Callback[] { newPassword } );
                if ( !newPassword.isPasswordSet() ) throw pde;
                registered = true;
            }
            if ( !registered ) {
                //Если не удалось аутентифицировать
                EventsHistory.addSystemHistoryRecord( sessionID, EventType.BADUSERLOGON, userName );
                throw new FailedLoginException("Неверное имя пользователя или пароль");
            }
            user = User.getCurrentUser();
            // Runs once the current user is known, so an override that throws LoginException stops
            // the login before message listening starts and before the logon event is written.
            checkUsernamePassword();
            //Начинаем слушат посылаемые сообщения
            SMLManager.getInstance().registerUser();
            // The credentials are passed on only when the inherited storePass flag is set.
            if ( storePass ) {
                    storePass(auth.getUserName(), auth.getPassword());
            }   
            EventsHistory.addSystemHistoryRecord( sessionID, EventType.USERLOGON, userName );
            User user = User.getCurrentUser();
            userPrincipal = new CourierUserPrincipal( user );
            groupPrincipal = new CourierUserGroupPrincipal( user.getUserGroup() );
            return true;
        } catch (EPasswordDateExpire pde) {
            // Reached when the expiry is rethrown because no new password was set.
            throw new CredentialExpiredException(pde.getMessage());
        } catch (LoginException le) {
            // LoginException and its subclasses, such as the FailedLoginException above, pass
            // through unwrapped.
            throw le;
        } catch (Exception ex) {
            // Any other failure, including database and callback errors, is wrapped, and the
            // original is kept as the cause.
            LoginException loginException = new LoginException(ex.toString());
            loginException.initCause( ex );
            throw loginException;
        }
    }

    /**
     * Имя и пароль уже проверены в login(); наследники добавляют свои проверки пользователя user.
     */
    protected void checkUsernamePassword() throws LoginException {
    }

    public boolean commit() throws LoginException {
        if ( userPrincipal == null )
            return false;
        else {
            // Both principals compare by the wrapped user and group, so adding them to the same
            // subject a second time leaves one copy of each.
            Set principals = subject.getPrincipals();
            principals.add( userPrincipal );
            principals.add( groupPrincipal );
            User user = User.getCurrentUser();
            ConfigProp prop = ConfigProp.getDefaultConfig();
            // The login name is written out through updateProperties; if that throws an
            // IOException, commit fails with a LoginException.
            prop.put("CurrentUserDir", user.getLoginName());
            try {
                prop.updateProperties();
            } catch (IOException ex) {
                LoginException loginException = new LoginException(ex.toString());
                loginException.initCause( ex );
                throw loginException;
            }
            return true;
        }            
    }

    /**
     * After a successful login, abort reuses logout to remove principals and write the history event.
     */
    public boolean abort() throws LoginException {
        super.abort();
        // If login never built a principal there is nothing to undo, so abort returns false and
        // writes no logoff event.
        if ( userPrincipal == null )
            return false;
        return logout();
    }

    public boolean logout() throws LoginException {
        Set principals = subject.getPrincipals();
        if ( this.userPrincipal != null )
            principals.remove( userPrincipal );
        if ( this.groupPrincipal != null )
            principals.remove( groupPrincipal );

        User user = User.getCurrentUser();
        // With no current user or no system connection there is nothing to record, so logout still
        // succeeds once the principals are removed.
        if ( user == null )
            return true;
        if ( DBMS.getSystemDBMS() == null )
            return true;
        try {
            String name = user.getLoginName();
            int sessionID = Session.getSessionID();
            // The logoff event is written under the session number set during login.
            EventsHistory.addSystemHistoryRecord( sessionID, EventType.USERLOGOFF, name );
            // Stops the message listening that login started with registerUser.
            SMLManager.getInstance().uregisterUser();
            return true;
        } catch (Exception ex) {
            LoginException loginException = new LoginException(ex.toString());
            loginException.initCause( ex );
            throw loginException;
        }
    }
}
