/*
 * Reuses WriteRelDict unchanged; all behavior comes from the parent class.
 */
package com.priretec.courier.ext.process.kepp;

import com.priretec.courier.ext.process.ved.WriteRelDict;

public class RegisterSupplier extends WriteRelDict {

}
