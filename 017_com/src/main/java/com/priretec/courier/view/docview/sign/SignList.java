/*
 * Plain bean that holds one sign row as display strings plus a creation time. The strings are the
 * name, crypto system, format and check status. SignListBeanInfo supplies its labels, order and
 * renderer by property name. A renamed property here must therefore be renamed there too.
 */
package com.priretec.courier.view.docview.sign;

import java.util.Date;

public class SignList {
    private String signName;
    private String cryptSystem;
    private String signFormat;
    private String checkSignState;
    /**
     * The bean info gives this property a timestamp cell renderer.
     */
    private Date signCreationTime;

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getCryptSystem() {
        return cryptSystem;
    }

    public void setCryptSystem(String cryptSystem) {
        this.cryptSystem = cryptSystem;
    }

    public String getSignFormat() {
        return signFormat;
    }

    public void setSignFormat(String signFormat) {
        this.signFormat = signFormat;
    }

    public String getCheckSignState() {
        return checkSignState;
    }

    public void setCheckSignState(String checkSignState) {
        this.checkSignState = checkSignState;
    }

    public Date getSignCreationTime() {
        return signCreationTime;
    }

    public void setSignCreationTime(Date signCreationTime) {
        this.signCreationTime = signCreationTime;
    }
}
