/*
 * Holds the system-name strings of pension exchange document types, and resolves such a name to
 * the DocType registered with the session's document type manager.
 */
package ru.priretec.pens;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;

public class PfrDocType {
	/**
	 * Each value is the system name that fromSystemName looks up, so changing a value changes
	 * which document type a constant resolves to.
	 */
	public static final String NEWCLIENT					 = "NEWCLIENT";
	public static final String ZAPISKA                       = "ZAPISKA";
	public static final String PACHRSV                       = "PACHRSV";
	/**
	 * The value VEDUPL, not the constant's name, is what gets matched.
	 */
	public static final String SVED                           = "VEDUPL";
	public static final String ANSWERDOC_PRIL                 = "ANSWERDOC_PRIL";
	/**
	 * Adds PROTOCOL to the VEDUPL value of SVED.
	 */
	public static final String SVED_PROTOCOL                 = "VEDUPLPROTOCOL";
	public static final String PACHADV                       = "PACHADV";
	public static final String DSV                           = "ZUPLDSV";
	/**
	 * RSV holds the same string as PACHRSV, so both resolve to the same document type and cannot
	 * be told apart by value.
	 */
	public static final String RSV                           = "PACHRSV";
	public static final String SZV_1                         = "SZV1";
	public static final String SZV_3                         = "SZV3";
	public static final String SZV_4_1                       = "SZV4_1";
	public static final String SZV_4_2                       = "SZV4_2";
	public static final String PROTOCOL                      = "PROTOCOL";
	public static final String REESTR_DSV                    = "REESTRDSV";
	/**
	 * SVED_2001 is matched by the value SZV3SVOD.
	 */
	public static final String SVED_2001                     = "SZV3SVOD";
	public static final String OPISSVED                      = "OPISSVED";
    public static final String PACHIS                        = "PACHIS";
    public static final String PACHZPF                       = "PACHZPF";
    public static final String PACHZVUK                      = "PACHZVUK";
    public static final String PROTOCOL_ANSWER               = "PROTOCOLANSWER";
    public static final String CARDRECORD                    = "CARDRECORD";
    public static final String CARDRECORDANSWER              = "CARDRECORDANSWER";
    
    // Сопроводительные письма
    public static final String TEXT_DESC                     = "TEXTDESC";
    public static final String TEXT_TRANSPORT_INFO           = "TEXTTRANSPORTINFO";
    
	public static final String PACHOPIS                      = "PACHOPIS";
	public static final String PACHSVV                       = "PACHSVV";
    public static final String ERROR                         = "ERRORDOC";
     
    /**
     * MAIL maps to TEXT and MAIL_ATTACH to TEXTENCLOSURE, so any code comparing names must use
     * these values.
     */
    public static final String MAIL                        = "TEXT";
    public static final String MAIL_ANSWER                 = "MAILANSWER";
    public static final String ANSWERDOC                   = "ANSWERDOC";
    public static final String MAIL_ATTACH                 = "TEXTENCLOSURE";
    public static final String PROTOCOLODDS               = "PROTOCOLODDS"; 
    public static final String PROTOCOLBEFOREBASECHECK     = "PROTOCOLBEFOREBASECHECK";
    
    public static final String PFRANSWERDOC     = "PFRANSWERDOC";
    
    public static final String DOCLOG			           = "DOCLOG";
    
    public static final String PFR_ZAPROS			  = "PFR_ZAPROS";       // Документ "Запрос"
    public static final String PFR_ZAPROS_ANSWER	  = "PFR_ZAPROS_ANSWER";// Документ "Ответ на запрос"
    public static final String PFR_ZAPROS_SPRAVKA	  = "PFR_ZAPROS_SPRAVKA";// Документ "Справка"
    /**
     * Shares its label with PFR_ZAPROS_ANSWER but has a different value, so the two are separate
     * types.
     */
    public static final String PFR_ZAPROS_ANSWEROTVET	  = "PFR_ZAPROS_ANSWEROTVET";//Документ "Ответ на запрос"
    public static final String PFR_ZAPROS_OTVET	  = "PFR_ZAPROS_OTVET";
    public static final String SOS_TRANSPORTRECEIPT			  = "SOS_TRANSPORTRECEIPT";
                
	/**
	 * Resolves the name through the current session's core manager, so a session must be set up
	 * before this is called.
	 */
	public static DocType fromSystemName(String systemName) {
		return Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(systemName);
	}

}
