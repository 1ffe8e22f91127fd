/*
 * Handles a document-editor button that either clears or generates a client's PIN and keys. When
 * generating, it writes a PIN into a document field and appends rows of keys to a table. init must
 * run first, because it builds the three settings objects from the XML element. invoke then calls
 * checkInputVal, which stores the system name and key count in instance fields that generateKeys
 * and setRealCurrentSQLIDAndCurrentSQLKeysNum read later. A feature field value of exactly "0"
 * selects clearing, and any other value selects generation, each only after a yes/no confirmation.
 * Row IDs and numbers come from static counters that are seeded from database queries and moved
 * past the largest values already in the table.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**
 * Document edit procedure: generates a PIN and a set of keys for a client
 * or clears the generated values.
 */

public class GeneratePinAndKeyValues extends AbstractEditProc {
    public static final String STR_CLASS_ID =
            "@author <developer@mail.example> \n$Revision: 1.2 $ Date: 22.12.2004 : 17:26:13";
    private static final Log logger = Log.getLogger(GeneratePinAndKeyValues.class.getName());
    /**
     * Passed to the base constructor and repeated in toString.
     */
    private static final String STR_NUL_MSG = "Кнопка авто генерации ключа и ПИН ";

    /**
     * All three settings objects are built from the same element in init, so invoke depends on
     * init having run first.
     */
    private InputKeysSettings _InputKeysSettings;
    private InputPinSettings _InputPinSettings;
    private InputDocSettings _InputDocSettings;

    /**
     * Set by checkInputVal, then read for every generated row and for the counter queries.
     */
    private String stSysNameValue = "";
    /**
     * Holds the parsed key count; it is only positive after checkInputVal returns 0.
     */
    private int iKeys_NumberValue = 0;
    /**
     * Trimmed feature field value captured by invoke; it decides between the clear and the
     * generate branch.
     */
    private String stFeatureValue = "";

    /**
     * Assigned only in generateKeys.
     */
    private IEditActionAccess acc = null;

    /**
     * These counters are static, so all instances share them; each generateKeys call re-seeds them
     * from the database before it increments them row by row.
     */
    private static int iCurrentSQLID = 0;
    private static int iCurrentSQLKeysNum = 0;


    public GeneratePinAndKeyValues() {
        super(STR_NUL_MSG);
    }


    /**
     * Builds the settings from the same configuration element the base class receives.
     */
    public final void init(Element elem) {
        super.init(elem);

        _InputKeysSettings = new InputKeysSettings(elem);
        _InputPinSettings = new InputPinSettings(elem);
        _InputDocSettings = new InputDocSettings(elem);
    }

