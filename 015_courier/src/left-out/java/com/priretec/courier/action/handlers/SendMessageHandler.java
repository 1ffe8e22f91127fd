package com.priretec.courier.action.handlers;

import com.priretec.courier.sml.j2ee.ui.ShowTextMessage;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

/**
 * этот класс отвечает за отправку короткой текстовой сообщений для опрделенного
 * пользователя
 * 
 */
public class SendMessageHandler extends Handler {

	public SendMessageHandler(IActionAccess _acc) {
		super(_acc);
	}

	@Override
	public void execute() {
		// Delegates entirely to the ShowTextMessage singleton; this handler keeps no state of its
		// own.
		ShowTextMessage.getInstance().showForOutputTextMessage();
	}

}
