/*
 * Builds an outgoing packet document from a Doc. The constructor copies every signature whose data
 * can be read and whose type can be resolved, then takes the id, packet id, original file name and
 * data file from the Doc's first attachment. It also maps the Doc type to a document type code.
 * The file name is the id followed by ".bin".
 */
package com.priretec.courier.format.legacy.fomat190r;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRAttach;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class PFRDocumentOut extends PFRDocumentIn{

   public final static String ATTR_EXTENTION_FILE = ".bin";

   private File attachFileName = null;
   private String packetID;

   public PFRDocumentOut () {
   }

   /**
    * Works in a fixed order: signatures first, then attachment fields, then type and content type.
    * setFileName uses getId(), so setId must run before it.
    */
   public PFRDocumentOut (Doc doc, String contentType) throws Exception{
      super();
      // Считываем подписи
      DocSignContent docSignContent = doc.getContent().getSigns();
      // Loads the key levels for the Doc's organisation once, and PensUtil.getSignType uses them
      // to classify each signature.
      List  listSignKeyLevers = SignKeyLevel.getListByOrg (doc.getOrg());

      Iterator docSignIterator = docSignContent.iterator();
      while (docSignIterator.hasNext()) {
         ISignInfo signInfo = (ISignInfo)docSignIterator.next();
         // Подписи, данные которых не читаются, пропускаем
         try {
            ((Sign) signInfo).getData();
         } catch (Exception ex2) {
            continue;
         }
         String signType = PensUtil.getSignType(signInfo, listSignKeyLevers);
         // A null sign type means the signature is left out, so a Doc can end up with fewer
         // PFRSign entries than it has signatures.
         if (signType != null) {
            PFRSign pfrSign = new PFRSign (((Sign) signInfo).getData(), PensUtil.getSignType(signInfo, listSignKeyLevers));
            pfrSign.setCertificate(signInfo.getSignKey().getCertificate());
            // getSigns returns the live list held by the parent, so this add stores the signature
            // on this document.
            getSigns().add(pfrSign);
         }
      }
      // Only the first attachment is read; any later attachments do not affect the id, names or
      // data file.
      DocAttach attach = doc.getContent().getAttaches().getAttach(0);
      String idFile     = (String)attach.getParam(AttachParam.getParam("ID_FILE"));;
      String packetID = (String)attach.getParam(AttachParam.getParam(PFRAttach.PACKET_ID));
      // A missing or empty ID_FILE parameter gets a fresh id from UUIDString, so the id, and with
      // it the file name, is never null or empty.
      if (idFile == null || idFile.length()==0){
         idFile = UUIDString.getID();
      }
      setId(idFile);

      setPacketID(packetID);
      // For example, an id of "abc" gives the file name "abc.bin".
      setFileName(getId()+ATTR_EXTENTION_FILE);
      setOriginalFileName((String)attach.getParam(AttachParam.getParam("FileName")));
      setAttachFileName(attach.getDataFile());
      // When no property matches the Doc's type system name, setType is skipped and the type stays
      // null.
      PFRDocumentProperty docProperty = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
      if (docProperty != null) {
         setType(docProperty.getPFRDocType());  // Тип документа в формате ПФР  = код документа в ПФР
      }
      setContentType(contentType);
   }

   /**
    * The packet id can only be set from inside this class, so after construction it keeps the
    * PACKET_ID value read from the attachment.
    */
   private void setPacketID(String packetID) {
      this.packetID = packetID;
   }

   public File getAttachFileName() {
      return attachFileName;
   }

   public void setAttachFileName(File attachFileName) {
      this.attachFileName = attachFileName;
   }

   public String getPacketID() {
      return packetID;
   }


}
