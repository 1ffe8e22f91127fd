/*
 * JAXB field-bound tax office entry. It holds four strings read from child elements with the same
 * names, plus a wrapper holding the subscriber's KPP records.
 */
package com.priretec.courier.action.handlers.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Налоговый орган абонента: код, наименование, почта, сертификат и КПП абонента в нем.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CMPTAX {

    protected String TAXCODE;
    protected String TAXNAME;
    protected String TAXMAIL;
    protected String AGSCERTIF;
    /**
     * This is null when the wrapper element is missing, so check it before calling getCMPKPP.
     */
    protected CMPKPPLIST CMPKPPLIST;

    public String getTAXCODE() {
        return TAXCODE;
    }

    public String getTAXNAME() {
        return TAXNAME;
    }

    public String getTAXMAIL() {
        return TAXMAIL;
    }

    public String getAGSCERTIF() {
        return AGSCERTIF;
    }

    public CMPKPPLIST getCMPKPPLIST() {
        return CMPKPPLIST;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CMPKPPLIST {

        protected List<CMPKPP> CMPKPP;

        public List<CMPKPP> getCMPKPP() {
            // Lazy creation means a wrapper with no KPP children yields an empty list rather than
            // null.
            if (CMPKPP == null) {
                CMPKPP = new ArrayList<CMPKPP>();
            }
            return CMPKPP;
        }
    }
}
