/*
 * Edits the list of CryptoKeyAccess entries that belong to some owning object. Each successful
 * add, save and delete is reported to the listener passed in, as a LIST_CHANGED event. Adding goes
 * through ChooseDlg, which writes the chosen key into the new access bean; viewing opens a
 * read-only key dialog. Before either dialog opens, saveCurList records the key names of the
 * current rows, and saveBean refuses a bean whose key name is in that record. Rows are styled by
 * their key and carry the extra certificate columns.
 */
package com.priretec.courier.admin.crypt.crypto;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.KeyStyleModel;
import com.priretec.courier.admin.crypt.columns.ColumnsFactory;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.ui.table.IStyledTable;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class CryptoKeyAccessListView extends ExternalBeanListEditView<CryptoKeyAccess>
{
    private static final long serialVersionUID = 6264671463941581058L;
    
    public static final String LIST_CHANGED = "BeanListChanged";
    
    /**
     * Must be non-null: addBean, deleteBean and saveBean call it without a check.
     */
    private PropertyChangeListener listener;

    /**
     * Null until setAlgorithmFilter is called; it is copied into each ChooseDlg when created, so
     * it must be set before the add dialog opens.
     */
    private SignAlgorithm algorithm;
    
    public CryptoKeyAccessListView(List<CryptoKeyAccess> list, PropertyChangeListener _l) throws Exception
    {
        super(CryptoKeyAccess.class, list, null);
        ((IStyledTable)listView).setStyleModel(new MyStyleModel(listView));
        listener = _l;
        stateDifferentNames = true;
        addExternalColumns();
    }

    public void setAlgorithmFilter(SignAlgorithm signAlgorithm)
    {
        this.algorithm = signAlgorithm;
    }
    
    /**
     * Просмотр выбранной сущности данных.
     * @param parent the parent frame
     * @param bean the bean to view
     * @param HB the Open Help Broker
     * @return read-only key dialog, or null if the access has no key
     */
    @Override
    protected OKCancelDlg createEditDlg(Window parent, CryptoKeyAccess bean, HelpBroker HB) throws Exception
    {
        // Snapshots the key names before the dialog can change anything; every row must hold a
        // key, since saveCurList calls getName on each.
        saveCurList();
        // An access with no key gets no dialog, and null is returned instead.
        CryptoKey cryptoKey = bean.getKey();
        if(cryptoKey != null)
        {
            CryptoKeyPropertyDlg dlg = new CryptoKeyPropertyDlg(
                    parent, cryptoKey, "com.priretec.courier.admin.crypt.crypto.CryptoKeyPropertyDlg.Edit", HB);
            dlg.setEditable(false);
            return dlg;
        }
        else
            return null;
    }
    
    /**
     * Создание доступа к сущности данных.
     * @param parent the parent frame
     * @param bean the bean to add
     * @param HB the Open Help Broker
     * @return key choose dialog
     */
    @Override
    protected OKCancelDlg createAddDlg(Window parent, CryptoKeyAccess bean, HelpBroker HB) throws Exception
    {
        saveCurList();
        ChooseDlg dlg = new ChooseDlg(parent, 
                "com.priretec.courier.doc.crypto.CryptoKeyChooseDlg.1", HelpManager.getHelpBroker("AdminHelpSet"), bean);
        dlg.setAlgorithmFilter(algorithm);
        return dlg;
    }
 
    @Override
    protected void addBean(CryptoKeyAccess bean) throws Exception
    {
        // Relies on CryptoKeyAccess equality; an access already in the list is skipped and no
        // event is fired.
        if(!getList().contains(bean))
        {
            super.addBean(bean);
            // Addition is signalled with a null old value and the bean as the new value.
            listener.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, null, bean));
        }
    }
    
    @Override
    protected boolean deleteBean(CryptoKeyAccess bean) throws Exception
    {
        boolean deleted = super.deleteBean(bean);
        if(deleted)
            listener.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, bean, null));
        return deleted;
    }

    public List<CryptoKey> getCryptoKeyList()
    {
        List<CryptoKey> accKeys = new ArrayList<CryptoKey>();
        // Collects distinct keys in first-seen order, by CryptoKey equality; rows holding keys A,
        // B, A yield [A, B].
        for(CryptoKeyAccess acc: getList())
        {
            CryptoKey key = acc.getKey();
            if(!accKeys.contains(key))
                accKeys.add(key);
        }
        return accKeys;
    }
    
    private void addExternalColumns()
    {
        BeanTableModel<CryptoKeyAccess> model = getListData();
        List<IColumnInfo<CryptoKeyAccess>> ci = model.getColumnsInfo();
        ColumnsFactory cf = new ColumnsFactory();
        ci.addAll(cf.createColumnsForCryptoKeyAccess());
        model.fireTableStructureChanged();
    }
    
    /**
     * Holds the key names from the last saveCurList call; it is not updated after a save, so it
     * reflects the list as it was when a dialog was opened.
     */
    private List<String> saveList = new ArrayList<String>();

    private void saveCurList()
    {
        saveList.clear();
        for(CryptoKeyAccess csa: getList())
        {
            CryptoKey key = csa.getKey();
            saveList.add(key.getName());
        }
    }

    @Override
    protected boolean saveBean(CryptoKeyAccess bean) throws Exception
    {
        boolean saved = false;
        // Rows with keys named K1 and K2 give a snapshot [K1, K2]; a bean whose key is named K2
        // returns false without reaching super.saveBean, while one named K3 is saved and
        // announced.
        if (!isDuplication(bean))
        {
            saved = super.saveBean(bean);
            if(saved)
                listener.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, bean, null));
        }
        return saved;
    }

    private boolean isDuplication(Object bean)
    {
        // Matches by key name, not by key object, so two distinct keys sharing a name count as a
        // duplicate; the bean must already hold a key.
        return saveList.contains(((CryptoKeyAccess)bean).getKey().getName());
    }

    class MyStyleModel extends KeyStyleModel
    {
        public MyStyleModel(JTable _table)
        {
            super(_table);
        }

        @Override
        public Object getBean(int row, BeanTableModel model)
        {
            // Hands KeyStyleModel the key of the access row, so rows are styled by the CryptoKey
            // they refer to.
            return ((CryptoKeyAccess)model.getBean(row)).getKey();
        }
    }

    class ChooseDlg extends CryptoKeyChooseDlg
    {
        private static final long serialVersionUID = 2749356099373713086L;
        
        private final CryptoKeyAccess access;
        
        public ChooseDlg(Window _parent, String helpID, HelpBroker hb, CryptoKeyAccess _access)
        {
            super(_parent, helpID, hb);
            access = _access;
        }
        
        @Override
        protected void close(int retStatus)
        {
            if(retStatus == RET_OK)
            {
                // Pressing OK with nothing selected shows an error and returns before super.close,
                // so the dialog stays open.
                if(getSelectedKey() == null)
                {
                    JOptionPane.showMessageDialog(this, 
                            "Необходимо указать Ключ подписи!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Writes the choice into the access bean that createAddDlg received, before the
                // dialog closes.
                access.setKey(getSelectedKey());
            }
            super.close(retStatus);
        }
    }
}
