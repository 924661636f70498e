/*
 * Packs up to twelve letters into a long at five bits each, left-aligned in the low 60 bits, and
 * unpacks them again. Empty slots are zero, so codes sort like their strings, with a prefix just
 * before its extensions; containsCode relies on this to test prefixes with a binary search.
 */
package in.impulse.utils;

import java.util.Arrays;

public class CodeCodec {
    public final static char[] ALPHABET = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };

    /**
     * Gives length groups of five one-bits over a code's first letters; length 2 gives 0x3FF
     * shifted left by 50.
     */
    private long maskForLength(int length) {
        long retval = 0;
        for (int i = 0; i < length; ++i) {
            retval <<= 5;
            retval |= 0x1FL;
        }
        return retval << (12 - length) * 5;
    }

    private int countChars(long codeToCount) {
        // For "AB" the code is 34 << 50, with 51 trailing zeros, so 12 − 10 = 2 letters; a zero
        // code counts as 0.
        return 12 - Long.numberOfTrailingZeros(codeToCount) / 5;
    }

    public long encode(String codeToEncode) {
        long retval = 0;
        char[] myLetters = codeToEncode.toCharArray();
        // Pack each letter into 5 bits, left-aligned in a 60-bit code
        for (int i = 0; i < myLetters.length; ++i) {
            retval <<= 5;
            retval = retval | (Arrays.binarySearch(ALPHABET, myLetters[i]) + 1);
        }
        return retval << (12 - myLetters.length) * 5;
    }

    public String decode(long codeToDecode) {
        String retval = "";
        int bitsCount = countChars(codeToDecode);
        for (int i = 0; i < bitsCount; ++i) {
            retval += ALPHABET[(int) (((codeToDecode >> ((12 - i - 1) * 5)) & 0x1FL) - 1)];
        }
        return retval;
    }

    public boolean containsCode(long[] codes, String searchFor) {
        boolean retval = true;
        long myCode = encode(searchFor);
        int index = Arrays.binarySearch(codes, myCode);

        if (index < 0) {    // No exact match. Check to see if the search element is a prefix of the found element.
            if (-index > codes.length)
                retval = false;
            else {
                int myBitsCount = countChars(myCode);
                // The codes must be sorted ascending; -index - 1 is the insertion point, the
                // smallest code above myCode, so if any code begins with these letters, this one
                // does.
                long temp = codes[-index - 1];
                long leftTemp = temp & maskForLength(myBitsCount);
                retval = (leftTemp == myCode);
            }
        }
        return retval;
    }

}
