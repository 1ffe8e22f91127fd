/*
 * Loads the product license through LicenseInfo for one fixed class name and reports its text, its
 * two organization limits and its expiry. getLicenseInfo adds the workplace and client limits to
 * the base text. getLicense also checks a fingerprint of the license's runtime class, and the
 * limit getters and checkExpireTime go through it. Each call builds a fresh LicenseInfo with the
 * default locale, and nothing is cached.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.ICourierLicense;
import com.priretec.crypto.util.FingerPrints;
import com.priretec.license.ILicense;
import com.priretec.license.IllegalLicenseException;
import com.priretec.license.LicenseInfo;

import java.util.Date;
import java.util.Locale;

public class LicenseManager {

    private static final String LICENSE_CLASS = "com.priretec.courier.admin.license.License";

    public String getLicenseInfo(){
        try{
            LicenseInfo licenseInfo  = new LicenseInfo(LICENSE_CLASS, Locale.getDefault());
            String info = licenseInfo.getLicenseInfo();
            ICourierLicense license = (ICourierLicense) licenseInfo.getLicense();
            StringBuffer infoBuff = new StringBuffer(info);
            infoBuff.append("\n   Рабочих мест:  ");
            infoBuff.append(limit(license.getLocalOrgLimit()));
            infoBuff.append("\n   Клиентов:      ");
            infoBuff.append(limit(license.getExternalOrgLimit()));
            return infoBuff.toString();
        }catch (Exception ex){
            // Any failure, including a failed cast to ICourierLicense, comes back as the exception
            // message text, which may be null, instead of being thrown.
            return ex.getMessage();
        }
    }

    private String limit( long val ){
        // Integer.MAX_VALUE marks no limit, so 2147483647 prints as the word for unlimited and 5
        // prints as "5".
        return val == Integer.MAX_VALUE ? "неограниченно" : "" + val;
    }

    protected ILicense getLicense() throws Exception{
        LicenseInfo licInfo = new LicenseInfo(LICENSE_CLASS, Locale.getDefault());
        ILicense license = licInfo.getLicense();

        FingerPrints fp = new FingerPrints(license.getClass());
        String fingerPrint = fp.toHexString();
        String checkPrint = license.getLicenseIdentifier();
        // The fingerprint of the loaded class must equal the identifier the license reports, or
        // the license is rejected as invalid.
        if(!fingerPrint.equals(checkPrint))
            throw new IllegalLicenseException("Лицензия не действительна!");
        return license;
    }


    public int getExternalOrgLimit() throws Exception
    {
         ICourierLicense license = (ICourierLicense) getLicense();
         return license.getExternalOrgLimit();
    }


    public int getLocalOrgLimit() throws Exception
    {
        ICourierLicense license = (ICourierLicense) getLicense();
        return license.getLocalOrgLimit();
    }

    public void checkExpireTime() throws IllegalLicenseException
    {
        ILicense license;
        try{
            license =  getLicense();
        }catch(Exception ex){
            ex.printStackTrace();
            throw new IllegalLicenseException("Лицензия не определена!");
        }
        // A value of -1 means the license never expires. Any other value is read as epoch
        // milliseconds, and any current time after it fails the check.
        if( license.getExpireTime() != -1 &&
            (new Date()).after(new Date(license.getExpireTime())))
            throw new IllegalLicenseException("Время действия лицензии истекло!");
    }
}
