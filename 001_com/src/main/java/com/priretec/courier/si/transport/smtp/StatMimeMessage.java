/*
 * Subclasses MimeMessage only to change how headers are refreshed: every constructor passes
 * straight to the library, and updateHeaders sets Mime-Version and nothing else.
 */
package com.priretec.courier.si.transport.smtp;

import java.io.InputStream;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

public class StatMimeMessage extends MimeMessage {
	
	public StatMimeMessage(Session session) {
		super(session);
	}

	public StatMimeMessage(Session session, InputStream is) throws MessagingException {
		super (session, is);
	}

	/**
	 * The argument is cast to MimeMessage, so any other Message type throws ClassCastException.
	 * Its content is copied into a temporary MimeMessage, which is then copied again by super.
	 */
	public StatMimeMessage(Message message) throws MessagingException {
            super (new MimeMessage((MimeMessage) message));
	}
	
	public StatMimeMessage(MimeMessage message) throws MessagingException {
		super (message);
	}
	
	
	protected StatMimeMessage(Folder folder, int msgnum) {
            super (folder, msgnum);
	}
	

	protected StatMimeMessage(Folder folder, InputStream is, int msgnum) throws MessagingException {
            super (folder, is, msgnum);
	}
	
	protected StatMimeMessage(Folder folder, InternetHeaders headers, byte[] content, int msgnum) throws MessagingException {
            super (folder, headers, content, msgnum);
	}
	
	/**
	 * super.updateHeaders is not called, so on saveChanges headers such as Message-ID and the
	 * content headers keep whatever the caller set.
	 */
	protected void updateHeaders() throws MessagingException {
            // переопределяем дефолтный хедер
            setHeader( "Mime-Version", "1.0" );
	}
}
