/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): the permissions of a user group on a folder.
 */
package ru.priretec.ccee.components.accessmgr;

import java.util.HashMap;
import java.util.Map;

public class AccessMap implements java.io.Serializable {

    private final String folderId;
    private final String groupId;
    private final Map<String, String> permissions = new HashMap<String, String>();

    public AccessMap(String folderId, String groupId) {
        this.folderId = folderId;
        this.groupId = groupId;
    }

    /** permissionType is "allowed" or "denied". */
    public void setPermissionValue(String permissionName, String permissionType) {
        permissions.put(permissionName, permissionType);
    }
}
