/*
 * Static helpers that turn bytes or a stream into Base64 text and back; every call builds a fresh
 * encoder or decoder from the util library, so no state is shared between calls.
 */
package ru.priretec.core.conv;

import com.priretec.util.bin2ascii.BASE64Decoder;
import com.priretec.util.bin2ascii.BASE64Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

public class Base64 {

  public static String encode(byte[] data) {
    return (new BASE64Encoder()).encode(data);
  }

  /**
   * Closing a StringWriter keeps its buffer, so reading the text after the finally block still
   * returns everything the encoder wrote.
   */
  public static String encode(InputStream is) throws IOException {
    Writer out = new StringWriter();
    try {
      encode(is, out);
    } finally {
      out.close();
    }
    return out.toString();
  }

  public static void encode(InputStream is, Writer out) throws IOException {
    (new BASE64Encoder()).encode(is, out);
  }

  /**
   * @return decoded bytes, or an empty array if decoding fails
   */
  public static byte[] decode(String data) {
    try {
      return (new BASE64Decoder()).decodeBuffer(data);
    } catch (IOException ex) {
      return new byte[0];
    }
  }

  /**
   * Unlike decode(String), a decoding failure here propagates as IOException instead of producing
   * an empty result.
   */
  public static void decode(String data, OutputStream os) throws IOException {
    (new BASE64Decoder()).decodeBuffer(new StringReader(data), os);
  }

}
