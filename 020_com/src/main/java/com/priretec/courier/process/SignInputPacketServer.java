package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.util.AddSignToDoc;

import ru.priretec.pens.PensUtil;

/**
 * <p>Заголовок: Класс подписи входящего пакета  серверной части программы</p>
 */

public class SignInputPacketServer extends DocListProcess
{
	/**
	 * The key dialog is for the current local organization and shows the document name. The result
	 * of addSignToDoc is returned as the process result.
	 */
	public boolean execute(Doc doc) throws Exception
	{
		//Диалог выбора ключа подписи
		SignKey signKey = PensUtil.getChooseKeyDialogResult(LocalOrg.getCurrentOrg(), getDefaultSignLevel(), doc.getName());

		return AddSignToDoc.addSignToDoc(doc, signKey, super.getMultiDocActionAccess().getParentComponent(), true, false);
	}

	/**
	 * Назначение ключа по умолчанию
	 */
	protected String getDefaultSignLevel()
	{
		// Server default key level. The client subclass overrides it.
		return "представительПФР";
	}
}
