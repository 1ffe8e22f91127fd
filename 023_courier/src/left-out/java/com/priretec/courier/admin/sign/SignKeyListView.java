/*
 * Shows signing keys in an editable bean list, with an extra Import toolbar action and a text
 * filter. The import dialog returns the chosen keys, and each one goes through addBean, where only
 * keys that the certificate-centre check accepts as this organization's are added. Editing opens
 * SignKeyPropertyDlg. Deletion first asks SignKeyChecker and, on success, reports a
 * SignKeysChangeEvent through StateFlags. The filter panel is created lazily by getFilterPanel,
 * and applyFilter, saveState and restoreState all expect that call to have happened first.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanListEditView;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.admin.keysimport.ImportKeyDlg;
import com.priretec.courier.admin.keysimport.ImportSignKeyDlg;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.crypto.KeyStyleModel;
import com.priretec.courier.doc.sign.SignKey;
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

/**
 * Этот класс необходим для отображения списка ключей подписи и их
 * редактирования
 */
public class SignKeyListView extends BeanListEditView implements FilteredList {

	/**
	 * Toolbar action that opens the import dialog modally, keeps the dialog's layout in the shared
	 * state properties and adds the confirmed selection to the list.
	 */
	class ImportAction extends IconAction {
        ImportAction() {
            super("Импорт", "Импорт ключей подписи", iconDir, "import.gif");
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            ImportKeyDlg dlg;
            try {
                // Any failure while building the dialog is reported and ends the action. This
                // includes an owner window that is neither a Frame nor a Dialog, because the cast
                // in createImportDlg then throws.
                dlg = createImportDlg();
            } catch (Exception ex) {
                MsgBox.showErrorMessage(SignKeyListView.this, "Ошибка при" +
                                        " попытке создания диалога: ", ex);
                return;
            }
            // Dialog state is stored under this view's state name plus ".ImportSignKeyDlg". With
            // no state object, both the restore and the save are skipped.
            if (state != null) {
                dlg.restoreState(state, SignKeyListView.this.stateName +
                                 ".ImportSignKeyDlg");
            }
            dlg.setVisible(true);
            if (state != null) {
                dlg.saveState(state, SignKeyListView.this.stateName +
                              ".ImportSignKeyDlg");
            }
            // Status 1 is taken as confirmation; any other value adds nothing.
            if (dlg.getReturnStatus() == 1) {
                try {
                    for (Iterator iterator = dlg.getSelectedKeys().iterator();
                             iterator.hasNext(); ) {
                        // Goes through the overridden addBean, so keys from another organization
                        // are dropped without a message. An exception stops the loop, and keys
                        // already added stay in the list.
                        SignKeyListView.this.addBean(iterator.next());
                    }

                } catch (Exception ex) {
                    MsgBox.showErrorMessage(SignKeyListView.this, "Ошибка при" +
                                            " попытке добавления ключа: ", ex);
                }
            }
        }
    }

    //Действие "Импорт"
    private ImportAction importAction = new ImportAction();

    public SignKeyListView() throws Exception {
        // The SignKey class is loaded on first construction and cached in the static field, so
        // later instances reuse it.
        super(signKeyClass == null ? (signKeyClass =
                                      loadClass("com.priretec.courier.doc.sign.SignKey")) :
              signKeyClass);
        // The importAction field initializer runs after the super call and before this line, so
        // the action already exists here.
        actionList.addAction(importAction);
        ((IStyledTable) listView).setStyleModel(new
                KeyStyleModel(listView));
    }

    protected OKCancelDlg createEditDlg(Dialog parent, Object bean) throws
            Exception {
        return new SignKeyPropertyDlg(parent, (SignKey) bean);
    }

    protected OKCancelDlg createEditDlg(Frame parent, Object bean) throws
            Exception {
        return new SignKeyPropertyDlg(parent, (SignKey) bean);
    }

    /**
     * Silently ignores anything that is not a SignKey or that fails the organization check; only
     * accepted keys reach the superclass.
     */
    protected void addBean(Object bean) throws Exception {
        if (bean instanceof SignKey &&
            CertificateCenterVerifer.instance().
            ensureMyOrganization( (SignKey) bean)) {
            super.addBean(bean);
        }
    }

    private ImportKeyDlg createImportDlg() throws Exception {
        Window fr = UITools.getComponentOwner(this);
        String title = "Импорт ключей подписи";

        // A Frame owner gets the Frame constructor; any other owner is cast to Dialog.
        return fr instanceof Frame ? new ImportSignKeyDlg( (Frame) fr, title) :
                new ImportSignKeyDlg( (Dialog) fr, title);
    }

    /**
     * Three steps in order: the checker may veto, then the superclass deletes, and the change is
     * announced only when both succeed. A veto or a failed delete returns false and sends no
     * event.
     */
    protected boolean deleteBean(Object bean) throws Exception {
        SignKeyChecker checker = new SignKeyChecker(this, (SignKey) bean);
        boolean result = checker.isKeyAbleToDelete();

    if (result) {
            result = super.deleteBean(bean);
        }
        if (result) {
            StateFlags.getInstance().dataStructureChanged(new
                    SignKeysChangeEvent(bean));
        }

    return result;
    }

    /**
     * Метод предназначен для получения признака возможности фильтрации
     * в отображении текущего списка
     * @return boolean возвращает признак возможности фильтрации
     */
    public boolean isFilterAble() {
        return true;
    }

    private FilterConditionInputPanel filterPanel;

    /**
     * Метод предназначен для получения панели фильтрации
     * @return FilterConditionInputPanel панель ввода условия фильтрации
     */
    public FilterConditionInputPanel getFilterPanel() {
        if (filterPanel == null) {
            filterPanel = new FilterConditionInputPanel(new FilterAction(this));
        }
        return filterPanel;
    }

    /**
     * Метод вызывается при выполнении фильтрации описанием действия фильтрации
     */
    public void applyFilter() {
        // The typed text is wrapped in percent signs, so "abc" becomes "%abc%" and an empty
        // condition gives "%%". On error the current list stays as it is and a message is shown.
        String filterValue = filterPanel.getFilterCondition();

        try {
            setList(SignKey.getFilteredSignKeyList("%" +
                    filterValue +
                    "%"));
        } catch (Exception exception) {
            MsgBox.showErrorMessage(this, "Ошибка при попытке отображения" +
                                    " списка: ", exception);
        }
    }

    /**
     * The filter text is stored under part plus ".FilterPanel", so part "Keys" gives
     * "Keys.FilterPanel".
     */
    public void saveState(java.util.Properties prop, String part) {
        filterPanel.saveState(prop, part + ".FilterPanel");
        super.saveState(prop, part);
    }

    public void restoreState(java.util.Properties prop, String part) {
        super.restoreState(prop, part);
        filterPanel.restoreState(prop, part + ".FilterPanel");
    }

    static Class signKeyClass;

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError that carries the original
     * exception as its cause, so it can be called inside the super call.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
