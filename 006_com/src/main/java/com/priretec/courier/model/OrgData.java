/*
 * Wraps one or more LocalOrg entries under a display name so they can be passed around as a single
 * ILocalOrgHolder. OrgLoaderService creates these both for a single org, named by its toString,
 * and for all orgs grouped under one module, named by the module.
 */
package com.priretec.courier.model;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.view.model.ILocalOrgHolder;

import java.util.ArrayList;
import java.util.List;

public class OrgData implements ILocalOrgHolder {

    protected OrgData() {}
    
    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up here and
     * in equals and hashCode.
     */
    public OrgData(List<LocalOrg> org, String name){
	this.name = name;
	orgList = org;
    }


    public OrgData(LocalOrg org, String name){
	orgList = new ArrayList<LocalOrg>(1); 
	orgList.add(org);
	this.name = name;
    }

    public List<LocalOrg> getOrgs() {
        return orgList;
    }
    
    /**
     * Equal only for the exact same class with equal names and element-wise equal org lists in the
     * same order; name and orgList must be non-null, which the protected constructor does not
     * ensure.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrgData orgData = (OrgData) o;

        if (!name.equals(orgData.name)) return false;
        if (!orgList.equals(orgData.orgList)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = orgList.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    private List<LocalOrg> orgList;
    protected String name;
	public String getModuleName() {
		return name;
	}

	@Override
	public String toString(){
	    return name;
	}
}
