/*
 * JAXB field-bound manager entry that holds a wrapper around a list of CMPMNGSIGN signature
 * records.
 */
package com.priretec.courier.action.handlers.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Руководитель абонента со списком его подписей.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CMPMANAGER {

    /**
     * This stays null when the wrapper element is absent. Only the inner list is created on
     * demand.
     */
    protected CMPMNGSIGNLST CMPMNGSIGNLST;

    public CMPMNGSIGNLST getCMPMNGSIGNLST() {
        return CMPMNGSIGNLST;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CMPMNGSIGNLST {

        protected List<CMPMNGSIGN> CMPMNGSIGN;

        public List<CMPMNGSIGN> getCMPMNGSIGN() {
            // Created on first access, so an empty wrapper gives an empty list, never null.
            if (CMPMNGSIGN == null) {
                CMPMNGSIGN = new ArrayList<CMPMNGSIGN>();
            }
            return CMPMNGSIGN;
        }
    }
}
