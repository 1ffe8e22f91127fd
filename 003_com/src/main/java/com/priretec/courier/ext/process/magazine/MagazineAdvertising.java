/*
 * Links or unlinks each processed document to magazine documents that the user finds or creates
 * before processing starts. execute(pi, docList) calls searchMagazine, which asks for search
 * terms, queries magazine documents and fills the shared magazines list (by direct match, a
 * selection dialog or a newly created document). It then runs the per-document work, in which
 * execute(Document) adds or removes one link per magazine. Finally saveLinks persists the link
 * changes. The mode (add or remove) comes from the rule script read in init.
 */
package com.priretec.courier.ext.process.magazine;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Link;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.AbstractDocumentListProcess;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Вложить документ в Периодическое издание.
 */
public class MagazineAdvertising extends AbstractDocumentListProcess implements IRuleProcess
{
  private static final String DOC_TYPE_MAGAZINE = "MAGAZINE";
  private static final String LINK_TYPE_MAGAZINE = "MAGAZINE";

  /**
   * Target magazines for the current run; filled by searchMagazine and cleared in execute's
   * finally block, so each run starts empty.
   */
  private List<Document> magazines;
  /**
   * False means link documents into magazines, true means unlink them; stays false when the rule
   * script file is absent.
   */
  private boolean removeFromMagazine = false;
  /**
   * Cached lazily by getDocTypeMagazine.
   */
  private DocType docTypeMagazine;

  public MagazineAdvertising()
  {}

  /**
   * Reads the whole script as text and turns it into the add/remove mode.
   */
  public void init(RouteScript ruleScript) throws Exception
  {
    // With no script file, the default add mode is kept.
    if (!ruleScript.isFileExists())
      return;
    FileReader frin = new FileReader(ruleScript.getFile());
    StringBuffer buf = new StringBuffer();
    int c;
    try
    {
      while ((c = frin.read()) != -1)
        buf.append((char) c);
    }
    finally
    {
      frin.close();
    }

    String val = buf.toString().trim();

    try
    {
      // A numeric script gives the mode by nonzero test: "1" or "2" means remove, "0" means add.
      removeFromMagazine = Integer.parseInt(val) != 0;
    }
    catch (Exception e)
    {
      // A non-numeric script falls back to Boolean.valueOf: "true" in any case means remove, and
      // any other text such as "yes" means add.
      removeFromMagazine = Boolean.valueOf(val);
    }
  }

  /**
   * Находит Периодическое издание и вызывает обработчик execute(Document) для каждого документа в списке.
   */
  @Override
  public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception
  {
    List<ProcessResult> result;
    try
    {
      // Throws ECheckFailed when the user cancels or no magazine results, so no document is
      // touched in that case.
      searchMagazine();

      result = super.execute(pi, docList);

      // Link changes made per document are only persisted here, after every document has been
      // handled.
      saveLinks();
    }
    finally
    {
      // Cleared even on failure so a stale list cannot leak into the next run.
      magazines = null;
    }

    return result;
  }

  /**
   * Вкладывает документ в найденные издания или удаляет его из них.
   */
  public void execute(Document document) throws Exception
  {
    for (Document magazine : magazines)
    {
      // Checking first makes repeated runs idempotent: an existing link is not duplicated and a
      // missing one is not removed.
      boolean containsDocument = presentDocumentInMagazine(magazine, document);
      if (isRemoveFromMagazine())
      {
        if (containsDocument)
          removeLink(magazine, document);
      }
      else
      {
        if (!containsDocument)
          addLink(magazine, document);
      }
    }
  }

