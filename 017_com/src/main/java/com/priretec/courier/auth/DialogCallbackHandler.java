/*
 * Answers JAAS login callbacks for the desktop client by showing dialogs or using preset
 * credentials. handle walks the callback array in order. Text messages go to the startup listener.
 * Database and application login callbacks are filled from a login dialog, or, for the application
 * login, from one-time default credentials. New-password callbacks open the set-password dialog
 * and save the result. Extended callbacks go to the first ExtendedCallbackHandler found through
 * ServiceLoader, and any other callback type stops processing with UnsupportedCallbackException.
 */
package com.priretec.courier.auth;

import com.priretec.courier.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ENotUniquePassword;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.process.history.SystemHistoryEvent;
import com.priretec.ui.LoginInfo;
import com.priretec.ui.LoginPromptDlg;
import com.priretec.ui.SetPasswordDlg;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.auth.DBMSLoginCallback;
import com.priretec.util.auth.ExtendedCallback;
import com.priretec.util.auth.ExtendedCallbackHandler;
import com.priretec.util.startup.IStintListener;
import com.priretec.util.tm.ITouchReaderProvider;
import com.priretec.util.tm.TouchReaderFactory;

import java.awt.Window;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ServiceLoader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Обработчик коллбэков с диалогами входа.
 */
public class DialogCallbackHandler implements CallbackHandler {

    private final Window parent;
    private final IStintListener listener;
    private final ConfigProp prop;
    /**
     * Default credentials, used at most once by a CourierLoginCallback and then cleared, so any
     * later login callback shows the dialog.
     */
    private String defaultLogin;
    private char[] defaultPassword;

    /**
     * Takes the defaults from a LoginInfo; a null LoginInfo means no defaults, so every login
     * callback prompts.
     */
    public DialogCallbackHandler(Window parent, ConfigProp prop,
            IStintListener listener, LoginInfo defaultLoginInfo) {
        this.parent = parent;
        this.prop = prop;
        this.listener = listener;
        this.defaultLogin = (defaultLoginInfo != null) ? defaultLoginInfo
                .getLogin() : null;
        this.defaultPassword = (defaultLoginInfo != null) ? defaultLoginInfo
                .getPassword() : null;
    }

    /**
     * Variant taking the defaults directly; both must be non-null for them to be used.
     */
    public DialogCallbackHandler(Window parent, ConfigProp prop,
            IStintListener listener, String defaultLogin,
            char[] defaultPassword) {
        this.parent = parent;
        this.prop = prop;
        this.listener = listener;
        this.defaultLogin = defaultLogin;
        this.defaultPassword = defaultPassword;
    }

