/*
 * Picks the temporary file name under which a packet for an export directory is written; writeDoc
 * and createAnswerDoc have empty bodies, so no document content is written and no answer is
 * created here. createFileName finds the sendable main file among the document's links. It then
 * looks through that main document's send batches for one whose file name fits the directory, and
 * falls back to the parent's UUID-based name. getSendBatchWithCorrespondent instead matches
 * batches by a recipient name built from the directory name, reading each batch's recipient
 * through getOrgBySendBatch.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class PFRFileFormatWithNotWrite190R extends PFRFileFormatMain190R {

  public void writeDoc(OutputStream os, Doc doc, Org correspondent,
      PFRDocumentProperty prop) throws Exception {

  }

  /**
   * Получает организацию-получателя пакета из поля "to" SendBatch
   */
  protected Org getOrgBySendBatch(SendBatch sendBatch)
      throws IllegalAccessException {
    Org org = null;

    // Only fields declared on the runtime class itself are searched, matched by name ignoring
    // case. If none is called "to", null is returned; the value found is cast to Org.
    Field[] fields = sendBatch.getClass().getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      if (field.getName().equalsIgnoreCase("to")) {
        field.setAccessible(true);
        org = (Org) field.get(sendBatch);
        break;
      }
    }

    return org;
  }

  /**
   * Находит пакет для текущей директории и корреспондента
   * 
   * @param sendBatchs
   * @param dir
   * @return
   * @throws IllegalAccessException
   */
  protected SendBatch getSendBatchWithCorrespondent(List sendBatchs,
      File dir) throws IllegalAccessException {

    // имя организации-получателя берется из имени директории
    final String delim = "-";
    // The recipient name is rebuilt from at most the first three dash-separated parts of the
    // directory name. StringTokenizer skips empty parts, and any fourth part is ignored.
    StringBuffer toOrg = new StringBuffer();
    StringTokenizer stTo = new StringTokenizer(dir.getName(), delim);

    if (stTo.hasMoreTokens()) {
      toOrg.append(stTo.nextToken());
    }

    if (stTo.hasMoreTokens()) {
      toOrg.append(delim);
      toOrg.append(stTo.nextToken());
    }

    // A third part is kept only when it is longer than two characters: "AAA-BBB-CC" gives
    // "AAA-BBB", while "AAA-BBB-CCC" stays whole.
    if (stTo.hasMoreTokens()) {
      String last = stTo.nextToken();
      if (last.length() > 2) {
        toOrg.append(delim);
        toOrg.append(last);
      }
    }

    // Returns the first batch whose recipient system name equals the built name, ignoring case, or
    // null when none does.
    for (Iterator i = sendBatchs.iterator(); i.hasNext();) {
      SendBatch sendBatch = (SendBatch) i.next();
      Org org = getOrgBySendBatch(sendBatch);
      if (toOrg.toString().equalsIgnoreCase(org.getSystemName())) {
        return sendBatch;
      }
    }

    return null;
  }

  public File createFileName(File dir, Doc doc,
      PFRDocumentProperty prop) throws Exception {
    // находим отправляемый файл
    List links = Link.getLinkList(doc);
    Doc mainDoc = null;
    File result = null;

    // The first link whose document is marked as the main file by its property and whose type can
    // be sent becomes mainDoc. Null links and links without a document are skipped.
    for (Iterator linksIt = links.iterator(); linksIt.hasNext();) {
      Link link = (Link) linksIt.next();

      if (link == null) {
        continue;
      }

      Doc linkDoc = link.getLinkDoc();

      if (linkDoc == null) {
        continue;
      }

      PFRDocumentProperty newProp = PFRDocumentProperty
          .getInstanceByJEDocType(linkDoc.getType().getSystemName());

      if (newProp.isMainFile() && linkDoc.getType().canBeSended()) {
        // находим отправляемый файл
        mainDoc = linkDoc;
        break;
      }

    }

    List sendBatchList = SendBatch.getSendBatchListByDoc(mainDoc);
    if (!sendBatchList.isEmpty()) {
      // Every batch is checked and the loop does not stop, so when several fit, the last one in
      // the list sets result.
      for (Iterator i = sendBatchList.iterator(); i.hasNext();) {
        SendBatch sendBatch = (SendBatch) i.next();
        if (sendBatch != null) {
          boolean findBatch = false;
          // A batch fits when its name has the directory name between two underscore-ended runs of
          // non-space text; e.g. directory "X" fits "ABC_X_001.zip".
          findBatch = Pattern.matches(
              "[^\\s]+_" + dir.getName() + "_[^\\s]+\\.zip",
              sendBatch.getFileName());

          if (findBatch == false) {
            String uuid = this.getUUIDFileName(dir, doc);
            // Failing that, a batch fits when its name starts with the UUID file name cut before
            // its last underscore, so "a_b_c" gives prefix "a_b". With no underscore, only the
            // last character is dropped.
            String prefix = uuid.substring(0, uuid.lastIndexOf('_') != -1 ? uuid
                .lastIndexOf('_')
                : uuid.length() - 1);

            if (sendBatch.getFileName().startsWith(prefix)) {
              findBatch = true;
            }
          }

          if (findBatch) {
            // имя файла пакета соответствует переданной директории
            result = new File("TMP", sendBatch.getFileName());
          }
        }

      }
    }

    // On both the batch path and the fallback path, the file goes under a relative TMP directory
    // and is scheduled for deletion when the JVM exits.
    if (result != null) {
      result.deleteOnExit();
      return result;
    }

    result = new File("TMP", getUUIDFileName(dir, doc));

    result.deleteOnExit();

    return result;
  }

  public void createAnswerDoc(Doc doc, List jeDocuments,
      PFRPacketIn packet, PFRDocumentProperty prop) throws Exception {
  }
}
