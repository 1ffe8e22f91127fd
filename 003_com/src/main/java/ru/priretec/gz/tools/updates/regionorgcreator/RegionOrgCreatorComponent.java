package ru.priretec.gz.tools.updates.regionorgcreator;

import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.action.ActionList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;

import ru.priretec.gz.tools.beans.SelectiveBeanListEditView;
import ru.priretec.gz.tools.updates.beans.Organization;

/**
 * Компонент, предназначенный для редактирования
 * списка абонентов
 * 
 *
 */
class RegionOrgCreatorComponent extends JPanel implements IStateable {
	private SelectiveBeanListEditView<Organization> selectiveBeanListEditView = new SelectiveBeanListEditView<Organization>(Organization.class);
	/**
	 * Field initializers run before the constructor body, so the toolbar exists when the actions
	 * are added to it.
	 */
	private IconToolBar bar = createToolBar();
	
	/**
	 * Создает компонент, предназначенный для редактирования
	 * списка абонентов
	 * 
	 * @throws Exception исключение, возникшее во время
	 * создания графического конечного интерфейса 
	 */
	public RegionOrgCreatorComponent() throws Exception {
		super(new GridBagLayout());
		
		ActionList actions = selectiveBeanListEditView.getActionList();
		actions.addToToolBar(bar);
		
		// Three rows: the toolbar in row 0, the list in row 1, and the count panel in row 2.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		
		add(bar, constraints);
		
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		// Only the list row has non-zero weights, so all extra space goes to the list.
		constraints.weightx = 1.0D;
		constraints.weighty = 1.0D;
		
		add(selectiveBeanListEditView, constraints);
		
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 2;
		// The weights and fill are reset to the defaults. Otherwise the count panel would take the
		// values set for the list row.
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		
		add(selectiveBeanListEditView.getCountPanel(), constraints);
	}
	
	@Override
	public void setEnabled(boolean b) {
		// Swing does not pass the enabled state down to children. The list and the toolbar have to
		// be switched explicitly.
		super.setEnabled(b);
		selectiveBeanListEditView.setEnabled(b);
		bar.setEnabled(b);
	}
	
	@Override
	public void restoreState(Properties prop, String part) {
		// The suffix gives the list view its own set of keys under the component's prefix. It must
		// match the suffix used in saveState.
		selectiveBeanListEditView.restoreState(prop, part + ".SelectiveBeanListEditView");  //$NON-NLS-1$
	}
	
	@Override
	public void saveState(Properties prop, String part) {
		selectiveBeanListEditView.saveState(prop, part + ".SelectiveBeanListEditView");  //$NON-NLS-1$
	}
	
	/**
	 * Возвращает список абонентов
	 * 
	 * @return список абонентов
	 */
	public List<Organization> getOrganizations() {
		return selectiveBeanListEditView.getBeans();
	}
	
	/**
	 * Устанавливает список абонентов
	 * 
	 * @param organizations список абонентов
	 */
	public void setOrganizations(List<Organization> organizations) {
		selectiveBeanListEditView.setBeans(organizations);
	}
	
	/**
	 * Возвращает список доступных абонетов
	 * (организаций, которые можно выбрать, чтобы
	 * добавить в список абонентов)
	 * 
	 * @return список доступных абонентов
	 */
	public List<Organization> getAvailableOrganizations() {
		return selectiveBeanListEditView.getAvailableBeans();
	}
	
	/**
	 * Устанавливает список доступных абонентов
	 * (организаций, которые можно выбрать, чтобы
	 * добавить в список абонентов)
	 * 
	 * @param availableOrganizations список доступных абонентов
	 */
	public void setAvailableOrganizations(List<Organization> availableOrganizations) {
		selectiveBeanListEditView.setAvailableBeans(availableOrganizations);
	}
	
	private IconToolBar createToolBar() {
		IconToolBar bar = new IconToolBar();
		bar.setFloatable(false);
		bar.setLargeIcons(false);
		
		return bar;
	}
}
