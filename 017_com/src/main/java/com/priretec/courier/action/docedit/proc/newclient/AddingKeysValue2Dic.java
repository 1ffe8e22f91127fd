package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.util.newclient.DicTools;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;
import com.priretec.util.StringTools;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**
 * Rewrites the key dictionary for one system from the document's key table: it deletes that
 * system's rows, reinserts the table rows and then passes the highest ID and NUM on for the next
 * values.
 */
public class AddingKeysValue2Dic extends AbstractEditProc
{
  private static final Log logger = Log.getLogger(AddingKeysValue2Dic.class.getName());

  private static final String STR_NUL_MSG = "Добавление KEYS в справочник";
  public static final String STR_CLASS_ID = "@author <author@mail.example>\n $Revision: 1.2 $ Date: 20.12.2004:1:53:24";
  InputSetting inSetting = new InputSetting();
  private static IEditActionAccess acc = null;
  
  public AddingKeysValue2Dic() {
    super( STR_NUL_MSG );
  }

  /**
   * Fills the settings from the element, with a default for each attribute that is not given.
   */
  public final void init(Element elem) {
    super.init(elem);
    inSetting.setValue(elem);
  }
  

  /**
   * Спрашиваем пользователя "Хотите удалить используемые ключи?"
   * @param parent родительское окно диалога
   * @return true, если пользователь ответил "Да"
   */
  private boolean isNeed2DelUsedKeys(Window parent)
  {
    // Closing the dialog returns CLOSED_OPTION, which counts as "No".
    boolean _reVal = false;
    int c = JOptionPane.showConfirmDialog(
        parent,
        inSetting.MESSAGE_WANNA,
        inSetting.TITLE_AGREEMENT,
        JOptionPane.YES_NO_OPTION);
    if(JOptionPane.YES_OPTION == c){
      _reVal = true;
    }
    logger.fine("_reVal = '" + _reVal + '\'');
    return _reVal;
  }

  public final void invoke(IEditActionAccess iEAA, DocContent docCon, String value) {
    logger.fine(">>> AddingKeysValue2Dic.invoke [begin]");
    Component component = iEAA.getParentComponent();
    Window parent = UITools.getComponentOwner(component);
    DocField dfSys = docCon.getField( inSetting.doc_field_systemname );
    // The value is trimmed, so a system name of only spaces also stops here, before anything is
    // deleted.
    inSetting.strSysNameValue = dfSys.getValue().trim();
    if(inSetting.strSysNameValue.equals(inSetting.strDATA_BLANK_VAL)){
      logger.fine(">>> .checkInputVal: return");
      return;
    }
    DocField dfFeature = docCon.getField( inSetting.doc_feature );
    String s_tmp = dfFeature.getValue().trim();
    // A feature value of "0" leaves the dictionary untouched.
    if ("0".equals(s_tmp)){
      logger.fine(">>> old newClient AddingKeysValue2Dic.invoke [begin]");
      logger.fine("Поле "+ inSetting.doc_feature +" = " + s_tmp);
      logger.fine(">>> old newClient AddingKeysValue2Dic.invoke [end]");
      return;
    }
    // The field is static, so every instance shares the last access object.
    acc = iEAA;
    IDocTableView tableView = acc.getTableView( inSetting.docTableName );

    if (null != tableView){
      JTable jTable = (JTable) tableView.getComponent();
      // The delete runs before the question and in both branches, so the table must hold every row
      // to keep; an empty table leaves no rows for this system.
      deleteAllRowsForCurOrg();
      // When no row has a usage date there is nothing to drop, so the user is not asked and all
      // rows are inserted.
      if ( isNeed2AskUser(jTable) ){
        addValFromTbl2SQL(jTable,
            isNeed2DelUsedKeys(parent));
      }else{
        addValFromTbl2SQL(jTable,false);
      }
    }
    logger.fine(">>> AddingKeysValue2Dic.invoke [end]");
  }

  /**
   * Проверка заполнены ли DATA хоть одно поле
   * @param jTable таблица ключей
   * @return true, если хотя бы одно поле DATA непустое
   */
  private boolean isNeed2AskUser(JTable jTable)
  {
    DocTableModel docTableModel = (DocTableModel) jTable.getModel();
    // Returns true as soon as any row has a non-empty DATA, despite the variable name.
    if ( TableUtils.isEmpty(docTableModel) ) return false;
    boolean isOnlyEmptyFields = false;
    for (int i = 0; i < docTableModel.getRowCount(); i++){
      Object[] row = TableUtils.getRow(docTableModel, i);
      // Concatenation turns a null cell into the text "null", which is why that text counts as
      // empty below.
      String _strDATA = ""+row[4];
      _strDATA = _strDATA.trim();
      if ( (! "null".equals(_strDATA) ) && ( ! "".equals(_strDATA))){
        isOnlyEmptyFields |= true;
      }
    }
    logger.fine("!isOnlyEmptyFields = '" + !isOnlyEmptyFields + '\'');
    return isOnlyEmptyFields ;
  }


