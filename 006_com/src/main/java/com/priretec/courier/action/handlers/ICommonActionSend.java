/*
 * Adds to ICommonAction a per-document check that yields a ProcessResult.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.ProcessResult;

public interface ICommonActionSend extends ICommonAction {
    ProcessResult checkDoc(Doc doc);
}
