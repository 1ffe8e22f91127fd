/*
 * Looks up an external organisation by the system name held in one document field, then checks it
 * for receive and send blocks and for locked or expired encryption and signature keys, showing
 * every finding in one plain message dialog. init chooses that field name from the "field"
 * attribute. invoke builds the text in the shared info_block field. blockingTypeDocsID also
 * appends to info_block when its query fails. info_block is cleared at the start of each invoke,
 * and block is set before each use.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LockedDocTypes;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Проверка блокировок организации и ее ключей
 * Выдает соответствующие сообщения если блокировки установены
 */
public class InfoBlockClient extends AbstractEditProc {


    /**
     * Field name used when the "field" attribute is missing or holds only whitespace.
     */
    private static String SYSTEMNAME = "SYSTEMNAME"; // поле по умолчанию с системным именем организации

    /**
     * Pattern for key end dates in the messages: day.month.year, then hours:minutes on a 24-hour
     * clock.
     */
    private static final SimpleDateFormat  DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private String systemName = "";
    /**
     * Direction code handed to blockingTypeDocsID; invoke sets it to LockedDocTypes.INCOMING, then
     * to LockedDocTypes.OUTGOING.
     */
    private int block = 0;
    boolean mess = true;

    /**
     * Message text shared by invoke and blockingTypeDocsID; each entry ends with a newline, so the
     * dialog shows one finding per line.
     */
    String info_block = "";

    public InfoBlockClient() {
        super("Проверки блокировок");
    }

