/*
 * Turns organizations' storage directories into "upgrade" documents in the repository obtained
 * from ManagerFactory. For each selected organization and, transitively, its owners and lowers, it
 * zips the directory plus an optional extra directory. It then copies in an optional upgrade file
 * and attaches both, addresses the document to the organization's system name, and files it in the
 * configured folder. The generated set exists only during execute and ensures each organization
 * gets at most one document per run, even when several selected organizations reach it. Local
 * organizations are skipped unless the config flag allows them.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.courier.ext.oapi.ContainerAttaches;
import com.priretec.courier.ext.oapi.ContainerDestinations;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.RepositoryDoc;
import com.priretec.ui.MsgBox;
import com.priretec.util.CFile;
import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.archive.Zip;

class UpdateDocumentsGeneratorStint extends AbstractStint
{

	private RegionCertExportTask task;

	private boolean generateLocalOrgDocument;

	private Repository repository;

	private RepositoryDoc repositoryDoc;

	private Folder folder;

	private Set<Organization> generated;

	public UpdateDocumentsGeneratorStint(RegionCertExportTask task)
	{
		this.task = task;

		// Boolean.valueOf(String) is true only for "true" in any case; anything else, including
		// the default, leaves local organizations skipped.
		generateLocalOrgDocument = Boolean.valueOf(task.getConfig().getProperty("regioncertexport.generate.localorg.document", "false"));
	}

	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.UpdateDocumentsGeneratorStint"), 0);

		List<Organization> organizations = task.getOrganizations();
		if ((organizations == null) || (organizations.size() == 0))
		{
			return;
		}

		// Fresh set each run, cleared again at the end, so no document is suppressed because of an
		// earlier run.
		generated = new HashSet<Organization>();

		String folderPath = task.getConfig().getProperty("regioncertexport.folder");

		ManagerFactory managerFactory = new ManagerFactory();

		repository = managerFactory.getRepository();
		repositoryDoc = repository.getDocs();
		folder = getFolder(folderPath);

		File storageDirectory = new File(task.getConfig().getProperty("regioncertexport.storage.directory", "storage"));

		for (Organization organization : organizations)
		{
			generateOrganizationUpdates(organization, storageDirectory);
			generateOwnerUpdates(organization, storageDirectory);
			generateLowerUpdates(organization, storageDirectory);
		}
		generated = null;
	}

	public int totalStages()
	{
		return 1;
	}

	/**
	 * An owner already in generated is skipped together with its own owners; a local owner that
	 * was not generated is still walked past.
	 */
	private void generateOwnerUpdates(Organization organization, File storageDirectory) throws Exception
	{
		List<Organization> owners = organization.getOwners();
		for (Organization owner : owners)
		{
			if (generated.contains(owner))
			{
				continue;
			}

			generateOrganizationUpdates(owner, storageDirectory);
			generateOwnerUpdates(owner, storageDirectory);
		}
	}

	private void generateLowerUpdates(Organization organization, File storageDirectory) throws Exception
	{
		List<Organization> lowers = organization.getLowers();
		for (Organization lower : lowers)
		{
			if (generated.contains(lower))
			{
				continue;
			}

			generateOrganizationUpdates(lower, storageDirectory);
			generateLowerUpdates(lower, storageDirectory);
		}
	}

	/**
	 * The local check comes before the generated check, so skipped local organizations never enter
	 * the set.
	 */
	private void generateOrganizationUpdates(Organization organization, File storageDirectory) throws Exception
	{
		if (!generateLocalOrgDocument && organization.isLocal())
		{
			return;
		}

		if (generated.contains(organization))
		{
			return;
		}
		// Marked before zipping, so if zipping fails the organization is not retried in this run.
		generated.add(organization);

		File organizationDirectory = new File(storageDirectory, organization.getDirectoryName());

		File zipFile = createZipFile(organizationDirectory);
		if (zipFile == null)
		{
			return;
		}
		// The upgrade file is copied after the zip is built, so this run's archive does not
		// contain it and it is attached separately.
		File upgradeFile = copyUpgradeFile(organizationDirectory);

		// The document is saved once empty and again after its attachments, destination and folder
		// are set.
		Document document = repositoryDoc.makeNewDocument("upgrade");
		document.save();

		setAttachments(document, organization, zipFile, upgradeFile);
		setDestinations(document, organization);

		document.getAttributes().setFolder(folder);
		document.save();
	}

	private void setAttachments(Document document, Organization organization, File zipFile, File upgradeFile)
			throws Exception
	{
		ContainerAttaches containerAttaches = document.getContent().getAttaches();
		Attach attach = containerAttaches.createAttach("BinaryFile\u0414\u0432\u043e\u0438\u0447\u043d\u044b\u0439 \u0444\u0430\u0439\u043b",
		                                               zipFile);
		attach.setProperty(AttachParams.FileName.name(), zipFile.getName());
		containerAttaches.add(attach);

		if (upgradeFile != null)
		{
			attach = containerAttaches.createAttach("BinaryFile\u0414\u0432\u043e\u0438\u0447\u043d\u044b\u0439 \u0444\u0430\u0439\u043b",
			                                        upgradeFile);
			attach.setProperty(AttachParams.FileName.name(), upgradeFile.getName());
			// Only the upgrade attachment carries the organization's system name as its comment.
			attach.setProperty(AttachParams.Comment.name(), organization.getSystemname());
			containerAttaches.add(attach);
		}
	}

	private void setDestinations(Document document, Organization organization) throws Exception
	{
		String systemName = organization.getSystemname();
		ContainerDestinations destinations = document.getDestinations();
		// The organization's system name is the document's only destination.
		destinations.add(systemName);
	}

	/**
	 * Any failure is shown in a message box and returned as null, so the caller skips that
	 * organization instead of aborting the whole run.
	 */
	private File createZipFile(File directory)
	{
		try
		{
			File zipFile = new File(directory, task.getConfig().getProperty("regioncertexport.zip.filename", "update.zip"));

			File[] files = directory.listFiles();
			String additionPath = task.getConfig().getProperty("regioncertexport.additional.directory");
			File additionDirectory = (additionPath == null) ? null : new File(additionPath);

			Zip zip = new Zip(zipFile);
			try
			{
				zip.zip(files, directory, true);
				// The extra directory is included only when it is configured, exists and is a
				// directory.
				if (additionDirectory != null && additionDirectory.exists() && additionDirectory.isDirectory())
				{
					zip.zip(additionDirectory.listFiles(), additionDirectory);
				}
			}
			finally
			{
				zip.close();
			}

			return zipFile;
		}
		catch (Exception e)
		{
			MsgBox.showErrorMessage(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns null when the property is unset or the source file is missing. Otherwise the copy
	 * keeps the source's file name inside the organization's directory.
	 */
	private File copyUpgradeFile(File directory) throws IOException
	{
		String upgradeFile = task.getConfig().getProperty("regioncertexport.upgrade.file");
		if (upgradeFile == null)
		{
			return null;
		}

		File from = new File(upgradeFile);
		if (!from.exists())
		{
			return null;
		}

		File to = new File(directory, from.getName());
		CFile.copyFile(from, to);

		return to;
	}

	/**
	 * Uses the root folder when its name equals the path, otherwise the resolved path, and falls
	 * back to the default folder when resolution returns null.
	 */
	private Folder getFolder(String path) throws Exception
	{
		Folder folder;

		folder = repository.getFolders().getRootFolder();
		if (folder.getName().equals(path))
		{
			return folder;
		}

		folder = repository.getFolders().resolvePath(path);
		return (folder == null) ? repository.getFolders().getDefaultFolder() : folder;
	}
}
