/*
 * JAXB field-bound subscriber details: six strings taken from child elements with the same names,
 * and two wrappers, one for manager entries and one for tax office entries. All fields are
 * read-only through getters. The nested wrapper classes create their inner lists when first read.
 */
package com.priretec.courier.action.handlers.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Реквизиты абонента: идентификатор, ИНН, почта абонента и почтового сервера, сертификат почтового
 * сервера, руководители с их подписями и налоговые органы с КПП.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CMPVIEW {

    protected String ABNSYSTEMCODE;
    protected String ABNINNCODE;
    protected String ABNMAIL;
    protected String ABNPSW;
    protected String POSTMAIL;
    protected String AGSPOSTCERTIF;
    /**
     * This is null when CMPMANAGERLIST is absent from the XML, so check it before calling
     * getCMPMANAGER.
     */
    protected CMPMANAGERLIST CMPMANAGERLIST;
    /**
     * This is null when CMPTAXLIST is absent, so check it before calling getCMPTAX.
     */
    protected CMPTAXLIST CMPTAXLIST;

    public String getABNSYSTEMCODE() {
        return ABNSYSTEMCODE;
    }

    public String getABNINNCODE() {
        return ABNINNCODE;
    }

    public String getABNMAIL() {
        return ABNMAIL;
    }

    public String getABNPSW() {
        return ABNPSW;
    }

    public String getPOSTMAIL() {
        return POSTMAIL;
    }

    public String getAGSPOSTCERTIF() {
        return AGSPOSTCERTIF;
    }

    public CMPMANAGERLIST getCMPMANAGERLIST() {
        return CMPMANAGERLIST;
    }

    public CMPTAXLIST getCMPTAXLIST() {
        return CMPTAXLIST;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CMPMANAGERLIST {

        protected List<CMPMANAGER> CMPMANAGER;

        public List<CMPMANAGER> getCMPMANAGER() {
            // Created on first access, so a wrapper with no manager children gives an empty list
            // that can be modified instead of null.
            if (CMPMANAGER == null) {
                CMPMANAGER = new ArrayList<CMPMANAGER>();
            }
            return CMPMANAGER;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CMPTAXLIST {

        protected List<CMPTAX> CMPTAX;

        public List<CMPTAX> getCMPTAX() {
            // Same lazy creation as the manager list: callers get an empty list when no tax office
            // entries were read.
            if (CMPTAX == null) {
                CMPTAX = new ArrayList<CMPTAX>();
            }
            return CMPTAX;
        }
    }
}
