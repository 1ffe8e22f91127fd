/*
 * Verifies document rows against a quick-reference dictionary. For each row the key field values
 * are bound into a prepared SELECT built from the dictionary, and the first returned row supplies
 * the expected values that each value field is compared with. init reads the field lists from XML
 * child elements, checkDoc binds them to the document, and find walks the rows while holding a
 * locked database connection. Failures accumulate in a Message and are thrown together as one
 * ECheckFailed. The variables map carries Key., Result. and Dict. entries to the validator
 * conditions.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Checks document rows against a quick-reference dictionary
 */
public class CheckDict extends AbstractCheckProc {
    protected Log logger = Log.getLogger(getClass().getName());
 // Case-sensitive comparison of values
    private boolean useCase = false;
 // Number of fields to ignore
    protected int ignoreFirst = 0;
 // Not an error, that you can not find a string in dictionary
    protected boolean ignoreNotFound = false;
 // Verification conditions into document
    private CheckConditions checker = new CheckConditions();
 // Conditions to verify the validity of the String
    private CheckConditions validator = new CheckConditions();
 // Map (the result of checking line)
    protected HashMap<String, Object> variables = new HashMap<String, Object>();
 // The name of quick reference
    protected String dataName;
 // Key fields
    protected ContentFieldInfo keyFields = new ContentFieldInfo();
 // Field values
    protected ContentFieldInfo valueFields = new ContentFieldInfo();
 // Field for information
    protected ContentFieldInfo infoFields = new ContentFieldInfo();

    /**
     * Built in init from the info fields, so init must run before checkDoc; it gathers the
     * failures of the current document.
     */
    protected Message msg;
 // Selected values from dictionary
    protected String[] valuesDict;
 // Is there more than one error message?
    protected boolean manyMessage = false;

    private Dictionary dict;
    private DictionaryTable table;
    private PreparedStatement stmt;
 // Whether to use a search in the dictionary using "like"
    private boolean selectWithLike = false;
    /**
     * Whether the latest dictionary lookup found no row; read when a repeated row skips the
     * lookup.
     */
    private boolean rowsNotFound;

    public CheckDict() {
        super("Проверка присутствия строки в списке");
    }
 // Initializes the object's parameters from an XML

