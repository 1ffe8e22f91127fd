/*
 * Swing table model for setting up a fill group, with one row per customizable fill taken from
 * FillGroupController. It shows the field description, the enabled flag, the procedure description
 * and, for default-value procedures, the current default. Toggling the flag changes the live Fill
 * directly. Editing a value goes through a FieldDefaults built for the current local organisation,
 * after a check that NextNumber values are integers.
 */
package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.stdproc.fill.NextNumber;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.IToolTipedTableModel;
import com.priretec.util.Msg;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class FillGroupTableModel extends AbstractTableModel implements IToolTipedTableModel {

    /**
     * Column indexes must match positions in the four column arrays below.
     */
    static final int FG_FIELD_NAME = 0;
    static final int FG_ENABLED = 1;
    static final int FG_PROC_NAME = 2;
    static final int FG_VALUE = 3;
    static final int FIELD_COUNT = 4;

    private static Class[] colClasses = new Class[] {String.class, Boolean.class, String.class, String.class};
    private static String[] colNames = new String[] {"Поле документа", "Использовать", "Процедура", "Значение"};
    private static String[] colTips = new String[] {"Поле документа", "Использовать", "Процедура", "Подставляемое значение"};
    private static boolean[] colEditable = new boolean[] {false, true, false, false};

    private FieldDefaults def;
    private FillGroupController fillGroupController;
    private AdvancedTable advancedTable;

    /**
     * With no group the model has zero rows, because the controller tolerates null.
     */
    public FillGroupTableModel() {
        this(null);
    }

    public FillGroupTableModel(FillGroup g) {
        setFillGroup(g);
    }

    public void setAdvancedTable(AdvancedTable advancedTable) {
        this.advancedTable = advancedTable;
    }

    public void setFillGroup(FillGroup fillGroup) {
        initFillGroupController(fillGroup);
        // Uses the current local organisation, whereas AbstractDefaultValue looks defaults up by
        // the document's owning organisation when it fills a document.
        def = new FieldDefaults(fillGroupController.getDocType(), LocalOrg.getCurrentOrg());
        // A structure change is fired because the whole row set is replaced.
        fireTableStructureChanged();
    }

    private void initFillGroupController(FillGroup fillGroup) {
        fillGroupController = new FillGroupController(fillGroup);
    }

    public int getRowCount() {
        return fillGroupController.getFillCount();
    }

    public int getColumnCount() {
        return FIELD_COUNT;
    }

    public Class getColumnClass(int column) {
        return colClasses[column];
    }

    public String getColumnName(int column) {
        return colNames[column];
    }

    public String getColumnToolTip(int column) {
        return colTips[column];
    }

    public Object getValueAt(int row, int column) {
        Fill fill = fillGroupController.getFillAt(row);
        Object result = null;
        switch (column) {
            case FG_FIELD_NAME:
                DocType type = fillGroupController.getDocType();
                result = type.getFieldInfo(fill.getFieldName()).getDesc();
                break;
            case FG_ENABLED:
                // Autoboxed to Boolean to match the column class, so the cell shows and edits as a
                // checkbox.
                result = fill.isEnabled();
                break;
            case FG_PROC_NAME:
                result = fill.getProc().getDesc();
                break;
            case FG_VALUE:
                // For any other procedure the result stays null and the cell stays blank.
                if (fill.getProc() instanceof AbstractDefaultValue) {
                    try {
                        result = def.getValue(fill.getFieldName());
                    } catch (Exception ex) {
                        Msg.logStackTrace(ex);
                        result = ex.toString();
                    }
                }
                break;
            default:
                result = "N/A";
                break;
        }
        return result;
    }

    /**
     * The value column is editable only for default-value procedures. The other columns follow
     * colEditable, where only the enabled column is true.
     */
    public boolean isCellEditable(int row, int column) {
        boolean result;
        switch (column) {
            case FG_VALUE:
                // The row passed here is already a model index.
                int realRow = row;
                Fill fill = fillGroupController.getFillAt(realRow);
                result = fill.getProc() instanceof AbstractDefaultValue;
                break;
            default:
                result = colEditable[column];
                break;
        }
        return result;
    }

    public void setValueAt(Object value, int row, int column) {
        Fill fill = fillGroupController.getFillAt(row);
        switch (column) {
            case FG_ENABLED:
                // Changes the shared Fill in place, so processDoc sees the change at once. It
                // reaches the state file only through FillGroup.save.
                fill.setEnabled((Boolean)value);
                break;
            case FG_VALUE:
                saveFillGroupValue(fill, value);
                break;
        }
    }

    /**
     * An invalid value is dropped after the warning and the old default remains. The cast to
     * String relies on the column class being String.
     */
    private void saveFillGroupValue(Fill fill, Object value) {
        IFillProc fillProc = fill.getProc();
        if (fillProc instanceof AbstractDefaultValue) {
            try {
                if (valueIsValid(fillProc, value)) {
                    def.setValue(fill.getFieldName(), (String)value);
                }
            } catch (Exception ex) {
                MsgBox.showErrorMessage("Не удалось сохранить значение поля \"" + fill.getFieldName() + "\"", ex);
                Msg.logStackTrace(ex);
            }
        }
    }

    /**
     * Only NextNumber values are checked. For example "12" passes, while "12a" or "" throws
     * NumberFormatException, shows the warning and returns false.
     */
    private boolean valueIsValid(IFillProc fillProc, Object value) {
        boolean result = true;
        if (fillProc instanceof NextNumber) {
            try {
                Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                String title = "Предупреждение";
                String message = "Неправильно заполнено поле \"Значение\" для процедуры \"" + fillProc.getDesc() + "\"." +
                        "\nВведенным значением должно быть целое число.";
                // Falls back to the shared root frame when no window is active, so the dialog
                // always has a parent.
                Component parent = UITools.getActiveWindow();
                if (parent == null) {
                    parent = JOptionPane.getRootFrame();
                }
                JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
                result = false;
            }
        }
        return result;
    }
}