  private void searchMagazine() throws Exception
  {
    SearchParameters parameters = getSearchParameters();
    try
    {
      DocIterator docIterator = searchDocuments(parameters);

      List<Doc> selectedDocs = null;
      int size = docIterator.size();

      // No match: in remove mode there is nothing to unlink from, so it fails; in add mode the
      // user may create the magazine.
      if (size == 0)
      {
        if (removeFromMagazine)
          invalidSearch();
        else
          createMagazine(parameters);
      }
      else
      // size > 0
      {
        if (size == 1)
        {
          selectedDocs = new ArrayList<Doc>(1);
          selectedDocs.add(docIterator.next());
        }
        else
        // size > 1
        {
          // Several matches: the user picks any number; an empty pick offers creation of a new
          // magazine.
          selectedDocs = selectDocuments(docIterator);
          if (selectedDocs.isEmpty() && isCreateNewDocument())
            createMagazine(parameters);
        }

        // A newly created magazine was already added by createMagazine; an empty selection adds
        // nothing here.
        addDocList(selectedDocs);
      }
    }
    catch (ECheckFailed e)
    {
      // Rethrown unchanged so cancellation and creation messages reach the user instead of the
      // generic search error.
      throw e;
    }
    catch (Exception e)
    {
      Msg.logStackTrace(e);
      invalidSearch();
    }

    // Covers a declined creation, an unsaved new document or an empty selection.
    if (isNotFoundMagazine())
      cancelSearch();

  }

  private void invalidSearch() throws ECheckFailed
  {
    throw new ECheckFailed("Ошибка поиска документа " + '"' + getDocTypeMagazine() + '"');
  }

  private void cancelSearch() throws ECheckFailed
  {
    throw new ECheckFailed("Вы отказались создать документ " + '"' + getDocTypeMagazine() + '"');
  }

  private DocType getDocTypeMagazine()
  {
    if (docTypeMagazine == null)
      docTypeMagazine =
          Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(DOC_TYPE_MAGAZINE);
    return docTypeMagazine;
  }

  private boolean isNotFoundMagazine()
  {
    return (magazines == null || magazines.isEmpty());
  }

  /**
   * Запрашивает у пользователя условия поиска.
   */
  private SearchParameters getSearchParameters() throws Exception
  {
    SearchParameters parameters = new SearchParameters();
    // The dialog title is the magazine document type's text.
    boolean result = parameters.show(getRule().getActionAccess(), getDocTypeMagazine().toString());
    if (!result)
      cancelSearch();
    return parameters;
  }

  private DocIterator searchDocuments(SearchParameters parameters) throws Exception
  {
    MagazineCondition condition = new MagazineCondition(parameters);

    DefaultSelectCriteria criteria = new DefaultSelectCriteria();
    // Both the type condition and the field conditions are added to one criteria.
    IDocSelectCondition docTypeSelect = new DocTypeSelectCondition(getDocTypeMagazine());
    criteria.addSelectCondition(docTypeSelect);
    criteria.addSelectCondition(condition);

    DocIterator docIterator = criteria.getDocIDIterator();

    return docIterator;
  }

  /**
   * Создает документ и показывает его пользователю.
   * <p>
   * Добавляет к номеру публикации год. <br>
   * Если документ сохранен, добавляет его к результатам поиска.
   */
  private void createMagazine(SearchParameters parameters) throws Exception
  {
    try
    {
      Document magazine =
          getFactory().getRepository().getDocs().makeNewDocument(DOC_TYPE_MAGAZINE);

      String advertising = parameters.getAdvertising();
      String year = parameters.getYear();
      String date = parameters.getDateText();

      // The year is appended to the publication number, as MagazineCondition also matches the year
      // against the same field: "12" and year "2020" give "12 2020", and a null number gives "
      // 2020".
      if (year != null)
      {
        if (advertising == null)
          advertising = "";
        advertising += " " + year;
      }

      if (advertising != null)
        magazine.getField("Advertising").setStringValue(advertising);
      if (date != null)
        magazine.getField("Date").setStringValue(date);

      // Opens the new document for the user to fill and save.
      magazine.show();

      // An id of 0 means the user did not save it, so it is not used as a target.
      if (magazine.getId() != 0)
      {
        // документ сохранен в базе.
        addMagazine(magazine);
      }
    }
    catch (Exception e)
    {
      Msg.logStackTrace(e);
      // Any creation failure is logged and reported as ECheckFailed.
      throw new ECheckFailed("Ошибка создания документа " + '"'
          + "Периодическое издание" + '"', e);
    }
  }

