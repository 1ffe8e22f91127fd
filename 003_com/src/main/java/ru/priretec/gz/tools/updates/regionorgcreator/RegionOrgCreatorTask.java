package ru.priretec.gz.tools.updates.regionorgcreator;

import com.priretec.util.startup.StintGroup;

import java.util.List;
import java.util.Properties;

import ru.priretec.gz.tools.updates.Task;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;
import ru.priretec.gz.tools.util.ui.StintExecutor;

/**
 * Задача, предназначенная для генерации обновлений,
 * которые затем распихаются по организациям
 * 
 *
 */
public class RegionOrgCreatorTask extends Task {
	private List<Pattern> patterns;
	
	/**
	 * Создает задачу, предназначенная для генерации обновлений,
	 * которые затем распихаются по организациям
	 * 
	 * @param config конфигурационные свойства задачи
	 * 
	 * @throws Exception исключение, возникшее во время построения
	 * графического конечного интерфейса для задачи 
	 */
	public RegionOrgCreatorTask(Properties config) throws Exception {
		super(
				config, 
				Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.RegionOrgCreatorTask.title"),  //$NON-NLS-1$
				Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.RegionOrgCreatorTask.tooltip"),  //$NON-NLS-1$
				null, 
				new RegionOrgCreatorComponent());
	}
	
	@Override
	public void load() throws Exception {
		// Organizations load before patterns. The two stints do not depend on each other.
		StintGroup group = new StintGroup();
		group.addStint(new OrganizationsLoaderStint(this));
		group.addStint(new PatternLoaderStint(this));
		
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}
	
	@Override
	public void loadState() throws Exception { }
	
	@Override
	public void save() throws Exception {
		// A disabled task writes nothing, not even a backup.
		if (!enabled) return;
		
		StintGroup group = new StintGroup();
		// The order matters. The backup preserves the old storage before it is cleared, and
		// clearing removes folders of organizations no longer in the list. If the backup fails,
		// the storage is left as it was.
		group.addStint(new BackupStint(this));
		group.addStint(new ClearStint(this));
		// The saver reads the organizations and patterns here, when it is created, not when it
		// runs.
		group.addStint(new OrganizationsSaverStint(this));
		
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}
	
	@Override
	public void saveState() throws Exception { }
	
	/**
	 * Unlike save, this runs even when the task is disabled. It leaves only a backup and an empty
	 * storage.
	 */
	@Override
	public void clear() throws Exception {
		StintGroup group = new StintGroup();
		group.addStint(new BackupStint(this));
		group.addStint(new ClearStint(this));
		
		StintExecutor executor = StintExecutor.getInstance();
		executor.execute(group);
	}
	
	/**
	 * Возвращает список доступных абонентов (организаций, которые можно выбрать,
	 * чтобы добавить в список абонентов)
	 * 
	 * @return список доступных абонентов
	 */
	public List<Organization> getAvailableOrganizations() {
		// The component is always the RegionOrgCreatorComponent given to the super constructor.
		return ((RegionOrgCreatorComponent)component).getAvailableOrganizations();
	}
	
	/**
	 * Утанавливает список доступных абонентов
	 * (организаций, которые можно выбрать,
	 * чтобы добавить в список абонентов)
	 * 
	 * @param availableOrganizations список доступных абонентов
	 */
	public void setAvailableOrganizations(List<Organization> availableOrganizations) {
		((RegionOrgCreatorComponent)component).setAvailableOrganizations(availableOrganizations);
	}
	
	/**
	 * Возвращает список шаблонов описания абонентов
	 * 
	 * @return список шаблонов описания абонентов
	 */
	public List<Pattern> getPatterns() {
		return patterns;
	}
	
	/**
	 * Устанавливает список шаблонов описания абонентов
	 * 
	 * @param patterns список шаблонов описания абонентов
	 */
	public void setPatterns(List<Pattern> patterns) {
		this.patterns = patterns;
	}
	
	/**
	 * Возвращает список абонентов, для которых генерируются
	 * обновления
	 * 
	 * @return список абонентов, для которых генерируется
	 * обновление
	 */
	public List<Organization> getOrganizations() {
		return ((RegionOrgCreatorComponent)component).getOrganizations();
	}
	
	/**
	 * Устанавливает список абонентов, для которых
	 * генерируется обновление
	 * 
	 * @param organizations список абонентов, для которых
	 * генерируется обновление
	 */	
	public void setOrganizations(List<Organization> organizations) {
		((RegionOrgCreatorComponent)component).setOrganizations(organizations);
	}
}
