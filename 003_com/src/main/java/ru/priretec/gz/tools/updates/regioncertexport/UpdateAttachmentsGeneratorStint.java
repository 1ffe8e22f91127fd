/*
 * Writes text files for each selected organization. The organization serves as its own
 * correspondent, then its owners are walked upward and its lowers downward, each recursively. For
 * every organization/correspondent pair with a matching pattern, the pattern's content is filled
 * first with the organization's fields and then with each of its certificates' fields. The result
 * is appended to the pattern's file in the correspondent's directory under the storage directory.
 * A pair with no matching pattern, or an organization with no certificates, produces no file.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.beans.BeanSubstitutionResolver;

class UpdateAttachmentsGeneratorStint extends AbstractStint
{

	private RegionCertExportTask task;

	public UpdateAttachmentsGeneratorStint(RegionCertExportTask task)
	{
		this.task = task;
	}

	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.UpdateAttachmentsGeneratorStint"), 0);

		List<Organization> organizations = task.getOrganizations();
		if ((organizations == null) || (organizations.size() == 0))
		{
			return;
		}

		// Relative default, resolved against the process working directory when the property is
		// unset.
		File storageDirectory = new File(task.getConfig().getProperty("regioncertexport.storage.directory", "storage"));

		for (Organization organization : organizations)
		{
			// The organization is first paired with itself as its own correspondent.
			generateOrganizationFiles(organization, organization, storageDirectory);

			List<Organization> owners = organization.getOwners();
			List<Organization> lowers = organization.getLowers();

			generateOwnersFiles(organization, owners, storageDirectory);
			generateLowersFiles(organization, lowers, storageDirectory);
		}
	}

	public int totalStages()
	{
		return 1;
	}

	/**
	 * Walks owners transitively while keeping the original organization on the owning side.
	 * Example: A owned by B, B owned by C, gives pairs (A,B) and (A,C).
	 */
	private void generateOwnersFiles(Organization organization, List<Organization> correspondents, File storageDirectory)
			throws Exception
	{
		for (Organization correspondent : correspondents)
		{
			generateOrganizationFiles(organization, correspondent, storageDirectory);

			List<Organization> correspondentOwners = correspondent.getOwners();
			generateOwnersFiles(organization, correspondentOwners, storageDirectory);
		}
	}

	/**
	 * Mirror of generateOwnersFiles that goes down through lowers instead of up through owners.
	 */
	private void generateLowersFiles(Organization organization, List<Organization> correspondents, File storageDirectory)
			throws Exception
	{
		for (Organization correspondent : correspondents)
		{
			generateOrganizationFiles(organization, correspondent, storageDirectory);

			List<Organization> correspondentLowers = correspondent.getLowers();
			generateLowersFiles(organization, correspondentLowers, storageDirectory);
		}
	}

	private void generateOrganizationFiles(Organization organization, Organization correspondent, File storageDirectory)
			throws Exception
	{
		Pattern pattern = getPattern(organization, correspondent);

		if (pattern == null)
		{
			return;
		}

		// Certificates always come from the original organization, never from the correspondent.
		List<Certificate> certificates = task.getOrganizationsCertificates().get(organization);

		if ((certificates == null) || (certificates.size() == 0))
		{
			return;
		}

		File correspondentDirectory = new File(storageDirectory, correspondent.getDirectoryName());
		if (!correspondentDirectory.exists())
		{
			correspondentDirectory.mkdirs();
		}

		File file = new File(correspondentDirectory, pattern.getFile());

		// Opened in append mode, so output from several organizations that share a correspondent
		// and pattern file builds up in one file.
		FileOutputStream fos = new FileOutputStream(file, true);
		try
		{
			PrintStream ps = new PrintStream(fos);
			try
			{
				Map<String, String> organizationDFP = task.getBeanFieldsDateFormatMap("regioncertexport.dateformat.organization.");
				Map<String, String> certificateDFP = task.getBeanFieldsDateFormatMap("regioncertexport.dateformat.certificate.");

				BeanSubstitutionResolver resolver = BeanSubstitutionResolver.getInstance();

				// Organization placeholders are resolved once, and each certificate then fills its
				// "Certificate." placeholders in that already-resolved text.
				String content = resolver.resolve(organization, "Organization.", pattern.getContent(), organizationDFP);

				Iterator<Certificate> iterator = certificates.iterator();
				while (iterator.hasNext())
				{
					Certificate certificate = iterator.next();
					String certificateContent = resolver.resolve(certificate, "Certificate.", content, certificateDFP);
					ps.print(certificateContent);
					// Line breaks go only between certificate blocks: three certificates give two
					// breaks and none after the last.
					if (iterator.hasNext())
					{
						ps.println();
					}
				}
			}
			finally
			{
				ps.close();
			}
		}
		finally
		{
			fos.close();
		}
	}

	/**
	 * Type is 1 for a personal organization and 0 otherwise. The first pattern matching type,
	 * owner level and correspondent level wins. Example: a personal organization at level 2
	 * writing for a level-1 correspondent needs a pattern with type 1, owner level 2 and
	 * correspondent level 1.
	 */
	private Pattern getPattern(Organization organization, Organization correspondent) throws Exception
	{
		List<Organization> personalOrganizations = task.getPersonalOrganizations();
		int type = (personalOrganizations != null && personalOrganizations.contains(organization)) ? 1 : 0;

		List<Pattern> patterns = task.getPatterns();
		for (Pattern pattern : patterns)
		{
			if (type == pattern.getType() &&
				(pattern.getOwnerLevel() == organization.getLevel()) &&
				(pattern.getCorrespondentLevel() == correspondent.getLevel()))
			{
				return pattern;
			}
		}

		return null;
	}
}
