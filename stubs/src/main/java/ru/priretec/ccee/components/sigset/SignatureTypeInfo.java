/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): a signature type.
 */
package ru.priretec.ccee.components.sigset;

public class SignatureTypeInfo implements java.io.Serializable {

    private String id;
    private String name;
    private String description;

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
}
