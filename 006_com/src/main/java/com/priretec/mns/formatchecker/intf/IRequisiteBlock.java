package com.priretec.mns.formatchecker.intf;

import java.util.List;

/**
 * Интерфейс блока реквизитов.
 * <p>
 * Блок - множество реквизитов, сгруппированных по смыслу и/или синтаксису.
 * </p>
 */
public interface IRequisiteBlock {
	/**
	 * Вернуть имеющиеся в этом блоке реквизиты
	 * 
	 * @see IRequisite
	 */
	public List<IRequisite> getRequisites();

	/**
	 * Содержит ли блок реквизит с именем name
	 */
	public boolean containsRequisite(String name);

	/**
	 * добавить реквизит в этот блок
	 */
	public void addRequisite(IRequisite req);

	/**
	 * К какой главе относится блок
	 */
	public IChapter getChapter();

	/** задать главу, к которой относится блок */
	public void setChapter(IChapter chapter);

	/** может ли быть первым в главе */
	public boolean isFirst();

	/** Может ли быть последним в главе */
	public boolean isLast();

	/**
	 * Порядковый номер блока в главе
	 */
	public int getBlockNum();

	/**
	 * Может ли данный блок следовать за предыдущим
	 */
	public boolean isSuitableAfter(IRequisiteBlock previous);

	/**
	 * Скрипт в начале блока
	 */
	public IMNSConditionScript getBlockStartScript();

	/** Скрипт в конце блока */
	public IMNSConditionScript getBlockEndScript();

	/** Задать скрипт в начале блока */
	public void setBlockStartScript(IMNSConditionScript script);

	/** Задать скрипт в конце блока */
	public void setBlockEndScript(IMNSConditionScript script);
}
