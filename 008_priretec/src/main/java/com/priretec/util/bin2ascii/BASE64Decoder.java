/*
 * Decodes Base64 text for CharacterDecoder one atom at a time. Each decodeAtom call gathers four
 * non-whitespace characters, turns them into 6-bit values and writes one to three bytes, depending
 * on '=' padding.
 */
package com.priretec.util.bin2ascii;

import com.priretec.util.Messages;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Декодер Base64: 4 символа - до 3 байт; пробельные символы пропускаются,
 * '=' дополняет последний атом.
 */
public class BASE64Decoder extends CharacterDecoder
{
  public BASE64Decoder()
  {
    super("Base64");
  }

  protected int bytesPerAtom()
  {
    return 4;
  }

  protected int bytesPerLine()
  {
    return 72;
  }

  /**
   * Any character outside the standard alphabet throws, '=' included, so padded positions must be
   * skipped before this is called.
   */
  private static int value(char c) throws CEFormatException
  {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+') return 62;
    if (c == '/') return 63;
    throw new CEFormatException("BASE64Decoder: bad character '" + c + "'");
  }

  /**
   * Читает 4 значащих символа и пишет 1-3 байта.
   * В конце входа (до первого символа атома) бросает CEStreamExhausted.
   */
  protected void decodeAtom(Reader reader, OutputStream bStream, int l) throws IOException
  {
    char q[] = new char[4];
    int n = 0;
    while (n < 4)
    {
      int c = reader.read();
      if (c == -1)
      {
        // Running out of input before an atom starts is the normal end of data; running out
        // partway through an atom is a format error.
        if (n == 0)
          throw new CEStreamExhausted();
        throw new CEFormatException(Messages.getString("BASE64Decoder.notEnoughBytesForAtom"));
      }
      if (!Character.isWhitespace((char) c))
        q[n++] = (char) c;
    }
    // For example, "QQ==" gives pad 2: Q is 16, so bits = 0x400000 | 0x10000 = 0x410000, and only
    // the byte 0x41 is written.
    int pad = (q[3] == '=') ? ((q[2] == '=') ? 2 : 1) : 0;
    int bits = (value(q[0]) << 18) | (value(q[1]) << 12);
    if (pad < 2) bits |= value(q[2]) << 6;
    if (pad < 1) bits |= value(q[3]);
    bStream.write((bits >> 16) & 0xff);
    if (pad < 2) bStream.write((bits >> 8) & 0xff);
    if (pad < 1) bStream.write(bits & 0xff);
  }
}
