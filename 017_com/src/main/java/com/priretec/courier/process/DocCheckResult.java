/*
 * Holds the errors and warnings from checking one document and turns them into a summary text or a
 * view. Items are only ever added, and addAll merges another result's lists into this one.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.CheckView;
import com.priretec.util.Utility;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DocCheckResult extends DocProcessResult {

	private List errorList = new ArrayList();
	private List warningList = new ArrayList();

	public DocCheckResult(Doc doc) {
		this(doc, null);
	}

	public DocCheckResult(Doc doc, String message){
		super(doc, message);
	}

	public boolean isSuccess(){
		// Warnings alone, with no errors, still make the result unsuccessful.
		return warningList.isEmpty() && errorList.isEmpty();
	}

	public boolean hasWarning(){
		return !warningList.isEmpty();
	}

	public boolean hasError(){
		return !errorList.isEmpty();
	}

	/**
	 * The text is also stored in message, replacing its earlier value. Example: one error and two
	 * warnings give the singular error heading, then the plural warning heading, each followed by
	 * the text built from its list.
	 */
	public String getResume(){
		StringBuffer sb = new StringBuffer(1);
		appendMessages(sb, errorList, "Ошибк", "а: \n", "и: \n");
		appendMessages(sb, warningList, "Предупреждени", "е: \n", "я: \n");
		message = sb.toString();
		return message;
	}

	/**
	 * The title is a word stem, and the ending depends on the count: one item takes the singular
	 * ending, more take the plural. An empty list adds nothing.
	 */
	private void appendMessages(StringBuffer sb, List messageList, String title, String singleEnding, String multiEnding){
		String warnings;
		warnings = Utility.makeFailedMessage(messageList);
		if (messageList.size() > 0) {
			sb.append(title);
			if (messageList.size() == 1) sb.append(singleEnding);
			else sb.append(multiEnding);
			sb.append(warnings);
		}
	}

	public Component getView(){
		return CheckView.getView(errorList, warningList);
	}

	public List getErrorList() {
		return errorList;
	}

	public List getWarningList() {
		return warningList;
	}

	public int getWarningCount() {
		return warningList.size();
	}

	public Object getWarning(int i) {
		return warningList.get(i);
	}

	public void addWarning(Object warning){
		warningList.add(warning);
	}

	public int getErrorCount() {
		return errorList.size();
	}

	public Object getError(int i) {
		return errorList.get(i);
	}

	public void addError(Object error){
		errorList.add(error);
	}

	/**
	 * Only errors and warnings are merged; the other result's document and message are not copied.
	 */
	public void addAll( DocCheckResult res ) {
		errorList.addAll( res.errorList );
		warningList.addAll( res.warningList );
	}
}
