/*
 * Compares a User value with another User through its compareTo. Otherwise it compares the user's
 * login name with the source as strings; a non-String source throws ClassCastException.
 */
package com.priretec.courier.filter.compare;

import com.priretec.courier.doc.User;

class UserValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        int result;
        if (source instanceof User)
        {
            result= ((User)value).compareTo(source);
        }
        else
        {
            User user= (User)value;
            String loginName= user.getLoginName();
            assert loginName!=null;

            result= ((Comparable)loginName).compareTo(source);
        }

        return result;
    }
}
