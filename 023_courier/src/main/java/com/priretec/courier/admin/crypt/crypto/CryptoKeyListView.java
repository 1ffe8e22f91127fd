/*
 * Editable table of the crypto keys stored through the given DBMS. Rows can be narrowed by a text
 * filter and extended by an import action, which hands each imported key to keyImported. Edit and
 * add both open CryptoKeyPropertyDlg and differ only in help ID. Deleting a key first asks
 * KeysChecker whether the key may be removed.
 */
package com.priretec.courier.admin.crypt.crypto;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.KeyStyleModel;
import com.priretec.courier.admin.KeysChecker;
import com.priretec.courier.admin.crypt.columns.ColumnsFactory;
import com.priretec.courier.admin.keysimport.IKeyImportListener;
import com.priretec.courier.admin.keysimport.ImportCipherKeyDlg;
import com.priretec.courier.admin.keysimport.ImportKeyDlg;
import com.priretec.courier.admin.keysimport.ImportKeysAction;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.util.DBMS;

import java.awt.Window;
import java.text.MessageFormat;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;

public class CryptoKeyListView extends ExternalBeanListEditView<CryptoKey> implements FilteredList, IKeyImportListener<CryptoKey>
{
    private static final long serialVersionUID = -396157497376308151L;

    private FilterConditionInputPanel filterPanel;

    /** Дополняем функциональные возможности */
    public CryptoKeyListView(DBMS dbms) throws Exception
    {
        super(CryptoKey.class, dbms);
        // The action is added to the toolbar actions and registered with stateableHolder under
        // ".ImportCipherKeyDlg".
        ImportKeysAction<CryptoAlgorithm, CryptoKey> importAction = new ImportCipherKeysAction();
        actionList.addAction(importAction);
        stateableHolder.registryStateable(importAction, ".ImportCipherKeyDlg");
        listView.setStyleModel(new KeyStyleModel(listView));
        addExternalColumns();
    }

    @Override
    protected OKCancelDlg createEditDlg(Window parent, CryptoKey bean, HelpBroker HB) throws Exception
    {
        return new CryptoKeyPropertyDlg(
                parent, bean, "com.priretec.courier.admin.crypto.CryptoKeyPropertyDlg.Edit", HB);
    }

    @Override
    protected OKCancelDlg createAddDlg(Window parent, CryptoKey bean, HelpBroker HB) throws Exception
    {
        return new CryptoKeyPropertyDlg(
                parent, bean, "com.priretec.courier.admin.crypto.CryptoKeyPropertyDlg.Add", HB);
    }

    // ------------ Фильтрованный список ----------------
    public boolean isFilterAble()
    {
        return true;
    }

    public FilterConditionInputPanel getFilterPanel()
    {
        // Created lazily once and registered for state keeping; applyFilter reads the field
        // directly, so this getter must have run before a filter is applied.
        if(filterPanel == null)
        {
            filterPanel = new FilterConditionInputPanel(new FilterAction(this));
            stateableHolder.registryStateable(filterPanel, "FilterPanel");
        }
        return filterPanel;
    }

    public void applyFilter()
    {
        String filterValue = filterPanel.getFilterCondition();
        /* если не указана строка фильтрации выбираем все ключи */
        try
        {
            // The DBMS supplies the escape pattern as a MessageFormat; constructing it validates
            // the pattern, so a malformed one throws and is reported by the catch below.
            String format = Session.getCoreManager().getDBMS().getQuery("DBMS.EscapeFormat");
            new MessageFormat(format);
            // "/" is replaced first so that escapes added later for "_" and "%" are not escaped
            // again. With pattern "/{0}", input "a_b%" becomes "%a/_b/%%", and an empty input
            // becomes "%%". A null filter value throws here and is reported as an error.
            filterValue = '%' + filterValue.replace("/", MessageFormat.format(format, "/"))
                                           .replace("_", MessageFormat.format(format, "_"))
                                           .replace("%", MessageFormat.format(format, "%")) + '%';
            // Replaces the table rows with the keys matching the wrapped pattern.
            setList(Session.getCoreManager().getCryptoManager().getFilteredCryptoKeyList(filterValue));
        } catch (Exception e)
        {
            MsgBox.showErrorMessage( this, 
                    "Ошибка при попытке отображения списка: ", e);
        }
    }

    @Override
    protected boolean deleteBean(CryptoKey bean) throws Exception
    {
        // The checker gets this view as its parent; the base delete runs only when it approves,
        // and false is returned otherwise.
        KeysChecker keyChecker = new KeysChecker(this, bean);
        boolean result = keyChecker.isKeyAbleToDelete();
        if(result)
            result = super.deleteBean(bean);
        return result;
    }

    // ----------- Дополнительные колонки ---------------
    private void addExternalColumns()
    {
        BeanTableModel<CryptoKey> model = getListData();
        List<IColumnInfo<CryptoKey>> ci = model.getColumnsInfo();
        ColumnsFactory cf = new ColumnsFactory();
        ci.addAll(cf.createColumnsForCryptoKey());
        // The column list was mutated directly, so the structure event is needed for the table to
        // show the added columns.
        model.fireTableStructureChanged();
    }

    // ----------- IKeyImportListener ---------------------
    @Override
    public void keyImported(CryptoKey key) throws Exception
    {
        // Each imported key is appended through the base addBean, which updates the table.
        super.addBean(key);
    }

    class ImportCipherKeysAction extends ImportKeysAction<CryptoAlgorithm, CryptoKey>
    {
        private static final long serialVersionUID = 8377480698170256206L;

        private static final String TITLE = "Импорт ключей шифрования";

        ImportCipherKeysAction()
        {
            // This view is passed twice: as the parent component and as the listener that receives
            // the imported keys.
            super(CryptoKeyListView.this, CryptoKeyListView.this, TITLE);
            setEnabled(true);
        }

        @Override
        protected ImportKeyDlg<CryptoAlgorithm, CryptoKey> createImportDlg(JComponent parent) throws Exception
        {
            // Resolves the owning window of the component so the import dialog is parented
            // correctly.
            Window window = UITools.getComponentOwner(parent);
            return new ImportCipherKeyDlg(window, TITLE, "com.priretec.courier.admin.keysimport.ImportCipherKeyDlg.helpID");
        }
    }
}
