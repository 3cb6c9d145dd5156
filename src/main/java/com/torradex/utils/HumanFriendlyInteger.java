/*
 * Spells a whole number out in English words, so that a recognised "twenty one" can match a
 * written 21 when sentences are compared.
 */
package com.torradex.utils;

/**
 * Spells out any int, including Integer.MIN_VALUE, with "zero" and "minus" handled first. Positive
 * values are cut into groups of three digits from the right. Each nonzero group is spelled by
 * hundreds() and gets its scale word. Words are lower case, with no "and" and no hyphens.
 */
public class HumanFriendlyInteger {

    private static final String[] UNITS = {"", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"};
    private static final String[] GROUPS = {"", " thousand", " million", " billion"};

    public static String IntegerToWritten(int number) {
        if (number == 0) {
            return "zero";
        }
        if (number < 0) {
            // The value is widened before it is negated, so -2147483648 becomes 2147483648 instead
            // of overflowing back to itself.
            return "minus " + IntegerToWritten(-(long) number);
        }
        return IntegerToWritten((long) number);
    }

    private static String IntegerToWritten(long number) {
        StringBuilder words = new StringBuilder();
        // Groups are taken lowest first, and each is put in front of the words so far. For 1005,
        // group 0 gives " five" and group 1 gives " one thousand", giving "one thousand five"
        // after trim. An int never passes the billions, so GROUPS stays in range.
        for (int group = 0; number > 0; group++, number /= 1000) {
            int part = (int) (number % 1000);
            if (part != 0) {
                words.insert(0, " " + hundreds(part) + GROUPS[group]);
            }
        }
        return words.toString().trim();
    }

    private static String hundreds(int part) {
        StringBuilder words = new StringBuilder();
        if (part >= 100) {
            words.append(UNITS[part / 100]).append(" hundred");
            part %= 100;
            if (part > 0) {
                words.append(" ");
            }
        }
        // For 115: "one hundred ", then 15 is below 20, so UNITS gives "fifteen".
        if (part >= 20) {
            words.append(TENS[part / 10]);
            if (part % 10 > 0) {
                words.append(" ").append(UNITS[part % 10]);
            }
        } else if (part > 0) {
            words.append(UNITS[part]);
        }
        return words.toString();
    }
}
