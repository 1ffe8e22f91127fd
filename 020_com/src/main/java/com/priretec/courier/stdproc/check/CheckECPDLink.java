/*
 * Extends the ЭЦПД tag check to linked documents. The attachments of the owned document's content
 * are verified first. Then come those of each linked document whose type system name
 * PensUtil.isExistSubTypeDoc accepts. Every failure is reported against dc under the attachment's
 * FileName.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.util.Iterator;

import ru.priretec.pens.PensUtil;

public class CheckECPDLink extends CheckECPD {

  public CheckECPDLink() {
    super("Проверка наличия в файле с данными, тэга ЭЦПД, включая связанные документы");
  }

  public void checkDoc(DocContent dc) throws ECheckFailed {

    // Attachments come from the owned document's content, not from dc.getAttaches().
    for (Iterator iter = dc.getOwnedDoc().getContent().getAttaches().iterator(); iter.hasNext();) {
      DocAttach da = (DocAttach) iter.next();
      File file = da.getDataFile();
      verifyFile(dc, file, (String)da.getParam(AttachParam.getParam("FileName")));
    }
    
    for (Iterator it = dc.getLinkList().iterator(); it.hasNext();) {
      Link link = (Link)it.next();
      Doc doc = null;
      try {
        doc = link.getLinkDoc();
      } catch (Exception e) {
        fail(dc, "Ошибка получения связанного документа !");
      }
      // Links whose document could not be loaded, is null, or has a type PensUtil does not accept
      // are skipped.
      if (doc == null || !PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) {
        continue;
      }
      
      for (Iterator iter = doc.getContent().getAttaches().iterator(); iter.hasNext();) {
        DocAttach da = (DocAttach) iter.next();
        File file = da.getDataFile();
        verifyFile(dc, file, (String)da.getParam(AttachParam.getParam("FileName")));
      }
    }
  }
}
