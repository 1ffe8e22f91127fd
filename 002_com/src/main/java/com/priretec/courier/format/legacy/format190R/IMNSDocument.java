/*
 * Contract for one file of a package. Content, names, id, type data and the zip and crypt flags
 * are read and written through paired accessors, while signatures have only getSigns and no
 * setter.
 */
package com.priretec.courier.format.legacy.format190R;

import java.util.List;

/**
 * Один файл пакета налогового формата 1.9.0R: содержимое, его подписи и признаки сжатия и шифрования.
 */
public interface IMNSDocument {
   public byte[] getContent();
   public List<MNSSign> getSigns();
   public String getFileName();
   public String getOriginalFileName();
   public String getId();
   public String getType();
   public String getContentType();
   public int getDocumentTypeID();

   public void setId(String aId);
   public void setContentType(String aContentType);
   public void setType(String aType);
   public void setDocumentTypeID(int aDocumentTypeID);
   public void setFileName(String aFileName);
   public void setOriginalFileName(String aOriginalFileName);
   public void setContent(byte[] aData);

   public boolean isZipped();
   public void setZipped(boolean aIsZipped);
   public boolean isCrypted();
   public void setCrypted(boolean aIsCrypted);
}
