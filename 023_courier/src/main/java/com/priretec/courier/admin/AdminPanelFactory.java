package com.priretec.courier.admin;

import com.priretec.ui.tab.IChangeComponent;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Фабрика для предоставления доступа к панели интерфейса администрирования, а также обеспечения последующей
 * обработки логически связанных с ней действий.
 */
public interface AdminPanelFactory
{
	/**
	 * Возвращает имя, под которым будет показана панель.
	 * 
	 * @return имя панели
	 */
	String getTitle();

	/**
	 * Возвращает подсказку для панели.
	 * 
	 * @return подсказка
	 */
	String getTooltip();

	/**
	 * Возвращает уникальный идентификатор темы справочной системы, соответствующей данной панели.
	 * 
	 * @return уникальный идентификатор темы
	 */
	String getHelpID();

	/**
	 * Возвращает иконку, которой будет помечена панель.
	 * 
	 * @return иконка
	 */
	Icon getIcon();

	/**
	 * Предоставляет доступ к интерфейсу администрирования.
	 * 
	 * @param changeDlg слушатель, ожидающий пока юзер не меняет события, в результате которых фабрика(класс
	 *        реализующий интерфейс AdminPanelFactory) должна дать разрешение на возможность смены панели, иначе
	 *        смена панели блокируется
	 * @return компонент представления
	 * @throws Exception
	 */
	Component getPanel(IChangeComponent changeDlg) throws Exception;
	
	/**
	 * Загружает данные фабрики.
	 * @throws Exception
	 */
	void loadData() throws Exception;
	
	/**
	 * Регистрирует компонент, обеспечивающий слушание собственых изменений фабрики
	 * @param panel компонент
	 */
	void registerPropertyChangeListener(Component panel);
}
