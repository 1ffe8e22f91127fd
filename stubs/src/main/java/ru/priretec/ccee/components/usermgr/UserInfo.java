/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a user of the server.
 */
package ru.priretec.ccee.components.usermgr;

import java.util.HashSet;
import java.util.Set;

public class UserInfo implements java.io.Serializable {

    private String id;
    private String loginName;
    private String personName;
    private String password;
    private String groupId;
    private GroupInfo group;
    private Set signatureKeySet = new HashSet();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public Set getSignatureKeySet() {
        return signatureKeySet;
    }

    public void setSignatureKeySet(Set signatureKeySet) {
        this.signatureKeySet = signatureKeySet;
    }
}
