/*
 * Lets wizard pages store the chosen algorithm and keys in their dialog, read the algorithm back,
 * and get a parent component.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.Algorithm;

import java.awt.Component;
import java.util.List;

public interface IFieldsAccess<A extends Algorithm, T extends AbstractKey<A>>
{
	void setAlgorithm(A alg);
	
	A getAlgorithm();
	
	void setKeys(List<T> keys);
	
	Component getParentComponent();
}
