package com.priretec.courier.format.legacy.fomat190r;

import java.util.List;

/**
 * One file of a packet: content bytes with its signatures and flags. getSigns holds the
 * PFRSign entries added through addSign.
 */
public interface IPFRDocument {
   public byte[] getContent();
   public List<PFRSign> getSigns();
   public String getFileName();
   public String getOriginalFileName();
   public String getId();
   public String getType();
   public String getContentType();

   public void setId(String aId);
   public void setContentType(String aContentType);
   public void setType(String aType);
   public void setFileName(String aFileName);
   public void setOriginalFileName(String aOriginalFileName);

   public void addSign(PFRSign aPFRSign);
   public void setContent(byte[] aData);

   public boolean isZipped();
   public void setZipped(boolean aIsZipped);
   public boolean isCrypted();
   public void setCrypted(boolean aIsCrypted);
   public void setCommentFile(String aComment);
   public String getCommentFile();
}
