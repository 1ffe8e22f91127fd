package com.priretec.util.startup;

import java.net.PasswordAuthentication;

/**
 * Implemented by an application to provide feedback of an ongoing startup stint.
 */
public interface IStintListener {
    /**
     * Called at right before when entering a new stage.
     * @param desc the description of the new stage
     * @param n the absolute value indicating the current stage
     */
    public void nextStage(String desc, int n);

    /**
     * Called when passing certain information back up to the listener.
     * @param msg the information
     */
    public void information(String msg);

    /**
     * Called when warning the listener.
     * @param msg the information
     */
    public void warning(String msg);

    /**
     * Called when a non-fatal error occured.
     * @param msg the information message
     */
    public void error(String msg);

    /**
     * This is the same as error(String), with the cause attached.
     */
    public void error(String msg, Throwable ex);

    /**
     * Called when the authentication data is needed.
     * @return the username and password data
     */
    public PasswordAuthentication requestAuthentication();
}
