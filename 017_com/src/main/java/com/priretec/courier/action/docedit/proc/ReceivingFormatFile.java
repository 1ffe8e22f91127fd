/*
 * Fills five document fields with the parts of an exchange agreement: file format, sign format,
 * crypto format, sign algorithm and crypto algorithm. invoke first tries the agreement whose
 * identifier is in the key field. When that yields none, it falls back to the agreement of the
 * external organization named by the system-name field. The instance fields ea, org and dc carry
 * state between invoke and the private helpers, so invoke resets ea and org and sets dc before
 * calling id, save or saveNull. An empty key field clears all five fields.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
    Действие по получению всех составляющих формата обмена на основании
 * полученном идентификаторе формата обмена.
 */
public class ReceivingFormatFile extends AbstractEditProc {

    public ReceivingFormatFile() {
      super("Получение формата файла");
    }
    public void init(Element xnode) {
      super.init(xnode);
      systemName = xnode.getAttribute("SystemName");
      keyDoc = xnode.getAttribute("Format");
      fileFormatDoc = xnode.getAttribute("FileFormat");
      signFormatDoc = xnode.getAttribute("SignFormat");
      cryptoFormatDoc = xnode.getAttribute("CryptoFormat");
      signAlgDoc = xnode.getAttribute("SignAlg");
      cryptoAlgDoc = xnode.getAttribute("CryptoAlg");
    }
    public void invoke(IEditActionAccess acc, DocContent docContent, String fieldName) {

       // Reset here so that a result from a previous invocation cannot carry into this one.
       ea = null;
       org = null;
       dc = docContent;
       if (dc.getField(keyDoc).getValue().trim().length()==0){
           saveNull();
       }else{
            //Получаем формат по его идент.
            try{ ea = ExchangeAgreement.getExchangeAgreement(id());} catch(SQLException e){saveNull();}

           if (ea != null){
              save();}
            else{
                //Получаем формат по системному имени
                try {
                  org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemName).getValue());
                  } 
                catch (EDBObjectNotFound ex) {
                  // For an unknown system name, a fresh ExternalOrg is used and its exchange
                  // agreement is saved. Only a SQLException leaves org null and clears the fields.
                  org = new ExternalOrg();
                  } 
                catch (SQLException ex) {}
                if (org != null){
                    ea = org.getExchangeAgreement();
                    save();
                }
                else
                    saveNull();
            }
        }
    }


    /**
     * Parses the trimmed key field as an int. Non-numeric text such as "A12" yields 0, and 0 is
     * then passed to the agreement lookup.
     */
    private int id(){
        int id = 0;
        try{ id = Integer.parseInt(dc.getField(keyDoc).getValue().trim());}
        catch(NumberFormatException ex) {id=0;}
        return id;
    }

    /**
     * Writes empty strings into all five target fields.
     */
    private void saveNull(){
      dc.getField(fileFormatDoc).setValue("");
      dc.getField(signFormatDoc).setValue("");
      dc.getField(cryptoFormatDoc).setValue("");
      dc.getField(signAlgDoc).setValue("");
      dc.getField(cryptoAlgDoc).setValue("");
    }
    /**
     * The first three fields are written before the try. A SQLException clears the crypto-format
     * and sign-algorithm fields. The SignAlg field receives the
     * algorithm's provider, not its name.
     */
    private void save(){
      dc.getField(fileFormatDoc).setValue(ea.getFileFormat().getName());
      dc.getField(signFormatDoc).setValue(ea.getSignFormat().getName());
      dc.getField(cryptoAlgDoc).setValue(ea.getCryptoAlgorithm().getName());
      try {
          dc.getField(cryptoFormatDoc).setValue(CryptoFormat.getCryptoFormat(ea.getCryptoFormat().getName()).getFormatName());
          dc.getField(signAlgDoc).setValue(SignAlgorithm.getSignAlgorithm(ea.getSignAlgorithm().getName()).getProvider());
          System.out.println("cryptoFormatDoc="+CryptoFormat.getCryptoFormat(ea.getCryptoFormat().getName()).getFormatName());
          System.out.println("signAlgDoc="+ SignAlgorithm.getSignAlgorithm(ea.getSignAlgorithm().getName()).getProvider());
          System.out.println("signAlgDoc="+ SignAlgorithm.getSignAlgorithm(ea.getSignAlgorithm().getName()).getName());
      }catch (SQLException e){
          dc.getField(cryptoFormatDoc).setValue("");
          dc.getField(signAlgDoc).setValue("");
      }



    }

    /**
     * Per-call state: written by invoke and read by save and id.
     */
    private ExchangeAgreement ea =null;
    private ExternalOrg org=null;
    private DocContent dc;

    private String keyDoc = "";
    private String fileFormatDoc;
    private String signFormatDoc;
    private String cryptoFormatDoc;
    private String signAlgDoc;
    private String cryptoAlgDoc;
    private String systemName="";
}
