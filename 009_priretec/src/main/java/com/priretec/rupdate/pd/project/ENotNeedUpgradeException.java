/*
 * Checked exception signalling that no upgrade is required; the no-argument constructor supplies a
 * fixed default message.
 */
package com.priretec.rupdate.pd.project;

public class ENotNeedUpgradeException extends Exception {

    private static final long serialVersionUID = -2460693657329388782L;

    
    public ENotNeedUpgradeException() {
        super("Обновление не требуется");
    }

    
    public ENotNeedUpgradeException(String message) {
        super(message);
    }
}
