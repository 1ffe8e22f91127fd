/*
 * Writes the task's organizations and their certificate aliases to the file named by
 * regioncertexport.organizations.file, in the form OrganizationsLoaderStint reads back. The root
 * is ORGANIZATIONS, each organization is an ORGANIZATION element with SYSTEM-NAME and KOD
 * attributes, and each certificate is an empty CERTIFICATE element with an ALIAS attribute.
 * SAXTools.save drives RoutingOrganizationsSAXDriver and uses the encoding from the "encoding"
 * property. The organization list is taken when the stint is constructed, while the certificate
 * map is read during writing.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.util.startup.AbstractStint;
import com.priretec.util.xml.AbstractSAXDriver;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.gz.tools.updates.XMLConstants;
import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;

class OrganizationsSaverStint extends AbstractStint {

	private RegionCertExportTask task;

	private List<Organization> organizations;

	public OrganizationsSaverStint(RegionCertExportTask task) {
		this.task = task;
		// The list is read once, here, so a list set on the task after construction is not
		// written.
		this.organizations = task.getOrganizations();
	}

	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.OrganizationsSaverStint"), 0);

		File routingOrganizationsFile = new File(task.getConfig().getProperty("regioncertexport.organizations.file"));

		SAXTools.save(new RoutingOrganizationsSAXDriver(), routingOrganizationsFile, task.getConfig().getProperty("encoding"));
	}

	@Override
	public int totalStages() {
		return 1;
	}

	private class RoutingOrganizationsSAXDriver extends AbstractSAXDriver implements XMLConstants {

		/**
		 * Type used for every attribute, as all values are plain strings.
		 */
		private static final String CDATA_ATTRIBUTE_TYPE   = "CDATA";
		
		protected void generateDocument() throws SAXException {
			getContentHandler().startElement("", "ORGANIZATIONS", "ORGANIZATIONS", EMPTY_ATTRIBUTES);

			// A null list still writes an empty ORGANIZATIONS root element.
			if(organizations != null) {
				for(Organization organization : organizations) {
					generateOrganizationElement(organization);
				}
			}

			getContentHandler().endElement("", "ORGANIZATIONS", "ORGANIZATIONS");
		}

		private void generateOrganizationElement(Organization organization) throws SAXException {
			String systemName = organization.getSystemname();
			String kod = organization.getKod();
			AttributesImpl attributes = new AttributesImpl();
			// Upper-case names match what the loader compares after upper-casing.
			attributes.addAttribute("", "SYSTEM-NAME", "SYSTEM-NAME", CDATA_ATTRIBUTE_TYPE, systemName);
			attributes.addAttribute("", "KOD",         "KOD",         CDATA_ATTRIBUTE_TYPE, kod);
			getContentHandler().startElement("", "ORGANIZATION", "ORGANIZATION", attributes);

			// The map must be non-null whenever at least one organization is written;
			// organizations absent from it, or mapped to null, get no CERTIFICATE children.
			Map<Organization, List<Certificate>> organizationsCertificates = task.getOrganizationsCertificates();
			List<Certificate> certificates = organizationsCertificates.get(organization);
			if(certificates != null) {
				for(Certificate certificate : certificates) {
					generateCertificateElement(certificate);
				}
			}

			getContentHandler().endElement("", "ORGANIZATION", "ORGANIZATION");
		}

		private void generateCertificateElement(Certificate certificate) throws SAXException {
			String alias = certificate.getAlias();
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "ALIAS", "ALIAS", CDATA_ATTRIBUTE_TYPE, alias);
			// Certificates carry only their alias, so the loader can later resolve them through
			// the task's available certificates.
			getContentHandler().startElement("", "CERTIFICATE", "CERTIFICATE", attributes);
			getContentHandler().endElement("", "CERTIFICATE", "CERTIFICATE");
		}
	}
}
