/*
 * Shows a dialog for editing a NetworkAccess. It has two tabs: one holds a property panel for the
 * access's attributes, the other picks which abonent groups the access may reach and has a
 * checkbox for access to all of them. The constructor keeps the passed object, builds both tabs,
 * packs the dialog and centres it on the parent. On OK, close writes the edited attributes into
 * the access and validates them. It then copies the checkbox state and the chosen groups into the
 * access. Any exception on that path shows an error, rolls the attributes back and keeps the
 * dialog open.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.manager.OrgManager;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubSetPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class NetworkAccessPropertyDlg extends OKCancelDlg
{

	private static final long serialVersionUID = -331675900597986L;
	/**
	 * Prefix of the window title; the constructor appends the access's name to it.
	 */
	static final String
					TITLE = "\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 \u0441\u043f\u043e\u0441\u043e\u0431\u0430 \u0441\u0432\u044f\u0437\u0438: "
					;
	/**
	 * The object being edited; on OK the edits are written straight into it, not into a copy.
	 */
	private NetworkAccess access;
	private BeanPropertyPanel attribPanel;
	private SubSetPanel<AbonentGroup> extOrgsAccessView;
	private JCheckBox toAllOrgsAccess;
	
	public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.NetworkAccessPropertyDlg.helpID";
	
	public NetworkAccessPropertyDlg(Window parent, NetworkAccess networkAccess, String helpID, HelpBroker HB) throws Exception
	{
		// The name is read here, before init runs, so the title shows the name as passed even when
		// init later blanks it.
		super(parent, TITLE+networkAccess.getName(), helpID, HB);
		access = networkAccess;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	private void init() throws Exception
	{
		Container cnt = getContentPane();
		// With no transport network, the name is cleared before the property panel is built from
		// the access, so the panel opens with an empty name field.
		if(access.getTransportNetwork() == null)
		{
			access.setName("");
		}
		
		JTabbedPane mainPanel = new JTabbedPane();
		
		attribPanel = new BeanPropertyPanel(access);
		// The attribute panel is registered under this key suffix with the inherited
		// stateableHolder.
		stateableHolder.registryStateable(attribPanel, ".NetworkAccessAttributes");
		mainPanel.addTab("\u0421\u043f\u043e\u0441\u043e\u0431 \u0441\u0432\u044f\u0437\u0438", attribPanel);
		
		mainPanel.addTab("\u041a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u044b", createExtOrgsPanel());
		
		
		cnt.add(mainPanel, BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	private JComponent createExtOrgsPanel() throws Exception
	{
		JPanel p = new JPanel(new BorderLayout());
		OrgManager orgManager = Session.getCoreManager().getOrgManager();
		List<AbonentGroup> allOrgs = orgManager.getAbonentGroups();
		// The full list of groups comes from the OrgManager, and the access's current groups are
		// the starting selection.
		extOrgsAccessView =  new SubSetPanel<AbonentGroup>("\u0413\u0440\u0443\u043f\u043f\u044b \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u043e\u0432", "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0435", allOrgs, access.getAbonentGroups());
		extOrgsAccessView.setToolTipText("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0430\u043c");
		
		// Starts from the access's flag; ticking it does not disable or change the group list
		// below.
		toAllOrgsAccess = new JCheckBox("\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f \u043a\u043e \u0432\u0441\u0435\u043c \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0430\u043c", access.isToAllOrgsAccess()); 
		toAllOrgsAccess.setToolTipText("\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f \u043a\u043e \u0432\u0441\u0435\u043c \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0430\u043c");
		
		p.add(toAllOrgsAccess, BorderLayout.NORTH);
		p.add(new JScrollPane(extOrgsAccessView), BorderLayout.CENTER);
		
		return p;
	}
	@Override
    protected void close(int retStatus)
	{
		boolean result = true;
		// Only RET_OK applies and validates; any other status closes the dialog without touching
		// the access.
		if(retStatus == RET_OK) // OK pressed
		{
			try
			{
				// Changes must be applied before checkFields, which reads the edited name and
				// network from the access. If checkFields throws, the next two lines are skipped,
				// so the flag and groups stay as they were while rollbackChanges undoes the
				// attributes.
				attribPanel.applyChanges(access);
				checkFields();
				access.setToAllOrgsAccess(toAllOrgsAccess.isSelected());
				
				access.setAbonentGroups(extOrgsAccessView.getSelectedElements());
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(this, 
						ex.getMessage(),
						"\u041e\u0448\u0438\u0431\u043a\u0430",
						JOptionPane.ERROR_MESSAGE);
				try
				{
					// A failing rollback gets its own error message; result is still false, so the
					// dialog stays open either way.
					attribPanel.rollbackChanges(access);
				}catch(Exception rollbackException)
				{
					MsgBox.showErrorMessage(rollbackException.getMessage(), rollbackException);
				}
				result = false;
			}
			
		}
		if(result) //была успешная обработка данных или закрытие по Cancel
		{
			super.close(retStatus);
		}
		
	}
	/**
	 * Checks the name first: null or "" throws. Then it checks the network. Only the first failure
	 * is reported, so with an empty name and no network the user sees just the name message.
	 */
	private void checkFields() throws BadParameterException
	{
		if(access.getName() == null || access.getName().length() == 0)
		{
			throw new BadParameterException("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043f\u043e\u043b\u0435 '\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435'");
		}
		if(access.getTransportNetwork() == null)
		{
			throw new BadParameterException("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043f\u043e\u043b\u0435 '\u0421\u0435\u0442\u044c'");
		}
	}
	
}
