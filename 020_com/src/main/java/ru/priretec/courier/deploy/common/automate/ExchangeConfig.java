package ru.priretec.courier.deploy.common.automate;

/**
 * One exchange entry read from configuration: the network access method by its name and the
 * password used for it.
 */
public class ExchangeConfig {
    private String method;
    private String password;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
