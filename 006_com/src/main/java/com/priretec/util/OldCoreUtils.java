/*
 * Reaches nested values of transport objects by calling a named chain of public no-argument
 * getters through reflection. Each public helper passes a start object and an ordered list of
 * getter names, then casts the final result.
 */
package com.priretec.util;

import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.Transport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OldCoreUtils {
    // Последовательно вызывает указанные методы без аргументов через рефлексию; при ошибке возвращает null
    public static Object getObjectByClass(Object superClass, String... params) {
        // An empty chain yields null rather than the start object.
        if (params.length == 0)
            return null;
        Object _class = superClass;
        try {
            for (String param : params) {
                // getMethod sees only public no-argument methods, including inherited ones; a null
                // intermediate result ends the chain with null.
                if (_class == null)
                    return null;
                Method method = _class.getClass().getMethod(param);
                _class = method.invoke(_class);
            }
            return _class;
        } catch (NoSuchMethodException ex) {
            return null;
        } catch (InvocationTargetException ex) {

            return null;
        } catch (IllegalAccessException ex) {

            return null;
        }
    }

    public static Transport getTransport(TransportNetwork transportNetwork) {
        // The cast fails with ClassCastException if the last getter returns another type; a null
        // result stays null.
        return (Transport)getObjectByClass(transportNetwork , "getTransportType", "getTransport");
    }

    public static String getTransportTypeName(NetworkAccess netAccess) {
        // getTransportNetwork, getTransportType, getSystemName
        return (String)getObjectByClass(netAccess , "getTransportNetwork", "getTransportType", "getSystemName");

    }

    public static String getTransportTypeName(TransportNetwork transportNetwork) {
        return (String)getObjectByClass(transportNetwork , "getTransportType", "getSystemName");

    }
}