    public void init(Element xnode){
        super.init(xnode);
        // поле с системным именем организации
        systemName = xnode.getAttribute("field");
        // A DOM getAttribute call yields an empty string for an absent attribute, so this test
        // covers both a missing and a blank value.
        if ((systemName == null) || (systemName.trim().length() == 0))
            systemName = SYSTEMNAME;
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {

        ExternalOrg extOrg = null;
        int ext_org=0;
        // Cleared so that text from an earlier call is not shown again.
        info_block = "";
      try{
        // A SQLException is reported as a new correspondent with no blocks, and extOrg then stays
        // null.
        extOrg = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemName).getValue());
      }catch(SQLException ex){
          info_block = info_block + "Новый корреспондент : " + dc.getField(systemName).getValue() + " блокировки не установлены" + '\n';
      }
      // Null either after the exception or when the lookup finds no organisation; in the second
      // case info_block is empty and no dialog appears.
      if (extOrg == null) {
          // организация не найдена - проверять нечего
          if (!info_block.equals("")){
            JOptionPane.showMessageDialog(acc.getParentComponent(), info_block,
                                            "Информация о блокировках....", JOptionPane.PLAIN_MESSAGE);
          }
          return;
      }
      block = LockedDocTypes.INCOMING; //Блокировка входящих документов
      // When every incoming document is blocked, the per-type query is skipped, since that block
      // already covers all types.
      if (extOrg.isIncomeDocsBlocking())
           info_block = info_block + "Установлена блокировка всех документов на прием" + '\n';
      else{
         List  docTypeID =  new ArrayList();
         ext_org = extOrg.getDBID();
         // Any row for this organisation and direction counts as a per-type block; the returned
         // ids are only tested for emptiness.
         docTypeID = blockingTypeDocsID(ext_org,block);
         if (!docTypeID.isEmpty()) info_block = info_block + "Установлена блокировка документов на прием" + '\n';
      }
      block = LockedDocTypes.OUTGOING; //Блокировка исходящих документов
      // Same check as above for outgoing documents, now that block holds the outgoing code.
      if(extOrg.isOutgoingDocsBlocking())
            info_block = info_block + "Установлена блокировка всех документов на отправку" + '\n';
      else{
          List  docTypeID =  new ArrayList();
          ext_org = extOrg.getDBID();
          docTypeID = blockingTypeDocsID(ext_org,block);
          if (!docTypeID.isEmpty())  info_block = info_block + "Установлена блокировка документов на отправку" + '\n';
      }
        // Проверка блокировок ключей шифрования
     List listCryptoKey = new ArrayList();
     String publicKey = "";
     Date curDate = new Date();
     String criticalDate = "";
     try{
      // On EDBException the list stays empty and a note that the keys were not checked is added.
      listCryptoKey = extOrg.getCryptoKeyList();
     }catch ( EDBException e) {
         e.printStackTrace();
         info_block = info_block + "Не удалось проверить ключи шифрования" + '\n';
     }
     // Each key gets two independent checks, the locked flag and the end date, so one key can add
     // both lines.
     for (int i = 0; i < listCryptoKey.size(); i++) {
         CryptoKey key = (CryptoKey) listCryptoKey.get(i);
         CryptoKeyInfo inf = key.getInfo();

         publicKey = key.getName();
         if (inf.isLocked()) {
             info_block = info_block + "Блокирован ключ шифрования: " + publicKey + '\n';
         }
         Date endDate = inf.getEndDate();
         // Formatted before the comparison so the expiry message can quote the end date in the
         // pattern above.
         criticalDate= DATE_FORMAT.format(endDate);

         // Date.after is strict, so a key that ends at exactly curDate is not reported; curDate is
         // taken once, so every key is compared with the same moment.
         if (curDate.after(endDate)){
              info_block = info_block + "Истек срок действия ключа шифрования:" + '\n' + publicKey +
                           '\n' + " до " + criticalDate + '\n';
        }
     }
     // Проверка блокировок ключей подписи
    List listSignKey = new ArrayList();
    try{
     // On EDBException the list stays empty and a note that the keys were not checked is added.
     listSignKey = SignKey.getSignKeyListByExternalOrg(extOrg);
    }catch ( EDBException e) {
        e.printStackTrace();
        info_block = info_block + "Не удалось проверить ключи подписи" + '\n';
    }
    // Signature keys get the same locked and expiry checks as encryption keys, with their own
    // wording.
    for (int i = 0; i < listSignKey.size(); i++) {
        SignKey key = (SignKey) listSignKey.get(i);
        CryptoKeyInfo inf = key.getInfo();
        publicKey = key.getName();
        if (inf.isLocked()) {
            info_block = info_block + "Блокирован ключ подписи: " + publicKey + '\n';
        }
        Date endDate = inf.getEndDate();
        criticalDate= DATE_FORMAT.format(endDate);
        if (curDate.after(endDate)){
            info_block = info_block + "Истек срок действия ключа подписи:" + '\n'  + publicKey +
                            '\n' + " до " + criticalDate + '\n';
        }
    }
    // The dialog appears only when some check added text; otherwise invoke returns with no output.
    if (!info_block.equals("")){
      JOptionPane.showMessageDialog(acc.getParentComponent(), info_block,
                                      "Информация о блокировках....", JOptionPane.PLAIN_MESSAGE);
    }
    }

    /**
     * Returns the blocked DocType ids, as strings, for the organisation and direction. An
     * SQLException adds a note to info_block and leaves an empty or partly filled list; an empty
     * list otherwise reads as no per-type block.
     */
    private List    blockingTypeDocsID(int ext_org, int param_block){
        List blockDocs = new ArrayList();
        int id=0;
        // The organisation id and the direction are bound as parameters 1 and 2, not spliced into
        // the SQL text.
        String select = "SELECT DocType FROM LockedDocTypes WHERE Org = ? " +
                        "AND DocTransferDirection=? ";
        try {
        DBMS db = DBMS.getSystemDBMS();
        {
        PreparedStatement stmt = db.prepareStatement( select);
      try{
        stmt.setInt(1, ext_org);
        stmt.setInt(2, param_block);
        ResultSet rs = stmt.executeQuery();
         // The nested finally blocks close the result set and then the statement, even when
         // reading a row throws.
         try {
            while (rs.next()) {
                id = rs.getInt("DocType");
                blockDocs.add(String.valueOf(id));
            }
        } finally{
            rs.close();
          }
       } finally{
          stmt.close();
         }
        }
        } catch (SQLException ex) { info_block = info_block + "Не удалось проверить блокировки типов документов" + '\n'; }
     return blockDocs;
    }


}
