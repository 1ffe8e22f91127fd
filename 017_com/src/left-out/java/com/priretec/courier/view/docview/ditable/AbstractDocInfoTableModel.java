/*
 * Supplies a Swing table model where each row is one Doc from diList: five fixed icon columns show
 * the document's attach, sign, print, export and import state, and any further columns take their
 * values from per-folder-type and per-document-type table forms. Folder forms are loaded lazily
 * and cached by folder type, falling back to a shared "Default" form. Document change events are
 * queued onto the event thread, where they either add newly found form columns and rebuild the
 * table structure, or repaint only the changed row.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocFieldInfo;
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

public class AbstractDocInfoTableModel extends AbstractTableModel
    implements IToolTipedTableModel, DocChangeListener
{

    /**
     * Empty subclass reported by getColumnClass as the class of each of the five fixed status
     * columns.
     */
    public static class IconColumn extends ImageIcon {

    }


    /**
     * Pseudo column index: getValueAt returns the Doc object itself for it instead of a cell
     * value.
     */
    static final int DOC = -1;
    static final int DOC_ATTACH_STATE = 0;
    static final int DOC_SIGN_STATE = 1;
    static final int DOC_PRINT_STATE = 2;
    static final int DOC_EXPORT_STATE = 3;
    static final int DOC_IMPORT_STATE = 4;
    /**
     * Count of fixed columns; the getters below use the literal 5 for this same boundary.
     */
    public static final int FIELD_COUNT = 5;
    /**
     * Entries line up by index with the DOC_* constants 0 to 4, as do colNames and colTips.
     */
    private static final Class colClasses[] = {
        IconColumn.class, IconColumn.class, IconColumn.class, IconColumn.class, IconColumn.class
    };

    protected static final String colNames[] = {
        "Attach state", "Sign state", "Print state", "E", "I"
    };
    private static final String colTips[] = {
        "\u0412 \u0434\u043E\u043A\u0443\u043C\u0435\u043D\u0442\u0435 \u0435\u0441\u0442\u044C \u0432\u043B\u043E\u0436\u0435\u043D\u0438\u044F", "\u0414\u043E\u043A\u0443\u043C\u0435\u043D\u0442 \u043F\u043E\u0434\u043F\u0438\u0441\u0430\u043D", "\u0414\u043E\u043A\u0443\u043C\u0435\u043D\u0442 \u043D\u0430\u043F\u0435\u0447\u0430\u0442\u0430\u043D", "\u0414\u043E\u043A\u0443\u043C\u0435\u043D\u0442 \u044D\u043A\u0441\u043F\u043E\u0440\u0442\u0438\u0440\u043E\u0432\u0430\u043D", "\u0414\u043E\u043A\u0443\u043C\u0435\u043D\u0442 \u0438\u043C\u043F\u043E\u0440\u0442\u0438\u0440\u043E\u0432\u0430\u043D"
    };
    /**
     * Set once in the static block at the end of the class, before any instance can read them.
     */
    static IconColumnInfo attachColumn;
    static IconColumnInfo signColumn;
    static IconColumnInfo printColumn;
    static ComparableImageIcon tickIcon;
    static ComparableImageIcon allSignIcon;
    static ComparableImageIcon sealedIcon;
    /**
     * Row list; null is treated as an empty table by getRowCount and getValueAt.
     */
    protected List diList;
    /**
     * Cache of loaded forms keyed by folder type system name; only non-null forms are stored.
     */
    private Map folderForms;
    protected Map docForms;
    /**
     * addColumns, columnTypes and columnTips are parallel lists, and index i in each describes
     * table column 5 + i.
     */
    protected List addColumns;
    protected List columnTypes;
    protected List columnTips;
    /**
     * When true, change events are ignored both when they arrive and when the queued update runs.
     */
    protected boolean blockDocChangeUpdate;
    protected boolean workingWithSML;
    protected boolean separateSignFromCheck;
    private FolderDocTableForm defaultForm;

    public AbstractDocInfoTableModel()
    {
        folderForms = new HashMap();
        docForms = new HashMap();
        addColumns = new ArrayList();
        columnTypes = new ArrayList();
        columnTips = new ArrayList();
    }

    /**
     * Returns the cached form for the document's folder type, loading and caching it on first use.
     */
    protected FolderDocTableForm getFolderForm(Doc doc)
    {
        FolderType folderType = doc.getFolder().getType();
        FolderDocTableForm folderForm = (FolderDocTableForm)folderForms.get(folderType.getSystemName());
        if(folderForm == null)
            folderForm = addFolderForm(folderType);
        return folderForm;
    }

    /**
     * Tries the folder type's own form first and falls back to the default form if that gives
     * nothing.
     */
    private FolderDocTableForm addFolderForm(FolderType folderType)
    {
        FolderDocTableForm folderForm = null;
        try
        {
            folderForm = FolderDocTableForm.getTableForm(folderType.getSystemName());
        }
        catch(FileNotFoundException fnfe) { }
        catch(Exception ex)
        {
            Msg.message(2, (new StringBuffer("\u041E\u0448\u0438\u0431\u043A\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0438 \u0442\u0430\u0431\u043B\u0438\u0447\u043D\u043E\u0439 \u0444\u043E\u0440\u043C\u044B \u0434\u043B\u044F \u043F\u0430\u043F\u043A\u0438 \u0442\u0438\u043F\u0430")).append(folderType.getSystemName()).append(": ").append(ex).toString());
            Msg.logStackTrace(ex);
        }
        if(folderForm == null)
            folderForm = getDefaultForm();
        // A null result is not cached, so the load is tried again on the next call for this folder
        // type.
        if(folderForm != null)
            folderForms.put(folderType.getSystemName(), folderForm);
        return folderForm;
    }

    /**
     * Loads the "Default" form at most once while that succeeds; after a failure defaultForm stays
     * null and the next call tries again.
     */
    private FolderDocTableForm getDefaultForm()
    {
        if(defaultForm == null)
            try
            {
                defaultForm = FolderDocTableForm.getTableForm("Default");
            }
            catch(FileNotFoundException fnfe) { }
            catch(Exception ex)
            {
                Msg.message(2, (new StringBuffer("\u041E\u0448\u0438\u0431\u043A\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0438 \u0442\u0430\u0431\u043B\u0438\u0447\u043D\u043E\u0439 \u0444\u043E\u0440\u043C\u044B \u0434\u043B\u044F \u043F\u0430\u043F\u043A\u0438 \u0442\u0438\u043F\u0430")).append("Default").append(": ").append(ex).toString());
                Msg.logStackTrace(ex);
            }
        return defaultForm;
    }

    public int getRowCount()
    {
        return diList == null ? 0 : diList.size();
    }

    public int getColumnCount()
    {
        return 5 + addColumns.size();
    }

    public List getColumnNameList()
    {
        List nameList = new ArrayList();
        for(int i = 0; i < getColumnCount(); i++)
            nameList.add(getColumnName(i));

        return nameList;
    }

    public String getColumnName(int column)
    {
        // Columns 0 to 4 come from the static arrays; for example column 7 maps to
        // addColumns.get(2).
        return column >= 5 ? (String)addColumns.get(column - 5) : colNames[column];
    }

    public Class getColumnClass(int column)
    {
        return column >= 5 ? (Class)columnTypes.get(column - 5) : colClasses[column];
    }

    public String getColumnToolTip(int column)
    {
        return column >= 5 ? (String)columnTips.get(column - 5) : colTips[column];
    }

    /**
     * Picks the cell value by column; column -1 gives the row's Doc, so callers can reach the
     * document through the model.
     */
    public Object getValueAt(int row, int column)
    {
        String cname;
        int findx;
        if(diList == null || row == -1)
            return null;
        Doc di = (Doc)diList.get(row);
        Object cval = null;
        switch(column)
        {
        case -1: 
            cval = di;
            break;

        case 0:
            cval = di.hasAttach() ? attachColumn.icon : ((ImageIcon) (null));
            break;

        case 1:
            // Only the highest state is shown: sealed, then all signed, then signed, then checked;
            // checked shows a tick only when it does not have its own column.
            cval = di.isSealed() ? sealedIcon : di.isAllSigned() ? allSignIcon : di.isSigned() ? signColumn.icon : di.isChecked() && !separateSignFromCheck ? tickIcon : ((ImageIcon) (null));
            break;

        case 2:
            cval = di.isPrinted() ? printColumn.icon : ((ImageIcon) (null));
            break;

        case 3:
            cval = di.isExported() ? tickIcon : ((ImageIcon) (null));
            break;

        case 4:
            cval = di.isImported() ? tickIcon : ((ImageIcon) (null));
            break;

        default:
            findx = column - 5;
            // Extra columns may be taken by built-in flags; with both flags on, column 5 shows the
            // lock tick, column 6 the checked tick and column 7 the form column addColumns.get(2).
            if(findx == 0 && workingWithSML)
            {
                cval = di.isLocked() ? tickIcon : ((ImageIcon) (null));
                break;
            }
            // The check column sits right after the lock column when that exists, else first.
            if(findx == (workingWithSML ? 1 : 0) && separateSignFromCheck)
            {
                cval = di.isChecked() ? tickIcon : ((ImageIcon) (null));
                break;
            }
            cname = (String)addColumns.get(findx);
            // The folder form value wins; the document-type form is asked only when it yields
            // null.
            cval = getFolderFormColumn(di, cname);
            if(cval == null)
                cval = getDocFormColumn(di, cname, findx);
            break;
        }
        return cval;
    }

    /**
     * Reads the value by calling the folder form's getter Method for this column name reflectively
     * on the Doc.
     */
    private Object getFolderFormColumn(Doc di, String cname)
    {
        Object cval = null;
        FolderDocTableForm form = getFolderForm(di);
        if(form != null)
        {
            Method aget = form.getAttrib(cname);
            if(aget != null)
                try
                {
                    // Errors from the getter are logged and leave the cell empty rather than
                    // stopping rendering.
                    cval = aget.invoke(di, null);
                }
                catch(Exception ex)
                {
                    Msg.message(1, ex.toString());
                    Msg.logStackTrace(ex);
                }
        }
        return cval;
    }

    /**
     * Looks up the form for the document's type ID; with no form, no field info or a type mismatch
     * the cell stays null.
     */
    private Object getDocFormColumn(Doc di, String cname, int findx)
    {
        Object cval = null;
        DocTableForm form = (DocTableForm)docForms.get(di.getType().getID());
        if(form != null)
        {
            DocFieldInfo finfo = form.getFieldInfo(cname);
            if(finfo != null)
            {
                Class type = (Class)columnTypes.get(findx);
                // Folder form columns are typed Object.class, so a field is converted only when
                // its object class exactly matches the column's stored type.
                if(finfo.getType().getObjectClass() == type)
                {
                    String sval = di.getField(finfo.getName()).getValue();
                    // Line breaks become spaces so a multi-line field fits a single table row.
                    sval = sval.replace('\r', ' ');
                    sval = sval.replace('\n', ' ');
                    if(String.class.equals(type))
                        cval = sval;
                    else
                    if(sval.length() != 0)
                        try
                        {
                            // Non-string fields are parsed only when non-empty; an empty string
                            // leaves the cell null.
                            cval = finfo.getType().string2Object(sval);
                        }
                        catch(Exception ex)
                        {
                            // Parse errors are logged with the document appended and the cell
                            // stays null.
                            String msg = (new StringBuffer(String.valueOf(ex.getMessage()))).append(" (\u0434\u043E\u043A\u0443\u043C\u0435\u043D\u0442: ").append(di).append(')').toString();
                            Msg.message(1, msg);
                            Msg.logStackTrace(ex);
                        }
                }
            }
        }
        return cval;
    }

    /**
     * May be called off the event thread; the row update is deferred to the Swing event queue.
     */
    public void docStateChanged(DocChangeEvent evt)
    {
        if(!blockDocChangeUpdate)
            EventQueue.invokeLater(new UpdateDocLine((Doc)evt.getSource()));
    }

    public void docContentChanged(DocChangeEvent evt)
    {
        if(!blockDocChangeUpdate)
            EventQueue.invokeLater(new UpdateDocLine((Doc)evt.getSource()));
    }

    /**
     * Appends each column name from the document's folder form that is not yet known, with type
     * Object.class and the form's tooltip, keeping the three lists parallel; returns whether
     * anything was added.
     */
    protected boolean addFolderFormColumns(Doc doc)
    {
        boolean newColumns = false;
        FolderDocTableForm form = getFolderForm(doc);
        if(form == null)
            return false;
        int nfc = form.getColumnsCount();
        for(int fc = 0; fc < nfc; fc++)
        {
            String cname = form.getColumnName(fc);
            // Names are kept unique, so a column shared by several folder types appears once.
            if(!addColumns.contains(cname))
            {
                addColumns.add(cname);
                columnTypes.add(Object.class);
                columnTips.add(form.getColumnToolTip(cname));
                newColumns = true;
            }
        }

        return newColumns;
    }

    /**
     * Runs on the event thread from UpdateDocLine; new columns require a full structure change,
     * otherwise only this document's row is repainted.
     */
    private void updateDocLine(Doc doc)
    {
        if(blockDocChangeUpdate || diList == null)
            return;
        if(!addFolderFormColumns(doc))
        {
            // Rows are matched by identity, and a document not in the list triggers no event.
            for(int row = 0; row < diList.size(); row++)
                if(diList.get(row) == doc)
                {
                    fireTableRowsUpdated(row, row);
                    break;
                }

        } else
        {
            fireTableStructureChanged();
        }
    }

    /**
     * Loads the status icons and chains setGreatherThen so sign ranks above tick, all signed above
     * sign and sealed above all signed.
     */
    static 
    {
        attachColumn = new IconColumnInfo(colNames[0], Session.getImageIcon("clip.gif"), colTips[0]);
        printColumn = new IconColumnInfo(colNames[2], Session.getImageIcon("printer.gif"), colTips[2]);
        tickIcon = (ComparableImageIcon)Session.getImageIcon("tick.gif");
        signColumn = new IconColumnInfo(colNames[1], Session.getImageIcon("sign.gif"), colTips[1]);
        ((ComparableImageIcon)signColumn.icon).setGreatherThen(tickIcon);
        allSignIcon = (ComparableImageIcon)Session.getImageIcon("allsign.gif");
        allSignIcon.setGreatherThen((ComparableImageIcon)signColumn.icon);
        sealedIcon = (ComparableImageIcon)Session.getImageIcon("sealed.gif");
        sealedIcon.setGreatherThen(allSignIcon);
    }

    /**
     * Runs in the Swing event thread to update the document's row in the table
     */
    class UpdateDocLine
        implements Runnable
    {

        /**
         * Document whose row is refreshed when run executes.
         */
        private Doc doc;

        UpdateDocLine(Doc doc)
        {
            this.doc = doc;
        }

        public void run()
        {
            updateDocLine(doc);
        }
    }

}
