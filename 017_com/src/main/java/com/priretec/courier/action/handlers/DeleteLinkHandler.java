/*
 * Deletes a link by calling, through reflection, a public no-argument method named deleteLink on
 * the action access object. Any acc class that declares such a method works without a shared
 * interface.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.lang.reflect.Method;

/**
 * Удаление связи на основе приходящего метода
 */
public class DeleteLinkHandler extends Handler {
    /**
     * Конструктор
     */
    public DeleteLinkHandler(IActionAccess acc) {
        super(acc);
    }

    /**
     * Выполнить удаление
     */
    public void execute() {
        try {
            // getMethod finds only public methods, including inherited ones; a null parameter
            // array means no arguments.
            Method method = acc.getClass().getMethod("deleteLink", null);
            method.invoke(acc, null);
        } catch (Exception e) {
            // A missing method and a failure inside deleteLink both end here as a logged trace and
            // an alert.
            Msg.logStackTrace(e);
            Msg.message(Msg.ALERT, "Ошибка:" + e.getMessage());
        }
    }
}
