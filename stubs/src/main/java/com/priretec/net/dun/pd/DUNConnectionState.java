/*
 * Stand-in for the Windows dial-up (RAS) library: this machine has no modem
 * and no RAS phone book. The default phone book is empty; an entry named by
 * the settings stands for a link that is already up, so a call to it reports
 * "connected" at once and the transport goes on over the existing network.
 */
package com.priretec.net.dun.pd;

public class DUNConnectionState {
    public static final DUNConnectionState CONNECTED =
        new DUNConnectionState("соединение установлено", true, false, false, null);
    public static final DUNConnectionState DISCONNECTED =
        new DUNConnectionState("соединение разорвано", false, true, true, "Соединение разорвано");

    private final String text;
    private final boolean done;
    private final boolean failed;
    private final boolean recoverableError;
    private final String failReason;

    private DUNConnectionState(String text, boolean done, boolean failed,
            boolean recoverableError, String failReason) {
        this.text = text;
        this.done = done;
        this.failed = failed;
        this.recoverableError = recoverableError;
        this.failReason = failReason;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isRecoverableError() {
        return recoverableError;
    }

    public String getFailReason() {
        return failReason;
    }

    public String toString() {
        return text;
    }
}
