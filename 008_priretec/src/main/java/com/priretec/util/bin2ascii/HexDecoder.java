/*
 * Decodes hexadecimal text for CharacterDecoder: each atom reads two digits and writes one byte,
 * skipping whitespace before either digit.
 */
package com.priretec.util.bin2ascii;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Шестнадцатеричный декодер: две цифры - байт; пробельные символы пропускаются.
 */
public class HexDecoder extends CharacterDecoder
{
  public HexDecoder()
  {
    super("Hex");
  }

  protected int bytesPerAtom()
  {
    return 2;
  }

  protected int bytesPerLine()
  {
    return 64;
  }

  protected void decodeAtom(Reader reader, OutputStream bStream, int l) throws IOException
  {
    int hi = readDigit(reader, true);
    int lo = readDigit(reader, false);
    bStream.write((hi << 4) | lo);
  }

  /**
   * The first flag separates a clean end of data, which is end of input before the high digit,
   * from an odd digit count, which is end before the low digit.
   */
  private static int readDigit(Reader reader, boolean first) throws IOException
  {
    int c;
    do
    {
      c = reader.read();
    }
    while (c != -1 && Character.isWhitespace((char) c));
    if (c == -1)
    {
      if (first)
        throw new CEStreamExhausted();
      throw new CEFormatException("HexDecoder: odd number of digits");
    }
    // Character.digit accepts both cases. For example, "a F" decodes to 10 and 15, giving the byte
    // 0xAF.
    int d = Character.digit((char) c, 16);
    if (d < 0)
      throw new CEFormatException("HexDecoder: bad character '" + (char) c + "'");
    return d;
  }
}
