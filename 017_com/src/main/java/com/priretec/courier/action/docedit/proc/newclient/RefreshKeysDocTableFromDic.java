/*
 * Reloads a document table with the rows of a reference table in the system database that belong
 * to the organisation named in a document field. init reads the table name, the feature and
 * system-name field names, the reference name and the showMSG flag. invoke checks the feature
 * field, finds the table view, reads the system name and calls getData, which builds and runs a
 * SELECT limited to that name. The table model is then cleared and refilled row by row from the
 * result.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**
 * Заполняет таблицу ключей значениями из справочника
 */
public final class RefreshKeysDocTableFromDic
 extends AbstractEditProc
{

    public final static String STR_CLASS_ID =
    "@author <dev@mail.example> \n$Revision: 1.2 $ Date: 15.12.2004 : 11:49:42";

    private static final Log logger = Log.getLogger (
    RefreshKeysDocTableFromDic.class.getName ());

    private static final String STR_NUL_MSG =
    "Кнопка обновления таблицы по справочнику";
    private static final String TITLE_ERROR = "Ошибка";

    /**
     * The reference table name is substituted into the query; init overwrites it with the qref
     * attribute or this same default.
     */
    private String qref = "Qref_Org_Session_Key";
    private String doc_feature = "";
    /**
     * This belongs to each instance, so every instance refreshes the table set by its own init.
     */
    private String docTableName = "";

    private String doc_field_systemname = "";


    /**
     * Controls only whether error dialogs appear; the checks return early either way.
     */
    private boolean isNeedToShowMSG = false;

    private IEditActionAccess acc = null;

    /**
     * ctor
     */
public RefreshKeysDocTableFromDic () {
  super( STR_NUL_MSG);
}

/**
 * сокеты для процедуры
 * @param elem Element
 */
public final void init (final Element elem)
{

    super.init (elem);// обязательно в начале

    this.docTableName =
    Utils.setDefaultValue (elem, "docTableName", "TABLE_SESSION_KEYS");
    this.doc_feature =
        Utils.setDefaultValue(elem, "doc_feature", "phoneClient");

    isNeedToShowMSG = Boolean.valueOf (elem.getAttribute ("showMSG"));

    this.doc_field_systemname =
    Utils.setDefaultValue(elem, "doc_field_systemname", "SYSTEMNAME");

    // нуль-ссылка на спрвочник по умлчанию
    this.qref = Utils.setDefaultValue(elem, "qref", "Qref_Org_Session_Key");

}// init

/**
 * @param iEAA IEditActionAccess
 * @param docCon DocContent
 * @param param String
 */
public final void invoke (IEditActionAccess iEAA, DocContent docCon,
                          String param)
{
  logger.fine (">>> FillKeysDocTableFromDic.invoke ");
  // Logs the whole configuration through toString on every call.
  logger.fine(new StringBuffer().append  (" = '").append (this).append ('\'').toString ());

  Component component = iEAA.getParentComponent ();
  Window parent = UITools.getComponentOwner (component);

    // признак клиента
  DocField dfFeature = docCon.getField (this.doc_feature);
  String stSystemName_Val = dfFeature.getValue ().trim();

  // Only the exact value '0' stops the refresh; any other value, including an empty one,
  // continues.
  if ("0".equals(stSystemName_Val))
  {
      if (this.isNeedToShowMSG)
      {
        JOptionPane.showMessageDialog (parent,
         "Не выбрана опция \"Признак клиента системы 'Телефонии'\"",
         TITLE_ERROR, JOptionPane.ERROR_MESSAGE);
      }
      return;
  }

  // The stored access object is read later only by toString.
  acc = iEAA; // пишем access

  IDocTableView tableView = acc.getTableView (
  this.docTableName);
  // If the form has no view named docTableName, nothing is loaded and the method just logs its
  // end.
  if (null != tableView)
  {

      DocField dfSys = docCon.getField (this.doc_field_systemname);
      String s_systmp = dfSys.getValue ().trim ();

      // The system name is checked only after the table view is found, and it is required because
      // it selects the rows.
      if ("".equals(s_systmp))
      {
          if (isNeedToShowMSG)
          {
            JOptionPane.showMessageDialog (parent,
             "\"Системное имя организации\" не заполнено!", TITLE_ERROR,
             JOptionPane.ERROR_MESSAGE);
          }
          logger.fine(new StringBuffer().append ("FillKeysDocTableFromDic.invoke :").
          append(this.doc_field_systemname).
          append(" = '").append(s_systmp).append("'").toString());
          return;
      }

      // The query runs before the table is cleared, so the old rows are still shown while the
      // database is read.
      Object[][] arrSqlAllRows = this.getData(s_systmp);

      int iArrayLen = arrSqlAllRows.length;

      JTable jTable = null;
      try
      {
        jTable = (JTable) tableView.getComponent ();
      }
      catch (NullPointerException e)
      {
        logger.warning
        (new StringBuffer().append( ">>> FillKeysDocTableFromDic.invoke : на форме нет таблицы '").
         append(this.docTableName).append('\'').toString (),
         e);
      }

      DocTableModel docTableModel = (DocTableModel) jTable.getModel ();
      // Old rows are removed and the view repainted before refilling, so an empty query result
      // leaves the table empty rather than showing the previous keys.
      TableUtils.removeAll (docTableModel);
      jTable.updateUI ();

      // Rows are added only when the result has at least one row with at least one column; three
      // result rows give three addRow calls in query order.
      if (null != arrSqlAllRows
          && 0 != iArrayLen
          && arrSqlAllRows[0].length != 0
      )
      {
        for (int i = 0; i < iArrayLen; i++)
        {
          TableUtils.addRow (docTableModel, arrSqlAllRows[i]);
        }// fo
      }
      jTable.updateUI ();

  }// iF
  logger.fine (">>> [end] RefreshKeysDocTableFromDic.invoke ");
}// invoke


    /**
     * Получить массив зтрок
     * @param s_systmp String
     * @return Object[][]
     */
    private Object[][] getData(final String s_systmp)
    {

        // кавычки в значении удваиваются, чтобы не выйти за пределы строкового литерала
        String strResult = StringTools.replace
       ( "SELECT [ID], [SYSTEMNAME], [NUM], [KEY], [DATE_USE_KEY] FROM  [%Qref_Org_Session_Key%] WHERE [SYSTEMNAME]='%SYSTEMNAME_VAL%';",
         "%SYSTEMNAME_VAL%", StringTools.replace(s_systmp, "'", "''"));


       // With the default qref the placeholder becomes [Qref_Org_Session_Key], and a system name
       // ORG'1 has already become 'ORG''1' in the WHERE clause.
       strResult = StringTools.replace( strResult,
       "%Qref_Org_Session_Key%", this.qref);
       logger.fine(new StringBuffer().append ("strResult = ").append(strResult).toString ());

      KSelectDataPointImp data = null;
      // The query is set through a static method before the data point is built over the system
      // DBMS, and getMatrixOfRowsResault then returns the rows.
      KSelectDataPointImp.setStSelectQuery (strResult);
      data =
        new KSelectDataPointImp (new CourierKDataDrvPointImp (
         DBMS.getSystemDBMS ()));// одна ссылка на одну ДБ

      return data.getMatrixOfRowsResault();
    }

/**
 * Lists every configured value and the stored access object, which is null until the first invoke
 * gets past the feature check.
 */
public String toString()
{
  return new StringBuffer()
      .append("com.priretec.courier.action.docedit.proc.newclient.RefreshKeysDocTableFromDic{")
      .append("STR_NUL_MSG='").append(STR_NUL_MSG).append("'")
      .append(", TITLE_ERROR='").append(TITLE_ERROR).append("'")
      .append(", qref='").append(qref).append("'")
      .append(", doc_feature='").append(doc_feature).append("'")
      .append(", docTableName='").append(docTableName).append("'")
      .append(", doc_field_systemname='").append(doc_field_systemname).append("'")
      .append(", isNeedToShowMSG=").append(isNeedToShowMSG)
      .append(", acc=").append(acc)
      .append("}")
      .toString();
}

}
