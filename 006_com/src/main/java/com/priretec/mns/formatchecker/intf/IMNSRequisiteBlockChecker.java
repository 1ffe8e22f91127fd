package com.priretec.mns.formatchecker.intf;

import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;

import java.util.List;

/** Проверка блока связанных реквизитов */
public interface IMNSRequisiteBlockChecker {

	/** Проверить блок реквизитов block */
	public void checkBlock(List<String> lines, String curLine, int currentLine,
			CaseInsensitiveHashMap<String> reqMap, IRequisiteBlock block);

	/** Проверить связи реквизитов **/
	public void checkBlock(List<String> lines, int currentLine,
			IRequisiteBlock block);
}
