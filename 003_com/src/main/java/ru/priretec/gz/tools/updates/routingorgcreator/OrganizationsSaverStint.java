/*
 * Writes the task's chosen organizations to the configured organizations file as XML, in the
 * encoding given by the encoding property. The output is an ORGANIZATIONS root with one empty
 * ORGANIZATION element per entry, carrying its SYSTEM-NAME and KOD. This is the same shape the
 * organizations loader reads back.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import com.priretec.util.startup.AbstractStint;
import com.priretec.util.xml.AbstractSAXDriver;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.gz.tools.updates.XMLConstants;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;

class OrganizationsSaverStint extends AbstractStint
{
	private RoutingTask task;
	private List<Organization> organizations;

	public OrganizationsSaverStint(RoutingTask task)
	{
		this.task = task;
		// The list is taken when the stint is constructed, so the stint must be built after the
		// task's organizations are set. A list set on the task later is not written.
		this.organizations = task.getOrganizations();
	}

	@Override
	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.OrganizationsSaverStint"), 0);

		File routingOrganizationsFile = new File(task.getConfig().getProperty("routingorgcreator.organizations.file"));
		// Saving is delegated to SAXTools, which drives the inner driver below to produce the
		// events.
		SAXTools.save(new RoutingOrganizationsSAXDriver(), routingOrganizationsFile, task.getConfig().getProperty("encoding"));
	}

	@Override
	public int totalStages()
	{
		return 1;
	}

	private class RoutingOrganizationsSAXDriver extends AbstractSAXDriver implements XMLConstants
	{
		private static final String	CDATA_ATTRIBUTE_TYPE = "CDATA";

		@SuppressWarnings("synthetic-access")
		@Override
		protected void generateDocument() throws SAXException
		{
			getContentHandler().startElement("", "ORGANIZATIONS", "ORGANIZATIONS", EMPTY_ATTRIBUTES);
			// A null list still produces an empty ORGANIZATIONS root.
			if(organizations != null)
			{
				for(Organization organization: organizations)
					generateOrganizationElement(organization);
			}
			getContentHandler().endElement("", "ORGANIZATIONS", "ORGANIZATIONS");
		}

		@SuppressWarnings("synthetic-access")
		private void generateOrganizationElement(Organization organization) throws SAXException
		{
			String systemName = organization.getSystemname();
			String kod = organization.getKod();

			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "SYSTEM-NAME", "SYSTEM-NAME", CDATA_ATTRIBUTE_TYPE, systemName);
			attributes.addAttribute("", "KOD", "KOD", CDATA_ATTRIBUTE_TYPE, kod);

			// Each organization becomes an element with attributes and no children or text.
			getContentHandler().startElement("", "ORGANIZATION", "ORGANIZATION", attributes);
			getContentHandler().endElement("", "ORGANIZATION", "ORGANIZATION");
		}
	}
}
