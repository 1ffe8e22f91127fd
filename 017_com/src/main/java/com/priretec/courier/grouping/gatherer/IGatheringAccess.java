package com.priretec.courier.grouping.gatherer;

/**
 * Interface for controlling the document gathering run from outside.
 */
public interface IGatheringAccess {
	
	//Прерывает текущую процедуру сбора документов (если таковая в данный момент имеет место быть)
	//Если сбор не запущен - никакие действия выполнены не будут.
	public void stopCurrentGathering();
	
	//Очищает список документов в таблице сборки.
	public void reloadCurrentDocList();

}
