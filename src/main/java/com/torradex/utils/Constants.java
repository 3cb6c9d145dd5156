/*
 * Gathers the app's fixed values in one place: absolute storage paths under the app's data
 * directory, walk-through image sources with their local file targets, server hosts, relative API
 * endpoint paths, bundle keys, call-signaling function names and integer codes. Every field is a
 * static constant except HOST, which DialogUtils.DialogSelectServer reassigns. Because of that,
 * anything that joins HOST with an endpoint path at different times can reach different servers.
 * Most values are literals. SDCARD and DATABASE_PATH depend on runtime calls or fields, so they
 * are computed once when the class is first loaded.
 */
package com.torradex.utils;

import android.os.Environment;

import java.io.File;

public class Constants {
    /**
     * Read once, at class load, from Environment.getExternalStorageDirectory(). Unlike the paths
     * below, it points at shared external storage rather than the app's own data directory.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().toString();
    /**
     * These three paths repeat the package directory literal instead of building on APP_FOLDER.
     * Changing APP_FOLDER alone moves WALK_THROUGH_IMAGE_FOLDER but not VOICE_FOLDER, CACHE_FOLDER
     * or DB_PATH.
     */
    public static final String VOICE_FOLDER = "/data/data/com.torradex.english" + "/VoiceRecorder";
    public static final String CACHE_FOLDER = "/data/data/com.torradex.english" + "/Cache";
    public static final String APP_FOLDER = "/data/data/com.torradex.english";
    public static final String DB_PATH  = "/data/data/com.torradex.english" + "/databases";
    public static final String WALK_THROUGH_IMAGE_FOLDER = APP_FOLDER + "/walk-through";
    /**
     * Four remote images in display order. Entry i here, entry i of WALK_THROUGH_IMAGE_URL_18_9
     * and WALK_THROUGH[i] describe the same step, so all three arrays must keep the same length
     * and order. The arrays are final, but their elements can still be overwritten by any caller.
     */
    public static final String[] WALK_THROUGH_IMAGE_URL = {"https://i.imgur.com/Ropiv63.jpg","https://i.imgur.com/ouglNAC.jpg","https://i.imgur.com/WjRjNOE.jpg", "https://i.imgur.com/OU2iXaL.jpg"};
    /**
     * Alternate set of the same four steps in the same order. It pairs index by index with
     * WALK_THROUGH in the same way as the array above.
     */
    public static final String[] WALK_THROUGH_IMAGE_URL_18_9 = {"https://i.imgur.com/WhFX1D8.jpg","https://i.imgur.com/YICsgNA.jpg","https://i.imgur.com/zqtGLbr.jpg", "https://i.imgur.com/Vw9C0Xw.jpg"};
    /**
     * Local file names are numbered from 1, while array indexes start at 0, so WALK_THROUGH[0] is
     * walkthrough1.jpg.
     */
    public static final String WALK_THROUGH_1 = WALK_THROUGH_IMAGE_FOLDER + "/walkthrough1.jpg";
    public static final String WALK_THROUGH_2 = WALK_THROUGH_IMAGE_FOLDER + "/walkthrough2.jpg";
    public static final String WALK_THROUGH_3 = WALK_THROUGH_IMAGE_FOLDER + "/walkthrough3.jpg";
    public static final String WALK_THROUGH_4 = WALK_THROUGH_IMAGE_FOLDER + "/walkthrough4.jpg";
    public static final String[] WALK_THROUGH = {WALK_THROUGH_1,WALK_THROUGH_2,WALK_THROUGH_3,WALK_THROUGH_4};

    /**
     * DB_NAME is a bare file name. ZIP_FILE likewise carries no folder, so whoever opens it must
     * supply the directory.
     */
    public static final String DB_NAME = "dictionary.db";
    public static final String ZIP_FILE ="dictionary.zip";
    /**
     * Built from DB_PATH, File.separator and DB_NAME. With Android's "/" separator this gives the
     * databases folder path followed by "/dictionary.db".
     */
    public static final String DATABASE_PATH = DB_PATH + File.separator+ DB_NAME;

    /**
     * A pattern of two-digit day, two-digit month and four-digit year, separated by slashes, in
     * that order. Parsing or formatting with it expects exactly that order.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Both hosts end with "/" and the endpoint paths below have no leading slash, so plain string
     * concatenation gives a well-formed URL. HOST starts at HOST_PRODUCT until DialogSelectServer
     * assigns one of these two values.
     */
    public static final String HOST_DEVELOPMENT = "https://dev.school.example/api/";
    public static final String HOST_PRODUCT = "https://service.example/api/";
    // Mutable so the server can be switched at runtime
    public static String HOST = HOST_PRODUCT;
    /**
     * Unlike the hosts, these two bases have no trailing slash, so anything appended to them must
     * begin with its own separator.
     */
    public static final String IMAGE_URL = "https://school.example/uploads/voca-images";
    public static final String SOUND_URL = "https://school.example/uploads/words";


