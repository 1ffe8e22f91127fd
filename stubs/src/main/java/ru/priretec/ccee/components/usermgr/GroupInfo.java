/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a user group.
 */
package ru.priretec.ccee.components.usermgr;

public class GroupInfo implements java.io.Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
