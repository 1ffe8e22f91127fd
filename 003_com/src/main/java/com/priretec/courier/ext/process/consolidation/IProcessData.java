/*
 * Property keys for a copy-creation message; MoveProcess stores the copy's folder name under
 * MESSAGE_CREATE_COPY_FOLDER.
 */
package com.priretec.courier.ext.process.consolidation;

public interface IProcessData
{
	String MESSAGE_CREATE_COPY_TEXT = "Message.CreateCopy.text";
	String MESSAGE_CREATE_COPY_TITLE = "Message.CreateCopy.title";
	String MESSAGE_CREATE_COPY_FOLDER = "Message.CreateCopy.folder";
}
