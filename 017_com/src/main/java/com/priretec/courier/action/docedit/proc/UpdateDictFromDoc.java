package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Процедура обновления справочника из документа
 *
 */
public class UpdateDictFromDoc extends AbstractEditProc {
    /** Имя справочника */
    private String dataName;
    /** Список ключей */
    private String[] keyDictFields;
    private String[] keyDocFields;
    private String[] keyTxtFields;
    /** Список полей */
    private String[] TxtFields;
    private String[] DocFields;
    private String[] DictFields;

    private Hashtable fields = new Hashtable();
    private DecimalFormat decf;

    /**
     * Конструктор по умолчанию
     */
    public UpdateDictFromDoc() {
        super("Обновление справочника из документа");
    }

    /**
     * инициализация процедуры
     * @param xnode ссылка на описание процедуры в состоянии действия
     */
    public void init(Element xnode) {
        // Reads the configuration into parallel arrays. Entry i of each key array, and of each
        // field array, comes from the same element, so the arrays must keep the same length and
        // order.
        super.init(xnode);
        dataName = xnode.getAttribute("qref"); // имя справочника
        NodeList xlist = xnode.getElementsByTagName("keyfields");
        int n = xlist.getLength();
        keyDictFields = new String[n];
        keyDocFields = new String[n];
        keyTxtFields = new String[n];
        for (int i = 0; i < n; i++) {
            Element xf = (Element) xlist.item(i);
            String docdc = xf.getAttribute("doc"); // поле документа
            String txtdc = xf.getAttribute("text");
            // DOM getAttribute returns an empty string for a missing attribute. A keyfields
            // element without "doc" therefore leaves keyDocFields[i] empty, and invoke uses the
            // "text" value as a fixed key instead.
            if (docdc != null) {
                keyDocFields[i] = docdc;
            } else {
                keyDocFields[i] = "";
            }
            if (txtdc == null) {
                keyTxtFields[i] = "";
            } else {
                keyTxtFields[i] = txtdc;
            }
            keyDictFields[i] = xf.getAttribute("dict"); // поле справочника
        }

        xlist = xnode.getElementsByTagName("fields");
        n = xlist.getLength();
        TxtFields = new String[n];
        DocFields = new String[n];
        DictFields = new String[n];
        for (int i = 0; i < n; i++) {
            Element xfield = (Element) xlist.item(i);
            String txtf = xfield.getAttribute("doc");
            DictFields[i] = xfield.getAttribute("dict");
            // A non-empty "doc" wins over "text". Exactly one of DocFields[i] and TxtFields[i]
            // holds the source and the other is empty.
            if (txtf != null && !txtf.equals("")) {
                TxtFields[i] = "";
                DocFields[i] = txtf;
            } else {
                DocFields[i] = "";
                TxtFields[i] = xfield.getAttribute("text");
            }
        }
    }