    public void init(Element xnode) {
        super.init(xnode);
        // These attributes match "true" case-insensitively; anything else, including an absent
        // attribute, means false.
        useCase = xnode.getAttribute("usecase").equalsIgnoreCase("true");
        ignoreNotFound = xnode.getAttribute("ignoreNotFound").equalsIgnoreCase("true");
        try {
            ignoreFirst = Integer.parseInt(xnode.getAttribute("ignoreFirst"));
        } catch (Exception e1) {
        }

        dataName = xnode.getAttribute("qref");
        NodeList xList = xnode.getChildNodes();
        int count = xList.getLength();
        // The order of keyfield elements becomes the order in which key values are bound to the
        // statement.
        for (int i = 0; i < count; i++) {
            Node xChild = xList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE) {
                String name = xChild.getNodeName();
                if (name.equals("keyfield"))
                    keyFields.addField((Element) xChild);
                if (name.equals("field"))
                    valueFields.addField((Element) xChild);
                if (name.equals("info"))
                    infoFields.addField((Element) xChild);
                if (name.equals("validator"))
                    validator.init((Element) xChild);
            }
        }
        // Created only after the info fields are known; valuesDict holds one dictionary value per
        // value field.
        msg = new Message(infoFields);
        valuesDict = new String[valueFields.size()];
        checker.init(xnode);
    }



 // Checks the fields in the document.
 //@param dc - the document in which to check

    public void checkDoc(DocContent dc) throws ECheckFailed {
        // Resets messages and points every field list at this document before any row is read.
        initParam(dc);
        find();
        if (msg.getMessage().length() > 0)
            throw new ECheckFailed(msg.getMessage().toString());
    }

 // Finds the differences between what is in the field, what is in dictionary.

    protected void find() throws ECheckFailed {
        DBMS db = Session.getCoreManager().getDBMS();
        try {
            // The connection stays locked for the whole scan and is released in the outer finally,
            // even when opening the dictionary fails.
            db.lockConnection();
            openDictionary();
            int countRows = keyFields.getRowCount();
            // Set to false after a row is skipped or its condition errors, which forces a
            // dictionary lookup on the next checked row even if its values repeat.
            boolean comparePreviousRow = true;
            try {
                String[] prevKey = new String[keyFields.size()];
                String[] prevResult = new String[valueFields.size()];
                FieldInfo info;
                for (int row = 0; row < countRows; row++) {
                    // Once manyMessage is set, the remaining rows are not checked.
                    if (manyMessage)
                        break;
                    setRow(row);
                    try {
                        // Rows whose document conditions do not hold are skipped; an error while
                        // evaluating them is recorded as a message for that row.
                        if (!checker.isGood()) {
                            comparePreviousRow = false;
                            continue;
                        }
                    } catch (ECheckFailed exc) {
                        msg.fail(exc.getMessage());
                        comparePreviousRow = false;
                        continue;
                    }

                    String value;
                    // row > 0 means the first row is always queried. Once one key field differs,
                    // the flag stays false and all later fields are refreshed too; with a previous
                    // key {A, B} and a current key {A, C}, only index 1 is stored and written to
                    // variables under Key. plus getFieldDoc().
                    boolean equalsKey = (row > 0);
                    boolean equalsResult = (row > 0);
                    int i;
                    for (i = 0; i < prevKey.length; i++) {
                        info = keyFields.getField(i);
                        equalsKey = equalsKey && info.equalsStringValue(prevKey[i]);
                        if (!equalsKey) {
                            prevKey[i] = info.getStringValue();
                            variables.put("Key." + info.getFieldDoc(), prevKey[i]);
                        }
                    }
                    for (i = 0; i < prevResult.length; i++) {
                        info = valueFields.getField(i);
                        value = info.getStringValue();
                        // An empty document value counts as matching the previous one and leaves
                        // prevResult unchanged, so a row with a blank result and the same keys
                        // reuses the earlier lookup.
                        equalsResult = equalsResult && (info.equalsStringValue(prevResult[i], useCase) || (value.length() == 0));
                        if (!equalsResult) {
                            prevResult[i] = value;
                            variables.put("Result." + info.getFieldDoc(), value);
                        }
                    }
                    // A repeat of the previous row skips the query; if that lookup found a row,
                    // only the validator is rerun against the unchanged variables, and a repeat of
                    // a not-found row is not reported again.
                    if (comparePreviousRow) {
                        if (equalsKey && equalsResult) {
                            if (!isRowsNotFound())
                                compareValidatorWithoutFields();
                            continue;
                        }
                    } else
                        comparePreviousRow = true;

                    testDict();
                }  //   for
            } finally {
                closeDictionary();
            }
        } catch (ECheckFailed exc) {
            // ECheckFailed passes through unchanged; any other failure is logged and wrapped, so
            // callers see only ECheckFailed.
            throw exc;
        } catch (Exception exc) {
            Msg.logStackTrace(exc);
            throw new ECheckFailed(exc.getMessage(), exc);
        } finally {
            db.releaseConnection();
        }
    }


 // Opens the dictionary.

    protected void openDictionary() throws Exception {
        dict = QuickReferens.getDictionary(dataName);
        // An unknown dictionary name aborts the scan, and find rethrows it as is.
        if (dict == null)
            throw new ECheckFailed("Неизвестный справочник: " + dataName);
        table = new DictionaryTable(dict);
        // The statement is rebuilt on every find, so a change made with setSelectWithLike takes
        // effect at the next document check.
        createStatement();
    }

 // Closes the dictionary.

    protected void closeDictionary() throws SQLException {
        if (stmt != null) {
            stmt.close();
            stmt = null;
        }
    }

 // Initializes the parameters for the document

    private void initParam(DocContent dc) {
        keyFields.setDocContent(dc);
        valueFields.setDocContent(dc);
        infoFields.setDocContent(dc);
        msg.clear();
        checker.setDocContent(dc);
        validator.setDocContent(dc);
    }

    /* Syncs the line document and the class instance.
     * @param row - the number of the line in the document
     */

    protected void setRow(int row) {
        // All five holders must move together, or conditions and messages would refer to a
        // different row than the compared values.
        keyFields.setRow(row);
        valueFields.setRow(row);
        infoFields.setRow(row);
        checker.setRow(row);
        validator.setRow(row);
    }

 // Makes a request to dictionary.

    protected void testDict() throws Exception {
        // Parameters are 1-based and bound in key field order, which matches the column order
        // createStatement used to build the query.
        for (int i = 0; i < keyFields.size(); i++) {
            FieldInfo info = keyFields.getField(i);
            String value = info.getStringValue();
            value = translateKeyValue(info, value);
            stmt.setString(i + 1, value);
        }

        ResultSet rs = stmt.executeQuery();
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            FieldInfo info;
            String value;
            HashMap<String, String> values = new HashMap<String, String>();
            int count = metaData.getColumnCount();
            // Only the first result row is used. When there is none, the failure is reported on
            // the first key field unless ignoreNotFound is set.
            if (!rs.next()) {
                setRowsNotFound(true);
                if (!ignoreNotFound)
                    msg.fail(errorDesc, keyFields.getField(0));
            } else {
                setRowsNotFound(false);
                // Dict. entries from the previous lookup are removed first, so the validator never
                // sees a column left over from another row.
                removeDictionaryValues();
                addDictionaryValues(rs, metaData, values, count);

                for (int i = 0; i < valueFields.size(); i++) {
                    info = valueFields.getField(i);
                    // Columns are matched by lower-cased name; a value field whose dictionary
                    // column is absent gets null before translation.
                    value = values.get(info.getFieldDict().toLowerCase());
                    valuesDict[i] = translateSelectValue(info, value);
                }
                compareFields();
            }
        } finally {
            rs.close();
        }
    }

    private void addDictionaryValues(ResultSet rs, ResultSetMetaData metaData, HashMap<String, String> values, int count) throws SQLException {
        for (int i = 1; i <= count; i++) {
            String name = metaData.getColumnName(i).toLowerCase();
            String value = rs.getString(i);
            values.put(name, value);
            variables.put("Dict." + name, value);
        }
    }

    private void removeDictionaryValues() {
        // Removal goes through the iterator, because removing through the map while iterating
        // would throw ConcurrentModificationException.
        Iterator<String> it = variables.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.startsWith("Dict.")) {
                it.remove();
            }
        }
    }

    protected void setRowsNotFound(boolean value) {
        rowsNotFound = value;
    }

    protected boolean isRowsNotFound() {
        return rowsNotFound;
    }

 // Checks value in dictionary with the document value.

    protected void compareFields() {
        logVariables();
        validator.setVariables(variables);
        try {
            // Field values are compared only when the validator passes; a validator error becomes
            // a message instead of aborting the document.
            if (validator.isGood())
                compareFieldsWithoutValidator();
        } catch (ECheckFailed e) {
            msg.fail(e.getMessage());
        }
    }

    private void compareFieldsWithoutValidator() {
        for (int i = 0; i < valueFields.size(); i++) {
            FieldInfo info = valueFields.getField(i);
            // Each mismatching value field adds its own failure, so one row can report several
            // fields.
            if (!info.equalsStringValue(valuesDict[i], useCase)) {
                msg.fail(errorDesc, info);
            }
        }
    }

    private void compareValidatorWithoutFields() {
        logVariables();
        validator.setVariables(variables);
        try {
            validator.isGood();
        } catch (ECheckFailed e) {
            msg.fail(e.getMessage());
        }
    }

    private void logVariables() {
        // Entries are written at the finest level, but only when debug is enabled, so the strings
        // are not built otherwise.
        if (logger.isDebugEnabled()) {
            Iterator<Map.Entry<String, Object>> it = variables.entrySet().iterator();
            Map.Entry<String, Object> entry;
            while (it.hasNext()) {
                entry = it.next();
                logger.finest("variable " + entry.getKey() + "=" + entry.getValue());
            }
        }
    }

 //Returns the string matching in the dictionary
 //@param info - info
 //@param value - value

    protected String translateKeyValue(FieldInfo info, String value) {
        // Hook for subclasses; here the document value is sent to the query unchanged.
        return value;
    }

 // Returns the string matching when comparing
 //@param info - info
 //@param value - value

    protected String translateSelectValue(FieldInfo info, String value) {
        // Hook for subclasses; here the dictionary value, possibly null, is compared unchanged.
        return value;
    }

 // Sets search using like
 // @param newValue - a new value

    public void setSelectWithLike(boolean newValue) {
        selectWithLike = newValue;
    }

 // Returns the state of a search using like
 // @return - the search state

    public boolean isSelectWithLike() {
        return selectWithLike;
    }

    /**
     * Maps each field of the content, in its order, to the dictionary field that content.getByDict
     * resolves back to it; a field with no match leaves null in its slot.
     */
    private DictField[] getFieldList(ContentFieldInfo content) {
        DictField[] result = new DictField[content.size()];
        FieldDesc[] fieldsInfo = dict.getFieldList();
        for (int i = 0; i < result.length; i++) {
            FieldInfo info = content.getField(i);
            for (int j = 0; j < fieldsInfo.length; j++) {
                if (content.getByDict(fieldsInfo[j].getName()) == info) {
                    result[i] = new DictField(fieldsInfo[j], " ");
                    break;
                }
            }
        }
        return result;
    }

    private void createStatement() throws SQLException {
        String sql;
        // With like search the query is built from dictionary field descriptors, otherwise from
        // the key fields' dictionary column names; both keep key field order.
        if (selectWithLike) {
            DictField[] fields = getFieldList(keyFields);
            sql = dict.getSelectQuery(fields);
        } else {
            String[] fields = new String[keyFields.size()];
            for (int i = 0; i < keyFields.size(); i++) {
                fields[i] = keyFields.getField(i).getFieldDict();
            }
            sql = dict.getSelectQuery(fields);
        }

        stmt = table.getStatement(sql, false, ResultSet.CONCUR_READ_ONLY);
    }
}
