/*
 * Describes the CSCP update transport under system name "UpdateCSCP". Each call creates a fresh
 * CSCPAccessContext or UpdateCSCPTransport, and the type reports that a password is needed and
 * that it can be DUNed.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportType;

public class UpdateCSCPTransportType extends TransportType {

  public UpdateCSCPTransportType() {
    super("Обновление через CSCP (TCP/IP)");
  }

  @Override
  public CSCPAccessContext getDefaultContext() {
    return new CSCPAccessContext();
  }

  @Override
  public String getSystemName() {
    return "UpdateCSCP";
  }

  @Override
  public UpdateCSCPTransport getTransport() {
    return new UpdateCSCPTransport();
  }

  @Override
  public boolean isCanBeDUNed() {
    return true;
  }

  public boolean isPasswordNeeded() {
    return true;
  }
}
