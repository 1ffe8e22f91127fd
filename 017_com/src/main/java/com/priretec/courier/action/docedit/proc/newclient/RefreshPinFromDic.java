/*
 * Fills chosen form fields with a value looked up in a reference table, keyed by the
 * organisation's system name on the form. init reads the setup from an XML element: the "qref"
 * attribute gives the table, the value column and the key column, other attributes give the
 * document field names and a message flag, and each nested pinFields element names one target
 * field. invoke stops early if the feature field is "0" or the system-name field is empty.
 * Otherwise it runs one SELECT per target field, writes the first cell of the result into that
 * field, and clears the field when nothing is found.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Класс для получения ПИНа с сервера и подстановки его на форму  
 */
public class RefreshPinFromDic extends AbstractEditProc {

    public static final String STR_CLASS_ID =
            "@author <developer@mail.example>\n $Revision: 1.1 $ Date: 20.12.2004:1:04:42";

    private static final Log logger = Log.getLogger(RefreshPinFromDic.class.getName());
    /** поля, в которые будут записываться значения */
    private List fields = new ArrayList();

//строковые константы:
    private static final String STR_NUL_MSG = "Обновление ПИН";
//метаданные:
//для ошибок
    private static final String TITLE_ERROR = "Ошибка";
//параметры:
    /** qref="REFENCE_NAME~WorkingField~SYSTEMNAME_val" */
    private String qref = "Qref_Org_Pin";
    /**
     * Column whose value is read and written into the target fields; replaced by the second part
     * of qref.
     */
    private String qrefWorkingField = "PIN";
    /**
     * Column compared with the organisation system name in the WHERE clause; replaced by the third
     * part of qref.
     */
    private String qrefSystemNameField = "SYSTEMNAME";

    /**
     * Name of the document field whose trimmed value "0" makes invoke return without querying.
     */
    private String doc_feature = "";
    /**
     * When true, the two early exits in invoke show an error dialog; when false they return
     * silently. A missing attribute or any text other than "true" (any case) gives false.
     */
    private boolean isNeedToShowMSG = false;
    /**
     * Document field holding the organisation system name, used as the WHERE value.
     */
    private String doc_field_systemname = "";

    /** Constructor  */
    public RefreshPinFromDic() {
        super(STR_NUL_MSG);
    }

    /** Инициализация параметров из XML-элемента
     * @param element  описание действия
     */
    public final void init(final Element element) {
        super.init(element);

        // Only an exact three-part value such as "Qref_X~CODE~SYS" replaces the defaults.
        // "Qref_X~CODE", or a missing attribute that splits into one empty part, keeps all three
        // defaults.
        final String dataName[] = element.getAttribute("qref").split("~");
        if (null != dataName && 3 == dataName.length) {
            this.qref = dataName[0];
            this.qrefWorkingField = dataName[1];
            this.qrefSystemNameField = dataName[2];
        }//if
        doc_field_systemname = Utils.setDefaultValue(element, "doc_field_systemname", "SYSTEMNAME");
        //получить поле, которое поддтвердить признак системы
        doc_feature = Utils.setDefaultValue(element, "doc_feature", "phoneClient");
        this.isNeedToShowMSG = Boolean.valueOf(element.getAttribute("showMSG")).booleanValue();
        //список дополнительных полей
        final NodeList paramList = element.getElementsByTagName("pinFields");
        // getElementsByTagName searches all descendants, not only direct children. Duplicate names
        // are kept, so a field listed twice is queried and written twice, and a second init call
        // appends to the same list.
        for (int i = 0; i < paramList.getLength(); i++) {
            final Element el = (Element) paramList.item(i);
            //имя полей
            final String name = el.getAttribute("name");
            this.fields.add(name);
        } //for
    } //init

