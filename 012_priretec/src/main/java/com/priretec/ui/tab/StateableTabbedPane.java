package com.priretec.ui.tab;

import com.priretec.ui.IStateable;
import com.priretec.ui.StateableHolder;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class StateableTabbedPane extends JTabbedPane implements IStateable {
	protected StateableHolder stHolder = new StateableHolder();

	
	/**
	 * Every JTabbedPane addTab variant ends here, so each added tab is considered for state
	 * saving.
	 */
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		// The tab is still inserted, but a tab without a title is never registered for state.
		if (title == null) return;
		
		IStateable s = null;
		if (component instanceof IStateable) {
			s = (IStateable) component;
		} else if (component instanceof JScrollPane) {
			Component view = ((JScrollPane) component).getViewport().getView();
			if (view instanceof IStateable) {
				s = (IStateable) view;
			}
		}
		if (s != null) {
			// The key is "." plus the tab title, matching the ".<tab name>.<field>" form described
			// below.
			stHolder.registryStateable(s, "." + title);
		}
	}
	
    public void setVisible(boolean v) {
		// The selected tab is shown or hidden before the pane itself.
		Component selected = getSelectedComponent();
		if (selected != null) {
			selected.setVisible(v);
		}
        super.setVisible(v);
	}

	/**
	 * Сохраняет состояние фрейма в файл.
	 * имя файла должно иметь структуру:
	 *	для фреймов: <Имя компонента>.<Наименование вкладки>.<Имя поля>
	 *  для вкладок: .<Наименование вкладки>.<Имя поля>
	 *
	 * @param prop файл свойств
	 * @param part часть структуры имени
	 */
	public void saveState(Properties prop, String part) {
		stHolder.saveState(prop, part);
	}
	
	/**
	 * Восстанавливает состояние фрейма из файла.
	 * имя файла должно иметь структуру:
	 *	для фреймов: <Имя компонента>.<Наименование вкладки>.<Имя поля>
	 *  для вкладок: .<Наименование вкладки>.<Имя поля>
	 *
	 * @param prop файл свойств
	 * @param part часть структуры имени
	 */
	public void restoreState(Properties prop, String part) {
		stHolder.restoreState(prop, part);
	}
}
