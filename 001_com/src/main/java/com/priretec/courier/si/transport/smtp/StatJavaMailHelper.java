/*
 * Specialises JavaMailHelper for the statistics-compatible transport by changing how waiting
 * messages are counted: it opens the mail folder through the inherited openMailFolder and asks the
 * folder for its message count.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportNetwork;

import javax.mail.Folder;
import javax.mail.MessagingException;

public class StatJavaMailHelper extends JavaMailHelper {
    
    public StatJavaMailHelper (
			JavaMailAccessContext accessContext,
			TransportNetwork transportNetwork
	) {
		super (accessContext, transportNetwork);
    }
    
    public StatJavaMailHelper (
			JavaMailAccessContext accessContext,
			TransportNetwork transportNetwork,
                        String password
	            ) throws Exception {
		super (accessContext, transportNetwork, password);
    }

    /**
     * Returns 0 when openMailFolder yields null. Any exception, including a MessagingException, is
     * rethrown as a new MessagingException that carries only the original message text.
     */
    @Override
	protected int getMessageCount() throws MessagingException {
		int result = 0;		
		try {
                    Folder folder = openMailFolder();
                    if (folder != null) {
                        result = folder.getMessageCount();
                    }
		} catch (Exception ex) {
                    throw new MessagingException(ex.getMessage());
		}
		return result;				
	}
}
