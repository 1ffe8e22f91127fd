/*
 * Adds optional dial-up to a transport's connect: after the base connect it dials numbers from a
 * DUNAccessContext, trying each up to maxAttempts times with a pause between attempts, until a
 * connection is made. Connection state changes arrive through ConnListener and wake the dialing
 * thread through connectLock. While dialing, CancelAction is installed on the progress indicator;
 * it closes the connection and wakes the same lock. The open connection stays in a field until
 * disconnect closes it, before the base disconnect runs.
 */
package com.priretec.courier.si.transport;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.net.dun.pd.Credentials;
import com.priretec.net.dun.pd.DUNCall;
import com.priretec.net.dun.pd.DUNConnection;
import com.priretec.net.dun.pd.DUNConnectionListener;
import com.priretec.net.dun.pd.DUNConnectionState;
import com.priretec.net.dun.pd.PhoneBookEntry;
import com.priretec.net.dun.pd.PhoneNumber;

import java.text.MessageFormat;
import java.util.Collection;

/**
* Базовый класс для транспортов, использующих телефонные номера.
*/
public abstract class DUNTransport<T extends AccessContext> extends AbstractTransport<T>
{
	private DUNConnection connection;
	private DUNConnectionState state;
	private Object connectLock = new Object();

	class ConnListener implements DUNConnectionListener
	{
		public void connectionStateChanged(
			DUNConnection conn, DUNConnectionState newstate)
		{
			// State is set and notified under the lock, and connectDUN checks and waits under the
			// same lock, so a state change is not missed.
			synchronized(connectLock) {
				state = newstate;
				connectLock.notify();
			}
		}
	}

	class CancelAction implements Runnable
	{
		public void run()
		{
			try {
				connection.close();
			} catch(Exception ignore) {
			}
			synchronized(connectLock) {
				connectLock.notify();
			}
		}
	}

	public void connect(
		TransportNetwork	transportNetwork,
		LocalOrg			org,
		Collection<ExternalOrg>	abonents,
		T					context,
		String				password)
		throws Exception
	{
		super.connect(
			transportNetwork,
			org,
			abonents,
			context,
			password);

		DUNAccessContext ctx = (DUNAccessContext)context;

		int maxAttempts = ctx.getMaxAttempts();
		// With dial-up off, or maxAttempts zero or less, no call is made.
		if(ctx.isUseDUN() && maxAttempts > 0) {
			PhoneBookEntry entry = ctx.getDUNEntry();

			String msg = "Соединение с " + entry;
			// Wrapping msg in quotes with apostrophes doubled keeps braces and quotes in the entry
			// name literal, leaving only {0} for the number suffix.
			MessageFormat mf = new MessageFormat("'" + msg.replace("'", "''") + "'{0}: ");

			DUNCall call = entry.createCall();
			getProgressIndicator().setCancelAction(new CancelAction());

			// Converts seconds to milliseconds in long arithmetic, e.g. 15 gives 15000.
			long pauseBetweenAttempts =
				(long)ctx.getPauseBetweenAttempts() * (long)1000;
			try {
				// The loop ends only through the return after a successful call or through an
				// exception thrown inside it.
				while(true) {
					PhoneNumber phoneNumber = ctx.getNextNumber();
					call.setPhoneNumber(phoneNumber);
					Object arg[] = new Object[1];
					arg[0] = phoneNumber == null ? "" : " (т. " + phoneNumber + ")";
					String connectMsg = mf.format(arg);

					for(int attempts = 0; attempts < maxAttempts; attempts++) {
						if(connectDUN(connectMsg, call, ctx.getDUNCredentials())) {
							ctx.setSuccessPhone(phoneNumber);
							return;
						}
						long start = System.currentTimeMillis();
						// Waiting one second at a time refreshes the elapsed seconds and checks
						// for cancellation; CancelAction's notify cuts a wait short.
						while(System.currentTimeMillis() - start < pauseBetweenAttempts) {
							long t = (System.currentTimeMillis() - start) / 1000;
							setProgressInfo(msg + ": Пауза " + t + " секунд");

							checkIfCancelled();
							synchronized(connectLock) {
								connectLock.wait(1000);
							}
						}
					}
				}
			} finally {
				getProgressIndicator().setCancelAction(null);
			}
		}
	}

	private boolean connectDUN(String msg, DUNCall call, Credentials mandate)
		throws Exception
	{
		setProgressInfo(msg);
		connection = call.connect(mandate, false);
		state = null;

		DUNConnectionListener dunlistener = new ConnListener();
		connection.addDUNConnectionListener(dunlistener);
		try {
			while(state == null ||
				!state.isDone() && !state.isFailed()) {
				synchronized(connectLock) {
					if(state == null || !state.isDone() && !state.isFailed())
						connectLock.wait();
				}

				setProgressInfo(msg + state);
				checkIfCancelled();
			}
		} finally {
			connection.removeDUNConnectionListener(dunlistener);
		}

		// An unrecoverable failure throws with its reason; a recoverable one returns false, so
		// connect pauses and retries. The connection is closed in both cases.
		if(state.isFailed()) {
			try {
				if(!state.isRecoverableError())
					throw new Exception(state.getFailReason());
			} finally {
				closeDUN();
			}
			return false;
		}

		return true;
	}

	private void closeDUN()
	{
		if(connection != null) {
			try {
				connection.close();
			} catch(Exception ignore) {
			}
			state = null;
			connection = null;
		}
	}

	public void disconnect()
		throws Exception
	{
		closeDUN();

		super.disconnect();
	}
}
