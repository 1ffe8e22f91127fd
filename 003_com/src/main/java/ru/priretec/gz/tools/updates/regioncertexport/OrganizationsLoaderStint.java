/*
 * Restores the saved choice of organizations and their certificates from the XML file named by
 * regioncertexport.organizations.file. A SAX handler resolves each ORGANIZATION and CERTIFICATE
 * entry to objects the task already lists as available. It collects them into a list and a map,
 * and hands both to the task when ORGANIZATIONS closes. It must therefore run after the available
 * organizations and certificates are loaded. A missing file leaves the task unchanged.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.gz.tools.updates.XMLConstants;
import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;

class OrganizationsLoaderStint extends AbstractStint {

	private RegionCertExportTask task;

	public OrganizationsLoaderStint(RegionCertExportTask task) {
		this.task = task;
	}

	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.OrganizationsLoaderStint"), 0);

		File organizationsFile = new File(task.getConfig().getProperty("regioncertexport.organizations.file"));
		if(!organizationsFile.exists()) {
			return;
		}

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();

		parser.parse(organizationsFile, new OrganizationsHandler());
	}

	@Override
	public int totalStages() {
		return 1;
	}

	/**
	 * Keeps its state across SAX callbacks: the list and map for the whole document, plus the
	 * organization currently open and its certificates.
	 */
	private class OrganizationsHandler extends DefaultHandler implements XMLConstants {

		private List<Organization>               organizations;
		/**
		 * Maps each resolved organization to its certificates; an organization with no CERTIFICATE
		 * children maps to null, because the list is only created on the first certificate.
		 */
		private Map<Organization, List<Certificate>> organizationsCertificates;

		private Organization organization;
		private List<Certificate> organizationCertificates;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Element and attribute names are upper-cased, so matching ignores case.
			qName = qName.toUpperCase();
			if("ORGANIZATIONS".equals(qName)) {
				organizations = new ArrayList<Organization>();
				organizationsCertificates = new HashMap<Organization, List<Certificate>>();

			} else if("ORGANIZATION".equals(qName)) {
				String systemName = "";
				String kod = "";

				for(int i = 0; i < attributes.getLength(); i++) {
					String attributeName = attributes.getQName(i).toUpperCase();
					// The first non-empty value of each attribute is kept and later duplicates are
					// ignored; a missing attribute stays "".
					if("SYSTEM-NAME".equals(attributeName) && systemName.length() == 0) {
						systemName = attributes.getValue(i);
					} else if("KOD".equals(attributeName) && kod.length() == 0) {
						kod = attributes.getValue(i);
					}
				}

				// When no available organization matches, organization becomes null, so its
				// certificates are skipped and it is left out of the map.
				organization = task.findAvailableOrganization(systemName, kod);
				if(organization != null) {
					organizations.add(organization);
				}

			} else if("CERTIFICATE".equals(qName)) {
				if(organization == null) {
					return;
				}

				String alias = "";

				for(int i = 0; i < attributes.getLength(); i++) {
					String attributeName = attributes.getQName(i).toUpperCase();
					if("ALIAS".equals(attributeName) && alias.length() == 0) {
						alias = attributes.getValue(i);
					}
				}

				// The lookup result is added as returned, one entry per CERTIFICATE element in
				// document order.
				Certificate certificate = task.findAvailableCertificate(alias);

				if(organizationCertificates == null) {
					organizationCertificates = new ArrayList<Certificate>();
				}

				organizationCertificates.add(certificate);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			qName = qName.toUpperCase();
			if("ORGANIZATIONS".equals(qName)) {
				// The task gets the collected list and map only here, at the close of the root
				// element.
				task.setOrganizations(organizations);
				task.setOrganizationsCertificates(organizationsCertificates);
				organizations = null;

			} else if("ORGANIZATION".equals(qName)) {
				if(organization != null) {
					// The stored list may be null when the organization had no certificates.
					organizationsCertificates.put(organization, organizationCertificates);
				}
				// Reset so the next organization starts with no certificates.
				organizationCertificates = null;
			}
		}
	}
}
