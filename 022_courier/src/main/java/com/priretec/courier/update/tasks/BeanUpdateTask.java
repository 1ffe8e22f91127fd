/*
 * Base for update tasks that set bean properties from XML param elements. processBean builds a
 * name-to-descriptor map of writable properties over the bean's class and each superclass below
 * Object. For each param it looks up the name attribute, converts the value attribute with
 * getArgument and calls the setter by reflection. Params that name no writable property are
 * skipped without error.
 */
package com.priretec.courier.update.tasks;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class BeanUpdateTask extends AbstractDBUpdateTask {

    public static final String TAG_ADD = "add";
    public static final String TAG_PARAM = "param";

    public static final String ATTR_NAME = "name";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_ORG_NAME = "orgName";

    protected String configFileName;

    public void setFilename(String filename) {
        configFileName = filename;
    }

    /**
     * Используем для установки свойств бина значения из xml
     *
     * @param backend бин для которого мы заполняем свойства
     * @param parEl   перечень <param name="ИМЯ СВОЙСТВА" value="ЗНАЧЕНИЕ">
     * @throws Exception при некорректных данных в xml, при проблемах доступа к бину через reflection
     */
    protected void processBean(Object backend, NodeList parEl) throws Exception {
        // записываемые свойства бина по имени
        Map<String, PropertyDescriptor> paramMap = getBeanPropertyMap(backend);
        log("processBean = " + backend);

        for (int index = 0; index < parEl.getLength(); index++) {
            // Assumes every node in the list is an Element; any other node type makes the cast
            // throw ClassCastException.
            Element param = (Element) parEl.item(index);
            String propName = param.getAttribute(ATTR_NAME);
            log("propName = " + propName);
            PropertyDescriptor propDesc = paramMap.get(propName);
            if (propDesc != null) {
                log("propDesc = " + propDesc);
                Object[] parameter = getArgument(propDesc, param.getAttribute(ATTR_VALUE));
                Method m = propDesc.getWriteMethod();
                log("writeMethod = " + m);
                if (m != null)
                    m.invoke(backend, parameter);
            }
        }
    }

    protected Object[] getArgument(PropertyDescriptor propDesc, String propValue) throws Exception {
        // Converts by the setter's declared type; for a type other than String, int/Integer or
        // boolean/Boolean the argument stays null.
        Class<?> argType = propDesc.getPropertyType();
        Object value = null;

        if (argType.equals(String.class)) {
            value = propValue;
        } else if (argType.equals(Integer.class) || argType.equals(int.class)) {
            // An empty value gives 0; a non-numeric one such as "abc" throws NumberFormatException
            // out of processBean.
            if (propValue.length() == 0)
                value = new Integer(0);
            else
                value = new Integer(propValue);
        } else if (argType.equals(Boolean.class) || argType.equals(boolean.class)) {
            // An empty value gives false; otherwise only "true" in any case gives true, so "yes"
            // gives false.
            if (propValue.length() == 0)
                value = Boolean.FALSE;
            else
                value = new Boolean(propValue);
        }
        
        log("value = " + value);
        
        return new Object[]{value};
    }

    private Map<String, PropertyDescriptor> getBeanPropertyMap(Object dom) throws IntrospectionException {
        List<Class<?>> hierarchicSequence = getHierarchicSequence(dom.getClass());
        Map<String, PropertyDescriptor> paramPropertyDescriptor = new HashMap<>();
        // Classes are visited from the bean's own class upward, and put overwrites, so for a
        // duplicate property name the descriptor from the class nearest Object is kept.
        for (Class<?> aClass : hierarchicSequence) {
            BeanInfo beanInfo = Introspector.getBeanInfo(aClass);
            PropertyDescriptor[] metaData = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < metaData.length; i++) {
                if (metaData[i].getWriteMethod() != null) {
                    paramPropertyDescriptor.put(metaData[i].getName(), metaData[i]);
                }
            }
        }
        return paramPropertyDescriptor;
    }

    /**
     * Формируем последовательность классов начиная с самого последнего (от класса <code>cls</code>) и заканчивая
     * ближайшим потомком <code>Object</code>
     *
     * @param cls класс, с которого начинается последовательность
     * @return набор классов
     */
    protected List<Class<?>> getHierarchicSequence(Class<?> cls) {
        List<Class<?>> retList = new ArrayList<Class<?>>();
        // E.g. for C extends B extends Object the result is [C, B]; Object itself is never added.
        while (!cls.equals(Object.class)) {
            retList.add(cls);
            cls = cls.getSuperclass();
        }
        return retList;
    }

}
