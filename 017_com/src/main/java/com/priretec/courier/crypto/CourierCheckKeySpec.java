/*
 * Key spec that carries the key being checked and the date to check it at, next to the store and
 * key passwords that the base spec holds.
 */
package com.priretec.courier.crypto;

import com.priretec.crypto.jca.spec.PasswordAbleKeySpec;

import java.util.Date;

public class CourierCheckKeySpec extends PasswordAbleKeySpec {
    
    private final AbstractKey<?> key;
    private final Date checkDate;
    
    public CourierCheckKeySpec(AbstractKey<?> key, Date checkDate, 
            char[] storePassword, char[] keyPassword) {
        
        // The key must not be null here, because its reference and algorithm name are read before
        // the validator's null check.
        super(key.getPublicKeyRef(), 
                key.getAlgorithm().getAlgName(), storePassword, keyPassword);
        this.key = key;
        this.checkDate = checkDate;
    }

    public AbstractKey<?> getKey() {
        return key;
    }

    public Date getCheckDate() {
        return checkDate;
    }
    
}
