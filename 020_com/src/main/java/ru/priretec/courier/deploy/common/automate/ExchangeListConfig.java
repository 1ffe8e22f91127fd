/*
 * Bean holding the exchange entries; it starts empty, and OrgProcessConfig.getStintList casts each
 * element to ExchangeConfig.
 */
package ru.priretec.courier.deploy.common.automate;

import java.util.ArrayList;
import java.util.List;

public class ExchangeListConfig
{
    public void setExchangeList(List exchangeList)
    {
        this.exchangeList = exchangeList;
    }

    public List getExchangeList()
    {
        return exchangeList;
    }

    private List exchangeList = new ArrayList();
}
