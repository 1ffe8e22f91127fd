/*
 * Creates a new UpdateCSCPTransportType on every getTransportType call, so callers never share an
 * instance.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.pd.transport.TransportTypeFactory;

public class UpdateCSCPTransportTypeFactory implements TransportTypeFactory {

  public UpdateCSCPTransportTypeFactory() {
  }

  @Override
  public UpdateCSCPTransportType getTransportType() {
    return new UpdateCSCPTransportType();
  }

}
