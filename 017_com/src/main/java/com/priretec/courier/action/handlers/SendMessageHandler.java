/*
 * Menu handler that calls showForOutputTextMessage on the shared ShowTextMessage instance.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.sml.ShowTextMessage;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class SendMessageHandler extends Handler
{
    public SendMessageHandler(IActionAccess _acc)
    {
        super(_acc);
    }

    public void execute()
    {
        ShowTextMessage.getInstance().showForOutputTextMessage();
    }
}
