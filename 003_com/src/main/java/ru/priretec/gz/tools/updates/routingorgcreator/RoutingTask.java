/*
 * Routing task that wires its load, state, save and clear operations to stint groups run through
 * the shared StintExecutor, and holds the data those stints exchange. The organization lists live
 * on the RoutingComponent given to the superclass and are reached by casting component, while
 * patterns and abonent group names are kept in fields on the task. Each stint receives the task
 * itself, so one stint can fill lists that later generator and saver stints read.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

import com.priretec.util.startup.StintGroup;

import java.util.List;
import java.util.Properties;

import ru.priretec.gz.tools.updates.Task;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.ui.StintExecutor;

public class RoutingTask extends Task {
	
	/**
	 * Null until setPatterns is called; the attachment generator reads it to pick a pattern for
	 * each abonent group.
	 */
	private List<Pattern> patterns;
	
	private List<String> abonentGroups;
	
	public RoutingTask(Properties config) throws Exception {
		super(
				config,
				Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.RoutingTask.title"),
				Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.RoutingTask.tooltip"),
				null,
				new RoutingComponent()
		);
	}

	@Override
	public void load() throws Exception {
		StintGroup group = new StintGroup();
		group.addStint(new AvailableOrganizationsLoaderStint(this));
		group.addStint(new PatternsLoaderStint(this));
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	@Override
	public void loadState() throws Exception {
		StintGroup group = new StintGroup();
		group.addStint(new OrganizationsLoaderStint(this));
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	@Override
	public void save() throws Exception {
		// A disabled task backs up, clears and generates nothing.
		if (!enabled) return;
		
		StintGroup group = new StintGroup();
		// Backup and clear are added ahead of the generators, and attachments ahead of documents,
		// because the document stint zips the files that the attachment stint writes into each
		// organization's storage directory.
		group.addStint(new BackupStint(this));
		group.addStint(new ClearStint(this));
		group.addStint(new UpdateAttachmentsGeneratorStint(this));
		group.addStint(new UpdateDocumentsGeneratorStint(this));
		group.addStint(new OrganizationsSaverStint(this));
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	@Override
	public void saveState() throws Exception {
		StintGroup group = new StintGroup();
		group.addStint(new OrganizationsSaverStint(this));
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}

	@Override
	public void clear() throws Exception {
		StintGroup group = new StintGroup();
		group.addStint(new BackupStint(this));
		group.addStint(new ClearStint(this));
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}
	
	/**
	 * Scans the available list linearly and returns the first organization whose kod and system
	 * name both match, or null; both arguments must be non-null because equals is called on them.
	 */
	public Organization findAvailableOrganization(String systemName, String kod) {
		List<Organization> availableOrganizations = getAvailableOrganizations();
		for (Organization o : availableOrganizations) {
			if (kod.equals(o.getKod()) && systemName.equals(o.getSystemname())) {
				return o;
			}
		}
		return null;
	}
	
	public List<Organization> getAvailableOrganizations() {
		// The cast relies on the component being the RoutingComponent created in the constructor.
		return ((RoutingComponent) component).getAvailableOrganizations();
	}
	
	public void setAvailableOrganizations(List<Organization> availableOrganizations) {
		((RoutingComponent) component).setAvailableOrganizations(availableOrganizations);
	}
	
	public List<Organization> getOrganizations() {
		return ((RoutingComponent) component).getOrganizations();
	}
	
	public void setOrganizations(List<Organization> organizations) {
		((RoutingComponent) component).setOrganizations(organizations);
	}

	public List<Pattern> getPatterns() {
		return patterns;
	}

	public void setPatterns(List<Pattern> patterns) {
		this.patterns = patterns;
	}

	public List<String> getAbonentGroups() {
		return abonentGroups;
	}

	public void setAbonentGroups(List<String> abonentGroups) {
		this.abonentGroups = abonentGroups;
	}
}
