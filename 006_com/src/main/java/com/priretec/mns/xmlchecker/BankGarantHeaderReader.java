/*
 * Reads a bank guarantee XML header as SAX start events arrive, storing the bank INN as sender,
 * the guarantee and notice numbers, the signer name and the payer name.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

import org.xml.sax.Attributes;

public class BankGarantHeaderReader extends MNSXMLHeaderReader {

    public BankGarantHeaderReader(MNSFormatCache formatCache) {
        super(formatCache);
    }    
    /**
     * Start empty and keep those values unless a УведПравОсв element supplies the attributes.
     */
    public String NumDogovorGarant = ""; 
    public String NumGarant = "";
    public String NumUved = "";
    @Override
    protected void processExtraStartElement(String sName, Attributes attrs) {
        // Set on every call, before any element name is compared.
        stopTag = "СвБанк";
        if (sName.equals("СвБанк")) {
            senderINN = getAttrValue(attrs, "ИННБанк");
        }
        else if (sName.equals("УведПравОсв")) {
            NumGarant = getAttrValue(attrs, "НомГар");
            NumDogovorGarant = getAttrValue(attrs, "НомДогГар");
            NumUved = getAttrValue(attrs, "НомУвед");

        }
        else if ((sName.equals("ФИОРукБанк") || sName.equals("ФИООтвБанк")) && getParent().equals("Подписант")) {
            // Stored comma-joined with no spaces, for example "Иванов,Иван,Иванович", and only
            // when the parent element is Подписант.
            signerFIO = getAttrValue(attrs, "Фамилия") + ","+ getAttrValue(attrs, "Имя")+","+getAttrValue(attrs, "Отчество");
        }
        else if (sName.equals("НПЮЛ")) {
            payerName = getAttrValue(attrs, "НаимЮЛ");
        }
    }    
}
