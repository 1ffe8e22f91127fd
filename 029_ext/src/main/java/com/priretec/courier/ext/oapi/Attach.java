package com.priretec.courier.ext.oapi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Extension object model: Attach, as 029's implementation and its callers use it.
 */
public interface Attach {

    Object getProperty(String name);
    void setProperty(String name, Object value) throws Exception;
    long readData(OutputStream outputStream) throws SQLException, IOException;
    void setDataFile(File dataFile);
    Attach copy();
}