  /**
   * The rows are inserted before the next ID and NUM are worked out, because those values come
   * from the rows gathered here.
   */
  private void addValFromTbl2SQL(JTable jTable, boolean isNeed2Del)
  {

    DocTableModel docTableModel = (DocTableModel) jTable.getModel();
      
    List arrRowID = new ArrayList();
    List arrRowNumber = new ArrayList();
    // Переносим данные из таблицы в базу
    // и собираем в массивах arrRowID и arrRowNumber значения ID и NUM
    getTblAndInsert2Dic(docTableModel, arrRowID, arrRowNumber, isNeed2Del);
    // вставка ID для CURRENT_SQL_ID и CURRENT_SQL_KEYS_NUM
    insertID( arrRowID, arrRowNumber);
  }
  /**
   * Удаляет все строки с текущей системой
   * @return результат выполнения запроса
   */
  private int deleteAllRowsForCurOrg()
  {
    String bufDel =
        StringTools.replace("DELETE FROM [%Qref_Org_Session_Key%]  WHERE ( [SYSTEMNAME] = '%SYSTEMNAME_VAL%');",
            "%SYSTEMNAME_VAL%", quoteSql(inSetting.strSysNameValue));
    bufDel = StringTools.replace(bufDel, "%Qref_Org_Session_Key%", inSetting.qref);
    logger.fine("bufDel = '" + bufDel + '\'');
    int rez = DicTools.execSQL(bufDel);
    logger.fine(">>> execSQL(bufDel);"+rez);
    return rez;
  }
  /**
   * вставка ID для CURRENT_SQL_ID и CURRENT_SQL_KEYS_NUM
   * @param arrRowID значения ID строк текущей системы
   * @param arrRowNumber значения NUM строк текущей системы
   */
  private void insertID(List arrRowID, List arrRowNumber)
  {
    int iMaxID = 0;
    int iMaxNum = 0;
    // An empty list leaves the maximum at 0, so the stored current value wins below.
    if (!arrRowID.isEmpty()){
      iMaxID = ((Integer) Collections.max(arrRowID)).intValue();
    }
    if (!arrRowNumber.isEmpty()){
      iMaxNum = ((Integer) Collections.max(arrRowNumber)).intValue();
    }
    int iTmpMax = 0;
    int iTmpMaxNum = 0;
    
    int iCurrentSQLID = SQLQueryStrs.KeysUtils.getCurrentSQLID(inSetting.qref);
    logger.fine("iCurrentSQLID = '" + iCurrentSQLID + '\'');
    
    int iCurrentSQLKeysNum = SQLQueryStrs.KeysUtils.getCurrentSQLNUM(inSetting.strSysNameValue, inSetting.qref);
    logger.fine("iCurrentSQLKeysNum = '" + iCurrentSQLKeysNum + '\'');
    
    // The larger of the table maximum and the stored value is used; with a table maximum ID of 12
    // and a stored ID of 10, 12 is passed on.
    if(iMaxID > iCurrentSQLID){
      iTmpMax = iMaxID;
    }else{
      iTmpMax = iCurrentSQLID;
    }
    if(iMaxNum > iCurrentSQLKeysNum){
      iTmpMaxNum = iMaxNum;
    }else{
      iTmpMaxNum = iCurrentSQLKeysNum;
    }
    AddNextVal2ID_AND_NUM addNextVal2IDANDNUM = new AddNextVal2ID_AND_NUM(iTmpMax, iTmpMaxNum);
    addNextVal2IDANDNUM.setSQLString(inSetting.qref_nextVal, inSetting.strSysNameValue );
    
    addNextVal2IDANDNUM.addValuesInSQL();
  }
  /**
   * Переносим данные из таблицы в базу
   * (строки с текущей системой перед этим уже удалены)
   * @param docTableModel модель таблицы ключей
   * @param arrRowID сюда собираются значения ID
   * @param arrRowNumber сюда собираются значения NUM
   * @param isNeed2Del удалять ли использованные ключи
   */
  private void getTblAndInsert2Dic(
      DocTableModel docTableModel, List arrRowID, List arrRowNumber, boolean isNeed2Del )
  {
    for (int i = 0; i < docTableModel.getRowCount(); i++){
      Object[] row = TableUtils.getRow(docTableModel, i);
      String _strID = ""+row[0];
      logger.fine("_strID = '" + _strID + '\'');
      String _strSYSNAME= ""+row[1];
      logger.fine("_strSYSNAME = '" + _strSYSNAME + '\'');
      String _strNUM = ""+row[2];
      logger.fine("_strNUM = '" + _strNUM + '\'');
      String _strKEY = ""+row[3];
      // The key itself is never written to the log.
      logger.fine("_strKEY = '***'");
      String _strDATA = ""+row[4];
      _strDATA = _strDATA.trim();
      logger.fine("_strDATA = '" + _strDATA + '\'');
      // Rows of other systems are only logged: they are not inserted and their ID and NUM are not
      // collected.
      if ( ! _strSYSNAME.equals(inSetting.strSysNameValue) ){
        logger.fine(">>> AddingKeysValue2Dic.invoke trick");
        logger.fine("_strSYSNAME = '" + _strSYSNAME + '\'');
        logger.fine("strSysNameValue = '" + inSetting.strSysNameValue + '\'');
        logger.fine(">>> AddingKeysValue2Dic.invoke end");
      }else{
  
        if ( isNeed2Del ){
          // пользователь хотел удалить
          // старые ключи, т.е. те ключи,
          // которые имеют непустые отметки DATA;
          // такие ключи в базу не переносятся
          insertDBNullDATA( _strDATA, _strID, _strSYSNAME, _strNUM, _strKEY);
        }else{
          // пользователь НЕ хотел удалить
          // старые ключи, т.е. те ключи
          // значение, в которых имеет непустые отметки  
          // DATA НЕ трогаем
          insertDBNotNullData( _strDATA, _strID, _strSYSNAME, _strNUM, _strKEY);
        }
        // ID and NUM are collected even for rows that insertDBNullDATA skipped, so dropped used
        // keys still count toward the maximum. A row with a non-numeric ID or NUM is only logged
        // and left out of the maximum; that row's insert has already run.
        try {
          Integer _iID = new Integer(_strID);
          Integer _iNUM = new Integer(_strNUM);
          arrRowID.add(_iID);
          arrRowNumber.add(_iNUM);
        } catch (NumberFormatException e) {
          logger.warning(">>> AddingKeysValue2Dic.getTblAndInsert2Dic: non-numeric ID or NUM in row " + i);
        }
      }
    }
  }
  /**
   * Заносим в справочник с датой
   * @param _strDATA дата использования ключа
   * @param _strID ID
   * @param _strSYSNAME имя системы
   * @param _strNUM номер ключа
   * @param _strKEY ключ
   */
  private void insertDBNotNullData(
      String _strDATA, String _strID, String _strSYSNAME, String _strNUM, String _strKEY)
  {
    int iExec;
    // A DATA that is null, the text "null" or empty is inserted without DATE_USE_KEY.
    if (
        (null != _strDATA)
        && ( ! "null".equals(_strDATA))
        && (! _strDATA.equals("")))
    {
      
      logger.fine(">>> AddingKeysValue2Dic.getTblAndInsert2Dic вставляем значение");
      String bufIns =
          StringTools.replace("INSERT INTO %Qref_Org_Session_Key% (ID, SYSTEMNAME, NUM, [KEY],[DATE_USE_KEY]) VALUES  ('%ID_VAL%','%SYSTEMNAME_VAL%','%NUM_VAL%','%KEY_VAL%','%DATE_USE_KEY%')",
              "%ID_VAL%", quoteSql(_strID));
      bufIns = StringTools.replace(
          bufIns, "%SYSTEMNAME_VAL%", quoteSql(_strSYSNAME));
      bufIns = StringTools.replace(bufIns, "%NUM_VAL%", quoteSql(_strNUM));
      bufIns = StringTools.replace(bufIns, "%KEY_VAL%", quoteSql(_strKEY));
      bufIns = StringTools.replace(bufIns, "%Qref_Org_Session_Key%", inSetting.qref);
      bufIns = StringTools.replace(bufIns, "%DATE_USE_KEY%", quoteSql(_strDATA));

      // The key is masked in its quoted form, because that is how it appears in the query text.
      logger.fine("stInsertNullData = '" + hideKey(bufIns, quoteSql(_strKEY)) + '\'');
      
      iExec = DicTools.execSQL(bufIns);
      // A failed insert is only logged, and the loop goes on with the next row.
      if ( 0 >= iExec ) 
        logger.warning(">>> AddingKeysValue2Dic.getTblAndInsert2Dic: 3.Error DicTools.execSQL(bufIns) = "+iExec);
    }else{
      // вставляем в базу, DATA null
      String bufIns =
          StringTools.replace("INSERT INTO %Qref_Org_Session_Key% (ID, SYSTEMNAME, NUM, [KEY]) VALUES  ('%ID_VAL%','%SYSTEMNAME_VAL%','%NUM_VAL%','%KEY_VAL%')",
              "%ID_VAL%", quoteSql(_strID));
      bufIns = StringTools.replace(
          bufIns, "%SYSTEMNAME_VAL%", quoteSql(_strSYSNAME));
      bufIns = StringTools.replace(bufIns, "%NUM_VAL%", quoteSql(_strNUM));
      bufIns = StringTools.replace(bufIns, "%KEY_VAL%", quoteSql(_strKEY));

      bufIns = StringTools.replace(bufIns, "%Qref_Org_Session_Key%", inSetting.qref);


      logger.fine("stInsertNullData = '" + hideKey(bufIns, quoteSql(_strKEY)) + '\'');
      
      iExec = DicTools.execSQL(bufIns);
      if ( 0 >= iExec ) 
        logger.warning(">>> AddingKeysValue2Dic.getTblAndInsert2Dic: 2.Error DicTools.execSQL(bufIns) = "+iExec);
    }
  }
  /**
   * Заносим в справочник только ключи с пустой датой
   * @param _strDATA дата использования ключа
   * @param _strID ID
   * @param _strSYSNAME имя системы
   * @param _strNUM номер ключа
   * @param _strKEY ключ
   */
  private void insertDBNullDATA(
      String _strDATA, String _strID, String _strSYSNAME, String _strNUM, String _strKEY)
  {
    int iExec;
    logger.fine(">>> AddingKeysValue2Dic.getTblAndInsert2Dic не вставляем значение");
    logger.fine("_strDATA = '" + _strDATA + '\'');
    // A row with a usage date is not inserted, which removes used keys from the dictionary.
    if(
        (null != _strDATA)
        && ( ! "".equals(_strDATA.trim()) )
        && ( ! "null".equals(_strDATA.trim()) )
        ){
      return;
    }
    // вставляем в базу, DATA null
    String bufIns =
        StringTools.replace("INSERT INTO %Qref_Org_Session_Key% (ID, SYSTEMNAME, NUM, [KEY]) VALUES  ('%ID_VAL%','%SYSTEMNAME_VAL%','%NUM_VAL%','%KEY_VAL%')",
                "%ID_VAL%", quoteSql(_strID));
    bufIns = StringTools.replace(
            bufIns, "%SYSTEMNAME_VAL%", quoteSql(_strSYSNAME));
    bufIns = StringTools.replace(bufIns, "%NUM_VAL%", quoteSql(_strNUM));
    bufIns = StringTools.replace(bufIns, "%KEY_VAL%", quoteSql(_strKEY));

    bufIns = StringTools.replace(bufIns, "%Qref_Org_Session_Key%", inSetting.qref);


    logger.fine("stInsertNullData = '" + hideKey(bufIns, quoteSql(_strKEY)) + '\'');
    
    iExec = DicTools.execSQL(bufIns);
    if ( 0 >= iExec ) 
      logger.warning(">>> AddingKeysValue2Dic.getTblAndInsert2Dic: 1.Error DicTools.execSQL(bufIns) = "+iExec);
    
  }

