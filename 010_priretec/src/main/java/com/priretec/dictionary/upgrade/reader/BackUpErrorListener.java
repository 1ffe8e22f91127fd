/*
 * Callback that receives problems found while backing up, such as unknown table names.
 */
package com.priretec.dictionary.upgrade.reader;

public interface BackUpErrorListener {

    void registerError(Object error);

}
