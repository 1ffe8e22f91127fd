/*
 * Adds an administrator-rights check to the base login: the base check must pass first, and then
 * the current user must be an admin, or the attempt fails with an error.
 */
package com.priretec.courier.startup;

import com.priretec.courier.doc.User;
import com.priretec.util.ConfigProp;

class CourierAdminLogin
    extends CourierLogin
{
    public CourierAdminLogin( ConfigProp _prop )
    {
        super( _prop );
    }

    protected boolean tryToLogin( final String userName, final char[] userPassword )
        throws Exception
    {
        if ( !super.tryToLogin(userName, userPassword) ) return false;
        // A failed rights check counts as one of the base loop's three attempts.
        if ( User.getCurrentUser().isAdmin() ) return true;
        error( "У Вас нет полномочий для запуска модуля \"Администратор\"" );
        return false;
    }
}
