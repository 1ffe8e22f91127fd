/*
 * For any organisation other than the main one, accepts a file only if its ИдПол value, read in
 * the inherited coding, equals the system name of a cached external organisation. The main
 * organisation skips the check.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;

import java.util.Iterator;

public class CheckNO extends CheckINN {

    @Override
    public String check() throws Exception {
        if (ExchangeUtil.isMainOrg()) {
            return null;
        }
        String kno = MNSUtils.getParameter(file, "ИдПол", coding);
        for (Iterator i = ExchangeUtil.getCacheExternalOrg().iterator(); i.hasNext();) {
            ExternalOrg org = (ExternalOrg) i.next();
            // Matching is exact and case-sensitive; a null kno matches no organisation and yields
            // the error.
            if (org.getSystemName().equals(kno)) {
                return null;
            }
        }
        return "В файле " + file.getName() + " указан не зарегистрированный в программе КНО!";
    }
}
