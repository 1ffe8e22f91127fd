/*
 * Supplies JavaBeans introspection metadata for JavaMailAccessContext, so a bean editor can show
 * its mail settings. getBeanDescriptor returns a descriptor that carries the parent BeanInfo's
 * descriptor and properties under named keys, plus an explicit display order.
 * getPropertyDescriptors builds one descriptor for each of twelve settings: server addresses and
 * ports, the two timeouts, the mail address, credentials, the authentication flag, the receive
 * mode and the connection strategy. Numeric, password and strategy settings get custom editor
 * classes. If any property cannot be introspected, the whole call fails with an Error rather than
 * returning a partial array.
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

public class JavaMailAccessContextBeanInfo extends DUNAccessContextBeanInfo
{
	/**
	 * Every descriptor in this class is built against this class. PropertyDescriptor(name, class)
	 * looks for a getter (get/is plus the capitalised name) and a setter on it, and throws
	 * IntrospectionException if either is missing.
	 */
	private static final Class<?> BEAN_CLASS = JavaMailAccessContext.class;

	/**
	 * Get the bean's BeanDescriptor.
	 */
	@Override
	public BeanDescriptor getBeanDescriptor()
	{
		// The display name and the short description are set to the same escaped string.
		BeanDescriptor desc = new BeanDescriptor(BEAN_CLASS);

        desc.setDisplayName("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
        desc.setShortDescription("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");

        // The inherited descriptor and properties are recomputed from the superclass on every call
        // and attached under string keys, not merged into this class's own property array.
        desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
        desc.setValue("ParentProperties", super.getPropertyDescriptors());
        // This names exactly the twelve properties built in getPropertyDescriptors, but in a
        // different order: smtpAuthentication comes before userName and password here. A property
        // added below must also be added here to appear in this order list.
        desc.setValue("PropertyOrder", new String[]{"serverAddressSMTP", "smtpPort", "serverAddressPOP3","popPort", 
                "timeout", "connectionTimeout",
                "address", "smtpAuthentication",
                "userName", "password",
                "receiveByCorrespondent","strategyName" });
		return desc;
	}

	/**
	 * Gets the bean's property descriptors.
	 * 
	 * @return An array of PropertyDescriptors describing the editable properties
	 *         supported by this bean.
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{
        // rv is assigned only inside try, and the catch always throws, so it is definitely
        // assigned at the return.
        PropertyDescriptor[] rv;

        try {
            List<PropertyDescriptor> list = new ArrayList<>();
            PropertyDescriptor pd;

            pd = new PropertyDescriptor("serverAddressSMTP", BEAN_CLASS);
            pd.setDisplayName("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 SMTP");
            pd.setShortDescription("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 SMTP");
            list.add(pd);                        

            pd = new PropertyDescriptor("smtpPort", BEAN_CLASS);
            pd.setDisplayName("\u041d\u043e\u043c\u0435\u0440 \u043f\u043e\u0440\u0442\u0430 SMTP \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
            pd.setShortDescription("\u041d\u043e\u043c\u0435\u0440 \u043f\u043e\u0440\u0442\u0430 SMTP \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
            // The same editor class is used for all four numeric settings: smtpPort, popPort,
            // timeout and connectionTimeout.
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
            // Unlike the ports, this setting's short description differs from its display name.
            // JavaMailHelper multiplies this value by 1000 before passing it to JavaMail, so the
            // value is entered in seconds; for example, 30 becomes "30000".
            pd.setShortDescription("\u0412\u0440\u0435\u043c\u044f \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u044f \u043f\u0440\u0438 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0438 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c (\u0441\u0435\u043a.)");
            pd.setPropertyEditorClass(AbsValueIntegerEditor.class);
            list.add(pd);                        

            pd = new PropertyDescriptor("connectionTimeout", BEAN_CLASS);
            pd.setDisplayName("\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f");
            // This is also treated as seconds: JavaMailHelper multiplies it by 1000 for the
            // connection-timeout property.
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

            pd = new PropertyDescriptor("password", BEAN_CLASS);
            pd.setDisplayName("\u041f\u0430\u0440\u043e\u043b\u044c");
            pd.setShortDescription("\u041f\u0430\u0440\u043e\u043b\u044c \u0434\u043b\u044f \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u043f\u043e\u0447\u0442\u044b");
            // The password gets both a custom editor and, through the "TableCellRendererClass"
            // key, a custom table renderer, so the plain string is not shown directly in either
            // view.
            pd.setPropertyEditorClass(PasswordEditor.class);
            pd.setValue("TableCellRendererClass", PasswordCellRenderer.class);
            list.add(pd);                        
            
            pd = new PropertyDescriptor("smtpAuthentication",BEAN_CLASS);
            pd.setDisplayName("\u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f \u0434\u043b\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
            pd.setShortDescription("\u0421\u0435\u0440\u0432\u0435\u0440 \u0438\u0441\u0445\u043e\u0434\u044f\u0449\u0435\u0439 \u043f\u043e\u0447\u0442\u044b \u0442\u0440\u0435\u0431\u0443\u0435\u0442 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f");
            list.add(pd);                        

            pd = new PropertyDescriptor("receiveByCorrespondent", BEAN_CLASS);
            pd.setDisplayName("\u041f\u0440\u0438\u0435\u043c \u043f\u043e \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0430\u043c");
            pd.setShortDescription("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u043f\u0438\u0441\u0435\u043c \u0434\u043b\u044f \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u0438\u0437 \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u043e\u0432 \u0438\u043b\u0438 \u0432\u0441\u0435\u0445 \u043f\u0438\u0441\u0435\u043c \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430, \u0430 \u0437\u0430\u0442\u0435\u043c \u0440\u0430\u0437\u0431\u043e\u0440 \u043f\u043e \u043a\u043e\u0440\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u0430\u043c");
            list.add(pd);

            pd = new PropertyDescriptor("strategyName", BEAN_CLASS);
            pd.setDisplayName("\u0422\u0438\u043f \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f");
            // The value behind strategyName is an object, not a plain string. JavaMailHelper calls
            // isSsl, getSMTPTransportStrategy and getPOPTransportStrategy on it.
            pd.setPropertyEditorClass(SelectSSLEditor.class);
            pd.setShortDescription("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c SSL \u0438\u043b\u0438 SSL/TLS \u0434\u043b\u044f \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u0437\u0430\u0449\u0438\u0449\u0435\u043d\u043d\u043e\u0433\u043e \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c");
            list.add(pd);
            
            // The array is sized exactly to the list, so toArray fills it in place and the
            // returned reference is rv itself.
            rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
        } catch (IntrospectionException e) {

            // Error(String) takes no cause, so the cause is attached with initCause. That call
            // returns Throwable, which is why the cast is needed. One misspelled property name
            // therefore makes the whole method fail instead of skipping that property.
            throw (Error) (new Error(e.toString()).initCause(e));
        }
        return rv;
	}

	/**
	 * Returns the index of the property that should be considered the default.
	 * 
	 * @return The index of the default property.
	 */
	public int getDefaultPropertyIndex()
	{
		// Index 0 is serverAddressSMTP, the first descriptor added in getPropertyDescriptors.
		return 0;
	}

}
