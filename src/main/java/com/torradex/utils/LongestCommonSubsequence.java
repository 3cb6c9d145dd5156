/*
 * Scores a recognized sentence against an expected one by a word-level longest common subsequence,
 * and builds HTML that marks matched recognized words in the primary colour and unmatched ones in
 * red. isMatchingWord decides when two words count as equal, and its looser rules raise both the
 * match count and the score.
 */
package com.torradex.utils;

import android.content.Context;

import com.torradex.R;
import com.torradex.models.SentenceRecognize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongestCommonSubsequence {

    /**
     * A recognized word equal to one of these names, ignoring case, matches whatever answer word
     * it is compared with.
     */
    public static String[] nameSkip = new String[]{
            "Jack", "Lily", "Abraham", "Kevin", "Anna", "Clark", "Ken", "Lina", "Mia", "Tracy", "Missie", "Ross", "Sonia", "Helen",
            "Davis", "Kim", "Emily", "Jacob", "Jane", "Bob", "Ron", "Holland", "Hudson", "Brutus", "Joe", "Freezer", "Len",
            "Kongton", "Tom", "Mary", "Ryan", "Bardos", "Natalie", "Jones", "Adams", "Billy", "Jonny", "Smith", "White",
    };

    /**
     * word1 is the expected sentence and word2 the recognized one, both split on single spaces.
     * The score is matched words times 5 over the recognized word count, capped at 5: 3 matches
     * out of 4 recognized words gives 3.75.
     */
    public static SentenceRecognize lcsSentence(Context context, String word1, String word2) {
        List<String> arr = new ArrayList<>();
        String[] results = word2.split(" ");
        String[] answers = word1.split(" ");
        int x, y;
        int m = results.length;
        int n = answers.length;
        // c[x][y] holds the LCS length of the first x recognized words and the first y answer
        // words; row and column 0 stay 0.
        int[][] c = new int[m + 1][n + 1];
        for (x = 0; x <= m; x++) {
            for (y = 0; y <= n; y++) {
                if (x == 0 || y == 0) {
                    c[x][y] = 0;
                } else if (LongestCommonSubsequence.isMatchingWord(results[x - 1], answers[y - 1])) {
                    c[x][y] = c[x - 1][y - 1] + 1;
                } else {
                    c[x][y] = (c[x - 1][y] < c[x][y - 1]) ? c[x][y - 1] : c[x - 1][y];
                }
            }
        }
        int index = 0;

        // Backtracks from the last cell, so arr fills from the end of the sentence. A match adds a
        // primary-coloured word and counts toward index, a step up adds the recognized word in
        // red, and a step left skips an answer word with no output.
        while (m > 0 && n > 0) {
            if (LongestCommonSubsequence.isMatchingWord(results[m - 1], answers[n - 1])) {
                index++;
                arr.add("<font color='" + context.getResources().getColor(R.color.colorPrimary) + "'>" + results[m - 1] + "</font>");
                --m;
                --n;
            } else if (c[m - 1][n] > c[m][n - 1]) {
                arr.add("<font color='" + context.getResources().getColor(R.color.red_600) + "'>" + results[m - 1] + "</font> ");
                --m;
            }
            else {
                --n;
            }
        }
        String str_result = "";
        if (m > 0) {//Có nghĩa là vẫn còn phần từ thừa => Đó là các từ đọc sai
            // Recognized words left over here come before all the others, so they are written
            // ahead of the reversed arr.
            for (int i = 0; i < m; i++) {
                str_result += "<font color='" + context.getResources().getColor(R.color.red_600) + "'>" + results[i] + "</font> ";
                str_result += " ";
            }
        }
        Collections.reverse(arr); //Đảo ngược mảng arr (Từ mảng string arr sẽ in ra chuỗi từ các phần tử <font> nhưng từ cuối đến đầu)
        for (String str : arr) { //VD từ abcd sẽ in ra dcba
            str_result += str + " ";
        }
        float score;

        score = (float) (index * 5) / (float) results.length;
        if (score > 5) {
            score = 5;
        }

        return new SentenceRecognize(score, str_result);
    }

    /**
     * Both arguments are lowercased after special characters are removed, so case does not
     * affect a match.
     */
    public static boolean isMatchingWord(String word, String word2) {
        word = CommonProcessUtils.replaceSpecialCharToEmpty(word);
        word2 = CommonProcessUtils.replaceSpecialCharToEmpty(word2).toLowerCase();
        String word3 = word.toLowerCase();


        if (word2.equals(word3)) return true;

        // When either side is an integer, each integer side is spelled out with
        // HumanFriendlyInteger.IntegerToWritten, lowercased and trimmed before comparing, so a
        // digit can match its written form.
        if ((CommonProcessUtils.isInteger(word2) || CommonProcessUtils.isInteger(word3)) && !word2.equals(word3)) {
            String num_a = word2;
            String num_b = word3;
            if (CommonProcessUtils.isInteger(num_a)) {
                num_a = HumanFriendlyInteger.IntegerToWritten(Integer.valueOf(num_a)).toLowerCase().trim();
            }
            if (CommonProcessUtils.isInteger(num_b)) {
                num_b = HumanFriendlyInteger.IntegerToWritten(Integer.valueOf(num_b)).toLowerCase().trim();
            }
            if (num_a.equals(num_b)) {
                return true;
            }
        }
        for (String name : nameSkip) {
            if (name.toLowerCase().equals(word3)) {
                return true;
            }
        }
        return false;
    }
}
