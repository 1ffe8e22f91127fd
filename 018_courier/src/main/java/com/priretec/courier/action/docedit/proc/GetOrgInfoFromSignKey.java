/*
 * Copies a certificate into a document table and, when the organization owning its key can be
 * found, fills the document's NAME, INN and KPP fields. The certificate must first pass the issuer
 * check. If the check fails or throws, the user sees a message and nothing is written. A row is
 * added only when no row already holds the same certificate ID, and the inherited fields map
 * supplies the column names. The owning key is looked up among signing keys first, then among
 * crypto keys.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.FieldNames;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class GetOrgInfoFromSignKey extends GetCertInfoToTable
{
   public void writeField(MSCertificate msCertificate, DocContent dc)
   {
      boolean certValid = false;
      try
      {
         CertificateCenterVerifer verifer = new CertificateCenterVerifer();
      
         certValid = verifer.ensureMyOrganization(msCertificate);
      }
      catch(Exception ex)
      {
         Log.error("Ошибка проверки валидности сертификата", ex);
      }

      // A check that returns false and a check that throws both end here, with the same message.
      if(!certValid)
      {
         JOptionPane.showMessageDialog(null, "Неизвестная организация, выдавшая сертификат!");
         return;
      }
      
      IDocTable table = dc.getTable(tableName);
      Iterator<ITableRow> it = table.getRows();
      while(it.hasNext())
      {
         ITableRow row = it.next();
         if(msCertificate.getID().equals(row.getValue(fields.get(FieldNames.REG_INFO_CERT_ID))))
         {
            // если есть сертификат с таким ключом, то такой элемент не добавляем
            return;
         }
      }
      table.addRow();

      // The new row is taken to be the last one, at index rowCount - 1. A table that had two rows
      // gets its new row at index 2.
      int rowCount = table.getRowCount();

      table.setValue(msCertificate.getID(), rowCount - 1, fields.get(FieldNames.REG_INFO_CERT_ID));
      String s = CommonCryptoUtil.getCertIssuer(msCertificate);
      table.setValue(s, rowCount - 1, fields.get(FieldNames.REG_INFO_CERT_NAME));
      
      AbstractKey key;
      Org orgOwned;
      // If the crypto-key fallback also fails, orgOwned stays null and the name fields are left
      // alone, though the certificate row has already been added. An empty owned-org list makes
      // get(0) throw, which counts as a failure here.
      try
      {
         try
         {
            key = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(msCertificate.getID());
            orgOwned = Session.getCoreManager().getOrgManager().getOrgsOwned(key).get(0);         
         }
         catch(Exception ex)
         {
            key = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(msCertificate.getID());
            orgOwned = Session.getCoreManager().getOrgManager().getOrgsOwned(key).get(0);
         }
      }
      catch(Exception ex)
      {
         key = null;
         orgOwned = null;
      }

      if(orgOwned != null)
      {         
         String orgOwnedSystemName = orgOwned.getSystemName();
         // The system name must be digits, an underscore, then digits. Either run may be empty, so
         // "_" alone matches. Any other form returns after only the table row was written.
         Pattern p = Pattern.compile("\\d*_\\d*");
         Matcher m = p.matcher(orgOwnedSystemName);
         boolean b = m.matches();
         
         if (!b) return;
         
         
         dc.getField("NAME").setValue(orgOwned.getName());
         
         // The pattern allows just one underscore, so splitting at it gives both parts. For
         // example "7701234567_770101001" yields INN 7701234567 and KPP 770101001.
         String inn = orgOwnedSystemName.substring(0, orgOwnedSystemName.indexOf("_"));
         dc.getField("INN").setValue(inn);
         
         String kpp = orgOwnedSystemName.substring(orgOwnedSystemName.indexOf("_") + 1);
         dc.getField("KPP").setValue(kpp);
      }
   }
}
