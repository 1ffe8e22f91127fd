package com.priretec.courier.action.checkexistsdoc.config.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for message_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message_type", propOrder = { "header", "body", "footer" })
public class MessageType
{

    // Each list holds every repeated element of its kind in document order; propOrder fixes the
    // element order as header, body, footer.
    protected List<HeaderType> header;
    protected List<BodyType> body;
    protected List<FooterType> footer;

    /**
     * Gets the value of the header property.
     */
    public List<HeaderType> getHeader()
    {
        // Lazy creation: a missing element yields an empty live list, never null.
        if (header == null) {
            header = new ArrayList<HeaderType>();
        }
        return this.header;
    }

    /**
     * Gets the value of the body property.
     */
    public List<BodyType> getBody()
    {
        if (body == null) {
            body = new ArrayList<BodyType>();
        }
        return this.body;
    }

    /**
     * Gets the value of the footer property.
     */
    public List<FooterType> getFooter()
    {
        if (footer == null) {
            footer = new ArrayList<FooterType>();
        }
        return this.footer;
    }

}