    public void handle(Callback[] callbacks) throws IOException,
            UnsupportedCallbackException {
        PasswordAuthentication auth = null;
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof TextOutputCallback) {
                TextOutputCallback toc = (TextOutputCallback) callbacks[i];
                switch (toc.getMessageType()) {
                case TextOutputCallback.INFORMATION:
                    listener.information(toc.getMessage());
                    break;
                case TextOutputCallback.WARNING:
                    listener.warning(toc.getMessage());
                    break;
                case TextOutputCallback.ERROR:
                    listener.error(toc.getMessage());
                    break;
                // An unknown message type aborts the whole handle call, so callbacks later in the
                // array are never processed.
                default:
                    throw new UnsupportedCallbackException(
                            callbacks[i],
                            Messages.getString("DialogCallbackHandler.unsupportedMessageType") + toc.getMessageType()); //$NON-NLS-1$
                }
            } else if (callbacks[i] instanceof DBMSLoginCallback) {

                auth = requestAuthentication("Регистрация на сервере базы данных"); //$NON-NLS-1$

                // When the dialog yields no credentials, auth is null and this callback's name and
                // password stay unset.
                if (auth != null) {
                    ((DBMSLoginCallback) callbacks[i]).setName(auth
                            .getUserName());
                    ((DBMSLoginCallback) callbacks[i]).setPassword(auth
                            .getPassword());
                }
            } else if (callbacks[i] instanceof CourierLoginCallback) {
                // Defaults apply only when both login and password are present. They are nulled
                // right away, so a second CourierLoginCallback, in this or a later handle call,
                // opens the dialog instead.
                if (defaultLogin != null && defaultPassword != null) {
                    auth = new PasswordAuthentication(defaultLogin,
                            defaultPassword);
                    defaultLogin = null;
                    defaultPassword = null;
                } else {
                    auth = requestAuthentication("Регистрация"); //$NON-NLS-1$
                }
                if (auth != null) {
                    ((CourierLoginCallback) callbacks[i]).setName(auth
                            .getUserName());
                    ((CourierLoginCallback) callbacks[i]).setPassword(auth
                            .getPassword());
                }
            } else if (callbacks[i] instanceof NewPasswordCallback) {
                NewPasswordCallback c = (NewPasswordCallback) callbacks[i];
                User user = c.getUser();
                // The boolean tells the caller whether the new password was actually saved.
                c.setPasswordSet(requestNewPassword(user));
            } else if (callbacks[i] instanceof ExtendedCallback) {

                // Providers are looked up on every extended callback; if none is registered, the
                // loop body never runs and the callback is left unhandled without error.
                ServiceLoader<ExtendedCallbackHandler> loader = ServiceLoader
                        .load(ExtendedCallbackHandler.class);

                // only the first registered handler is used
                for (Iterator<ExtendedCallbackHandler> iterator = loader
                        .iterator(); iterator.hasNext();) {
                    ExtendedCallbackHandler extendedCallbackHandler = iterator
                            .next();
                    if (extendedCallbackHandler != null) {
                        // The handler receives the current defaults, which are already null if a
                        // CourierLoginCallback consumed them earlier.
                        extendedCallbackHandler.init(parent, prop, listener, defaultLogin, defaultPassword);
                        extendedCallbackHandler.handle((ExtendedCallback) callbacks[i]);
                    }
                    break;
                }
            } else {
                // Any callback type not matched above stops processing here.
                throw new UnsupportedCallbackException(callbacks[i],
                        Messages.getString("DialogCallbackHandler.unsupportedMessageType")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns null when the dialog gives no LoginInfo; otherwise it wraps the entered login and
     * password.
     */
    private PasswordAuthentication requestAuthentication(String loginDlgTitle) {
        LoginInfo loginInfo = getLoginInfo(loginDlgTitle);
        PasswordAuthentication result = null;
        if (loginInfo != null) {
            result = new PasswordAuthentication(loginInfo.getLogin(),
                    loginInfo.getPassword());
        }
        return result;
    }

    private LoginInfo getLoginInfo(String title) {
        // The touch reader provider is built from the configuration and handed to the dialog; it
        // may be null, which the finally block allows for.
        ITouchReaderProvider tmreader = TouchReaderFactory.getInstance()
                .getTouchReader(prop, "Priretec Courier Application"); //$NON-NLS-1$    
        LoginPromptDlg dlg = new LoginPromptDlg(parent, title, tmreader,
                "com.priretec.ui.LoginpromptDlg.1", HelpManager.getHelpBroker("HelpSet")); //$NON-NLS-1$ //$NON-NLS-2$
        // The result is read right after setVisible, so the dialog must block until closed. The
        // finally closes the reader and brings the parent window back to front even if showing the
        // dialog throws.
        try {
            dlg.setVisible(true);
        } finally {
            if (tmreader != null) {
                tmreader.close();
            }
            parent.toFront();
        }
        return dlg.getLoginInfo();
    }

    /**
     * Shows the set-password dialog, limited to the user's password length. On OK it sets a new
     * expiry, saves the password, records a history event and informs the listener.
     */
    private boolean requestNewPassword(User user) {
        boolean result = false;
        SetPasswordDlg dlg = new SetPasswordDlg(parent, user.getPasswordLength(),
                "com.priretec.ui.SetPasswordDlg.1", HelpManager.getHelpBroker("HelpSet")); //$NON-NLS-1$ //$NON-NLS-2$
        dlg.setVisible(true);
        // Only return status RET_OK saves the password. Any other status returns false with nothing
        // changed.
        if (dlg.getReturnStatus() == LoginPromptDlg.RET_OK) {
            try {
                // The expiry is counted from the current moment. A day limit of 30 gives a date 30
                // days ahead, and Calendar rolls over months and years as needed.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, user.getDayLimit());
                user.setExpirePasswordDay(cal.getTime());
                Session.getCoreManager().getUserManager().setNewPassword(user, dlg.getPassword());

                EventsHistory.getInstance().registerEvent(
                        new SystemHistoryEvent(EventTypes.UserPasswordChange, user.getLoginName()));

                listener.information("Пароль установлен"); //$NON-NLS-1$
                result = true;
            } catch (ENotUniquePassword e) {
                this.listener.error(e.getMessage());
                result = requestNewPassword(user);
            } catch (Exception e) {
                this.listener.error("Ошибка! Пароль не установлен.", e); //$NON-NLS-1$
            }
        }
        return result;
    }
}
