/*
 * Per-organisation process settings: a system name, a description and lists of exchange, sign and
 * move entries. The organisation is resolved by its system name, and getStintList turns each
 * exchange entry into an ExchangeStint by matching the entry's method against the organisation's
 * network access names and copying the entry's password.
 */
package ru.priretec.courier.deploy.common.automate;

import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrgProcessConfig
{
    private String systemName;
    private String description;
    private ExchangeListConfig exchangeListConfig;
    private SignListConfig signListConfig;
    private MoveListConfig moveListConfig;

    /**
     * Sub-configurations start empty, so the list getters return empty lists rather than null
     * until a setter replaces them.
     */
    public OrgProcessConfig()
    {
        exchangeListConfig = new ExchangeListConfig();
        signListConfig = new SignListConfig();
        moveListConfig = new MoveListConfig();
    }

    public String getSystemName()
    {
        return systemName;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public ExchangeListConfig getExchangeListConfig()
    {
        return exchangeListConfig;
    }

    public void setExchangeListConfig(ExchangeListConfig exchangeListConfig)
    {
        this.exchangeListConfig = exchangeListConfig;
    }

    public SignListConfig getSignListConfig()
    {
        return signListConfig;
    }

    public void setSignListConfig(SignListConfig signListConfig)
    {
        this.signListConfig = signListConfig;
    }

    public MoveListConfig getMoveListConfig()
    {
        return moveListConfig;
    }

    public void setMoveListConfig(MoveListConfig moveListConfig)
    {
        this.moveListConfig = moveListConfig;
    }

    public List getSignList()
    {
        return signListConfig.getSignList();
    }

    public List getMoveList()
    {
        return moveListConfig.getMoveList();
    }

    public LocalOrg getLocalOrg() throws SQLException
    {
        return LocalOrg.getLocalOrgBySystemName(systemName);
    }

    /**
     * Linear search over the organisation's network accesses; the first exact, case-sensitive name
     * match is returned, or null if none matches.
     */
    private NetworkAccess getNetworkAccessByName(LocalOrg localOrg, String naName) throws EDBException
    {
        List nAcc = NetworkAccess.getNetworkAccessListByOrg(localOrg);
        Iterator naIter = nAcc.iterator();
        while (naIter.hasNext())
        {
            NetworkAccess networkAccess = (NetworkAccess) naIter.next();
            if (networkAccess.getName().equals(naName))
            {
                return networkAccess;
            }
        }
        return null;
    }

    /**
     * Stints come out in exchange-list order; with methods A and B where only A exists, A's stint
     * is built, then B throws and no list is returned.
     */
    public List getStintList() throws Exception
    {
        List stintList = new ArrayList();
        LocalOrg localOrg = getLocalOrg();
        Iterator iterator = exchangeListConfig.getExchangeList().iterator();
        while (iterator.hasNext())
        {
            ExchangeConfig exchangeConfig = (ExchangeConfig) iterator.next();
            NetworkAccess networkAccess = getNetworkAccessByName(localOrg, exchangeConfig.getMethod());
            if (networkAccess == null)
            {
                // An unknown method name is reported as SQLException, with the method named in the
                // message.
                throw new SQLException("Unknown network access method: " + exchangeConfig.getMethod());
            }
            ExchangeStint exchangeStint = new ExchangeStint(localOrg, networkAccess);
            exchangeStint.setPassword(exchangeConfig.getPassword());
            stintList.add(exchangeStint);
        }
        return stintList;
    }

    /**
     * The description serves as the display text, as in the candidate logging of
     * OrgProcessListConfig.
     */
    public String toString()
    {
        return getDescription();
    }
}
