/*
 * Sets the import file-name pattern, for example "org.123.Zip"; the digit run may be empty, so
 * "org..zip" matches too.
 */
package com.priretec.courier.action.handlers;

public class OrgPropertyImportActionSTAT extends OrgPropertyImportActionBase {

    @Override
    public void init() {
        FILE_NAME_PATTERN = "(.*)(\\.)(\\d*)(\\.)(z|Z)(i|I)(p|P)";
    }
    
}
