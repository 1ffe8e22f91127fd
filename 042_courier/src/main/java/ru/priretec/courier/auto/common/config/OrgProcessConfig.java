/*
 * Holds the processing settings of one local org, identified by its systemName attribute, with its
 * own exchange, sign and move lists. getLocalOrg resolves that name to the org. getStintList
 * combines the org with each configured exchange: it looks up the exchange method among the org's
 * network accesses and sets the configured password on the resulting ExchangeStint. The list
 * accessors without setters are shortcuts into the nested sections.
 */
package ru.priretec.courier.auto.common.config;

import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class OrgProcessConfig {

    public OrgProcessConfig() {

    }

    private String systemName;
    private String description;
    /**
     * Sections start as empty objects, so the shortcut accessors below work even when the XML
     * omits a section.
     */
    private ExchangeListConfig exchangeListConfig = new ExchangeListConfig();
    private SignListConfig signListConfig = new SignListConfig();
    private MoveListConfig moveListConfig = new MoveListConfig();


    @XmlAttribute(name = "systemName")
    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    @XmlAttribute(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement(name = "exchange-list")
    public ExchangeListConfig getExchangeListConfig() {
        return exchangeListConfig;
    }

    public void setExchangeListConfig(ExchangeListConfig exchangeListConfig) {
        this.exchangeListConfig = exchangeListConfig;
    }

    @XmlElement(name = "sign-list")
    public SignListConfig getSignListConfig() {
        return signListConfig;
    }

    public void setSignListConfig(SignListConfig signListConfig) {
        this.signListConfig = signListConfig;
    }

    @XmlElement(name = "move-list")
    public MoveListConfig getMoveListConfig() {
        return moveListConfig;
    }

    public void setMoveListConfig(MoveListConfig moveListConfig) {
        this.moveListConfig = moveListConfig;
    }

    public List<SignConfig> getSignList() {
        return signListConfig.getSignList();
    }

    public List<MoveConfig> getMoveList() {
        return moveListConfig.getMoveList();
    }

    /**
     * Looks the org up by systemName on every call; nothing is cached here.
     */
    public LocalOrg getLocalOrg() throws SQLException {
        return Session.getCoreManager().
                getOrgManager().
                getLocalOrgBySystemName(systemName);
    }

    /**
     * Scans the org's network accesses in list order and returns the first whose name equals
     * naName exactly, or null when none matches.
     */
    private NetworkAccess getNetworkAccessByName(LocalOrg localOrg, String naName) throws EDBException {
        List<NetworkAccess> nAcc = Session.getCoreManager().
                getNetworkManager().
                getNetworkAccessListByOrg(localOrg);
        Iterator<NetworkAccess> naIter = nAcc.iterator();
        while (naIter.hasNext()) {
            NetworkAccess networkAccess = naIter.next();
            if (networkAccess.getName().equals(naName)) {
                return networkAccess;
            }
        }
        return null;
    }

    /**
     * Produces one stint per exchange entry, in configuration order; the org and login of an entry
     * are not read here. Example: entries with methods M1 and M2 give two stints on the same local
     * org. If M2 is not a network access name of that org, the whole call fails with a
     * SQLException naming M2 and returns no list.
     */
    public List<ExchangeStint> getStintList() throws Exception {
        List<ExchangeStint> result = new ArrayList<ExchangeStint>();
        LocalOrg localOrg = getLocalOrg();

        Iterator<ExchangeConfig> iterator = exchangeListConfig.getExchangeList().iterator();
        while (iterator.hasNext()) {
            ExchangeConfig exchangeConfig = iterator.next();

            NetworkAccess networkAccess = getNetworkAccessByName(localOrg,exchangeConfig.getMethod());
            if(networkAccess == null)
                throw new SQLException("Unknown network access method: " + exchangeConfig.getMethod());            
            ExchangeStint exchangeStint = new ExchangeStint(localOrg, networkAccess);
            exchangeStint.setPassword(exchangeConfig.getPassword());
            result.add(exchangeStint);
        }
        return result;
    }

  /**
   * The description serves as display text, for example in the per-entry logging of
   * OrgProcessListConfig.
   */
  @Override
  public String toString() {
    return getDescription();
  }
}
