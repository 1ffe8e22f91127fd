package com.priretec.courier.sml;

import com.priretec.util.ConfigProp;

public abstract class SMLManager implements SMLManageInterface {

	
	private static SMLManager instance;
	
	/**
	 * The manager is chosen once from WorkWithSML (default false) and cached. Later config changes
	 * do not swap it.
	 */
	public static SMLManager getInstance() {
		if ( null == instance ) {
			ConfigProp prop = ConfigProp.getDefaultConfig();
			if (prop.getProperty (WORK_SML_TAG, false)) {
				instance = new DefaultSMLManager (prop);
			} else {
				instance = new EmptySMLManager ();
			}
		}
		return instance;
	}
	
    protected SMLManager() {
        super();
    }

    /**
     * Operation locks of the automation procedures. Without a lock server no other user holds an
     * operation, so these take and release nothing.
     */
    public void lockOperation(Operations operation) throws Exception {
    }

    public void unLockOperation(Operations operation) throws Exception {
    }

    public boolean isOperationLockedByDifferentUser(Operations operation) {
        return false;
    }

    /** The operation as the lock server holds it; without a lock server there is none. */
    public com.priretec.sml.interfaces.Operation getOperationInfoByOpType(Operations operation) {
        return null;
    }

}
