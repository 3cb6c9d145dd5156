/*
 * Turns the JSON bodies returned by the app's server into model objects, plain strings, flags and
 * ints, and also writes and reads back the small JSON arrays the app keeps as saved strings.
 * Almost every server parser follows one envelope: status_code 1 means success and the payload
 * sits under data, while any other status shows the server's message through
 * CommonUtils.toastShort and falls back to an empty list, an empty string or null. Every
 * JSONException is caught and logged, so a list parser that fails midway returns the items it
 * built before the failing element. The methods keep no state of their own; only parseEnviroment
 * writes anything outside its return value, into the UILApplication object.
 */
package com.torradex.utils;

import android.app.Activity;
import android.content.Context;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.Advance;
import com.torradex.models.BasicSubject;
import com.torradex.models.Category;
import com.torradex.models.Conversation;
import com.torradex.models.DetailUserInfo;
import com.torradex.models.Language;
import com.torradex.models.ListenPreview;
import com.torradex.models.OverViewSubject;
import com.torradex.models.Rating;
import com.torradex.models.SentenceRecognize;
import com.torradex.models.Speaking;
import com.torradex.models.Subtitles;
import com.torradex.models.Vocabulary;
import com.torradex.models.WordExtra;
import com.torradex.models.ads.ConfigAds;
import com.torradex.models.ads.CustomAds;
import com.torradex.models.ads.ShareFb;
import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.models.databases.dictionary.Example;
import com.torradex.models.enums.CourseType;
import com.torradex.models.enums.HomeType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.enums.SkillType;
import com.torradex.models.gammar.Grammar;
import com.torradex.models.gammar.GrammarContent;
import com.torradex.models.gammar.GrammarExample;
import com.torradex.models.gammar.GrammarTab;
import com.torradex.models.home.Home;
import com.torradex.models.home.HomeCourse;
import com.torradex.models.home.Profile;
import com.torradex.models.home.Statics;
import com.torradex.models.learnplay.Episodes;
import com.torradex.models.learnplay.LearnPlay;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.LessonDetail;
import com.torradex.models.lesson.ResultTest;
import com.torradex.models.lesson.ResultTestLesson;
import com.torradex.models.lesson.SaveLesson;
import com.torradex.models.lesson.Skill;
import com.torradex.models.lesson.Step;
import com.torradex.models.payment.Bank;
import com.torradex.models.payment.Billing;
import com.torradex.models.payment.Billing2;
import com.torradex.models.payment.PaymentMethod;
import com.torradex.models.payment.PaymentPackage;
import com.torradex.models.payment.Promotion;
import com.torradex.models.practice.LCInput;
import com.torradex.models.profile.Achievement;
import com.torradex.models.profile.LearningProcess;
import com.torradex.models.profile.StatisticCourse;
import com.torradex.models.profile.Target;
import com.torradex.models.profile.UserInfo;
import com.torradex.models.question.GrammarQuestion;
import com.torradex.models.question.LearnPlayQuestion;
import com.torradex.models.question.ListenQuestion;
import com.torradex.models.question.ReadQuestion;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.models.read.Read;
import com.torradex.models.read.ReadContent;
import com.torradex.models.stringee.Teacher;
import com.torradex.models.stringee.TeacherComment;
import com.torradex.models.stringee.TeacherDetails;
import com.torradex.models.stringee.TeacherSkill;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder of the parsers. It has no mutable fields, so each call depends only on its
 * arguments. The failure branches pass the given Context on to CommonUtils for the message toast,
 * which is why most methods take a Context even when they build nothing from it.
 */
public class ParseJsonUtils {
    /**
     * Envelope keys shared by the parsers. status_code decides success, message is the text shown
     * on failure, data holds the payload, and error_code acts as a second gate in a few parsers.
     * Changing any of these strings changes every parser that uses it at once.
     */
    private static final String ERROR = "error_code";
    private static final String MESSAGE = "message";
    private static final String STATUS = "status_code";
    private static final String DATA = "data";
    private static final String SUBTITLES = "subtitles";

