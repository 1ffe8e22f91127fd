/*
 * Deletes dictionary records that match the open document. init reads the dictionary name and
 * pairs of document field and dictionary column. invoke reads the paired document values, selects
 * every dictionary row whose key columns equal them, and deletes each such row by passing its
 * values for every dictionary field. Errors are shown in a message box and do not reach the
 * caller.
 */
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

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeleteInDict extends AbstractEditProc {
    private String dataName;
    private String[] keyDictFields;
    private String[] rezultFields;
    private String TextFields[];
    private Hashtable fields = new Hashtable();
    private Hashtable fieldstext = new Hashtable();

    public DeleteInDict() {
        super("\u201c\u00a4\u00a0\u00ab\u0490\u00ad\u0401\u0490 \u0401\u00a7 \u0431\u0407\u0430\u00a0\u045e\u00ae\u0437\u00ad\u0401\u0404\u00a0");
    }

    public void init(Element xnode) {
        super.init(xnode);
        dataName = xnode.getAttribute("qref");
        // Each keyfields element gives one pair: rezultFields[i] is a document field and
        // keyDictFields[i] is the dictionary column it is compared with. With no such elements
        // both arrays are empty.
        NodeList xlist = xnode.getElementsByTagName("keyfields");
        int n = xlist.getLength();
        keyDictFields = new String[n];
        rezultFields = new String[n];
        for (int i = 0; i < n; i++) {
            Element xfield = (Element) xlist.item(i);
            rezultFields[i] = xfield.getAttribute("doc");
            keyDictFields[i] = xfield.getAttribute("dict");
        }

    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        try {
            Dictionary dict = QuickReferens.getDictionary(dataName);
            // An unknown dictionary name goes through the catch below and is shown as an error.
            if (dict == null)
                throw new Exception("\u040c\u0490\u0401\u00a7\u045e\u0490\u0431\u0432\u00ad\u043b\u00a9 \u0431\u0407\u0430\u00a0\u045e\u00ae\u0437\u00ad\u0401\u0404 " + dataName);
            DictionaryTable table = new DictionaryTable(dict);

            FieldDesc[] fd = dict.getFieldList();

            String[] fld = new String[keyDictFields.length];
            for (int i = 0; i < keyDictFields.length; i++) {
                // The value of document field i becomes the key value for dictionary column i, in
                // the same order as the pairs in the XML.
                fld[i] = dc.getField(rezultFields[i]).getValue();

            }

            ResultSet rs = table.select(keyDictFields, fld, false);
            try {
                while (rs.next()) {
                    Vector df = new Vector();
                    // Builds the whole row, one DictField per dictionary field, reading each value
                    // by the upper-cased field name. Then it deletes that row.
                    for (int i = 0; i < fd.length; i++) {
                        String name = fd[i].getName().toUpperCase();
                        df.addElement(new DictField(fd[i], rs.getString(name)));
                    }
                    DictField[] list = new DictField[df.size()];
                    df.copyInto(list);
                    table.delete(list);
                }
            } finally {
                // The select's statement is closed in finally, even if a delete throws partway
                // through the loop.
                if (rs != null)
                    rs.getStatement().close();
            }
        } catch (Exception ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                    "Ошибка при заполнении справочника", ex);
        }
    }
}
