package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

/**
 * A property action that works on the filter row rather than a data row, editing it in a
 * DictSearchDlg.
 */
public class SearchAction extends PropertyAction {
    /**
     * The Invoke on search first.
     */
    public static final String INVOKE_ON_SEARCH_FIRST =
            "InvokeOnSearchFirst";

    /**
     * The search values map.
     */
    private Map searchValuesMap = new HashMap<>();


    /**
     * Constructor for SearchAction.
     *
     * @param _acc    IDictActionAccess
     * @param iconDir String
     */
    public SearchAction(IDictActionAccess _acc, String iconDir) {
        super(_acc,
                Messages.getString("SearchAction.search"), Messages.getString("SearchAction.recordsSearch"), iconDir,
                "search.gif");

        // The state name is derived per table; a system name of "ORDERS" gives
        // "ORDERS.DictSearchDlg".
        dlgStateName = table.getSystemName() + ".DictSearchDlg";
        errorTitle = Messages.getString("SearchAction.errorSearchInDictionary");

        // Every search action is marked TRUE under this key.
        putValue(INVOKE_ON_SEARCH_FIRST, Boolean.TRUE);
    }

    /**
     * Method syncEnabled.
     */
    public void syncEnabled() {
    }

    /**
     * Method createDialog.
     *
     * @param parent Component
     * @return DictPropertyDlg
     * @throws Exception
     */
    protected DictPropertyDlg createDialog(Component parent)
            throws Exception {
        Window owner = UITools.getComponentOwner(parent);

        // The owner must be a Dialog; any other window type makes this cast throw
        // ClassCastException.
        return new DictSearchDlg((Dialog) owner,
                Messages.getString("SearchAction.recordsSelection"),
                table, "com.priretec.dictionary.view.DictSearchDlg.5", null);

    }

    /**
     * Method getEditRow.
     *
     * @return TableRecord
     * @throws Exception
     */
    protected TableRecord getEditRow() throws Exception {
        return acc.getFilterRow();
    }

    /**
     * Method setEditRow.
     *
     * @param row TableRecord
     * @throws Exception
     */
    protected void setEditRow(TableRecord row) throws Exception {
        acc.setFilterRow(row);
    }

    /**
     * Method setDefaultSearchValues.
     *
     * @param searchValuesMap Map
     */
    public void setDefaultSearchValues(Map searchValuesMap) {
        // The map is kept by reference and must not be null, because isEmpty is called on it when
        // the dialog is filled.
        this.searchValuesMap = searchValuesMap;
    }

    /**
     * Method fillTableRecordPanelWithValues.
     *
     * @param dlg DictPropertyDlg
     * @param row TableRecord
     * @throws Exception
     */
    void fillTableRecordPanelWithValues(DictPropertyDlg dlg,
                                        TableRecord row)
            throws Exception {

        // The dialog must be the DictSearchDlg built by createDialog.
        DictSearchDlg dictSearchDlg = (DictSearchDlg) dlg;
        // An empty map fills the dialog from the filter row; otherwise the defaults are used and
        // the row is not applied.
        if (searchValuesMap.isEmpty()) {
            super.fillTableRecordPanelWithValues(dlg, row);
        } else {
            dictSearchDlg.setDefaultSearchValues(searchValuesMap);
        }
    }
}