  /**
   * Экранирует одинарные кавычки для подстановки значения в строковый литерал SQL
   */
  private static String quoteSql(String value)
  {
    // Each single quote is doubled to stay inside the literal: O'Neil becomes O''Neil.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Скрывает значение ключа в тексте запроса для журнала
   */
  private static String hideKey(String query, String key)
  {
    // An empty key is left alone, because replacing "" would put "***" between every character.
    if (query == null || key == null || key.length() == 0) return query;
    return query.replace(key, "***");
  }

  private class InputSetting
  {
    private String strSysNameValue     = "";
    private String qref_nextVal        = "";
    private String docTableName        = "";
    private String qref                = "";
    private String doc_field_systemname= "";
    private String doc_feature         = "";

    private final String MESSAGE_WANNA = "Хотите удалить используемые ключи?";
    private final String TITLE_AGREEMENT = "Подтверждение";
    private final String strDATA_BLANK_VAL =  "";

    public void setValue(Element elem){
      qref = Utils.setDefaultValue(elem, "qref", "Qref_Org_Session_Key");
      docTableName = Utils.setDefaultValue(elem, "docTableName", "TABLE_SESSION_KEYS");
      doc_feature = Utils.setDefaultValue(elem, "doc_feature", "phoneClient");
      doc_field_systemname =Utils.setDefaultValue(elem, "doc_field_systemname", "SYSTEMNAME");
      qref_nextVal = Utils.setDefaultValue(elem, "qref_nextVal", "Qref_Org_Session_Key_NEXTVAL");
      
    }
    
  }
}
