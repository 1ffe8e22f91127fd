/*
 * Produces random test data from fixed alphabets. An InputString holds an alphabet, and
 * RandCharGenerator picks characters from it uniformly. RandStringStringGenerator builds
 * fixed-length strings whose first character is never '0'. RandBigDecimalGenerator turns such
 * digit strings into numbers with an exact count of digits. Every generator draws from the one
 * static Random, so all instances share a single sequence. main is a demonstration that prints
 * samples.
 */
package com.priretec.courier.util.newclient.rand;

import java.math.BigDecimal;
import java.util.Random;

import ru.priretec.clf.Log;

public final class Producer {


    private static final Log logger = Log.getLogger(Producer.class.getName());
    public static final String STR_CLASS_ID = "@author <developer@mail.example> \n"
            + "$Revision: 1.1 $ Date: 10.12.2004 : 12:46:24";
    private static final Random r = new Random();

    /**
     * A new generator is created on each call. The alphabet is the ten digits, so the results read
     * as positive integers without leading zeros.
     */
    public static final Gen.StringGenerator getRandomStingOfDigital(int len) {
        return new RandStringStringGenerator(len, InputString.NUMBER_SOURCE);
    }

    /**
     this source for test
     @param   args array of String*/
    public static void main(String[] args) {
        System.out.println("begin Producer.main:");
        Gen.StringGenerator randStr = Producer.getRandomStingOfDigital(87);

        String str = randStr.next();
        System.out.println("str = '" + str + "'");
        Gen.BigDecimalGenerator bigDecimalGenerator = new RandBigDecimalGenerator();
        // Nineteen digits with a nonzero lead give at least 10^18, which can exceed
        // Long.MAX_VALUE. In that case longValue keeps only the low-order 64 bits, so the printed
        // long can differ from the decimal value.
        long l = bigDecimalGenerator.next(19).longValue();
        System.out.println("long l = " + l);

        // j = 0 prints 0 through the early return in next(int). Every other j prints a number with
        // exactly j digits.
        for (int j = 0; j < 110; j++) {
            System.out.println("bigDecimalGenerator.next(" + j + ") = " + bigDecimalGenerator.next(j));
        }
        System.out.println("Producer.main end");
    }

    public static class RandBigDecimalGenerator
            implements Gen.BigDecimalGenerator{

        public RandBigDecimalGenerator() {
        }

		public BigDecimal next() {
    		// The long is widened to double first, so values beyond 2^53 lose their low bits
    		// before the exact binary value is taken.
    		return new BigDecimal((double) Producer.r.nextLong());
		}

        public BigDecimal next(int iDigitSize) {
            BigDecimal bigDecimal = new BigDecimal(0.0);
            // A size of zero returns zero and creates no string generator.
            if (iDigitSize == 0) return bigDecimal;
            Gen.StringGenerator randStr = Producer.getRandomStingOfDigital(iDigitSize);

            try {
                String  strBuf = randStr.next();
                // The digit string has no leading zero, so a size of 5 gives a value from 10000 to
                // 99999.
                bigDecimal = new BigDecimal(strBuf);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            return bigDecimal;
        }
    }

    public static final class RandStringStringGenerator implements Gen.StringGenerator {

        public RandStringStringGenerator(int length, InputString _SOURCE) {
            this.len = length;
            this.cg = new RandCharGenerator(_SOURCE);
        }

        // The first character is never '0'.
        public String next() {
            String returnStr = "";
            boolean isFirstZero = false;
            char[] buf = new char[this.len];
            // A length of zero yields the string "0" rather than an empty string.
            if (len <= 0) {
                returnStr = "0";
                return returnStr;
            }
            for (int i = 0; i < len; i++) {
                // The flag marks that the first position is already filled. Only the first
                // character is redrawn until it is not '0'; later characters accept any draw, so
                // length 3 can give "705" but never "075".
                if (!isFirstZero) {
                    char first = '0';
                    do {
                        first = cg.next();
                    } while (first == '0');
                    buf[i] = first;
                    isFirstZero = true;
                } else {
                    buf[i] = this.cg.next();
                }
            }
            returnStr = new String(buf);
            return returnStr;
        }

        /**
         * A generator built here would have length 0 and no character source.
         */
        private RandStringStringGenerator() {//blocked constructor
        }

        private int len = 0;
        private Gen.CharGenerator cg = null;

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Producer.RandStringStringGenerator{ "
                    + "len=" + len + ", "
                    + "cg=" + cg + "}";
        }
    }

    public static final class RandCharGenerator implements Gen.CharGenerator {


        public RandCharGenerator(InputString input) {
            final String  source = input.getSOURCE();
            // Each RandCharGenerator keeps its own alphabet.
            this.src = source.toCharArray();
        }

        public char next() {
            // Picks an index uniformly in [0, length). An empty alphabet makes nextInt throw
            // IllegalArgumentException.
            return src[Producer.r.nextInt(src.length)];
        }

        /** blocked constructor */
        private RandCharGenerator() {
        }

        private char[] src = null;

        /** @see java.lang.Object#toString()*/
        public String toString() {
            return "Producer.RandCharGenerator{ "
                    + "src="
                    + (null == src?null: "length:" + src.length)
                    + "}";
        }
    }

    private Producer() {//blocked constructor
    }

    /**
     * Wraps an alphabet string. The predefined constants cover Latin letters, Cyrillic letters,
     * digits and the concatenation of all three.
     */
    public static final class InputString {

        /** @return the SOURCE*/
        public String getSOURCE() {
            return SOURCE;
        }

        public InputString(String _SOURCE) {
            this.SOURCE = _SOURCE;
        }

        private InputString() {
            //blocked constructor
        }

        private String SOURCE = "";
        private static final String st_eng =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        public static final InputString EN_STRING_SOURCE =
                new InputString(st_eng);
        private static final String st_ru =
                  "йцукенгшщзхъфывапролджэячсмитьбюёЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮ";
        public static final InputString RU_STRING_SOURCE =
                new InputString(st_ru);
        private static final String st_num = "0123456789";
        public static final InputString NUMBER_SOURCE =
                new InputString(st_num);
        public static final InputString All__STRING_SOURCE =
                new InputString(st_eng + st_ru + st_num);

        /**@see java.lang.Object#toString()*/
        public String toString() {
            return "Producer.InputString{ "
                    + "SOURCE='" + SOURCE + "'}";
        }
    }

}
