package com.priretec.ui.action;

import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.IStateable;
import com.priretec.util.ConfigProp;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Действие, инициирующее вызов другого действия из списка (ActionList). Другое
 * действие выбирается пользователем. При создании объекта передается список,
 * в котором хранятся действия. О других подробностях, смотри {@link ActionList}.
 * При выполнении будет вызвано "текущее действие". Текущим может стать
 * первое действие списка или действие, восстановленное из сохраненного
 * состояния либо установленное методом {@link #setCurrentAction}.
 * Вызов меню обеспечивается методом {@link #getPopupMenu}, который
 * вызывается от некоторой кнопки, с которой связано данное действие.
 * Список действий доступен по ключу {@link #ACTION_LIST}.
 */
public class MultiAction extends IconAction implements IStateable,
		ResponsibleAction {
	private static final long serialVersionUID = 5914576457665864040L;

	/**
	 * При помощи данной константы, можно получить список действий, связанный
	 * с данным классом, вызовом стандартного метода {@link IconAction#getValue}.
	 * см. {@link Action#getValue}. Список можно получить только после того,
	 * как список действий будет установлен с помощью метода
	 * {@link #setActionList}
	 */
	public static final String ACTION_LIST = "ActionList";

	/**
	 * Текущее действие
	 * @see #setCurrentAction
	 */
	protected Action currentAction;

	/**
	 * Список, содержащий действия и раскрывающийся в меню
	 */
	protected ActionList list;

	/**
	 * Признак запоминания текущего действия. Если значение истинно,
	 * {@link #setCurrentAction} меняет текущее действие, иначе вызов
	 * игнорируется
	 */
	protected boolean rememberCurrentAction = true;

	/**
	 * Базовый конструктор, инициализирующий имя и описание действия, вызова
	 * соответствующего конструктора
	 * {@link IconAction#IconAction(String, String)}
	 * @param name имя действия
	 * @param desc описание действия
	 */
	public MultiAction(String name, String desc) {
		super(name, desc);
	}

	/**
	 * Базовый конструктор, инициализирующий имя, описание и иконку действия, вызова
	 * соответствующего конструктора
	 * {@link IconAction#IconAction(String, String, String)}
	 * @param name имя действия
	 * @param desc описание действия
	 * @param iconFile имя файла ресурса с иконкой
	 */
	public MultiAction(String name, String desc, String iconFile) {
		super(name, desc, iconFile);
	}

	/**
	 * Базовый конструктор, инициализирующий имя, описание и иконку действия, вызова
	 * соответствующего конструктора
	 * {@link IconAction#IconAction(String, String, String, String)}
	 * @param name имя действия
	 * @param desc описание действия
	 * @param icondir папка, содержащая иконку
	 * @param iconFile имя файла иконки
	 */
	public MultiAction(String name, String desc, String icondir, String iconFile) {
		super(name, desc, icondir, iconFile);
	}

	/**
	 * Конструктор, инициализирующий имя, описание и список действий,
	 * вызова {@link IconAction#IconAction(String, String)}
	 * @param name имя действия
	 * @param desc описание действия
	 * @param actionList список действий
	 */
	public MultiAction(String name, String desc, ActionList actionList) {
		super(name, desc);
		setActionList(actionList);
	}

	/**
	 * Конструктор, инициализирующий имя, описание, иконку и список действий,
	 * вызова {@link IconAction#IconAction(String, String, String)}
	 * @param name имя действия
	 * @param desc описание действия
	 * @param iconFile имя файла ресурса с иконкой
	 * @param actionList список действий
	 */
	public MultiAction(String name, String desc, String iconFile,
			ActionList actionList) {
		super(name, desc, iconFile);
		setActionList(actionList);
	}

	/**
	 * Конструктор, инициализирующий имя, описание, иконку и список действий,
	 * вызова {@link IconAction#IconAction(String, String, String, String)}
	 * @param name имя действия
	 * @param desc описание действия
	 * @param icondir папка, содержащая иконку
	 * @param iconFile имя файла иконки
	 * @param actionList список действий
	 */
	public MultiAction(String name, String desc, String icondir,
			String iconFile, ActionList actionList) {
		super(name, desc, icondir, iconFile);
		setActionList(actionList);
	}

	/**
	 * Выполнение "действия по умолчанию". При этом происходит вызов метода
	 * {@link Action#actionPerformed} у текущего действия, если оно задано.
	 */
	public void actionPerformed(ActionEvent evt) {
		// With no current action the event is dropped.
		if (currentAction != null)
			currentAction.actionPerformed(evt);
	}

	/**
	 * Установка текущего действия, которое будет запомнено, если
	 * {@link #rememberCurrentAction} истинно.
	 * @param action текущее действие
	 */
	public void setCurrentAction(Action action) {
		// While this flag is false, setActionList and restoreState cannot change the current
		// action either, because both go through here.
		if (rememberCurrentAction)
			currentAction = action;
	}

	/**
	 * Установка признака запоминания текущего действия. Если значение
	 * ложно, {@link #setCurrentAction} не меняет текущее действие
	 * @param value признак запоминания
	 */
	public void setRememberCurrentAction(boolean value) {
		rememberCurrentAction = value;
	}

	/**
	 * После вызова метода родительского класса, происходит вызов метода
	 * {@link ActionList#setEnabled} для активизации всех действий из списка.
	 */
	public void setEnabled(boolean newValue) {
		super.setEnabled(newValue);
		// The list is null until setActionList is called with one.
		if (list != null)
			list.setEnabled(newValue);
	}

	/**
	 * @see com.priretec.ui.action.ResponsibleAction#syncEnabled
	 */
	public void syncEnabled() {
		if (list != null)
			list.syncEnabled();
	}

	/**
	 * Получение списка действий
	 * @return список действий или null, если список действий не был установлен
	 * при создании или с помощью метода {@link #setActionList}
	 */
	public ActionList getActionList() {
		return list;
	}

	/**
	 * Установка списка действий
	 * @param actionList список действий
	 */
	public void setActionList(ActionList actionList) {
		list = actionList;
		// putValue notifies property listeners of ACTION_LIST; MultiActionMenu rebuilds its items
		// on that.
		putValue(ACTION_LIST, list);
		if (list != null && !list.isEmpty())
			setCurrentAction(list.getActions().next());
		else {
			setCurrentAction(null);
		}
	}

	/**
	 * Создание всплывающего меню {@link AdvancedPopupMenu}, заполненного
	 * действиями из списка
	 * @return всплывающее меню
	 */
	public JPopupMenu getPopupMenu() {
		// The menu title is taken from the NAME value at the time of the call.
		JPopupMenu menu = new AdvancedPopupMenu((String) getValue(NAME));
		if (list != null)
			list.addToPopupMenu(menu);
		return menu;
	}

	public void saveState(Properties prop, String part) {
		if (list == null)
			return;
		// Stores the index of the current action, or -1 when it is null or not in the list;
		// restoreState turns -1 back into 0.
		prop.put(part + ".current", "" + list.getActionList().indexOf(currentAction));
	}

	public void restoreState(Properties prop, String part) {
		if (list == null)
			return;

		List<?> actionList = list.getActionList();
		// With an empty list the current action is left unchanged.
		if (!actionList.isEmpty()) {
			// A missing key gives 0; any index outside 0..size-1 falls back to the first action,
			// so a stored 5 with 3 actions selects action 0.
			int i = ConfigProp.getProperty(prop, part + ".current", 0);
			if (i < 0 || i >= actionList.size())
				i = 0;
			setCurrentAction((Action) actionList.get(i));
		}
	}
}
