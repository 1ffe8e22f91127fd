/*
 * Holds one exchange entry that JAXB reads from child elements named after its properties: org,
 * method, login and password. OrgProcessConfig.getStintList matches method against the org's
 * network access names and passes the password on to the stint.
 */
package ru.priretec.courier.auto.common.config;

import javax.xml.bind.annotation.XmlElement;

public class ExchangeConfig {
    private String org;
    private String method;
    private String login;
    private String password;

    @XmlElement
    public String getOrg() {
        return org;
    }

    public void setOrg(String _org) {
        org = _org;
    }

    @XmlElement
    public String getMethod() {
        return method;
    }

    public void setMethod(String _method) {
        method = _method;
    }

    @XmlElement
    public String getLogin() {
        return login;
    }

    public void setLogin(String _login) {
        login = _login;
    }

    @XmlElement
    public String getPassword() {
        return password;
    }

    public void setPassword(String _password) {
        password = _password;
    }
}
