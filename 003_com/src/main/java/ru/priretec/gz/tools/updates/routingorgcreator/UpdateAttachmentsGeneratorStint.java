/*
 * Writes text files for each organization being routed: the organization's data is rendered
 * through a pattern chosen by the target's abonent group and appended to a file in the target's
 * storage directory. Starting from each task organization, it writes to that organization's own
 * directory, then walks its owners, their owners and so on, writing the same organization's data
 * into every owner directory reached. Optional BeanShell scripts run before each write with the
 * target directory, group and system name. The filtered abonent group list is built once per
 * execute and consulted on every pattern lookup.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import bsh.EvalError;
import bsh.Interpreter;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.beans.BeanSubstitutionResolver;

class UpdateAttachmentsGeneratorStint extends AbstractStint {
	
	private RoutingTask task;
	
	private List<AbonentGroup> abonentGroups;
	
	// Local organizations share the empty kod, so owners are told apart by identity.
	private Set<Organization> writtenOwners = Collections.newSetFromMap(new IdentityHashMap<Organization, Boolean>());
	
	public UpdateAttachmentsGeneratorStint(RoutingTask task) {
		this.task = task;
	}

	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.UpdateAttachmentsGeneratorStint"), 0);
		
		List<Organization> organizations = task.getOrganizations();
		
		if (organizations == null || organizations.size() == 0) return;
		
		abonentGroups = getAbonentGroups();
		
		File storageDirectory = new File(task.getConfig().getProperty("routingorgcreator.storage.directory", "storage"));
		
		for(Organization organization : organizations) {
			
			generateOrganizationFiles(organization, organization, storageDirectory);
			
			List<Organization> correspondents = organization.getOwners();
			
			// Cleared for each top-level organization, so an owner is written once per
			// organization that reaches it, not once per run.
			writtenOwners.clear();
			generateFiles(organization, correspondents, storageDirectory);
		}
	}
	
	@Override
	public int totalStages() {
		return 1;
	}
	
	private void generateFiles(Organization organization, List<Organization> correspondents, File storageDirectory) throws Exception {
		 
		for(Organization correspondent : correspondents) {
			
			// add returns false for an owner object already visited for this organization, which
			// stops repeated writes through shared owners and endless recursion through owner
			// cycles.
			if (!writtenOwners.add(correspondent)) continue;
			
			generateOrganizationFiles(organization, correspondent, storageDirectory);
			
			List<Organization> correspondentCorrespondents = correspondent.getOwners();
			
			generateFiles(organization, correspondentCorrespondents, storageDirectory);
		
		}
	}
	
	private void generateOrganizationFiles(Organization organization, Organization correspondent, File storageDirectory) throws Exception {
		
		Pattern pattern = getPattern(correspondent);
				
		if (pattern == null) return;
		
		File correspondentDirectory = new File(storageDirectory, correspondent.getDirectoryName());
		if (!correspondentDirectory.exists()) correspondentDirectory.mkdirs();
		
		File headerBSH = new File(pattern.getHeaderBSH());
		// Both scripts run before the file is written and receive the organization's system name,
		// not the correspondent's, while dir is the correspondent's directory.
		evalBSH(headerBSH, correspondentDirectory, pattern.getAbonentGroup(), organization);
		File footerBSH = new File(pattern.getFooterBSH());
		evalBSH(footerBSH, correspondentDirectory, pattern.getAbonentGroup(), organization);
		
		File file = new File(correspondentDirectory, pattern.getFile());
		
		// Append mode means every organization routed to the same correspondent adds its header,
		// content and footer after the earlier ones in one shared file.
		FileWriter out = new FileWriter(file, true);
		try {
			PrintWriter pw = new PrintWriter(out);
			try {
				
				Map<String, String> organizationDFP = task.getBeanFieldsDateFormatMap("routingorgcreator.dateformat.organization.");
				BeanSubstitutionResolver resolver = BeanSubstitutionResolver.getInstance();
				
				String headerBody = pattern.getHeaderBody();
				if (headerBody != null) {
					// Organization fields are substituted under the Organization. prefix, using
					// the date format map read from properties starting with
					// routingorgcreator.dateformat.organization.; header and footer are optional,
					// the content is always written.
					String header = resolver.resolve(organization, "Organization.", headerBody, organizationDFP);
					pw.print(header);
				}
				
				String body = resolver.resolve(organization, "Organization.", pattern.getContent(), organizationDFP);
				pw.print(body);
				
				String footerBody = pattern.getFooterBody();
				if (footerBody != null) {
					String footer = resolver.resolve(organization, "Organization.", footerBody, organizationDFP);
					pw.print(footer);
				}
				
			} finally {
				pw.close();
			}
		} finally {
			out.close();
		}
	}
	
	private void evalBSH(File headerBSH, File correspondentDirectory, String abonentGroup, Organization organization) throws EvalError, IOException {
		// A missing script, or a path naming a directory, is skipped silently instead of failing
		// the stint.
		if (!headerBSH.exists() || !headerBSH.isFile()) return;
		
		Reader reader = new FileReader(headerBSH);
		try {
			Interpreter interpreter = new Interpreter();
			interpreter.set("dir", correspondentDirectory);
			interpreter.set("abonentGroup", abonentGroup);
			interpreter.set("systemName", organization.getSystemname());
			interpreter.eval(reader);
		} finally {
			reader.close();
		}
	}
	
	private List<AbonentGroup> getAbonentGroups() throws Exception {
		List<String> abonentGroupNames = task.getAbonentGroups();
		
		List<AbonentGroup> abonentGroups = Session.getCoreManager().getOrgManager().getAbonentGroups();
		
		Iterator<AbonentGroup> iterator = abonentGroups.iterator();
		while (iterator.hasNext()) {
			AbonentGroup abonentGroup = iterator.next();
			// Filters the org manager's list in place, keeping only groups whose names the task
			// lists; the task's name list must be set before execute.
			if (abonentGroupNames.contains(abonentGroup.getName())) continue;
			
			iterator.remove();
		}
		
		return abonentGroups;
	}
	
	private Pattern getPattern(Organization organization) throws Exception {
		List<Pattern> patterns = task.getPatterns();
		
		String abonentGroupName = getAbonentGroupName(organization);
		
		for (Pattern pattern : patterns) {
			// The first pattern for the matching group wins; with none, the correspondent gets no
			// files.
			if (!abonentGroupName.equals(pattern.getAbonentGroup())) continue;
			
			return pattern;
		}
		
		return null;
	}
	
	private String getAbonentGroupName(Organization organization) throws Exception {
		// Local organizations map to LOCALORG; others take the first filtered group holding an
		// external org with the same system name, else DEFAULT, so a system name absent from every
		// group is served only by a DEFAULT pattern.
		if (organization.isLocal()) return "LOCALORG";
		
		for (AbonentGroup abonentGroup : abonentGroups) {
			// External orgs are fetched from the org manager again on every call.
			List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
			for (ExternalOrg externalOrg : abonents) {
				if (!externalOrg.getSystemName().equals(organization.getSystemname())) continue;
				
				return abonentGroup.getName();
			}
		}
		
		return "DEFAULT";
	}
}
