/*
 * Wraps one exchange system name read from an XML attribute and gives it equality by that name, so
 * ModuleConfig can test list membership with a freshly built instance.
 */
package com.priretec.courier.model.config;

import javax.xml.bind.annotation.XmlAttribute;

public class ExchangeConfig {
    private String exchangeSystemName;

    public ExchangeConfig() {
    }

    ExchangeConfig(String exchangeSystemName) {
        this.exchangeSystemName = exchangeSystemName;
    }

    @XmlAttribute(name = "exchangeSystemName")
    public String getExchangeSystemName() {
        return exchangeSystemName;
    }

    public void setExchangeSystemName(String exchangeSystemName) {
        this.exchangeSystemName = exchangeSystemName;
    }

    /**
     * Unlike DocTypeConfig, the comparison is case-sensitive, so "pfr" and "PFR" differ. A null
     * name on this object throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ExchangeConfig) {
            final ExchangeConfig other = (ExchangeConfig) obj;
            result = this.getExchangeSystemName().equals(other.getExchangeSystemName());
        }
        return result;
    }

    @Override
    public String toString() {
        return this.getExchangeSystemName();
    }
}
