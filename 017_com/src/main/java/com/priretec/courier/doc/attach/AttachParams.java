/*
 * Names of the parameters that describe an attachment: its type, file name and comment.
 */
package com.priretec.courier.doc.attach;

public enum AttachParams {
	Type,
	FileName,
	Comment
}
