package com.priretec.courier.sml;

public interface SMLManagerSettings {

    String JNDI_FILE_TAG = "JNDIContextFile"; //$NON-NLS-1$

    String JNDI_FILE_NAME = "Config/jndi.properties"; //$NON-NLS-1$

    public static final String WORK_SML_TAG = "WorkWithSML"; //$NON-NLS-1$

    /**
     * Срок жизни блокировки - по умолчанию 5 минут
     */
    static final String LOCKING_TIME_EXPIRE_TAG = "LockingExpireTime"; //$NON-NLS-1$

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    final int DEFAULT_LOCKING_TIME_EXPIRE = 5 * 60 * 1000;

    public static final double DEFAULT_LOAD_FACTOR = 0.75;
}
