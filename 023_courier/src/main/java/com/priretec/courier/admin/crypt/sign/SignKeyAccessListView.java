/*
 * Editable table of SignKeyAccess entries that reports every successful add, save and delete to a
 * listener passed in by the owner. Adding opens a key chooser that writes the picked key into the
 * new bean; editing shows the key's properties read-only. Before either dialog opens, the names of
 * the keys currently listed are snapshotted, and saving a bean whose key name is in that snapshot
 * is refused. Rows are styled from the underlying SignKey, and extra columns come from
 * ColumnsFactory.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.KeyStyleModel;
import com.priretec.courier.admin.crypt.columns.ColumnsFactory;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyChooseDlg;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.ui.table.IStyledTable;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class SignKeyAccessListView extends ExternalBeanListEditView<SignKeyAccess> 
{
    private static final long serialVersionUID = 6264671463941581058L;

	/**
	 * Property name of every event sent to the listener: additions carry the bean as the new
	 * value, deletions and saves carry it as the old value.
	 */
	public static final String LIST_CHANGED = "BeanListChanged";
    
    /**
     * Called without a null check, so it must be non-null once any add, save or delete succeeds.
     */
    private PropertyChangeListener l;
    
    public SignKeyAccessListView(List<SignKeyAccess> list, PropertyChangeListener _l)  throws Exception
    {
		super( SignKeyAccess.class, list, null );
        ((IStyledTable) listView).setStyleModel( new MyStyleModel(listView) );
        l = _l;
        stateDifferentNames = true;
		addExternalColumns();
    }

	@Override
	protected OKCancelDlg createEditDlg( Window parent, SignKeyAccess bean, HelpBroker HB ) throws Exception
	{
        // The snapshot must be taken before the dialog opens so that saveBean compares against the
        // list as it stood.
        saveCurList();
		SignKey signKey = bean.getKey();
		if(signKey != null)
		{
			SignKeyPropertyDlg dlg = new SignKeyPropertyDlg( parent, signKey
				              , "com.priretec.courier.admin.sign.SignKeyPropertyDlg.Edit"
				              , HB );
			dlg.setEditable( false );
			return dlg;
		}
		// No dialog is shown when the entry has no key.
		return null;
	}

	@Override
	protected OKCancelDlg createAddDlg( Window parent, SignKeyAccess bean, HelpBroker HB ) throws Exception
	{
        saveCurList();
		return new ChooseDlg( parent, "com.priretec.courier.doc.sign.SignKeyChooseDlg.1", HelpManager.getHelpBroker( "AdminHelpSet" ), bean );
	}

    class ChooseDlg extends SignKeyChooseDlg
    {
        private static final long serialVersionUID = 2749356099373713086L;
        
        private final SignKeyAccess access;
        public ChooseDlg( Window parent, String helpID, HelpBroker HB, SignKeyAccess access )
        {
            super( parent, helpID, HB );
            this.access = access;
        }

        @Override
        protected void close( int retStatus )
        {
            // Pressing OK with no key selected shows an error and keeps the
            // dialog open.
            if(retStatus == RET_OK)
            {
                if(getSelectedKey() == null ) {
                    JOptionPane.showMessageDialog(ChooseDlg.this
                            , "Необходимо указать Ключ подписи!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The chosen key is written into the bean handed to createAddDlg, so the caller
                // sees it once the dialog closes.
                access.setKey( getSelectedKey() );
            }
            super.close( retStatus );
        }
    }

	@Override
	protected void addBean(SignKeyAccess bean) throws Exception
    {
        // A bean equal to one already listed is ignored and no event is sent.
        if(!getList().contains(bean))
        {
            super.addBean( bean );
            l.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, null, bean));        
        }
    }
    
	@Override
    protected boolean deleteBean(SignKeyAccess bean) throws Exception
    {
        boolean b = super.deleteBean( bean );
        if(b)
            l.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, bean, null));        
        return b;
    }
    
    public List<SignKey> getSignKeyList()
    {
        // Collects each entry's key once, keeping first-seen order; for example, entries with keys
        // A, B, A give [A, B].
        List<SignKey> accKeys = new ArrayList<SignKey>();
        Iterator<SignKeyAccess> it = getList().iterator();
        while(it.hasNext())
        {
            SignKey key = it.next().getKey();
            if(!accKeys.contains(key))
                accKeys.add(key);
        }
        return accKeys;
    }
    
    private List<String> saveList = new ArrayList<String>();
    /**
     * Records key names rather than beans, so entries with different keys of the same name count
     * as duplicates.
     */
    private void saveCurList()
    {
        saveList.clear();
        Iterator<SignKeyAccess> it = getList().iterator();
        while(it.hasNext())
            saveList.add( it.next().getKey().getName() );
    }
    
    @Override
    protected boolean saveBean(SignKeyAccess bean) throws Exception
    {
        boolean b = false;
        // Refused when the key name was present at the last snapshot; nothing is saved and no
        // event fires.
        if(!isDuplication(bean))
        {
            b = super.saveBean( bean );
            if(b)
                l.propertyChange(new PropertyChangeEvent(this, LIST_CHANGED, bean, null));
        }
        return b;
    }
    
	private boolean isDuplication( Object bean )
    {
        return saveList.contains(((SignKeyAccess)bean).getKey().getName());
    }

	private void addExternalColumns()
	{
		BeanTableModel<SignKeyAccess> model = getListData();
		List<IColumnInfo<SignKeyAccess>> columnsInfo = model.getColumnsInfo();
		ColumnsFactory factory = new ColumnsFactory();
		// The factory's columns are appended after the bean-derived ones, and the structure event
		// makes the table rebuild its columns.
		columnsInfo.addAll( factory.createColumnsForSignKeyAccess());
		model.fireTableStructureChanged();
	}
    
    class MyStyleModel extends KeyStyleModel {
        public MyStyleModel(JTable table)
        {
            super(table);
        }
    
        @Override
        public Object getBean( int row, BeanTableModel model )
        {
            // Hands the row's SignKey instead of the SignKeyAccess to the key styling logic.
            return ((SignKeyAccess) model.getBean(row)).getKey();
        }
    }
}
