/*
 * Tests MapIntrospection against the nested Bean. Text values go through setters chosen by
 * attribute name and are converted for String and boolean parameters. A setter with an int
 * parameter must be refused with a message that names the attribute in quotes, and an exception
 * thrown by a setter must come out with its own message.
 */
package com.priretec.reflect.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MapIntrospectionTest {

    /**
     * The class is public and static, so the introspection can reach its setters without an outer
     * instance.
     */
    public static class Bean {
        String name;
        boolean flag;

        public void setName(String name) {
            this.name = name;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setCount(int count) {
        }

        public void setChecked(String value) {
            throw new IllegalArgumentException("плохое значение " + value);
        }
    }

    @Test
    void textValuesAreWrittenThroughStringAndBooleanSetters() throws Exception {
        Bean bean = new Bean();
        MapIntrospection mi = MapIntrospection.getIntrospection(Bean.class);
        mi.setAttribute(bean, "name", "abc");
        // "TRUE" in capitals must still set the flag, so the text is matched without regard to
        // case.
        mi.setAttribute(bean, "flag", "TRUE");

        assertEquals("abc", bean.name);
        assertTrue(bean.flag);
        assertEquals(boolean.class, mi.getAttributeType("flag"));
    }

    @Test
    void unsupportedTypesAndFailingSettersAreReported() throws Exception {
        MapIntrospection mi = MapIntrospection.getIntrospection(Bean.class);
        // setCount exists but takes an int, and the error must quote the attribute name.
        Exception noSetter = assertThrows(Exception.class, () -> mi.setAttribute(new Bean(), "count", "1"));
        assertTrue(noSetter.getMessage().contains("\"count\""));
        Exception failed = assertThrows(Exception.class, () -> mi.setAttribute(new Bean(), "checked", "x"));
        // The message must equal the setter's own, with no added text.
        assertEquals("плохое значение x", failed.getMessage());
    }
}
