package com.priretec.util.auth;

import com.priretec.util.Messages;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Основа модулей регистрации JAAS по имени и паролю.
 * login: проверяются (checkUsernamePassword) имя и пароль из общего состояния, а при
 * неудаче (если не задан параметр useFirstPass) - запрошенные через обработчик обратного
 * вызова (createCallbacks, createUsernamePassword);
 * commit сохраняет принципалов (savePrincipals), logout их убирает (clearPrincipals).
 * Параметр storePass сохраняет введённые имя и пароль в общем состоянии.
 */
public abstract class AbstractLoginModule implements LoginModule {
    /** Ключ имени пользователя в общем состоянии. */
    protected static final String SHARED_NAME = "javax.security.auth.login.name"; //$NON-NLS-1$
    /** Ключ пароля в общем состоянии. */
    protected static final String SHARED_PASSWORD = "javax.security.auth.login.password"; //$NON-NLS-1$

    protected Subject subject;
    protected CallbackHandler callbackHandler;
    protected Map sharedState;
    protected Map options;

    protected String username;
    protected char[] password;

    protected boolean useFirstPass;
    protected boolean storePass;

    private boolean succeeded;
    private boolean commitSucceeded;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
        useFirstPass = "true".equalsIgnoreCase((String) options.get("useFirstPass")); //$NON-NLS-1$ //$NON-NLS-2$
        storePass = "true".equalsIgnoreCase((String) options.get("storePass")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Сначала проверяются имя и пароль из общего состояния (их может положить туда
     * предыдущий модуль или сам модуль при проверке); если проверка не прошла,
     * имя и пароль запрашиваются через обработчик обратного вызова и проверяются снова.
     */
    public boolean login() throws LoginException {
        username = (String) sharedState.get(SHARED_NAME);
        password = (char[]) sharedState.get(SHARED_PASSWORD);
        try {
            checkUsernamePassword();
        } catch (AccountNotFoundException ex) {
            if (useFirstPass) {
                throw ex;
            }
            loginByCallbacks();
        } catch (FailedLoginException ex) {
            if (useFirstPass) {
                throw ex;
            }
            loginByCallbacks();
        }
        succeeded = true;
        return true;
    }

    private void loginByCallbacks() throws LoginException {
        requestAuthentication();
        checkUsernamePassword();
        if (storePass) {
            storePass(username, password);
        }
    }

    public boolean commit() throws LoginException {
        if (!succeeded) {
            return false;
        }
        savePrincipals();
        clearUsernamePassword();
        commitSucceeded = true;
        return true;
    }

    public boolean abort() throws LoginException {
        if (!succeeded) {
            return false;
        }
        if (!commitSucceeded) {
            succeeded = false;
            clearUsernamePassword();
        } else {
            logout();
        }
        return true;
    }

    public boolean logout() throws LoginException {
        clearPrincipals();
        succeeded = false;
        commitSucceeded = false;
        clearUsernamePassword();
        return true;
    }

    /**
     * Запросить имя и пароль через обработчик обратного вызова.
     */
    protected PasswordAuthentication requestAuthentication() throws LoginException {
        if (callbackHandler == null) {
            throw new LoginException(Messages.getString("AbstractLoginModule.unsupportedCallbackModuleError")); //$NON-NLS-1$
        }
        Callback[] callbacks = createCallbacks();
        try {
            callbackHandler.handle(callbacks);
        } catch (IOException ex) {
            throw (LoginException) new LoginException(ex.toString()).initCause(ex);
        } catch (UnsupportedCallbackException ex) {
            throw (LoginException) new LoginException(Messages.getString("AbstractLoginModule.unsupportedCallbackModuleError")).initCause(ex); //$NON-NLS-1$
        }
        createUsernamePassword(callbacks);
        return new PasswordAuthentication(username, password);
    }

    /**
     * Сохранить имя и пароль в общем состоянии для следующих модулей.
     */
    protected void storePass(String name, char[] pwd) {
        sharedState.put(SHARED_NAME, name);
        sharedState.put(SHARED_PASSWORD, pwd);
    }

    /**
     * Передать предупреждение обработчику обратного вызова.
     */
    protected void warning(String msg) throws IOException, UnsupportedCallbackException {
        if (callbackHandler != null) {
            callbackHandler.handle(new Callback[] {new TextOutputCallback(TextOutputCallback.WARNING, msg)});
        }
    }

    /**
     * Обратные вызовы для запроса имени и пароля.
     */
    protected Callback[] createCallbacks() {
        return new Callback[] {
            new NameCallback(Messages.getString("AbstractLoginModule.name")), //$NON-NLS-1$
            new PasswordCallback(Messages.getString("AbstractLoginModule.password"), false)}; //$NON-NLS-1$
    }

    /**
     * Взять имя и пароль из обработанных обратных вызовов.
     *
     * @throws ELoginCancelled если регистрация отменена.
     */
    protected void createUsernamePassword(Callback[] callbacks) throws ELoginCancelled {
        username = ((NameCallback) callbacks[0]).getName();
        char[] tmpPwd = ((PasswordCallback) callbacks[1]).getPassword();
        if (username == null || tmpPwd == null) {
            throw new ELoginCancelled();
        }
        password = new char[tmpPwd.length];
        System.arraycopy(tmpPwd, 0, password, 0, tmpPwd.length);
        ((PasswordCallback) callbacks[1]).clearPassword();
    }

    /**
     * Проверить имя и пароль.
     *
     * @throws LoginException если регистрация не удалась.
     */
    protected void checkUsernamePassword() throws LoginException {
        throw new FailedLoginException();
    }

    /**
     * Добавить принципалов и удостоверения в субъект.
     */
    protected void savePrincipals() throws LoginException {
    }

    /**
     * Убрать принципалов и удостоверения из субъекта.
     */
    protected void clearPrincipals() throws LoginException {
    }

    private void clearUsernamePassword() {
        username = null;
        if (password != null) {
            java.util.Arrays.fill(password, ' ');
            password = null;
        }
    }
}
