/*
 * Only the main organisation runs this check. The КНО is taken from the file name, and a null
 * result means the name format was not recognised. The file passes only when the code equals the
 * system name of a cached external organisation.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;

import java.util.Iterator;

public class CheckNOFromXML extends AbstractCheck {

    @Override
    public String check() throws Exception {
        if (!ExchangeUtil.isMainOrg()) {
            return null;
        }
        String value = MNSUtils.getKNOFromFileName(file.getName());
        if( value == null) {
            return "Неверный формат имени файла " + file.getName() + "!";
        }
        for( Iterator i = ExchangeUtil.getCacheExternalOrg().iterator(); i.hasNext(); ) {
            ExternalOrg org = (ExternalOrg)i.next();
            if( org.getSystemName().equals(value) ) {
                return null;
            }
        }
        return "В имени файла " + file.getName() + " указан не зарегистрированный в программе КНО!";
    }

}
