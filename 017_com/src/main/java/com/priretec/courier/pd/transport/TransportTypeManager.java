/*
 * Finds transport types through ServiceLoader, looks each one up by its system name, and builds a
 * default access context for a type. For that context the type's own defaults are set first, then
 * overridden by param entries from the bundled and the external transports.xml files. Each param
 * is matched by name to a writable bean property of the context, getArgument converts its string
 * value to the property's type, and the setter is called by reflection. Every lookup creates a new
 * ServiceLoader, so the factories are discovered again on each call.
 */
package com.priretec.courier.pd.transport;

import com.priretec.courier.pd.transport.config.DefaultContext;
import com.priretec.courier.pd.transport.config.Param;
import com.priretec.courier.pd.transport.config.Transport;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public class TransportTypeManager {
	
	/**
	 * Created by getInstance on its first call and shared by every later call.
	 */
	private static TransportTypeManager manager;
	
	public static TransportTypeManager getInstance() {
		if (manager == null) {
			manager = new TransportTypeManager();
		}
		return manager;
	}

	public List<TransportType> getTransportTypeList() {
		// The capacity of 3 is only an initial size; any number of factories is collected, in
		// ServiceLoader order.
		List<TransportType> result = new ArrayList<TransportType>(3);
		
		ServiceLoader<TransportTypeFactory> serviceLoader = ServiceLoader.load(TransportTypeFactory.class);
	    Iterator<TransportTypeFactory> ps = serviceLoader.iterator();
		while (ps.hasNext()) {
			TransportTypeFactory factory = ps.next();
			TransportType transportType = factory.getTransportType();
			result.add(transportType);
		}
	    
		return result;
	}
	
	public TransportType getTypeBySystemName(String systemName) throws EUnknownTransport {
		TransportType result = null;
		
		ServiceLoader<TransportTypeFactory> serviceLoader = ServiceLoader.load(TransportTypeFactory.class);
		Iterator<TransportTypeFactory> ps = serviceLoader.iterator();
		while (ps.hasNext()) {
			TransportTypeFactory factory = ps.next();
			TransportType engine = factory.getTransportType();
			// The comparison is exact and case-sensitive, and the first matching factory in loader
			// order wins.
			if (engine.getSystemName().equals(systemName)) {
				result = engine;
				break;
			}
		}
		
		// No match, including the case of no providers at all, ends in EUnknownTransport with a
		// message that names the requested system.
		if (result == null) {
			throw new EUnknownTransport("Неизвестная транспортная система '" + systemName + "'!");
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public <AC extends AccessContext> AC getDefaultContext(String typeName) throws Exception {
		TransportType typeBySystemName = getTypeBySystemName(typeName);
		AC defaultContext = (AC) typeBySystemName.getDefaultContext();
		// setDefaults runs before configureDefaults, so configured params override the built-in
		// defaults.
		defaultContext.setDefaults();
		configureDefaults(typeBySystemName.getSystemName() ,defaultContext);
		return defaultContext;
	}
	
	private void configureDefaults(String systemName, AccessContext defaultContext) throws Exception {
		Collection<com.priretec.courier.pd.transport.config.TransportType> types = readConfig();
		
		for (com.priretec.courier.pd.transport.config.TransportType transportTypeCfg : types) {
			// Every config entry with this system name is applied in list order; since external
			// entries follow the bundled ones, a property set in both ends with the external
			// value.
			if (transportTypeCfg.getSystemName().equals(systemName)) {
				DefaultContext defaultContextCfg = transportTypeCfg.getDefaultContext();
				if (defaultContextCfg != null) {
					Map<String, PropertyDescriptor> map = getBeanPropertyMap(defaultContext);
					
					List<Param> params = defaultContextCfg.getParam();
					for (Param param : params) {
						PropertyDescriptor propDesc = map.get(param.getName());
						// Params that name no writable property of the context are skipped without
						// notice.
						if (propDesc == null) {
							continue;
						}
						
						Msg.message(Msg.DEBUG, "propDesc = " + propDesc);
						
						Object args = getArgument(propDesc, param.getValue());
						
						Method writeMethod = propDesc.getWriteMethod();
						
						Msg.message(Msg.DEBUG, "writeMethod = " + writeMethod);
						
						if (writeMethod != null) {
							// The converted value is passed as the setter's single argument; an
							// exception thrown by the setter arrives wrapped in
							// InvocationTargetException and propagates to the caller of
							// getDefaultContext.
							writeMethod.invoke(defaultContext, args);
						}
					}
				}
			}
		}
	}

	/**
	 * The bundled transports.xml is resolved relative to this class's package. If the external
	 * config file exists, its entries are added after the bundled ones, in file order.
	 */
	private Collection<com.priretec.courier.pd.transport.config.TransportType> readConfig() throws Exception {
		InputStream is = getClass().getResourceAsStream("transports.xml");
		Transport transport = XMLPersistence.load(Transport.class, is);
		Collection<com.priretec.courier.pd.transport.config.TransportType> result = new ArrayList<com.priretec.courier.pd.transport.config.TransportType>(transport.getTransportType());
		
		// getConfigFile is given a setting key and a default file name; the external file is read
		// only if it exists.
		File file = ConfigHelper.getInstance().getConfigFile("TransportType.ConfigFileName", "transports.xml");
		if (file.exists()) {
			transport = XMLPersistence.load(Transport.class, file.getAbsolutePath());
			result.addAll(transport.getTransportType());
		}
		
		return result;
	}

	/**
	 * Converts a config string to the property's type. An empty string gives 0, false or File(".")
	 * for int, boolean and File properties, and "8080" for an int property becomes Integer 8080.
	 * Boolean parsing yields true only for "true", ignoring case. Any other property type receives
	 * the raw string, and a non-numeric value for an int property throws NumberFormatException.
	 */
	protected Object getArgument(PropertyDescriptor propDesc, String propValue) throws Exception {
		Class cls = propDesc.getPropertyType();
		Object obj = propValue;
		if (cls.equals(java.lang.String.class)) {
			obj = propValue;
		} else if (cls.equals(java.lang.Integer.class) || cls.equals(int.class)) {
			if (propValue.length() == 0) {
				obj = new Integer (0);
			} else {
				obj = new Integer (propValue);
			}
		} else if (cls.equals(java.lang.Boolean.class) || cls.equals(boolean.class)) {
			if (propValue.length() == 0) {
				obj = Boolean.FALSE;
			} else {
				obj = new Boolean(propValue);
			}
		} else
			if (cls.equals(java.io.File.class)) {
			final String path = propValue;
			if (path.length() == 0) {
				obj = new File(".");
			} else {
					obj = new File(path);
			}
		}

		Msg.message(Msg.DEBUG, "value = " + obj);
		
		return obj;
    }

	private Map<String, PropertyDescriptor> getBeanPropertyMap(Object bean) throws IntrospectionException {
	    // Classes run from the bean's own class up toward Object; since getBeanInfo on each class
	    // also reports inherited properties, a superclass descriptor with the same name replaces
	    // the one stored earlier for the subclass.
	    List<Class<?>> classList = getHierarchicSequence(bean.getClass());
	    Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>();
	    for (Class<?> beanClass: classList) {
	      BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
        PropertyDescriptor[] metaData = beanInfo.getPropertyDescriptors();
        for (int i = 0; i< metaData.length; i++){
        	// Read-only properties are left out, so only settable names can match a param.
        	if (metaData[i].getWriteMethod() != null)
        		map.put(metaData[i].getName(), metaData[i]);
        }	
	    }
	    return map;
	} 
		
	protected List<Class<?>> getHierarchicSequence (Class<?> klass) {
	    List<Class<?>> retList = new ArrayList<Class<?>>();
	    Class<?> lKlass = klass;
	    // The list starts with klass itself and stops before Object, which is never added.
	    for (;!lKlass.equals(java.lang.Object.class); lKlass = lKlass.getSuperclass()) {
	      retList.add (lKlass);
	    }
	    return retList;
	  }

	public boolean isPasswordNeeded(String typeName) throws EUnknownTransport {
		return getTypeBySystemName(typeName).isPasswordNeeded();
	}

	/**
	 * The unchecked cast lets the caller's type argument choose the context type of the returned
	 * transport; it is not checked at runtime.
	 */
	@SuppressWarnings("unchecked")
	public <AC extends AccessContext> com.priretec.courier.si.transport.Transport<AC> getTransport(String typeName) throws Exception {
		return getTypeBySystemName(typeName).getTransport();
	}

	public boolean isCanBeDUNed(String typeName) throws EUnknownTransport {
		return getTypeBySystemName(typeName).isCanBeDUNed();
	}

}
