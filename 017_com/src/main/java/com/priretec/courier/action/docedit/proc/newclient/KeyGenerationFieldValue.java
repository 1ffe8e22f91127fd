/*
 * Edit procedure that fills a document table with generated numeric keys for one organization
 * system name. init must run first, since it sets the field names, table name, key length and
 * query references. invoke calls checkInputVal, which checks the feature flag, system name and key
 * count and stores the system name. After a confirmation dialog, generateKeys seeds the shared
 * static counters from the query helpers and gathers the keys already in column 3. For each
 * requested key it picks an id and number above both the table maximum and the counters, draws a
 * key not yet used, and appends a row.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.courier.util.newclient.rand.Gen;
import com.priretec.courier.util.newclient.rand.Producer;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

public final class KeyGenerationFieldValue extends AbstractEditProc{

    public static final String STR_CLASS_ID =
            "@author <developer@company.example> \n$Revision: 1.2 $ Date: 15.12.2004 : 15:26:37";

    private static final Log logger = Log.getLogger(KeyGenerationFieldValue.class.getName());
    private static final String STR_NUL_MSG = "Кнопка генерации ключа по заднному количеству";

    /**
     * Number of repeated draws allowed in generateKeysAndCheck before it starts shortening the key
     * length.
     */
    private static final long lMAX_ATTEMPT = 10000;
    /**
     * Query reference passed to getCurrentSQLID, getCurrentSQLNUM and getSQLNextVal4IDCounter;
     * init sets it.
     */
    private String    qref  = "";

    /**
     * These settings belong to each instance and are set by its init.
     */
    private              String doc_feature            = ""; //поле-признак клиента телефонии
    /**
     * Defaults to 9 in init, falls back to 6 when the configured value is not an integer, and is
     * lowered by generateKeysAndCheck when keys keep repeating.
     */
    private              int    ikeySize               = 0;  //количество знаков в генерируемом ключе
    private              String docTableName           = ""; //таблица куда вносятся данные сгенерированного ключа
    private              String doc_add_row_number     = ""; //поле содержащее количество генерируемых ключей
    private              String doc_field_systemname   = ""; //поле, содержащее Системное имя организации
    private static final String MESSAGE_WANNA          = "Действительно хотите сгенерировать ключи?";
    private static final String TITLE_AGREEMENT        = "Подтверждение";
    private static final String TITLE_ERROR            = "Ошибка";
    /** свзяь с шаблонном, ссылка на ActionAccess */
    private        IEditActionAccess acc = null;
    /**
     * Static, so every instance shares it; setRealCurrentSQLIDAndCurrentSQLKeysNum resets it at
     * the start of each generateKeys run.
     */
    private static int               iCurrentSQLID = 0;
    private static int               iCurrentSQLKeysNum = 0;
    /**
     * Query reference used only for getSQLNextVal4NUM; the id counter's next value comes from qref
     * instead.
     */
    private String qref_nextVal = "";
    /**
     * Written by checkInputVal and read by setRealCurrentSQLIDAndCurrentSQLKeysNum and
     * generateKeys, so the check must pass before generation.
     */
    private  String strSysNameValue = ""; //сиситемное имя организации, для которой генерируем ключи

    public KeyGenerationFieldValue() {
        // STR_NUL_MSG is handed to AbstractEditProc as this procedure's message.
        super(STR_NUL_MSG);
    }
    /**
     * Инициализация.
     * @param elem элемент.
     */
    public final void init(Element elem) {
        // The superclass reads its own settings from the element before this class reads its
        // attributes.
        super.init(elem);
        qref_nextVal     = Utils.setDefaultValue(elem, "qref_nextVal", "Qref_Org_Session_Key_NEXTVAL");
    	qref= Utils.setDefaultValue(elem, "qref", "Qref_Org_Session_Key");
        String keySize = Utils.setDefaultValue(elem, "keySize", "9");
        // Parsed after trimming; a value such as "abc" gives 6, not the default 9.
        try {
            this.ikeySize = Integer.parseInt(keySize.trim());
        } catch (NumberFormatException e) {
            this.ikeySize = 6;
            e.printStackTrace();
        }
        this.docTableName          = Utils.setDefaultValue(elem, "docTableName" , "TABLE_SESSION_KEYS");
        this.doc_add_row_number    = Utils.setDefaultValue(elem, "doc_add_row_number", "CCJE_SESSION_KEYS_NUMBER");
        this.doc_field_systemname  = Utils.setDefaultValue(elem, "doc_field_systemname", "SYSTEMNAME");
        this.doc_feature           = Utils.setDefaultValue(elem, "doc_feature", "phoneClient");
    }


    /**
     * Вызов процедуры.
     * @param iEAA  доступ к шалону группы.
     * @param docCon документ.
     * @param args аргументы процедуры.
     */
    public final void invoke(IEditActionAccess iEAA, DocContent docCon, String args) {
        logger.fine(">>> [begin] KeyGenerationFieldValue.invoke ");
         Component component = iEAA.getParentComponent();
         Window parentWindow = UITools.getComponentOwner(component);
         int iKeysNumber = 0; //количество генерируемых паролей
         // checkInputVal has already shown its error dialog when it returns -1; any other value is
         // a positive count.
         if ( -1 != (iKeysNumber = this.checkInputVal(iEAA, docCon)) ) { //если неверный ввод, то и нечего наверное генерить
             final int c = JOptionPane.showConfirmDialog(parentWindow
                                                ,MESSAGE_WANNA
                                                ,TITLE_AGREEMENT
                                                ,JOptionPane.YES_NO_OPTION);
             // Only YES generates; NO or closing the dialog leaves the table unchanged.
             if (JOptionPane.YES_OPTION == c) this.generateKeys(iEAA, iKeysNumber);
         }
        logger.fine("KeyGenerationFieldValue.invoke [end] <<<");
    }

    private void generateKeys(IEditActionAccess iEAA, int iKeysNumber){
        logger.fine(">>> KeyGenerationFieldValue.generateKeys ");
        // Kept in a field so toString can show it.
        this.acc = iEAA;
        IDocTableView tableView = this.acc.getTableView(this.docTableName);
        // If no table view has the configured name, nothing is generated and no message is shown.
        if (null == tableView) return;
        // Assumes the view's component is a JTable whose model is a DocTableModel; another type
        // gives a ClassCastException.
        JTable jTable = (JTable)tableView.getComponent();
        DocTableModel docTableModel = (DocTableModel)jTable.getModel();
        // Counters are reseeded from the queries before any row is numbered.
        this.setRealCurrentSQLIDAndCurrentSQLKeysNum();
        int iiiID4Table   = 0;
        int iiiNUM4Table  = 0;
        Set allAddedKeys = new HashSet();
        // Column 3 holds the key; each existing value must parse as an integer, or
        // NumberFormatException ends the run.
        for (int i = 0; i < jTable.getRowCount(); i++) {
            Object[] row = TableUtils.getRow(docTableModel, i);
            allAddedKeys.add(new Integer(""+row[3])); //кидаем все ключи, уже добавленные в таблицу
        }
        logger.fine("allAddedKeys.size = '" + allAddedKeys.size() + '\'');
        for (int j = 0; j < iKeysNumber; j++) {
            Object[] arrObjectOfRow = new Object[docTableModel.getColumnCount()];
            // Example: if the table maximum is 15 and the counter is 12, the row gets 16 and the
            // counter stays 12. If the table maximum is 10 and the counter 12, the counter becomes
            // 13 and the row gets 13.
            if (SQLQueryStrs.TableUtils.iGetMAXCurrentTableID(jTable) > this.iCurrentSQLID){
                iiiID4Table = 1 + SQLQueryStrs.TableUtils.iGetMAXCurrentTableID(jTable);
            }else{
                iiiID4Table = ++this.iCurrentSQLID;
            }
            if (SQLQueryStrs.TableUtils.iGetMAXCurrentTableNum(jTable) > this.iCurrentSQLKeysNum){
                iiiNUM4Table = 1 + SQLQueryStrs.TableUtils.iGetMAXCurrentTableNum(jTable);
            }else{
                iiiNUM4Table = ++this.iCurrentSQLKeysNum;
            }
            String stId   =       "" + iiiID4Table;
            String stSysName =    "" + this.strSysNameValue;
            String stNum =        "" + iiiNUM4Table;
            String stKey  =       "" + this.generateKeysAndCheck(allAddedKeys, lMAX_ATTEMPT);
            arrObjectOfRow[0] = stId;
            arrObjectOfRow[1] = stSysName;
            arrObjectOfRow[2] = stNum;
            arrObjectOfRow[3] = stKey;
            // An empty key means generateKeysAndCheck gave up, so the row is skipped and fewer
            // than iKeysNumber rows may be added. The counters have still been advanced.
            if (!"".equals(stKey)){
                // Adding each new key keeps later draws in this run unique against it too.
                allAddedKeys.add(new Integer(stKey));
                TableUtils.addRow(docTableModel, arrObjectOfRow);
            }
        }//for (int j = 0; j < iKeysNumber; j++)
        allAddedKeys.clear();
        allAddedKeys = null;
        // Repaints the table so the appended rows show.
        jTable.updateUI();
    }

    /**
     * Returns the key count, which is greater than 0, or -1 after showing an error. Checks run in
     * order: feature flag, system name, count. A count that is not an integer is also shown as an
     * error dialog.
     */
    private int checkInputVal(IEditActionAccess iEAA, DocContent docCon){
        logger.fine(">>> KeyGenerationFieldValue.checkInputVal ");
        Component component = iEAA.getParentComponent();
        Window parentWindow = UITools.getComponentOwner(component);
        DocField dfFeature   = docCon.getField(this.doc_feature);
        // Assumes the document has the feature field; its value is trimmed before the check.
        String s_tmp         = dfFeature.getValue().trim();
        int iKeysNumber  = 0;
        try{
            // Only the exact value "0" fails; any other value, including empty, passes this check.
            if ("0".equals(s_tmp)) {
                JOptionPane.showMessageDialog(parentWindow
                                            , "Не выбрана опция \"Признак клиента системы 'Телефонии'\""
                                            , TITLE_ERROR
                                            , JOptionPane.ERROR_MESSAGE);
                logger.fine(">>> KeyGenerationFieldValue.checkInputVal: return");
                return -1;
            }
            DocField dfSys = docCon.getField(this.doc_field_systemname);
            this.strSysNameValue =  dfSys.getValue().trim();   //запоминаем системное имя организации
            if ("".equals(this.strSysNameValue)){
                logger.fine(">>> KeyGenerationFieldValue.checkInputVal: return");
               // ECheckFailed is caught below, and its message is shown in the same error dialog.
               throw new ECheckFailed("Поле Системное имя огранизации пустое");
            }
            DocField dfKeysNumber  = docCon.getField(this.doc_add_row_number);
            logger.fine("doc_add_row_number = '" + this.doc_add_row_number + '\'');
            String  _tmpKN = dfKeysNumber.getValue().trim();
            logger.fine("_tmpKN = '" + _tmpKN + '\'');
            if ("".equals(_tmpKN)){
                logger.fine(">>> KeyGenerationFieldValue.checkInputVal: return");
                throw new ECheckFailed("Заполните поле количество ключей!");
            }
            try {
                // A value too large for int, such as "99999999999", also gives the not-an-integer
                // message.
                iKeysNumber = Integer.parseInt(_tmpKN);
            } catch (NumberFormatException e) {
                throw new ECheckFailed("Количество ключей должно быть целым числом");
            }
            // Negative values such as "-5" parse and are rejected here along with 0.
            if (0 >= iKeysNumber){
                logger.fine(">>> KeyGenerationFieldValue.checkInputVal: return");
                throw new ECheckFailed("Количество добавляемых ключей должно быть больше 0");
            }
        } catch (ECheckFailed ex) {
            logger.fine(">>> [start] KeyGenerationFieldValue.checkInputVal: " + ex.getMessage());
            JOptionPane.showMessageDialog(parentWindow
                                        ,ex.getMessage()
                                        , TITLE_ERROR
                                        , JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        logger.fine("iKeysNumber = '" + iKeysNumber + '\'');
        return iKeysNumber;
    }

    /**
     * Lists the settings, the stored access, the shared counters and the last system name.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("com.priretec.courier.action.docedit.proc.newclient.KeyGenerationFieldValue{");
        sb.append("STR_NUL_MSG='").append(STR_NUL_MSG).append('\'');
        sb.append(", doc_feature='").append(doc_feature).append('\'');
        sb.append(", ikeySize=").append(ikeySize);
        sb.append(", docTableName='").append(docTableName).append('\'');
        sb.append(", doc_add_row_number='").append(doc_add_row_number).append('\'');
        sb.append(", doc_field_systemname='").append(doc_field_systemname).append('\'');
        sb.append(", acc=").append(acc);
        sb.append(", iCurrentSQLID=").append(iCurrentSQLID);
        sb.append(", iCurrentSQLKeysNum=").append(iCurrentSQLKeysNum);
        sb.append(", strSysNameValue='").append(strSysNameValue).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /* Устанавливаем значения полей iCurrentSQLID, iCurrentSQLKeysNum, соответствующие таковым в таблице SQL Client id, num */
    private void setRealCurrentSQLIDAndCurrentSQLKeysNum(){
        logger.fine(">>> KeyGenerationFieldValue.setRealCurrentSQLIDAndCurrentSQLKeysNum [begin]");
        // Current values come from one set of queries and next values from another; each counter
        // ends as the larger of the two.
        this.iCurrentSQLID = SQLQueryStrs.KeysUtils.getCurrentSQLID(qref);
        logger.fine("iCurrentSQLID = '" + this.iCurrentSQLID + '\'');
    	this.iCurrentSQLKeysNum = SQLQueryStrs.KeysUtils.getCurrentSQLNUM(this.strSysNameValue ,this.qref);
    	logger.fine("iCurrentSQLKeysNum = '" + this.iCurrentSQLKeysNum + '\'');
    	int iNextID = SQLQueryStrs.KeysUtils.getSQLNextVal4IDCounter(qref);
        logger.fine("iNextID = '" + iNextID + '\'');
        int iNextNum= SQLQueryStrs.KeysUtils.getSQLNextVal4NUM(this.strSysNameValue, qref_nextVal);
        logger.fine("iNextNum = '" + iNextNum + '\'');
    	// Example: a current id of 40 and a next value of 41 leave the counter at 41; with 41 and
    	// 41 the result is the same.
    	if (this.iCurrentSQLID     <= iNextID ) {this.iCurrentSQLID      = iNextID;}
    	if (this.iCurrentSQLKeysNum<= iNextNum) {this.iCurrentSQLKeysNum = iNextNum;}
        logger.fine("iCurrentSQLID = '" + this.iCurrentSQLID + '\'');
    	logger.fine("iCurrentSQLKeysNum = '" + this.iCurrentSQLKeysNum + '\'');
        logger.fine(">>> KeyGenerationFieldValue.setRealCurrentSQLIDAndCurrentSQLKeysNum [end]");
    }
    
    /**
     * Draws digit strings of ikeySize length until one is not in allKeys, and returns it only once
     * unique. After iMaxAttempt repeats, every further repeat shortens ikeySize by one, or returns
     * an empty string once ikeySize is 1. The shorter length stays for later keys and later calls
     * of this instance.
     */
    private String generateKeysAndCheck(Set allKeys, long iMaxAttempt){
        logger.fine(">>> [start] KeyGenerationFieldValue.generateKeysAndCheck: ");
        String stKey = "";
        while (true) {
            // The generator is rebuilt on each pass, so a shortened ikeySize applies to the very
            // next draw.
            Gen.StringGenerator randStr = Producer.getRandomStingOfDigital(this.ikeySize);
            stKey = randStr.next();
            // Keys are compared as Integer values, so a draw with leading zeros equals the same
            // number without them.
            if (allKeys.contains(new Integer(stKey))) {
                logger.fine(">>> " + allKeys.contains(stKey));
                iMaxAttempt--;
                // Example: with a key size of 9 and 10000 attempts, the 10001st repeat shortens
                // keys to 8 digits and the 10002nd to 7.
                if (iMaxAttempt < 0) {
                    if (this.ikeySize <= 1) return "";
                    this.ikeySize--;
                    logger.fine(".generateKeysAndCheck: iMaxAttempt=" + iMaxAttempt + " в справочнике нет больше места," + " уменьшаем ключ" );
                }
            } else {
              break;
            }
        }
        logger.fine(">>> [end] KeyGenerationFieldValue.generateKeysAndCheck: ");
        return stKey;
    }

}
