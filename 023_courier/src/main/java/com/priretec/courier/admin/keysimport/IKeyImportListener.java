/*
 * Callback that receives each imported key; it may throw.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.crypto.AbstractKey;

public interface IKeyImportListener<T extends AbstractKey>
{
	void keyImported(T key) throws Exception;
}
