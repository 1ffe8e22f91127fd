package com.priretec.courier.app;

import com.priretec.courier.action.handlers.IPrintActionOwner;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.courier.view.docview.ditable.IFinderFolderView;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.ITextEditActionAccess;

import java.util.List;

import javax.swing.Action;

/**
 * Описывает главное окно приложения.
 */
public interface IMainFrame extends IMultiDocActionAccess, IGatheringAccess, IPrintActionOwner, 
		ITextEditActionAccess, IFinderFolderView {
	/**
	 * Возвращает Action по имени.
	 * @param name  Имя действия.
	 * @return  Действие.
	 */
	public Action getAction(String name);
	/**
	 * Возвращает ActionList по имени.
	 * @param name  Имя списка действий.
	 * @return  Список действий.
	 */
	public ActionList getActionList(String name);
	/** Сохранить состояние приложения. */
	public void saveProgramState();
	/** Сохранить состояние. */
	public void saveState();
	/** Восстановить состояние. */
	public void restoreState();
	/** Формирование главной панели. */
	public void initMainPanel();
	/** Перезагрузка меню. */
	public void reloadMenu() throws Exception;
	/** Формирование меню. */
	public void initMenuBar();
	/** Формирование всплывающего меню. */
	public void initJPopupMenu();
	/** Инициализация главных менежеров. */
	public void initManagers() throws Exception;

    /**
     * Сеттер для организаций
     *
     * @param list  Список организаций.
     */
    public void setLocalOrgs(List<LocalOrg> list);
	/** Формирование действий типов документов. */
	public void setupDocTypeActions() throws Exception;
	/** Формирование меню словарей. */
	public void setupDictionaryMenu();
}
