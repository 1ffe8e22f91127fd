/*
 * Wraps a list of local organizations as a security principal, so callers can read all of them or
 * just the first one; the principal itself reports a null name.
 */
package com.priretec.courier.auth;

import com.priretec.courier.doc.LocalOrg;

import java.security.Principal;
import java.util.List;

public class CourierLocalOrgsPrincipal implements Principal{
    final List<LocalOrg> orgs;
    
    public CourierLocalOrgsPrincipal(List<LocalOrg> orgs){
        this.orgs = orgs;
    }

    @Override
    public String getName(){
        return null;
    }

    public LocalOrg getFirstOrg(){
        // An empty list yields a new placeholder organization with fixed names, rather than
        // failing on get(0).
        return orgs.isEmpty() ? new DummyLocalOrg() : orgs.get(0);
    }

    public List<LocalOrg> getOrgs(){
        return orgs;
    }

    @SuppressWarnings("serial")
    class DummyLocalOrg extends LocalOrg{
        @Override
        public String getName(){
            return "Временная пустая организация";
        }

        @Override
        public String getSystemName(){
            return "DummySystemName";
        }
    }

}
