/*
 * Lists every abonent group and plugs group-specific steps into the generic list-edit base class:
 * building a new group bean, and opening the property dialog in add or edit mode. The database
 * handle goes straight to that base class.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.AbonentGroup;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.awt.Window;

import javax.help.HelpBroker;

/**
 * Представление для полного списка групп абонентов.
 */
public class AbonentGroupListView extends ExternalBeanListEditView<AbonentGroup>
{
	private static final long serialVersionUID = -7713915630682764888L;

	public AbonentGroupListView(DBMS dbms) throws Exception
	{
		super(AbonentGroup.class, dbms);
	}

	@Override
	protected AbonentGroup createBean() throws Exception
	{
		// Clears the shared object factory cache before a new group is built, so later lookups
		// start from an empty cache.
		DBMSObjectFactory.getInstance().clearCache();
		return new AbonentGroup("Новая группа");
	}

	@Override
	protected OKCancelDlg createAddDlg(Window parent, AbonentGroup bean, HelpBroker hb) throws Exception
	{
		return new AbonentGroupPropertyDlg(parent, bean, true,
				"com.priretec.courier.admin.AbonentGroupPropertyDlg.Add", hb);
	}

	@Override
	protected OKCancelDlg createEditDlg(Window parent, AbonentGroup bean, HelpBroker hb) throws Exception
	{
		// Passing false opens the dialog in edit mode, so it skips the duplicate-name check it
		// runs when creating a group.
		return new AbonentGroupPropertyDlg(parent, bean, false,
				"com.priretec.courier.admin.AbonentGroupPropertyDlg.Add", hb);
	}
}
