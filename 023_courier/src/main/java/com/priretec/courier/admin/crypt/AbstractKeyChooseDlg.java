/*
 * Dialog for picking one key of type Key from a filterable table. Subclasses supply
 * loadKeyListByFilter. applyFilter is reached through the FilterAction on the filter panel; it
 * escapes the typed text, wraps it in % wildcards, loads the matching keys and can keep only those
 * with one algorithm. Double-clicking a row closes the dialog with RET_OK, after which
 * getSelectedKey reads the selected row. The table and filter panel store their state under the
 * given key prefix.
 */
package com.priretec.courier.admin.crypt;

import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.KeyStyleModel;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.Algorithm;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.EDBException;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public abstract class AbstractKeyChooseDlg<Key extends AbstractKey> extends OKCancelDlg implements FilteredList
{
	private static final long serialVersionUID = 5445203964049909373L;
	
	private BeanTableModel<Key>			listData;
	private BeanTable<Key>				listView;
	
	private FilterConditionInputPanel 	filterPanel;
	
	// Алгоритм шифрования (пустой, если не важен)
	private Algorithm					algorithmFilter;
	
	/**
	 * Passed to BeanTableModel; it must be assigned before init runs, because createMainPanel
	 * reads it.
	 */
	private Class<Key> keyClass;
	
	public AbstractKeyChooseDlg(Window parent, String title, Class<Key> keyClass, String helpID, HelpBroker HB) 
	{
		super(parent, title, helpID, HB);
		
		this.keyClass	= keyClass;
		
		init(parent);
	}
	
	public void setAlgorithmFilter(Algorithm algorithmFilter) 
	{
		this.algorithmFilter = algorithmFilter;
	}
	
	private void init(Window parent) 
	{
		try 
		{
			// If building the table fails, the error is shown and the buttons are still added, but
			// listView may stay null; this is why saveState and restoreState check it.
			getContentPane().add(createMainPanel(), BorderLayout.CENTER);
		} 
		catch (Exception e) 
		{
			MsgBox.showErrorMessage( parent, "Ошибка отображения списка ключей", e );
		}
		
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	private JPanel createMainPanel() throws Exception 
	{
		JPanel p = new JPanel(new BorderLayout());
		listData = new BeanTableModel<Key>(keyClass);
		listView = new BeanTable<Key>(listData);
		listView.addMouseListener(new TableMouseListener());
		listView.setStyleModel(new KeyStyleModel(listView));
		
		ListSelectionModel smodel = listView.getSelectionModel();
		// Single selection means getSelectedKey only ever has one row to resolve.
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		p.add(getFilterPanel(), BorderLayout.NORTH);
		p.add(new JScrollPane(listView), BorderLayout.CENTER);
		return p;
	}
	
	class TableMouseListener extends MousePopupAdapter
	{
		public void mouseDoubleClicked(MouseEvent evt)
		{
			// Двойной щелчок выбирает ключ и закрывает диалог
			AbstractKeyChooseDlg.this.close(RET_OK);
		}
	}

	@Override
	public void saveState(Properties prop, String part)
	{
		if (listView != null)
		{
			listView.saveState(prop, part);
		}
		
		// The filter panel uses part + ".FilterPanel" (for example "KeyDlg.FilterPanel"), so its
		// keys stay apart from the table's keys under part.
		getFilterPanel().saveState(prop, part + ".FilterPanel");

		super.saveState(prop, part);
	}
	
	@Override
	public void restoreState(Properties prop, String part)
	{
		super.restoreState(prop, part);

		if (listView != null)
		{
			listView.restoreState(prop, part);
		}
		
		getFilterPanel().restoreState(prop, part + ".FilterPanel");
	}
	
	public boolean isFilterAble() 
	{
		return true;
	}

	public FilterConditionInputPanel getFilterPanel() 
	{
		// Created on first use, whether that comes from createMainPanel or from state saving;
		// every caller gets the same instance.
		if (filterPanel == null) 
		{
			filterPanel = new FilterConditionInputPanel( new FilterAction(this) );
		}
		
		return filterPanel;
	}

	protected abstract List<Key> loadKeyListByFilter(String filter) throws EDBException;
	  
	public void applyFilter() 
	{
		// Reads the field directly; it is set once createMainPanel has called getFilterPanel.
		String filterValue = filterPanel.getFilterCondition();
		
		try 
		{
			String format = Session.getCoreManager().getDBMS().getQuery("DBMS.EscapeFormat");
			// Parses the DBMS pattern up front, so a malformed one throws before any query runs.
			new MessageFormat( format );
			
			// "/" is escaped first: with the format "/{0}", the input "a_b" becomes "%a/_b%",
			// whereas escaping "_" first and "/" afterwards would give "a//_b".
			List<Key> list = loadKeyListByFilter( "%" + filterValue.
													replace("/", MessageFormat.format(format, "/")).
													replace("_", MessageFormat.format(format, "_")).
													replace("%", MessageFormat.format(format, "%")) + "%");
			
			// A null filter keeps every loaded key; otherwise removing through the iterator needs
			// loadKeyListByFilter to return a modifiable list.
			if (algorithmFilter != null) 
			{
				// Отбираем только ключи с нужным алгоритмом
				for (Iterator<Key> it = list.iterator(); it.hasNext(); ) 
				{
					Key k = it.next();
					if (!algorithmFilter.equals(k.getAlgorithm())) 
					{
						it.remove();
					}
				}
			}
			
			listData.setData(list);
		} 
		catch (Exception e) 
		{
			MsgBox.showErrorMessage( this, "Ошибка при попытке отображения списка: ", e );
		}
	}

	public Key getSelectedKey() 
	{
		return listData.getBean(listView.getSelectedModelRow());
	}

	protected BeanTableModel<Key> getListData() 
	{
		return listData;
	}
}
