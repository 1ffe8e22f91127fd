package com.priretec.courier.doc.sign;

import com.priretec.courier.format.SignFormat;

import java.util.Date;

/**
 * Информация, которая характеризует сведения, общие для всех типов подписей (ЭЦП, H2H и т.п.) 
 */
public interface ISignInfo {

    /**
     * DocSigner compares this key with equals and removes getSignFormat from the formats to sign,
     * so both must match the stored signature.
     */
    SignKey getSignKey();

    SignLevel getSignLevel();

    SignAlgorithm getSignAlgorithm();

    SignFormat getSignFormat();

    /**
     * Дополнительный флаг, который для стандартных типов подписей (ЭЦП) всегда true. 
     * Например, для алгоритма Legacy, флаг устанавливается в false после удаления сведений о подписании 
     * или при аннулировании подписи.  
     */
    boolean isChecked();

    boolean isValid();

    String getCheckResult();

    Date getDate();

}
