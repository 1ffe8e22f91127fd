/*
 * Mutable holder that implements IMNSDocument: every accessor reads or writes one field directly,
 * with no checks or conversion, and the class adds an isSign flag outside the interface.
 */
package com.priretec.courier.format.legacy.format190R;

import java.util.ArrayList;
import java.util.List;

/**
 * Документ пакета налогового формата 1.9.0R (строка описания пакета packageDescription.xml с содержимым файла).
 */
public class MNSDocumentIn implements IMNSDocument {
   /**
    * Final and created empty; getSigns returns this same list, so signatures are added to it in
    * place and it is never null.
    */
   private final List<MNSSign> signs = new ArrayList<MNSSign>();
   /**
    * Null until setContent is called; getContent returns the stored array itself, so changes made
    * to that array show up in the document.
    */
   private byte[]     content = null;
   private String     fileName = null;
   private String     originalFileName = null;
   private String     id;
   private String     type;
   private String     contentType;
   /**
    * Defaults to 0 until it is set.
    */
   private int        documentTypeID;
   /**
    * All flags start false; the setters only record the state and do not touch the content.
    */
   private boolean    isZipped = false;
   private boolean    isCrypted = false;
   private boolean    isSign = false;

   public MNSDocumentIn() {
   }

   public byte[] getContent() {
      return content;
   }

   public List<MNSSign> getSigns() {
      return signs;
   }

   public String getFileName() {
      return fileName;
   }

   public String getOriginalFileName() {
      return originalFileName;
   }

   public String getId() {
      return id;
   }

   public String getType() {
      return type;
   }

   public String getContentType() {
      return contentType;
   }

   public int getDocumentTypeID() {
      return documentTypeID;
   }

   public void setId(String aId) {
      id = aId;
   }

   public void setContentType(String aContentType) {
      contentType = aContentType;
   }

   public void setType(String aType) {
      type = aType;
   }

   public void setDocumentTypeID(int aDocumentTypeID) {
      documentTypeID = aDocumentTypeID;
   }

   public void setFileName(String aFileName) {
      fileName = aFileName;
   }

   public void setOriginalFileName(String aOriginalFileName) {
      originalFileName = aOriginalFileName;
   }

   public void setContent(byte[] aData) {
      content = aData;
   }

   public boolean isZipped() {
      return isZipped;
   }

   public void setZipped(boolean aIsZipped) {
      isZipped = aIsZipped;
   }

   public boolean isCrypted() {
      return isCrypted;
   }

   public void setCrypted(boolean aIsCrypted) {
      isCrypted = aIsCrypted;
   }

   /** Файл подписи, а не документ: его содержимое не сжимается и не шифруется */
   public boolean isSign() {
      return isSign;
   }

   public void setSign(boolean aIsSign) {
      isSign = aIsSign;
   }
}
