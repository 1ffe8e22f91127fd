package com.priretec.courier.sml;

public interface ISMLProperties
{
    /**
     * This is the config key read by SMLManager.init. When it is absent, SML mode is off.
     */
    public static final String WORK_SML_TAG          = "WorkWithSML"; //$NON-NLS-1$
    public static final String LOCKING_TIME_EXPIRE_TAG     = "LockingExpireTime"; //$NON-NLS-1$
    /**
     * The value is in milliseconds: 5*60*1000 = 300000.
     */
    public static final int    DEFAULT_LOCKING_TIME_EXPIRE = 5*60*1000; //period of document locking (by default 5 min)
    public static final double DEFAULT_LOAD_FACTOR         = 0.75;
}
