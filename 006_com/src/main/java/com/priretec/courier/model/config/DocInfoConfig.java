/*
 * Carries a main document type, the list of its linked document types and two direction values.
 * They are set either all at once through the four-argument constructor or one by one through the
 * setters. The nested enums name Direct/Return/All link directions and Send/Receive/All type
 * directions. The fields themselves stay plain strings, and nothing here converts between strings
 * and enums.
 */
package com.priretec.courier.model.config;

import java.util.List;

public class DocInfoConfig {
    private String mainDocType;
    /**
     * The list is stored by reference as passed, so the caller and this object share it. It is
     * null after the no-argument constructor.
     */
    private List<String> linkDocTypes;
    private String linkDirection;
    private String docTypeDirection;

    public enum linkDirectionEnum {
        Direct,
        Return,
        All,
    }

    public enum docTypeDirectionEnum {
        Send,
        Receive,
        All,
    }

    public DocInfoConfig(String mainDocType, List<String> linkDocTypes, String linkDirection, String docTypeDirection) {
        setMainDocType(mainDocType);
        setLinkDocTypes(linkDocTypes);
        setLinkDirection(linkDirection);
        setDocTypeDirection(docTypeDirection);
    }

    public DocInfoConfig() {
        this(null, null, null, null);
    }

    public String getMainDocType() {
        return mainDocType;
    }

    public void setMainDocType(String mainDocType) {
        this.mainDocType = mainDocType;
    }

    public List<String> getLinkDocTypes() {
        return linkDocTypes;
    }

    public void setLinkDocTypes(List<String> linkDocTypes) {
        this.linkDocTypes = linkDocTypes;
    }

    public String getLinkDirection() {
        return linkDirection;
    }

    public void setLinkDirection(String linkDirection) {
        this.linkDirection = linkDirection;
    }

    public String getDocTypeDirection() {
        return docTypeDirection;
    }

    public void setDocTypeDirection(String docTypeDirection) {
        this.docTypeDirection = docTypeDirection;
    }
}
