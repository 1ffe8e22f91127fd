package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.awt.Component;

import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**
 *  искать данные для: <b>qrefPin</b> и <b>qrefSessionKey</b>,<br>
 *  и записывать их в соответвующие поля <b>docTableName</b><br>
 *  по заданному значению <b>стSysNameValue</b> и определению характера дока<br>
 * Проверяем значение на валидность (очищаем при неудаче)
 */
public class SearchPinAndKeysFromDicBySystemname extends AbstractEditProc {

  public static final String STR_CLASS_ID = "@author <dev@mail.example> \n"+
    "$Revision: 1.2 $ Date: 22.12.2004 : 17:25:57";

  private InputKeysSettings _InputKeysSettings;
  private InputPinSettings _InputPinSettings;
  private InputDocSettings _InputDocSettings;

  private String stSysNameValue    = "";
  private String stFeatureValue    = "";

  private IEditActionAccess acc  = null;

  private static final Log logger = Log.getLogger(SearchPinAndKeysFromDicBySystemname.class.getName());
// <editor-fold defaultstate="collapsed" desc=" #контруктор# - тут ничего нет ">

  public SearchPinAndKeysFromDicBySystemname() {
    super("Кнопка поиска");

  }
// </editor-fold>

  public final void init(Element element){
    super.init(element);

    this._InputKeysSettings = new InputKeysSettings(element);
    this._InputPinSettings = new InputPinSettings(element);
    this._InputDocSettings = new InputDocSettings(element);
  }

// <editor-fold defaultstate="collapsed" desc=" #отрабатываем таблицу# - опр что у нас в таблице на форме, и начинаем заполнять">

  /**
   * экранирует одинарные кавычки значения для подстановки в строковый литерал SQL
   */
  private static String quoteSqlValue(String value) {
    // Doubles each single quote so the value stays inside its SQL string literal, e.g. O'Neil
    // becomes O''Neil.
    return value.replace("'", "''");
  }

  /**
   * Builds a one-column PIN select from the configured table and column names. Only the entered
   * SYSTEMNAME value is quoted; the names go into the brackets as they are.
   */
  private String stGetPinSelect(){
    // заменяем строку вида:  %SYSTEMNAME_VAL% на реальное стSysNameValue - то что ввели на форму

    String strResPin =
      StringTools.replace("SELECT [%PIN%] FROM [%Qref_Org_Pin%]  WHERE [%SYSTEMNAME%] = '%SYSTEMNAME_VAL%' ;",
                          "%Qref_Org_Pin%", _InputPinSettings.qrefPin );

    strResPin = StringTools.replace(strResPin,"%SYSTEMNAME%", _InputPinSettings.qrefPIN_SYSTEMNAME);
    strResPin = StringTools.replace(strResPin,"%SYSTEMNAME_VAL%", quoteSqlValue(stSysNameValue));
    strResPin = StringTools.replace(strResPin,"%PIN%", _InputPinSettings.qrefPIN_PIN);

    logger.fine("strResPin = '"+ strResPin + '\'');

    return strResPin;
  }

