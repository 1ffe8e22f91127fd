/*
 * Adapts JAAS callbacks to an IStintListener. Text output callbacks are routed by message type to
 * information, warning or error, while name and password callbacks are filled from one
 * PasswordAuthentication obtained from the listener. Any other callback type, or an unknown
 * message type, ends handling with UnsupportedCallbackException; callbacks earlier in the array
 * have already been handled by then.
 */
package com.priretec.util.startup;

import com.priretec.util.Messages;

import java.io.IOException;
import java.net.PasswordAuthentication;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * An implementation of {@link javax.security.auth.callback.CallbackHandler} that provides feedback
 * to startup stints.
 */
public class JAASCallbackAdapter implements CallbackHandler {
    private IStintListener listener;

    public JAASCallbackAdapter(IStintListener _listener) {
        listener = _listener;
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Shared across the loop so a name and a password callback in the same array are filled
        // from a single request.
        PasswordAuthentication auth = null;
        for (int i = 0; i < callbacks.length; i ++)
            if (callbacks[i] instanceof TextOutputCallback) {
                TextOutputCallback toc = (TextOutputCallback) callbacks[i];
                switch (toc.getMessageType()) {
                case TextOutputCallback.INFORMATION:
                    listener.information(toc.getMessage());
                    break;
                case TextOutputCallback.WARNING:
                    listener.warning(toc.getMessage());
                    break;
                case TextOutputCallback.ERROR:
                    listener.error(toc.getMessage());
                    break;
                default:
                    // The unsupported type number is appended to the message text.
                    throw new UnsupportedCallbackException(toc, Messages.getString("JAASCallbackAdapter.unsupportedMessageType") + toc.getMessageType()); //$NON-NLS-1$
                }
            } else if (callbacks[i] instanceof NameCallback) {
                // Requested only on the first name or password callback; the listener must return
                // non-null here, since getUserName is called on the result.
                if (auth == null)
                    auth = listener.requestAuthentication();
                ((NameCallback) callbacks[i]).setName(auth.getUserName());
            } else if (callbacks[i] instanceof PasswordCallback) {
                if (auth == null)
                    auth = listener.requestAuthentication();
                ((PasswordCallback) callbacks[i]).setPassword(auth.getPassword());
            } else
                throw new UnsupportedCallbackException(callbacks[i], Messages.getString("JAASCallbackAdapter.unrecognizedCallback")); //$NON-NLS-1$
    }
}
