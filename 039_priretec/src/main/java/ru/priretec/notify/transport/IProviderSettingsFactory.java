/*
 * ServiceLoader-discovered factory building one protocol's settings from configuration properties.
 */
package ru.priretec.notify.transport;

import com.priretec.util.ConfigProp;

public interface IProviderSettingsFactory {
  ProviderSettings getProviderSettings(ConfigProp props);

  String getProtocol();
}
