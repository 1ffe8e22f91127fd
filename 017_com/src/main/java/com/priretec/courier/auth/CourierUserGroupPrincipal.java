/*
 * Wraps a UserGroup as a JAAS principal named by the group's getName; equals and hashCode delegate
 * to the group, so principals for equal groups count as one in a principal set.
 */
package com.priretec.courier.auth;

import com.priretec.courier.doc.UserGroup;

import java.security.Principal;

public class CourierUserGroupPrincipal implements Principal {
    private UserGroup group;

    public CourierUserGroupPrincipal(UserGroup _group) {
        group = _group;
    }

    public UserGroup getUserGroup() {
        return group;
    }

    public String getName() {
        return group.getName();
    }    
    
    public String toString(){
        return group.toString();
    }

    public boolean equals(Object another) {
        if (!(another instanceof CourierUserGroupPrincipal))
            return false;
        return group.equals(((CourierUserGroupPrincipal)another).group);
    }

    public int hashCode() {
        return group.hashCode();
    }

}
