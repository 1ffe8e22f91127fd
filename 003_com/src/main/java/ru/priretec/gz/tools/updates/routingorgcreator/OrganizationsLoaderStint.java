/*
 * Reads the saved selection of organizations from an XML file and passes it to the task. Each
 * ORGANIZATION element is resolved through the task by its SYSTEM-NAME and KOD attributes, and
 * only matches are kept. The list is handed over when ORGANIZATIONS closes, and a missing file
 * leaves the task untouched.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.gz.tools.updates.XMLConstants;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;

class OrganizationsLoaderStint extends AbstractStint
{
	private RoutingTask task;

	public OrganizationsLoaderStint(RoutingTask task)
	{
		this.task = task;
	}

	@Override
	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.OrganizationsLoaderStint"), 0);

		File organizationsFile = new File(task.getConfig().getProperty("routingorgcreator.organizations.file"));
		if(!organizationsFile.exists())
			return;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		parser.parse(organizationsFile, new OrganizationsHandler());
	}

	@Override
	public int totalStages()
	{
		return 1;
	}

	private class OrganizationsHandler extends DefaultHandler implements XMLConstants
	{
		private List<Organization> organizations;

		@SuppressWarnings("synthetic-access")
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// Element and attribute names are upper-cased, so matching ignores their case.
			qName = qName.toUpperCase();

			if("ORGANIZATIONS".equals(qName))
			{
				// ORGANIZATION elements must appear inside ORGANIZATIONS, because the list they
				// are added to is created here.
				organizations = new ArrayList<Organization>();
			}
			else
				if("ORGANIZATION".equals(qName))
				{
					String systemName = "";
					String kod = "";

					for(int i = 0; i < attributes.getLength(); i++)
					{
						String attributeName = attributes.getQName(i).toUpperCase();
						// Only the first occurrence of each attribute counts; an absent attribute
						// stays an empty string.
						if("SYSTEM-NAME".equals(attributeName) && (systemName.length() == 0))
							systemName = attributes.getValue(i);
						else
							if("KOD".equals(attributeName) && (kod.length() == 0))
								kod = attributes.getValue(i);
					}

					// Entries the task cannot match are dropped without notice.
					Organization o = task.findAvailableOrganization(systemName, kod);
					if(o != null)
						organizations.add(o);
				}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			qName = qName.toUpperCase();

			if("ORGANIZATIONS".equals(qName))
			{
				task.setOrganizations(organizations);
				// Cleared after the hand-over so the handler keeps no reference to the list the
				// task now holds.
				organizations = null;
			}
		}
	}
}
