/*
 * Checked exception that the folder scan throws when its configuration names a folder that cannot
 * be found or gives a state that is not a number.
 */
package com.priretec.courier.action.checkexistsdoc;

public class EScanerFolderForDocConfiguration extends Exception {
    private static final long serialVersionUID = 3593109299272904552L;

    public EScanerFolderForDocConfiguration() { }
    public EScanerFolderForDocConfiguration(String message) {
        super(message);
    }
    public EScanerFolderForDocConfiguration(Throwable cause) {
        super(cause);
    }
    public EScanerFolderForDocConfiguration(String message, Throwable cause) {
        super(message, cause);
    }

}
