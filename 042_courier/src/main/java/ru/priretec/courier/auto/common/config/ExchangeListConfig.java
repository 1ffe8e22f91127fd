/*
 * Wraps the repeated exchange elements of an exchange-list section, each read into an
 * ExchangeConfig; the list starts empty.
 */
package ru.priretec.courier.auto.common.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ExchangeListConfig {
    private List<ExchangeConfig> exchangeList = new ArrayList<ExchangeConfig>(2);

    public void setExchangeList(List<ExchangeConfig> exchangeList) {
        this.exchangeList = exchangeList;
    }

    @XmlElement(name = "exchange")
    public List<ExchangeConfig> getExchangeList() {
        return exchangeList;
    }
}
