/*
 * Holds one document of a packet: its content bytes, its names and types, and the signatures that
 * go with it. Flags mark whether the content is zipped or crypted and whether the entry is an
 * attachment, a signature or an error document. It has no logic beyond storing values, and
 * PFRDocumentOut extends it to fill these fields from a Doc.
 */
package com.priretec.courier.format.legacy.fomat190r;

import java.util.ArrayList;
import java.util.List;

public class PFRDocumentIn implements IPFRDocument {
   /**
    * This is a raw list, and getSigns returns this same list rather than a copy, so callers such
    * as PFRDocumentOut can add to it directly.
    */
   private final List pfrSigns = new ArrayList();
   private byte[]     content = null;
   private String     fileName = null;
   private String     originalFileName = null;
   private String     id;
   private String     type;
   private String     contentType;
   /**
    * A new document counts as both zipped and crypted until setZipped or setCrypted clears the
    * flag.
    */
   private boolean    isZipped = true;
   private boolean    isCrypted = true;
   private String     comment = null;
   /**
    * The attachment, sign and error-document flags start false and the error text starts null;
    * only their setters change them.
    */
   private boolean    isAttachment = false;
   private boolean    isSign = false;
   private boolean    isErrorDoc = false;
   private String     error = null;

   public PFRDocumentIn() {
   }

   public byte[] getContent(){
      return content;
   }

   public List<PFRSign> getSigns() {
      return pfrSigns;
   }


   public String getFileName() {
      return fileName;
   }

   public String getOriginalFileName() {
      return originalFileName;
   }

   public String getId(){
      return  id;
   }


   public String getType(){
      return type;
   }

   public String getContentType(){
      return contentType;
   }

   public void setId(String aId){
      id = aId;
   }

   public void setContentType(String aContentType){
      contentType = aContentType;
   }

   public void setType(String aType){
      type = aType;
   }

   public void setFileName(String aFileName) {
      fileName = aFileName;
   }

   public void setOriginalFileName(String aOriginalFileName) {
      originalFileName = aOriginalFileName;
   }

   public void addSign(PFRSign aPFRSign) {
      pfrSigns.add(aPFRSign);
   }

   public void setContent(byte[] aData){
      content = aData;
   }

   public boolean isZipped(){
      return  isZipped;
   }

   public void setZipped(boolean aIsZipped){
      isZipped = aIsZipped;
   }

   public boolean isCrypted(){
      return isCrypted;
   }

    public void setCrypted(boolean aValue) {
        isCrypted = aValue;
    }

   public void setCommentFile(String aComment){
      comment = aComment;
   }

    public String getCommentFile(){
        return comment;
    }

    public boolean isSign() {
        return isSign;
    }

    /**
     * Sets the isSign flag that isSign() reports.
     */
    public void setSignProperty(boolean isSign) {
        this.isSign = isSign;
    }

    public boolean isAttachment() {
        return isAttachment;
    }

    public void setAttachment(boolean anAttachment) {
        isAttachment = anAttachment;
    }

    public boolean isErrorDoc() {
        return isErrorDoc;
    }

    public void setErrorDoc(boolean errorDoc) {
        isErrorDoc = errorDoc;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
