/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a signature set: the signature types it holds.
 */
package ru.priretec.ccee.components.sigset;

public class SignatureSetInfo implements java.io.Serializable {

    private String id;
    private String name;
    private String description;
    private String[] signatureTypeIds = new String[0];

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getSignatureTypeIds() {
        return signatureTypeIds;
    }

    public void setSignatureTypeIds(String[] signatureTypeIds) {
        this.signatureTypeIds = signatureTypeIds;
    }

    /** Adds the type's id to the set's types. */
    public void addSignatureType(SignatureTypeInfo type) {
        String[] ids = new String[signatureTypeIds.length + 1];
        System.arraycopy(signatureTypeIds, 0, ids, 0, signatureTypeIds.length);
        ids[signatureTypeIds.length] = type.getId();
        signatureTypeIds = ids;
    }
}
