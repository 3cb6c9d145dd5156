/*
 * Checks how CommonProcessUtils turns recognizer hypotheses into a star score against an expected
 * sentence or word, covering numbers, phone numbers and an empty hypothesis list, and how
 * HumanFriendlyInteger writes numbers out.
 */
package com.torradex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torradex.models.SentenceRecognize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Scoring of what the learner said against the expected sentence or word. */
@RunWith(RobolectricTestRunner.class)
public class SentenceScoringTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bestHypothesisScoresShareOfExpectedWords() {
        // The first hypothesis matches more expected words than the second, so its score is the
        // one returned.
        SentenceRecognize result = CommonProcessUtils.compareRecognizeSentence(context,
                new ArrayList<>(Arrays.asList("i like green tea", "i like tea")), "I like green apples");
        // "i like green" of four expected words: 3 * 5 / 4
        assertEquals(3.75f, result.getStar(), 0.001f);
        // The returned text still holds the expected word that was not heard.
        assertTrue(result.getText().contains("apples"));
    }

    @Test
    public void numbersMatchTheirWrittenFormAndNamesAlwaysMatch() {
        SentenceRecognize result = CommonProcessUtils.compareRecognizeSentence(context,
                new ArrayList<>(Arrays.asList("Tom has five cats")), "Jack has 5 cats.");
        // All four words count: the different name, the digit against its written form and the
        // trailing period do not lower the score.
        assertEquals(5f, result.getStar(), 0.001f);
        assertEquals("twenty one", HumanFriendlyInteger.IntegerToWritten(21));
        // As 1205 shows, written numbers are separated by spaces and have no "and".
        assertEquals("one thousand two hundred five", HumanFriendlyInteger.IntegerToWritten(1205));
    }

    @Test
    public void everyPhoneNumberSaidIsReadDigitByDigit() {
        SentenceRecognize result = CommonProcessUtils.compareRecognizeSentence(context,
                new ArrayList<>(Arrays.asList("call 0912345678 or 0987654321")), "Call 0 9 1 2 3 4 5 6 7 8 or 0 9 8 7 6 5 4 3 2 1");
        // Full marks need every spoken phone number to match the digits written one by one in the
        // expected text.
        assertEquals(5f, result.getStar(), 0.001f);
    }

    @Test
    public void noHypothesisScoresZero() {
        // An empty hypothesis list gives exactly 0, with no tolerance.
        assertEquals(0f, CommonProcessUtils.compareRecognizeSentence(context, new ArrayList<>(), "Hello").getStar(), 0f);
    }

    @Test
    public void wordStarsFollowTheBestPhrase() {
        assertEquals(5, CommonProcessUtils.processStarRecognizeWord(context,
                new ArrayList<>(Arrays.asList("apple pie", "Apple")), "apple"));
        // Each phrase matches one of the two expected words, and 2 stars are expected.
        assertEquals(2, CommonProcessUtils.processStarRecognizeWord(context,
                new ArrayList<>(Arrays.asList("good night", "good evening")), "good morning"));
        // A phrase with no shared word gives 0.
        assertEquals(0, CommonProcessUtils.processStarRecognizeWord(context,
                new ArrayList<>(Arrays.asList("banana")), "apple"));
    }
}
