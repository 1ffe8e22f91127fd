package com.priretec.mns.formatchecker.intf;

import com.priretec.mns.formatchecker.MNSFormatCache;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Описание формата МНС для определенной версии, вида документа и т п
 */
public interface IMNSDocSchema {

	/**
	 * Дата окончания действия
	 */
	public Date getFinish();

	/**
	 * Код формы по КНД
	 */
	public String getKnd();

	/** Кэш описаний форматов */
	public MNSFormatCache getSchemaCache();

	/** Вернуть дату, с которой действительно описание */
	public Date getStart();

	/** Вернуть версию описания */
	public String getVersion();

	/** Загружено ли описание */
	public boolean isLoaded();

	/**
	 * Прочитать и загрузить описание
	 */
	public void loadDescription() throws Exception;

	/**
	 * Вернуть корневую главу. Глава - это крупнейшая структурная единица
	 * формата МНС
	 * 
	 * @see IChapter
	 */
	public IChapter getRootChapter();

	/**
	 * Получить хранилище блоков с реквизитами
	 */
	public Map<String, IRequisiteBlock> getReqBlockMap();

	/**
	 * Вернуть блок реквизитов по любому из реквизитов
	 */
	public IRequisiteBlock getBlockForRequisite(String name);

	/**
	 * Возможна ли последовательность блоков
	 */
	public boolean isCorrectSequence(IRequisiteBlock previousBlock,
			IRequisiteBlock currentBlock);

	/**
	 * Проверить наличие значения в справочнике
	 */
	public boolean isValueInLOV(String templateName, String value);

	/**
	 * Вернуть скрипт по имени
	 */
	public IMNSConditionScript getConditionScript(String name);

	/** Вернуть проверки, выполняемые после разбора */
	public List<IMNSConditionScript> getAfterchecks();

	/** Вернуть имя XSD-схемы */
	public String getXsdSchemaName();

	/** Задать имя XSD-схемы */
	public void setXsdSchemaName(String schemaName);

	/**
	 * Набор допустимых периодов
	 */
	public Set<String> getAllowedPeriods();

	/**
	 * Установить допустимые периоды в виде строки
	 * 
	 * @param allowedPeriods
	 */
	public void setAllowedPeriods(String allowedPeriods);

	/**
	 * Проверить, является ли указанный период одним из допустимых
	 */
	public boolean isPeriodAllowed(String period);
}
