/*
 * Stand-in for the mail message of the JDIC desktop library, which Maven
 * Central does not serve: the fields a mail program is opened with.
 */
package org.jdesktop.jdic.desktop;

import java.util.ArrayList;
import java.util.List;

public class Message {

	private List<String> toAddrs = new ArrayList<String>();
	private String subject = "";
	private String body = "";
	private List<String> attachments = new ArrayList<String>();

	public void setToAddrs(List<String> toAddrs) {
		this.toAddrs = toAddrs;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	List<String> getToAddrs() {
		return toAddrs;
	}

	String getSubject() {
		return subject;
	}

	String getBody() {
		return body;
	}

	List<String> getAttachments() {
		return attachments;
	}
}
