package com.priretec.courier.dictview;

import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.io.FileNotFoundException;

/**
 * Визитор проверок при закрытии диалога: об отсутствии проверок не сообщает,
 * прочие ошибки показывает.
 */
class CloseVisitor implements CheckVisitor
{
	private final Component parent;
	
	public CloseVisitor(Component _parent)
	{
		parent = _parent;
	}
	
	public void accept(Throwable t)
	{
		if(!(t instanceof FileNotFoundException))
			MsgBox.showErrorMessage(parent,"Ошибка при выполнении проверок:",t);
	}
}
