/*
 * Describes MSCertificate to JavaBeans tools: Russian display names, a property order, and six
 * read-only properties, each backed by a getter with no setter. The bean descriptor stores extra
 * named values that a consuming UI looks up by key, and the property list names the getter of each
 * property explicitly. The default property index selects subjectName, the first descriptor added,
 * and an IntrospectionException becomes an Error because a getter missing from MSCertificate
 * counts as an internal fault.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/** BeanInfo for {@link MSCertificate}. */
public class MSCertificateBeanInfo extends SimpleBeanInfo
{
    private static final Class beanClass = MSCertificate.class;

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Сертификат");
        desc.setShortDescription("Сертификат");
        // Custom values stored under string keys; a consumer finds them only by these exact names.
        desc.setValue("ListDescription", "Список сертификатов");
        // The names here must match the property names created in getPropertyDescriptors; the
        // order also differs from the order in which those descriptors are added.
        desc.setValue("PropertyOrder", new String[]
        {
                "subjectName", "subjectOrg", "issuer", "validToDate", "friendlyName", "privateKeyLink"
        }); // $NON-NLS$
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;

            // Passing null as the write method makes the property read-only; a getter name not
            // present on MSCertificate throws IntrospectionException.
            pd = new PropertyDescriptor("subjectName", beanClass, "getSubjectName", null); // $NON-NLS$
            pd.setDisplayName("Кому выдан");
            pd.setShortDescription("Кому выдан сертификат");
            list.add(pd);

            pd = new PropertyDescriptor("subjectOrg", beanClass, "getSubjectOrg", null); // $NON-NLS$
            pd.setDisplayName("Организация владельца");
            pd.setShortDescription("Организация владельца сертификата");
            list.add(pd);

            // Backed by getIssuer, which takes the issuer DN from the parsed certificate.
            pd = new PropertyDescriptor("issuer", beanClass, "getIssuer", null); // $NON-NLS$
            pd.setDisplayName("Кем выдан");
            pd.setShortDescription("Кем выдан сертификат");
            list.add(pd);

            pd = new PropertyDescriptor("validToDate", beanClass, "getValidToDate", null); // $NON-NLS$
            pd.setDisplayName("Срок действия");
            pd.setShortDescription("Срок действия сертификата");
            list.add(pd);

            pd = new PropertyDescriptor("friendlyName", beanClass, "getFriendlyName", null); // $NON-NLS$
            pd.setDisplayName("Понятное имя");
            pd.setShortDescription("Понятное имя сертификата");
            list.add(pd);

            // Each read calls getPrivateKeyLink, which builds a new link object through native
            // code.
            pd = new PropertyDescriptor("privateKeyLink", beanClass, "getPrivateKeyLink", null); // $NON-NLS$
            pd.setDisplayName("Контейнер");
            pd.setShortDescription("Ссылка на контейнер закрытого ключа");
            pd.setPreferred(true);
            list.add(pd);

            // Copied into a typed array because the raw ArrayList cannot be returned as
            // PropertyDescriptor[].
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            // внутренняя ошибка bean
            throw new Error(e.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex()
    {
        // Index 0 refers to subjectName, the first descriptor added to the list.
        return 0;
    }
}
