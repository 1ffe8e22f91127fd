/*
 * Checks the binary-to-text codecs. Base64 output is compared with java.util.Base64, both as one
 * string and as 76-character lines. The decoder is looked up by the encoder's name. Hex and Base64
 * round trips go through the Writer and stream wrappers. UUEncode input is decoded, with its file
 * name taken from the begin line. Each error case expects CEFormatException, or
 * UnsupportedEncodingException for an unknown codec name.
 */
package com.priretec.util.bin2ascii;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** F8-14: text codecs for binary data, chosen by the name written beside the data. */
class CodecTest {
    /**
     * Byte i is i*7 wrapped to 8 bits, so the first bytes are 0x00, 0x07, 0x0E, 0x15.
     */
    private static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    @Test
    void base64AgreesWithTheStandard() throws Exception {
        // Lengths 0 to 3 cover each padding case. 57 bytes give exactly one 76-character line
        // (57/3*4), and 58 spills into a second line.
        for (int n : new int[] {0, 1, 2, 3, 57, 58, 200}) {
            byte[] b = data(n);
            BASE64Encoder enc = new BASE64Encoder();
            assertEquals(Base64.getEncoder().encodeToString(b), enc.encode(b));
            String lines = enc.encodeBuffer(b);
            // Lines break at 76 characters with "\n", and a final newline follows unless the input
            // is empty.
            assertEquals(Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(b) + (n > 0 ? "\n" : ""), lines);
            CharacterDecoder dec = CharacterDecoder.getDecoder(enc.getEncodingName());
            // Whitespace and blank lines around the data must be ignored by the decoder.
            assertArrayEquals(b, dec.decodeBuffer(" \n" + lines + "\n"));
        }
        // The length is not a multiple of four, so decodeBuffer must reject it.
        assertThrows(CEFormatException.class, () -> new BASE64Decoder().decodeBuffer("QUJ"));
    }

    @Test
    void hexRoundTripThroughDecodedWriter() throws Exception {
        byte[] b = data(100);
        HexEncoder enc = new HexEncoder();
        StringWriter text = new StringWriter();
        enc.encodeBuffer(new ByteArrayInputStream(b), text);
        // Bytes 0, 7, 14 and 21 from data() give "00070E15" in upper-case hex.
        assertTrue(text.toString().startsWith("00070E15"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryDecodedWriter w = new BinaryDecodedWriter(out, CharacterDecoder.getDecoder("hex"));
        w.write(text.toString().toLowerCase());
        w.close();
        assertArrayEquals(b, out.toByteArray());
    }

    @Test
    void decodeErrorInDecodedWriterFailsClose() throws Exception {
        BinaryDecodedWriter w = new BinaryDecodedWriter(new ByteArrayOutputStream(), CharacterDecoder.getDecoder("hex"));
        w.write("0007zz");
        // Write does not throw on the bad characters; the decode error surfaces when close is
        // called.
        assertThrows(CEFormatException.class, w::close);
    }

    @Test
    void decodedStreamReadsBackEncodedStreamAndEndsAtTheEnd() throws Exception {
        byte[] b = data(200);
        // The same round trip is run for both encoders, and the decoder is found by each encoder's
        // own name.
        for (CharacterEncoder enc : new CharacterEncoder[] {new HexEncoder(), new BASE64Encoder()}) {
            StringWriter text = new StringWriter();
            BinaryEncodedStream out = new BinaryEncodedStream(text, enc);
            out.write(b);
            out.close();
            BinaryDecodedStream in = new BinaryDecodedStream(new StringReader(text.toString()),
                    CharacterDecoder.getDecoder(enc.getEncodingName()));
            assertArrayEquals(b, in.readAllBytes());
            // After end of data, read keeps returning -1 rather than throwing.
            assertEquals(-1, in.read());
        }
        BinaryDecodedStream uu = new BinaryDecodedStream(new StringReader("begin 644 x\n#86)C\n`\nend\n"),
                CharacterDecoder.getDecoder("UUEncode"));
        // The test expects the uuencoded block to decode to the bytes of "abc" and the stream to
        // end after the end line.
        assertArrayEquals("abc".getBytes(), uu.readAllBytes());
        assertEquals(-1, uu.read());
    }

    @Test
    void uudecode() throws Exception {
        String uu = "begin 644 data.bin\n"
                + "M  $\" P0%!@<(\"0H+# T.#Q 1$A,4%187&!D:&QP='A\\@(2(C)\"4F)R@I*BLL\n"
                + "M+2XO,#$R,S0U-C<X.3H[/#T^/T!!0D-$149'2$E*2TQ-3D]045)35%565UA9\n"
                + "*6EM<75Y?8&%B8P  \n`\nend\n";
        byte[] expected = new byte[100];
        for (int i = 0; i < 100; i++) {
            expected[i] = (byte) i;
        }
        UUDecoder dec = (UUDecoder) CharacterDecoder.getDecoder("UUEncode");
        assertArrayEquals(expected, dec.decodeBuffer(uu));
        // The decoder keeps the name taken from the begin line in bufferName.
        assertEquals("data.bin", dec.bufferName);
        // Input with a begin line but no end line must fail with CEFormatException.
        assertThrows(CEFormatException.class, () -> new UUDecoder().decodeBuffer("begin 644 x\n!80\n"));
        // An unknown decoder name throws UnsupportedEncodingException instead of returning null.
        assertThrows(java.io.UnsupportedEncodingException.class, () -> CharacterDecoder.getDecoder("yEnc"));
    }
}
