/*
 * Shows the crypto keys in a single-selection table under a filter input panel and returns the key
 * the user picked. Applying the filter escapes the typed text with the DBMS escape format, asks
 * the crypto manager for matching keys and loads them into the table model. getCryptoKey then
 * reads that model at the selected row. Double-clicking a row closes the dialog with status 1, the
 * status callers check for acceptance. Saved state covers the table, the filter panel under a
 * ".FilterPanel" suffix, and the dialog itself.
 */
package com.priretec.courier.doc.crypto;

import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.app.Session;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class CryptoKeyChooseDlg extends OKCancelDlg implements FilteredList {
    private BeanTableModel listData;
    private BeanTable listView;
    private FilterConditionInputPanel filterPanel;
    /**
     * Help ID used by the deprecated constructor, which passes no help broker.
     */
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.doc.crypto.CryptoKeyChooseDlg.helpID";

    public CryptoKeyChooseDlg(Window parent, String helpID, HelpBroker helpBroker) {
        super(parent, "Выбор ключа шифрования", helpID, helpBroker);
        init(parent);
    }

    @Deprecated
    public CryptoKeyChooseDlg(Window parent) {
        this(parent, DEFAULT_HELP_ID, null);
    }

    private void init(Window parent) {
        try {
            getContentPane().add(createMainPanel(), BorderLayout.CENTER);
        } catch (Exception e) {
            MsgBox.showErrorMessage(parent, "Ошибка отображения списка ключей", e);
        }
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    private JPanel createMainPanel() throws Exception {
        JPanel panel = new JPanel(new BorderLayout());
        listData = new BeanTableModel(CryptoKey.class);
        listView = new BeanTable(listData);
        listView.addMouseListener(new TableMouseListener());
        ListSelectionModel smodel = listView.getSelectionModel();
        // Single selection means one selected row maps to exactly one key for getCryptoKey.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.add(getFilterPanel(), BorderLayout.NORTH);
        panel.add(new JScrollPane(listView), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Table state is stored under the given prefix, the filter panel under prefix plus
     * ".FilterPanel", then the dialog's own state; restoreState uses the same keys but restores
     * the dialog part first.
     */
    public void saveState(Properties prop, String part) {
        if (listView != null) {
            listView.saveState(prop, part);
        }
        getFilterPanel().saveState(prop, part + ".FilterPanel");
        super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part) {
        super.restoreState(prop, part);
        if (listView != null) {
            listView.restoreState(prop, part);
        }
        getFilterPanel().restoreState(prop, part + ".FilterPanel");
    }

    public boolean isFilterAble() {return true;}

    public FilterConditionInputPanel getFilterPanel() {
        // Created on first use, so the main panel and the state methods share one instance, even
        // when the table could not be built.
        if (filterPanel == null) {
            filterPanel = new FilterConditionInputPanel(new FilterAction(this));
        }
        return filterPanel;
    }

    public void applyFilter() {
        String filterValue = filterPanel.getFilterCondition();
        try {
            String format = Session.getCoreManager().getDBMS().getQuery("DBMS.EscapeFormat");
            // fails early if the escape format is invalid
            new MessageFormat(format);
            // The pattern is a leading "%" plus the filter text with "/", "_" and "%" each
            // replaced by the escape format applied to that character. With a format of "!{0}",
            // input "a_b" becomes "%a!_b".
            listData.setData(Session.getCoreManager().getCryptoManager().getFilteredCryptoKeyList("%" + filterValue.replace("/", MessageFormat.format(format, "/")).replace("_", MessageFormat.format(format, "_")).replace("%", MessageFormat.format(format, "%"))));
        } catch (Exception e) {
            MsgBox.showErrorMessage(this, "Ошибка при попытке отображения списка: ", e);
        }
    }

    /**
     * Reads the bean from listData at the model row of the current selection; callers read it
     * after the dialog returns status 1.
     */
    public CryptoKey getCryptoKey() {
        return (CryptoKey) listData.getBean(listView.getSelectedModelRow());
    }

    class TableMouseListener extends MousePopupAdapter {
        /**
         * Status 1 is what CustomCryptoKeyEditor.chooseKey treats as acceptance, so a double-click
         * accepts the clicked row.
         */
        public void mouseDoubleClicked(MouseEvent evt) {
            CryptoKeyChooseDlg.this.close(1);
        }
    }
}
