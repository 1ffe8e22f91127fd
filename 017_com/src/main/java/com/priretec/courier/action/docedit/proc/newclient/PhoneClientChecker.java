/*
 * Class built from a system name, with an int setter and getter for a phone-client check value;
 * getPhoneClientChecker returns 0 in every case as written.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import ru.priretec.clf.Log;

public class PhoneClientChecker {

    private int checkVal = 0;
    public static final String STR_CLASS_ID =
            "@author <developer@company.example> \n$Revision: 1.1 $ Date: 21.12.2004 : 15:36:51";

    private static final Log logger =
            Log.getLogger(PhoneClientChecker.class.getName());

    public PhoneClientChecker(String strSystemName) {

    }
    public void setPhoneClientChecker(int checkVal){

    }
    
    public int getPhoneClientChecker() {
        int iRetVal = 0;
        
        return iRetVal;
    }

}
