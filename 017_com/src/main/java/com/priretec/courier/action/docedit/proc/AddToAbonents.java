package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Adds the organisation named in a document field to the abonent group named in the configuration.
 */
public class AddToAbonents extends AbstractEditProc
{
	public AddToAbonents()
	{
		super("Добавление в абонентскую группу");
	}

	private String systemname = "";
	private String abonentGroup;

	public void init(Element xnode)
	{
		super.init(xnode);
		// systemname names a document field, while abonentGroup is the group name itself.
		systemname = xnode.getAttribute("systemname");
		abonentGroup = xnode.getAttribute("abonentGroup");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
	{
		try
		{
			ExternalOrg org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(dc.getField(systemname).getValue());
			AbonentGroup ab = Session.getCoreManager().getOrgManager().getAbonentGroup(abonentGroup);
			List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(ab);
			// The contains check keeps the org from being listed twice. The whole list is then
			// written back and the group saved. An unknown org or group ends the call silently;
			// a SQL error is passed on to the caller.
			if (!abonents.contains(org))
			{
				abonents.add(org);
			}

			Session.getCoreManager().getOrgManager().setAbonents(ab, abonents);
			Session.getCoreManager().save(ab);
		}

		catch (EDBObjectNotFound found)
		{

		} catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}
}
