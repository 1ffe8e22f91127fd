/*
 * Declares a select source that pairs a KDataDrvPoint with query text and exposes column names and
 * a row matrix as arrays.
 */
package com.priretec.courier.util.newclient;

public interface KSelectDataPoint {
  public KDataDrvPoint getDrv();

  public void setDrv(KDataDrvPoint drv);

  public void setSelectQuery(String query);

  public Object[] getArrayOfColumName();

  public Object[][] getMatrixOfRowsResault();
}
