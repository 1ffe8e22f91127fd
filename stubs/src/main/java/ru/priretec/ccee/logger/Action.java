/*
 * Stand-in for the thin-client web server (an EJB server that is not rebuilt): an action that the server's log records.
 */
package ru.priretec.ccee.logger;

public class Action implements java.io.Serializable {

    private final String name;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
