/*
 * Turns text written to this Writer into decoded bytes. Characters go into a pipe, and a daemon
 * thread runs the decoder on the pipe's reading end, writing the bytes to the wrapped stream.
 * close shuts the pipe, waits for the thread, closes the output, and then rethrows any IOException
 * the decoder raised. A write may block while the pipe is full, until the thread drains it.
 */
package com.priretec.util.bin2ascii;

import com.priretec.util.Messages;
import com.priretec.util.Msg;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Writer;

public class BinaryDecodedWriter extends Writer {
	
	private OutputStream              os;
	private CharacterDecoder          decoder;
	private int                       atomSize;
	private PipedWriter               pOut;
	private PipedReader               pIn;
	private Thread                    decoderThread;
	/**
	 * Set by the decoder thread and read by close once join returns.
	 */
	private volatile IOException      decodeError;

	public BinaryDecodedWriter (OutputStream _os, CharacterDecoder _decoder) throws IOException {
		super ();
		os         = _os;
		decoder    = _decoder;
		atomSize   = decoder.bytesPerAtom();
		pOut       = new PipedWriter();
		pIn        = new PipedReader(pOut);
		decoderThread = new DecoderThread();
		decoderThread.start();
	}
	
	/* (non-Javadoc)
	 * @see java.io.Writer#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		pOut.write(b);
	}
	
	/* (non-Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		pOut.write(cbuf,  off, len);
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#flush()
	 */
	@Override
	public void flush() throws IOException {
		pOut.flush ();
	}

	class DecoderThread extends Thread {
		
		DecoderThread () {
			super ("Decoder thread");
			// Daemon, so a decoder blocked on the pipe does not keep the JVM running if close is
			// never called.
			this.setDaemon(true);
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {
				decoder.decodeBuffer(pIn, os);
			} catch (IOException ex) {
				decodeError = ex;
				Msg.logStackTrace(ex);
				// Decode errors are logged, reported and rethrown by close. Once this thread ends, further
				// writes to the pipe fail.
				Msg.message(Msg.ALERT, Messages.getString("BinaryDecodedWriter.decodeBufferThrows") + ex);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	@Override
	public void close() throws IOException {
		// Closing the pipe gives the decoder its end of input, so decodeBuffer can return and join
		// can complete.
		pOut.close();
		try {
			decoderThread.join();
		} catch (InterruptedException ex) {
		}
		os.close();
		if (decodeError != null) {
			throw decodeError;
		}
	}

}