    /**
     * Checks the system name and the number of keys entered in the document.
     * @param iEAA
     * @param docCon
     * @return 0 if the input is valid, -1 otherwise
     */
    private int checkInputVal(IEditActionAccess iEAA, DocContent docCon) {
        Component component = iEAA.getParentComponent();
        Window parent = UITools.getComponentOwner(component);

        int iRetVal = 0;
        // The system name is stored in the field even when a later check fails, and it is trimmed,
        // so a value of only spaces counts as empty.
        DocField dfSys = docCon.getField(_InputDocSettings.doc_field_systemname);
        stSysNameValue = dfSys.getValue().trim();
        if ("".equals(stSysNameValue)) {
            JOptionPane.showMessageDialog(parent,
                    "Поле 'Системное имя организации' пустое",
                    _InputDocSettings.MSG_TITLE_ERROR, JOptionPane.ERROR_MESSAGE);
            logger.fine(new StringBuffer().append(">>> GeneratePinAndKeyValues.checkInputVal: [return] \"\".equals(stSysNameValue)=").append("".equals(stSysNameValue)).toString());
            return -1;
        }

        // The field named doc_add_row_number holds the requested number of keys.
        DocField dfKeysNumber = docCon.getField(_InputKeysSettings.doc_add_row_number);
        String _tmpKN = dfKeysNumber.getValue().trim();

        logger.fine(new StringBuffer()
                .append(">>> GeneratePinAndKeyValues.checkInputVal:_tmpKN = '")
                .append(_tmpKN)
                .append('\'')
                .toString());

        if ("".equals(_tmpKN)) {
            JOptionPane.showMessageDialog(parent,
                    "Заполните поле количество ключей!",
                    _InputDocSettings.MSG_TITLE_ERROR, JOptionPane.ERROR_MESSAGE);
            logger.fine(new StringBuffer().
                    append(">>> GeneratePinAndKeyValues.checkInputVal: [return] \"\".equals(_tmpKN)= ").
                    append("".equals(_tmpKN)).
                    toString());

            return -1;
        }

        // Non-numeric text such as "abc" lands here and gets the same message as a non-positive
        // count.
        try {
            iKeys_NumberValue = Integer.parseInt(_tmpKN);
        } catch (NumberFormatException e) {
            logger.fine(new StringBuffer()
                    .append(">>> GeneratePinAndKeyValues.checkInputVal: ")
                    .append(e.getMessage())
                    .toString());

            JOptionPane.showMessageDialog(parent,
                    "Количество добавляемых ключей должно быть больше 0",
                    _InputDocSettings.MSG_TITLE_ERROR, JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        // Text such as "0" or "-3" parses but is rejected here, so only counts of 1 or more reach
        // generateKeys.
        if (0 >= iKeys_NumberValue) {
            JOptionPane.showMessageDialog(parent,
                    "Количество добавляемых ключей должно быть больше 0",
                    _InputDocSettings.MSG_TITLE_ERROR, JOptionPane.ERROR_MESSAGE);
            logger.fine(new StringBuffer().
                    append(">>> GeneratePinAndKeyValues.checkInputVal: [return] 0 >= iKeys_NumberValue").
                    toString());

            return -1;
        }
        return iRetVal;
    }

    /**
     * Validates the input, reads the feature field and asks for confirmation, then either clears
     * the section or generates a PIN followed by keys.
     */
    public final void invoke(IEditActionAccess iEAA, DocContent docCon, String arg) {
        logger.fine(">>> [start] GeneratePinAndKeyValues.invoke: ");
        logger.fine(new StringBuffer()
                .append("_InputKeysSettings = '")
                .append(_InputKeysSettings)
                .append('\'')
                .toString());
        logger.fine(new StringBuffer()
                .append("_InputPinSettings = '")
                .append(_InputPinSettings)
                .append('\'')
                .toString());
        logger.fine(new StringBuffer()
                .append("_InputDocSettings = '")
                .append(_InputDocSettings)
                .append('\'')
                .toString());

        Component component = iEAA.getParentComponent();
        Window parent = UITools.getComponentOwner(component);

        int
                iKeysNumber = 0
                ;
        int
                iChoice = 0
                ;

        // Nothing in the document changes when validation fails; the error dialog has already been
        // shown.
        if (checkInputVal(iEAA, docCon) < 0) return;
        iKeysNumber = iKeys_NumberValue;


        // Only a trimmed value of exactly "0" selects clearing; an empty or any other value falls
        // through to generation.
        DocField dFeature = docCon.getField(_InputDocSettings.doc_feature);
        stFeatureValue = dFeature.getValue().trim();

        if ("0".equals(stFeatureValue)) {
            logger.fine(new StringBuffer()
                    .append(">>> GeneratePinAndKeyValues.invoke: [return] ")
                    .append(_InputDocSettings.doc_feature)
                    .append("=")
                    .append(stFeatureValue)
                    .toString());

            iChoice = JOptionPane.showConfirmDialog
                    (
                            parent,
                            _InputDocSettings.strMSG_STRING_CLEAR,
                            _InputDocSettings.strMSG_TITLE,
                            JOptionPane.YES_NO_OPTION
                    );

            // A NO answer or closing the dialog leaves the document untouched.
            if (JOptionPane.YES_OPTION == iChoice) {
                clearSection(iEAA, docCon);

            }
        } else {
            logger.fine(new StringBuffer()
                    .append(">>> GeneratePinAndKeyValues.invoke: [return] ")
                    .append(_InputDocSettings.doc_feature)
                    .append("=")
                    .append(stFeatureValue)
                    .toString());

            iChoice = JOptionPane.showConfirmDialog
                    (
                            parent,
                            _InputDocSettings.strMSG_STRING,
                            _InputDocSettings.strMSG_TITLE,
                            JOptionPane.YES_NO_OPTION
                    );

            if (JOptionPane.YES_OPTION == iChoice) {
                // The PIN is written first, so it is set even when generateKeys finds no table
                // view and adds no rows.
                generatePin(docCon);
                generateKeys(iEAA, iKeysNumber);
            }
        }
        logger.fine(">>> [end] GeneratePinAndKeyValues.invoke: ");
    }

    /**
     * Generates the given number of keys and adds them as rows to the keys table.
     */
    private void generateKeys(IEditActionAccess iEAA, int iKeysNumber) {
        logger.fine(">>> KeyGenerationFieldValue.generateKeys ");
        logger.fine(new StringBuffer().append("iKeysNumber = '").append(iKeysNumber).append('\'').toString());
        logger.fine(new StringBuffer().append("ikeySize = '").append(_InputKeysSettings.iKeysSize).append('\'').toString());

        // Keeps the access object for later use by this instance.
        acc = iEAA;
        IDocTableView tableView = acc.getTableView(_InputKeysSettings.docTableName);

        // A missing table view makes the method add no rows and show no message.
        if (null != tableView) {
            JTable jTable = (JTable) tableView.getComponent();
            DocTableModel docTableModel = (DocTableModel) jTable.getModel();

            // Seeds the shared counters from the database once per call, before any row is built.
            setRealCurrentSQLIDAndCurrentSQLKeysNum();

            int iiiID4Table = 0;
            int iiiNUM4Table = 0;

            for (int j = 0; j < iKeysNumber; j++) {
                // The row array has the model's column count; only the first four slots are
                // filled, so the model needs at least four columns and any extra columns stay
                // null.
                Object ArrObjectOfRow[] = new Object[docTableModel.getColumnCount()];

                // The ID is the larger of two sources. With the counter at 10 and the table's
                // maximum at 12, the row gets 13 and the counter stays 10. With a table maximum of
                // 8, the counter advances to 11 and the row gets 11.
                if (SQLQueryStrs.TableUtils.iGetMAXCurrentTableID(jTable) > iCurrentSQLID) {
                    iiiID4Table = SQLQueryStrs.TableUtils.iGetMAXCurrentTableID(jTable) + 1;
                    logger.fine(new StringBuffer().
                            append("1)iiiID4Table = '").
                            append(iiiID4Table).append('\'').
                            toString());
                } else {
                    iiiID4Table = ++iCurrentSQLID;
                    logger.fine(new StringBuffer().
                            append("2)iiiID4Table = '").
                            append(iiiID4Table).append('\'').
                            toString());
                }

                // The key number uses the same rule as the ID, comparing the table's maximum
                // number with the shared number counter.
                if (SQLQueryStrs.TableUtils.iGetMAXCurrentTableNum(jTable) > iCurrentSQLKeysNum) {
                    iiiNUM4Table = SQLQueryStrs.TableUtils.iGetMAXCurrentTableNum(jTable) + 1;
                    logger.fine(new StringBuffer().
                            append("1)iiiNUM4Table = '").
                            append(iiiNUM4Table).
                            append('\'').
                            toString());
                } else {
                    iiiNUM4Table = ++iCurrentSQLKeysNum;
                    logger.fine(new StringBuffer().
                            append("2)iiiNUM4Table = '").
                            append(iiiNUM4Table).
                            append('\'').
                            toString());
                }

                String stId = new StringBuffer().
                        append("").append(iiiID4Table).
                        toString();
                logger.fine(new StringBuffer().
                        append("stId = '").
                        append(stId).
                        append('\'').
                        toString());

                String stSysName = stSysNameValue;
                logger.fine(new StringBuffer().
                        append("strSysNameValue = '").
                        append(stSysNameValue).
                        append('\'').
                        toString());

                String stNum = new StringBuffer().
                        append("").
                        append(iiiNUM4Table).
                        toString();
                logger.fine(new StringBuffer().
                        append("stNum = '").
                        append(stNum).
                        append('\'').
                        toString());

                // Each row gets its own key of iKeysSize digits, checked against the configured
                // table for this system name; the attempt counter always starts at 0.
                String stKey = new GetAndCheckRandKeys
                        (
                                0, _InputKeysSettings.iKeysSize,
                                new KeysRandSetter
                                        (
                                                stSysNameValue,
                                                _InputKeysSettings.qrefSessionKey
                                        )
                        ).getVal();

                // The column order is fixed as ID, system name, number, key.
                ArrObjectOfRow[0] = stId;
                ArrObjectOfRow[1] = stSysName;
                ArrObjectOfRow[2] = stNum;
                ArrObjectOfRow[3] = stKey;

                TableUtils.addRow(docTableModel, ArrObjectOfRow);
            }
        }
    }

    /**
     * Sets each static counter to the larger of two database values. The current ID and number are
     * read using qrefSessionKey, and the next values are read using qrefSessionKey and
     * qrefSessionKeyLASTNUM. For example, a current ID of 5 and a next value of 7 give 7, while a
     * current ID of 9 and a next value of 7 keep 9.
     */
    private void setRealCurrentSQLIDAndCurrentSQLKeysNum() {
        logger.fine(">>> KeyGenerationFieldValue.setRealCurrentSQLIDAndCurrentSQLKeysNum [begin]");

        iCurrentSQLID = SQLQueryStrs.KeysUtils.getCurrentSQLID(_InputKeysSettings.qrefSessionKey);
        logger.fine(new StringBuffer().append("iCurrentSQLID = '").append(iCurrentSQLID).append('\'').toString());
        iCurrentSQLKeysNum = SQLQueryStrs.KeysUtils.getCurrentSQLNUM(stSysNameValue, _InputKeysSettings.qrefSessionKey);
        logger.fine(new StringBuffer().append("iCurrentSQLKeysNum = '").append(iCurrentSQLKeysNum).append('\'').toString());

        int iNextID = SQLQueryStrs.KeysUtils.getSQLNextVal4IDCounter(_InputKeysSettings.qrefSessionKey);
        logger.fine(new StringBuffer().append("iNextID = '").append(iNextID).append('\'').toString());
        int iNextNum = SQLQueryStrs.KeysUtils.getSQLNextVal4NUM(stSysNameValue, _InputKeysSettings.qrefSessionKeyLASTNUM);
        logger.fine(new StringBuffer().append("iNextNum = '").append(iNextNum).append('\'').toString());
        if (iCurrentSQLID <= iNextID) {
            iCurrentSQLID = iNextID;
        }
        if (iCurrentSQLKeysNum <= iNextNum) {
            iCurrentSQLKeysNum = iNextNum;
        }

        logger.fine(new StringBuffer().append("iCurrentSQLID = '").append(iCurrentSQLID).append('\'').toString());
        logger.fine(new StringBuffer().append("iCurrentSQLKeysNum = '").append(iCurrentSQLKeysNum).append('\'').toString());
        logger.fine(">>> KeyGenerationFieldValue.setRealCurrentSQLIDAndCurrentSQLKeysNum [end]");
    }

    /**
     * Method for pin generating and print to DOC field
     *
     * @param docCon
     */
    private void generatePin(DocContent docCon) {
        logger.fine(">>> [start] GeneratePinAndKeyValues.generatePin: ");
        // The PIN generator starts its attempt counter at 0 and uses the configured length and the
        // reference qrefPin.
        String
                _strGEN = new GetAndCheckRandPin
                (
                        0L
                        ,
                        _InputPinSettings.iPinSize
                        ,
                        _InputPinSettings.qrefPin
                ).getGenVal();

        // Only the fact of generation is logged, not the PIN itself.
        logger.fine(">>> GeneratePinAndKeyValues.generatePin: PIN generated");

        // Overwrites whatever the PIN field held.
        docCon.getField(_InputPinSettings.doc_field_pin).setValue(_strGEN);
        logger.fine(">>> [end] GeneratePinAndKeyValues.generatePin: ");
    }

    /**
     * Method clears all generation fields: the PIN field, the keys number field and the keys table
     *
     * @param iEAA
     * @param docCon
     */
    private void clearSection(IEditActionAccess iEAA, DocContent docCon) {
        logger.fine(">>> [start] GeneratePinAndKeyValues.clearSection: ");
        String
                tmpVal = ""
                ;

        // Each step returns as soon as its configured name is empty, which skips every later step;
        // an empty PIN field name means nothing at all is cleared.
        tmpVal = _InputPinSettings.doc_field_pin;

        if ("".equals(tmpVal)) return;
        docCon.getField(tmpVal).setValue("");

        tmpVal = _InputKeysSettings.doc_add_row_number;
        if ("".equals(tmpVal)) return;
        docCon.getField(tmpVal).setValue("");

        tmpVal = _InputKeysSettings.docTableName;
        if ("".equals(tmpVal)) return;
        IDocTableView tableView = iEAA.getTableView(tmpVal);
        JTable jTable = (JTable) tableView.getComponent();
        DocTableModel docTableModel = (DocTableModel) jTable.getModel();
        // Removes every row of the keys table, including rows that were entered by hand.
        TableUtils.removeAll(docTableModel);

        logger.fine(">>> [end] GeneratePinAndKeyValues.clearSection: ");
    }

    /**
     * Lists the configuration and the values captured by the last invoke, for logging.
     */
    public String toString() {
        return new StringBuffer().
                append("com.priretec.courier.action.docedit.proc.newclient.GeneratePinAndKeyValues").append('{').
                append("STR_NUL_MSG='").append(STR_NUL_MSG).append('\'').
                append(", _InputKeysSettings=").append(_InputKeysSettings).
                append(", _InputPinSettings=").append(_InputPinSettings).
                append(", _InputDocSettings=").append(_InputDocSettings).
                append(", stSysNameValue='").append(stSysNameValue).append('\'').
                append(", iKeys_NumberValue=").append(iKeys_NumberValue).
                append(", stFeatureValue='").append(stFeatureValue).append('\'').
                append('}').
                toString();
    }
}
