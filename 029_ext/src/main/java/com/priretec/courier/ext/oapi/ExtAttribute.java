package com.priretec.courier.ext.oapi;

import java.util.Date;

/**
 * Extension object model: ExtAttribute, as 029's implementation and its callers use it.
 */
public interface ExtAttribute {

    String getName();
    String getType();
    Object getValue() throws Exception;
    void setValue(Object value) throws Exception;
    String getStringValue() throws Exception;
    void setStringValue(String value) throws Exception;
    Date getDateValue() throws Exception;
    void setDateValue(Date value) throws Exception;
    boolean getBoolValue() throws Exception;
    void setBoolValue(boolean value) throws Exception;
}