    public static final String FEED_BACK_URL = "https://school.example/feedback";
    public static final String TERM_URL = "https://school.example/term";
    public static final String HELP_URL = "https://www.facebook.com/groups/000000000000000/";
    public static final String HOME_PAGE_URL = "https://school.example";
    public static final String PRIVACY_URL = "https://school.example/terms-of-services-and-rules";
    public static final String INTRO_URL = "https://www.facebook.com/example-page/";
    /**
     * The same action string as the platform's connectivity-change broadcast, which lets a
     * receiver filter on it.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String version = "1.2.8";


    /**
     * Relative paths with no host part. Some carry a version segment such as "v1.1/" or "v1.2/",
     * so each endpoint is versioned on its own. GET_LEARN_PLAY_URL and GET_QUESTION end with "/"
     * so a further segment can be appended. GET_MY_VOCABULARY_URL and GET_LIST_MY_VOCAL_URL hold
     * the same path.
     */
    public static final String GET_PROFILE_URL = "profile";
    public static final String GET_HOME_URL = "home";
    public static final String GET_USER_INFO_URL = "v1.2/profile/statistic";
    public static final String GET_BANK_URL = "payment/bank";
    public static final String GET_TOEIC_URL = "toeic";
    public static final String GET_ADVANCE_URL = "specialized";
    public static final String GET_BASIC_VOCABULARY_URL = "basic/vocabulary";
    public static final String GET_BASIC_SUBJECT_URL = "basic/course";
    public static final String GET_BASIC_LESSON_URL = "v1.2/basic/post";
    public static final String GET_BASIC_DETAILS_URL = "basic/course/detail";
    public static final String GET_LESSON_TEST_URL = "basic/post/initial";
    public static final String GET_RESULT_TEST_URL = "basic/course/suggest";
    public static final String GET_SPECIALIZED_TOPIC_URL = "specialized/course";
    public static final String GET_SPECIALIZED_TOPIC_OVER_VIEW_URL = "specialized/course/detail";
    public static final String GET_SPECIALIZED_LESSON_URL = "v1.2/specialized/post";
    public static final String GET_RESULT_TEST_LESSON_URL = "specialized/post/test/check";
    public static final String GET_TEACHER_DETAILS_URL = "teacher/detail";
    public static final String GET_MY_VOCABULARY_URL = "user-voca";
    public static final String GET_LEARN_PLAY_URL = "learn-play/";
    public static final String GET_LEARN_PLAY_VOCABULARY_URL = "learn-play/vocabulary";
    public static final String GET_BASIC_SKILL_URL = "specialized/post/skills";
    public static final String GET_ADS_URL = "ads/get";
    public static final String GET_DETAIL_USER_INFO_URL = "learn-play/saved/list";
    public static final String GET_CATEGORIES_URL = "learn-play/category";
    public static final String GET_QUESTION = "learn-play/question/";
    public static final String GET_SPECIALIZED_VOCABULARY_URL = "v1.1/specialized/vocabulary";
    public static final String GET_MIDDLE_SCHOOL_SUBJECT_URL = "e-school/secondary/course";
    public static final String GET_HIGH_SCHOOL_SUBJECT_URL = "e-school/high/course";
    public static final String GET_SCHOOL_SUBJECT_URL = "e-school/course";
    public static final String GET_SCHOOL_LESSON_URL = "v1.2/e-school/high/post";
    public static final String GET_SPECIALIZED_VOCABULARY_PRACTICE_URL = "v1.1/specialized/question/vocabulary";
    public static final String GET_SPECIALIZED_LISTEN_SUBTITLES_URL = "specialized/listen";
    public static final String GET_SPECIALIZED_SPEAK_PRACTICE = "specialized/speaking";
    public static final String GET_SKILL_ADVANCE_LESSON_URL = "v1.2/skill-advanced/post";
    public static final String GET_LISTEN_PREVIEW= "specialized/listen/preview";
    public static final String GET_LISTEN_PRACTICE= "v1.2/specialized/question/listen";
    public static final String GET_SPECIALIZED_READING = "specialized/reading";
    public static final String GET_READ_PRACTICE = "specialized/reading/question";
    public static final String GET_SPECIALIZED_GRAMMAR_PRACTICE = "specialized/grammar/question";
    public static final String GET_SPECIALIZED_GRAMMAR = "v1.1/specialized/grammar";
    public static final String GET_RESET_TOEIC = "toeic/question/reset";
    public static final String GET_TOEIC_SPECIALIZED_URL = "toeic/post";
    public static final String GET_TOEIC_QUESTION_URL = "toeic/question";
    public static final String GET_VERSION_URL = "environment";
    public static final String GET_LIST_PAYMENT_URL = "v1.2/payment/package";
    public static final String GET_SEEKING_URL = "dictionary/example";
    public static final String GET_TRANSLATE_VOCABULARY = "dictionary/detail";
    public static final String GET_SEARCH_VOCABULARY = "dictionary/search";
    public static final String GET_CONVERSATION_SIMULATOR = "v1.2/conversation-simulator";
    public static final String GET_PRACTICE = "learn-play/question/listen";
    public static final String GET_SUBTITLE = "learn-play/subtitle";
    public static final String GET_PRACTICE_VOCABULARY = "learn-play/question/vocabulary";
    public static final String GET_TOEIC_COURSE_URL = "toeic/course";
    public static final String GET_LIST_MY_VOCAL_URL = "user-voca";
    /**
     * These are strings, not ints, so a received push extra must be compared with equals against
     * them, not with ==. PUSH_EXTRA_DOWLOAD stands apart from the consecutive 111 to 115 series.
     */
    public static final String PUSH_EXTRA_VALUE_1 = "111";
    public static final String PUSH_EXTRA_VALUE_2 = "112";
    public static final String PUSH_EXTRA_VALUE_3 = "113";
    public static final String PUSH_EXTRA_VALUE_4 = "114";
    public static final String PUSH_EXTRA_VALUE_5 = "115";
    public static final String PUSH_EXTRA_DOWLOAD = "999";
    public static final String GET_PRACTICE_MY_VOCAL = "v1.1/my-voca/question";
    public static final String GET_LOCALIZED_COUNTRIES = "localized/countries";
    public static final String GET_LOCALIZED_SUPPORT = "localized/support";

