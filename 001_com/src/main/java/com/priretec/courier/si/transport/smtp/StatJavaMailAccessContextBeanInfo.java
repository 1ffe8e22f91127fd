/*
 * Describes StatJavaMailAccessContext to JavaBeans introspection so a property sheet can show and
 * edit it. getPropertyDescriptors builds one descriptor per editable property, each with a display
 * name and short description, and adds an editor class for the ports, the timeouts and the
 * password. getBeanDescriptor attaches the parent BeanInfo's descriptor, the parent's properties
 * and an explicit display order to the descriptor as named values. If a property has no matching
 * accessors on the bean class, building the descriptors throws an Error.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.beans.editors.AbsValueIntegerEditor;
import com.priretec.beans.editors.PasswordEditor;
import com.priretec.courier.si.transport.DUNAccessContextBeanInfo;
import com.priretec.ui.table.PasswordCellRenderer;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * The parent DUN BeanInfo's descriptors are reached through super and stored as values on the bean
 * descriptor; they are not merged into this class's property list.
 */
public class StatJavaMailAccessContextBeanInfo extends DUNAccessContextBeanInfo {

	/**
	 * Every descriptor is resolved against this class, so each property name below needs a getter
	 * and setter on StatJavaMailAccessContext or one of its ancestors.
	 */
	private static final Class BEAN_CLASS = StatJavaMailAccessContext.class;

