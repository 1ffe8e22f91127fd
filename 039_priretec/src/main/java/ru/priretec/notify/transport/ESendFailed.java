/*
 * Checked exception that NotifyTransport.send implementations throw when a message cannot be
 * delivered, carrying a message, a cause or both.
 */
package ru.priretec.notify.transport;

public class ESendFailed extends Exception {

  private static final long serialVersionUID = 6783340576409764294L;

  ESendFailed(final String _msg) {
    super(_msg);
  }

  ESendFailed(final Exception _cause) {
    super(_cause);
  }

  ESendFailed(final String _msg, final Exception _cause) {
    super(_msg, _cause);
  }

}
