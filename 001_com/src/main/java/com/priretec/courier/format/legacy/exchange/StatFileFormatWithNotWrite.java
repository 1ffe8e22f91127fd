/*
 * A statistics format whose writeDoc writes nothing and whose answer creation does nothing, so its
 * only work is choosing the output file name. createFileName finds the main document, then looks
 * through that document's send batches for a file name that matches the directory or the prefix of
 * the generated name. It reuses a matching name; otherwise it uses a freshly generated one. Both
 * results sit under a relative TMP directory and are marked for deletion on JVM exit.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class StatFileFormatWithNotWrite extends StatFileFormatMain {
  
  @Override
  public void writeDoc(OutputStream os, Doc doc, Org correspondent, StatDocumentProperty prop) throws Exception {
    return;
  }

  @Override
  public File createFileName(File dir, Doc doc, StatDocumentProperty prop) throws Exception {
    Doc mainDoc = null;
    File result = null;
    StatDocumentProperty docProperty = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
    if (docProperty.isMainFile() && doc.getType().canBeSended()) {
      mainDoc = doc;
    }
    // The given document counts as main when its own property marks it as a main file and its type
    // can be sent. Otherwise the first linked document that passes the same test is used.
    if (mainDoc == null) {
      for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
        if (link != null) {
          Doc linkDoc = link.getLinkDoc();
          if (linkDoc == null) {
            continue;
          }
          StatDocumentProperty newProp = StatDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
          if (newProp.isMainFile() && linkDoc.getType().canBeSended()) {
            mainDoc = linkDoc;
            break;
          }
        }
      }
    }
    List<SendBatch> sendBatchList = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(mainDoc);
    if (sendBatchList != null && !sendBatchList.isEmpty()) {
      for (SendBatch sendBatch : sendBatchList) {
        if (sendBatch != null) {
          // Matches names that have the directory name between underscores, with non-blank text on
          // both sides. For example, directory OUT matches A_OUT_B.zip but not OUT_B.zip.
          boolean findBatch = Pattern.matches("[^\\s]+_" + dir.getName() + "_[^\\s]+\\.zip", sendBatch.getFileName());
          if (!findBatch) {
            String uuid = getUUIDFileName(dir, doc, getOrgTo(dir), doc.getOrgOwned().getSystemName(), prop);
            // The prefix is the generated name up to its last underscore, so X_Y_Z.zip gives X_Y.
            // With no underscore the final character is dropped, so abc gives ab.
            String prefix =
                uuid.substring(0, uuid.lastIndexOf('_') != -1
                    ? uuid.lastIndexOf('_') : uuid.length() - 1);
            if (sendBatch.getFileName().startsWith(prefix)) {
              findBatch = true;
            }
          }
          // The loop does not stop at a match, so when several batches match, the last one in the
          // list sets the result.
          if (findBatch) {
            result = new File("TMP", sendBatch.getFileName());
          }
        }
      }
    }
    if (result != null) {
      result.deleteOnExit();
      return result;
    }
    result =
        new File("TMP", getUUIDFileName(dir, doc, getOrgTo(dir), doc.getOrgOwned().getSystemName(),
            prop));
    result.deleteOnExit();
    return result;
  }

  @Override
  public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List jeDocuments, StatPacketIn packet,
      StatDocumentProperty prop) throws Exception {
  }
  
}
