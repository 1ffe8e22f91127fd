/*
 * Shows CryptoKey objects in an editable bean list, with an import button, a row style model and a
 * text filter on top of the inherited list behaviour. Every key the import adds goes through
 * addBean, which keeps only keys whose organization CertificateCenterVerifer accepts. Deletion
 * first asks CryptoKeyChecker whether organizations and then users still own the key. applyFilter,
 * saveState and restoreState use the filter panel directly, and that panel only exists once
 * getFilterPanel has run.
 */
package com.priretec.courier.admin.crypto;

import com.priretec.beans.BeanListEditView;
import com.priretec.courier.admin.keysimport.ImportCipherKeyDlg;
import com.priretec.courier.admin.keysimport.ImportKeyDlg;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.crypto.KeyStyleModel;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.IStyledTable;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Properties;

public class CryptoKeyListView extends BeanListEditView implements
        FilteredList {

    /**
     * Null until the first getFilterPanel call, then reused.
     */
    private FilterConditionInputPanel filterPanel;

    private IconAction importAction = new ImportAction();

    public CryptoKeyListView() throws Exception {
        super(CryptoKey.class);

        // The table is cast to IStyledTable so that KeyStyleModel can style its rows.
        actionList.addAction(importAction);
        ((IStyledTable) listView).setStyleModel(new KeyStyleModel(listView));
    }

    /**
     * There are two overloads because the dialog needs either a Dialog or a Frame owner; both open
     * the same property dialog for the key.
     */
    protected OKCancelDlg createEditDlg(Dialog dlg, Object root)
            throws Exception {
        return new CryptoKeyPropertyDlg(dlg, (CryptoKey) root);
    }

    protected OKCancelDlg createEditDlg(Frame dlg, Object root)
            throws Exception {
        return new CryptoKeyPropertyDlg(dlg, (CryptoKey) root);
    }

    /**
     * Проверяет принадлежность ключа текущей организации
     *
     * @param bean заносимый в группу объект
     */
    protected void addBean(Object bean) throws Exception {

        // A bean that is not a CryptoKey, or whose organization the verifier rejects, is dropped
        // without a message, so an import can add fewer keys than were selected.
        if ( (bean instanceof CryptoKey) &&
             (CertificateCenterVerifer.instance().ensureMyOrganization((CryptoKey)bean)) )
            super.addBean(bean);

    }

    class ImportAction extends IconAction {

        ImportAction() {
            super("Импорт", "Импорт ключей шифрования", iconDir, "import.gif");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            ImportKeyDlg dlg;

            try {
                dlg = createImportDlg();
            } catch (Exception ex) {
                MsgBox.showErrorMessage(CryptoKeyListView.this,
                        "Ошибка при попытке создания диалога: ", ex);
                return;
            }

            // The dialog's state is restored before it is shown and saved after it closes, under
            // stateName plus ".ImportCipherKeyDlg"; with no state object both steps are skipped.
            if (state != null)
                dlg.restoreState(state, stateName + ".ImportCipherKeyDlg");
            dlg.setVisible(true);
            if (state != null)
                dlg.saveState(state, stateName + ".ImportCipherKeyDlg");

            // 1 - диалог закрыт по OK
            if (dlg.getReturnStatus() == 1) {
                try {
                    Iterator keys = dlg.getSelectedKeys().iterator();
                    // An exception from one key ends the loop, so the keys after it are not added,
                    // while keys already added stay in the list.
                    while (keys.hasNext()) {
                        addBean(keys.next());
                    }
                } catch (Exception ex) {
                    MsgBox.showErrorMessage(CryptoKeyListView.this,
                            "Ошибка при попытке добавления ключа: ", ex);
                }
            }
        }

    };

    private ImportKeyDlg createImportDlg() throws Exception {
        Window owner = UITools.getComponentOwner(this);
        String title = "Импорт ключей шифрования";
        // A Frame owner gets the Frame constructor; any other owner is cast to Dialog.
        return (owner instanceof Frame) ? (ImportKeyDlg) new ImportCipherKeyDlg(
                (Frame) owner, title) : (ImportKeyDlg) new ImportCipherKeyDlg(
                (Dialog) owner, title);
    }

    public boolean isFilterAble() {
        return true;
    }

    public FilterConditionInputPanel getFilterPanel() {
        if (filterPanel == null) {
            filterPanel = new FilterConditionInputPanel(new FilterAction(this));
        }

        return filterPanel;
    }

    public void applyFilter() {
        String filter = filterPanel.getFilterCondition();

        try {
            // The typed text is wrapped in percent signs, so "abc" is passed on as "%abc%".
            setList(CryptoKey.getFilteredCryptoKeyList("%" + filter + "%"));
        } catch (Exception e) {
            MsgBox.showErrorMessage(this,
                    "Ошибка при попытке отображения списка: ", e);
        }
    }

    /**
     * The filter state is stored under part + ".FilterPanel". Saving writes it before the
     * inherited state, and restoring reads it after.
     */
    public void saveState(Properties prop, String part) {
        filterPanel.saveState(prop, part + ".FilterPanel");
        super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part) {
        super.restoreState(prop, part);
        filterPanel.restoreState(prop, part + ".FilterPanel");
    }

    /**
     * Выполняет удаление ключа из Группы
     *
     * @param bean удаляемый оъект верхнего уровня
     *
     * @throws Exception в случае непредвиденных ошибок
     *
     * @return boolean, где true - удалено ok.
     */
    protected boolean deleteBean(Object bean) throws Exception {

        CryptoKeyChecker keyChecker = new CryptoKeyChecker( this, (CryptoKey)bean);
        // The inherited delete runs only when the checker allows it; otherwise false is returned
        // and the key stays.
        boolean result = keyChecker.isKeyAbleToDelete();
        if(result) result = super.deleteBean(bean);

        return result;
    }

}