	@Override
	public BeanDescriptor getBeanDescriptor() {
		// A new descriptor is built on each call and nothing is cached, so every caller gets its
		// own object.
		BeanDescriptor desc = new BeanDescriptor(BEAN_CLASS);
		desc.setDisplayName("Настройки");
		desc.setShortDescription("Настройки");
		// Calls the parent's getBeanDescriptor and getPropertyDescriptors, so the parent's
		// settings travel under fixed keys instead of being copied into this BeanInfo's own list.
		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());
		// Thirteen names in display order, each also created in getPropertyDescriptors. Here
		// smtpAuthentication comes before userName, while the returned array puts it after
		// password, so code that honours this key sorts differently from the array order. The
		// trailing comma before the closing brace is legal in a Java array initializer.
		desc.setValue("PropertyOrder", new String[] { 
				"serverAddressSMTP", 
				"smtpPort", 
				"serverAddressPOP3", 
				"popPort", 
				"timeout", 
				"connectionTimeout", 
				"address", 
				"smtpAuthentication", 
				"userName", 
				"password", 
				"receiveByCorrespondent", 
				
				"mailIn", 
				"mailOut",
				});
		return desc;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Raw list that collects descriptors in creation order; that order becomes the order
			// of the returned array.
			List list = new ArrayList();
			PropertyDescriptor pd;
			// ============================================================================================================= Специфичные (JavaMail) настройки 	
			pd = new PropertyDescriptor("serverAddressSMTP", BEAN_CLASS);
			pd.setDisplayName("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 SMTP");
			pd.setShortDescription("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 SMTP");
			list.add(pd);
                        pd = new PropertyDescriptor("smtpPort", BEAN_CLASS);
			pd.setDisplayName("\u041d\u043e\u043c\u0435\u0440 \u043f\u043e\u0440\u0442\u0430 SMTP \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
			pd.setShortDescription("\u041d\u043e\u043c\u0435\u0440 \u043f\u043e\u0440\u0442\u0430 SMTP \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
			// smtpPort, popPort, timeout and connectionTimeout are the four properties given
			// AbsValueIntegerEditor.
			pd.setPropertyEditorClass(AbsValueIntegerEditor.class);
			list.add(pd);			
			pd = new PropertyDescriptor("serverAddressPOP3", BEAN_CLASS);
			pd.setDisplayName("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 POP3");
			pd.setShortDescription("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 POP3");
			list.add(pd);			
			pd = new PropertyDescriptor("popPort", BEAN_CLASS);
			pd.setDisplayName("\u041d\u043e\u043c\u0435\u0440 \u043f\u043e\u0440\u0442\u0430 POP3 \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
			pd.setShortDescription("\u041d\u043e\u043c\u0435\u0440 \u043f\u043e\u0440\u0442\u0430 POP3 \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
			pd.setPropertyEditorClass(AbsValueIntegerEditor.class);
			list.add(pd);
			pd = new PropertyDescriptor("timeout", BEAN_CLASS);
			pd.setDisplayName("\u0412\u0440\u0435\u043c\u044f \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f");
			pd.setShortDescription("\u0412\u0440\u0435\u043c\u044f \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u043f\u0440\u0438 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0438 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c (\u0441\u0435\u043a.)");
			pd.setPropertyEditorClass(AbsValueIntegerEditor.class);
			list.add(pd);
			pd = new PropertyDescriptor("connectionTimeout", BEAN_CLASS);
			pd.setDisplayName("\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f");
			pd.setShortDescription("\u0412\u0440\u0435\u043c\u044f \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u0441\u0435\u0440\u0432\u0435\u0440\u0430 \u043f\u0440\u0438 \u043e\u0431\u043c\u0435\u043d\u0435 \u0434\u0430\u043d\u043d\u044b\u043c\u0438 (\u0441\u0435\u043a.)");
			pd.setPropertyEditorClass(AbsValueIntegerEditor.class);
			list.add(pd);
			pd = new PropertyDescriptor("address", BEAN_CLASS);
			pd.setDisplayName("\u0410\u0434\u0440\u0435\u0441 \u0432 \u0441\u0435\u0442\u0438 \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0438");
			pd.setShortDescription("\u042d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441");
			list.add(pd);			
			pd = new PropertyDescriptor("userName", BEAN_CLASS);
			pd.setDisplayName("\u0418\u043c\u044f \u0443\u0447\u0435\u0442\u043d\u043e\u0439 \u0437\u0430\u043f\u0438\u0441\u0438");
			pd.setShortDescription("\u0418\u043c\u044f \u0443\u0447\u0435\u0442\u043d\u043e\u0439 \u0437\u0430\u043f\u0438\u0441\u0438");
			list.add(pd);	
                        // The password is created after userName, but the order key shown above
                        // places it before receiveByCorrespondent and after userName as well, so
                        // the two orders agree here.
                        pd = new PropertyDescriptor("password", BEAN_CLASS);
			pd.setDisplayName("\u041f\u0430\u0440\u043e\u043b\u044c");
			pd.setShortDescription("\u041f\u0430\u0440\u043e\u043b\u044c \u0434\u043b\u044f \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u043f\u043e\u0447\u0442\u044b");
			// The password gets PasswordEditor, and PasswordCellRenderer is stored under the
			// TableCellRendererClass key for any code that reads that key.
			pd.setPropertyEditorClass(PasswordEditor.class);
			pd.setValue("TableCellRendererClass", PasswordCellRenderer.class);
			list.add(pd);	
			// Neither this property nor receiveByCorrespondent sets an editor class, which leaves
			// the choice to the code that displays the descriptor.
			pd = new PropertyDescriptor("smtpAuthentication", BEAN_CLASS);
			pd.setDisplayName("\u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f \u0434\u043b\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
			pd.setShortDescription("\u0421\u0435\u0440\u0432\u0435\u0440 \u0438\u0441\u0445\u043e\u0434\u044f\u0449\u0435\u0439 \u043f\u043e\u0447\u0442\u044b \u0442\u0440\u0435\u0431\u0443\u0435\u0442 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f");
			list.add(pd);	                
                        pd = new PropertyDescriptor("receiveByCorrespondent", BEAN_CLASS); //- Прием
			pd.setDisplayName("\u041f\u0440\u0438\u0435\u043c \u043f\u043e \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0430\u043c");
			pd.setShortDescription("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u043f\u0438\u0441\u0435\u043c \u0434\u043b\u044f \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u0438\u0437 \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u043e\u0432 \u0438\u043b\u0438 \u0432\u0441\u0435\u0445 \u043f\u0438\u0441\u0435\u043c \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430, \u0430 \u0437\u0430\u0442\u0435\u043c \u0440\u0430\u0437\u0431\u043e\u0440 \u043f\u043e \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0430\u043c");
			list.add(pd);                      

                        // The two directory properties are added last and hold java.io.File
                        // values; neither sets an editor class.
                        pd = new PropertyDescriptor("mailIn", BEAN_CLASS);
			pd.setDisplayName("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u043f\u0430\u043a\u0435\u0442\u043e\u0432 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c\u044b\u0445 \u0432 \u0422\u041e\u0413\u0421");
			pd.setShortDescription("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u043f\u0430\u043a\u0435\u0442\u043e\u0432 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c\u044b\u0445 \u0432 \u0422\u041e\u0413\u0421");
			list.add(pd);                           
                        pd = new PropertyDescriptor("mailOut", BEAN_CLASS);
			pd.setDisplayName("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u043f\u0430\u043a\u0435\u0442\u043e\u0432 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c\u044b\u0445 \u0420\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0443");
			pd.setShortDescription("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u043f\u0430\u043a\u0435\u0442\u043e\u0432 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c\u044b\u0445 \u0420\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0443");
			list.add(pd);                           
			
			// Copies the list into an array of exactly its size; when every descriptor is created
			// the array has length 13.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException intrExc) {
			// IntrospectionException is checked, so it is rethrown as an Error with the original
			// attached as its cause. A misspelled property name therefore fails on first use
			// rather than producing a partial list.
			throw (Error) new Error(intrExc.toString()).initCause(intrExc);
		}
	}

	/**
	 * Index 0 selects the first entry of the returned array, serverAddressSMTP.
	 */
	@Override
	public int getDefaultPropertyIndex() {
		return 0;
	}

}
