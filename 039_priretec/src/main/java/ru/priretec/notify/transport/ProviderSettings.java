/*
 * Settings for one mail protocol, read from and written to keys under the prefix
 * "mail.<protocol>.", e.g. mail.smtp.user and mail.smtp.host. The base handles user and host, and
 * subclasses can use the typed helpers for further keys and override saveTo and
 * getAuthentificator. Ordering by protocol name lets a TreeSet keep one entry per protocol.
 */
package ru.priretec.notify.transport;

import com.priretec.util.ConfigProp;

import java.util.Properties;

import javax.mail.Authenticator;

public class ProviderSettings implements Comparable<ProviderSettings> {

  private String protocol;
  protected String propertyPrefix;
  private String user;
  private String host;

  public ProviderSettings(String _protocol, ConfigProp prop) {
    protocol = _protocol;
    propertyPrefix = "mail." + protocol + '.';
    user = getStringProperty(prop, "user");
    host = getStringProperty(prop, "host");
  }

  public void setUser(String _user) {
    user = _user;
  }

  public String getUser() {
    return user;
  }

  public void setHost(String _host) {
    host = _host;
  }

  public String getHost() {
    return host;
  }

  protected String getStringProperty(ConfigProp prop, String name) {
    return prop.getProperty(propertyPrefix + name, "");
  }

  protected Integer getIntegerProperty(ConfigProp prop, String name) {
    String s = prop.getProperty(propertyPrefix + name);
    // Integer.decode accepts hex and octal forms, e.g. "0x19" gives 25 and "010" gives 8; a
    // missing key gives null, and bad text throws NumberFormatException.
    return s != null ? Integer.decode(s) : null;
  }

  protected boolean getBooleanProperty(ConfigProp prop, String name, boolean def) {
    return prop.getProperty(propertyPrefix + name, def);
  }

  protected void setProperty(ConfigProp prop, String name, String value) {
    // Null or empty removes the key, so it reads back as the "" default instead of being stored.
    if (value == null || value.length() == 0) {
      prop.remove(propertyPrefix + name);
    } else {
      prop.setProperty(propertyPrefix + name, value);
    }
  }

  protected void setProperty(ConfigProp prop, String name, Integer value) {
    if (value != null) {
      prop.setProperty(propertyPrefix + name, value.toString());
    } else {
      prop.remove(propertyPrefix + name);
    }
  }

  protected void setProperty(ConfigProp prop, String name, boolean value) {
    // Booleans are always written, unlike the String and Integer forms, which remove the key on
    // null.
    prop.setProperty(propertyPrefix + name, Boolean.toString(value));
  }

  public void saveTo(ConfigProp prop) {
    setProperty(prop, "user", user);
    setProperty(prop, "host", host);
  }

  public Authenticator getAuthentificator(Properties props) throws Exception {
    // Null here means sessions are created without an authenticator.
    return null;
  }

  public String getProtocol() {
    return protocol;
  }

  public int compareTo(ProviderSettings other) {
    return protocol.compareTo(other.protocol);
  }
}
