package com.torradex.listening;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.torradex.R;
import com.torradex.activities.skills.conversation.ResultConversationActivity;
import com.torradex.models.Conversation;
import com.torradex.utils.ApiProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Job 4 (its end only): the result screen shows the conversation skill's percentage from the saved scores. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends ListeningTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void resultScreenShowsTheSavedConversationPercentage() throws Exception {
        new ApiProcessUtils().getConversation(app, listener, 1, "61", false);
        ArrayList<Conversation> lines = (ArrayList<Conversation>) reply(1);
        // What saveConversation stored for the three lines: 5, 4 and 3 stars.
        learner.conversationScores.put(611L, 5L);
        learner.conversationScores.put(612L, 4L);
        learner.conversationScores.put(613L, 3L);
        // As PracticeConversationActivity opens it once the save is answered.
        Intent intent = new Intent(app, ResultConversationActivity.class);
        intent.putExtra("111", lesson("61", "Apples"));
        intent.putExtra("112", lines);
        ResultConversationActivity result = Robolectric.buildActivity(ResultConversationActivity.class, intent).setup().get();
        View card = result.findViewById(R.id.cv_result);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // (5 + 4 + 3) * 20 / 3 = 80
        assertEquals(80, (int) ReflectionHelpers.getField(result.findViewById(R.id.arc_result_progress), "progress"));
    }
}
