/*
 * Extends TagFileName with a "роль" attribute, so its element carries both the inherited
 * "имяФайла" attribute and the role.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlAttribute;

public class SignProperty extends TagFileName {
    private String role;

    /**
     * JAXB needs this no-argument constructor to create instances on unmarshal.
     */
    public SignProperty() {
    }

    public SignProperty(String fileName, String role) {
        setFileName(fileName);
        setRole(role);
    }

    @XmlAttribute(name = "роль")
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
