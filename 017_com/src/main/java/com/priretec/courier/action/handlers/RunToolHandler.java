package com.priretec.courier.action.handlers;

import com.priretec.script.ext.ITools;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;


/**
 * Menu handler that runs a tool object when it implements ITools and shows an error box when the
 * tool throws an Exception.
 */
public class RunToolHandler extends Handler
{
    Object tool;

    /**
     * Конструктор
     * @param _tool  - объект интерфейса ITools
     */
    public RunToolHandler( IActionAccess _acc, Object _tool)
    {
        super(_acc);
        this.tool = _tool;
    }

    public void execute()
    {
        // Any other object, including null, makes execute do nothing, without a message. Only
        // Exception is caught, so an Error thrown by the tool propagates to the caller.
        if( tool instanceof ITools )
        {
            try
            {
                ((ITools)tool).execute();
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage( acc.getParentComponent(),
                    "Произошла ошибка при запуске или работе внешней утилиты: ", ex);
            }
        }
    }
}
