package ru.priretec.gz.tools.util.beans;

import com.priretec.util.KeywordSubst;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import ru.priretec.gz.tools.beans.Bean;

public class BeanSubstitutionResolver
{
	private static BeanSubstitutionResolver instance;
	
	private Map<String, DateFormat> dateFormatMap;
	
	/**
	 * Created on the first call; the instance caches date formats across all later calls.
	 */
	public static BeanSubstitutionResolver getInstance()
	{
		if (instance == null)
			instance = new BeanSubstitutionResolver();
		return instance;
	}
	
	/**
	 * Each readable bean property becomes a key formed as beanPrefix plus the property name,
	 * replaced in string with its value.
	 */
	public <T extends Bean> String resolve(final T bean, String beanPrefix, String string, Map<String, String> fieldsDateFormatMap) throws Exception
	{
		final Map<String, String> substitutions = getSubstitution(bean, beanPrefix, fieldsDateFormatMap);
		
		return resolveSubstitutions(substitutions, string);
	}

	/**
	 * Find all keywords and make substitute pair, consisting of keyword as the key, and the keyword value as the value
	 * @param bean the bean instance
	 * @param prefix the substitution key prefix
	 * @param fieldsDateFormatMap date format patterns by property name
	 * @return Map with substitution pairs
	 * @throws Exception
	 */
	private <T extends Bean> Map<String, String> getSubstitution(T bean, String prefix, Map<String, String> fieldsDateFormatMap) throws Exception
	{
		// Introspector also reports getClass as the property "class", so it becomes a key as well.
		BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
		PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
		Map<String, String> map = new Hashtable<String, String>();
		for (PropertyDescriptor property : properties)
		{
			// reserve base name for date format map
			String name = property.getName();
			// fieldsDateFormatMap must be non-null and keyed by unprefixed property names.
			String dateFormatPattern = fieldsDateFormatMap.get(name);
			
			name = prefix + property.getName();
			// Every property must have a getter, since getReadMethod returns null otherwise;
			// exceptions from the getter propagate to the caller.
			Object propertyValue = property.getReadMethod().invoke(bean);
			String value = getStringValue(propertyValue, dateFormatPattern);
			map.put(name, value);
		}
		return map;
	}

	private String resolveSubstitutions(Map<String, String> substitution, String body)
	{
		KeywordSubst keywordSubst = new KeywordSubst(substitution);
		
		return keywordSubst.resolve(body);
	}
	
	private String getStringValue(Object o, String dateFormatPattern)
	{
		// A null property value is substituted as an empty string.
		if (o == null)
			return "";
		// A Date property needs a pattern in fieldsDateFormatMap; other types use toString and
		// ignore the pattern.
		if (o instanceof Date)
			return getDateFormat(dateFormatPattern).format((Date)o);
		return o.toString();
	}
	
	private DateFormat getDateFormat(String pattern)
	{
		// One SimpleDateFormat per pattern is kept for the life of the instance, so each pattern
		// is parsed once.
		if (dateFormatMap == null)
			dateFormatMap = new HashMap<String, DateFormat>();
		
		DateFormat dateFormat = dateFormatMap.get(pattern);
		if (dateFormat == null)
			dateFormatMap.put(pattern, dateFormat = new SimpleDateFormat(pattern));
		return dateFormat;
	}
}
