/*
 * For each selected organization, creates a folder under storage and renders into it the first
 * pattern whose group fits the org's level, using bean substitution. It then zips the folder,
 * together with an optional additional directory, and copies an optional upgrade file next to it.
 * The organizations and patterns are read from the task when the stint is constructed. In save
 * this runs after BackupStint and ClearStint.
 */
package ru.priretec.gz.tools.updates.regionorgcreator;

import com.priretec.ui.MsgBox;
import com.priretec.util.CFile;
import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.archive.Zip;
import ru.priretec.gz.tools.util.beans.BeanSubstitutionResolver;

/**
 * Записывает информацию об абонентах в файлы
 * 
 *
 */
class OrganizationsSaverStint extends AbstractStint {
	/**
	 * Pattern group used for level-2 organizations.
	 */
	private static final String DEPARTMENT_ABONENT_GROUP = "DEPARTMENT"; //$NON-NLS-1$
	/**
	 * Pattern group used for level-3 organizations.
	 */
	private static final String SUBDEPARTMENT_ABONENT_GROUP = "SUBDEPARTMENT"; //$NON-NLS-1$
	
	private RegionOrgCreatorTask task;
	private List<Pattern> patterns;
	private List<Organization> organizations;
	
	/**
	 * Создает стинт, выполняющий сохранение информации об абонентах
	 * 
	 * @param task задача, в рамках которой происходит сохранение информации об абонентах
	 */
	public OrganizationsSaverStint(RegionOrgCreatorTask task) {
		this.task = task;
		// Captured at construction, so edits made in the component afterwards are not seen by this
		// stint.
		this.organizations = task.getOrganizations();
		this.patterns = task.getPatterns();
	}
	
	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.OrganizationsSaverStint"), 0); //$NON-NLS-1$
		
		File storageDirectory = new File(task.getConfig().getProperty("regionorgcreator.storage.directory", "storage")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// A null list writes nothing and leaves storage as ClearStint left it.
		if (organizations != null) {
			for (Organization organization : organizations) {
				generateOrganizationFile(storageDirectory, organization);
			}
		}
	}
	
	@Override
	public int totalStages() {
		return 1;
	}
	
	private void generateOrganizationFile(File storageDirectory, Organization organization) throws Exception {
		File organizationDirectory = new File(storageDirectory, organization.getDirectoryName());
		// The folder is created before the pattern lookup, so an org with no matching pattern
		// still gets an empty folder.
		organizationDirectory.mkdirs();
		
		Pattern pattern = getPattern(organization);
		// With no matching pattern, nothing is rendered, zipped or copied for this org.
		if (pattern == null) return;
		
		File file = new File(organizationDirectory, pattern.getFile());
		// Append is false, so an existing file is truncated.
		FileOutputStream fos = new FileOutputStream(file, false);
		
		try {
			PrintStream ps = new PrintStream(fos);
			
			try {
				// Date formats for the bean's fields come from config keys with this prefix.
				// Placeholders in the body use the "Organization." prefix.
				Map<String, String> organizationDFP = task.getBeanFieldsDateFormatMap("regionorgcreator.dateformat.organization."); //$NON-NLS-1$
				BeanSubstitutionResolver resolver = BeanSubstitutionResolver.getInstance();
				String body = resolver.resolve(organization, "Organization.", pattern.getBody(), organizationDFP); //$NON-NLS-1$
				ps.print(body);
			}
			finally {
				// Closing the PrintStream also closes fos. The outer finally still closes fos if
				// the PrintStream constructor throws.
				ps.close();
			}
		}
		finally {
			fos.close();
		}
		
		// The zip is built after the pattern file is written, so that file is included. The
		// upgrade file is copied afterwards and stays outside the archive.
		createZipFile(organizationDirectory);
		copyUpgradeFile(organizationDirectory);
	}
	
	private Pattern getPattern(Organization organization) throws Exception {
		for (Pattern pattern : patterns) {
			String abonentGroup = pattern.getAbonentGroup();
			int level = organization.getLevel();
			
			// The first pattern in list order wins. Level 1, which local orgs get, matches neither
			// group, so those orgs get null.
			if ((level == 2) && DEPARTMENT_ABONENT_GROUP.equals(abonentGroup)) {
				return pattern;
			}
			else if ((level == 3) && SUBDEPARTMENT_ABONENT_GROUP.equals(abonentGroup)) {
				return pattern;
			}
		}
		
		return null;
	}
	
	private File createZipFile(File directory) {
		try {
			File zipFile = new File(directory, task.getConfig().getProperty("regionorgcreator.zip.filename", "update.zip"));  //$NON-NLS-1$//$NON-NLS-2$
			// The listing is taken before the Zip is constructed, so a newly created archive does
			// not appear among its own entries.
			File[] files = directory.listFiles();
			String additionPath = task.getConfig().getProperty("regionorgcreator.additional.directory");  //$NON-NLS-1$
			File additionDirectory = (additionPath != null) ? new File(additionPath) : null;
			Zip zip = new Zip(zipFile);
			
			try {
				zip.zip(files, directory, true);
				
				// The additional directory is added only when it is configured, exists and is a
				// directory.
				if (additionDirectory != null && additionDirectory.exists() && additionDirectory.isDirectory()) {
					zip.zip(additionDirectory.listFiles(), additionDirectory);
				}
			}
			finally {
				zip.close();	
			}
			
			return zipFile;
		}
		catch (Exception e) {
			// Zip failures are shown in a dialog and swallowed. The method returns null, and the
			// caller goes on to the upgrade copy and the next org.
			MsgBox.showErrorMessage(e.getMessage(), e);
		}
		
		return null;
	}
	
	private File copyUpgradeFile(File directory) throws IOException {
		String upgradeFile = task.getConfig().getProperty("regionorgcreator.upgrade.file");  //$NON-NLS-1$
		// A missing property or a missing file skips the copy without any message.
		if (upgradeFile == null) return null;
		
		File from = new File(upgradeFile);
		if (!from.exists()) return null;
		
		// The copy keeps the source file's name inside the org folder.
		File to = new File(directory, from.getName());
		CFile.copyFile(from, to);		
		return to;
	}
}
