/*
 * Scores speech recognition results against an expected word or sentence for a lesson. Text is
 * lowercased, hyphens become spaces, other punctuation is dropped, and after splitting processForm
 * keeps only letters, so words are compared by position. Word checks give a star count or an HTML
 * string with wrong words coloured; sentence checks space out digit runs and let
 * LongestCommonSubsequence.lcsSentence score each hypothesis. Small helpers test digits and
 * integers and compare text widths measured on throwaway TextViews.
 */
package com.torradex.utils;

import android.content.Context;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.models.SentenceRecognize;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonProcessUtils {

    /**
     * A word in this list counts as matched at its position whatever was said there; entries are
     * compared after processForm, so they must be lowercase letters only.
     */
    public static String[] wordSkip = {"your"};

    public static int numberStarToPass = 1;

    /**
     * Stars out of 5 for a spoken word or phrase: 5 when a recognised phrase matches it, else the
     * share of its words said in place, as compareRecognizeWord marks them, best phrase kept.
     */
    public static int processStarRecognizeWord(Context context, ArrayList<String> arrRecognize, String examWord) {
        int star = 0;
        if (arrRecognize == null)
            return star;
        // For example "Ice-cream, please!" becomes "ice cream please", giving ["ice", "cream",
        // "please"].
        String[] correctWordArr = processForm(replaceSpecialCharToSpace(examWord.toLowerCase().trim()).split(" "));
        for (String temp : arrRecognize) {
            if (checkMatchingWord(examWord, temp))
                return 5;
            String[] arrWord = processForm(replaceSpecialCharToSpace(temp.toLowerCase().trim()).split(" "));
            int count = 0;
            // Words are compared only by index, so one extra word early in a hypothesis shifts and
            // fails every later word; words beyond either length are ignored.
            for (int i = 0; i < arrWord.length && i < correctWordArr.length; i++) {
                if (arrWord[i].equals(correctWordArr[i]) || checkContainWord(correctWordArr[i]))
                    count++;
            }
            // Integer division: 3 of 4 words matched gives 15 / 4 = 3 stars, and a weaker
            // hypothesis never lowers an earlier score.
            star = Math.max(star, count * 5 / correctWordArr.length);
        }
        return star;
    }

    /**
     * Punctuation and spaces are both removed, so "Ice-cream" and "ice cream" each become
     * "icecream" and match.
     */
    public static boolean checkMatchingWord(String word1, String word2) {
        String correctWord = word1.trim().toLowerCase();
        correctWord = replaceAllSpaceToEmpty(replaceSpecialCharToEmpty(correctWord));
        String speechWord = word2.trim().toLowerCase();
        speechWord = replaceAllSpaceToEmpty(replaceSpecialCharToEmpty(speechWord));
        if (speechWord.equals(correctWord))
            return true;
        else
            return false;
    }

    /**
     * Spaces are kept here, so "ice cream" and "icecream" differ, and a hyphen vanishes without
     * leaving a space.
     */
    public static boolean checkMatchingSentence(String sentence1, String sentence2) {
        String correctWord = sentence1.trim().toLowerCase();
        correctWord = replaceSpecialCharToEmpty(correctWord);
        String speechWord = sentence2.trim().toLowerCase();
        speechWord = replaceSpecialCharToEmpty(speechWord);
        if (speechWord.equals(correctWord))
            return true;
        else
            return false;
    }

    public static boolean checkContainWord(String word) {
        for (String s : wordSkip)
            if (s.equals(word))
                return true;
        return false;
    }

    /**
     * Returns HTML for the hypothesis with the most positional matches, with matched words in
     * their expected form and others wrapped in a font tag whose colour is the red_600 integer.
     * Because max starts at -1 and the test is strict, the first hypothesis wins ties and is
     * chosen even with no matches; a null list gives "".
     */
    public static String compareRecognizeWord(Context context, ArrayList<String> arrSpeechWords, String correctSentence) {
        String correctSentenceNoSpecial = replaceSpecialCharToSpace(correctSentence.toLowerCase().trim());
        String[] correctWordArr = processForm(correctSentenceNoSpecial.split(" "));

        int max = -1;
        String resultDisplay = "";
        if (arrSpeechWords == null)
            return resultDisplay;
        for (String temp : arrSpeechWords) {
            String speechSentence = temp.toLowerCase().trim();
            String display = "";
            String[] arrWord = processForm(speechSentence.split(" "));

            int count = 0;

            for (int i = 0; i < arrWord.length; i++) {
                if ((correctWordArr.length - 1 < i))

                    break;
                if (!arrWord[i].equals(correctWordArr[i]) && !checkContainWord(correctWordArr[i])) {

                    display += "<font color='" + context.getResources().getColor(R.color.red_600) + "'>" + arrWord[i] + "</font> ";
                } else {
                    count++;

                    display += correctWordArr[i] + " ";
                }
            }

            if (count > max) {
                max = count;
                resultDisplay = display;
            }

        }
        return resultDisplay;
    }

    /**
     * Hyphens become spaces and double spaces are collapsed before scoring; the highest star wins,
     * earlier hypotheses keep ties, and an empty list returns star 0 with the expected sentence.
     */
    public static SentenceRecognize compareRecognizeSentence(Context context, ArrayList<String> arrHypothesis, String correctSentence) {
        SentenceRecognize maxResult = new SentenceRecognize(0, correctSentence);
        if (arrHypothesis.size() < 1)
            return maxResult;
        correctSentence = correctSentence.trim().replaceAll("-", " ");
        while (correctSentence.contains("  "))
            correctSentence = correctSentence.replaceAll("  ", " ");
        for (String speechWord : arrHypothesis) {
            speechWord = checkRecoginizePhoneNumber(speechWord);
            SentenceRecognize temp = LongestCommonSubsequence.lcsSentence(context, speechWord, correctSentence);
            if (maxResult.getStar() < temp.getStar())
                maxResult = temp;
        }
        return maxResult;
    }

    /**
     * Runs of 6 to 12 digits, each optionally followed by one space, are spaced one digit apart:
     * "call 1234567 now" becomes "call 1 2 3 4 5 6 7 now", and "123 456" alone becomes "1 2 3 4 5
     * 6 " with a trailing space.
     */
    public static String checkRecoginizePhoneNumber(String speechWord) {
        speechWord = replaceSpecialCharToSpace(speechWord.toLowerCase().trim());
        String regexPhoneNumber = "(\\d[\\s]?){6,12}";
        String[] arrSpeech = speechWord.split(regexPhoneNumber);
        if (arrSpeech.length > 1) {
            Matcher matcher = Pattern.compile(regexPhoneNumber).matcher(speechWord);
            StringBuffer result = new StringBuffer();
            while (matcher.find()) {
                String phoneNumber = replaceAllSpaceToEmpty(matcher.group());
                String phone = "";
                for (int i = 0; i < phoneNumber.length(); i++)
                    phone += phoneNumber.charAt(i) + " ";
                matcher.appendReplacement(result, Matcher.quoteReplacement(phone));
            }
            matcher.appendTail(result);
            return result.toString();

        } else if (speechWord.matches(regexPhoneNumber)) {
            String phone = "";
            speechWord = replaceAllSpaceToEmpty(speechWord);
            for (int i = 0; i < speechWord.length(); i++)
                phone += speechWord.charAt(i) + " ";
            return phone;
        }
        return speechWord;
    }

    /**
     * The output keeps the input's length, so "3" becomes "" and still holds its slot, which keeps
     * indices aligned; uppercase letters are dropped too, so callers lowercase first.
     */
    public static String[] processForm(String[] word) {
        String[] arrs = new String[word.length];
        for (int i = 0; i < word.length; i++) {
            arrs[i] = word[i].replaceAll("[^a-z]", "");
        }
        return arrs;
    }

    public static String replaceSpecialCharToEmpty(String word) {
        return word.replaceAll("[^a-zA-Z0-9\\s]+", "");
    }

    public static String replaceSpecialCharToSpace(String text) {
        return text.replaceAll("-", " ").replaceAll("[^a-zA-Z0-9\\s]+", "");
    }

    public static String replaceAllSpaceToEmpty(String word) {
        return word.replaceAll(" ", "");
    }

    public static boolean hasInteger(String content) {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(content);
        return m.find();
    }

    /**
     * True for Integer instances or text that parses as a base-10 int; "12.5" and values outside
     * the int range give false.
     */
    public static boolean isInteger(Object input) {
        if (input instanceof Integer)
            return true;
        String strValue = input.toString();
        try {
            Integer.parseInt(strValue);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * measure(0, 0) is an unspecified measure spec, so each width is the text's natural
     * single-line width in the default TextView style; equal widths give false.
     */
    public static Boolean compareLength(Context context, String word1, String word2) {
        TextView textView1 = new TextView(context);
        textView1.setText(word1);
        textView1.measure(0, 0);
        TextView textView2 = new TextView(context);
        textView2.setText(word2);
        textView2.measure(0, 0);
        if (textView1.getMeasuredWidth() > textView2.getMeasuredWidth())
            return true;
        return false;
    }

    /**
     * Returns the widest text, keeping the earlier one on ties, or "" for an empty array.
     */
    public static String compareLengthMore(Context context, String[] arr) {
        String result = "";
        int maxInt = 0;
        for (String temp : arr) {
            TextView textView = new TextView(context);
            textView.setText(temp);
            textView.measure(0, 0);
            if (maxInt < textView.getMeasuredWidth()) {
                maxInt = textView.getMeasuredWidth();
                result = temp;
            }

        }
        return result;
    }

}
