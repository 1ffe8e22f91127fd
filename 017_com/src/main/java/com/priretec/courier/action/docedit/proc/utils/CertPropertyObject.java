package com.priretec.courier.action.docedit.proc.utils;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

/**
 * Класс данных, для хранения сертификатов в документе
 */

public class CertPropertyObject{

    /** Уровень подписи*/
    private String signLeavel;

    /** Сертификат в Base64*/
    private String certBase64;

    /** Признак активности сертификата*/
    private String certActiv;

    /** Сертификат microsoft*/
    private MSCertificate msCert;

    public void setSignLeavel(String signLeavel){
        this.signLeavel = signLeavel;
    }

    public void setCertBase64(String certBase64){
        this.certBase64 = certBase64;
    }

    public void setCertActiv(String certActiv){
        this.certActiv = certActiv;
    }

    public String getSignLeavel(){
        return signLeavel;
    }

    public String getCertBase64(){
        return certBase64;
    }

    /**
     * Unset activity reads as "false", so this getter never returns null. The other getters return
     * null until set.
     */
    public String getCertActiv(){
      if (certActiv == null){
        return "false";
      }
      return certActiv;
    }

    /**
     * Установить MSCertificate
     * @param cert MSCertificate
     */
    public void setMSCert(MSCertificate cert){
        this.msCert = cert;
    }

    /**
     * Получить MSCertificate
     * @return MSCertificate
     */
    public MSCertificate getMsCert(){
        return this.msCert;
    }
}
