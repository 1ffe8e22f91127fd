/*
 * Callback that Cron invokes when a listener's schedule matches the current time.
 */
package com.priretec.util.cron;

public interface ICronListener {

    void CronEvent();

}
