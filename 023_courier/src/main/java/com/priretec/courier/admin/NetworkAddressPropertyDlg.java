/*
 * Shows a dialog with a single property panel for one NetworkAddress. On OK it writes the panel's
 * values into the address, checks that the network and the address are set, and then saves the
 * address through the core manager. The panel's view state is saved and restored along with the
 * dialog's, under the key part plus ".Attributes".
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class NetworkAddressPropertyDlg extends OKCancelDlg
{

	private static final long serialVersionUID = -6762955049567230182L;
	static final String
		TITLE="\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 "
	;
	private NetworkAddress address;
	private BeanPropertyPanel attribPanel;

	public static final String DEFAULT_HELP_ID = "com.priretec.courier.pd.transport.NetworkAddress.NetworkAddressPropertyDlg.helpID";

	public NetworkAddressPropertyDlg(Window parent, NetworkAddress networkAddress, String helpID, HelpBroker HB) throws Exception
	{
		// The title uses the address value from before editing; a null address is shown as "null"
		// by string concatenation.
		super(parent, TITLE+networkAddress.getAddress(), helpID, HB);
		address = networkAddress;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 *  Use NetworkAddressPropertyDlg(Window parent, NetworkAddress networkAddress, String helpID, HelpBroker HB).
	 */
	@Deprecated()
	public NetworkAddressPropertyDlg(Frame parent, NetworkAddress networkAddress) throws Exception
	{
		// Delegates with DEFAULT_HELP_ID and no help broker.
		this(parent, networkAddress, DEFAULT_HELP_ID,null);
	}

	private void init() throws Exception
	{
		Container cnt = getContentPane();
		cnt.add(attribPanel = new BeanPropertyPanel(address), BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}
	@Override
    protected void close(int retStatus)
	{
		// Only RET_OK validates and saves; other statuses close right away.
		if(retStatus == RET_OK) // OK pressed
		{
			try
			{
				attribPanel.applyChanges(address);
				// checkAttributes has already shown its message. Rolling back and returning leaves
				// the bean as it was and the dialog open for another try.
				if(!checkAttributes())
				{
					attribPanel.rollbackChanges(address);
					return;
				}
				// Saving happens only after validation passes. An exception from applying or
				// saving shows an error and returns, so the dialog stays open.
				Session.getCoreManager().save(address);
			}
			catch(Exception e)
			{
				MsgBox.showErrorMessage(this, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0438", e);
				return;
			}
		}
		super.close(retStatus);
	}
	
	/**
	 * Checks the network first and tests the address only if the network is set, so at most one
	 * message appears. For example, with no network and an empty address, only the network message
	 * is shown and false is returned.
	 */
	private boolean checkAttributes()
	{
		boolean result = address.getTransportNetwork() != null;
		if(!result)
		{
			JOptionPane.showMessageDialog(this, "\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0443\u043a\u0430\u0437\u0430\u0442\u044c \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u044f \"\u0421\u0435\u0442\u044c \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0438\"",
					"\u041e\u0448\u0438\u0431\u043a\u0430",
					JOptionPane.ERROR_MESSAGE);
		}
		if(result)
		{
			result = address.getAddress() != null && address.getAddress().length() != 0;
			if(!result)
			{
				JOptionPane.showMessageDialog(this, "\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0443\u043a\u0430\u0437\u0430\u0442\u044c \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u044f \"\u0410\u0434\u0440\u0435\u0441\"",
						"\u041e\u0448\u0438\u0431\u043a\u0430",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		return result;
	}

	@Override
	public void restoreState(Properties prop, String part)
	{
		// attribPanel stays null until init has run, so this guard lets state calls come before
		// the panel exists.
		if(attribPanel != null)
		{
			attribPanel.restoreState(prop, part+".Attributes");
		}
		super.restoreState(prop, part);
	}
	@Override
	public void saveState(Properties prop, String part)
	{
		// Same key suffix as restoreState, so saved values are found again.
		if(attribPanel != null)
		{
			attribPanel.saveState(prop, part+".Attributes");
		}
		super.saveState(prop, part);
	}

}
