package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.ui.MsgBox;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LinkAction extends javax.swing.AbstractAction
{
    private IEditActionAccess acc;
    private EditLinkGroup lgroup;
    private boolean lock;

    /**
     * lgroup stays null when no links file exists for the type; the link entry points then do
     * nothing.
     */
    public LinkAction(IEditActionAccess acc, DocType type) throws Exception
    {
        this.acc = acc;
        this.lock = false;
        try
        {
            lgroup = EditLinkGroup.getEditLinkGroup(type);
		}
		catch(FileNotFoundException ex)
		{
			// связи для данного типа не заданы
		}
    }

    /**
     * Блокировать выполнение обработчиков форматных полей
     */
    public void lock()
    {
        lock = true;
    }

    /**
     * Разблокировать выполнение обработчиков форматных полей
     */
    public void unlock()
    {
        lock = false;
    }

    /**
     * Задает вид для подсоединения обработчиков таблиц.
     * Если не один из обработчиков не указан таблицы в виде
     * данного типа, то обработчики с данными полями не будут использоваться.
     */
    public void setView(DocEditForm form)
    {
        ProxyTableLink.registry(form, lgroup);
    }

    /**
     * Освобождает переданный вид документа от слушателей,
     * подсоединeнных при помощи {@link #setView(DocEditForm)}
     * @param view
     */
    public void removeView(DocEditForm view)
    {
        ProxyTableLink.unregistry(view);
    }

    /**
     * Выполняет связи для позиции, переданной источником события
     */
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
		// Nothing runs while locked or without a link group. The event source must be an
		// EditPosition, or the cast fails.
		if (lgroup != null && !lock)
		{
			EditPosition pos = (EditPosition)evt.getSource();
			String command = evt.getActionCommand();
        
			executeLinks(pos, command);
		}
    }

    void fireActivateContent()
    {
        // Runs the OnActivateContent links once for each distinct field name they are bound to.
        executeLinksByName(null, "OnActivateContent");
    }

    private void executeLinks(EditPosition pos, String command)
    {
		try
		{
			lgroup.processDocForField(acc, acc.getDocContent(), pos, command);
		}
		catch(Throwable ex)
		{
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при выполнении связей документа:", ex);
		}
    }
    
    private void executeLinksByName(String fieldName, String command)
    {
		if (lgroup != null && !lock)
		{
			Set names = getEditLinkNames(fieldName, command);
			for(Iterator it = names.iterator(); it.hasNext();)
			{
				executeLinks(new EditPosition((String)it.next()), command);
			}
		}
    }

    private Set getEditLinkNames(String fieldName, String command)
    {
		// A set, so a field runs once even when several links share it.
		Set result = new HashSet();
		for(Iterator it = lgroup.getEditLinks(fieldName, command).iterator(); it.hasNext(); )
		{
			EditLink el = (EditLink)it.next();
            result.add(el.getFieldName());
		}
		return result;
    }

}
