/*
 * Restricts the archiving module to administrators: login succeeds only when the current User
 * reports isAdmin and otherwise fails with FailedLoginException.
 */
package com.priretec.courier.auth;

import com.priretec.courier.doc.User;
import com.priretec.util.auth.AbstractLoginModule;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Проверка доступа к модулю архивирования - доступ имеют только Администраторы. 
 */
public class CourierBackUPLoginModule extends AbstractLoginModule {
    public boolean login() throws LoginException {
        User user = User.getCurrentUser();
        //Только администраторы может 
        if ( user.isAdmin() ) {
            return true;
        } else {
            throw new FailedLoginException("У Вас нет полномочий для запуска модуля BackUP");
        }
    }

    /**
     * commit, abort and logout only return true and add no principals, so this module gates access
     * without changing the subject.
     */
    public boolean commit() throws LoginException {
        return true;
    }

    public boolean abort() throws LoginException {
        return true;
    }

    public boolean logout() throws LoginException {
        return true;
    }
    
}