  private void refreshPin(DocContent docCon) {

    logger.fine(">>> SearchPinAndKeysFromDicBySystemname.refreshPin ");

    // The query is handed over through a static setter, so it is set right before each new
    // KSelectDataPointImp is built.
    KSelectDataPointImp.setStSelectQuery(stGetPinSelect());
    KSelectDataPointImp data     = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));
    final Object arrSqlAllRows[][] = data.getMatrixOfRowsResault();
    final int
        iArrayLen = arrSqlAllRows.length;

    // Only the first cell of the first row is used; any further rows or columns are ignored.
    if (null != arrSqlAllRows && 0 != iArrayLen && 0 != arrSqlAllRows[0].length) {
        logger.fine(">>> SearchPinAndKeysFromDicBySystemname.refreshPin ");

        String _str = (String) arrSqlAllRows[0][0];

        logger.fine("_str = '"+ _str+ '\'');

        docCon.getField(_InputPinSettings.doc_field_pin).setValue(_str);

    } else { //если пусто то и нечего сохранять
      docCon.getField(_InputPinSettings.doc_field_pin).setValue("");
    }
  }

  private void refreshKeys(IEditActionAccess iEAA, DocContent docCon) {

    logger.fine(">>> SearchPinAndKeysFromDicBySystemname.refreshKeys ");
    
    // The document table and the form's table view are looked up under the same configured name.
    IDocTable idt = docCon.getTable(_InputKeysSettings.docTableName);
    
    acc = iEAA;
    final IDocTableView tableView = acc.getTableView(_InputKeysSettings.docTableName);

    // Without a table view on the form, the key table is left untouched.
    if(null != tableView) {

        /*
            SELECT [ID], [SYSTEMNAME], [NUM], [KEY], [DATE_USE_KEY] FROM  [%Qref_Org_Session_Key%] WHERE [SYSTEMNAME]='%SYSTEMNAME_VAL%';  
         */
        String strResult = StringTools.replace(
            "SELECT [ID], [SYSTEMNAME], [NUM], [KEY], [DATE_USE_KEY] FROM  [%Qref_Org_Session_Key%] WHERE [SYSTEMNAME]='%SYSTEMNAME_VAL%';",
                                          "%SYSTEMNAME_VAL%", quoteSqlValue(stSysNameValue) );

        strResult = StringTools.replace(strResult,"%Qref_Org_Session_Key%", _InputKeysSettings.qrefSessionKey);

        logger.fine("strResult = " + strResult);

        KSelectDataPointImp.setStSelectQuery(strResult);
        KSelectDataPointImp data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

        JTable jTable = null;

        try {
            // A missing table component is only logged here and is not passed up to the caller.
            jTable = (JTable) tableView.getComponent();

        } catch (NullPointerException e) {
            logger.fine(">>> SearchPinAndKeysFromDicBySystemname.refreshKeys \n : на форме нет таблицы \\'"
                                          + _InputKeysSettings.docTableName + "' ");
        }

        refreshTableKeys(jTable, data, idt);
    }
  }

  /**
   * заполняет таблицу ключей на форме результатом выборки
   * @param jTable JTable - таблица на форме
   * @param data KSelectDataPointImp результат выборки для подстановки
   * @param idt IDocTable - таблица документа
   */
  private static void refreshTableKeys(JTable jTable, KSelectDataPointImp data, IDocTable idt) {

      // The form table model is emptied before filling, so an empty result leaves the form table
      // with no rows.
      DocTableModel tableModel = (DocTableModel) jTable.getModel();

      final Object arrSqlAllRows[][] = data.getMatrixOfRowsResault();
      final int
          iArrayLen = arrSqlAllRows.length;

      //удаляем все строки таблицы...
      TableUtils.removeAll(tableModel);

      if (null != arrSqlAllRows && 0 != iArrayLen && 0 != arrSqlAllRows[0].length) {
          logger.fine("(arrSqlAllRows[0].length) = '"+ arrSqlAllRows[0].length + '\'');

          for (int i = 0; i < iArrayLen; i++) {
            Object row[] = new Object[tableModel.getColumnCount()];
            row = arrSqlAllRows[i];

              // A model row is appended only while the document table holds fewer rows than the
              // result. setRow then writes result row i at index i.
              if (idt.getRowCount() < iArrayLen) {
                tableModel.addRow();
            }
            TableUtils.setRow(tableModel, i, row);
          }

      } else { //если пусто то и нечего сохранять
          logger.fine(">>> SearchPinAndKeysFromDicBySystemname.refreshTableKeys select = null");
      }
  }

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="   #вызывающая процедура# -   ">
  public final void invoke(IEditActionAccess iEAA, DocContent docCon, String value) {
    logger.fine(">>> SearchPinAndKeysFromDicBySystemname.invoke [begin]");

    // checkInputVal must run first: it sets stSysNameValue, which all three queries use. On -1 it
    // has already cleared the fields.
    if(0 > checkInputVal(iEAA, docCon)) return;

    // Order of updates: document feature, then PIN, then the key table.
    refreshDocFeature(docCon);
    refreshPin(docCon);
        refreshKeys(iEAA, docCon);
    logger.fine(">>> SearchPinAndKeysFromDicBySystemname.invoke [end]");
    }

  /**
   *  заполняет признак документа (тип телефона) по значению SYSTEMNAME,
   *  при отсутствии данных записывает "0"
   */
  private void refreshDocFeature(DocContent docCon){

    // Unlike the PIN and key queries, this one uses a fixed table and column name.
    DocField dfFeature = docCon.getField(_InputDocSettings.doc_feature);

    String _strResult = StringTools.replace(
              "SELECT [typePhone] FROM [qref_org_attrib] Where [SYSTEMNAME]='%SYSTEMNAME_VAL%';",
                "%SYSTEMNAME_VAL%", quoteSqlValue(stSysNameValue) );


    KSelectDataPointImp.setStSelectQuery(_strResult);
    KSelectDataPointImp data     = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

    final Object arrSqlAllRows[][] = data.getMatrixOfRowsResault();
    final int iArrayLen = arrSqlAllRows.length;


    if (null != arrSqlAllRows && 0 != iArrayLen && 0 != arrSqlAllRows[0].length) {

        logger.fine(">>> SearchPinAndKeysFromDicBySystemname.refreshDocFeature ");
        String _str = (String) arrSqlAllRows[0][0];
        logger.fine("_strGEN = '"+ _str + '\'');
            dfFeature.setValue(_str);

    } else { //если пусто то и нечего сохранять
        logger.fine(">>> SearchPinAndKeysFromDicBySystemname.refreshDocFeature: del");
        dfFeature.setValue("0");
    }

  }

  /**
   * проверить правильность заполнения полей, на которых мы зависим
   *
   * @param iEAA IEditActionAccess
   * @param docCon DocContent
   * @return возвращает краткий код ошибки
   *         0 - ошибок в заполнении полей нет
   *        -1 - не задан стSysNameValue
   */
  private int checkInputVal(IEditActionAccess iEAA, DocContent docCon){
    // проверяем на валидность
    final Component component = iEAA.getParentComponent();
    UITools.getComponentOwner(component);

    int iRetVal       = 0;

    //  получили данные с формы  - стSysNameValue
    DocField dfSys = docCon.getField(_InputDocSettings.doc_field_systemname);

    // The trimmed value is kept for the queries, so a value of only spaces counts as not entered.
    stSysNameValue = dfSys.getValue().trim();
    //  получили данные с формы - признак документа


    DocField dfFeature = docCon.getField(_InputDocSettings.doc_feature);

    stFeatureValue = dfFeature.getValue().trim();


    // проверяем что задан SYSTEMNAME
    if ( "".equals(stSysNameValue) ){

        logger.fine(">>> SearchPinAndKeysFromDicBySystemname.checkInputVal: [return] \"\".equals(stSysNameValue)=" + "".equals(stSysNameValue));

        clear(iEAA, docCon); // очищаем за собой
        return -1;
    }

    return iRetVal;
  }

  /**
   * процедура очищает таблицу, PIN, TypeDoc при неудачной проверки значения СODA на форме
   * @param iEAA IEditActionAccess
   * @param docCon DocContent
   */
  private void clear(IEditActionAccess iEAA, DocContent docCon){

    // Each step returns as soon as its configured name is empty, so every later item stays
    // uncleared. For example, an empty doc_field_pin leaves the feature and the table as they
    // were.
    String tmpVal = "";

    tmpVal = _InputKeysSettings.doc_add_row_number;
    if ( "".equals(tmpVal) ){
      return;
    } else {
      docCon.getField(tmpVal).setValue("");
    }

    tmpVal = _InputPinSettings.doc_field_pin;
    if ( "".equals(tmpVal) ){
      return;
    } else {
      docCon.getField(tmpVal).setValue("");
    }

    tmpVal = _InputDocSettings.doc_feature;
    if ( "".equals(tmpVal) ){
      return;
    } else {
      docCon.getField(tmpVal).setValue("");
    }




    tmpVal = _InputKeysSettings.docTableName;
    if ( "".equals(tmpVal) ){
      return;
    } else {
      final IDocTableView tableView = iEAA.getTableView(tmpVal);

      JTable jTable = (JTable) tableView.getComponent();

      //удаляем все строки таблицы...
      final DocTableModel tableModel = (DocTableModel) jTable.getModel();

      // Only the form table model is emptied here; the document table is not touched directly.
      TableUtils.removeAll(tableModel);
    }


  }

// </editor-fold>



  static Class class$(String name) {
    // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
