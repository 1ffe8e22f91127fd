/*
 * Editable list of rules that adds copy and access-rights actions to the base bean list editor.
 * Deletes that complete and saves that return true post a MenuChangeEvent to StateFlags. The add
 * and edit dialogs are RulePropertyDlg instances, with owners taken from getRule and getFolder.
 * Both return null here, and subclasses override them to supply context. The copy and access
 * actions gather the beans of the selected rows and open dialogs. When state is set, each dialog's
 * state is restored and saved under stateName plus a suffix.
 */
package com.priretec.courier.admin.rule;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.action.CopyEntryAction;
import com.priretec.courier.admin.event.MenuChangeEvent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.DBMS;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.ListSelectionModel;

/**
 * Управление операциями обмена документами
 *
 */
class RuleListView<T extends RuleAdmin> extends ExternalBeanListEditView<T>
{
	private static final long serialVersionUID = 3134174176698357358L;
	private Action  copyAction = new CopyAction();
	private Action  editAccessAction = new EditAccessAction();
    
    public RuleListView(Class<T> ruleClass, DBMS dbms) throws Exception
    {
        super( ruleClass, dbms );
        // Both actions go into the general and single-item lists. Copy joins the multi-selection
        // list only for folder rules, while access editing always does.
        actionList.addAction( copyAction );
        actionList.addAction( editAccessAction );
        itemActionList.addAction( copyAction );
        itemActionList.addAction( editAccessAction );
        if(ruleClass.equals(RuleByFolder.class))
            multiActionList.addAction( copyAction );
        multiActionList.addAction( editAccessAction );
        // Multiple-interval selection lets the copy and access actions receive several rows at
        // once.
        setTypeSelectRow( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        

    }


    /**
     * Default owners are null; RuleDocList overrides getFolder to supply the selected folder.
     */
    public RuleTitle getRule() 
    {
		return null;
	}

	public Folder getFolder() 
	{
		return null;
	}

    protected void deleteSelectedBeans() throws Exception
    {
        super.deleteSelectedBeans();
        // Posted only after the base delete returns; an exception from it skips the event.
        StateFlags.getInstance().dataStructureChanged(new MenuChangeEvent(this));
    }
    
	
    protected boolean saveBean(T bean) throws Exception
	{
		// The event fires only when the base save reports success.
		boolean result = super.saveBean(bean); 
		if(result)
		{
        	StateFlags.getInstance().dataStructureChanged(new MenuChangeEvent(this));
		}
		return result;
	}
    
	protected OKCancelDlg createEditDlg(Window parent, T bean, HelpBroker HB) throws Exception
	{
		// creation is false for editing and true in createAddDlg; the two differ only in that flag
		// and the help ID.
		return createDialog(parent, bean, HB, false, "com.priretec.courier.admin.rule.RulePropertyDlg.Edit");

	}

    protected OKCancelDlg createAccessEditDlg(Collection<RuleAdmin> beans) throws Exception
    {
    	Window parent = UITools.getComponentOwner(this);
    	return new RulesAccessDlg(parent, beans, "com.priretec.courier.admin.rule.RulesAccessDlg.1", 
                HelpManager.getHelpBroker(
                      AdminSystemProperties.AdminHelpSet.name()));
    }
	
	protected OKCancelDlg createAddDlg(Window parent, T bean, HelpBroker HB) throws Exception
	{
		return createDialog(parent, bean, HB, true, "com.priretec.courier.admin.rule.RulePropertyDlg.Add");
	}
	
    private OKCancelDlg createDialog(Window parent, T bean, HelpBroker HB, boolean creation, String helpID) throws Exception
    {
    	RulePropertyDlg dlg = new RulePropertyDlg(parent, bean, creation, helpID, HB); 
		// Gives the dialog the owning rule and folder of the concrete list, so a dialog opened
		// from the folder tab knows the current folder.
		dlg.setOwners(getRule(), getFolder());
		return dlg;
    }

    

	
	
    class CopyAction extends CopyEntryAction
    {
		private static final long serialVersionUID = -6828563369435384187L;

		CopyAction()
        {
            super("Копировать выбранную операцию");
            setEnabled(false);
        }

        /**
         * Copies the selected rules 
         */
		public  void actionPerformed(ActionEvent e)
        {
            // Beans are collected in the order of the selected row indices.
            int r[] = getSelectedRows();
            
			Collection<T> beans = new ArrayList<T>();
			for(int i=0; i<r.length; i++)
			{
				beans.add(getBean(r[i]));
			}		
			
			CopyRules<T>  copy = 
				new CopyRules<T>(HelpManager.getHelpBroker(
                        AdminSystemProperties.AdminHelpSet.name()) );
			
         	copy.setState( state );
         	copy.setStateName( stateName );
	        copy.setComponent( RuleListView.this );
	        try 
	        {
	        	// CopyRules receives its own collection, separate from beans.
	        	Collection<T> temp = new ArrayList<T>();
	        	temp.addAll(beans);
	        	copy.setRules( temp );
	        	Collection<T> obj =  copy.copy(); 
	        	
	        	//если возвращается null, значит была нажата отмена, выходить не нужно
	        	//и результата нет
	        	if(obj != null && !obj.isEmpty())
	        	{
		        	// Several copies are saved straight away without a dialog; a single copy is
		        	// first shown for editing and saved only when the dialog returns RET_OK.
		        	if(obj.size()>1)
		        	{
		        		for( T p : obj)
		        		{
		        			saveNewRule(p);
		        		}
		        	}
		        	else
		        	{
		        		T p = obj.iterator().next();
		        		// The single copy opens in an edit dialog, and its state is restored and
		        		// saved under stateName plus ".EditDlg" when state is set.
		        		OKCancelDlg dlg = createEditDlg(p);
		                if( state != null )
		                    dlg.restoreState( state, stateName+".EditDlg" );
		                dlg.setVisible(true);
		                if( state != null )
		                    dlg.saveState( state, stateName+".EditDlg" );
		                if( dlg.getReturnStatus() == OKCancelDlg.RET_OK )
		                {
		                	saveNewRule(p);
		                }
		        	}
	        	} 
	        	
	        } 
	        catch (Exception exc) 
	        {
	            // Catches failures from copying, from the dialog and from saving. In the
	            // multi-copy loop, copies saved before a failure stay saved.
	            MsgBox.showErrorMessage(
                    "Ошибка копирования операции.", exc );
	        }

        }
        
        /**
         * For non-RuleByType rules, saveBean also posts the MenuChangeEvent when the save
         * succeeds.
         */
        private void saveNewRule(T p) throws Exception
        {
        	//если новая операция но базирующаяся по типу, а не по правилу, то
        	//используем метод добавления, а не сохранения 
			if(p instanceof RuleByType)
				addBean(p);
			else
				saveBean(p);
        }
    }

    
	class EditAccessAction extends IconAction
	{
		private static final long serialVersionUID = -2899142178619237957L;

		EditAccessAction()
		{
			super("Права доступа", "Редактировать права доступа",
					"com/priretec/courier/image/", "permission.gif");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			int r[] = getSelectedRows();
			// Typed as RuleAdmin because createAccessEditDlg takes a RuleAdmin collection.
			Collection<RuleAdmin> beans = new ArrayList<RuleAdmin>();

			for(int i=0; i<r.length; i++)
			{
				beans.add(getBean(r[i]));
			}		
			try 
			{
				
				OKCancelDlg dlg;
				dlg = createAccessEditDlg(beans);
				
				// Dialog state uses the ".AccessEditDlg" suffix, kept apart from the edit dialog's
				// ".EditDlg".
				if( state != null )
					dlg.restoreState( state, stateName+".AccessEditDlg" );
				dlg.setVisible(true);
				if( state != null )
					dlg.saveState( state, stateName+".AccessEditDlg" );
			} 
			catch (Exception exc) 
			{
				MsgBox.showErrorMessage( "Ошибка:", exc );
			}

		}
	}

}
