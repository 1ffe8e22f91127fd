package com.priretec.courier.exchange.keyexport;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Интерфейс, который должен быть реализован классом плагина к системе экспорта ключей.
 *
 */
public interface IKeyExport
{
	/**
	 * Ключ в контейнере параметров.
	 * Описание: Ключи для подписи (List)
	 */
	public static final String SIGN_KEYS = "signKeys";
	
	/**
	 * Ключ в контейнере параметров.
	 * Описание: Ключи для шифрования
	 */
	public static final String CIPHER_KEYS = "cipherKeys";
	
	
	/**
	 * Иниицализация класса.
	 *
	 * @param config Конфигурационные данные для компонента.
	 */
	public void init(Element config) throws Exception;
	
	
	/**
	 * Задает локальную организацию (из списка всех локальных организаций того пользователя,
	 * который запустил процесс эксопрта ключей), ключи которой будут использоваться в качестве
	 * ключей для "подписи".
	 *
	 * @param org Локальная организация
	 */
	public void setLocalOrg(LocalOrg org);
	
	
	/**
	 * Задает множество параметров, используемых плоугином для управления своей работой.
	 */
	public void setParameters(Map params);
	
	
	/**
	 * Возращает множество параметров, используемых плоугином для управления своей работой.
	 */
	public Map getParameters();
	
	
	/**
	 * Делает все процедуры, относящиеся к выбранному компоненту для использования его
	 * по назначению.
	 *
	 * @param ind Индикатор выполнения операции.
	 * @param export Путь к файлу экспорта ключей.
	 *
	 * @throws Exception the exception
	 */
	public void execute(IProgressIndicator ind, List export) throws Exception;
}
