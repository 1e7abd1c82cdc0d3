/*
 * Checks Hangul text against a pattern in which an initial-consonant jamo stands for any syllable
 * that starts with that consonant. toChoseong extracts a syllable's initial consonant using the
 * Unicode syllable layout. matchChoseong slides the pattern across the source, comparing one
 * character at a time.
 */
package co.braremex.tool;

public class HangulUtils {
    private static final char CHOSEONG_JAMO[] = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
            0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d,
            0x314e
    };

    public static boolean isChoseong(char c) {
        boolean result = false;
        for(char a : CHOSEONG_JAMO) {
            if(a == c) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static char toChoseong(char c) {
        // Each initial consonant covers 21 × 28 = 588 consecutive syllables from 0xac00. So 0xac00
        // gives index 0, and 0xd7a3 (offset 11171) gives 18, the last of the 19 entries. Callers
        // must check isHangulSyllable first, as matchChoseong does.
        int index = (c - 0xac00) / (21 * 28);
        return CHOSEONG_JAMO[index];
    }

    public static boolean isHangulSyllable(char c) {
        return c >= 0xac00 && c <= 0xd7a3;
    }

    public static boolean matchChoseong(String source, String target) {
        boolean result = false;
        // A pattern longer than the source leaves sourceRange negative, so the result is false. An
        // empty pattern matches at position 0.
        int sourceRange = source.length() - target.length();
        int targetLength = target.length();

        if(sourceRange >= 0) {
            for(int a = 0; a <= sourceRange; a++) {
                int b = 0;
                for (b = 0; b < targetLength; b++) {
                    if(isChoseong(target.charAt(b)) && isHangulSyllable(source.charAt(a + b))) {
                        if(toChoseong(source.charAt(a + b)) != target.charAt(b)) {
                            break;
                        }
                    } else {
                        if(source.charAt(a + b) != target.charAt(b)) {
                            break;
                        }
                    }
                }
                if(b == targetLength) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
