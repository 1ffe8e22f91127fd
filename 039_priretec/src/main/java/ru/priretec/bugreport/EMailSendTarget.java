/*
 * Names one destination for bug reports: a display name and a mail-to string that may hold several
 * comma-separated addresses. Instances are serialized with JAXB and edited through bean property
 * panels. They are compared by value, so two targets with the same name and address are equal.
 */
package ru.priretec.bugreport;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Атрибуты отсылки emal'а.
 * 
 */
@XmlType(name = "sendTarget")
public class EMailSendTarget
{

    /**
     * Shared instance used as the fallback when no saved list exists or the list is empty.
     */
    final static EMailSendTarget DEFAULT_TARGET =
        new EMailSendTarget("Поддержка", "support@vendor.example");

    /**
     * JAXB needs a public no-argument constructor to rebuild targets from XML.
     */
    public EMailSendTarget()
    {
        super();
    }

    private EMailSendTarget(String _targetName, String email)
    {
        super();
        targetName = _targetName;
        mailTo = email;
    }

    /**
     * The four deprecated accessors keep the old property names: the setters ignore their argument
     * and the getters always return null.
     */
    @Deprecated
    public void setSmtpHost(String smtpHost) {}

    @Deprecated
    public String getSmtpHost()
    {
        return null;
    }

    @Deprecated
    public void setMailFrom(String mailFrom) {}

    @Deprecated
    public String getMailFrom()
    {
        return null;
    }

    private String targetName;
    /**
     * Почтовый адрес куда посылать отчет об ошибке
     */
    private String mailTo;

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Combines both fields with the usual multiplier 31 and treats null as 0. It hashes the
        // same two fields that equals compares.
        result = prime * result + ((mailTo == null) ? 0 : mailTo.hashCode());
        result =
            prime * result + ((targetName == null) ? 0 : targetName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final EMailSendTarget other = (EMailSendTarget)obj;
        if (mailTo == null)
        {
            if (other.mailTo != null) return false;
        }
        else if (!mailTo.equals(other.mailTo)) return false;
        if (targetName == null)
        {
            if (other.targetName != null) return false;
        }
        else if (!targetName.equals(other.targetName)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        // The name is the text shown wherever the target is rendered as a string; it is null when
        // unset.
        return targetName;
    }

    public InternetAddress[] getAddresses() throws AddressException
    {
        return InternetAddress.parse(mailTo);
    }

    public void setTargetName(String _targetName)
    {
        targetName = _targetName;
    }

    /**
     * Serialized as an attribute of the sendTarget element, while mailTo is a required child
     * element.
     */
    @XmlAttribute
    public String getTargetName()
    {
        return targetName;
    }

    public void setMailTo(String emails)
    {
        mailTo = emails;
    }

    @XmlElement(required = true)
    public String getMailTo()
    {
        return mailTo;
    }

}
