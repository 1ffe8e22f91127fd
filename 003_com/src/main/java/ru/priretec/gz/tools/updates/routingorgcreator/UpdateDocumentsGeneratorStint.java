/*
 * Turns each organization's storage directory into an upgrade document in the repository: the
 * directory is zipped, an optional upgrade file is copied alongside, and a new upgrade document
 * carrying them as attachments is addressed to the organization's system name and filed into a
 * configured folder. Organizations are processed depth first, owners before the organization
 * itself, and a set kept for the whole run stops any organization from getting a second document.
 * Repository handles and the target folder are looked up once per execute and reused for every
 * document.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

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

class UpdateDocumentsGeneratorStint extends AbstractStint {
	
	private RoutingTask task;
	
	private boolean generateLocalOrgDocument;
	
	private Repository repository;
	
	private RepositoryDoc repositoryDoc;
	
	private Folder folder;
	
	private Set<Organization> generated;

	public UpdateDocumentsGeneratorStint(RoutingTask task) {
		this.task = task;
		
		// Parsed once at construction; any value other than true, ignoring case, leaves local
		// organizations without documents.
		generateLocalOrgDocument = Boolean.valueOf(task.getConfig().getProperty("routingorgcreator.generate.localorg.document", "false"));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.UpdateDocumentsGeneratorStint"), 0);
		
		List<Organization> organizations = task.getOrganizations();
		
		if (organizations == null || organizations.size() == 0) return;
		
		generated = new HashSet<Organization>();
		
		String folderPath = task.getConfig().getProperty("routingorgcreator.folder");
		
		ManagerFactory managerFactory = new ManagerFactory();
		repository = managerFactory.getRepository();
		repositoryDoc = repository.getDocs();
		folder = getFolder(folderPath);
		
		File storageDirectory = new File(task.getConfig().getProperty("routingorgcreator.storage.directory", "storage"));
		
		for (Organization organization : organizations) {
			generateUpdates(organization, storageDirectory);
		}
		
		// Released after the run; the next execute creates a fresh set.
		generated = null;
	}
	
	@Override
	public int totalStages() {
		return 1;
	}
	
	private void generateUpdates(Organization organization, File storageDirectory) throws Exception {
		
		List<Organization> owners = organization.getOwners();
		
		for(Organization owner : owners) {
			// Owners that already have a document are not descended into, and the organization
			// itself is handled only after all its owners.
			if (generated.contains(owner)) continue;
			generateUpdates(owner, storageDirectory);
		}
		
		generateOrganizationUpdates(organization, storageDirectory);
	}
	
	private void generateOrganizationUpdates(Organization organization, File storageDirectory) throws Exception {
		// Local organizations are turned away before being added to the set, so this check repeats
		// each time one is reached.
		if (!generateLocalOrgDocument && organization.isLocal()) return;
		if (generated.contains(organization)) return;
		
		// Recorded before the zip is attempted, so an organization whose archive fails is not
		// tried again later in the run.
		generated.add(organization);
		
		File organizationDirectory = new File(storageDirectory, organization.getDirectoryName());
		
		File zipFile = createZipFile(organizationDirectory);
		// createZipFile has already shown the error, so the organization is left without a
		// document.
		if (zipFile == null) return;
		
		// Copied after zipping, so the upgrade file is attached on its own and is not in the
		// listing this archive was built from.
		File upgradeFile = copyUpgradeFile(organizationDirectory);
		
		Document document = repositoryDoc.makeNewDocument("upgrade");
		// Saved once before attachments, destinations and folder are set, then saved again with
		// them.
		document.save();
		
		setAttachments(document, organization, zipFile, upgradeFile);
		setDestinations(document, organization);
		document.getAttributes().setFolder(folder);
		document.save();
	}
	
	private void setAttachments(Document document, Organization organization, File zipFile, File upgradeFile) throws Exception {
		ContainerAttaches containerAttaches = document.getContent().getAttaches();
		
		Attach attach = containerAttaches.createAttach("BinaryFile\u0414\u0432\u043e\u0438\u0447\u043d\u044b\u0439 \u0444\u0430\u0439\u043b", zipFile);
		attach.setProperty(AttachParams.FileName.name(), zipFile.getName());
		containerAttaches.add(attach);
		
		if (upgradeFile != null) {
			attach = containerAttaches.createAttach("BinaryFile\u0414\u0432\u043e\u0438\u0447\u043d\u044b\u0439 \u0444\u0430\u0439\u043b", upgradeFile);
			attach.setProperty(AttachParams.FileName.name(), upgradeFile.getName());
			// Only the upgrade attachment carries the system name as its comment.
			attach.setProperty(AttachParams.Comment.name(), organization.getSystemname());
			containerAttaches.add(attach);
		}
	}
	
	private void setDestinations(Document document, Organization organization) throws Exception {
		String systemName = organization.getSystemname();
		ContainerDestinations destinations = document.getDestinations();
		destinations.add(systemName);
	}
	
	private File createZipFile(File directory) {
		try {
		
			File zipFile = new File(directory, task.getConfig().getProperty("routingorgcreator.zip.filename", "update.zip"));
			
			// The listing is taken before the archive is opened and includes every entry of the
			// directory, subdirectories too.
			File[] files = directory.listFiles();
			
			// the additional directory is optional
			String additionalPath = task.getConfig().getProperty("routingorgcreator.additional.directory");
			File additionDirectory = additionalPath == null ? null : new File(additionalPath);
			
			Zip zip = new Zip(zipFile);
			try {
				zip.zip(files, directory, true);
				if (additionDirectory != null && additionDirectory.exists() && additionDirectory.isDirectory()) {
					zip.zip(additionDirectory.listFiles(), additionDirectory);
				}
			} finally {
				zip.close();
			}
			
			return zipFile;
		} catch(Exception e) {
			// Any failure is shown to the user and becomes a null result instead of propagating.
			MsgBox.showErrorMessage(e.getMessage(), e);
		}
		return null;
	}
	
	private File copyUpgradeFile(File directory) throws IOException {
		String upgradeFile = task.getConfig().getProperty("routingorgcreator.upgrade.file");
		// With the property unset, or a path that does not exist, no upgrade file is attached.
		if (upgradeFile == null) return null;
		
		File from = new File(upgradeFile);
		if (!from.exists()) return null;
		
		File to = new File(directory, from.getName());
		
		CFile.copyFile(from, to);
		
		return to;
	}
	
	private Folder getFolder(String path) throws Exception {
		Folder folder = repository.getFolders().getRootFolder();
		// A path equal to the root folder's name selects the root; a path that does not resolve
		// falls back to the default folder.
		if (folder.getName().equals(path)) return folder;
		folder = repository.getFolders().resolvePath(path);
		return folder == null ? repository.getFolders().getDefaultFolder() : folder;
	}

}
