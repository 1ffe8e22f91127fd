/*
 * Export task that ties RegionCertExportComponent to loading and saving work, which runs as groups
 * of stints on the shared StintExecutor. The list and map accessors pass through to the component
 * by casting the inherited component field. Patterns and personal organizations are held on the
 * task itself for the generator stints to read. load fetches the available certificates, the
 * available organizations and the patterns, and loadState restores the chosen organizations. save
 * queues backup, clear, attachment-file generation, document generation and saving of the
 * organizations, in that order. clear queues only backup and clear.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.util.startup.StintGroup;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import ru.priretec.gz.tools.updates.Task;
import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.ui.StintExecutor;

public class RegionCertExportTask extends Task
{

	private List<Pattern> patterns;

	private List<Organization> personalOrganizations;

	public RegionCertExportTask(Properties config)
			throws Exception
	{
		// The component is built here, which is what lets every accessor below cast component to
		// RegionCertExportComponent.
		super(
				config,
				Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.RegionCertExportTask.title"),
				Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.RegionCertExportTask.tooltip"),
				null,
				new RegionCertExportComponent()
		);
	}

	public void load() throws Exception
	{
		StintGroup group = new StintGroup();
		group.addStint(new AvailableCertificatesLoaderStint(this));
		group.addStint(new AvailableOrganizationsLoaderStint(this));
		group.addStint(new PatternsLoaderStint(this));

		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	public void loadState() throws Exception
	{
		StintGroup group = new StintGroup();
		group.addStint(new OrganizationsLoaderStint(this));

		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	public void save() throws Exception
	{
		// Relies on the inherited enabled flag; when it is false, save neither generates nor
		// stores anything.
		if (!enabled)
		{
			return;
		}

		StintGroup group = new StintGroup();
		group.addStint(new BackupStint(this));
		group.addStint(new ClearStint(this));
		// Attachment files are queued before documents because the document stint zips the same
		// per-organization storage directories that the attachment stint writes into.
		group.addStint(new UpdateAttachmentsGeneratorStint(this));
		group.addStint(new UpdateDocumentsGeneratorStint(this));
		group.addStint(new OrganizationsSaverStint(this));

		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	public void saveState() throws Exception
	{
		StintGroup group = new StintGroup();
		group.addStint(new OrganizationsSaverStint(this));

		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	public void clear() throws Exception
	{
		StintGroup group = new StintGroup();
		group.addStint(new BackupStint(this));
		group.addStint(new ClearStint(this));

		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	/**
	 * Linear search that needs both kod and system name to match; the first match wins, and null
	 * means none. Null arguments throw NullPointerException because they are the receivers of
	 * equals.
	 */
	public Organization findAvailableOrganization(String systemName, String kod)
	{
		List<Organization> availableOrganizations = getAvailableOrganizations();
		for (Organization o : availableOrganizations)
		{
			if (kod.equals(o.getKod()) && systemName.equals(o.getSystemname()))
			{
				return o;
			}
		}
		return null;
	}

	/**
	 * Same first-match search, by alias only.
	 */
	public Certificate findAvailableCertificate(String alias)
	{
		List<Certificate> availableCertificates = getAvailableCertificates();
		for (Certificate c : availableCertificates)
		{
			if (alias.equals(c.getAlias()))
			{
				return c;
			}
		}
		return null;
	}

	public java.util.List<Organization> getAvailableOrganizations()
	{
		return ((RegionCertExportComponent) component).getAvailableOrganizations();
	}

	public void setAvailableOrganizations(java.util.List<Organization> availableOrganizations)
	{
		((RegionCertExportComponent) component).setAvailableOrganizations(availableOrganizations);
	}

	public java.util.List<Organization> getOrganizations()
	{
		return ((RegionCertExportComponent) component).getOrganizations();
	}

	public void setOrganizations(java.util.List<Organization> organizations)
	{
		((RegionCertExportComponent) component).setOrganizations(organizations);
	}

	public java.util.List<Certificate> getAvailableCertificates()
	{
		return ((RegionCertExportComponent) component).getAvailableCertificates();
	}

	public void setAvailableCertificates(java.util.List<Certificate> availableCertificates)
	{
		((RegionCertExportComponent) component).setAvailableCertificates(availableCertificates);
	}

	public java.util.List<Certificate> getCertificates()
	{
		return ((RegionCertExportComponent) component).getCertificates();
	}

	public void setCertificates(java.util.List<Certificate> certificates)
	{
		((RegionCertExportComponent) component).setCertificates(certificates);
	}

	/**
	 * Read by the attachment generator when it picks a file template for an
	 * organization/correspondent pair.
	 */
	public List<Pattern> getPatterns()
	{
		return patterns;
	}

	public void setPatterns(List<Pattern> patterns)
	{
		this.patterns = patterns;
	}

	/**
	 * Membership in this list switches the attachment generator to patterns of type 1 instead of
	 * type 0.
	 */
	public List<Organization> getPersonalOrganizations()
	{
		return personalOrganizations;
	}

	public void setPersonalOrganizations(List<Organization> personalOrganizations)
	{
		this.personalOrganizations = personalOrganizations;
	}

	public Map<Organization, List<Certificate>> getOrganizationsCertificates()
	{
		return ((RegionCertExportComponent) component).getOrganizationsCertificates();
	}

	public void setOrganizationsCertificates(Map<Organization, List<Certificate>> organizationsCertificates)
	{
		((RegionCertExportComponent) component).setOrganizationsCertificates(organizationsCertificates);
	}
}