    /**
     * Выполнение процедуры. Данная процедура заносит информацию из документа
     * в заданный справочник, используя заданные ключи из документа и справочника.
     * @param acc интерфейс обращения к ядру и редактору действия
     * @param dc интерфейс работы с полями документов в процессе редактирования
     * @param fieldKey код поля, в котором произошло событие, вызвавшее запуск данной процедуры
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldKey) {
        // Looks up the dictionary row by the key values. It inserts a new row if none matches and
        // otherwise rewrites the row it found. Any exception is shown to the user rather than
        // thrown.
        try {
            Dictionary dict = QuickReferens.getDictionary(dataName);
            if (dict == null) {
                JOptionPane.showMessageDialog(acc.getParentComponent(),
                        "Неизвестный справочник:" + dataName, "Ошибка",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            DictionaryTable table = new DictionaryTable(dict);
            String[] fieldval = new String[keyDocFields.length];
            for (int i = 0; i < fieldval.length; i++) {
                // An empty document field name means the key is a fixed text value from the
                // configuration.
                if (keyDocFields[i].equals("")) {
                    fieldval[i] = keyTxtFields[i];
                } else {
                    fieldval[i] = dc.getField(keyDocFields[i]).getValue();
                }
            }
            ResultSet rs = table.select(keyDictFields, fieldval, false);
            try {
                if (!rs.next()) { // запись еще не найдена
                    // Every dictionary field gets a value, and a field with no mapping is inserted
                    // as an empty string.
                    FieldDesc[] fd = dict.getFieldList(); // все поля справочника.
                    Vector df = new Vector(); // список полей для вставки
                    for (int i = 0; i < fd.length; i++) {
                        int ff = 0;
                        String value = ""; // значение
                        for (int j = 0; j < DictFields.length; j++) {
                            ff = 1;
                            // Dictionary field names are upper-cased before comparison, so a
                            // "dict" attribute only matches when written in upper case. If several
                            // mappings name the same field, the last one wins.
                            if (DictFields[j].equals(fd[i].getName().toUpperCase())) {
                                if (DocFields[j].equals("")) {
                                    value = TxtFields[j];
                                } else {
                                    value = dc.getField(DocFields[j]).getValue();
                                }
                                // раз значение из DictFields совпало с значением из fd,
                                // то значит такое поле в справочнике есть
                            }
                        }
                        df.addElement(new DictField(fd[i], value));
                    }
                    // кидаем созданный список (вектор) в массив
                    DictField[] list = new DictField[df.size()];
                    df.copyInto(list); // то же самое, что и toArray
                    table.insert(list);
                } else {
                    // Если записть найдена, нужно ее правильно преобразовать
                    // для дальнейшего обновления
                    String update = "UPDATE qref_" + dataName + " SET ";

                    FieldDesc[] fd = dict.getFieldList();
                    Vector df = new Vector();
                    Vector upfields = new Vector();
                    for (int i = 0; i < fd.length; i++) {
                        int ff = 0;
                        String value = ""; // значения полей в документе, откуда мы берем информацию
                        String newvalue = ""; // текущее значение в справочнике
                        String name = ""; // имя поля в документе, откуда берется информция

                        // The update covers all dictionary fields, not just mapped ones, and an
                        // unmapped field is written back with its stored value.
                        String fieldName = fd[i].getName().toUpperCase();
                        newvalue = rs.getString(fieldName);
                        value = newvalue;

                        for (int j = 0; j < DocFields.length; j++) {
                            ff = 1;
                            if (DictFields[j].equals(fieldName)) {
                                // пришли потому что значение совпало с тем полем, которое меняем
                                if (DocFields[j].equals("")) {
                                    value = TxtFields[j];
                                } else {
                                    value = dc.getField(DocFields[j]).getValue();
                                }
                                name = DocFields[j];
                            }
                        }
                        // A document field with no value is stored as an empty string; a stored
                        // NULL of an unmapped field stays NULL.
                        if (value == null && !name.equals("")) {
                            value = "";
                        }

                        // SYSTEMNAME is left out of the SET list and keeps its stored value.
                        if ((!fieldName.equals("SYSTEMNAME"))) {
                            if (upfields.size() > 0) {
                                update = update + ",";
                            }
                            update = update + fieldName + " = ? ";
                            upfields.addElement(value);
                        }
                    }
                    // Placeholders are filled with the SET values first, in dictionary field
                    // order, then the key values in keyDictFields order, matching the order of
                    // upfields. For example, fields SYSTEMNAME, NAME, CODE with key CODE give "SET
                    // NAME = ? ,CODE = ?  WHERE CODE= ?" and the parameters name, code, key value.
                    update += " WHERE ";
                    for (int j = 0; j < keyDictFields.length; j++) {
                        update = update + keyDictFields[j] + "= ?";
                        upfields.addElement(fieldval[j]);
                        if ((keyDictFields.length > 1)
                                && (j < keyDictFields.length - 1)) {
                            update = update + " AND ";
                        }
                    }
                    // выполняем запрос напрямую к базе
                    Statement stmt = dict.getDataSource().getDBMS().getStatement();
                    // Both the prepared statement and the system statement are closed even when
                    // the update throws.
                    try {
                        PreparedStatement pstmt = stmt.getConnection().prepareStatement(update);
                        try {
                            for (int k = 0; k < upfields.size(); k++) {
                                pstmt.setString(k + 1, (String) upfields.elementAt(k));
                            }
                            pstmt.executeUpdate();
                        } finally {
                            pstmt.close();
                        }
                    } finally {
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                }
            } finally {
                // Closes the statement behind the select, which under JDBC also closes rs.
                rs.getStatement().close();
            }
        } catch (Exception ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при заполнении из справочника", ex);
        }
    }
}
