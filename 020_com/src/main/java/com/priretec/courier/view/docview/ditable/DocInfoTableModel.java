/*
 * Adapts a list of Doc objects to a Swing table model whose columns are rebuilt from the documents
 * themselves. Each Doc in the list gets this model as a change listener. The column set is kept in
 * three index-aligned lists (addColumns, columnTypes, columnTips): icon columns are kept, an
 * optional "L" and "C" column are added from configuration, and then each document type's table
 * form adds its own fields. setData, addDocInfo and removeDocInfo rebuild the columns after each
 * change. Between beginPacketAction and endPacketAction that rebuild is held back, and
 * endPacketAction does it once.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.sml.SMLManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocInfoTableModel extends AbstractDocInfoTableModel {
    private static final long serialVersionUID = 2225234761441906846L;

    static Class iconColumnClass,
            imageIconClass;

    public DocInfoTableModel() {
        this(null);
    }

    /**
     * Both flags are read before setData, because updateRowsInfo uses them to decide whether the
     * "L" and "C" columns exist; SeparateSignFromCheck defaults to false.
     */
    public DocInfoTableModel(List di) {
        workingWithSML = SMLManager.getInstance().isWorkWithSML();
        separateSignFromCheck = ConfigProp.getDefaultConfig().getProperty("SeparateSignFromCheck", false);

        setData(di);
    }

    public Doc getDocInfo(int row) {
        Doc result;
        result = (Doc)getValueAt(row, -1);
        return result;
    }

    /**
     * Rows whose Doc is null are skipped, so the result can be shorter than rows; the order of
     * rows is kept.
     */
    public List getDocInfos(int[] rows) {
        List result;
        result = new ArrayList(rows.length);
        for (int i = 0; i < rows.length; i++) {
            Doc doc = getDocInfo(rows[i]);
            if (doc != null) {
                result.add(doc);
            }
        }
        return result;
    }

    /**
     * A null list gives -1, like a document that is not in the list.
     */
    public int indexOf(Doc doc) {
        int result = -1;
        if (diList != null) {
            result = diList.indexOf(doc);
        }
        return result;
    }

    public boolean contains(Doc doc) {
        boolean result = false;
        if (diList != null) {
            result = diList.contains(doc);
        }
        return result;
    }

    public List getData() {
        return diList;
    }

    /**
     * Listeners are taken off the old list before it is replaced, so its documents stop notifying
     * this model. A null list leaves no rows, and the columns are reduced to the kept icon columns
     * plus "L" and "C".
     */
    public void setData(List di) {
        removeDocsListener();

        diList = di;

        addDocsListener();
        updateRowsInfo();
        this.fireTableStructureChanged();
    }

    /**
     * The listener is attached even when there is no list to add to. The row event fires at once,
     * but the column rebuild waits while a packet action is open.
     */
    public void addDocInfo(Doc newDoc) {
        if (newDoc != null) {
            newDoc.addDocChangeListener(this);
            if (diList != null) {
                diList.add(newDoc);
                int index = diList.size() - 1;
                this.fireTableRowsInserted(index, index);
                if (!blockDocChangeUpdate) {
                    updateRowsInfo();
                    this.fireTableStructureChanged();
                }
            }
        }
    }

    public void removeDocInfo(Doc doc) {
        if (doc != null) {
            doc.removeDocChangeListener(this);
            if (diList != null) {
                // The index is taken before removal so the delete event reports the row's old
                // position; remove(doc) drops the same first equal element that indexOf found.
                int docIndex = diList.indexOf(doc);
                if (docIndex >= 0) {
                    diList.remove(doc);
                    this.fireTableRowsDeleted(docIndex, docIndex);
                    if (!blockDocChangeUpdate) {
                        updateRowsInfo();
                        this.fireTableStructureChanged();
                    }
                }
            }
        }
    }

    /**
     * Keeps only the columns whose type is IconColumn or one of its supertypes, and removes the
     * matching name and tip at the same index. i advances only for kept entries, because each
     * removal shifts later entries down. Example: types [IconColumn, ImageIcon, String] keep index
     * 0, then remove at index 1 twice, leaving [IconColumn].
     */
    private void clearColumns() {
        int i = 0;
        for (Iterator it = columnTypes.iterator(); it.hasNext();) {
            Class cls = (Class)it.next();
            // The Class lookup is done once and cached in a static field; a missing class becomes
            // NoClassDefFoundError.
            Class c = iconColumnClass;
            if (c == null) {
                try {
                    c = Class.forName("com.priretec.courier.view.docview.ditable.AbstractDocInfoTableModel$IconColumn");
                }
                catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iconColumnClass = c;
            }
            if (cls.isAssignableFrom(c)) {
                i++;
            }
            else {
                it.remove();
                addColumns.remove(i);
                columnTips.remove(i);
            }
        }
    }

    public void updateRowsInfo() {
        // Starting from the cleared list makes each rebuild repeatable. The resulting order is
        // icon columns, "L", "C", then form fields in the order they first appear across the
        // documents.
        clearColumns();
        if (workingWithSML && !addColumns.contains("L")) { // колонка для отображения блокировки
            addColumns.add("L");
            List types = columnTypes;
            Class c = imageIconClass;
            if (c == null) {
                try {
                    c = Class.forName("javax.swing.ImageIcon");
                }
                catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                imageIconClass = c;
            }
            types.add(c);
            columnTips.add("Документ заблокирован");
        }
        if (separateSignFromCheck && !addColumns.contains("C")) { // колонка для отображения проверки ЭП
            addColumns.add("C");
            List types = columnTypes;
            Class c = imageIconClass;
            if (c == null) {
                try {
                    c = Class.forName("javax.swing.ImageIcon");
                }
                catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                imageIconClass = c;
            }
            types.add(c);
            columnTips.add("Документ успешно проверен");
        }
        if (diList != null) {
            // The loop runs over an array copy rather than iterating the list directly.
            Object[] docs = diList.toArray();
            for (int i = 0; i < docs.length; i++) {
                Doc doc = (Doc)docs[i];
                addFolderFormColumns(doc);
                addDocFormInfo(doc);
            }
        }
    }

    /**
     * Appends each form field not yet present as a new column, adding name, type and tip together.
     * A name that already exists keeps its first type; a different type only raises an alert.
     */
    private void addDocFormInfo(Doc di) {
        DocType docType = di.getType();
        DocTableForm form = getDocTableForm(docType);
        if (form != null) {
            int nfc = form.getColumnsCount();
            for (int fc = 0; fc < nfc; fc++) {
                String cname = form.getColumnName(fc);
                if (addColumns.contains(cname)) {
                    int i = addColumns.indexOf(cname);
                    // проверка на совпадение типов
                    try {
                        Class type = (Class)columnTypes.get(i);
                        if (!type.equals(form.getFieldType(cname).getObjectClass())) {
                            Msg.message(Msg.ALERT,
                                new StringBuffer("Тип поля \"").
                                append(cname).append("\" в форме ").
                                append(docType.getID()).
                                append(" отличен от требуемого").toString());
                        }
                    }
                    catch (IndexOutOfBoundsException e) {
                        System.err.println(cname);
                    }
                }
                else {
                    addColumns.add(cname);
                    columnTypes.add(form.getFieldType(cname).getObjectClass());
                    columnTips.add(form.getFieldToolTip(cname));
                }
            }
        }
    }

    /**
     * Forms are cached by type ID. A FileNotFoundException leaves form null, so the type adds no
     * columns. Any other failure is reported and falls back to a DocTableForm built from the type
     * alone.
     */
    private DocTableForm getDocTableForm(DocType docType) {
        DocTableForm form = (DocTableForm)docForms.get(docType.getID());
        if (form == null) {
            try {
                form = DocTableForm.getTableForm(docType);
            }
            catch (FileNotFoundException e) {
                // no table form for this type
            }
            catch (Exception ex) {
                Msg.message(Msg.WARNING,
                            new StringBuffer("Ошибка загрузки табличной формы для типа ").
                            append(docType.getID()).append(": ").append(ex).toString());
                Msg.logStackTrace(ex);
                form = new DocTableForm(docType);
            }
            docForms.put(docType.getID(), form);
        }
        return form;
    }

    /**
     * While this is set, adding and removing documents still fires row events but skips the column
     * rebuild.
     */
    public void beginPacketAction() {
        blockDocChangeUpdate = true;
    }

    /**
     * The deferred rebuild runs here, and both structure and data change events are fired because
     * rows and columns may have changed during the batch.
     */
    public void endPacketAction() {
        blockDocChangeUpdate = false;
        updateRowsInfo();
        this.fireTableStructureChanged();
        this.fireTableDataChanged();
    }

    private void addDocsListener() {
        if (diList != null) {
            for (Iterator it = diList.iterator(); it.hasNext(); ) {
                ((Doc)it.next()).addDocChangeListener(this);
            }
        }
    }

    private void removeDocsListener() {
        if (diList != null) {
            for (Iterator it = diList.iterator(); it.hasNext(); ) {
                ((Doc)it.next()).removeDocChangeListener(this);
            }
        }
    }
}
