/*
 * Holds the SMTP transport settings. The constructor loads them from a ConfigProp and passes
 * "smtp" to the ProviderSettings base. Bean setters change them, saveTo writes them back, and
 * getAuthentificator turns the auth flag into a JavaMail Authenticator. The three DSN notify flags
 * are not separate fields: they share one set of keywords, which the constructor fills and saveTo
 * joins into a single value.
 */
package ru.priretec.notify.transport;

import com.priretec.util.ConfigProp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPSettings extends ProviderSettings {

    private String from;
    private String localhost;
    private String password;
    private Integer port;
    private Integer connectionTimeout;
    private Integer timeout;
    /**
     * These two start as true, and the constructor passes the current value to getBooleanProperty
     * as the default, so they stay on unless the configuration says otherwise.
     */
    private boolean ehlo = true;
    private boolean allow8bitmime = true;
    private boolean auth;
    private boolean sendPartial;

    private static final String DSN_NOTIFY_SUCCESS = "SUCCESS";
    private static final String DSN_NOTIFY_FAILURE = "FAILURE";
    private static final String DSN_NOTIFY_DELAY = "DELAY";
    private static final String DSN_NOTIFY_NEVER = "NEVER";

    /**
     * Holds the upper-case DSN keywords that are switched on, each at most once. NEVER is never
     * kept here: an empty set stands for it.
     */
    private Set<String> dsnNotifyOpts = new HashSet<String>(3);
    private boolean dsnRetFull;

    public SMTPSettings(ConfigProp prop) {
        super("smtp", prop);
        from = getStringProperty(prop, "from");
        localhost = getStringProperty(prop, "localhost");
        password = getStringProperty(prop, "password");
        port = getIntegerProperty(prop, "port");
        connectionTimeout = getIntegerProperty(prop, "connectiontimeout");
        timeout = getIntegerProperty(prop, "timeout");
        ehlo = getBooleanProperty(prop, "ehlo", ehlo);
        allow8bitmime = getBooleanProperty(prop, "allow8bitmime", allow8bitmime);
        auth = getBooleanProperty(prop, "auth", auth);
        sendPartial = getBooleanProperty(prop, "sendpartial", sendPartial);
        // This key is read straight from prop rather than through the base-class helpers. A
        // missing key leaves the set empty.
        String dsnNotify = prop.getProperty("mail.smtp.dsn.notify");
        if (dsnNotify != null) {
            // Upper-casing lets "success,delay" become {SUCCESS, DELAY}, which matches the
            // constants used by the DSN getters. Duplicates collapse because the target is a set.
            dsnNotifyOpts.addAll(Arrays.asList(dsnNotify.toUpperCase().split(",")));
            // With "never" the set ends up empty, which saveTo writes back as NEVER.
            dsnNotifyOpts.remove(DSN_NOTIFY_NEVER);
        }
        String dsnRet = prop.getProperty("mail.smtp.dsn.ret");
        // Only "FULL", in any case, gives true; a missing key or any other text gives false, which
        // saveTo writes back as HDRS.
        dsnRetFull = ((dsnRet != null) && dsnRet.equalsIgnoreCase("FULL"));
    }

    public void setFrom(String _from) {
        from = _from;
    }

    public String getFrom() {
        return from;
    }

    public void setLocalhost(String _localhost) {
        localhost = _localhost;
    }

    public String getLocalhost() {
        return localhost;
    }

    public void setPort(Integer _port) {
        port = _port;
    }

    public Integer getPort() {
        return port;
    }

    public void setConnectionTimeout(Integer _connectionTimeout) {
        connectionTimeout = _connectionTimeout;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setTimeout(Integer _timeout) {
        timeout = _timeout;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setEhlo(boolean _ehlo) {
        ehlo = _ehlo;
    }

    public boolean getEhlo() {
        return ehlo;
    }

    public void setAllow8bitmime(boolean _allow8bitmime) {
        allow8bitmime = _allow8bitmime;
    }

    public boolean getAllow8bitmime() {
        return allow8bitmime;
    }

    public void setAuth(boolean _auth) {
        auth = _auth;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setSendPartial(boolean _sendPartial) {
        sendPartial = _sendPartial;
    }

    public boolean getSendPartial() {
        return sendPartial;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Each DSN setter adds or removes its one keyword, so the flags can be switched independently
     * and the others are left as they are.
     */
    public void setDsnNotifySuccess(boolean _enable) {
        if (_enable)
            dsnNotifyOpts.add(DSN_NOTIFY_SUCCESS);
        else
            dsnNotifyOpts.remove(DSN_NOTIFY_SUCCESS);
    }

    public boolean getDsnNotifySuccess() {
        return dsnNotifyOpts.contains(DSN_NOTIFY_SUCCESS);
    }

    public void setDsnNotifyFailure(boolean _enable) {
        if (_enable)
            dsnNotifyOpts.add(DSN_NOTIFY_FAILURE);
        else
            dsnNotifyOpts.remove(DSN_NOTIFY_FAILURE);
    }

    public boolean getDsnNotifyFailure() {
        return dsnNotifyOpts.contains(DSN_NOTIFY_FAILURE);
    }

    public void setDsnNotifyDelay(boolean _enable) {
        if (_enable)
            dsnNotifyOpts.add(DSN_NOTIFY_DELAY);
        else
            dsnNotifyOpts.remove(DSN_NOTIFY_DELAY);
    }

    public boolean getDsnNotifyDelay() {
        return dsnNotifyOpts.contains(DSN_NOTIFY_DELAY);
    }

    public void setDsnRetFull(boolean _dsnRetFull) {
        dsnRetFull = _dsnRetFull;
    }

    public boolean getDsnRetFull() {
        return dsnRetFull;
    }

    @Override
    public void saveTo(ConfigProp prop) {
        super.saveTo(prop);
        setProperty(prop, "from", from);
        setProperty(prop, "localhost", localhost);
        setProperty(prop, "port", port);
        setProperty(prop, "connectiontimeout", connectionTimeout);
        setProperty(prop, "timeout", timeout);
        setProperty(prop, "ehlo", ehlo);
        setProperty(prop, "allow8bitmime", allow8bitmime);
        setProperty(prop, "sendpartial", sendPartial);
        setProperty(prop, "password", password);
        setProperty(prop, "auth", auth);
        // DSN options
        StringBuffer dsnNotify = new StringBuffer(10);
        // Joins the keywords with commas and puts no comma after the last one. The order follows
        // HashSet iteration, so {SUCCESS, DELAY} may come out as "DELAY,SUCCESS".
        for (Iterator<String> it = dsnNotifyOpts.iterator(); it.hasNext();) {
            dsnNotify.append(it.next());
            if (it.hasNext())
                dsnNotify.append(',');
        }
        // No enabled keyword is written as NEVER rather than an empty string, so reloading gives
        // the same empty set.
        if (dsnNotify.length() == 0)
            dsnNotify.append(DSN_NOTIFY_NEVER);
        setProperty(prop, "dsn.notify", dsnNotify.toString());
        setProperty(prop, "dsn.ret", (dsnRetFull ? "FULL" : "HDRS"));
    }

    @Override
    public Authenticator getAuthentificator(Properties props) throws Exception {
        Authenticator result = null;
        // When auth is off, props is left untouched and null is returned.
        if (isAuth()) {
            props.put("mail.smtp.auth", "true");
            result = new Authenticator() {

                // The user and password are read each time the mail session asks, not when the
                // Authenticator is built, so later calls to setPassword or a user change are seen.
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(SMTPSettings.this.getUser(), SMTPSettings.this.getPassword());
                }
            };
        }
        return result;
    }

}
