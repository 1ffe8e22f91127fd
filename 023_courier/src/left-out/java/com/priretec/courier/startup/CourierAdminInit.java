/*
 * Builds a startup group for the courier admin side that registers dictionary initialisation and
 * then document subsystem initialisation, both using the same config.
 */
package com.priretec.courier.startup;

import com.priretec.courier.dictview.CourierDictionaryInit;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.StintGroup;

public class CourierAdminInit extends StintGroup{

  public CourierAdminInit(ConfigProp config) {
    super();
    addStint(new CourierDictionaryInit(config));
    addStint(new DocSubSysInit(config));
  }
}
