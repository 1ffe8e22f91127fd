/*
 * Column type names that the factory matches against the config's type strings.
 */
package com.priretec.courier.view.docview.sign;

public enum SignTableColumns {
	SignKeyName,
	SignAlgorithm,
	SignFormat,
	State,
	SignDate,
	SignLevel
}
