package com.priretec.util.startup;

/**
 * Represents an object that can initialize and do the actual works of starting up an application.
 */
public interface IStint {
    /**
     * @return the total number of stages of work.
     */
    public int totalStages();

    /**
     * Does the actual initialization and works.
     */
    public void execute() throws Exception;

    /**
     * The listener receives this stint's stage and message callbacks.
     */
    public void addStintListener(IStintListener stintListener);

    public void removeStintListener(IStintListener stintListener);
}
