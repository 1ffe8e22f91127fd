/*
 * Swing table model that shows one document per row in five fixed icon columns, followed by extra
 * columns that come from folder table forms. The fixed columns are attachment, sign, print, export
 * and import state. Each row's document is first looked up in the DocumentFactory cache by DBID,
 * so the cached copy is what gets displayed. An extra column's value comes from the folder form's
 * reflective attribute method or, failing that, from the document type's DocTableForm field.
 * Document change events queue a row refresh on the event thread, or a full structure change when
 * the folder form adds columns. blockDocChangeUpdate suppresses both.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.ui.ComparableImageIcon;
import com.priretec.ui.table.IToolTipedTableModel;
import com.priretec.util.Msg;

import java.awt.EventQueue;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class AbstractDocInfoTableModel extends AbstractTableModel implements
        IToolTipedTableModel, DocChangeListener {

    private static final long serialVersionUID = 1981556203146045055L;
    /**
     * Pseudo-column that returns the Doc itself; getColumnCount does not count it.
     */
    static final int DOC = -1;

    static final int DOC_ATTACH_STATE = 0;
    static final int DOC_SIGN_STATE = 1;
    static final int DOC_PRINT_STATE = 2;
    static final int DOC_EXPORT_STATE = 3;
    static final int DOC_IMPORT_STATE = 4;

    public static final int FIELD_COUNT = 5;

    private static final Class[] colClasses = new Class[]{
        IconColumn.class, IconColumn.class, IconColumn.class, IconColumn.class, IconColumn.class
    };
    protected static final String[] colNames = new String[]{
        "Attach state", "Sign state", "Print state", "E", "I"
    };
    private static final String[] colTips = new String[]{
        "В документе есть вложения", "Документ подписан", "Документ напечатан", "Документ экспортирован", "Документ импортирован"
    };

    static IconColumnInfo attachColumn;
    static IconColumnInfo signColumn;
    static IconColumnInfo printColumn;

    static ComparableImageIcon tickIcon;
    static ComparableImageIcon allSignIcon;
    static ComparableImageIcon sealedIcon;

    static {

        attachColumn = new IconColumnInfo(colNames[DOC_ATTACH_STATE], Session.getImageIcon("clip.gif"), colTips[DOC_ATTACH_STATE]);
        printColumn = new IconColumnInfo(colNames[DOC_PRINT_STATE], Session.getImageIcon("printer.gif"), colTips[DOC_PRINT_STATE]);

        //иконки для состояния подписи
        tickIcon = (ComparableImageIcon) (Object) Session.getImageIcon("tick.gif");

        // The setGreatherThen chain orders the sign-state icons from lowest to highest as tick,
        // sign, all-signed, sealed, so comparing icons ranks the sign states.
        signColumn = new IconColumnInfo(colNames[DOC_SIGN_STATE], Session.getImageIcon("sign.gif"), colTips[DOC_SIGN_STATE]);
        ((ComparableImageIcon) (Object) signColumn.icon).setGreatherThen(tickIcon);

        allSignIcon = (ComparableImageIcon) (Object) Session.getImageIcon("allsign.gif");
        allSignIcon.setGreatherThen((ComparableImageIcon) (Object) signColumn.icon);

        sealedIcon = (ComparableImageIcon) (Object) Session.getImageIcon("sealed.gif");
        sealedIcon.setGreatherThen(allSignIcon);
    }

    protected List diList;
    /**
     * Cache keyed by folder type system name. A folder whose own form fails to load is mapped to
     * the default form, so that load is not retried.
     */
    private Map folderForms = new HashMap();
    /**
     * Keyed by document type ID and only read in this class. A type with no entry gives null from
     * getDocFormColumn.
     */
    protected Map docForms = new HashMap();
    /**
     * addColumns, columnTypes and columnTips are parallel lists, indexed by table column minus
     * FIELD_COUNT.
     */
    protected List addColumns = new ArrayList();
    protected List columnTypes = new ArrayList();
    protected List columnTips = new ArrayList();
    protected boolean blockDocChangeUpdate;
    /**
     * When set, extra column 0 shows the lock state instead of a form value.
     */
    protected boolean workingWithSML;
    /**
     * When set, the check mark leaves the sign column for its own extra column, index 1 with
     * workingWithSML and 0 without.
     */
    protected boolean separateSignFromCheck;

    private FolderDocTableForm defaultForm;

    protected FolderDocTableForm getFolderForm(Doc di) {
        FolderType ft = di.getFolder().getType();
        FolderDocTableForm ff = (FolderDocTableForm) folderForms.get(ft.getSystemName());
        if (ff == null) {
            ff = addFolderForm(ft);
        }
        return ff;
    }

    /**
     * A missing form file is ignored silently and other load errors are only warned about. Either
     * way the default form is used. Nothing is cached when both are null, so the lookup repeats on
     * every call.
     */
    private FolderDocTableForm addFolderForm(FolderType ft) {
        FolderDocTableForm form = null;
        try {
            form = FolderDocTableForm.getTableForm(ft.getSystemName());
        } catch (FileNotFoundException fnfe) {
        } catch (Exception er) {
            Msg.message(Msg.WARNING, new StringBuffer("Ошибка загрузки табличной формы для папки типа").append(ft.getSystemName()).append(": ").append(er).toString());
            Msg.logStackTrace(er);
        }
        if (form == null) {
            form = getDefaultForm();
        }
        if (form != null) {
            folderForms.put(ft.getSystemName(), form);
        }
        return form;
    }

    /**
     * Loaded lazily. If loading fails the field stays null and the load is tried again on the next
     * call.
     */
    private FolderDocTableForm getDefaultForm() {
        if (defaultForm == null) {
            try {
                defaultForm = FolderDocTableForm.getTableForm("Default");
            } catch (FileNotFoundException fnfe) {
            } catch (Exception er) {
                Msg.message(Msg.WARNING, new StringBuffer("Ошибка загрузки табличной формы для папки типа").append("Default").append(": ").append(er).toString());
                Msg.logStackTrace(er);
            }
        }
        return defaultForm;
    }

    public int getRowCount() {
        return diList != null ? diList.size() : 0;
    }

    public int getColumnCount() {
        return FIELD_COUNT + addColumns.size();
    }

    public List getColumnNameList() {
        List nameList = new ArrayList();
        for (int i = 0, n = getColumnCount(); i < n; i++) {
            nameList.add(getColumnName(i));
        }
        return nameList;
    }

    /**
     * For example, with FIELD_COUNT 5, column 7 reads addColumns index 2.
     */
    public String getColumnName(int column) {
        String result;
        if (column < FIELD_COUNT) {
            result = colNames[column];
        } else {
            column -= FIELD_COUNT;
            result = (String) addColumns.get(column);
        }
        return result;
    }

    public Class getColumnClass(int column) {
        Class result;
        if (column < FIELD_COUNT) {
            result = colClasses[column];
        } else {
            column -= FIELD_COUNT;
            result = (Class) columnTypes.get(column);
        }
        return result;
    }

    public String getColumnToolTip(int column) {
        String result;
        if (column < FIELD_COUNT) {
            result = colTips[column];
        } else {
            column -= FIELD_COUNT;
            result = (String) columnTips.get(column);
        }
        return result;
    }

    public Object getValueAt(int row, int column) {
        Object result = null;
        // A row that is out of range, or a missing list, yields null rather than an exception.
        if (diList != null && row < diList.size() && row >= 0) {
            Doc doc = (Doc) diList.get(row);
            Doc di;
            // The cached instance is preferred. When none exists, the row's own object is
            // registered, so later lookups by the same DBID return it.
            di = DocumentFactory.getInstance().getDocument(doc.getDBID());
            if (di == null) {
                di = doc;
                DocumentFactory.getInstance().registerDocumentInCache(doc);
            }
            switch (column) {
                case DOC:
                    result = di;
                    break;
                case DOC_ATTACH_STATE:
                    result = di.hasAttach() ? attachColumn.icon : null;
                    break;
                case DOC_SIGN_STATE:
                    // Only the strongest state is shown, in the order sealed, all signed, signed,
                    // then checked.
                    if (di.isSealed()) {
                        result = sealedIcon;
                    } else if (di.isAllSigned()) {
                        result = allSignIcon;
                    } else if (di.isSigned()) {
                        result = signColumn.icon;
                    } else if (di.isChecked() && !separateSignFromCheck) {
                        result = tickIcon;
                    } else {
                        result = null;
                    }
                    break;
                case DOC_PRINT_STATE:
                    result = di.isPrinted() ? printColumn.icon : null;
                    break;
                case DOC_EXPORT_STATE:
                    result = di.isExported() ? tickIcon : null;
                    break;
                case DOC_IMPORT_STATE:
                    result = di.isImported() ? tickIcon : null;
                    break;
                default:
                    // Converts to an extra-column index. For example, with both workingWithSML and
                    // separateSignFromCheck set, column 5 shows the lock, column 6 shows the
                    // check, and column 7 reads addColumns index 2 from the forms.
                    column -= FIELD_COUNT;
                    if (column == 0 && workingWithSML) {
                        result = di.isLocked() ? tickIcon : null;
                        break;
                    }
                    if (column == (workingWithSML ? 1 : 0) && separateSignFromCheck) {
                        result = di.isChecked() ? tickIcon : null;
                        break;
                    }
                    String cname = (String) addColumns.get(column);
                    // The document form is consulted only when the folder form yields null.
                    result = getFolderFormColumn(di, cname);
                    if (result == null) {
                        result = getDocFormColumn(di, cname, column);
                    }
                    break;
            }
        }
        return result;
    }

    private Object getFolderFormColumn(Doc di, String cname) {
        Object result = null;
        FolderDocTableForm ff = getFolderForm(di);
        if (ff != null) {
            Method m = ff.getAttrib(cname);
            if (m != null) {
                try {
                    // Calls the attribute's no-argument method on the document. A failure is
                    // alerted and leaves null, which sends the lookup on to the document form.
                    result = m.invoke(di, null);
                } catch (Exception er) {
                    Msg.message(Msg.ALERT, er.toString());
                    Msg.logStackTrace(er);
                }
            }
        }
        return result;
    }

    private Object getDocFormColumn(Doc di, String cname, int column) {
        Object result = null;
        DocTableForm df = (DocTableForm) docForms.get(di.getType().getID());
        if (df != null) {
            DocFieldInfo finfo = df.getFieldInfo(cname);
            if (finfo != null) {
                Class type = (Class) columnTypes.get(column);
                // A value is produced only when the field type's object class is exactly the
                // column's declared class; otherwise the cell stays null.
                if (finfo.getType().getObjectClass() == type) {
                    String sval = di.getField(finfo.getName()).getValue();
                    // Line breaks become spaces so the cell text stays on one line.
                    sval = sval.replace('\r', ' ');
                    sval = sval.replace('\n', ' ');
                    if (String.class.equals(type)) {
                        result = sval;
                    } else if (sval.length() != 0) {
                        try {
                            result = finfo.getType().string2Object(sval);
                        } catch (Exception er) {
                            String msg = new StringBuffer(String.valueOf(er.getMessage())).append(" (документ: ").append(di).append(')').toString();
                            Msg.message(Msg.ALERT, msg);
                            Msg.logStackTrace(er);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Вызывается при изменении состояния документа.
     * Ставит в очередь событий обновление строки таблицы,
     * связанной с этим документом.
     *
     * @param evt <code>DocChangeEvent</code> - событие об изменении документа
     */
    public void docStateChanged(DocChangeEvent evt) {
        // Runs on whatever thread fired the event. The refresh itself is queued onto the AWT event
        // thread.
        if (!blockDocChangeUpdate) {
            EventQueue.invokeLater(new UpdateDocLine((Doc) evt.getSource()));
        }
    }

    public void docContentChanged(DocChangeEvent evt) {
        if (!blockDocChangeUpdate) {
            EventQueue.invokeLater(new UpdateDocLine((Doc) evt.getSource()));
        }
    }

    /**
     * Carries the changed document to the event thread, where the row update runs.
     */
    class UpdateDocLine implements Runnable {

        private Doc doc;

        UpdateDocLine(Doc doc) {
            this.doc = doc;
        }

        public void run() {
            updateDocLine(doc);
        }

    }

    /**
     * Appends each column name from the document's folder form that is not yet present, as type
     * Object with the form's tooltip. Returns true only if at least one column was added.
     */
    protected boolean addFolderFormColumns(Doc doc) {
        boolean newColumns = false;
        FolderDocTableForm form = getFolderForm(doc);
        if (form == null) {
            return false;
        }
        for (int fc = 0, nfc = form.getColumnsCount(); fc < nfc; fc++) {
            String cname = form.getColumnName(fc);
            if (!addColumns.contains(cname)) {
                addColumns.add(cname);
                columnTypes.add(Object.class);
                columnTips.add(form.getColumnToolTip(cname));
                newColumns = true;
            }
        }
        return newColumns;
    }

    /**
     * blockDocChangeUpdate is checked again here because it may have been set between queuing and
     * running. New columns trigger a structure change. Otherwise only the first row whose cached
     * document equals doc is redrawn, and no event fires if none matches.
     */
    private void updateDocLine(Doc doc) {
        if (!blockDocChangeUpdate && diList != null) {
            if (!addFolderFormColumns(doc)) {
                for (int row = 0, n = getRowCount(); row < n; row++) {
                    if (getValueAt(row, DOC).equals(doc)) {
                        fireTableRowsUpdated(row, row);
                        break;
                    }
                }
            } else {
                fireTableStructureChanged();
            }
        }
    }

    /**
     * Marker class returned by getColumnClass for the five fixed icon columns.
     */
    public static class IconColumn extends ImageIcon
    {

        private static final long serialVersionUID = -8166366530286285154L;
    }
}
