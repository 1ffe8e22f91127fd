/*
 * Renders a one-line text for a document from a format string with placeholders. getText either
 * builds a default from the type name and database ID, or hands an inner Map view to a
 * KeywordFormat, which asks it for values key by key. Keys starting with attrib. are read from
 * bean properties of Doc, found once by introspection when the class loads. Other keys are
 * document content fields, converted through their field type.
 */
package com.priretec.courier.doc;

import com.priretec.util.KeywordFormat;
import com.priretec.util.Msg;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DocInfo
{
	private int ID;

	private int docTypeID;

	private String format;

	private DocFields docFields;

	private transient KeywordFormat pattern;

	private static Map loadDocBeanInfo()
	{
		Map result = new HashMap();

		BeanInfo beanInfo;
		try
		{
			// docClass is filled here during static initialisation; it must keep having no
			// initializer of its own, because one would run later in textual order and reset it.
			beanInfo = Introspector.getBeanInfo(docClass == null ? (docClass = classForName("com.priretec.courier.doc.Doc")) : docClass);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		PropertyDescriptor[] propDesc = beanInfo.getPropertyDescriptors();
		for (int i = 0; i < propDesc.length; i++)
		{
			PropertyDescriptor pd = propDesc[i];
			result.put(pd.getName(), pd);
		}
		return result;
	}

   private static Map propertyDescriptors = loadDocBeanInfo();


	static Object getDocAttribute(Doc doc, String attrName) throws Exception
	{
		// Drops everything up to the first dot, so attrib.name becomes name, and with no dot the
		// whole string is used. An unknown property yields an empty string, not null.
		String attributeName = attrName.substring(attrName.indexOf(".") + 1);
		PropertyDescriptor propertyDescriptor = (PropertyDescriptor)propertyDescriptors.get(attributeName);
		Object result = "";
		if (propertyDescriptor != null)
		{
			result = propertyDescriptor.getReadMethod().invoke(doc, null);
		}
		return result;
	}

	public DocInfo()
	{
		this("");
	}

	public DocInfo(String format)
	{
		setFormat(format);
		this.docFields = new DocFields();
	}

	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public int getDocTypeID()
	{
		return docTypeID;
	}

	public void setDocTypeID(int docTypeID)
	{
		this.docTypeID = docTypeID;
	}

	public String getText(Doc doc)
	{
		String result;
		if (format.length() == 0)
		{
			result = getDefaultInfo(doc);
		}
		else
		{
			// The inner map holds one document at a time, so it must be set here before
			// formatting.
			docFields.setDoc(doc);
			result = pattern.format(docFields);
		}
		// Every occurrence of the substring null in the output is replaced, wherever it appears,
		// including inside longer words.
		return result.replaceAll("null", "'значение не определено'");
	}

	private String getDefaultInfo(Doc doc)
	{
		// For example, type name Invoice and database ID 42 give Invoice (id=42).
		return new StringBuffer(doc.getType().getName()).append(" (id=").append(doc.getDBID()).append(BRACE).toString();
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
		// Turns ${key} placeholders into {key} before building the pattern; a null format throws
		// NullPointerException.
		pattern = new KeywordFormat(format.replaceAll("\\$\\{", "\\{"));
	}

	private class DocFields
			implements Map
	{
		private Doc doc;

		public void setDoc(Doc doc)
		{
			this.doc = doc;
		}

		public Object get(Object key)
		{
			Object result;
			try
			{
				String fieldName = (String)key;

				result = isAttrib(fieldName) ? getDocAttribute(fieldName) :
						getDocField(fieldName);

				// Boolean values are turned into 1 for true and 0 for false.
				if (result instanceof Boolean)
					result = new Integer( ( (Boolean)result).booleanValue() ? 1 : 0);
			}
			catch (Exception ex)
			{
				// Any failure is logged and gives an empty string, so one bad key does not stop
				// the rest of the text.
				Msg.message(Msg.ALERT, ex.toString());
				Msg.logStackTrace(ex);
				result = "";
			}
			return result;
		}

		private boolean isAttrib(String fieldName)
		{
			return fieldName.startsWith("attrib.");
		}

		private Object getDocAttribute(String attrName) throws Exception
		{
			return DocInfo.getDocAttribute(doc, attrName);
		}

		private Object getDocField(String fieldName) throws Exception
		{
			Object result = null;
			// A field missing from the content gives null.
			if (containsKey(fieldName))
			{
				DocFieldContent content = doc.getContent().getFields();
				DocField df = content.getField(fieldName);
				result = df.getType().string2Object(df.getValue());
			}
			return result;
		}

		/**
		 * Only get and containsKey read the document; the other Map methods report an empty map
		 * and store or change nothing.
		 */
		public int size()
		{
			return 0;
		}

		public boolean isEmpty()
		{
			return false;
		}

		public boolean containsKey(Object key)
		{
			DocFieldContent content = doc.getContent().getFields();
			return content.have( (String)key);
		}

		public boolean containsValue(Object value)
		{
			return false;
		}

		public Object put(Object key, Object value)
		{
			return value;
		}

		public Object remove(Object key)
		{
			return null;
		}

		public void putAll(Map t)
		{
		}

		public void clear()
		{
		}

		public Set keySet()
		{
			return Collections.EMPTY_SET;
		}

		public Collection values()
		{
			return Collections.EMPTY_LIST;
		}

		public Set entrySet()
		{
			return Collections.EMPTY_SET;
		}
	}

   private static final char BRACE = ')';

   static Class docClass;

   static Class classForName(String className)
   {
      try
      {
         try
         {
            return Class.forName(className);
         }
         catch (ClassNotFoundException x)
         {
            // The checked exception is wrapped as NoClassDefFoundError, and rethrow then throws
            // whatever reaches it, undeclared, through an unchecked generic cast. The throw in
            // front of the call only satisfies the compiler, because rethrow never returns.
            throw new NoClassDefFoundError().initCause(x);
         }
      }
      catch (Throwable throwable)
      {
         throw rethrow(throwable);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) 
            throws T
   {
      throw (T)throwable;
   }
}
