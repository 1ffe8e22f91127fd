/*
 * Extends the license with local and external organization limits.
 */
package com.priretec.courier.doc;

import com.priretec.license.ILicense;

public interface ICourierLicense extends ILicense {
	public abstract int getLocalOrgLimit();
	public abstract int getExternalOrgLimit();
}