    /** Выполнение действия: подстановка ПИН из справочника в поля формы
     * @param docCon  документ
     * @param s  имя действия
     */
    public final void invoke(final IEditActionAccess iEAA, final DocContent docCon,
            final String s) {
        logger.fine(">>> [begin] PinGenerationFieldValue.invoke: " + this);
        Object[][] arrSqlAllRows;
        final Component componentOfIEAA = iEAA.getParentComponent();
        // The owning window is used as the parent of the error dialogs.
        final Window windowOfComponent = UITools.getComponentOwner(componentOfIEAA);

//принимаемы решение, соответствующее текущей опции "Является клиентом телефонии"
        final DocField dfFeature = docCon.getField(this.doc_feature);

        final String s_tmp = dfFeature.getValue().trim();
        // Only exactly "0" after trimming stops the action; an empty value or any other text goes
        // on.
        if ("0".equals(s_tmp)) {
            if (this.isNeedToShowMSG) {
                JOptionPane.showMessageDialog(windowOfComponent,
                        "Не выбрана опция \"" + "Признак клиента системы \'Телефонии\'" + "\"",
                        TITLE_ERROR,
                        JOptionPane.ERROR_MESSAGE);
                logger.fine(">>> .checkInputVal: return");
            }//if
            return;
        }

        // The compare is not trimmed, so a value of spaces passes this check and is put into the
        // query.
        if ("".equals(docCon.getField(doc_field_systemname).getValue())) {
            if (this.isNeedToShowMSG){
                JOptionPane.showMessageDialog(windowOfComponent,
                        "Поле Системное имя организации пустое",
                        TITLE_ERROR,
                        JOptionPane.ERROR_MESSAGE);
                logger.fine(">>> .checkInputVal: return");        
            }//if
            return;
        }//if

        //перебираем все поля
        for (final Iterator it = this.fields.iterator(); it.hasNext();) {
            //берем текущее системное имя организации
            final DocField dfSys = docCon.getField(this.doc_field_systemname);
            // Read again for each field, so if a target field is the system-name field itself,
            // later fields are looked up with the value just written.
            final String stSysFieldVal = dfSys.getValue();

            //пишем в пине найденное значение
            final String strFieldName = (String) it.next();

            // Fills the template one placeholder at a time. With the defaults and system name
            // ORG1, the result is SELECT [PIN] FROM [Qref_Org_Pin]  WHERE [SYSTEMNAME] = 'ORG1' ;
            String _strResult = StringTools.replace("SELECT [%PIN%] FROM [%Qref_Org_Pin%]  WHERE [%SYSTEMNAME%] = '%SYSTEMNAME_VAL%' ;", "%Qref_Org_Pin%",
                    this.qref);

            logger.fine("SQLQueryStrs.Pin.selectStr = 'SELECT [%PIN%] FROM [%Qref_Org_Pin%]  WHERE [%SYSTEMNAME%] = '%SYSTEMNAME_VAL%' ;'");

            // The WHERE column is the third part of qref.
            // "%SYSTEMNAME%" does not occur inside "%SYSTEMNAME_VAL%", so this replacement leaves
            // the value placeholder intact.
            _strResult = StringTools.replace(_strResult, "%SYSTEMNAME%",
                    this.qrefSystemNameField);
            // кавычки в значении удваиваются, чтобы не ломать строковый литерал SQL
            _strResult = StringTools.replace(_strResult, "%SYSTEMNAME_VAL%",
                    null == stSysFieldVal ? null : stSysFieldVal.replace("'", "''"));
            // The value column is filled last; "%PIN%" occurs only once in the template, so the
            // order of this step does not matter.
            _strResult = StringTools.replace(_strResult, "%PIN%", this.qrefWorkingField);

            logger.fine("_strResult = '" + _strResult + '\'');
            // The query is handed over through a static setter, not the constructor, so it must be
            // set before the data point below is created and read.
            KSelectDataPointImp.setStSelectQuery(_strResult);
            final KSelectDataPointImp dataDrvPointImp =
                    new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));
            arrSqlAllRows = dataDrvPointImp.getMatrixOfRowsResault();
            final int iArrayLen = arrSqlAllRows.length;
            // Only the first column of the first row is used; any further rows are ignored.
            if (null != arrSqlAllRows && 0 != iArrayLen &&
                    0 != arrSqlAllRows[0].length) {
                logger.fine(">>> AddingPinValue2Dic.invoke ");

                //значение ПИН из справочника
                final String _strGEN = (String) arrSqlAllRows[0][0];
                logger.fine("_strGEN = '" + _strGEN + '\'');
                //записываем в поле
                docCon.getField(strFieldName).setValue(_strGEN);
            } else {
                logger.fine(">>> RefreshPinFromDic.invoke: del");
                // No matching row clears the field instead of keeping its previous value.
                docCon.getField(strFieldName).setValue("");
            }//if-else
        }//for
    }//invoke

    /**
     * Used by the begin log line in invoke to record the whole setup, including the target-field
     * list and its size.
     */
    public String toString() {
        return "com.priretec.courier.action.docedit.proc.newclient.RefreshPinFromDic" + "{" +
                "fields=" + (fields == null ? null : "size:" + fields.size() + fields) +
                ", STR_NUL_MSG='" + STR_NUL_MSG + "'" +
                ", TITLE_ERROR='" + TITLE_ERROR + "'" +
                ", qref='" + qref + "'" +
                ", qrefWorkingField='" + qrefWorkingField + "'" +
                ", qrefSystemNameField='" + qrefSystemNameField + "'" +
                ", doc_feature='" + doc_feature + "'" +
                ", isNeedToShowMSG=" + isNeedToShowMSG +
                ", doc_field_systemname='" + doc_field_systemname + "'" +
                "}";

    }//toString
}//RefreshPinFromDic
