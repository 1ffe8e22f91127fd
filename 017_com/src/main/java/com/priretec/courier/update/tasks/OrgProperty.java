/*
 * Holds the settings of one organization for update tasks; they are filled through setters and
 * read back through getters, and KeyUpdater, for example, walks the list from getSignList.
 * Semicolon-separated user, user group and abonent group settings are split into lists, and the
 * raw string is kept beside each list. Dictionary values are gathered into a two-level map.
 * Getters return the stored objects themselves, so a change made through a returned list or map
 * changes this object.
 */
package com.priretec.courier.update.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class OrgProperty {

    private String replaceOrg;
    
    private String orgSystemName;
    
    private String orgName;
    
    private String exchangeAgreement;
    
    private boolean isLocalOrg;
    
    /**
     * Created on the first addSign call, so it stays null until a sign is added.
     */
    private ArrayList signList;
    
    /**
     * Maps a dictionary name to a map from field name to value.
     */
    private Map dicts;
    
    private ArrayList usersGroupsName;
    
    private ArrayList usersSystemName;
    
    private String usersSystemNameStr;
    
    private boolean isWebClient;
    
    private List abonentGroupsName;
    
    private String email;
    
    private String usersGroupsNameStr;
    
    private String abonentGroupNameStr;   
    
    public OrgProperty() {
    }
    
    public void setReplaceOrg(String replaceOrg) {
        this.replaceOrg = replaceOrg;
    }
    
    public void setOrgSystemName(String orgSystemName) {
        this.orgSystemName = orgSystemName;
    }
    
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setExchangeAgreement(String exchangeAgreement) {
        this.exchangeAgreement = exchangeAgreement;
    }
    
    public void setLocalOrg(boolean isLocalOrg) {
        this.isLocalOrg = isLocalOrg;
    }
    
    public void addSign(SignProperty signProp) {
        if (signList==null)
            signList=new ArrayList();
        signList.add(signProp);
    }
    
    /**
     * Adds or replaces one value in the map for dictName, creating either map when needed. For
     * example, setDicts("A","x","1") followed by setDicts("A","y","2") gives {A={x=1, y=2}}, and
     * calling again with the same name overwrites its value.
     */
    public void setDicts(String dictName, String name, String value) {
        if (dicts==null) {
            dicts = new HashMap();
        }
        Map fields;
        if (dicts.containsKey(dictName)) {
            fields = (Map) dicts.get(dictName);
        } else {
            fields = new HashMap();
        }
        fields.put(name, value);
        dicts.put(dictName, fields);
    }
    
    /**
     * Each call replaces the previous list. Tokens split on ";" are not trimmed and empty tokens
     * are skipped, so "a;;b" gives [a, b] and "a; b" gives [a, " b"]. The argument must not be
     * null.
     */
    public void setUsersGroupName(String usersGroupName) {
    	usersGroupsName = new ArrayList();
    	this.usersGroupsNameStr = usersGroupName;
    	StringTokenizer st = new StringTokenizer(usersGroupName, ";");
    	while (st.hasMoreTokens()) {
    		usersGroupsName.add(st.nextElement());
    	}    	
    }
    
    /**
     * Splits in the same way as setUsersGroupName and keeps the raw string for
     * getUsersSystemNameStr.
     */
    public void setUsersSystemName(String usersSystemName) {
    	this.usersSystemName = new ArrayList();
    	this.usersSystemNameStr = usersSystemName;
    	StringTokenizer st = new StringTokenizer(usersSystemName, ";");
    	while (st.hasMoreTokens()) {
    		this.usersSystemName.add(st.nextElement());
    	}    	
    }
   
    public void setWebClient(boolean isWebClient) {
        this.isWebClient = isWebClient;
    }
    
	/**
	 * Устанавливает список групп абонентов (разделитель ";")
	 * @param abonentGroupName список групп абонентов
	 */
	public void setAbonentGroupName(String abonentGroupName) {
		// A new list is made on each call, so earlier groups are dropped rather than merged.
		this.abonentGroupsName = new ArrayList();
		this.abonentGroupNameStr = abonentGroupName;
    	StringTokenizer st = new StringTokenizer(abonentGroupName, ";");
    	while (st.hasMoreTokens()) {
    		abonentGroupsName.add(st.nextElement());
    	}		
	}
    
	public void setEmail(String email) {
	    this.email = email;
	}
    
    public Map getDictMap() {
        return dicts;
    }
    
    public List getSignList() {
        return signList;
    }
    
    /**
     * True when no dictionary values were set, either because setDicts was never called or because
     * the map is empty.
     */
    public boolean isDicts() {
        return dicts==null || dicts.isEmpty();
    }

    public String getReplaceOrg() {
        return replaceOrg;
    }
    
    public String getOrgSystemName() {
        return orgSystemName;
    }
    
    public String getOrgName() {
        return orgName;
    }
    
    public String getExchangeAgreement() {
        return exchangeAgreement;
    }
    
    public boolean isLocalOrg() {
        return isLocalOrg;
    }    
  
    /**
     * Null until setUsersGroupName has been called.
     */
    public List getUsersGroupName() {
    	return usersGroupsName;
    }
    
    public String getUsersGroupNameStr() {
    	return usersGroupsNameStr;
    }  
    
    public List getUsersSystemName() {
    	return usersSystemName;
    } 
    
    public boolean isWebClient() {
        return isWebClient;
    }    
    public List getAbonentGroupName() {
        return abonentGroupsName;
    }
    
    public String getEmail() {
        return email;
    }
    
    public String getUsersSystemNameStr() {
    	return usersSystemNameStr;
    }

	public String getAbonentGroupNameStr() {
		return abonentGroupNameStr;
	}


}