    /**
     * The name prefix does not define this group. Besides POST_ entries it holds SAVE_, DELETE_
     * and RATING_ entries, and the HTTP method each one uses is decided by its caller.
     */
    public static final String POST_LOG_IN_URL = "auth/login";
    public static final String POST_REGISTER_URL = "auth/register";
    public static final String RATING_TEACHER = "call/review/review";
    public static final String POST_RECOVERY_PASSWORD_URL = "auth/recover-password";
    public static final String POST_REGISTER_GUEST_URL = "auth/anonymous";
    public static final String POST_SAVE_TARGET_URL = "setting/save";
    public static final String POST_LOG_OUT_URL = "auth/logout";
    public static final String POST_TEACHER_STATUS_URL = "call/make";
    public static final String POST_STATISTICS_URL = "statistic/save";
    public static final String POST_INPUT_CODE_URL = "payment/card/apply";
    public static final String POST_REFERRAL_CODE_URL = "payment/bank/affiliate/code";
    public static final String POST_FORGOT_PASSWORD_URL = "auth/forgot-password";
    public static final String POST_CHANGE_PASSWORD_URL = "change/password";
    public static final String SAVE_PROFILE_URL = "profile/save";
    public static final String SAVE_IMAGE_URL = "profile/avatar2";
    public static final String POST_SAVE_ANSWER_MY_VOCAL_URL = "my-voca/question/result";
    public static final String POST_PAYMENT_URL = "handover/multifactor";
    public static final String POST_PLAY_ID_URL = "device/register";
    public static final String POST_SPECIALIZED_SAVE_STEP = "specialized/checkpoint/save";
    public static final String POST_SPECIALIZED_SAVE_PRACTICE_LISTEN = "v1.1/specialized/question/listen/result";
    public static final String POST_SPECIALIZED_SAVE_ANSWER_VOCABULARY_URL = "specialized/question/vocabulary/save";
    public static final String POST_SAVE_ANSWER_URL = "learn-play/question/vocabulary/result";
    public static final String POST_PURCHASE_INFO_URL = "payment/android/purchase";
    public static final String POST_FACEBOOK_URL = "auth/facebook";
    public static final String POST_GOOGLE_URL = "auth/google";
    public static final String POST_TEACHER_FAVORITE_URL = "user/teacher/favorite";
    public static final String POST_REGISTER_BY_PHONE_URL = "auth/accountkit/phone-number";
    public static final String POST_ADD_VOCABULARY = "learn-play/vocabulary/add";
    public static final String POST_SAVE_PRACTICE_GRAMMAR = "specialized/grammar/question/result";
    public static final String POST_SAVE_PRACTICE_READ = "specialized/reading/question/result";
    public static final String POST_TOEIC_ANSWER = "toeic/question/answers";
    public static final String POST_INFO_BUY_CODE_URL = "payment/subcriber/save";
    public static final String POST_LOCALIZED = "user/localized/change";
    public static final String SAVE_VIDEO_URL = "learn-play/saved";
    public static final String POST_SPECIALIZED_ADD_VOCABULARY = "specialized/vocabulary/add";
    public static final String DELETE_MY_VOCAL_URL = "user-voca/delete";
    public static final String POST_SYNC_MY_VOCAL_URL = "dictionary/sync";
    public static final String POST_SYNC_MY_PERCENT_URL = "v1.1/sync/process/log";

