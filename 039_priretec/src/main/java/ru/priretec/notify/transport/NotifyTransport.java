/*
 * Base type for notification channels, plus a fixed registry of the two built-in ones, email and
 * an external "net send" command, keyed by system name. Each is a single static instance shared by
 * all callers, so any state it keeps, such as the email config cache, is shared too. Subclasses
 * supply send and may offer a settings action; toString gives the display name.
 */
package ru.priretec.notify.transport;

import com.priretec.ui.action.IActionAccess;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * base class for transport
 */
public abstract class NotifyTransport {

  /** Transport name used for configurable message */
  public static final String EMAIL_TRANSPORT = "EMAIL";

  /** Transport name used for configurable message */
  public static final String NET_SEND_TRANSPORT = "NET_SEND";

  /** Build-in transport address */
  public static final String ADDRESS = ".address";

  /** Build-in transport enabled */
  public static final String ENABLED = ".enabled";

  private static final String EMAIL_TRANSPORT_NAME = "EMail";

  private static final String NET_SEND_TRANSPORT_TRANSPORT_NAME = "Net send";

  private static final String CMD_LINE = "net send {0} \"{1}\"";

  static final NotifyTransport EMAIL = new NotifyByEMail(EMAIL_TRANSPORT, EMAIL_TRANSPORT_NAME);

  static final NotifyTransport NET_SEND = new NotifyByExec(NET_SEND_TRANSPORT, NET_SEND_TRANSPORT_TRANSPORT_NAME, CMD_LINE);

  /**
   * Filled in the static block below, which must follow the EMAIL and NET_SEND fields because
   * static initializers run in textual order.
   */
  private static final Map<String, NotifyTransport> notifyTransports = new HashMap<String, NotifyTransport>();
  static {
    notifyTransports.put(EMAIL_TRANSPORT, EMAIL);
    notifyTransports.put(NET_SEND_TRANSPORT, NET_SEND);
  }

  private String systemName;

  private String name;

  public static Map<String, NotifyTransport> getNotifyTransports() {
    // Returns the map itself, not a copy, so changes made by callers alter later lookups.
    return notifyTransports;
  }

  public static NotifyTransport getNotifyTransportBySystemName(String systemName) {
    NotifyTransport notifyTransport = notifyTransports.get(systemName);
    if (notifyTransport == null) {
      // For example, "EMAIL" finds the email transport, while any key not in the map, including
      // null, ends here.
      throw new IllegalArgumentException("Unknown transport system name: " + systemName);
    }
    return notifyTransport;
  }

  NotifyTransport(String systemName, String name) {
    this.systemName = systemName;
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * @return the systemName
   */
  public String getSystemName() {
    return systemName;
  }

  public Action getPropertyEditAction(IActionAccess acc) {
    // Null means the transport has no editable settings.
    return null;
  }

  /**
   * Send the message
   *
   * @param address
   * @param message
   * @throws ESendFailed
   */
  public abstract void send(String address, String message) throws ESendFailed;
}