  /**
   * Дает пользователю возможность выбрать документы из найденных.
   */
  private List<Doc> selectDocuments(DocIterator docIterator) throws Exception
  {
    IActionAccess acc = getRule().getActionAccess();

    Component parent = acc.getParentComponent();
    Component owner = UITools.getComponentOwner(parent);
    Folder folder = getRule() != null ? getRule().getFolderBefore() : null;
    String title = "Результат поиска";

    if (folder == null)
      folder = Session.getSession().getDefaultFolder();

    // Each found document is wrapped with an empty message for the result list dialog.
    List<ProcessResult> result = new ArrayList<ProcessResult>();
    while (docIterator.hasNext())
      result.add(new ProcessResult(docIterator.next(), ""));

    SelectDoc dlg;
    // The owner decides which dialog constructor applies.
    if (owner instanceof Frame)
      dlg = new SelectDoc((Frame) owner, title, result, folder);
    // owner instanceof Dialog
    else
      dlg = new SelectDoc((Dialog) owner, title, result, folder);

    // Restores the dialog's remembered layout under the "SelectDocs" key.
    dlg.restoreState(acc.getStateHolder(), "SelectDocs");
    dlg.setVisible(true);

    // SelectDoc is modal, so this runs after it closes; cancel gives an empty list.
    List<Doc> selectedDocs = dlg.getSelected();

    return selectedDocs;
  }

  /**
   * Добавляет издание в список изданий, в которые вкладывается документ.
   */
  private void addMagazine(Document magazine)
  {
    if (magazines == null)
      magazines = new ArrayList<Document>();
    magazines.add(magazine);
  }

  /**
   * Wraps each selected Doc as an API Document before adding it as a target.
   */
  private void addDocList(List<Doc> docs)
  {
    if (docs != null)
      for (Doc doc : docs)
      {
        Document document = makeDocument(doc);
        addMagazine(document);
      }
  }

  private void saveLinks() throws InternalErrorException
  {
    for (Document document : magazines)
      document.getContent().getLinks().save();
  }

  private boolean presentDocumentInMagazine(Document magazine, Document document)
      throws InternalErrorException
  {

    // Looks only at the magazine's links of the MAGAZINE type and compares each with the document.
    List<Document> list = ToolsOAPI.getLinks(magazine, LINK_TYPE_MAGAZINE, null);

    for (Document child : list)
    {
      if (child.equals(document))
        return true;
    }

    return false;
  }

  private void addLink(Document magazine, Document document) throws InternalErrorException
  {
    // Only staged in the magazine's link collection; saveLinks writes it.
    magazine.getContent().getLinks().makeLink(document, LINK_TYPE_MAGAZINE);
  }

  private void removeLink(Document magazine, Document document) throws InternalErrorException
  {
    List<Link> links = magazine.getContent().getLinks().getLinks();
    for (Link link : links)
    {
      // Links already marked are skipped; marking only stages the removal until saveLinks.
      if (link.isDelete())
        continue;

      Document father = link.getFather();
      if (father != null && father.equals(document))
        link.setDelete(true);
    }
  }

  private boolean isRemoveFromMagazine()
  {
    return removeFromMagazine;
  }

  private boolean isCreateNewDocument()
  {
    Component component = getRule().getActionAccess().getParentComponent();
    // Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE.
    int result =
        JOptionPane.showConfirmDialog(component,
            "Вы не выбрали ни одного документа.\nБудем создавать новый документ?", getRule()
                .getName(), 0, 3);
    // 0 is YES_OPTION; closing the dialog or answering no returns false.
    return (result == 0);
  }
}
