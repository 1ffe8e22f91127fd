/*
 * Holds one move entry whose source and dest come from attributes of the same names, not from
 * child elements.
 */
package ru.priretec.courier.auto.common.config;

import javax.xml.bind.annotation.XmlAttribute;

public class MoveConfig {
    private String source;
    private String dest;

    @XmlAttribute
    public String getSource() {
        return source;
    }

    public void setSource(String _source) {
        source = _source;
    }

    @XmlAttribute
    public String getDest() {
        return dest;
    }

    public void setDest(String _dest) {
        dest = _dest;
    }
}
