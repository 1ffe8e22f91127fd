package com.priretec.mns.formatchecker.intf;

import java.util.List;

/**
 * Описание интерфейса главы
 */
public interface IChapter {

	/**
	 * Наименование главы
	 */
	public String getName();

	/**
	 * Вернуть ИД
	 */
	public Long getId();

	/**
	 * Получить признак того, что глава является повторяемой
	 */
	public boolean isRepeatable();

	/**
	 * Получить признак того, что глава обязательная
	 */
	public boolean isMandatory();

	/**
	 * Получить реквизит, появление которого сигнализирует о наступлении данной
	 * главы или ее подглавы
	 */
	public String getSignalRequisite();

	/**
	 * Вернуть блоки
	 * 
	 * @see IRequisiteBlock
	 */
	public List<IRequisiteBlock> getBlocks();

	/**
	 * Добавить блок реквизитов в главу
	 */
	public void addBlock(IRequisiteBlock block);

	/**
	 * Проверить наличие подглав
	 */
	public boolean hasSubchapters();

	/**
	 * Вернуть список подглав
	 */
	public List<IChapter> getSubchapters();

	/**
	 * Добавить подглаву в конец списка
	 */
	public void addSubchapter(IChapter subchapter);

	/**
	 * Добавить подглаву в начало списка
	 */
	public void addSubchapterFirst(IChapter subchapter);

	/**
	 * Вернуть главу, у которой текущая - подглава
	 */
	public IChapter getParentChapter();

	/**
	 * Указать главу - родителя
	 */
	public void setParentChapter(IChapter parent);

	/**
	 * Вернуть описание формата, к которому относится глава
	 * 
	 * @see IMNSDocSchema
	 */
	public IMNSDocSchema getSchema();

	/**
	 * Проверить, может ли текущая глава идти после главы chapter
	 */
	public boolean isSuitableAfter(IChapter chapter);

	/**
	 * Признак того, что глава может быть самой первой
	 */
	public boolean mayBeFirst();

	/**
	 * Признак того, что глава может быть самой последней
	 */
	public boolean mayBeLast();

	/**
	 * Номер главы
	 */
	public int getChapterNum();

	/**
	 * Признак исключительности главы
	 */
	public boolean isExclusive();

	/** Задать признак исключительности главы */
	public void setExclusive(boolean exclusive);

}