    /**
     * Reads the start-up configuration and folds it into one int. The result is -1 when parsing
     * fails or status_code is not 1, otherwise dictionary_version, replaced by -2 when is_maintain
     * is true or by -3 when android_version is above 214. For example, version 7 with is_maintain
     * false and android_version 200 returns 7; the same body with is_maintain true returns -2
     * whatever android_version says. Ad priorities and the in-review flag are written into the
     * application object as side effects.
     */
    public static int parseEnviroment(Context context, String jsonString) {
        // The cast runs before any parsing, so a Context whose application object is not a
        // UILApplication throws ClassCastException even for a well-formed body; only JSONException
        // is caught below.
        UILApplication applicationContext = (UILApplication) context.getApplicationContext();
        int result = -1;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                // data is fetched with getString and parsed again into its own JSONObject; every
                // read that follows works on this second object.
                JSONObject dataObject = new JSONObject(mainObject.getString(DATA));
                // The version is stored before the later reads, so if a later key such as
                // is_maintain is missing, the catch block leaves this version as the return value
                // and the ad configuration is never reached.
                result = dataObject.getInt("dictionary_version");
                // android_inreview is optional; when the key is absent the application's flag
                // keeps whatever value it had, it is not reset to false.
                if (dataObject.has("android_inreview"))
                    applicationContext.setAndroidInReview(dataObject.getBoolean("android_inreview"));
                // Maintenance is tested first and the version test sits in the else branch, so
                // when both apply only the maintenance dialog is posted and the result is -2,
                // never -3.
                if (dataObject.getBoolean("is_maintain")) {
                    result = -2;
                    ((Activity) context).runOnUiThread(() -> {
                        DialogUtils.dialogCheckMaintain(context, "Hệ thống đang bảo trì. Vui lòng quay lại sau");
                    });
                } else if (dataObject.getInt("android_version") > 214) {
                    result = -3;
                    ((Activity) context).runOnUiThread(() -> {
                        DialogUtils.dialogCheckVersion(context);
                    });
                }
                // Ad priorities are read whether or not the maintenance or version branch fired,
                // so the application still receives a ConfigAds in those cases. Each of the three
                // priorities is set only when its own key exists, leaving the ConfigAds default
                // for any missing one.
                if (dataObject.has("ads_priority")) {
                    ConfigAds configAds = new ConfigAds();
                    JSONObject ads = dataObject.getJSONObject("ads_priority");
                    if (ads.has("google")) configAds.setGoogle(ads.getInt("google"));
                    if (ads.has("facebook_share"))
                        configAds.setFacebookShare(ads.getInt("facebook_share"));
                    if (ads.has("local_direct")) configAds.setCustom(ads.getInt("local_direct"));
                    // A fresh ConfigAds replaces whatever the application held before, even when
                    // ads_priority lists only some of the keys.
                    applicationContext.setConfigAds(configAds);
                }
            } else {
                // On a non-success status nothing is stored in the application object, the server
                // message is toasted, and the result stays -1.
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Returns one of three kinds of value that callers must tell apart: the access_token on
     * success, the literal four-letter text null when the server reports error_code 100, and an
     * empty string for any other failure or a malformed body. The error_code 100 case shows no
     * toast; other failures do.
     */
    public static String parseLogIn(Context context, String jsonString) {
        String result = "";
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                // data is parsed from its string form, as in parseEnviroment, and only
                // access_token is taken from it.
                JSONObject dataObject = new JSONObject(mainObject.getString(DATA));
                result = dataObject.getString("access_token");
            } else {
                // error_code is read only on the failure path; if it is missing, the JSONException
                // skips the toast and the result stays an empty string.
                if (mainObject.getInt(ERROR) == 100) {
                    result = "null";
                } else {
                    CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Returns data.new_password on success. A non-success status toasts the server message and
     * returns an empty string; a malformed body returns an empty string after logging, without a
     * toast.
     */
    public static String parseForgotPass(Context context, String jsonString) {
        String result = "";
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = new JSONObject(mainObject.getString(DATA));
                result = dataObject.getString("new_password");
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Same envelope handling as parseLogIn without the error_code 100 case: the access_token on
     * success, otherwise an empty string, with a toast only when the status is not 1.
     */
    public static String parseRegister(Context context, String jsonString) {
        String result = "";
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = new JSONObject(mainObject.getString(DATA));
                result = dataObject.getString("access_token");
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds a Profile from the user fields plus the nested country and localized objects. Unlike
     * most parsers here, a non-success status shows no toast and simply returns null. Every key
     * except last_learning is required; one missing key aborts the whole parse and returns null.
     */
    public static Profile parseProfile(Context context, String jsonString) {
        Profile result = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = new JSONObject(mainObject.getString(DATA));
                String id = dataObject.getString("user_id");
                String fullname = dataObject.getString("fullname");
                String email = dataObject.getString("email");
                String telepone = dataObject.getString("telephone");
                String avatar_url = dataObject.getString("avatar_url");
                String expired_at = dataObject.getString("expired_at");
                boolean isGuest = dataObject.getBoolean("is_guest");
                String callToken = dataObject.getString("call_token");
                boolean isOldUser = dataObject.getBoolean("is_old_user");
                String coin = dataObject.getString("coin");
                boolean isPremium = dataObject.getBoolean("is_premium");

                // last_learning is optional and is parsed inside its own catch-all block: a
                // missing object, a missing key, or a specialized_type that LessonType.valueOf
                // rejects all leave lastLearning null without failing the profile.
                Profile.LastLearning lastLearning = null;
                try {
                    JSONObject object_lastLearning = dataObject.getJSONObject("last_learning");
                    int course_id = object_lastLearning.getInt("course_id");
                    String course_title = object_lastLearning.getString("course_title");
                    // specialized_type must spell a LessonType constant name exactly; valueOf is
                    // case-sensitive, and any mismatch lands in the empty catch above instead of
                    // escaping.
                    LessonType type = LessonType.valueOf(object_lastLearning.getString("specialized_type"));
                    lastLearning = new Profile.LastLearning(course_id, course_title, type);
                } catch (Exception e) {
                }

                // country and localized are both required here; their fields combine into one
                // Language whose localized id comes from the separate localized object.
                JSONObject object_country = dataObject.getJSONObject("country");
                JSONObject object_localized = dataObject.getJSONObject("localized");

                String country_id = object_country.getString("country_id");
                String code = object_country.getString("code");
                String language_code = object_country.getString("language_code");
                String title = object_country.getString("title");
                String localized_id = object_localized.getString("localized_id");
                // The Language gets the country title as its fourth argument, whereas
                // parseLanguage passes the name field in the same position.
                Language language = new Language(country_id, code, language_code, title);
                language.setLocalizedId(localized_id);

                // The Profile is built only after every required read has succeeded, and the
                // Language is attached after construction, so a returned Profile always carries a
                // Language.
                result = new Profile(id, fullname, email, telepone, avatar_url, coin, expired_at, isGuest, callToken, isOldUser, lastLearning, isPremium);
                result.setLanguage(language);
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Shows the message field as a long toast whatever status_code says; nothing is returned, and
     * a body without message is only logged.
     */
    public static void parseForgotPassword(Context context, String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            CommonUtils.toastLong(context, mainObject.getString(MESSAGE));
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Maps each data element to a Category of category_id and title. A bad element stops the loop,
     * so for five elements where the third lacks title the returned list holds only the first two.
     */
    public static ArrayList<Category> parseCategories(Context context, String jsonString) {
        ArrayList<Category> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    result.add(new Category(dataObject.getInt("category_id"), dataObject.getString("title")));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Needs both status_code 1 and error_code 0. A success status with a non-zero error_code
     * returns the empty list silently, with no toast. Each LearnPlay carries its own category list
     * built from the nested categories array.
     */
    public static ArrayList<LearnPlay> parseLearnPlay(Context context, String jsonString) {
        ArrayList<LearnPlay> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                // error_code must be present on success; when it is missing, the JSONException is
                // logged and the empty list is returned.
                if (mainObject.getInt(ERROR) != 0) return result;
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int id = dataObject.getInt("id");
                    String title = dataObject.getString("title");
                    String url = dataObject.getString("url");
                    String imageUrl = dataObject.getString("image_url");
                    int level = dataObject.getInt("level");
                    int viewCount = dataObject.getInt("view_count");
                    int subcribedCount = dataObject.getInt("subcribed_count");

                    // categories is required for each item; an item without it ends the parse and
                    // keeps the items built so far.
                    JSONArray category_array = dataObject.getJSONArray("categories");
                    ArrayList<Category> categories = new ArrayList<>();
                    for (int j = 0; j < category_array.length(); j++) {
                        JSONObject objCategory = category_array.getJSONObject(j);
                        categories.add(new Category(objCategory.getInt("category_id"), objCategory.getString("title")));
                    }
                    result.add(new LearnPlay(id, title, url, imageUrl, level, viewCount, subcribedCount, categories));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Chooses between two payload shapes by the type argument: movie reads a current episode plus
     * the full episode list, anything else reads a single media_url. status_code is not consulted,
     * so the body must contain a data object; any missing key yields null. type must be non-null
     * because equals is called on it before the try block can help.
     */
    public static LessonDetail parseLessonDetail(Context context, String type, String jsonString) {
        LessonDetail result;
        try {
            // The comparison is exact and case-sensitive, so Movie or MOVIE takes the single-media
            // branch.
            if (type.equals("movie")) {
                JSONObject mainObject = new JSONObject(jsonString);
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                String id = dataObject.getString("id");
                String postId = dataObject.getString("post_id");
                String title = dataObject.getString("title");
                String titleVi = dataObject.getString("title_vi");

                // The current episode object and the episodes array are parsed separately, so the
                // current episode is its own Episodes instance rather than an element of the list.
                JSONObject episodeObject = dataObject.getJSONObject("episode");
                String episodeId = episodeObject.getString("episode_id");
                String episodePostId = episodeObject.getString("post_id");
                String episodeNumber = episodeObject.getString("episode_number");
                String episodeTitle = episodeObject.getString("title");
                String episodeMediaUrl = episodeObject.getString("media_url");
                Episodes episode = new Episodes(episodeId, episodePostId, episodeNumber, episodeTitle, episodeMediaUrl);

                // An empty episodes array is accepted and gives an empty list; the current episode
                // is still required.
                JSONArray episodeJSONArray = dataObject.getJSONArray("episodes");
                ArrayList<Episodes> episodes = new ArrayList<>();
                for (int i = 0; i < episodeJSONArray.length(); i++) {
                    JSONObject object = episodeJSONArray.getJSONObject(i);
                    String episodeId_ = object.getString("episode_id");
                    String episodePostId_ = object.getString("post_id");
                    String episodeNumber_ = object.getString("episode_number");
                    String episodeTitle_ = object.getString("title");
                    String episodeMediaUrl_ = object.getString("media_url");
                    episodes.add(new Episodes(episodeId_, episodePostId_, episodeNumber_, episodeTitle_, episodeMediaUrl_));
                }
                result = new LessonDetail(id, postId, title, titleVi, episode, episodes);
            } else {
                JSONObject mainObject = new JSONObject(jsonString);
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                String mediaUrl = dataObject.getString("media_url");
                String title = dataObject.getString("title");
                String titleVi = dataObject.getString("title_vi");
                String postId = dataObject.getString("post_id");
                String id = dataObject.getString("id");
                result = new LessonDetail(id, postId, title, titleVi, mediaUrl);
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
            // Setting result to null here gives the method a single return that is null after any
            // JSON failure, in either branch.
            result = null;
        }
        return result;
    }

    /**
     * Maps data to Subtitles holding an id, start and end times and the English and Vietnamese
     * texts. Times are kept as the strings the server sent, so any conversion to numbers happens
     * elsewhere.
     */
    public static ArrayList<Subtitles> parseSubtitle(Context context, String jsonString) {
        ArrayList<Subtitles> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray subtitlesArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < subtitlesArray.length(); i++) {
                    JSONObject subtitlesObject = subtitlesArray.getJSONObject(i);
                    int subId = subtitlesObject.getInt("sub_id");
                    String startTime = subtitlesObject.getString("start_time");
                    String endTime = subtitlesObject.getString("end_time");
                    String englishText = subtitlesObject.getString("english_text");
                    String vietnamText = subtitlesObject.getString("vietnam_text");
                    result.add(new Subtitles(subId, startTime, endTime, englishText, vietnamText));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Same parse as parseSubtitle, except every element must also carry media_url, which is set on
     * its own Subtitles. An element without media_url stops the parse and keeps the earlier
     * entries.
     */
    public static ArrayList<Subtitles> parseTestSubtitle(Context context, String jsonString) {
        ArrayList<Subtitles> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray subtitlesArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < subtitlesArray.length(); i++) {
                    JSONObject subtitlesObject = subtitlesArray.getJSONObject(i);
                    int subId = subtitlesObject.getInt("sub_id");
                    String startTime = subtitlesObject.getString("start_time");
                    String endTime = subtitlesObject.getString("end_time");
                    String englishText = subtitlesObject.getString("english_text");
                    String vietnamText = subtitlesObject.getString("vietnam_text");
                    String mediaUrl = subtitlesObject.getString("media_url");
                    Subtitles subtitles = new Subtitles(subId, startTime, endTime, englishText, vietnamText);
                    subtitles.setMediaUrl(mediaUrl);
                    result.add(subtitles);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds a Read from the required sentences array and vocabulary_count plus an optional
     * questions array. Returns null after a toast on a non-success status and null after logging
     * on any JSON failure, so a Read is never returned partly filled.
     */
    public static Read parseReading(Context context, String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                int vocabulary_count = dataObject.getInt("vocabulary_count");
                ArrayList<ReadContent> contents = new ArrayList<>();
                JSONArray sentence_array = dataObject.getJSONArray("sentences");
                for (int i = 0; i < sentence_array.length(); i++) {
                    JSONObject object_sentence = sentence_array.getJSONObject(i);
                    int sentence_id = object_sentence.getInt("sentence_id");
                    String english_text = object_sentence.getString("english_text");
                    String vientnamese_text = object_sentence.getString("vietnam_text");
                    contents.add(new ReadContent(sentence_id, english_text, vientnamese_text));
                }
                ArrayList<ReadQuestion> questions = new ArrayList<>();
                // Without a questions key the Read gets an empty question list rather than null.
                if (dataObject.has("questions")) {
                    JSONArray question_array = dataObject.getJSONArray("questions");
                    for (int i = 0; i < question_array.length(); i++) {
                        JSONObject object_question = question_array.getJSONObject(i);
                        int question_id = object_question.getInt("question_id");
                        String question_type_id = object_question.getString("type_id");
                        String question_type_title = object_question.getString("type_title");

                        // choices and corrects are optional arrays that default to empty lists;
                        // the single correct, title, english_text, vietnam_text and image default
                        // to empty strings, so the ReadQuestion never receives null for them.
                        ArrayList<String> questions_choice = new ArrayList<>();
                        if (object_question.has("choices")) {
                            JSONArray array_choices = object_question.getJSONArray("choices");
                            for (int j = 0; j < array_choices.length(); j++) {
                                questions_choice.add(array_choices.getString(j));
                            }
                        }
                        ArrayList<String> questions_correct = new ArrayList<>();
                        if (object_question.has("corrects")) {
                            JSONArray array_choices = object_question.getJSONArray("corrects");
                            for (int j = 0; j < array_choices.length(); j++) {
                                questions_correct.add(array_choices.getString(j));
                            }
                        }

                        String questions_correct_ = "";
                        if (object_question.has("correct"))
                            questions_correct_ = object_question.getString("correct");

                        String questions_title = "";
                        if (object_question.has("title"))
                            questions_title = object_question.getString("title");

                        String english_text = "";
                        if (object_question.has("english_text"))
                            english_text = object_question.getString("english_text");

                        String vietnam_text = "";
                        if (object_question.has("vietnam_text"))
                            vietnam_text = object_question.getString("vietnam_text");

                        String image = "";
                        if (object_question.has("image"))
                            image = object_question.getString("image");

                        boolean is_understand = object_question.getBoolean("is_understand");
                        // The constructor takes the single correct string before the corrects
                        // list, the reverse of the order in which they are parsed above.
                        questions.add(new ReadQuestion(question_id, question_type_id, question_type_title, questions_title, english_text, vietnam_text, questions_choice, questions_correct_, questions_correct, image, false));
                    }
                }
                return new Read(contents, questions, vocabulary_count);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return null;
    }

    /**
     * Builds a Grammar of tabs and questions. Tabs are filtered: only extras with non-empty
     * content survive, and a tab left with no content is dropped. Returns null after a toast on a
     * non-success status and null on any JSON failure.
     */
    public static Grammar parseGrammar(Context context, String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject data_object = mainObject.getJSONObject(DATA);
                JSONArray grammars_array = data_object.getJSONArray("grammars");
                ArrayList<GrammarTab> grammarTabs = new ArrayList<>();
                for (int i = 0; i < grammars_array.length(); i++) {
                    JSONObject object_grammars = grammars_array.getJSONObject(i);
                    int grammar_id = object_grammars.getInt("grammar_id");
                    String grammar_title = object_grammars.getString("title");
                    // extras is required for every grammar entry, even one that will end up
                    // dropped.
                    JSONArray grammar_content_array = object_grammars.getJSONArray("extras");
                    ArrayList<GrammarContent> contents = new ArrayList<>();
                    for (int j = 0; j < grammar_content_array.length(); j++) {
                        JSONObject grammar_content_object = grammar_content_array.getJSONObject(j);
                        String content = grammar_content_object.getString("content");
                        String image_url = grammar_content_object.getString("image");

                        /**add exmple*/
                        if (!content.equals("")) {
                            // Examples are read only for extras that have content, so an extra
                            // whose content is empty needs no examples key and contributes nothing
                            // to the tab.
                            ArrayList<GrammarExample> grammarExamples = new ArrayList<>();
                            JSONArray example_array = grammar_content_object.getJSONArray("examples");
                            for (int k = 0; k < example_array.length(); k++) {
                                JSONObject object_example = example_array.getJSONObject(k);
                                String english_text = object_example.getString("english_text");
                                String vietnam_text = object_example.getString("vietnam_text");
                                String audio_url = object_example.getString("audio_url");
                                grammarExamples.add(new GrammarExample(english_text, vietnam_text, audio_url));
                            }
                            // Each GrammarContent repeats the tab title so it can be shown without
                            // its GrammarTab.
                            contents.add(new GrammarContent(grammar_title, content, image_url, grammarExamples));
                        }
                        /**End*/
                    }
                    // Example: a grammar with two extras, one with empty content, becomes a tab
                    // with one content; if both are empty the tab is left out entirely, while the
                    // questions still come from the separate questions array.
                    if (contents.size() > 0)
                        grammarTabs.add(new GrammarTab(grammar_id, grammar_title, contents));
                }
                // questions is required even when no tab survives. title and correct are required
                // per question, while choices, corrects and correct_answer default to empty lists.
                JSONArray questions_array = data_object.getJSONArray("questions");
                ArrayList<GrammarQuestion> questions = new ArrayList<>();
                for (int i = 0; i < questions_array.length(); i++) {
                    JSONObject object_question = questions_array.getJSONObject(i);
                    int question_id = object_question.getInt("question_id");
                    String type_id = object_question.getString("type_id");
                    String type_title = object_question.getString("type_title");
                    String question_title = object_question.getString("title");
                    String question_corret = object_question.getString("correct");

                    ArrayList<String> questions_choices = new ArrayList<>();
                    if (object_question.has("choices")) {
                        JSONArray question_choices_array = object_question.getJSONArray("choices");
                        for (int j = 0; j < question_choices_array.length(); j++) {
                            questions_choices.add(question_choices_array.getString(j));
                        }
                    }

                    ArrayList<String> questions_corrects = new ArrayList<>();
                    if (object_question.has("corrects")) {
                        JSONArray questions_corrects_array = object_question.getJSONArray("corrects");
                        for (int j = 0; j < questions_corrects_array.length(); j++) {
                            questions_corrects.add(questions_corrects_array.getString(j));
                        }
                    }

                    // correct_answer holds origin-target pairs, stored as LCInput entries in array
                    // order.
                    ArrayList<LCInput> correct_answer = new ArrayList<>();
                    if (object_question.has("correct_answer")) {
                        JSONArray correct_answer_array = object_question.getJSONArray("correct_answer");
                        for (int j = 0; j < correct_answer_array.length(); j++) {
                            JSONObject c_object = correct_answer_array.getJSONObject(j);
                            String origin = c_object.getString("origin");
                            String target = c_object.getString("target");
                            correct_answer.add(new LCInput(origin, target));
                        }
                    }

                    questions.add(new GrammarQuestion(question_id, type_id, type_title, question_title, questions_choices, question_corret, questions_corrects, correct_answer));
                }
                return new Grammar(grammarTabs, questions);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
            return null;
        }
        return null;
    }

    /**
     * Parses a bare question array in data into GrammarQuestion objects and returns the questions
     * built before any failure; a non-success status gives an empty list after a toast.
     */
    public static ArrayList<GrammarQuestion> parseGrammarQuestion(Context context, String jsonString) {
        ArrayList<GrammarQuestion> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray questions_array = mainObject.getJSONArray(DATA);
                for (int i = 0; i < questions_array.length(); i++) {
                    JSONObject object_question = questions_array.getJSONObject(i);
                    int question_id = object_question.getInt("question_id");
                    String type_id = object_question.getString("type_id");
                    String type_title = object_question.getString("type_title");
                    String question_title = object_question.getString("title");
                    String question_corret = object_question.getString("correct");

                    ArrayList<String> questions_choices = new ArrayList<>();
                    if (object_question.has("choices")) {
                        JSONArray question_choices_array = object_question.getJSONArray("choices");
                        for (int j = 0; j < question_choices_array.length(); j++) {
                            questions_choices.add(question_choices_array.getString(j));
                        }
                    }

                    ArrayList<String> questions_corrects = new ArrayList<>();
                    if (object_question.has("corrects")) {
                        JSONArray questions_corrects_array = object_question.getJSONArray("corrects");
                        for (int j = 0; j < questions_corrects_array.length(); j++) {
                            questions_corrects.add(questions_corrects_array.getString(j));
                        }
                    }

                    ArrayList<LCInput> correct_answer = new ArrayList<>();
                    if (object_question.has("correct_answer")) {
                        JSONArray correct_answer_array = object_question.getJSONArray("correct_answer");
                        for (int j = 0; j < correct_answer_array.length(); j++) {
                            JSONObject c_object = correct_answer_array.getJSONObject(j);
                            String origin = c_object.getString("origin");
                            String target = c_object.getString("target");
                            correct_answer.add(new LCInput(origin, target));
                        }
                    }
                    result.add(new GrammarQuestion(question_id, type_id, type_title, question_title, questions_choices, question_corret, questions_corrects, correct_answer));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Reads media_url and listen_id once from data and stamps both onto every subtitle, so all
     * entries in one response share the same clip and listen id. Both keys are required; without
     * them no subtitle is returned.
     */
    public static ArrayList<Subtitles> parseAdvanceListenSubtitle(Context context, String jsonString) {
        ArrayList<Subtitles> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                String mediaUrl = dataObject.getString("media_url");
                String listen_id = dataObject.getString("listen_id");
                JSONArray subtitlesArray = dataObject.getJSONArray("subtitles");
                for (int i = 0; i < subtitlesArray.length(); i++) {
                    JSONObject subtitlesObject = subtitlesArray.getJSONObject(i);
                    int subId = subtitlesObject.getInt("sub_id");
                    String startTime = subtitlesObject.getString("start_time");
                    String endTime = subtitlesObject.getString("end_time");
                    String englishText = subtitlesObject.getString("english_text");
                    String vietnamText = subtitlesObject.getString("vietnam_text");
                    Subtitles subtitles = new Subtitles(subId, startTime, endTime, englishText, vietnamText);
                    subtitles.setMediaUrl(mediaUrl);
                    subtitles.setListenId(listen_id);
                    result.add(subtitles);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Maps each data element to a ListenPreview. Every listed key is required, including grammar,
     * image_url and is_understand, and start and end times stay strings.
     */
    public static ArrayList<ListenPreview> parsePreviewListen(Context context, String jsonString) {
        ArrayList<ListenPreview> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray preview_array = mainObject.getJSONArray(DATA);
                for (int i = 0; i < preview_array.length(); i++) {
                    JSONObject object_preview = preview_array.getJSONObject(i);
                    int preview_id = object_preview.getInt("preview_id");
                    String starttime = object_preview.getString("start_time");
                    String end_time = object_preview.getString("end_time");
                    String en_text = object_preview.getString("english_text");
                    String vi_text = object_preview.getString("vietnam_text");
                    String audio = object_preview.getString("audio");
                    String image_url = object_preview.getString("image_url");
                    String grammar = object_preview.getString("grammar");
                    boolean is_understand = object_preview.getBoolean("is_understand");
                    result.add(new ListenPreview(preview_id, starttime, end_time, en_text, vi_text, audio, image_url, grammar, is_understand));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Reads listen_id and the questions array from data without checking status_code, so a failure
     * body simply ends up as an empty or partial list with no toast. Each question needs id,
     * preview_id, type_id, type_title and audio_url; the remaining fields are optional and default
     * to empty values.
     */
    public static ArrayList<ListenQuestion> parseListenPractice(Context context, String jsonString) {
        ArrayList<ListenQuestion> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            JSONObject data_obj = mainObject.getJSONObject(DATA);
            int listen_id = data_obj.getInt("listen_id");
            JSONArray array_question = data_obj.getJSONArray("questions");
            for (int i = 0; i < array_question.length(); i++) {
                JSONObject objQuestion = array_question.getJSONObject(i);
                int id = objQuestion.getInt("id");
                int preview_id = objQuestion.getInt("preview_id");
                String type_id = objQuestion.getString("type_id");
                String type_title = objQuestion.getString("type_title");
                String audio_url = objQuestion.getString("audio_url");
                ArrayList<String> choices = new ArrayList<>();
                if (objQuestion.has("choices")) {
                    JSONArray choices_array = objQuestion.getJSONArray("choices");
                    for (int j = 0; j < choices_array.length(); j++) {
                        choices.add(choices_array.getString(j));
                    }
                }
                ArrayList<String> corrects = new ArrayList<>();
                if (objQuestion.has("corrects")) {
                    JSONArray corrects_array = objQuestion.getJSONArray("corrects");
                    for (int j = 0; j < corrects_array.length(); j++) {
                        corrects.add(corrects_array.getString(j));
                    }
                }
                // correct is optional and kept as one string; corrects is the list form, and a
                // question may carry both.
                String correct = "";
                if (objQuestion.has("correct")) {
                    correct = objQuestion.getString("correct");
                }
                String question_title = "";
                if (objQuestion.has("title")) {
                    question_title = objQuestion.getString("title");
                }
                String english_text = "";
                if (objQuestion.has("english_text")) {
                    english_text = objQuestion.getString("english_text");
                }
                String vietnam_text = "";
                if (objQuestion.has("vietnam_text")) {
                    vietnam_text = objQuestion.getString("vietnam_text");
                }
                String image = "";
                if (objQuestion.has("image")) {
                    image = objQuestion.getString("image");
                }
                // grammar is optional here, unlike parsePreviewListen where every preview must
                // have it.
                String grammar = "";
                if (objQuestion.has("grammar")) {
                    grammar = objQuestion.getString("grammar");
                }
                ListenQuestion listenQuestion = new ListenQuestion(id, preview_id, type_id, type_title, question_title, english_text, vietnam_text, choices, correct, corrects, image, audio_url, grammar, false);
                // listen_id is set after construction, so every question from one response carries
                // the same listen id.
                listenQuestion.setListenId(listen_id);
                result.add(listenQuestion);
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Same optional-field defaults as the question block in parseReading, applied to a bare data
     * array. A question missing a required key stops the loop and the earlier questions are
     * returned.
     */
    public static ArrayList<ReadQuestion> parseReadPractice(Context context, String jsonString) {
        ArrayList<ReadQuestion> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray array_question = mainObject.getJSONArray(DATA);
                for (int i = 0; i < array_question.length(); i++) {
                    JSONObject objQuestion = array_question.getJSONObject(i);
                    int id = objQuestion.getInt("question_id");
                    String type_id = objQuestion.getString("type_id");
                    String type_title = objQuestion.getString("type_title");
                    ArrayList<String> choices = new ArrayList<>();
                    if (objQuestion.has("choices")) {
                        JSONArray choices_array = objQuestion.getJSONArray("choices");
                        for (int j = 0; j < choices_array.length(); j++) {
                            choices.add(choices_array.getString(j));
                        }
                    }
                    ArrayList<String> corrects = new ArrayList<>();
                    if (objQuestion.has("corrects")) {
                        JSONArray corrects_array = objQuestion.getJSONArray("corrects");
                        for (int j = 0; j < corrects_array.length(); j++) {
                            corrects.add(corrects_array.getString(j));
                        }
                    }
                    String correct = "";
                    if (objQuestion.has("correct")) {
                        correct = objQuestion.getString("correct");
                    }
                    String question_title = "";
                    if (objQuestion.has("title")) {
                        question_title = objQuestion.getString("title");
                    }
                    String english_text = "";
                    if (objQuestion.has("english_text")) {
                        english_text = objQuestion.getString("english_text");
                    }
                    String vietnam_text = "";
                    if (objQuestion.has("vietnam_text")) {
                        vietnam_text = objQuestion.getString("vietnam_text");
                    }
                    String image = "";
                    if (objQuestion.has("image")) {
                        image = objQuestion.getString("image");
                    }
                    boolean is_understand = objQuestion.getBoolean("is_understand");
                    // As in parseReading, the single correct string precedes the corrects list in
                    // the constructor.
                    ReadQuestion readQuestion = new ReadQuestion(id, type_id, type_title, question_title, english_text, vietnam_text, choices, correct, corrects, image, false);
                    result.add(readQuestion);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds a Speaking from the required speaking_id and theory_url plus an optional vocabulary
     * list. It takes no Context, never toasts and does not check status_code.
     */
    public static Speaking parseAdvanceSpeakPractice(String jsonString) {
        ArrayList<Vocabulary> vocabularys = new ArrayList<>();
        Speaking speaking;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            JSONObject data_obj = mainObject.getJSONObject(DATA);
            int speaking_id = data_obj.getInt("speaking_id");
            String theory_url = data_obj.getString("theory_url");
            // The inner catch-all keeps the Speaking when vocabularys is missing or malformed;
            // words parsed before a bad element remain, so a bad third word leaves two words in
            // the list.
            try {
                JSONArray array_vocabularys = data_obj.getJSONArray("vocabularys");
                for (int i = 0; i < array_vocabularys.length(); i++) {
                    JSONObject objVocabulary = array_vocabularys.getJSONObject(i);
                    int vocabulary_id = objVocabulary.getInt("vocabulary_id");
                    String word = objVocabulary.getString("word");
                    String kind_of = objVocabulary.getString("kind_of");
                    String meaning = objVocabulary.getString("meaning");
                    String pronunciation = objVocabulary.getString("pronunciation");
                    String sound_url = objVocabulary.getString("sound_url");
                    vocabularys.add(new Vocabulary(vocabulary_id, word, kind_of, meaning, pronunciation, sound_url));
                }
            } catch (Exception e) {
            }
            speaking = new Speaking(speaking_id, theory_url, vocabularys);
        } catch (JSONException e) {
            Logger.e(e.toString());
            // Null results only when data, speaking_id or theory_url fails to parse; a vocabulary
            // failure alone never makes the result null.
            speaking = null;
        }
        return speaking;
    }

    /**
     * Each LearnPlayQuestion carries its choices as a fixed array and correct_index exactly as the
     * server sent it; the index is not compared with the number of choices here.
     */
    public static ArrayList<LearnPlayQuestion> parseQuestion(Context context, String jsonString) {
        ArrayList<LearnPlayQuestion> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String start_time = dataObject.getString("start_time");
                    String end_time = dataObject.getString("end_time");
                    String text = dataObject.getString("text");
                    int correct_index = dataObject.getInt("correct_index");
                    JSONArray choice_array = dataObject.getJSONArray("choices");
                    // Sizing the array from the JSON length means an empty choices array gives a
                    // zero-length array, not null.
                    String[] choices = new String[choice_array.length()];
                    for (int j = 0; j < choice_array.length(); j++) {
                        choices[j] = choice_array.getString(j);
                    }
                    result.add(new LearnPlayQuestion(start_time, end_time, text, choices, correct_index));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Maps vocabulary entries and labels each with a section title taken from string resources:
     * R.string.title_my_word when is_user is true, otherwise R.string.title_suggest_word. The list
     * is typed as Object but this method only adds Vocabulary instances.
     */
    public static ArrayList<Object> parseNewWord(Context context, String jsonString) {
        ArrayList<Object> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int vocabulary_id = dataObject.getInt("vocabulary_id");
                    String word = dataObject.getString("word");
                    String kind_of = dataObject.getString("kind_of");
                    String meaning = dataObject.getString("meaning");
                    String pronunciation = dataObject.getString("pronunciation");
                    String sound_url = dataObject.getString("sound_url");
                    boolean is_user = dataObject.getBoolean("is_user");
                    boolean is_understand = dataObject.getBoolean("is_understand");
                    String image_url = dataObject.getString("image_url");
                    String sample_english = dataObject.getString("sample_english");
                    String simple_vietnam = dataObject.getString("sample_vietnam");

                    String title;
                    // Resources are looked up once per element, so the Context must be able to
                    // supply resources for the whole loop.
                    if (is_user) title = context.getResources().getString(R.string.title_my_word);
                    else title = context.getResources().getString(R.string.title_suggest_word);
                    // false is passed between the title and is_understand for every word parsed
                    // here, whatever the JSON contains.
                    Vocabulary vocabulary = new Vocabulary(vocabulary_id, word, kind_of, meaning, pronunciation, sound_url, title, false, is_understand, image_url, sample_english, simple_vietnam);
                    result.add(vocabulary);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds VocabularyQuestion objects, each wrapping a full Vocabulary from the nested
     * vocabulary object plus optional choices and origin-target correct pairs. The last
     * constructor argument is i + 1, a one-based position, so the third element gets 3.
     */
    public static ArrayList<VocabularyQuestion> parseVocabularyQuestion(Context context, String jsonString) {
        ArrayList<VocabularyQuestion> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    String title = dataObject.getString("title");
                    String type_id = dataObject.getString("type_id");
                    String description = dataObject.getString("description");
                    // vocabulary and all eight of its keys are required; the Vocabulary here uses
                    // the constructor that also takes original_meaning and image_url.
                    JSONObject vocaObject = dataObject.getJSONObject("vocabulary");
                    String voca_word = vocaObject.getString("word");
                    String voca_kind_of = vocaObject.getString("kind_of");
                    String voca_meaning = vocaObject.getString("meaning");
                    String voca_original_meaning = vocaObject.getString("original_meaning");
                    String voca_pronunciation = vocaObject.getString("pronunciation");
                    int voca_id = vocaObject.getInt("vocabulary_id");
                    String voca_sound_url = vocaObject.getString("sound_url");
                    String voca_image_url = vocaObject.getString("image_url");
                    Vocabulary vocabulary = new Vocabulary(voca_id, voca_word, voca_kind_of, voca_meaning, voca_original_meaning, voca_pronunciation, voca_sound_url, voca_image_url);

                    ArrayList<String> choices = new ArrayList<>();
                    if (dataObject.has("choices")) {
                        JSONArray choices_array = dataObject.getJSONArray("choices");
                        for (int j = 0; j < choices_array.length(); j++) {
                            choices.add(choices_array.getString(j));
                        }
                    }

                    // correct is an array of origin-target objects here, unlike the plain correct
                    // string in the reading and listening parsers.
                    ArrayList<LCInput> correct = new ArrayList<>();
                    if (dataObject.has("correct")) {
                        JSONArray correct_array = dataObject.getJSONArray("correct");
                        for (int j = 0; j < correct_array.length(); j++) {
                            JSONObject objLC = correct_array.getJSONObject(j);
                            String origin = objLC.getString("origin");
                            String target = objLC.getString("target");
                            correct.add(new LCInput(origin, target));
                        }
                    }

                    // The position comes from the array index, not from any field in the JSON, so
                    // reordering the server array renumbers the questions.
                    VocabularyQuestion vocabularyQuestion = new VocabularyQuestion(type_id, title, description, vocabulary, choices, correct, i + 1);
                    result.add(vocabularyQuestion);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Performs exactly the same parse as parseVocabularyQuestion, including the one-based
     * position; a change to the question payload shape must be made in both.
     */
    public static ArrayList<VocabularyQuestion> parseMyVocalQuestion(Context context, String jsonString) {
        ArrayList<VocabularyQuestion> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    String title = dataObject.getString("title");
                    String type_id = dataObject.getString("type_id");
                    String description = dataObject.getString("description");
                    JSONObject vocaObject = dataObject.getJSONObject("vocabulary");
                    String voca_word = vocaObject.getString("word");
                    String voca_kind_of = vocaObject.getString("kind_of");
                    String voca_meaning = vocaObject.getString("meaning");
                    String voca_original_meaning = vocaObject.getString("original_meaning");
                    String voca_pronunciation = vocaObject.getString("pronunciation");
                    int voca_id = vocaObject.getInt("vocabulary_id");
                    String voca_sound_url = vocaObject.getString("sound_url");
                    String voca_image_url = vocaObject.getString("image_url");
                    Vocabulary vocabulary = new Vocabulary(voca_id, voca_word, voca_kind_of, voca_meaning, voca_original_meaning, voca_pronunciation, voca_sound_url, voca_image_url);

                    ArrayList<String> choices = new ArrayList<>();
                    if (dataObject.has("choices")) {
                        JSONArray choices_array = dataObject.getJSONArray("choices");
                        for (int j = 0; j < choices_array.length(); j++) {
                            choices.add(choices_array.getString(j));
                        }
                    }

                    ArrayList<LCInput> correct = new ArrayList<>();
                    if (dataObject.has("correct")) {
                        JSONArray correct_array = dataObject.getJSONArray("correct");
                        for (int j = 0; j < correct_array.length(); j++) {
                            JSONObject objLC = correct_array.getJSONObject(j);
                            String origin = objLC.getString("origin");
                            String target = objLC.getString("target");
                            correct.add(new LCInput(origin, target));
                        }
                    }

                    VocabularyQuestion vocabularyQuestion = new VocabularyQuestion(type_id, title, description, vocabulary, choices, correct, i + 1);
                    result.add(vocabularyQuestion);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * A third copy of the question parse in parseVocabularyQuestion and parseMyVocalQuestion; the
     * three have to be kept in step when the payload shape changes.
     */
    public static ArrayList<VocabularyQuestion> parseAdvanceVocalQuestion(Context context, String jsonString) {
        ArrayList<VocabularyQuestion> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    String title = dataObject.getString("title");
                    String type_id = dataObject.getString("type_id");
                    String description = dataObject.getString("description");
                    JSONObject vocaObject = dataObject.getJSONObject("vocabulary");
                    String voca_word = vocaObject.getString("word");
                    String voca_kind_of = vocaObject.getString("kind_of");
                    String voca_meaning = vocaObject.getString("meaning");
                    String voca_original_meaning = vocaObject.getString("original_meaning");
                    String voca_pronunciation = vocaObject.getString("pronunciation");
                    int voca_id = vocaObject.getInt("vocabulary_id");
                    String voca_sound_url = vocaObject.getString("sound_url");
                    String voca_image_url = vocaObject.getString("image_url");
                    Vocabulary vocabulary = new Vocabulary(voca_id, voca_word, voca_kind_of, voca_meaning, voca_original_meaning, voca_pronunciation, voca_sound_url, voca_image_url);

                    ArrayList<String> choices = new ArrayList<>();
                    if (dataObject.has("choices")) {
                        JSONArray choices_array = dataObject.getJSONArray("choices");
                        for (int j = 0; j < choices_array.length(); j++) {
                            choices.add(choices_array.getString(j));
                        }
                    }

                    ArrayList<LCInput> correct = new ArrayList<>();
                    if (dataObject.has("correct")) {
                        JSONArray correct_array = dataObject.getJSONArray("correct");
                        for (int j = 0; j < correct_array.length(); j++) {
                            JSONObject objLC = correct_array.getJSONObject(j);
                            String origin = objLC.getString("origin");
                            String target = objLC.getString("target");
                            correct.add(new LCInput(origin, target));
                        }
                    }

                    VocabularyQuestion vocabularyQuestion = new VocabularyQuestion(type_id, title, description, vocabulary, choices, correct, i + 1);
                    result.add(vocabularyQuestion);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds one Vocabulary with two flattened WordExtra lists: main meanings, each tagged with
     * the word's own kind_of and carrying examples, and extras. Returns null after a toast on a
     * non-success status and null on any JSON failure, since the Vocabulary is created only after
     * both arrays have parsed.
     */
    public static Vocabulary parseTranslateVocabulary(Context context, String jsonString) {
        Vocabulary vocabulary = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);

                int dictionary_id = dataObject.getInt("dictionary_id");
                String word = dataObject.getString("word");
                String kind_of = dataObject.getString("kind_of");
                String meaning = dataObject.getString("meaning");
                String pronunciation = dataObject.getString("pronunciation");
                String sound_url = dataObject.getString("sound_url");

                ArrayList<WordExtra> main_means = new ArrayList<>();
                // meanings and every nested example array are required; an empty example array
                // gives a meaning with no examples.
                JSONArray means_array = dataObject.getJSONArray("meanings");
                for (int i = 0; i < means_array.length(); i++) {
                    JSONObject meansObject = means_array.getJSONObject(i);
                    String mean_mean = meansObject.getString("meaning");

                    JSONArray example_array = meansObject.getJSONArray("example");
                    ArrayList<Example> examples = new ArrayList<>();
                    for (int j = 0; j < example_array.length(); j++) {
                        String en_example = example_array.getJSONObject(j).getString("english_text");
                        String vi_example = example_array.getJSONObject(j).getString("vietnam_text");
                        // Each Example repeats the kind and the meaning it belongs to, so it can
                        // be shown apart from its WordExtra.
                        Example example = new Example(kind_of, mean_mean, en_example, vi_example);
                        examples.add(example);
                    }
                    WordExtra wordExtra = new WordExtra(mean_mean, kind_of, examples);
                    main_means.add(wordExtra);
                }

                JSONArray extras_array = dataObject.getJSONArray("extras");
                ArrayList<WordExtra> extras = new ArrayList<>();
                for (int i = 0; i < extras_array.length(); i++) {
                    JSONObject extrasObject = extras_array.getJSONObject(i);
                    String ext_kind_of = extrasObject.getString("kind_of");
                    String ext_meaning = extrasObject.getString("meaning");
                    JSONArray meaning_array = extrasObject.getJSONArray("meanings");
                    // For each extras group a header WordExtra of its meaning and kind, without
                    // examples, is added before one WordExtra per nested meaning. Example: a group
                    // with two meanings adds three entries, header first, then the two meanings in
                    // array order.
                    WordExtra extra = new WordExtra(ext_meaning, ext_kind_of);
                    extras.add(extra);
                    for (int j = 0; j < meaning_array.length(); j++) {
                        JSONObject meaningsObject = meaning_array.getJSONObject(j);
                        String mean_mean = meaningsObject.getString("meaning");

                        ArrayList<Example> examples = new ArrayList<>();
                        JSONArray example_array = meaningsObject.getJSONArray("example");
                        for (int k = 0; k < example_array.length(); k++) {
                            String en_example = example_array.getJSONObject(k).getString("english_text");
                            String vi_example = example_array.getJSONObject(k).getString("vietnam_text");
                            Example example = new Example(ext_kind_of, mean_mean, en_example, vi_example);
                            examples.add(example);
                        }

                        WordExtra wordExtra = new WordExtra(mean_mean, ext_kind_of, examples);
                        extras.add(wordExtra);
                    }
                }
                // dictionary_id is stored in the slot that other parsers fill with vocabulary_id.
                vocabulary = new Vocabulary(dictionary_id, word, kind_of, meaning, pronunciation, sound_url);
                vocabulary.setExtras(extras);
                // The main meanings and the flattened extras are attached as separate lists, so a
                // caller can show them apart.
                vocabulary.setMainMean(main_means);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return vocabulary;
    }

    /**
     * Returns true only when status_code is 1. When isShowMessage is true the toast comes first,
     * on success as well as on failure, and because that toast reads message, a body without
     * message returns false even when status_code is 1.
     */
    public static boolean parseCommonForm(Context context, String jsonString, boolean isShowMessage) {
        boolean result = false;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (isShowMessage)
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            if (mainObject.getInt(STATUS) == 1) {
                result = true;
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Maps each entry to a Dictionary with 0 as its last argument. It needs no Context and shows
     * nothing on a non-success status, just returning the empty list.
     */
    public static ArrayList<Dictionary> parseGetListMyVocal(String jsonString) {
        ArrayList<Dictionary> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray data_array = mainObject.getJSONArray(DATA);
                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject objData = data_array.getJSONObject(i);
                    int idDictionary = objData.getInt("dictionary_id");
                    String kindOf = objData.getString("kind_of");
                    String meaning = objData.getString("meaning");
                    result.add(new Dictionary(idDictionary, kindOf, meaning, 0));
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Judges success by error_code equal to 0, not by status_code; any other value, a missing key
     * or an unparsable body returns false, the last after printing the stack trace.
     */
    public static boolean parseDeleteWord(String jsonString) {
        boolean result = false;
        try {
            JSONObject jsonData = new JSONObject(jsonString);
            if (jsonData.getInt(ERROR) == 0) {
                result = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps vocabulary entries and gives every one the same top-level total, so total must sit
     * beside data in the envelope. The failure toast is attempted only when context is an
     * Activity, so a non-Activity context produces a silent empty list.
     */
    public static ArrayList<Object> parseMyVocal(Context context, String jsonString) {
        ArrayList<Object> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                // total is read before data; a body without it returns an empty list even when
                // data is complete.
                int total = mainObject.getInt("total");

                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int vocabulary_id = dataObject.getInt("vocabulary_id");
                    String word = dataObject.getString("word");
                    String kind_of = dataObject.getString("kind_of");
                    String meaning = dataObject.getString("meaning");
                    String pronunciation = dataObject.getString("pronunciation");
                    String sound_url = dataObject.getString("sound_url");
                    boolean is_understand = dataObject.getBoolean("is_understand");
                    String image_url = dataObject.getString("image_url");
                    String sample_english = dataObject.getString("sample_english");
                    String simple_vietnam = dataObject.getString("sample_vietnam");

                    // This Vocabulary constructor takes no section title, unlike the one in
                    // parseNewWord, and total goes last.
                    Vocabulary vocabulary = new Vocabulary(vocabulary_id, word, kind_of, meaning, pronunciation, sound_url, is_understand, image_url, sample_english, simple_vietnam, total);
                    result.add(vocabulary);
                }
            } else {
                if (context instanceof Activity)
                    CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Each PaymentPackage gets its detail strings and its payment methods. The final constructor
     * flag is true only for the element at index 2, the third package, and false for every other
     * one, whatever the JSON holds; with fewer than three packages none is flagged.
     */
    public static ArrayList<PaymentPackage> parsePaymentPackage(Context context, String jsonString) {
        ArrayList<PaymentPackage> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    int package_id = dataObject.getInt("package_id");
                    String title = dataObject.getString("title");
                    String price = dataObject.getString("price");
                    String used_in = dataObject.getString("used_in");

                    JSONArray details_array = dataObject.getJSONArray("details");
                    ArrayList<String> details = new ArrayList<>();
                    for (int j = 0; j < details_array.length(); j++) {
                        details.add(details_array.getString(j));
                    }

                    // methods is required per package and each method needs method_id, code and
                    // title; a bad method stops the whole list at that package.
                    JSONArray methods_array = dataObject.getJSONArray("methods");
                    ArrayList<PaymentMethod> methods = new ArrayList<>();
                    for (int j = 0; j < methods_array.length(); j++) {
                        JSONObject methodObject = methods_array.getJSONObject(j);
                        int method_id = methodObject.getInt("method_id");
                        String method_code = methodObject.getString("code");
                        String method_title = methodObject.getString("title");
                        methods.add(new PaymentMethod(method_id, method_code, method_title));
                    }
                    if (i == 2) result.add(new PaymentPackage(package_id, title, price, used_in, details, methods, true));
                    else result.add(new PaymentPackage(package_id, title, price, used_in, details, methods, false));

                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Three exits: true on status_code 1, false after a toast on any other status, and false after
     * logging when the body is not valid JSON.
     */
    public static boolean parseSaveProfile(Context context, String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                return true;
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
                return false;
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
            return false;
        }
    }

    /**
     * Returns the saved items whose own status field equals the status argument; the others are
     * parsed but dropped. Example: with status 1, items whose status is 0 and 1 yield only the
     * second. Like parseLearnPlay it also needs error_code 0 and returns an empty list silently
     * otherwise.
     */
    public static ArrayList<DetailUserInfo> parseDetailUserInfo(Context context, String jsonString, int status) {
        ArrayList<DetailUserInfo> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                if (mainObject.getInt(ERROR) != 0) return result;
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int id = dataObject.getInt("id");
                    int saveId = dataObject.getInt("saved_id");
                    String typeId = dataObject.getString("type_id");
                    String title = dataObject.getString("title");
                    String url = dataObject.getString("url");
                    String imageUrl = dataObject.getString("image_url");
                    int level = dataObject.getInt("level");
                    int viewCount = dataObject.getInt("view_count");
                    int subscribedCount = dataObject.getInt("subcribed_count");
                    int st = dataObject.getInt("status");
                    // relativeTitle is always an empty string for items built here.
                    String relativeTitle = "";

                    JSONArray categoryArray = dataObject.getJSONArray("categories");
                    ArrayList<Category> categories = new ArrayList<>();
                    for (int j = 0; j < categoryArray.length(); j++) {
                        JSONObject objCategory = categoryArray.getJSONObject(j);
                        categories.add(new Category(objCategory.getInt("category_id"), objCategory.getString("title")));
                    }
                    // The filter runs after the item is fully parsed, so a malformed item that
                    // would have been filtered out still stops the loop.
                    if (status == st)
                        result.add(new DetailUserInfo(id, saveId, typeId, title, url, imageUrl, level, viewCount, subscribedCount, st, relativeTitle, categories));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Returns data.post_id on success and null otherwise; unlike the string parsers above, failure
     * yields null rather than an empty string.
     */
    public static String parseTestLesson(Context context, String jsonString) {
        String postId = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                postId = dataObject.getString("post_id");
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return postId;
    }

    /**
     * Combines the passed course title with the suggested course id and title. course_passed and
     * course_suggest are both required; if either is missing, the result is null.
     */
    public static ResultTest parseTestResult(Context context, String jsonString) {
        ResultTest resultTest = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);

                JSONObject course_passedObject = dataObject.getJSONObject("course_passed");
                String title_passed = course_passedObject.getString("title");

                JSONObject suggestObject = dataObject.getJSONObject("course_suggest");
                int course_id = suggestObject.getInt("course_id");
                String title_suggest = suggestObject.getString("title");
                resultTest = new ResultTest(title_passed, course_id, title_suggest);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return resultTest;
    }

    /**
     * Declared to return Object, but the value is only ever a ResultTestLesson or null, so callers
     * have to cast it.
     */
    public static Object parseTestLessonResult(Context context, String jsonString) {
        ResultTestLesson resultTestLesson = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                boolean passed = dataObject.getBoolean("passed");
                String message = dataObject.getString("message");
                int percent = dataObject.getInt("percent");
                resultTestLesson = new ResultTestLesson(passed, message, percent);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return resultTestLesson;
    }

    /**
     * Needs status_code 1 and error_code 0, otherwise the list stays empty, silently when only
     * error_code is non-zero. Each course gets the five basic fields, all required.
     */
    public static ArrayList<BasicSubject> parseAdvanceSubject(Context context, String jsonString) {
        ArrayList<BasicSubject> basicSubjects = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                if (mainObject.getInt(ERROR) != 0) return basicSubjects;
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int courseId = dataObject.getInt("course_id");
                    String title = dataObject.getString("title");
                    String url = dataObject.getString("url");
                    String imageUrl = dataObject.getString("image_url");
                    String description = dataObject.getString("description");
                    BasicSubject basicSubject = new BasicSubject(courseId, title, url, imageUrl, description);
                    basicSubjects.add(basicSubject);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return basicSubjects;
    }

    /**
     * Like parseAdvanceSubject but also reads the three counts as strings, total_percent as an int
     * and an optional initial block.
     */
    public static ArrayList<BasicSubject> parseBasicSubject(Context context, String jsonString) {
        ArrayList<BasicSubject> basicSubjects = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                if (mainObject.getInt(ERROR) != 0) return basicSubjects;
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int courseId = dataObject.getInt("course_id");
                    String title = dataObject.getString("title");
                    String url = dataObject.getString("url");
                    String imageUrl = dataObject.getString("image_url");
                    String description = dataObject.getString("description");
                    String lessonCount = dataObject.getString("lesson_count");
                    String vocabularyCount = dataObject.getString("vocabulary_count");
                    String sentencesCount = dataObject.getString("sentences_count");
                    int totalPercent = dataObject.getInt("total_percent");
                    // Defaults when initial is missing or incomplete: post_id empty and is_break
                    // true. The reads run in order, so an initial with post_id but no is_break
                    // keeps that post_id and the default true.
                    String initial_post_id = "";
                    boolean initial_is_break = true;
                    try {
                      JSONObject initial = dataObject.getJSONObject("initial");
                      initial_post_id = initial.getString("post_id");
                      initial_is_break = initial.getBoolean("is_break");
                    } catch (Exception e) { }
                    BasicSubject basicSubject = new BasicSubject(courseId, title, url, imageUrl, description, lessonCount, vocabularyCount, sentencesCount, totalPercent, initial_post_id, initial_is_break);
                    basicSubjects.add(basicSubject);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return basicSubjects;
    }

    /**
     * Builds one OverViewSubject with its targets and ratings. Every key is required; a missing
     * one anywhere returns null.
     */
    public static OverViewSubject parseOverViewSubject(Context context, String jsonString) {
        OverViewSubject subject = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                int courseId = dataObject.getInt("course_id");
                String title = dataObject.getString("title");
                String url = dataObject.getString("url");
                String imageUrl = dataObject.getString("image_url");
                String description = dataObject.getString("description");
                String content = dataObject.getString("content");

                ArrayList<String> targets = new ArrayList<>();
                JSONArray targetArray = dataObject.getJSONArray("targets");
                for (int i = 0; i < targetArray.length(); i++) {
                    // get(i).toString() accepts any JSON value, so a numeric target becomes its
                    // text form instead of failing.
                    targets.add(targetArray.get(i).toString());
                }

                int discuss_count = dataObject.getInt("discuss_count");
                int student_count = dataObject.getInt("student_count");
                int rating_average = dataObject.getInt("rating_average");

                ArrayList<Rating> ratings = new ArrayList<>();
                JSONArray ratingArray = dataObject.getJSONArray("ratings");
                for (int i = 0; i < ratingArray.length(); i++) {
                    // Each field fetches the rating element again by index; all seven keys are
                    // required per rating, and one bad rating discards the whole subject.
                    int rating_id = ratingArray.getJSONObject(i).getInt("rating_id");
                    int user_id = ratingArray.getJSONObject(i).getInt("user_id");
                    String fullname = ratingArray.getJSONObject(i).getString("fullname");
                    String avatar = ratingArray.getJSONObject(i).getString("avatar");
                    String content_rating = ratingArray.getJSONObject(i).getString("content");
                    int rating_average_rating = ratingArray.getJSONObject(i).getInt("rating_average");
                    String created_at = ratingArray.getJSONObject(i).getString("created_at");
                    ratings.add(new Rating(rating_id, user_id, fullname, avatar, content_rating, rating_average_rating, created_at));
                }
                subject = new OverViewSubject(courseId, title, url, imageUrl, description, content, targets, discuss_count, student_count, rating_average, ratings);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return subject;
    }

    /**
     * Produces one Lesson per data element. An element with a non-empty childrens array becomes a
     * group: its first child is the visible Lesson and the other children become its nested list.
     * Requires status_code 1 and error_code 0 and stamps current_page on every Lesson. A skill
     * type_id that SkillType.valueOf rejects throws IllegalArgumentException, which the
     * JSONException handler does not catch.
     */
    public static ArrayList<Lesson> parseLesson(Context context, String jsonString) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                if (mainObject.getInt(ERROR) != 0) return lessons;

                // current_page is required at the top level; without it no lesson is returned.
                int current_page = mainObject.getInt("current_page");
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    // This placeholder is replaced on both paths below; the group path always
                    // replaces it because the length check guarantees a child at index 0.
                    Lesson lesson = new Lesson();
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    JSONArray childrensArray;
                    boolean isGroup = false;
                    // An empty childrens array is treated like a missing one: isGroup stays false
                    // and the element goes down the single-lesson path, where its own post_id and
                    // other fields are required.
                    if (dataObject.has("childrens")) {
                        childrensArray = dataObject.getJSONArray("childrens");
                        if (childrensArray.length() > 0) {
                            isGroup = true;
                            ArrayList<Lesson> lessonList = new ArrayList<>();
                            // The group's title, relative_title and total_percent are read once
                            // and go only to the head lesson.
                            String lesson_titleLesson = dataObject.getString("title");
                            String lesson_titleRelative = dataObject.getString("relative_title");
                            int lesson_totalPercent = dataObject.getInt("total_percent");
                            for (int j = 0; j < childrensArray.length(); j++) {
                                JSONObject childrensObject = childrensArray.getJSONObject(j);
                                String lesson_postId = childrensObject.getString("post_id");
                                String lesson_titleLessonParent = childrensObject.getString("relative_title");
                                String lesson_titlelesson = childrensObject.getString("title");
                                String lesson_imageUrl = childrensObject.getString("image_url");
                                String lesson_description = childrensObject.getString("description");
                                boolean lesson_isLocked = childrensObject.getBoolean("is_locked");
                                boolean lesson_isEnable = childrensObject.getBoolean("is_enable");
                                int lesson_percent = childrensObject.getInt("total_percent");
                                boolean lesson_isTest = childrensObject.getBoolean("is_test");

                                ArrayList<Skill> lesson_skills = new ArrayList<>();
                                JSONArray skills_array = childrensObject.getJSONArray("skills");
                                for (int k = 0; k < skills_array.length(); k++) {
                                    JSONObject object_skills = skills_array.getJSONObject(k);
                                    String type_id = object_skills.getString("type_id");
                                    String title = object_skills.getString("title");
                                    int total_percent = object_skills.getInt("total_percent");
                                    boolean is_locked = object_skills.getBoolean("is_locked");
                                    boolean is_enable =  object_skills.getBoolean("is_enable");
                                    // Each Skill gets an empty string as its third argument and
                                    // is_locked as its last.
                                    lesson_skills.add(new Skill(SkillType.valueOf(type_id), title,  "", total_percent, is_locked));
                                }

                                /**step*/
                                ArrayList<Step> lesson_steps = new ArrayList<>();
                                // steps and screen_name are optional: steps default to an empty
                                // list and screen_name to null.
                                if (childrensObject.has("steps")) {
                                    JSONArray steps_array = childrensObject.getJSONArray("steps");
                                    for (int k = 0; k < steps_array.length(); k++) {
                                        JSONObject object_steps = steps_array.getJSONObject(k);
                                        String skill_id = object_steps.getString("skill_id");
                                        String title_steps = object_steps.getString("title");
                                        boolean is_enable_steps = object_steps.getBoolean("is_enable");
                                        boolean is_current_steps = object_steps.getBoolean("is_current");
                                        lesson_steps.add(new Step(skill_id, title_steps, is_enable_steps, is_current_steps));
                                    }
                                }
                                /**end steps*/
                                /**screen name*/
                                String screen_name = null;
                                if (childrensObject.has("screen_name")) {
                                    screen_name = childrensObject.getString("screen_name");
                                }
                                /**end screen*/
                                if (j == 0) {
                                    // The head, child 0, takes the group's relative_title and
                                    // title as its second and third arguments and the group
                                    // total_percent as its overall percent; later children use
                                    // their own relative_title and repeat their own title.
                                    // Example: a group of three children yields one head whose
                                    // list holds children 1 and 2.
                                    lesson = new Lesson(lesson_postId, lesson_titleRelative, lesson_titleLesson, lesson_titlelesson, lesson_imageUrl, lesson_description, lesson_skills, lesson_steps, screen_name, lesson_isLocked, lesson_isEnable, lesson_percent, lesson_totalPercent,  lesson_isTest);
                                } else {
                                    lessonList.add(new Lesson(lesson_postId, lesson_titleLessonParent, lesson_titlelesson, lesson_titlelesson, lesson_imageUrl, lesson_description, lesson_skills, lesson_steps, screen_name, lesson_isLocked, lesson_isEnable, lesson_percent, lesson_totalPercent,  lesson_isTest));
                                }
                            }
                            // The nested list never contains the head, so a one-child group gets
                            // an empty list.
                            lesson.setLessons(lessonList);
                        }
                    }
                    // Stand-alone lesson: the title fills both title arguments and total_percent
                    // fills both percent arguments.
                    if (!isGroup) {
                        String postId = dataObject.getString("post_id");
                        String titleLessonParent = dataObject.getString("relative_title");
                        String titlelesson = dataObject.getString("title");
                        String imageUrl = dataObject.getString("image_url");
                        String description = dataObject.getString("description");
                        boolean isLocked = dataObject.getBoolean("is_locked");
                        boolean isEnable = dataObject.getBoolean("is_enable");
                        int lesson_percent = dataObject.getInt("total_percent");
                        boolean isTest = dataObject.getBoolean("is_test");

                        ArrayList<Skill> skills = new ArrayList<>();
                        JSONArray skills_array = dataObject.getJSONArray("skills");
                        for (int j = 0; j < skills_array.length(); j++) {
                            JSONObject object_skills = skills_array.getJSONObject(j);
                            String type_id = object_skills.getString("type_id");
                            String title = object_skills.getString("title");
                            int total_percent = object_skills.getInt("total_percent");
                            boolean is_locked = object_skills.getBoolean("is_locked");
                            boolean is_enable =  object_skills.getBoolean("is_enable");
                            skills.add(new Skill(SkillType.valueOf(type_id), title,  "", total_percent, is_locked));
                        }

                        /**step*/
                        ArrayList<Step> steps = new ArrayList<>();
                        if (dataObject.has("steps")) {
                            JSONArray steps_array = dataObject.getJSONArray("steps");
                            for (int k = 0; k < steps_array.length(); k++) {
                                JSONObject object_steps = steps_array.getJSONObject(k);
                                String skill_id = object_steps.getString("skill_id");
                                String title_steps = object_steps.getString("title");
                                boolean is_enable_steps = object_steps.getBoolean("is_enable");
                                boolean is_current_steps = object_steps.getBoolean("is_current");
                                steps.add(new Step(skill_id, title_steps, is_enable_steps, is_current_steps));
                            }
                        }
                        /**end steps*/
                        /**screen name*/
                        String screen_name = null;
                        if (dataObject.has("screen_name")) {
                            screen_name = dataObject.getString("screen_name");
                        }
                        /**end screen*/
                        if (dataObject.has("is_video")) {
                          boolean isVideo = dataObject.getBoolean("is_video");
                        }
                        // Unlike the group path, nothing is nested here and setLessons is never
                        // called on this Lesson.
                        lesson = new Lesson(postId, titleLessonParent, titlelesson, titlelesson, imageUrl, description, skills, steps, screen_name, isLocked, isEnable, lesson_percent, lesson_percent,  isTest);
                    }
                    // Every lesson from one response gets the same page number, for example 2 on
                    // all entries when current_page is 2.
                    lesson.setPage(current_page);
                    lessons.add(lesson);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return lessons;
    }

    /**
     * Maps each data element to a Skill with an empty third argument. A type_id that
     * SkillType.valueOf rejects throws IllegalArgumentException past the JSONException handler.
     */
    public static ArrayList<Skill> parseBasicSkill(Context context, String jsonString) {
        ArrayList<Skill> skills = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String typeId = dataObject.getString("type_id");
                    String title = dataObject.getString("title");
                    int totalPercent = dataObject.getInt("total_percent");
                    boolean isLocked = dataObject.getBoolean("is_locked");
                    boolean isEnable = dataObject.getBoolean("is_enable");
                    SkillType skillType = SkillType.valueOf(typeId);
                    Skill skill = new Skill(skillType, title, "", totalPercent, isEnable);
                    skills.add(skill);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return skills;
    }

    /**
     * Same title selection as parseNewWord, but it uses the Vocabulary constructor without the
     * extra false argument, and the list is again typed as Object while holding only Vocabulary.
     */
    public static ArrayList<Object> parseAdvanceNewWord(Context context, String jsonString) {
        ArrayList<Object> result = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int vocabulary_id = dataObject.getInt("vocabulary_id");
                    String word = dataObject.getString("word");
                    String kind_of = dataObject.getString("kind_of");
                    String meaning = dataObject.getString("meaning");
                    String pronunciation = dataObject.getString("pronunciation");
                    String sound_url = dataObject.getString("sound_url");
                    boolean is_user = dataObject.getBoolean("is_user");
                    boolean is_understand = dataObject.getBoolean("is_understand");
                    String image_url = dataObject.getString("image_url");
                    String sample_english = dataObject.getString("sample_english");
                    String simple_vietnam = dataObject.getString("sample_vietnam");

                    String title;
                    if (is_user) title = context.getResources().getString(R.string.title_my_word);
                    else title = context.getResources().getString(R.string.title_suggest_word);
                    Vocabulary vocabulary = new Vocabulary(vocabulary_id, word, kind_of, meaning, pronunciation, sound_url, title, is_understand, image_url, sample_english, simple_vietnam);
                    result.add(vocabulary);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds UserInfo from four required sections, charts, target, learning_process and
     * achievements; any missing section returns null after logging.
     */
    public static UserInfo parseUserInfo(Context context, String jsonString) {
        UserInfo userInfo = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                ArrayList<Statics> statics = new ArrayList<>();
                JSONArray chartsArray = dataObject.getJSONArray("charts");
                for (int i = 0; i < chartsArray.length(); i++) {
                    Long dateTime = chartsArray.getJSONObject(i).getLong("date");
                    int minute = chartsArray.getJSONObject(i).getInt("total");
                    // Each chart point is scaled before storing: date multiplied by 1000 as a long
                    // and total multiplied by 60 as an int, so date 2 and total 5 become 2000 and
                    // 300.
                    statics.add(new Statics(dateTime * 1000L, minute * 60));
                }

                ArrayList<Target> targets = new ArrayList<>();
                JSONArray targetJSONArray = dataObject.getJSONArray("target");
                for (int i = 0; i < targetJSONArray.length(); i++) {
                    JSONObject objTarget = targetJSONArray.getJSONObject(i);
                    String target_type = objTarget.getString("target_type");
                    String target_name = objTarget.getString("target_name");
                    int number = objTarget.getInt("target_number");
                    int voca_number = objTarget.getInt("voca_number");
                    int learned_number = objTarget.getInt("learned_number");
                    targets.add(new Target(target_type, target_name, number, voca_number, learned_number));
                }

                ArrayList<LearningProcess> learningProcesses = new ArrayList<>();
                JSONArray learning_array = dataObject.getJSONArray("learning_process");
                for (int i = 0; i < learning_array.length(); i++) {
                    JSONObject objCourse = learning_array.getJSONObject(i);
                    String course_type = objCourse.getString("course_type");
                    String title = objCourse.getString("title");

                    ArrayList<StatisticCourse> statisticCourses = new ArrayList<>();
                    JSONArray course_array = objCourse.getJSONArray("courses");
                    for (int j = 0; j < course_array.length(); j++) {
                        JSONObject objStatic = course_array.getJSONObject(j);
                        int course_id = objStatic.getInt("course_id");
                        String course_title = objStatic.getString("title");
                        int learned_count = objStatic.getInt("learned_count");
                        int total_lesson = objStatic.getInt("total_lesson");
                        statisticCourses.add(new StatisticCourse(course_id, course_title, learned_count, total_lesson));
                    }
                    // A learning-process group with no courses is skipped. A course_type that
                    // CourseType.valueOf rejects throws IllegalArgumentException out of the
                    // method, past the JSONException handler.
                    if (statisticCourses.size() > 0)
                        learningProcesses.add(new LearningProcess(CourseType.valueOf(course_type), title, statisticCourses));
                }

                JSONObject achievement = dataObject.getJSONObject("achievements");
                String level_image = achievement.getString("level_image");
                String level_name = achievement.getString("level_name");
                int voca_number = achievement.getInt("voca_number");
                // The achievement counts come from learned_count and total_lesson, whose key names
                // differ from the local variable names.
                int learned_number = achievement.getInt("learned_count");
                int total_number = achievement.getInt("total_lesson");
                Achievement achievements = new Achievement(level_image, level_name, voca_number, learned_number, total_number);
                userInfo = new UserInfo(targets, achievements, learningProcesses, statics);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return userInfo;
    }

    /**
     * Maps specialized courses; course_id is optional and -1 marks its absence.
     */
    public static ArrayList<Advance> parseAdvance(Context context, String jsonString) {
        ArrayList<Advance> advances = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    int specialized_id = dataObject.getInt("specialized_id");
                    String title = dataObject.getString("title");
                    String description = dataObject.getString("description");
                    String image_url = dataObject.getString("image_url");
                    int course_id = -1;
                    if (dataObject.has("course_id")) course_id = dataObject.getInt("course_id");

                    Advance advance = new Advance(specialized_id, title, description, image_url, course_id);
                    advances.add(advance);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return advances;
    }

    /**
     * Builds one Home section per data element, chosen by its id: SKILL_ADVANCE and TOEIC have
     * their own item shapes, four ids share a course_id shape, and any other id is skipped.
     * Sections keep the server's order minus the skipped ones.
     */
    public static ArrayList<Home> parseHome(Context context, String jsonString) {
        ArrayList<Home> homes = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String id = dataObject.getString("id");
                    String title = dataObject.getString("title");
                    JSONArray object_array_datas = dataObject.getJSONArray("datas");

                    HomeType type_id;
                    ArrayList<HomeCourse> homeCourses = new ArrayList<>();
                    LessonType t;
                    // SKILL_ADVANCE items use specialized_id plus an optional course_id defaulting
                    // to -1, and all get LessonType.SKILL_ADVANCE.
                    if (id.equals("SKILL_ADVANCE")) {
                        for (int j = 0; j < object_array_datas.length(); j++) {
                            JSONObject object_datas = object_array_datas.getJSONObject(j);
                            int specialized_id = object_datas.getInt("specialized_id");
                            String title_data = object_datas.getString("title");
                            String image_url = object_datas.getString("image_url");
                            int course_id = -1;
                            if (object_datas.has("course_id")) course_id = object_datas.getInt("course_id");
                            HomeCourse homeCourse = new HomeCourse(specialized_id, course_id, title_data, image_url);
                            homeCourse.setLessonType(LessonType.SKILL_ADVANCE);
                            homeCourses.add(homeCourse);
                        }
                        homes.add(new Home(HomeType.skill_advance, title, homeCourses));
                    } else if (id.equals("TOEIC")) {
                        for (int j = 0; j < object_array_datas.length(); j++) {
                            JSONObject object_datas = object_array_datas.getJSONObject(j);
                            int specialized_id = object_datas.getInt("specialized_id");
                            String title_data = object_datas.getString("title");
                            String image_url = object_datas.getString("image_url");
                            LessonType lessonType = LessonType.valueOf(object_datas.getString("type_id"));
                            HomeCourse homeCourse = new HomeCourse(specialized_id, -1, title_data, image_url);
                            homeCourse.setLessonType(lessonType);
                            homeCourses.add(homeCourse);
                        }
                        homes.add(new Home(HomeType.toeic, title, homeCourses));
                    } else {
                        // The four course-based ids each map to a HomeType and LessonType pair;
                        // because the final else continues the loop, both are assigned before they
                        // are used.
                        if (id.equals("BASIC")) {
                            type_id = HomeType.basic;
                            t = LessonType.BASIC;
                        } else if (id.equals("SPECIALIZED")) {
                            type_id = HomeType.specialized;
                            t = LessonType.SPECIALIZED;
                        } else if (id.equals("ENGLISH_SECONDARY_SCHOOL")) {
                            type_id = HomeType.secondary_school;
                            t = LessonType.ENGLISH_SECONDARY_SCHOOL;
                        } else if (id.equals("ENGLISH_HIGH_SCHOOL")) {
                            type_id = HomeType.high_school;
                            t = LessonType.ENGLISH_HIGH_SCHOOL;
                        } else continue; //bỏ qua các loại khác

                        // These items require course_id and use the three-argument HomeCourse
                        // constructor, which takes no specialized id.
                        for (int j = 0; j < object_array_datas.length(); j++) {
                            JSONObject object_datas = object_array_datas.getJSONObject(j);
                            int course_id = object_datas.getInt("course_id");
                            String title_data = object_datas.getString("title");
                            String image_url = object_datas.getString("image_url");
                            HomeCourse homeCourse = new HomeCourse(course_id, title_data, image_url);
                            homeCourse.setLessonType(t);
                            homeCourses.add(homeCourse);
                        }

                        homes.add(new Home(type_id, title, homeCourses));
                    }
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return homes;
    }

    /**
     * Maps timed lines that each carry their own audio_url, using the Subtitles constructor
     * without an id.
     */
    public static ArrayList<Subtitles> parseSeeking(Context context, String jsonString) {
        ArrayList<Subtitles> subtitles = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String start_time = dataObject.getString("start_time");
                    String end_time = dataObject.getString("end_time");
                    String english_text = dataObject.getString("english_text");
                    String vietnam_text = dataObject.getString("vietnam_text");
                    String audio_url = dataObject.getString("audio_url");
                    Subtitles subtitle = new Subtitles(start_time, end_time, english_text, vietnam_text, audio_url);
                    subtitles.add(subtitle);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return subtitles;
    }

    /**
     * Builds Conversation lines from data.simulators and copies response-level values onto every
     * line: factor, the full video url and the first image url.
     */
    public static ArrayList<Conversation> parseConservationSimulator(Context context, String jsonString) {
        ArrayList<Conversation> conversations = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                double factor = dataObject.getDouble("factor");
                // factor has a floor of 2: 1.5 becomes 2.0, while 3.0 stays 3.0.
                if (factor < 2) factor = 2;
                String fullVideoUrl = "";
                if (dataObject.has("playable_url")) {
                    String tmp = dataObject.getString("playable_url");
                    // The full video url is kept only when playable_url contains .mp4; otherwise
                    // it stays an empty string.
                    if (tmp.contains(".mp4")) fullVideoUrl = tmp;
                }
                String imageUrl = "";
                if (dataObject.has("first_image_url")) {
                    imageUrl = dataObject.getString("first_image_url");
                }
                JSONArray dataArray = dataObject.getJSONArray("simulators");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject1 = dataArray.getJSONObject(i);
                    int simulator_id = dataObject1.getInt("simulator_id");
                    String start_time = dataObject1.getString("start_time");
                    String end_time = dataObject1.getString("end_time");
                    String message = dataObject1.getString("message");
                    String message_vi = dataObject1.getString("message_vi");

                    JSONObject characterObject = dataObject1.getJSONObject("character");
                    String fullname = characterObject.getString("fullname");
                    String avatar_url = characterObject.getString("avatar_url");
                    int score = -1;
                    // The activity name comes from CommonUtils for every line, so the Context
                    // decides whether scores are read at all.
                    String name = CommonUtils.getNameActivity(context);
                    // A score is read only when the activity name is ReplayConversationActivity
                    // and the score value does not read back as the text null; otherwise it stays
                    // -1, and that value goes into the SentenceRecognize.
                    if (name.equals("ReplayConversationActivity") && dataObject1.getString("score") != null && !dataObject1.getString("score").equals("null")) {
                        score = dataObject1.getInt("score");
                    }

                    String videoUrl = "";
                    String audioUrl = "";
                    // A line's playable_url is routed by the same .mp4 test: clip.mp4 becomes the
                    // video url and clip.mp3 the audio url, leaving the other one empty.
                    if (dataObject1.has("playable_url")) {
                        String tmpPlayableUrl = dataObject1.getString("playable_url");
                        if (tmpPlayableUrl.contains(".mp4")) videoUrl = tmpPlayableUrl;
                        else audioUrl = tmpPlayableUrl;
                    }
                    // audioUrl goes into the constructor, while videoUrl, the full video url and
                    // the image url are set on the Conversation afterwards.
                    Conversation conversation = new Conversation(simulator_id, fullname, avatar_url, start_time, end_time, message, message_vi, audioUrl, factor);
                    conversation.setRegconize(new SentenceRecognize(score, message));
                    conversation.setFullVideoUrl(fullVideoUrl);
                    conversation.setVideoUrl(videoUrl);
                    conversation.setImageUrl(imageUrl);
                    conversations.add(conversation);
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return conversations;
    }

    /**
     * Maps teachers with their skills into an Object-typed list that holds only Teacher instances.
     */
    public static ArrayList<Object> parseTeacher(Context context, String jsonString) {
        ArrayList<Object> objects = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String user_id = dataObject.getString("user_id");
                    String fullname = dataObject.getString("fullname");
                    String kind_text = dataObject.getString("kind_text");
                    String avatar_url = dataObject.getString("avatar_url");
                    int rating_avg = dataObject.getInt("rating_avg");
                    String status_id = dataObject.getString("status_id");
                    boolean status = true;
                    // Only the exact text Offline gives false; any other status_id, including a
                    // different casing, counts as online.
                    if (status_id.equals("Offline")) status = false;
                    String cost = dataObject.getString("cost");
                    String hash_id = dataObject.getString("hash_id");

                    boolean is_favorite = dataObject.getBoolean("is_favorite");

                    JSONArray skills_array = dataObject.getJSONArray("skills");
                    ArrayList<TeacherSkill> teacherSkills = new ArrayList<>();
                    for (int j = 0; j < skills_array.length(); j++) {
                        JSONObject objSkill = skills_array.getJSONObject(j);
                        String skill_id = objSkill.getString("skill_id");
                        String title = objSkill.getString("title");
                        teacherSkills.add(new TeacherSkill(skill_id, title));
                    }
                    objects.add(new Teacher(user_id, fullname, kind_text, avatar_url, rating_avg, status, cost, hash_id, is_favorite, teacherSkills));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return objects;
    }

    /**
     * On success it toasts the message and returns the raw body; on a non-success status it
     * returns an empty string with no toast.
     */
    public static String parsePurchaseInfo(Context context, String jsonString) {
        String result = "";
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                // on success the raw response is handed back to the caller
                result = jsonString;
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }


    /**
     * Builds a Billing of sale details, packages and content_vip lines. Returns null after a toast
     * on a non-success status and null on any JSON failure.
     */
    public static Billing parseListBilling(Context context, String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                String sale_title = dataObject.getString("sale_title");
                String sale_endat = dataObject.getString("sale_end_at");
                String hotline = dataObject.getString("hotline");

                // Package is written fully qualified because an unqualified Package would refer to
                // java.lang.Package.
                ArrayList<com.torradex.models.payment.Package> packages = new ArrayList<>();
                JSONArray arrPackages = dataObject.getJSONArray("packages");
                for (int i = 0; i < arrPackages.length(); i++) {
                    JSONObject objPackage = arrPackages.getJSONObject(i);
                    int package_id = objPackage.getInt("package_id");
                    String namespace_id = objPackage.getString("namespace_id");
                    String title = objPackage.getString("title");
                    String price = objPackage.getString("price");
                    String expired = objPackage.getString("expired");
                    // The optional package fields default differently: avg_price to an empty
                    // string, old_price to null and best_sale to false, so callers must check
                    // old_price for null.
                    String avg_price = "";
                    if(objPackage.has("avg_price")) avg_price = objPackage.getString("avg_price");
                    String old_price = null;
                    if(objPackage.has("old_price")) old_price = objPackage.getString("old_price");
                    boolean best_sale = false;
                    if(objPackage.has("best_sale"))best_sale = objPackage.getBoolean("best_sale");

                    JSONArray details_array = objPackage.getJSONArray("details");
                    ArrayList<String> details = new ArrayList<>();
                    for (int j = 0; j < details_array.length(); j++) {
                        // get(j).toString() turns any detail value, including a number, into text
                        // instead of failing.
                        details.add(details_array.get(j).toString());
                    }
                    packages.add(new com.torradex.models.payment.Package(package_id, namespace_id, title, price, expired, avg_price, old_price, best_sale, details));
                }

                ArrayList<String> content_vip = new ArrayList<>();
                JSONArray contentArr = dataObject.getJSONArray("content_vip");
                for (int i = 0; i < contentArr.length(); i++) {
                    content_vip.add(contentArr.getString(i));
                }
                return new Billing(sale_title, sale_endat, hotline, content_vip, packages);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return null;
    }

    /**
     * Every field is required, including messager_id and location; gift_courses become Promotion
     * entries whose course ids stay strings.
     */
    public static Billing2 parseBasicDetails(Context context, String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                String title = dataObject.getString("title");
                String gift_title = dataObject.getString("gift_title");
                String sale_title = dataObject.getString("sale_title");
                String old_price = dataObject.getString("old_price");
                String price = dataObject.getString("price");
                String sale_endat = dataObject.getString("sale_end_at");

                String hotline = dataObject.getString("hotline");
                String messagerId = dataObject.getString("messager_id");
                String location = dataObject.getString("location");

                ArrayList<Promotion> promotions = new ArrayList<>();
                JSONArray arrPromotion = dataObject.getJSONArray("gift_courses");
                for (int i = 0; i < arrPromotion.length(); i++) {
                    JSONObject objPromotion = arrPromotion.getJSONObject(i);
                    String course_id = objPromotion.getString("course_id");
                    String course_title = objPromotion.getString("title");
                    String image_url = objPromotion.getString("image_url");
                    String course_price = objPromotion.getString("price");
                    promotions.add(new Promotion(course_id, course_title, image_url, course_price));
                }

                ArrayList<String> targets = new ArrayList<>();
                JSONArray targetsArr = dataObject.getJSONArray("targets");
                for (int i = 0; i < targetsArr.length(); i++) {
                    targets.add(targetsArr.getString(i));
                }

                return new Billing2(title, targets, gift_title, promotions, sale_title, sale_endat, old_price, price, hotline, messagerId, location);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return null;
    }

    /**
     * Returns data.continue_url on success and an empty string otherwise.
     */
    public static String parseBillingUrl(Context context, String jsonString) {
        String result = "";
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                result = dataObject.getString("continue_url");
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Returns the server-formatted total_price_text on success and an empty string on failure.
     */
    public static String parseCheckReferralCode(Context context, String jsonString) {
        String result = "";
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                result = dataObject.getString("total_price_text");
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * bank_url is optional and null when absent; the other six fields are required for every bank.
     */
    public static ArrayList<Bank> parseGetBank(Context context, String jsonString) {
        ArrayList<Bank> banks = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String bank_name = dataObject.getString("bank_name");
                    String bank_url = null;
                    if (dataObject.has("bank_url")) bank_url = dataObject.getString("bank_url");
                    String image = dataObject.getString("image");
                    String owner_name = dataObject.getString("owner_name");
                    String account_number = dataObject.getString("account_number");
                    String branch = dataObject.getString("branch");
                    String android_id = dataObject.getString("android_id");
                    banks.add(new Bank(bank_name, bank_url, image, owner_name, account_number, branch, android_id));
                }
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return banks;
    }

    /**
     * Builds TeacherDetails with skills and reviews. status_id is kept as the raw text here,
     * whereas parseTeacher turns it into a boolean.
     */
    public static TeacherDetails parseTeacherDetails(Context context, String jsonString) {
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = mainObject.getJSONObject(DATA);
                String user_id = dataObject.getString("user_id");
                String fullname = dataObject.getString("fullname");
                String kind_of = dataObject.getString("kind_text");
                String avatar_url = dataObject.getString("avatar_url");
                int rating_avg = dataObject.getInt("rating_avg");
                String status_id = dataObject.getString("status_id");
                String hash_id = dataObject.getString("hash_id");
                boolean is_favorite = dataObject.getBoolean("is_favorite");
                String description = dataObject.getString("description");

                ArrayList<TeacherSkill> skills = new ArrayList<>();
                JSONArray arr_skill = dataObject.getJSONArray("skills");
                for (int i = 0; i < arr_skill.length(); i++) {
                    JSONObject objSkill = arr_skill.getJSONObject(i);
                    String skill_id = objSkill.getString("skill_id");
                    String title = objSkill.getString("title");
                    skills.add(new TeacherSkill(skill_id, title));
                }

                ArrayList<TeacherComment> comments = new ArrayList<>();
                JSONArray arr_comments = dataObject.getJSONArray("reviews");
                // Each review becomes a TeacherComment from user_id, fullname, avatar, rating_avg,
                // review and created, all required.
                for (int i = 0; i < arr_comments.length(); i++) {
                    JSONObject objComment = arr_comments.getJSONObject(i);
                    int comment_id = objComment.getInt("user_id");
                    String comment_fullname = objComment.getString("fullname");
                    String comment_avatar = objComment.getString("avatar");
                    int comment_rating = objComment.getInt("rating_avg");
                    String comment_message = objComment.getString("review");
                    String comment_created = objComment.getString("created");
                    comments.add(new TeacherComment(comment_id, comment_fullname, comment_avatar, comment_rating, comment_message, comment_created));
                }

                return new TeacherDetails(user_id, fullname, kind_of, avatar_url, rating_avg, status_id, hash_id, is_favorite, description, skills, comments);
            } else {
                CommonUtils.toastShort(context, mainObject.getString(MESSAGE));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return null;
    }

    /**
     * Serialises the list as an array of single-key objects, so entries a and b become two objects
     * whose stackUrl values are a and b; an empty list gives an empty array. parseGetAllStackUrl
     * reads this format back, so the key must match in both.
     */
    public static String parseSaveStackUrl(ArrayList<String> stackUrl) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (stackUrl.size() > 0) {
                for (String s : stackUrl) {
                    JSONObject object = new JSONObject();
                    object.put("stackUrl", s);
                    jsonArray.put(object);
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return jsonArray.toString();
    }

    /**
     * An empty string returns an empty list without parsing; an element without stackUrl stops the
     * loop and the earlier entries are kept.
     */
    public static ArrayList<String> parseGetAllStackUrl(String jsonString) {
        ArrayList<String> result = new ArrayList<>();
        try {
            if (!jsonString.equals("")) {
                JSONArray dataArray = new JSONArray(jsonString);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String stackUrl = dataObject.getString("stackUrl");
                    result.add(stackUrl);
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * True only when status_code is exactly 1; a missing status or malformed JSON gives false.
     */
    public static boolean parseRatingTeacher(String jsonString) {
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            status = jsonObject.getInt(STATUS);
        } catch (JSONException e) {
            Logger.e(e.toString());
            return false;
        }
        return status == 1;
    }

    /**
     * Same array-of-objects format as parseSaveStackUrl under the key cacheUrl, read back by
     * parseGetAllCacheUrl.
     */
    public static String parseSaveCacheUrl(ArrayList<String> cacheUrl) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (cacheUrl.size() > 0) {
                for (String s : cacheUrl) {
                    JSONObject object = new JSONObject();
                    object.put("cacheUrl", s);
                    jsonArray.put(object);
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return jsonArray.toString();
    }

    /**
     * An empty string returns an empty list without parsing; otherwise each element must carry
     * cacheUrl, and a failure keeps the entries read so far.
     */
    public static ArrayList<String> parseGetAllCacheUrl(String jsonString) {
        ArrayList<String> result = new ArrayList<>();
        try {
            if (!jsonString.equals("")) {
                JSONArray dataArray = new JSONArray(jsonString);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String cacheUrl = dataObject.getString("cacheUrl");
                    result.add(cacheUrl);
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Same array-of-objects format as parseSaveStackUrl under the key searchUrl, read back by
     * parseGetSearchUrl.
     */
    public static String parseSaveSearchUrl(ArrayList<String> searchUrl) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (searchUrl.size() > 0) {
                for (String s : searchUrl) {
                    JSONObject object = new JSONObject();
                    object.put("searchUrl", s);
                    jsonArray.put(object);
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return jsonArray.toString();
    }

    /**
     * An empty string returns an empty list without parsing; otherwise each element must carry
     * searchUrl, and a failure keeps the entries read so far.
     */
    public static ArrayList<String> parseGetSearchUrl(String jsonString) {
        ArrayList<String> result = new ArrayList<>();
        try {
            if (!jsonString.equals("")) {
                JSONArray dataArray = new JSONArray(jsonString);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String searchUrl = dataObject.getString("searchUrl");
                    result.add(searchUrl);
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds a CustomAds from data; all eight keys are required, in the mixed styles the server
     * uses such as imageUrl, cover and rating_desc. rating_number is narrowed to float, and the
     * constructor takes the cover url first.
     */
    public static CustomAds parseAds(String jsonString) {
        CustomAds customAds = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = new JSONObject(mainObject.getString(DATA));
                String title = dataObject.getString("title");
                String content = dataObject.getString("content");
                String imageUrl = dataObject.getString("imageUrl");
                String coverUrl = dataObject.getString("cover");
                String ratingDes = dataObject.getString("rating_desc");
                float rating_num = (float) dataObject.getDouble("rating_number");
                String actionText = dataObject.getString("action_text");
                String link = dataObject.getString("link");
                customAds = new CustomAds(coverUrl, imageUrl, title, content, ratingDes, rating_num, actionText, link);
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return customAds;
    }

    /**
     * title and content are read into name and description, and the constructor takes name, link,
     * description, imageUrl, not the order in which they were read.
     */
    public static ShareFb parseShareFb(String jsonString) {
        ShareFb shareFb = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONObject dataObject = new JSONObject(mainObject.getString(DATA));
                String name = dataObject.getString("title");
                String description = dataObject.getString("content");
                String imageUrl = dataObject.getString("imageUrl");
                String link = dataObject.getString("link");
                shareFb = new ShareFb(name, link, description, imageUrl);
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return shareFb;
    }

    /**
     * Declared as Object but always returns an ArrayList of Language, possibly empty and never
     * null. No toast is shown on failure, and localized is optional per language.
     */
    public static Object parseLanguage(String jsonString) {
        ArrayList<Language> languages = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            if (mainObject.getInt(STATUS) == 1) {
                JSONArray dataArray = mainObject.getJSONArray(DATA);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    String country_id = dataObject.getString("country_id");
                    String code = dataObject.getString("code");
                    String language_code = dataObject.getString("language_code");
                    String name = dataObject.getString("name");
                    Language language = new Language(country_id, code, language_code, name);
                    if (dataObject.has("localized")) {
                        String localizedId = dataObject.getJSONObject("localized").getString("localized_id");
                        language.setLocalizedId(localizedId);
                    }
                    languages.add(language);
                }
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return languages;
    }

    /**
     * Writes id, title and lessonType as strings into one object; parseGetSubject reads the same
     * three keys back.
     */
    public static String parseSaveSubject(String id, String title, String lessonType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            jsonObject.put("lessonType", lessonType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * getInt reads the id that parseSaveSubject wrote as text; Android's org.json converts numeric
     * text, so 12 stored as text comes back as 12, while non-numeric text ends in a JSONException
     * and null. lessonType must be a LessonType constant name, otherwise IllegalArgumentException
     * escapes.
     */
    public static BasicSubject parseGetSubject(String jsonString) {
        BasicSubject basicSubject = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            int id = mainObject.getInt("id");
            String title = mainObject.getString("title");
            LessonType type = LessonType.valueOf(mainObject.getString("lessonType"));
            basicSubject = new BasicSubject(id, title, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basicSubject;
    }

    /**
     * Updates or inserts the reading position for one course in the saved array: an empty store
     * yields a one-entry array, an existing courseId gets its page and lessonId replaced, and an
     * unseen courseId is appended. Example: a store holding course 5 at page 1 plus a call for
     * course 5 page 3 gives one entry at page 3; a call for course 7 gives two entries.
     */
    public static String parseSavePosBasicLesson(String lessonSaved, int courseId, int page, String lessonId) {
        JSONArray jsonArray = new JSONArray();
        if (lessonSaved.equals("")) {
            try {
                JSONObject object = new JSONObject();
                object.put("courseId", courseId);
                object.put("page", page);
                object.put("lessonId", lessonId);
                jsonArray.put(object);
            } catch (JSONException e) {
                Logger.e(e.toString());
            }
        } else {
            // A non-empty string that fails to parse yields an empty list, so the else branch
            // below writes only the new entry and the earlier positions are dropped.
            ArrayList<SaveLesson> lessons = parseGetAllLessonSaved(lessonSaved);
            if (lessons.size() > 0) {
                boolean isExitsPage = false;
                for (SaveLesson l : lessons) {
                    // Every entry with this courseId is updated, so duplicates already in the
                    // store keep existing, all with the new values.
                    if (l.getCourseId() == courseId) {
                        l.setPage(page);
                        l.setLessonId(lessonId);
                        isExitsPage = true;
                    }
                }

                if (!isExitsPage) {
                    SaveLesson saveLesson = new SaveLesson(courseId, lessonId, page);
                    lessons.add(saveLesson);
                }

                // The whole list is written back in its original order, with a new course at the
                // end.
                for (SaveLesson l : lessons) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("courseId", l.getCourseId());
                        object.put("page", l.getPage());
                        object.put("lessonId", l.getLessonId());
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        Logger.e(e.toString());
                    }
                }
            } else {
                try {
                    JSONObject object = new JSONObject();
                    object.put("courseId", courseId);
                    object.put("page", page);
                    object.put("lessonId", lessonId);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    Logger.e(e.toString());
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * Reads the array written by parseSavePosBasicLesson. An empty string or malformed text is
     * logged, and whatever was parsed before the failure is returned.
     */
    public static ArrayList<SaveLesson> parseGetAllLessonSaved(String lessonSaved) {
        ArrayList<SaveLesson> savePos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(lessonSaved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SaveLesson saveLesson = new SaveLesson(object.getInt("courseId"), object.getString("lessonId"), object.getInt("page"));
                savePos.add(saveLesson);
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return savePos;
    }

}
