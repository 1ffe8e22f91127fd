/*
 * Swing action whose click runs a Handler that is created by reflection on first use. The full
 * constructor stores a dotted class name plus the handler's constructor parameter types and
 * arguments. getHandler builds the handler once and caches it until setHandlerArgs clears the
 * invoked flag. If creation throws, an alert is shown and a StubHandler whose execute does nothing
 * is cached in its place.
 */
package com.priretec.ui.xmlmenu.action;

import com.priretec.ui.action.IconAction;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.ui.xmlmenu.handlers.IHandlerAble;
import com.priretec.ui.xmlmenu.handlers.StubHandler;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

public class HandledAction extends IconAction implements IHandlerAble
{
    private static final long serialVersionUID = -8446448324001373270L;

    /**
     * Set as soon as creation is attempted, whether it succeeds or not, so a failed lookup is not
     * retried until setHandlerArgs resets it.
     */
    protected boolean invoked;

    protected String fullName;

    protected Handler handler;

    protected Class<?>[] clss;

    protected Object[] args;

    public HandledAction(String caption, String tooltipText)
    {
        super(caption, tooltipText);
        setEnabled(true);
    }

    public HandledAction(String caption, String tooltipText, String iconFile)
    {
        super(caption, tooltipText, iconFile);
        setEnabled(true);
    }

    public HandledAction(String name, String caption, String tooltipText,
                         String iconDir, String iconFile, boolean enabled,
                         KeyStroke keyStroke)
    {
        super(caption, tooltipText, iconDir, iconFile);

        setEnabled(enabled);
        
        putValue("ActionName", name);

        putValue(ACCELERATOR_KEY, keyStroke);
    }

    public HandledAction(String name, String caption, String tooltipText,
                         String iconDir, String iconFile, boolean enabled,
                         KeyStroke keyStroke, String newHandlerName,
                         String newHandlerPath, Class<?>[] handClasses, Object[] handArgs)
    {
        this(name, caption, tooltipText, iconDir, iconFile, enabled, keyStroke);

        // Example: path "a.b" and name "C" give "a.b.C". Only this constructor sets fullName; the
        // shorter constructors leave it null.
        fullName = getFullName(newHandlerPath, newHandlerName);

        clss = handClasses;

        args = handArgs;
    }

    private String getFullName(String newHandlerPath, String newHandlerName)
    {
        return new StringBuffer(newHandlerPath).append('.')
                .append(newHandlerName).toString();
    }

    public void actionPerformed(ActionEvent evt)
    {
        getHandler().execute();
    }

    private void createHandler()
    {
        invoked = true;

        try
        {
            handler = Handler.getHandler(fullName, clss, args);
        }
        catch (Exception ex)
        {
            // Any exception lands here, including a missing class, a missing constructor or a
            // failing constructor.
            handler = new StubHandler(null);

            Msg.message(Msg.ALERT, new StringBuffer(
                    "Не найден класс: ").append(fullName).toString());
            Msg.logStackTrace(ex);
        }
    }

    public void setHandlerArgs(Class<?>[] handClasses, Object[] handArgs)
    {
        clss = handClasses;
        args = handArgs;
        // Forces the next getHandler call to rebuild the handler with the new types and arguments.
        invoked = false;
    }

    public Handler getHandler()
    {
        if (!invoked)
        {
            createHandler();
        }

        return handler;
    }
}
