/*
 * Base contract of each move helper: reports its HelperType and holds a source Session, a target
 * Session and a HelperUtilSpi through get/set pairs.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.app.Session;
import com.priretec.courier.archive.move.impl.HelperType;

public interface Helper {

	public HelperType getType();

	public void setSourceSession(Session sourceSession);

	public Session getSourceSession();

	public void setTargetSession(Session targetSession);

	public Session getTargetSession();

	public void setUtil(HelperUtilSpi newUtil);

	public HelperUtilSpi getUtil();

}
