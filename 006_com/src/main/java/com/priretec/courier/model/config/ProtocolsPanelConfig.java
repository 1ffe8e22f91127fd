/*
 * JAXB root element protocolsPanelConfig, whose repeated docConfig children map to one DocConfig
 * list through the annotated getter. The list is created empty, so a file without docConfig yields
 * an empty list.
 */
package com.priretec.courier.model.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element: one <docConfig> per main document type list.
 */
@XmlRootElement(name = "protocolsPanelConfig")
public class ProtocolsPanelConfig {

    private List<DocConfig> docConfigList = new ArrayList<>(1);

    @XmlElement(name = "docConfig")
    public List<DocConfig> getDocConfigList() {
        return docConfigList;
    }

    public void setDocConfigList(List<DocConfig> docConfigList) {
        this.docConfigList = docConfigList;
    }
}
