package com.priretec.courier.action.multiaction;

import com.priretec.courier.process.DocProcessResult;

import java.util.EventListener;

/**
 * Listener of task errors.
 */

public interface IProcessListener extends EventListener {

/**
 * Register task error.
 * 
 * @param msg Message.
 * @param ex Exception.
 * 
 */
    public void registerTaskError(String msg, Exception ex);

/**
 * Register task error.
 * 
 * @param dpResult {@link DocProcessResult document result} Error.
 * 
 */
    public void registerTaskError(DocProcessResult dpResult);
}
