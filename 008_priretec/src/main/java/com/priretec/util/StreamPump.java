/*
 * Copies bytes from an input stream to an output stream through a byte buffer held by the
 * instance, either until the input ends or until a marker byte appears. Each pump call reads a
 * chunk into that buffer and writes only the bytes read, so calls on one instance share the buffer
 * and must not overlap. The loop stops on any read result of zero or less, so end of stream (-1)
 * ends it, and a zero-size buffer copies nothing. Neither stream is flushed or closed here.
 */
package com.priretec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamPump				// Перекачка потока
{
	// ------------------------------------------------------------------------
	private static final int DEF_BUFSIZE = 4096;

	// ------------------------------------------------------------------------
	private byte[] buf;

	// ------------------------------------------------------------------------
	public StreamPump ()
	{
		// Each read uses a buffer of 4096 bytes by default.
		this(DEF_BUFSIZE);
	}
	
	//-------------------------------------------------------------------------
    public StreamPump (int bufsize)
	{
		//---------------------------------------------------------------------
		this.buf = new byte[bufsize];
	}

	//-------------------------------------------------------------------------
    public void pump (InputStream is, OutputStream os) throws IOException
	{
		//---------------------------------------------------------------------
        int len;

        //---------------------------------------------------------------------
		while ((len = is.read(this.buf)) > 0)
		{
			//-----------------------------------------------------------------
			os.write(this.buf, 0, len);
		}
    }
	
	//-------------------------------------------------------------------------
	public void pump (InputStream is, OutputStream os, int eof)
				throws IOException
	{
		//---------------------------------------------------------------------
        int len;

        //---------------------------------------------------------------------
		while ((len = is.read(this.buf)) > 0)
		{
			//-----------------------------------------------------------------
			int cut = checkEOF(eof, len);
			// The chunk is cut at the first byte equal to the low 8 bits of eof. For example, 10
			// bytes read with that byte at indexes 3 and 7 gives 3, so indexes 0 to 2 are
			// written. Reading then stops. If the marker is at index 0,
			// nothing from this chunk is written.
			os.write(this.buf, 0, cut);
			// A cut shorter than the chunk means the marker was found. The marker byte and the
			// rest of the chunk have already been taken from the input and are dropped, and no
			// further reads happen.
			if (cut < len) { return; }
		}
    }
	
	//-------------------------------------------------------------------------
	private int checkEOF (int eof, int length)
	{
		//---------------------------------------------------------------------
		for (int loop = 0; loop < length; loop++)
		{
			//-----------------------------------------------------------------
			if (this.buf[loop] == ((byte) eof)) { return loop; }
		}
		
		//---------------------------------------------------------------------
		return length;
	}

    //-------------------------------------------------------------------------
    public static void pumpStreams (InputStream is, OutputStream os)
                throws IOException
	{
		//---------------------------------------------------------------------
		StreamPump p = new StreamPump();
		// Each static call builds a new pump with its own 4096-byte buffer, so concurrent static
		// calls share no buffer.
		p.pump(is, os);
    }
	
	//-------------------------------------------------------------------------
	public static void pumpStreams (InputStream is, OutputStream os, int eof)
				throws IOException
	{
		//---------------------------------------------------------------------
		StreamPump p = new StreamPump();
		// This uses the same fresh buffer per call, with copying ending at the marker.
		p.pump(is, os, eof);
	}
}
