package com.priretec.courier.arch;

import com.priretec.courier.doc.ArchInfo;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;

/**
 * Класс, реализующий логику отбора документов, подлежащих архивированию.
 */

class DocDateArchiveFilter
    implements IArchiveDocFilter {

  /**
   * Метод решения о подлежании документа архивированию.
   *
   * @param doc Doc - документ
   * @return boolean - можно архивировать (true) или нет (false)
   */
  public boolean isArchivable(Doc doc) {
    DocType docType = doc.getType();
    ArchInfo archInfo = docType.getArchInfo();
    // The decision comes from the type's ArchInfo, which also supplies the states used in the SQL
    // type condition.
    return archInfo.isTimeToArchiveDoc(doc);
  }
}
