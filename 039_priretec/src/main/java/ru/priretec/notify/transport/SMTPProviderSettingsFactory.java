/*
 * Registered factory for the "smtp" protocol that builds SMTPSettings from the given configuration
 * properties.
 */
package ru.priretec.notify.transport;

import com.priretec.util.ConfigProp;

public class SMTPProviderSettingsFactory implements IProviderSettingsFactory {

  @Override
  public ProviderSettings getProviderSettings(ConfigProp props) {
    return new SMTPSettings(props);
  }

  @Override
  public String getProtocol() {
    return EMailConfig.SMTP_PROTOCOL;
  }
}
