/*
 * Moves documents that are due for archiving into each organisation's archive folder. doArchive
 * builds one type condition from all document types. For each organisation it finds the subfolder
 * whose type has the system name "Archive". It then selects documents matching both the type
 * condition and the organisation's archive-folder condition, keeps those that DocDateArchiveFilter
 * accepts, and hands them to MoveDoc. The protected methods let subclasses replace the folder
 * condition, the filtering or the move.
 */
package com.priretec.courier.arch;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.process.MoveDoc;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Архиватор.
 */
public class Archiver {

  // Тип папки для архивных документов.
  private FolderType destinationFolderType;

  public Archiver(){}

  public void doArchive(IProgressIndicator progressIndicator, List localOrgs) throws
      Exception {
    // The type condition does not depend on the organisation, so it is built once and shared by
    // every pass of the loop.
    List userTypeList = DocType.getTypeList();
    IDocSelectCondition typesCondition = new ArchiveableTypesSelectCondition(
        userTypeList);
    for (Iterator it = localOrgs.iterator(); it.hasNext(); ) {
      LocalOrg localOrg = (LocalOrg) it.next();
      progressIndicator.setProcessedInfo(new StringBuffer(
          "Архивирование документов организации '")
                                         .append(localOrg).append('\'').toString());
      Folder destinationFolder = getDestinationFolder(localOrg);
      // An organisation without an archive folder is skipped. An empty type list skips every
      // organisation, because its condition would be an empty string and would not restrict types
      // at all.
      if (destinationFolder == null || userTypeList.size() == 0) {
        continue;
      }
      DefaultSelectCriteria selector = new DefaultSelectCriteria();
      selector.addSelectCondition(typesCondition);
      // Отфильтруем документы, расположенные в архивных разделах организации
      selector.addSelectCondition(getArchiveableFoldersSelectCondition(localOrg));
      DocIterator docIterator = selector.getDocIDIterator(false);
      archiveDocuments(destinationFolder, progressIndicator, docIterator);
    }
  }

  protected ArchiveableFoldersSelectCondition getArchiveableFoldersSelectCondition(LocalOrg localOrg) {
    return new ArchiveableFoldersSelectCondition(localOrg);
  }

  protected void archiveDocuments(Folder destinationFolder,
                                IProgressIndicator progressIndicator,
                                DocIterator docIterator) throws Exception {
    // All accepted documents are collected before any move starts, and no MoveDoc is created when
    // none qualify.
    List filteredDocuments = filterDocuments(docIterator);
    if (filteredDocuments.size() > 0) {
      MoveDoc documentsMover = new MoveDoc(destinationFolder, false);
      documentsMover.execute(progressIndicator, filteredDocuments);
    }
  }

  /**
   * Отбирает документы, подлежащие архивированию
   * @param docIDIterator DocIterator
   * @return List
   */
  protected List filterDocuments(DocIterator docIDIterator) throws Exception {
    List result = new ArrayList();
    IArchiveDocFilter filter = new DocDateArchiveFilter();
    while (docIDIterator.hasNext()) {
      Doc doc = docIDIterator.next();
      if (filter.isArchivable(doc)) {
        result.add(doc);
      }
    }
    return result;
  }

  /**
   * Ищет папку, в которую будут помещаться все архивные документы
   * @param localOrg LocalOrg
   * @return Folder
   */
  private Folder getDestinationFolder(LocalOrg localOrg) throws SQLException {
    Folder rootFolder = localOrg.getRootFolder();
    return rootFolder.getSubFolder(getDestinationFolderType());
  }

  private FolderType getDestinationFolderType() throws SQLException {
    // The folder type is looked up once per Archiver and reused for every organisation.
    if (destinationFolderType == null) {
      destinationFolderType = FolderType.getFolderTypeBySystemName("Archive");
    }
    return destinationFolderType;
  }
}
