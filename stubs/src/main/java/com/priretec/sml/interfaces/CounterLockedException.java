/*
 * Stand-in for the client interfaces of the J2EE lock and message server
 * (SML), which is not rebuilt. The program runs without it through its own
 * no-server path (WorkWithSML=false in courier.cfg selects EmptySMLManager);
 * these types only let DefaultSMLManager, used when WorkWithSML=true and a
 * server is named in Config/jndi.properties, compile and reach that server.
 */
package com.priretec.sml.interfaces;

public class CounterLockedException extends Exception {
    public CounterLockedException() {
    }

    public CounterLockedException(String message) {
        super(message);
    }
}
