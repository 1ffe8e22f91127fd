/*
 * Holds JavaMail settings in a ConfigProp and turns them into mail sessions and message templates.
 * configure must run first: it sets the MIME charset system property and records the settings file
 * that getDefaultConfig loads and setDefaultConfig writes. Per-protocol settings come from
 * matching JavaMail's transport providers against factories registered through ServiceLoader. They
 * are written back into the same properties through setProtocolSettings.
 */
package ru.priretec.notify.transport;

import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Authenticator;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class EMailConfig {

  public static final String DEFAULT_ENCODING_KOI8_R = "KOI8-R";
  public static final String SMTP_PROTOCOL = "smtp";
  public static final String MAIL_MIME_CHARSET = "mail.mime.charset";
  private static final String MAIL_USER = "mail.user";
  private static final String MAIL_FROM = "mail.from";
  private static final String MAIL_HOST = "mail.host";
  private static final String MAIL_DEBUG = "mail.debug";
  /**
   * Settings file path shared by all instances; it stays null until configure runs.
   */
  private static File mailCfg;
  private ConfigProp prop;

  public static void configure(ConfigProp props) {
    // KOI8-R is used when JavaMail.Encoding is not set; being a system property, the charset
    // applies to MIME encoding across the whole JVM.
    String mailEncoding = props.getProperty("JavaMail.Encoding", DEFAULT_ENCODING_KOI8_R);
    System.setProperty(MAIL_MIME_CHARSET, mailEncoding);
    mailCfg = props.getProperty("JavaMail.Config", new File("config/mail.cfg"));
  }

  public static EMailConfig getDefaultConfig() throws IOException {
    EMailConfig eMailConfig;
    // A missing file gives a config with host "mail" and no from address; nothing is written until
    // setDefaultConfig.
    if (mailCfg.exists()) {
      eMailConfig = new EMailConfig(new ConfigProp(mailCfg));
    } else {
      eMailConfig = new EMailConfig("mail", null);
    }

    return eMailConfig;
  }

  public static void setDefaultConfig(EMailConfig config) throws IOException {
    config.save(mailCfg);
  }

  EMailConfig(String mailHost, String mailFrom) {
    prop = new ConfigProp();
    setHost(mailHost);
    setFrom(mailFrom);
  }

  public EMailConfig(ConfigProp prop) {
    this.prop = prop;
  }

  void setProperty(String name, String value) {
    // Null or empty values remove the key, so the getter then returns its "" default rather than a
    // stored empty string.
    if (value == null || value.length() == 0) {
      prop.remove(name);
    } else {
      prop.setProperty(name, value);
    }
  }

  public String getUser() {
    return prop.getProperty(MAIL_USER, "");
  }

  public void setUser(String mailUser) {
    setProperty(MAIL_USER, mailUser);
  }

  public String getFrom() {
    return prop.getProperty(MAIL_FROM, "");
  }

  public void setFrom(String mailFrom) {
    setProperty(MAIL_FROM, mailFrom);
  }

  public String getHost() {
    return prop.getProperty(MAIL_HOST, "");
  }

  public void setHost(String host) {
    setProperty(MAIL_HOST, host);
  }

  public boolean getDebug() {
    return prop.getProperty(MAIL_DEBUG, false);
  }

  public void setDebug(boolean debug) {
    setProperty(MAIL_DEBUG, Boolean.toString(debug));
  }

  Set<ProviderSettings> getProtocolSettings() {
    // The session is built straight from prop, so ConfigProp must be a Properties. Only
    // transport-type providers are considered, and each is matched by protocol name against every
    // registered factory.
    Session session = Session.getInstance(prop);
    Provider[] providers = session.getProviders();
    ServiceLoader<IProviderSettingsFactory> loader = ServiceLoader.load(IProviderSettingsFactory.class);
    // The TreeSet orders entries by protocol through ProviderSettings.compareTo and keeps one per
    // protocol, e.g. two factories for "smtp" yield a single element.
    Set<ProviderSettings> result = new TreeSet<ProviderSettings>();
    for (Provider p : providers) {
      if (Provider.Type.TRANSPORT.equals(p.getType()))
        for (IProviderSettingsFactory f : loader) {
          if (f.getProtocol().equals(p.getProtocol())) {
            result.add(f.getProviderSettings(prop));
          }
        }
    }

    return result;
  }

  ProviderSettings getProtocolSettings(String protocol) {
    Set<ProviderSettings> settings = getProtocolSettings();
    ProviderSettings result = null;
    for (ProviderSettings ps : settings) {
      if (ps.getProtocol().equals(protocol)) {
        result = ps;
        break;
      }
    }
    // A protocol with no matching transport provider and factory, such as a store protocol, ends
    // here.
    if (result == null) throw new RuntimeException("Unknown protocol: " + protocol);
    return result;
  }

  void setProtocolSettings(ProviderSettings settings) {
    settings.saveTo(prop);
  }

  void save(File mailCfg) throws IOException {
    prop.save(mailCfg.getPath(), "JavaMail configuration");
  }

  public MimeMessage getMessageTemplate(String protocol) throws Exception {
    ProviderSettings settings = getProtocolSettings(protocol);
    // The base ProviderSettings returns null, which gives a session without an authenticator.
    Authenticator authenticator = settings.getAuthentificator(prop);
    Session session = Session.getInstance(prop, authenticator);
    MimeMessage msg = new MimeMessage(session);
    // With no argument, setFrom takes the sender from the session properties such as mail.from;
    // recipients, subject and body are left to the caller.
    msg.setFrom();
    msg.setSentDate(new Date());
    return msg;
  }
}
