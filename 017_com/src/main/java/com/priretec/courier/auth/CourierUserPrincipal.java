/*
 * Wraps a User as a JAAS principal named by the user's system name; equals and hashCode delegate
 * to the wrapped User, so principals for equal users count as one in a subject's set.
 */
package com.priretec.courier.auth;

import com.priretec.courier.doc.User;

import java.security.Principal;

public class CourierUserPrincipal implements Principal {
    private User user;

    public CourierUserPrincipal(User _user) {
        user = _user;
    }

    public User getUser() {
        return user;
    }

    public String getName() {
        return user.getSystemName();
    }    
    
    public String toString(){
        return user.toString();
    }

    public boolean equals(Object another) {
        if (!(another instanceof CourierUserPrincipal))
            return false;
        return user.equals(((CourierUserPrincipal)another).user);
    }

    public int hashCode() {
        return user.hashCode();
    }

}
