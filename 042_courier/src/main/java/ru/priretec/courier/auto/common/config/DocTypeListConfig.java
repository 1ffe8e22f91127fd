/*
 * Wraps the repeated doc-type elements of a doc-type-list section. The list starts empty, so an
 * element with no entries reads as an empty list.
 */
package ru.priretec.courier.auto.common.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class DocTypeListConfig {

    public DocTypeListConfig() {
    }

    private List<DocTypeConfig> docTypeList = new ArrayList<DocTypeConfig>(5);

    public void setDocTypeList(List<DocTypeConfig> _docTypeList) {
        docTypeList = _docTypeList;
    }

    @XmlElement(name = "doc-type")
    public List<DocTypeConfig> getDocTypeList() {
        return docTypeList;
    }
}
