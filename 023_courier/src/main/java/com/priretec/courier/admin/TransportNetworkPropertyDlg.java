/*
 * Property dialog for a transport network, shown through a bean property panel. On OK, close()
 * applies the panel to the bean. It rejects an empty name, and for a network with DBID 0 also a
 * name already in use, rolling the panel's changes back in each case. Otherwise the network is
 * saved through the core manager and the dialog closes.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class TransportNetworkPropertyDlg extends OKCancelDlg { 
	private static final long    	serialVersionUID = -940506153922826271L;
	static final String				TITLE = "Свойства ";
	private TransportNetwork transport;
	private BeanPropertyPanel attribPanel;
	
	public static final String DEFAULT_HELP_ID = TransportNetworkPropertyDlg.class.getName()+".helpID";

	/**
	 * Конструктор.
	 */
	public TransportNetworkPropertyDlg(Window parent, TransportNetwork t, String helpID, HelpBroker HB) throws Exception{
		// t must be non-null; a null name would appear as "null" in the title.
		super(parent, TITLE + t.getName(), helpID, HB);
		transport = t;
		
		init();
		pack();
		setLocationRelativeTo(parent);
	}
	
	private void init() throws Exception{
		// A null name is replaced by an empty string, so the panel starts from an empty value and
		// the length check in close() has a string to test.
		if(transport.getName() == null || transport.getName().length() == 0){
			transport.setName("");
		}
		Container cnt = getContentPane();
		
		attribPanel = new BeanPropertyPanel(transport);
		stateableHolder.registryStateable(attribPanel, "Attributes");
		cnt.add(attribPanel, BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}
	
	@Override
	protected void close(int retStatus) {
		// Each failed check returns without calling super.close(), so the dialog
		// stays open.
		if (retStatus == RET_OK) {
			try{
				attribPanel.applyChanges(transport);
				if(transport.getName().length() == 0){
					String msg = "Наименование не может быть пустым!";
					JOptionPane.showMessageDialog(this, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
					attribPanel.rollbackChanges(transport);
					return;
				}
				// DBID 0 is treated as a network not yet stored, so only then is the name checked
				// for uniqueness. Edits of stored networks skip this check.
				if(transport.getDBID() == 0){
					TransportNetwork trExist = null;
					try{
						// Any lookup exception leaves trExist null, which counts as no existing
						// network.
						trExist = Session.getCoreManager().getNetworkManager().getTransportNetworByName(transport.getName());
					}catch(Exception ignore){
						
					}
					if(trExist != null){
						String msg = "Сеть с наименованием '"+transport.getName()+"' существует.";
						JOptionPane.showMessageDialog(this, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
						attribPanel.rollbackChanges(transport);
						return;
					}						
				}
				Session.getCoreManager().save(transport);
				
			} catch (Exception e) {
				MsgBox.showErrorMessage(
					this,
					"Ошибка при сохранении",
					e);
				return;
			}
		}
		super.close(retStatus);
	}
}
