/*
 * Same answer handling as its parent, except the default attachment name is cardRecordAnswer.xml.
 */
package com.priretec.courier.format.legacy.exchange;

public class PFRFileFormatCardRecordAnswer190R extends
        PFRFileFormatAnswerDoc190R {

    protected String getDefaultAttachName() {
        return new StringBuffer().append("cardRecordAnswer").append(".xml")
                .toString();
    }
}
