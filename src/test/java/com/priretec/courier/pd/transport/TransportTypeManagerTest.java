/*
 * Checks TransportTypeManager.getArgument, which turns a transports.xml string into the type of a
 * bean property found through a java.beans PropertyDescriptor. The cases cover int, boolean, File
 * and String properties, the empty string and a non-numeric integer.
 */
package com.priretec.courier.pd.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.priretec.courier.si.transport.DUNAccessContext;
import com.priretec.courier.si.transport.file.FileAccessContext;

import java.beans.PropertyDescriptor;
import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Values of transports.xml are strings; they are converted to the type of the access context's
 * property before its setter is called.
 */
class TransportTypeManagerTest {

    /**
     * PropertyDescriptor(property, bean) finds the getter and setter by JavaBeans naming, so
     * "maxAttempts" needs getMaxAttempts and setMaxAttempts on the class, and an
     * IntrospectionException is thrown otherwise.
     */
    private static Object convert(Class<?> bean, String property, String value) throws Exception {
        return TransportTypeManager.getInstance().getArgument(new PropertyDescriptor(property, bean), value);
    }

    @Test
    void valuesAreConvertedToThePropertyType() throws Exception {
        assertEquals(Integer.valueOf(3), convert(DUNAccessContext.class, "maxAttempts", "3"));
        assertEquals(Boolean.TRUE, convert(DUNAccessContext.class, "useDUN", "TRUE"));
        // Case does not matter for true, and any other word, such as yes, gives false.
        assertEquals(Boolean.FALSE, convert(DUNAccessContext.class, "useDUN", "yes"));
        assertEquals(new File("in/out"), convert(FileAccessContext.class, "exchangePoint", "in/out"));
        assertEquals("user", convert(DUNAccessContext.class, "DUNUserName", "user"));
    }

    @Test
    void emptyValuesGiveZeroFalseAndTheCurrentFolder() throws Exception {
        // An empty value gives 0, false and File(".") rather than an error or null.
        assertEquals(Integer.valueOf(0), convert(DUNAccessContext.class, "maxAttempts", ""));
        assertEquals(Boolean.FALSE, convert(DUNAccessContext.class, "useDUN", ""));
        assertEquals(new File("."), convert(FileAccessContext.class, "exchangePoint", ""));
    }

    @Test
    void aNumberThatIsNotANumberIsRefused() {
        // Non-numeric text for an integer property is not swallowed: the NumberFormatException
        // reaches the caller.
        assertThrows(NumberFormatException.class,
            () -> convert(DUNAccessContext.class, "maxAttempts", "abc"));
    }
}
