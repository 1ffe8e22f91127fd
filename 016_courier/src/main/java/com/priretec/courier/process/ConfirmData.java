/*
 * Overrides of CreateAnswer for a reply that confirms previously submitted data. getLogFile writes
 * the message and document ID as a ReportSpecify XML protocol, and getDestination addresses the
 * reply to the target organisation of the document's first destination. The remaining methods
 * return fixed names, texts, a doc type and a status code.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.format.legacy.xml.stat.jaxb.ReportSpecify;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;

/**
 * Класс для формирования ответа с подтверждением ранее представленных данных
 */
public class ConfirmData extends CreateAnswer {


  public File getLogFile(String fName, String msg, String docID) throws Exception {
    // A null suffix gives a name ending in .tmp in the default temp directory; the file is
    // returned rather than deleted, so the caller must remove it.
    File logFile = File.createTempFile("protocol", null);
    ReportSpecify reportSpecify = new ReportSpecify();
    reportSpecify.setComment(msg);
    reportSpecify.setDocumentsID(docID);
    // The protocol is written in the Windows-1251 charset, not UTF-8.
    XMLPersistence.save(reportSpecify, logFile.getAbsolutePath(), "Windows-1251");
    return logFile;
  }

  public DocDestination getDestination(Doc doc) throws SQLException {
    // A new DocDestination is built from only the target org of the first destination; the
    // destination list must hold at least one element.
    return new DocDestination(((DocDestination) doc.getDestinations().get(0)).getTargetOrg());
  }

  public String getFileName() {
    return "подтверждениеРанееПредставленныхДанных.txt";
  }

  public String getAttachType() {
    return "StatподтверждениеРанееПредставленныхДанных";
  }

  public String getResult() {
    return "Отчетность подтверждена.";
  }

  public String getTypeMessage() {
    return "Подтверждение ранее представленных данных";
  }

  public String getDocType() {
    return "STAT_REPORT_SPECIFY";
  }

  public int getStat() {
    return 2007;
  }

  public String getDefaultMessage() {
    return "В переданном ранее отчете все данные верны.";
  }

}