    public static final String SAVE_CONVERSATION_SIMULATOR = "conversation-simulator/save";
    public static final String SCORE_CONVERSATION_SIMULATOR = "conversation-simulator/score";



    /**
     * The package name DialogUtils.dialogCheckInstallGoogleApp passes to CommonUtils.linkToStore.
     * It must match the real installed package exactly.
     */
    public static final String GOOGLE_PACKAGE_NAME = "com.google.android.googlequicksearchbox";

    public static final String GET_LIST_TEACHER_URL = "teacher";
    /**
     * Extra keys containing spaces. Sender and receiver must both refer to these constants,
     * because an extra put under one key is read back only under the identical string.
     */
    public static final String PAYMENT_BUNDLE = "payment bundle";
    public static final String CALL_BUNDLE = "call bundle";
    public static final String NEWS_BUNDLE = "news bundle";
    public static final String NAME_CALL_BUNDLE = "name call bundle";
    public static final String TYPE_BUNDLE = "type bundle";
    public static final String TIME_CALL_BUNDLE = "time call bundle";
    public static final String NETWORK_BUNDLE = "network bundle";


    /**
     * Exact, case-sensitive function names for call signaling. FUNCTION_DISCONECT holds the value
     * "disconnect", so code that matches on the value must use it, not the field name.
     */
    public static final String FUNCTION_ANSWER = "answer";
    public static final String FUNCTION_ANSWER_SDP = "answerSdp";
    public static final String FUNCTION_OFFER_SDP = "offerSdp";
    public static final String FUNCTION_CANDIDATE = "candidates";
    public static final String FUNCTION_CALL = "call";
    public static final String FUNCTION_CREATE_ROOM = "createRoom";
    public static final String FUNCTION_DISCONECT = "disconnect";
    public static final String FUNCTION_END_CALL = "endCall";

    /**
     * SELECT_PICTURE and REQUEST_CODE_201 share the value 201.
     */
    public static final int SELECT_PICTURE = 201;
    /**
     * Progress states: NEW is 0, DOING is 1 and DONE is 2.
     */
    public static final int DOING = 1;
    public static final int DONE = 2;

    public static final int NEW = 0;
    /**
     * Zero-based answer positions, so ANSWER_C = 2 is the third option. They line up directly with
     * list or array indexes.
     */
    public static final int ANSWER_A = 0;
    public static final int ANSWER_B = 1;
    public static final int ANSWER_C = 2;
    public static final int ANSWER_D = 3;
    public static final int VOCABULARY_FRAGMENT_REQUEST = 10;
    public static final int MY_WORD_PRACTICE_REQUEST = 20;
    public static final int REQUEST_CODE_201 = 201;
    public static final int REQUEST_CODE_202 = 202;
    public static final int RESULT_CODE_301 = 301;
    /**
     * TOTAL_TIME_SENTENCE is three times API_REQUEST_TIMEOUT (30000 against 10000).
     */
    public static final int TOTAL_TIME_SENTENCE = 30000;
    /**
     * Six consecutive codes, 101 through 106. Callers compare against them, so the values must
     * stay distinct.
     */
    public static final int API_CODE_101 = 101;
    public static final int API_CODE_102 = 102;
    public static final int API_CODE_103 = 103;
    public static final int API_CODE_104 = 104;
    public static final int API_CODE_105 = 105;
    public static final int API_CODE_106 = 106;
    public static final int API_REQUEST_TIMEOUT = 10000;
}
