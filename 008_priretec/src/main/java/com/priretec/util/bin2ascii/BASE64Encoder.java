/*
 * Encodes bytes as Base64 for CharacterEncoder, which passes up to three bytes at a time from
 * 57-byte lines, so a full line gives 76 characters.
 */
package com.priretec.util.bin2ascii;

import java.io.IOException;
import java.io.Writer;

/**
 * Кодировщик Base64 (RFC 2045): 3 байта - 4 символа, строка - 57 байт (76 символов).
 */
public class BASE64Encoder extends CharacterEncoder
{
  /** Алфавит Base64 */
  static final char ALPHABET[] =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  public BASE64Encoder()
  {
    super("Base64");
  }

  protected int bytesPerAtom()
  {
    return 3;
  }

  protected int bytesPerLine()
  {
    return 57;
  }

  /** Неполный атом дополняется символами '='. */
  protected void encodeAtom(Writer out, byte data[], int off, int len) throws IOException
  {
    int b0 = data[off] & 0xff;
    // Missing bytes of a short final atom count as zero. For example, the single byte 0x41 gives
    // bits 0x410000, then 'Q', 'Q' and two '=' characters.
    int b1 = (len > 1) ? (data[off + 1] & 0xff) : 0;
    int b2 = (len > 2) ? (data[off + 2] & 0xff) : 0;
    int bits = (b0 << 16) | (b1 << 8) | b2;
    out.write(ALPHABET[(bits >> 18) & 0x3f]);
    out.write(ALPHABET[(bits >> 12) & 0x3f]);
    out.write((len > 1) ? ALPHABET[(bits >> 6) & 0x3f] : '=');
    out.write((len > 2) ? ALPHABET[bits & 0x3f] : '=');
  }
}
