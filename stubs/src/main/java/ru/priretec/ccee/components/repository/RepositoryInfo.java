/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): an organisation (repository) of the server.
 */
package ru.priretec.ccee.components.repository;

public class RepositoryInfo implements java.io.Serializable {

    private String id;
    private String name;
    private String title;
    private String description;
    private String[] signatureSetIds = new String[0];
    private SignatureKeyRoleInfo[] signatureKeyRoles = new SignatureKeyRoleInfo[0];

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getSignatureSetIds() {
        return signatureSetIds;
    }

    public void setSignatureSetIds(String[] signatureSetIds) {
        this.signatureSetIds = signatureSetIds;
    }

    public SignatureKeyRoleInfo[] getSignatureKeyRoles() {
        return signatureKeyRoles;
    }

    public void setSignatureKeyRoles(SignatureKeyRoleInfo[] signatureKeyRoles) {
        this.signatureKeyRoles = signatureKeyRoles;
    }
}
