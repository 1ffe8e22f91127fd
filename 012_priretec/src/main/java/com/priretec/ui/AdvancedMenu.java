package com.priretec.ui;

import com.priretec.ui.action.MultiAction;
import com.priretec.ui.action.MultiActionMenu;
import com.priretec.ui.help.HelpManager;

import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Замена JMenu - переделывает элементы подменю, как AdvancedPopupMenu, и
 * ведёт группу переключателей (radio), каждый из которых связан с объектом.
 * 
 * @see AdvancedPopupMenu
 */
public class AdvancedMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	/** Переключатель -> его объект, в порядке добавления. */
	private Map<JRadioButtonMenuItem, Object> items;

	public AdvancedMenu() {
		super();
	}

	public AdvancedMenu(String s) {
		super(s);
	}

	public AdvancedMenu(Action a) {
		super(a);
	}

	/**
	 * A MultiAction gets its own submenu item. Other actions keep the default item and their
	 * accelerator key. Every item gets the action's HelpID for help lookup.
	 */
	protected JMenuItem createActionComponent(Action a) {
		JMenuItem result;
		if (a instanceof MultiAction) {
			result = new MultiActionMenu((MultiAction) a);
		} else {
			result = super.createActionComponent(a);
			result.setAccelerator((KeyStroke) a.getValue(Action.ACCELERATOR_KEY));
		}
		HelpManager.setHelpIDString(result, (String) a.getValue("HelpID"));
		return result;
	}

	/**
	 * Заменяет переключатели меню новыми: по одному на элемент списка (текст -
	 * toString элемента), в одной группе; выбран переключатель текущего
	 * элемента. Прочие пункты меню остаются.
	 * 
	 * @param list объекты переключателей
	 * @param current выбранный объект
	 * @param listener слушатель выбора, добавляется к каждому переключателю
	 */
	public void setRadioMenuItems(List list, Object current, ItemListener listener) {
		if (items != null) {
			for (Iterator<JRadioButtonMenuItem> it = items.keySet().iterator(); it.hasNext();) {
				JRadioButtonMenuItem item = it.next();
				item.removeItemListener(listener);
				remove(item);
			}
		}
		items = new LinkedHashMap<JRadioButtonMenuItem, Object>();
		ButtonGroup group = new ButtonGroup();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object o = it.next();
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(String.valueOf(o));
			group.add(item);
			add(item);
			items.put(item, o);
			// Selected before the listener is attached, so setting up fires no choice.
			item.setSelected(o == current || (o != null && o.equals(current)));
			if (listener != null) {
				item.addItemListener(listener);
			}
		}
	}

	/**
	 * @return переключатели и их объекты, или null, если переключателей не задавали.
	 */
	public Map<JRadioButtonMenuItem, Object> getItems() {
		return items;
	}
}
