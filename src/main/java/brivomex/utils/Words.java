/*
 * Spells a long in English words, using either the international scale of thousands or the Indian
 * one of thousand, lakh and crore. convert handles zero and the sign itself and hands the
 * magnitude to international or indian. These cut it into groups and spell each group below a
 * thousand through belowThousand. join glues the parts together and drops empty ones, so a skipped
 * part never leaves doubled spaces.
 */
package brivomex.utils;

/**
 * A whole number in English words, e.g. 1000000000 is "One Billion". The Indian system groups by
 * thousand, lakh and crore: 1000000000 is "One Hundred Crore".
 */
public class Words {

    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven",
        "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
        "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
        "Seventy", "Eighty", "Ninety"};
    /**
     * There is one name per group of three digits; a long has at most seven such groups, so
     * Quintillion is the highest name reached.
     */
    private static final String[] SCALES = {"", "Thousand", "Million", "Billion", "Trillion",
        "Quadrillion", "Quintillion"};

    private final String numberInWords;

    private Words(String numberInWords) {
        this.numberInWords = numberInWords;
    }

    public static Words convert(long number) {
        return convert(number, false);
    }

    public static Words convert(long number, boolean indian) {
        // Both spellers return an empty string for zero, so zero is named here.
        if (number == 0) {
            return new Words("Zero");
        }
        long magnitude = Math.abs(number);
        String words = indian ? indian(magnitude) : international(magnitude);
        return new Words(number < 0 ? "Minus " + words : words);
    }

    public String getNumberInWords() {
        return numberInWords;
    }

    private static String international(long magnitude) {
        String words = "";
        for (int scale = 0; magnitude != 0; scale++) {
            // Groups are taken from the low end, and each is put in front of the words so far:
            // 1234567 gives 567, 234 and 1, so the result is One Million Two Hundred Thirty Four
            // Thousand Five Hundred Sixty Seven.
            int group = (int) (magnitude % 1000);
            if (group != 0) {
                words = join(belowThousand(group) + (SCALES[scale].isEmpty() ? "" : " " + SCALES[scale]), words);
            }
            magnitude /= 1000;
        }
        return words;
    }

    /** Hundreds, then thousands and lakhs by two digits; what is above a crore is itself in crores. */
    private static String indian(long magnitude) {
        long crores = magnitude / 10000000;
        // For 12345678 this gives 1 crore and a rest of 2345678, which splits into 23 lakh, 45
        // thousand and 678.
        int rest = (int) (magnitude % 10000000);
        String words = "";
        if (crores != 0) {
            words = indian(crores) + " Crore";
        }
        if (rest / 100000 != 0) {
            words = join(words, belowThousand(rest / 100000) + " Lakh");
        }
        if (rest / 1000 % 100 != 0) {
            words = join(words, belowThousand(rest / 1000 % 100) + " Thousand");
        }
        if (rest % 1000 != 0) {
            words = join(words, belowThousand(rest % 1000));
        }
        return words;
    }

    private static String belowThousand(int n) {
        String words = "";
        if (n >= 100) {
            words = ONES[n / 100] + " Hundred";
            n %= 100;
        }
        if (n >= 20) {
            words = join(words, TENS[n / 10]);
            n %= 10;
        }
        if (n > 0) {
            words = join(words, ONES[n]);
        }
        return words;
    }

    private static String join(String first, String second) {
        if (first.isEmpty()) {
            return second;
        }
        return second.isEmpty() ? first : first + " " + second;
    }
}
