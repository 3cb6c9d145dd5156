/*
 * Wraps each server endpoint the app calls in one method. Each method builds the request
 * parameters, constructs an anonymous OkHttpService subclass and turns the reply into model
 * objects through ParseJsonUtils. Nothing else is called on the service object, so construction
 * alone is relied on to start the call. The result reaches the caller later through
 * OnGetApiDataListener.onGetApiData, together with the caller's requestCode, so one listener can
 * tell several pending calls apart. Most failures open a DialogErrorAbs whose Retry calls the same
 * method again with the same arguments and whose Cancel casts the Context to Activity and finishes
 * it. The class has no fields; the only shared state is the profile, ads and settings kept on
 * UILApplication, the course lists cached in SharePreference and the token stored through
 * CommonUtils.
 */
package com.torradex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.torradex.activities.app.UILApplication;
import com.torradex.models.Advance;
import com.torradex.models.BaseResponse;
import com.torradex.models.BasicSubject;
import com.torradex.models.Category;
import com.torradex.models.Conversation;
import com.torradex.models.DetailUserInfo;
import com.torradex.models.ListenPreview;
import com.torradex.models.OverViewSubject;
import com.torradex.models.Speaking;
import com.torradex.models.Subtitles;
import com.torradex.models.Vocabulary;
import com.torradex.models.ads.CustomAds;
import com.torradex.models.ads.ShareFb;
import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.models.gammar.Grammar;
import com.torradex.models.home.Home;
import com.torradex.models.home.Profile;
import com.torradex.models.learnplay.DataLearnPlay;
import com.torradex.models.learnplay.LearnPlay;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.LessonDetail;
import com.torradex.models.lesson.ResultTest;
import com.torradex.models.lesson.Skill;
import com.torradex.models.payment.Bank;
import com.torradex.models.payment.Billing;
import com.torradex.models.payment.Billing2;
import com.torradex.models.profile.UserInfo;
import com.torradex.models.question.GrammarQuestion;
import com.torradex.models.question.LearnPlayQuestion;
import com.torradex.models.question.ListenQuestion;
import com.torradex.models.question.ReadQuestion;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.models.read.Read;
import com.torradex.models.stringee.TeacherDetails;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicEntity;
import com.torradex.models.toeic.ToeicExamRoom;
import com.torradex.models.toeic.ToeicExamSpecialized;
import com.torradex.models.toeic.ToeicModel;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.utils.DialogUtils.DialogErrorAbs;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.OkHttpService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiProcessUtils {

    /**
     * Sends the given player id to the device registration endpoint as "player_id". A null id
     * returns before any request is built. Both callbacks are empty, so the caller never learns
     * whether registration worked, and a failure is neither reported nor retried.
     */
    public void postPlayId(Context context, String playerId) {
        if (playerId == null) {
            return;
        }

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("player_id", playerId);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "device/register", paramsMaps,
                false) {
            @Override
            public void onResponseApi(Call call, String response) {

            }

            @Override
            public void onFailureApi(Call call, Exception e) {

            }
        };
    }

    /**
     * Fetches the environment setting with no parameters and hands the int from parseEnviroment
     * straight to the listener, which must be non-null because it is not checked. On a network
     * failure a dialog offers Retry or Cancel. The cast to Activity happens only inside Cancel, so
     * a Context that is not an Activity is accepted here and throws only when the user presses
     * Cancel.
     */
    public void getEnviroment(Context context, OnGetApiDataListener listener, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "environment", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        // Retry has no limit: each press starts a fresh request through this same
                        // method, and if that request fails too, a new dialog appears, so the user
                        // can keep retrying for as long as the network stays down.
                        getEnviroment(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                // The parsed int goes to the listener as it is; this method gives no meaning of
                // its own to any of its values.
                int check = ParseJsonUtils.parseEnviroment(context, response);
                listener.onGetApiData(check, requestCode);
            }
        };
    }

    /**
     * Signs in with an email and a password, sent as the form fields "credential" and "password".
     * The string from parseLogIn goes to the listener unchecked, so the listener decides what
     * counts as success. loginByPhone posts to this same endpoint but sends "phone_number" in
     * place of "credential".
     */
    public void loginByEmail(Context context, OnGetApiDataListener listener, final String email, final String password,
                             int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("credential", email);
        paramsMaps.put("password", password);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/login", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        // Retry reuses the captured email and password, so the user does not have
                        // to type them again after a network error.
                        loginByEmail(context, listener, email, password, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseLogIn(context, response);
                listener.onGetApiData(result, requestCode);
            }
        };
    }

    /**
     * Exchanges a Google access token at "auth/google". The reply goes through the same parseLogIn
     * as the email and Facebook logins, so all three give the listener the same kind of string and
     * it can handle them alike.
     */
    public void loginGoogle(Context context, OnGetApiDataListener listener, String accessToken, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("access_token", accessToken);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/google", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        loginGoogle(context, listener, accessToken, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseLogIn(context, response);
                listener.onGetApiData(result, requestCode);
            }
        };
    }

    /**
     * Same flow as loginGoogle, but the token is posted to "auth/facebook". The form key is
     * "access_token" in both, so only the path tells the server which provider issued the token.
     */
    public void loginFacebook(Context context, OnGetApiDataListener listener, String fbToken, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("access_token", fbToken);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/facebook", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        loginFacebook(context, listener, fbToken, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseLogIn(context, response);
                listener.onGetApiData(result, requestCode);
            }
        };
    }

    /**
     * Posts to the logout endpoint and gives the listener true once any reply arrives. The reply
     * body is never parsed, so every reply that reaches onResponseApi produces true. This is one
     * of the methods that accepts a null listener.
     */
    public void logout(Context context, OnGetApiDataListener listener, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("", "");

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/logout", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        logout(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                if (listener != null) {
                    listener.onGetApiData(true, requestCode);
                }
            }
        };
    }

    /**
     * Sends the email to the forgot-password endpoint. It passes true in the last OkHttpService
     * argument, the slot that getProfile fills from its isShowProgress flag. There is no listener,
     * so the caller gets no result; anything the user sees after a reply comes from
     * parseForgotPassword.
     */
    public void forgotPassword(Context context, final String email) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("email", email);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/forgot-password", paramsMaps,
                true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        forgotPassword(context, email);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                // Whatever parseForgotPassword returns is discarded here.
                ParseJsonUtils.parseForgotPassword(context, response);
            }
        };
    }

    /**
     * Creates an account from the name, email, phone, password and app token, sent as "fullname",
     * "email", "telephone", "password" and "token_application". The listener gets the string from
     * parseRegister and must be non-null. Retry resubmits the identical form with the same
     * captured values.
     */
    public void register(Context context, OnGetApiDataListener listener, int requestCode, final String name,
                         final String email, String phone, final String pass, String tokenApp) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("fullname", name);
        paramsMaps.put("email", email);
        paramsMaps.put("telephone", phone);
        paramsMaps.put("password", pass);
        paramsMaps.put("token_application", tokenApp);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/register", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        register(context, listener, requestCode, name, email, phone, pass, tokenApp);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseRegister(context, response);
                listener.onGetApiData(result, requestCode);
            }
        };
    }

    /**
     * Creates an anonymous account tied to deviceId at "auth/anonymous". The reply is parsed by
     * parseRegister, as for a normal registration, so the listener gets the same kind of string
     * from both.
     */
    public void registerGuest(Context context, OnGetApiDataListener listener, String deviceId, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("device_id", deviceId);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/anonymous", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        registerGuest(context, listener, deviceId, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseRegister(context, response);
                listener.onGetApiData(result, requestCode);
            }
        };
    }

    /**
     * Loads the signed-in user's profile. When parseProfile returns an object, the method stores
     * it on UILApplication, copies the language's localized id there as well, and only then
     * reports true. A null parse result ends the call silently: the stored profile stays as it was
     * and the listener is never called, so the caller never hears back. The Profile's language
     * must be non-null, because getLanguage() is dereferenced without a check.
     */
    public void getProfile(Context context, OnGetApiDataListener listener, int requestCode, boolean isShowProgress) {
        // The application object is taken before the request starts, so the callback can write the
        // profile without looking it up again.
        final UILApplication mApp = (UILApplication) context.getApplicationContext();

        HashMap<String, String> paramsMaps = new HashMap<>();

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "profile", paramsMaps, isShowProgress) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getProfile(context, listener, requestCode, isShowProgress);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Profile mEntity = ParseJsonUtils.parseProfile(context, response);
                // Both writes to the application happen before the listener is called, so a
                // listener reading the profile or the localized id already sees the new values.
                if (mEntity != null) {
                    mApp.setProfile(mEntity);
                    ((UILApplication) context.getApplicationContext()).setLocalizedId(mEntity.getLanguage().getLocalizedId());
                    if (listener != null) {
                        listener.onGetApiData(true, requestCode);
                    }
                }
            }
        };
    }

    /**
     * Profile loader for callers that want a numeric code instead of dialogs: a network failure
     * gives -1, a parsed profile gives 1 and a null parse result gives 0. Unlike getProfile, the
     * parse result goes to setProfile even when it is null, and the localized id is not updated.
     */
    public void getProfile2(Context context, OnGetApiDataListener listener, int requestCode) {
        HashMap<String, String> paramsMaps = new HashMap<>();
        final UILApplication mApp = (UILApplication) context.getApplicationContext();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "profile", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (listener != null) {
                    // A failure never opens a dialog here; -1 is the caller's only signal, and it
                    // is kept apart from the 0 of a reply that could not be parsed.
                    listener.onGetApiData(-1, requestCode);
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Profile mEntity = ParseJsonUtils.parseProfile(context, response);
                mApp.setProfile(mEntity);
                if (listener != null) {
                    if (mEntity != null) {
                        listener.onGetApiData(1, requestCode);
                    } else {
                        listener.onGetApiData(0, requestCode);
                    }
                }
            }
        };
    }

    /**
     * Fetches the Facebook share settings from the ads endpoint, chosen by driver_id "facebook",
     * and hands the parsed ShareFb to the application object. A failed request is ignored, so
     * whatever the application held before stays in place.
     */
    public void getShareFb(Context context) {
        final UILApplication mApp = (UILApplication) context.getApplicationContext();
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("driver_id", "facebook");
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "ads/get", paramsMaps, false) {

            @Override
            public void onResponseApi(Call call, String response) {
                ShareFb mdata = ParseJsonUtils.parseShareFb(response);
                mApp.setShareFb(mdata);
            }

            @Override
            public void onFailureApi(Call call, Exception e) {

            }
        };
    }

    /**
     * Uses the same ads endpoint as getShareFb, but with driver_id "direct". Whatever parseAds
     * returns replaces the application's CustomAds on every reply.
     */
    public void getAds(Context context) {
        final UILApplication mApp = (UILApplication) context.getApplicationContext();
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("driver_id", "direct");
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "ads/get", paramsMaps, false) {

            @Override
            public void onResponseApi(Call call, String response) {
                CustomAds customAds = ParseJsonUtils.parseAds(response);
                mApp.setCustomAds(customAds);
            }

            @Override
            public void onFailureApi(Call call, Exception e) {

            }
        };
    }

    /**
     * Lists the learn-play categories for typeId. The failure handler is empty, so on a network
     * error the listener is never called and no dialog appears; the caller must not depend on a
     * callback arriving.
     */
    public void getLearnPlayCategory(Context context, OnGetApiDataListener listener, int requestCode, String typeId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("type_id", typeId);

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "learn-play/category", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
            }

            @Override
            public void onResponseApi(Call call, String response) {
                // The parsed list goes to the listener whatever its size, so an empty category
                // list still produces a callback.
                ArrayList<Category> categories = ParseJsonUtils.parseCategories(context, response);
                if (listener != null) {
                    listener.onGetApiData(categories, requestCode);
                }
            }
        };

    }

    /**
     * Fetches one page of learn-play items, filtered by any mix of type, category and the special
     * flag. The list is wrapped in DataLearnPlay together with typeId, categoryId and special, so
     * the receiver gets back the filter values that produced the page.
     */
    public void getLearnPlayData(OnGetApiDataListener listener, Context context, int requestCode, String typeId,
                                 String categoryId, boolean special, int page) {
        Map<String, String> paramsMaps = new HashMap<>();

        // A null typeId leaves the filter out of the query instead of sending it.
        if (typeId != null) {
            paramsMaps.put("type_id", typeId);
        }

        // The category filter is dropped when categoryId is the four-letter text "null", not a
        // null reference. categoryId itself must be non-null, because equals is called on it.
        if (!categoryId.equals("null")) {
            paramsMaps.put("category_id", categoryId);
        }

        // Only true is ever sent, as the text "true"; when special is false the key is left out
        // rather than sent as "false".
        if (special) {
            paramsMaps.put("special", String.valueOf(special));
        }
        // The page is always sent, as decimal text; for example page 3 goes out as "3".
        paramsMaps.put("page", String.valueOf(page));

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "learn-play/", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        // Retry requests again only when the failed call was for the first page.
                        // For page 2 or later, pressing Retry starts nothing, and the listener is
                        // never called for that page.
                        if (page == 1) {
                            getLearnPlayData(listener, context, requestCode, typeId, categoryId, special, page);
                        }
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                // The same typeId, categoryId and special values that built the query are packed
                // into the result, so the receiver can match each page to its filter.
                ArrayList<LearnPlay> mList = ParseJsonUtils.parseLearnPlay(context, response);
                DataLearnPlay data = new DataLearnPlay(mList, typeId, categoryId, special);
                if (listener != null) {
                    listener.onGetApiData(data, requestCode);
                }
            }
        };
    }

    /**
     * Loads the detail of one item. typeId is placed inside the path: for example typeId "abc" and
     * newsId 42 request "learn-play/abc/detail" with id "42". The same typeId is also passed to
     * parseLessonDetail, so the parse depends on it as well.
     */
    public void getLessonDetail(Context context, OnGetApiDataListener listener, int requestCode, final String typeId,
                                final int newsId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", String.valueOf(newsId));

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "learn-play/" + typeId + "/detail",
                paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getLessonDetail(context, listener, requestCode, typeId, newsId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                LessonDetail lessonDetail = ParseJsonUtils.parseLessonDetail(context, typeId, response);
                if (listener != null) {
                    listener.onGetApiData(lessonDetail, requestCode);
                }
            }
        };
    }

    /**
     * Loads the subtitle lines for one item. String.valueOf returns a String argument unchanged,
     * and turns a null newsId into the text "null" instead of throwing.
     */
    public void getSubtitle(Context context, OnGetApiDataListener listener, int requestCode, final String newsId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", String.valueOf(newsId));

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "learn-play/subtitle", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getSubtitle(context, listener, requestCode, newsId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Subtitles> subtitles = ParseJsonUtils.parseSubtitle(context, response);
                if (listener != null) {
                    listener.onGetApiData(subtitles, requestCode);
                }
            }
        };
    }

    /**
     * Fetches subtitles from a fixed absolute address instead of a path under Constants.HOST. It
     * sends no parameters and parses the reply with parseTestSubtitle rather than parseSubtitle,
     * but otherwise follows the usual retry flow.
     */
    public void getTestSubtitle(Context context, OnGetApiDataListener listener, int requestCode) {
        HashMap<String, String> paramsMaps = new HashMap<>();

        new OkHttpService(OkHttpService.Method.GET, context, "https://jsonblob.com/api/7dde17bf-f634-11e9-b5da-8921121bfcf5", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getTestSubtitle(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Subtitles> subtitles = ParseJsonUtils.parseTestSubtitle(context, response);
                if (listener != null) {
                    listener.onGetApiData(subtitles, requestCode);
                }
            }
        };
    }

    /**
     * Loads one reading text by its post id and passes the parsed Read object on, including when
     * the parser returns null.
     */
    public void getReading(Context context, OnGetApiDataListener listener, int requestCode, final String postId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", postId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/reading", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getReading(context, listener, requestCode, postId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Read mData = ParseJsonUtils.parseReading(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * Loads a grammar lesson from the "v1.1/" versioned path. The practice questions for the same
     * id come from getGrammarPractice, which uses a path with no version segment.
     */
    public void getGrammar(Context context, OnGetApiDataListener listener, int requestCode, final String postId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", postId);

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.1/specialized/grammar", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getGrammar(context, listener, requestCode, postId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Grammar mData = ParseJsonUtils.parseGrammar(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * Loads the grammar practice questions as GrammarQuestion objects; savePraciceGrammar later
     * posts the answers to these questions.
     */
    public void getGrammarPractice(Context context, OnGetApiDataListener listener, int requestCode, final String postId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", postId);

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/grammar/question", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getGrammarPractice(context, listener, requestCode, postId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<GrammarQuestion> mData = ParseJsonUtils.parseGrammarQuestion(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * Loads the listening questions for a learn-play item as LearnPlayQuestion objects, parsed by
     * parseQuestion.
     */
    public void getPractice(Context context, OnGetApiDataListener listener, int requestCode, final String newsId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", newsId);

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "learn-play/question/listen",
                paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getPractice(context, listener, requestCode, newsId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<LearnPlayQuestion> questions = ParseJsonUtils.parseQuestion(context, response);
                if (listener != null) {
                    listener.onGetApiData(questions, requestCode);
                }
            }
        };
    }

    /**
     * Loads the new-word list for a post. The parser returns ArrayList<Object>, so the entries may
     * be of mixed types and the receiver must check each one.
     */
    public void getNewWord(Context context, OnGetApiDataListener listener, int requestCode, String postId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", postId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "learn-play/vocabulary", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getNewWord(context, listener, requestCode, postId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Object> mList = ParseJsonUtils.parseNewWord(context, response);
                // The listener is called without a null check, so this method requires one.
                listener.onGetApiData(mList, requestCode);
            }
        };
    }

    /**
     * Requests vocabulary questions for postId, limited to the words in listVocal. The word ids
     * are joined with commas; for example ids 7, 9 and 12 give "7,9,12". An empty list gives an
     * empty "ids" value, and a null list throws before any request is built.
     */
    public void getVocabularyPractice(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                      ArrayList<Vocabulary> listVocal) {
        Map<String, String> paramsMaps = new HashMap<>();
        String ids = "";
        // Every id except the last is followed by a comma, so the joined text never ends with a
        // separator.
        for (int i = 0; i < listVocal.size(); i++) {
            if (i != listVocal.size() - 1) {
                ids += listVocal.get(i).getId() + ",";
            } else {
                ids += listVocal.get(i).getId();
            }
        }
        // "id" names the lesson and "ids" the chosen words; both go in the same form post.
        paramsMaps.put("id", postId);
        paramsMaps.put("ids", ids);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "learn-play/question/vocabulary",
                paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getVocabularyPractice(context, listener, requestCode, postId, listVocal);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<VocabularyQuestion> mListQuestion = ParseJsonUtils.parseVocabularyQuestion(context, response);
                if (listener != null) {
                    listener.onGetApiData(mListQuestion, requestCode);
                }
            }
        };
    }

    /**
     * Joins the ids in the same way as getVocabularyPractice, but for the user's own words: only
     * "ids" is sent, to "v1.1/my-voca/question", and the reply is parsed by parseMyVocalQuestion.
     */
    public void getMyVocalPractice(Context context, OnGetApiDataListener listener, int requestCode,
                                   ArrayList<Vocabulary> listVocal) {
        Map<String, String> paramsMaps = new HashMap<>();
        String ids = "";
        for (int i = 0; i < listVocal.size(); i++) {
            if (i != listVocal.size() - 1) {
                ids += listVocal.get(i).getId() + ",";
            } else {
                ids += listVocal.get(i).getId();
            }
        }
        paramsMaps.put("ids", ids);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "v1.1/my-voca/question", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getMyVocalPractice(context, listener, requestCode, listVocal);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<VocabularyQuestion> mListQuestion = ParseJsonUtils.parseMyVocalQuestion(context, response);
                if (listener != null) {
                    listener.onGetApiData(mListQuestion, requestCode);
                }
            }
        };
    }

    /**
     * Specialized-course version of the vocabulary practice request. It posts "id" and the
     * comma-joined "ids" to "v1.1/specialized/question/vocabulary" and parses the reply with
     * parseAdvanceVocalQuestion.
     */
    public void getAdvanceVocalPractice(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                        ArrayList<Vocabulary> listVocal) {
        Map<String, String> paramsMaps = new HashMap<>();
        String ids = "";
        for (int i = 0; i < listVocal.size(); i++) {
            if (i != listVocal.size() - 1) {
                ids += listVocal.get(i).getId() + ",";
            } else {
                ids += listVocal.get(i).getId();
            }
        }
        paramsMaps.put("id", postId);
        paramsMaps.put("ids", ids);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "v1.1/specialized/question/vocabulary",
                paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getAdvanceVocalPractice(context, listener, requestCode, postId, listVocal);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<VocabularyQuestion> mListQuestion = ParseJsonUtils.parseAdvanceVocalQuestion(context,
                        response);
                if (listener != null) {
                    listener.onGetApiData(mListQuestion, requestCode);
                }
            }
        };
    }

    /**
     * Looks up one dictionary entry by its numeric id. A null parse result is dropped, so in that
     * case the listener hears nothing. translateVocabulary calls the same endpoint, but by word
     * instead of id.
     */
    public void getVocalDetails(Context context, OnGetApiDataListener listener, int requestCode, final int id) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", String.valueOf(id));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "dictionary/detail", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getVocalDetails(context, listener, requestCode, id);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Vocabulary vocabulary = ParseJsonUtils.parseTranslateVocabulary(context, response);
                if (listener != null && vocabulary != null) {
                    listener.onGetApiData(vocabulary, requestCode);
                }
            }
        };
    }

    /**
     * Looks up a word by its spelling on the dictionary detail endpoint. It passes true in the
     * last OkHttpService slot, where getVocalDetails passes false. As in getVocalDetails, a null
     * Vocabulary is never passed on.
     */
    public void translateVocabulary(Context context, OnGetApiDataListener listener, int requestCode,
                                    final String word) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("word", word);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "dictionary/detail", paramsMaps,
                true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        translateVocabulary(context, listener, requestCode, word);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Vocabulary vocabulary = ParseJsonUtils.parseTranslateVocabulary(context, response);
                if (listener != null && vocabulary != null) {
                    listener.onGetApiData(vocabulary, requestCode);
                }
            }
        };
    }

    /**
     * Adds a word to the user's list for a learn-play item, sending its id, dictionary id, kind
     * and meaning. The listener is called only when parseCommonForm returns true, so a rejected
     * request produces no callback at all, and callers should not wait for a false.
     */
    public void addMyWord(Context context, OnGetApiDataListener listener, int requestCode, String id,
                          String dictionaryId, String kindOf, String meaning) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", id);
        paramsMaps.put("dictionary_id", dictionaryId);
        paramsMaps.put("kind_of", kindOf);
        paramsMaps.put("meaning", meaning);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "learn-play/vocabulary/add", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        addMyWord(context, listener, requestCode, id, dictionaryId, kindOf, meaning);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseCommonForm(context, response, true);
                if (listener != null && check) {
                    listener.onGetApiData(check, requestCode);
                }
            }
        };
    }

    /**
     * Same as addMyWord with the same four form fields, but posted to the specialized vocabulary
     * endpoint. The listener likewise hears only a true result.
     */
    public void addAdvanceWord(Context context, OnGetApiDataListener listener, int requestCode, String id,
                               String dictionaryId, String kindOf, String meaning) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", id);
        paramsMaps.put("dictionary_id", dictionaryId);
        paramsMaps.put("kind_of", kindOf);
        paramsMaps.put("meaning", meaning);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "specialized/vocabulary/add",
                paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        addAdvanceWord(context, listener, requestCode, id, dictionaryId, kindOf, meaning);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseCommonForm(context, response, true);
                if (listener != null && check) {
                    listener.onGetApiData(check, requestCode);
                }
            }
        };
    }

    /**
     * Uploads the stored words as one JSON body, {"datas":[...]}, where each item carries
     * dictionary_id, kind_of, meaning and type_id. Any exception while the body is built,
     * including one from a null dataVocal, is swallowed, so nothing is sent and the listener is
     * not called.
     */
    public void syncUserVocal(Context context, OnGetApiDataListener listener, int requestCode,
                              ArrayList<Dictionary> dataVocal) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Dictionary dictionary : dataVocal) {
                JSONObject items = new JSONObject();
                items.put("dictionary_id", dictionary.getId());
                items.put("kind_of", dictionary.getKindOf());
                items.put("meaning", dictionary.getMeaning());
                int istatus;
                // type_id is 1 only when the status is exactly 1; every other status, for example
                // 0 or 2, is sent as 0.
                if (dictionary.getStatus() == 1) {
                    istatus = 1;
                } else {
                    istatus = 0;
                }
                items.put("type_id", istatus);

                jsonArray.put(items);
            }
            // The array sits under "datas", not the "data" key that the answer-saving methods use.
            jsonObject.put("datas", jsonArray);

            // This constructor takes a JSONObject in place of a parameter map; the methods that
            // send nested arrays use this form.
            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "dictionary/sync", jsonObject,
                    false) {

                @Override
                public void onResponseApi(Call call, String response) {
                    // The verdict goes to the listener whether it is true or false, unlike
                    // addMyWord, which hides a false.
                    boolean check = ParseJsonUtils.parseCommonForm(context, response, false);
                    if (listener != null) {
                        listener.onGetApiData(check, requestCode);
                    }
                }

                // A network failure is silent here: no dialog and no listener call, so the caller
                // cannot tell a failed sync from one that is still running.
                @Override
                public void onFailureApi(Call call, Exception e) {

                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Sends a JSON object built by the caller, unchanged, to the progress log endpoint and reports
     * the verdict from parseCommonForm. The shape of the body is entirely up to the caller, and a
     * network failure is silent.
     */
    public void postUserPercent(Context context, OnGetApiDataListener listener, int requestCode,
                                JSONObject jsonObject) {
        try {
            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "v1.1/sync/process/log", jsonObject,
                    false) {
                @Override
                public void onResponseApi(Call call, String response) {
                    boolean check = ParseJsonUtils.parseCommonForm(context, response, false);
                    if (listener != null) {
                        listener.onGetApiData(check, requestCode);
                    }
                }

                @Override
                public void onFailureApi(Call call, Exception e) {

                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Calls the statistics endpoint and reports true whenever a reply arrives, without reading the
     * body. getUserInfo calls the same path and does parse the reply.
     */
    public void getUserPercent(Context context, OnGetApiDataListener listener, int requestCode) {
        HashMap<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/profile/statistic", paramsMaps,
                false) {

            @Override
            public void onResponseApi(Call call, String response) {
                if (listener != null) {
                    listener.onGetApiData(true, requestCode);
                }
            }

            @Override
            public void onFailureApi(Call call, Exception e) {

            }
        };
    }

    /**
     * Fetches the user's word list with no filters or page number and parses it with
     * parseGetListMyVocal. getMyVocal calls the same path with filters and a different parser.
     * Failures are silent.
     */
    public void getListMyVocal(Context context, OnGetApiDataListener listener, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "user-voca", paramsMaps, false) {

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Dictionary> listWord = ParseJsonUtils.parseGetListMyVocal(response);
                if (listener != null) {
                    listener.onGetApiData(listWord, requestCode);
                }
            }

            @Override
            public void onFailureApi(Call call, Exception e) {

            }
        };
    }

    /**
     * Deletes the words whose ids are given in one string, sent as "ids". A network failure
     * reports false to the listener instead of opening a dialog. Neither callback checks the
     * listener for null, so one is required.
     */
    public void deleteWord(Context context, OnGetApiDataListener listener, int requestCode, String ids) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("ids", ids);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "user-voca/delete", paramsMaps,
                false) {

            @Override
            public void onFailureApi(Call call, Exception e) {
                listener.onGetApiData(false, requestCode);
            }

            @Override
            public void onResponseApi(Call call, String response) {
                // parseDeleteWord alone decides the reported result, so a reply that cannot be
                // read reports whatever that parser returns for it.
                boolean check = ParseJsonUtils.parseDeleteWord(response);
                listener.onGetApiData(check, requestCode);
            }

        };

    }

    /**
     * Fetches one page of the user's words with optional filters. A null filter argument leaves
     * that filter out of the query, while the page is always sent.
     */
    public void getMyVocal(Context context, OnGetApiDataListener listener, int requestCode, String underStand,
                           String startDate, String endDate, String order, int page) {

        Map<String, String> paramsMaps = new HashMap<>();

        // filter

        if (underStand != null) {
            paramsMaps.put("is_understand", underStand);
        }

        // The date range is all or nothing: if either bound is null, neither is sent, so a start
        // date given alone is dropped without notice.
        if (startDate != null && endDate != null) {
            paramsMaps.put("start_date", startDate);
            paramsMaps.put("end_date", endDate);
        }

        if (order != null) {
            paramsMaps.put("order", order);
        }

        // end filter
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "user-voca", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getMyVocal(context, listener, requestCode, underStand, startDate, endDate, order, page);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Object> mList = ParseJsonUtils.parseMyVocal(context, response);
                // There is no null check here, so a listener is required.
                listener.onGetApiData(mList, requestCode);
            }
        };

    }

    /**
     * Posts whether the user understood each word, as {"id": postId,
     * "data":[{"id":…,"is_understand":1 or 0}]}, to the learn-play result endpoint. A null postId
     * leaves "id" out of the body. Any reply, whatever it contains, reports true to the listener,
     * which must be non-null.
     */
    public void saveLearnPlayAnswer(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                    final String postId, final ArrayList<Vocabulary> listVocal) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Vocabulary voc : listVocal) {
                JSONObject items = new JSONObject();
                items.put("id", voc.getId());
                // Understanding is sent as 1 or 0, not as a JSON boolean; saveAnswerSentence sends
                // a boolean under the same field name.
                items.put("is_understand", voc.isUnderStand() ? 1 : 0);
                jsonArray.put(items);
            }

            if (postId != null) {
                jsonObject.put("id", postId);
            }
            jsonObject.put("data", jsonArray);

            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "learn-play/question/vocabulary/result",
                    jsonObject, true) {

                @Override
                public void onResponseApi(Call call, String response) {
                    // The reply body is never inspected, so a rejection from the server also
                    // reaches the listener as true.
                    listener.onGetApiData(true, requestCode);
                }

                @Override
                public void onFailureApi(Call call, Exception e) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            // Retry rebuilds the whole body from the captured list, so any change
                            // to the list's elements made in the meantime goes into the new
                            // request.
                            saveLearnPlayAnswer(context, listener, requestCode, postId, listVocal);
                        }
                    };
                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Builds the same body as saveLearnPlayAnswer but posts it to "my-voca/question/result", for
     * the user's own word list. It also reports true on any reply and needs a non-null listener.
     */
    public void saveMyVocalAnswer(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                  ArrayList<Vocabulary> listVocal) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Vocabulary voc : listVocal) {
                JSONObject items = new JSONObject();
                items.put("id", voc.getId());
                items.put("is_understand", voc.isUnderStand() ? 1 : 0);
                jsonArray.put(items);
            }

            if (postId != null) {
                jsonObject.put("id", postId);
            }
            jsonObject.put("data", jsonArray);

            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "my-voca/question/result", jsonObject,
                    true) {

                @Override
                public void onResponseApi(Call call, String response) {
                    listener.onGetApiData(true, requestCode);
                }

                @Override
                public void onFailureApi(Call call, Exception e) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            saveMyVocalAnswer(context, listener, requestCode, postId, listVocal);
                        }
                    };
                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Builds the same body again, this time for specialized courses, posted to
     * "specialized/question/vocabulary/save". The reply is likewise ignored beyond reporting true.
     */
    public void saveAnswerVocabulary(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                     ArrayList<Vocabulary> listVocal) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Vocabulary voc : listVocal) {
                JSONObject items = new JSONObject();
                items.put("id", voc.getId());
                items.put("is_understand", voc.isUnderStand() ? 1 : 0);
                jsonArray.put(items);
            }

            if (postId != null) {
                jsonObject.put("id", postId);
            }
            jsonObject.put("data", jsonArray);

            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "specialized/question/vocabulary/save",
                    jsonObject, true) {

                @Override
                public void onResponseApi(Call call, String response) {
                    listener.onGetApiData(true, requestCode);
                }

                @Override
                public void onFailureApi(Call call, Exception e) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            saveAnswerVocabulary(context, listener, requestCode, postId, listVocal);
                        }
                    };
                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Posts sentence-level listening results as {"listen_id": listenId, "data":[...]} and reports
     * the verdict from parseCommonForm. Unlike the vocabulary save methods, an exception while the
     * body is built is printed rather than silently swallowed.
     */
    public void saveAnswerSentence(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                   final int listenId, final ArrayList<ListenPreview> listPreview) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (ListenPreview preview : listPreview) {
                JSONObject items = new JSONObject();
                items.put("id", preview.getPreviewId());
                // Sent as a JSON boolean, not as 1 or 0.
                items.put("is_understand", preview.isUnderStand());
                jsonArray.put(items);
            }
            jsonObject.put("listen_id", listenId);
            jsonObject.put("data", jsonArray);

            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "v1.1/specialized/question/listen/result",
                    jsonObject, false) {
                @Override
                public void onResponseApi(Call call, String response) {
                    boolean check = ParseJsonUtils.parseCommonForm(context, response, false);
                    if (listener != null) {
                        listener.onGetApiData(check, requestCode);
                    }
                }

                @Override
                public void onFailureApi(Call call, Exception e) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            saveAnswerSentence(context, listener, requestCode, listenId, listPreview);
                        }
                    };
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts reading-practice results for id. Only correctly answered questions are included, so
     * every item's is_understand is true, and a run with no correct answer sends an empty array.
     * No listener is involved, so the caller is never told the outcome.
     */
    public void savePracticeRead(Context context, String id, ArrayList<ReadQuestion> data) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (ReadQuestion question : data) {
                // Wrong answers are left out entirely rather than sent as false;
                // savePraciceGrammar, by contrast, sends every question.
                if (question.isAnswerRight()) {
                    JSONObject items = new JSONObject();
                    items.put("question_id", question.getId());
                    items.put("is_understand", question.isAnswerRight());
                    jsonArray.put(items);
                }
            }
            jsonObject.put("id", id);
            jsonObject.put("data", jsonArray);

            new OkHttpService(OkHttpService.Method.POST, context,
                    Constants.HOST + "specialized/reading/question/result", jsonObject, false) {
                @Override
                public void onResponseApi(Call call, String response) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        int statusCode = jsonObject1.getInt("status_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailureApi(Call call, Exception e) {

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts grammar-practice results for every question, right or wrong, with is_understand set
     * from each question's isAnswerRight(). Exceptions while building and network failures are
     * both silent, and no caller is told the outcome.
     */
    public void savePraciceGrammar(Context context, String id, ArrayList<GrammarQuestion> listQuestion) {

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (GrammarQuestion question : listQuestion) {
                JSONObject items = new JSONObject();
                items.put("question_id", question.getId());
                items.put("is_understand", question.isAnswerRight());
                jsonArray.put(items);
            }
            jsonObject.put("id", id);
            jsonObject.put("data", jsonArray);

            new OkHttpService(OkHttpService.Method.POST, context,
                    Constants.HOST + "specialized/grammar/question/result", jsonObject, false) {
                @Override
                public void onResponseApi(Call call, String response) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        int statusCode = jsonObject1.getInt("status_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailureApi(Call call, Exception e) {

                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Saves a new phone number, sent as "telephone" to "profile/save", with true in the last
     * OkHttpService slot. The listener gets the verdict from parseCommonForm whether it is true or
     * false.
     */
    public void updatePhone(Context context, OnGetApiDataListener listener, int requestCode, String phone) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("telephone", phone);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "profile/save", paramsMaps, true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        updatePhone(context, listener, requestCode, phone);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseCommonForm(context, response, true);
                if (listener != null) {
                    listener.onGetApiData(check, requestCode);
                }
            }
        };
    }

    /**
     * Saves profile edits and then makes further requests. When parseSaveProfile succeeds, a
     * non-null avatarFile leads to saveImage, which ends in getProfile; without a file, getProfile
     * is called at once. The listener therefore gets false right after a rejected save, or true
     * only after the refreshed profile is stored; if that profile cannot be parsed, it hears
     * nothing.
     */
    public void saveProfile(final Context context, final OnGetApiDataListener listener, final int requestCode,
                            final String name, final String phone, final File avatarFile) {

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("name", name);
        paramsMaps.put("email", phone);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "profile/save", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        saveProfile(context, listener, requestCode, name, phone, avatarFile);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseSaveProfile(context, response);
                // The early return ends the sequence, so a rejected save is never followed by an
                // image upload or a profile refresh.
                if (!check) {
                    listener.onGetApiData(false, requestCode);
                    return;
                }
                if (avatarFile != null) {
                    saveImage(context, listener, requestCode, avatarFile);
                } else {
                    // The follow-up getProfile call passes false in its isShowProgress slot.
                    getProfile(context, listener, requestCode, false);
                }
            }
        };
    }

    /**
     * Uploads a profile picture. On success it refreshes the profile through getProfile, so the
     * stored Profile reflects the new avatar; on a rejected upload the listener gets false.
     */
    public void saveImage(final Context context, final OnGetApiDataListener listener, final int requestCode,
                          final File avatarFile) {
        // A raw Map is used because the value is a File, which a Map<String, String> could not
        // hold.
        Map paramsMaps = new HashMap<>();
        paramsMaps.put("image", avatarFile);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "profile/avatar2", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        saveImage(context, listener, requestCode, avatarFile);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseSaveProfile(context, response);
                if (!check) {
                    listener.onGetApiData(false, requestCode);
                    return;
                }
                getProfile(context, listener, requestCode, false);
            }
        };

    }

    /**
     * Records a saved state for a video. It sends the lesson's post id, the lesson's own id as
     * "video_id", typeId in lower case and status as text. The reply is ignored; only a network
     * failure produces anything visible, the usual retry dialog. lessonDetail and typeId must be
     * non-null.
     */
    public void saveVideo(final Context context, final LessonDetail lessonDetail, final String typeId,
                          final int status) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", lessonDetail.getPostId());
        // The type id is lowered before sending; for example "ABC" goes out as "abc", so callers
        // may pass it in any case.
        paramsMaps.put("type_id", typeId.toLowerCase());
        paramsMaps.put("video_id", lessonDetail.getId());
        paramsMaps.put("status", String.valueOf(status));

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "learn-play/saved", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        saveVideo(context, lessonDetail, typeId, status);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {

            }
        };
    }

    /**
     * Fetches one page of the user's saved items. status is never sent to the server; it is handed
     * only to parseDetailUserInfo, so whatever it selects is applied while the reply is parsed,
     * not by the query.
     */
    public void getDetailUserInfo(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                  final int status, final int page) {

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "learn-play/saved/list", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getDetailUserInfo(context, listener, requestCode, status, page);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<DetailUserInfo> mListData = ParseJsonUtils.parseDetailUserInfo(context, response, status);
                if (listener != null) {
                    listener.onGetApiData(mListData, requestCode);
                }

            }
        };
    }

    public void getAdvanceSubject(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                  final int advanceId, final int page) {
        Map<String, String> paramsMaps = new HashMap<>();

        // The area id goes out under "specialized_id", with the page number beside it.
        paramsMaps.put("specialized_id", String.valueOf(advanceId));
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/course", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getAdvanceSubject(context, listener, requestCode, advanceId, page);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<BasicSubject> mList = ParseJsonUtils.parseAdvanceSubject(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Fetches a page of middle-school courses and falls back to a stored copy when offline. A
     * non-empty reply is saved in SharePreference under "e-school/course_" plus the page, for
     * example "e-school/course_2" for page 2. On a network failure the stored text for that page
     * is parsed and delivered, and the error dialog appears only when nothing usable was stored.
     */
    public void getMiddleSchoolSubject(final Context context, final OnGetApiDataListener listener,
                                       final int requestCode, final int page) {

        String nameKey = "e-school/course" + "_" + page;
        final String keyBasicSubject = nameKey;
        final SharePreference sharePreference = new SharePreference(context);

        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "e-school/secondary/course", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                // The stored text is parsed exactly like a live reply, because the raw response,
                // not the parsed list, is what was saved.
                String data = sharePreference.getBasicSubject(keyBasicSubject);
                ArrayList<BasicSubject> mList = ParseJsonUtils.parseBasicSubject(context, data);
                // size() is called directly on the parse result, so this relies on
                // parseBasicSubject returning a list, possibly empty, even when nothing was stored
                // under the key.
                if (mList.size() > 0) {
                    if (listener != null) {
                        listener.onGetApiData(mList, requestCode);
                    }
                } else {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getMiddleSchoolSubject(context, listener, requestCode, page);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<BasicSubject> mList = ParseJsonUtils.parseBasicSubject(context, response);
                // An empty reply is not saved, so it cannot overwrite a list stored earlier, but
                // it is still passed to the listener.
                if (mList.size() > 0) {
                    sharePreference.saveBasicSubject(keyBasicSubject, response);
                }
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Same fetch with a stored fallback as getMiddleSchoolSubject, but against the high-school
     * course endpoint. Retry from its dialog calls this method again.
     */
    public void getHighSchoolSubject(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                     final int page) {
        String nameKey = "e-school/high/course" + "_" + page;

        final String keyBasicSubject = nameKey;
        final SharePreference sharePreference = new SharePreference(context);
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "e-school/high/course", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                String data = sharePreference.getBasicSubject(keyBasicSubject);
                ArrayList<BasicSubject> mList = ParseJsonUtils.parseBasicSubject(context, data);
                if (mList.size() > 0) {
                    if (listener != null) {
                        listener.onGetApiData(mList, requestCode);
                    }
                } else {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getHighSchoolSubject(context, listener, requestCode, page);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<BasicSubject> mList = ParseJsonUtils.parseBasicSubject(context, response);
                if (mList.size() > 0) {
                    sharePreference.saveBasicSubject(keyBasicSubject, response);
                }
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Fetches basic courses with a stored fallback. The key holds both typeId and page; for
     * example typeId 3 and page 2 give "basic/course_3_2", so each type and page keeps its own
     * stored copy.
     */
    public void getBasicSubject(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                final int typeId, final int page) {
        String nameKey = "basic/course" + "_" + typeId + "_" + page;
        final String keyBasicSubject = nameKey;
        final SharePreference sharePreference = new SharePreference(context);

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("type_id", String.valueOf(typeId));
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "basic/course", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                String data = sharePreference.getBasicSubject(keyBasicSubject);
                ArrayList<BasicSubject> mList = ParseJsonUtils.parseBasicSubject(context, data);
                if (mList.size() > 0) {
                    if (listener != null) {
                        listener.onGetApiData(mList, requestCode);
                    }
                } else {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getBasicSubject(context, listener, requestCode, typeId, page);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<BasicSubject> mList = ParseJsonUtils.parseBasicSubject(context, response);
                if (mList.size() > 0) {
                    sharePreference.saveBasicSubject(keyBasicSubject, response);
                }
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Loads the overview of one course. When isShowRetry is false a failure shows no dialog and
     * does not call the listener, so the caller hears nothing at all.
     */
    public void getOverViewSubject(Context context, OnGetApiDataListener listener, int requestCode,
                                   final int courseId, final boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("course_id", String.valueOf(courseId));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/course/detail", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getOverViewSubject(context, listener, requestCode, courseId, isShowRetry);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                OverViewSubject mData = ParseJsonUtils.parseOverViewSubject(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * Loads one page of lessons for an advanced course. The four lesson loaders differ only in
     * their paths: each delivers ArrayList<Lesson> from parseLesson and treats isShowRetry the
     * same way.
     */
    public void getAdvanceLesson(Context context, OnGetApiDataListener listener, int requestCode, int courseId,
                                 final int page, final boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("course_id", String.valueOf(courseId));
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/skill-advanced/post", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getAdvanceLesson(context, listener, requestCode, courseId, page, isShowRetry);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Lesson> mData = ParseJsonUtils.parseLesson(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * The basic-course lesson page loader, using "v1.2/basic/post".
     */
    public void getBasicLesson(Context context, OnGetApiDataListener listener, int requestCode, int courseId,
                               final int page, final boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("course_id", String.valueOf(courseId));
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/basic/post", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getBasicLesson(context, listener, requestCode, courseId, page, isShowRetry);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Lesson> mData = ParseJsonUtils.parseLesson(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * The specialized-course lesson page loader, using "v1.2/specialized/post".
     */
    public void getDepthLesson(Context context, OnGetApiDataListener listener, int requestCode, int courseId,
                               final int page, final boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("course_id", String.valueOf(courseId));
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/specialized/post", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getDepthLesson(context, listener, requestCode, courseId, page, isShowRetry);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Lesson> mData = ParseJsonUtils.parseLesson(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }

            }
        };
    }

    /**
     * The school lesson page loader, using "v1.2/e-school/high/post".
     */
    public void getSchoolLesson(Context context, OnGetApiDataListener listener, int requestCode, int courseId,
                                final int page, final boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("course_id", String.valueOf(courseId));

        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/e-school/high/post", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();

                        }

                        @Override
                        public void onRetryDialog() {
                            getSchoolLesson(context, listener, requestCode, courseId, page, isShowRetry);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Lesson> mData = ParseJsonUtils.parseLesson(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }

            }
        };
    }

    /**
     * Loads the words of a specialized post, optionally filtered by is_understand. It passes the
     * mixed ArrayList<Object> from parseAdvanceNewWord to a listener that must be non-null.
     */
    public void getAdvanceNewWord(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                  String isUnderStand) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("id", postId);
        if (isUnderStand != null) {
            paramsMaps.put("is_understand", isUnderStand);
        }
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.1/specialized/vocabulary", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getAdvanceNewWord(context, listener, requestCode, postId, isUnderStand);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Object> mEntityList = ParseJsonUtils.parseAdvanceNewWord(context, response);
                listener.onGetApiData(mEntityList, requestCode);
            }
        };
    }

    /**
     * Basic-course version of getAdvanceNewWord. It uses a different endpoint but the same parser,
     * so both methods deliver lists of the same shape.
     */
    public void getBasicNewWord(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                final String postId, final String isUnderStand) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("id", postId);
        if (isUnderStand != null) {
            paramsMaps.put("is_understand", isUnderStand);
        }
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "basic/vocabulary", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getBasicNewWord(context, listener, requestCode, postId, isUnderStand);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Object> mEntityList = ParseJsonUtils.parseAdvanceNewWord(context, response);
                listener.onGetApiData(mEntityList, requestCode);
            }
        };
    }

    /**
     * Loads the list of specialized areas with no parameters; its items can then be passed to
     * getAdvanceSubject as advanceId.
     */
    public void getAdvance(Context context, OnGetApiDataListener listener, int requestCode) {

        HashMap<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getAdvance(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Advance> mList = ParseJsonUtils.parseAdvance(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };

    }

    /**
     * Loads the home-screen sections as a list of Home objects and offers the usual retry dialog
     * on failure.
     */
    public void getHome(Context context, OnGetApiDataListener listener, int requestCode) {

        HashMap<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "home", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getHome(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Home> mList = ParseJsonUtils.parseHome(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Loads the subtitles of a specialized listening lesson, parsed by parseAdvanceListenSubtitle
     * rather than the learn-play subtitle parser. A null newsId is sent as the text "null".
     */
    public void getAdvanceListenSubtitles(Context context, OnGetApiDataListener listener, int requestCode,
                                          final String newsId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", String.valueOf(newsId));

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/listen", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getAdvanceListenSubtitles(context, listener, requestCode, newsId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Subtitles> subtitles = ParseJsonUtils.parseAdvanceListenSubtitle(context, response);
                if (listener != null) {
                    listener.onGetApiData(subtitles, requestCode);
                }
            }
        };
    }

    /**
     * Loads the sentence previews for a listening lesson, optionally filtered by is_understand, as
     * ListenPreview objects. saveAnswerSentence later posts understanding flags keyed by their
     * preview ids.
     */
    public void getListenPreview(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                 String isUnderStand) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", String.valueOf(postId));
        if (isUnderStand != null) {
            paramsMaps.put("is_understand", isUnderStand);
        }

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/listen/preview", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getListenPreview(context, listener, requestCode, postId, isUnderStand);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<ListenPreview> mList = ParseJsonUtils.parsePreviewListen(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Requests listening questions for a post and a set of sentences, posting "id" and "ids" as a
     * JSON body. mSentenceIds is sent exactly as passed, with no joining or checking. A
     * JSONException is only printed, and the request still goes out with whatever fields were
     * added.
     */
    public void getListenPractice(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                  String mSentenceIds) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", String.valueOf(postId)); //postId
            param.put("ids", mSentenceIds); //listPreviewId
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "v1.2/specialized/question/listen", param,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getListenPractice(context, listener, requestCode, postId, mSentenceIds);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<ListenQuestion> mList = ParseJsonUtils.parseListenPractice(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Loads reading-practice questions, optionally limited by is_understand; savePracticeRead
     * later posts results using these questions' ids.
     */
    public void getReadPractice(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                                String isUnderStand) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", String.valueOf(postId));
        if (isUnderStand != null) {
            paramsMaps.put("is_understand", isUnderStand);
        }

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/reading/question", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getReadPractice(context, listener, requestCode, postId, isUnderStand);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<ReadQuestion> mList = ParseJsonUtils.parseReadPractice(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Loads speaking-practice content for a post. parseAdvanceSpeakPractice takes no Context,
     * unlike most of the parsers used here.
     */
    public void getAdvanceSpeakPractice(Context context, OnGetApiDataListener listener, int requestCode,
                                        final String postId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", String.valueOf(postId));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/speaking", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getAdvanceSpeakPractice(context, listener, requestCode, postId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Speaking speaking = ParseJsonUtils.parseAdvanceSpeakPractice(response);
                if (listener != null) {
                    listener.onGetApiData(speaking, requestCode);
                }
            }
        };
    }

    /**
     * Searches for example sentences that use a word; parseSeeking returns them as a list of
     * Subtitles. A null word is sent as the text "null".
     */
    public void getSeeking(Context context, OnGetApiDataListener listener, int requestCode, String word) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("word", String.valueOf(word));

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "dictionary/example", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getSeeking(context, listener, requestCode, word);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Subtitles> mList = ParseJsonUtils.parseSeeking(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Loads the lines of a conversation simulation. With isShowRetry false, a failure leaves both
     * the screen and the listener untouched.
     */
    public void getConversation(Context context, OnGetApiDataListener listener, int requestCode, String id,
                                final boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", id);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/conversation-simulator", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getConversation(context, listener, requestCode, id, isShowRetry);
                        }
                    };
                }

            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Conversation> mList = ParseJsonUtils.parseConservationSimulator(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Posts the star score for each conversation line as {"id": id,
     * "datas":[{"simulator_id":…,"score":…}]} and reports the verdict from parseCommonForm. Every
     * Conversation must already hold a recognition result, because getRegconize() is dereferenced
     * without a check.
     */
    public void saveConversation(Context context, OnGetApiDataListener listener, int requestCode, String id,
                                 ArrayList<Conversation> list) {
        JSONObject param = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (Conversation conversation : list) {
                JSONObject item = new JSONObject();
                item.put("simulator_id", conversation.getId());
                item.put("score", conversation.getRegconize().getStar());
                jsonArray.put(item);
            }
            param.put("id", id);
            param.put("datas", jsonArray);
        } catch (JSONException e) {
            // Only a JSONException is caught here; the request is still sent, with whatever the
            // body held when the exception was thrown.
            e.printStackTrace();
        }

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "conversation-simulator/score", param,
                true) {

            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();

                    }

                    @Override
                    public void onRetryDialog() {
                        saveConversation(context, listener, requestCode, id, list);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean getResult = ParseJsonUtils.parseCommonForm(context, response, false);
                if (listener != null) {
                    listener.onGetApiData(getResult, requestCode);
                }
            }
        };
    }

    /**
     * Fetches the placement test for basic courses. The string from parseTestLesson goes to a
     * listener that must be non-null.
     */
    public void getTestLesson(Context context, OnGetApiDataListener listener, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "basic/post/initial", paramsMaps,
                true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getTestLesson(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseTestLesson(context, response);
                listener.onGetApiData(result, requestCode);
            }
        };
    }

    /**
     * Sends the test score as "score" and gets back a suggested course, parsed into ResultTest;
     * for example point 17 is sent as "17".
     */
    public void getResultTest(Context context, OnGetApiDataListener listener, int requestCode, int point) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("score", String.valueOf(point));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "basic/course/suggest", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getResultTest(context, listener, requestCode, point);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ResultTest mData = ParseJsonUtils.parseTestResult(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * Checks a lesson test for postId. The parse result is typed Object, so the receiver must
     * check which type it actually got.
     */
    public void getResultLessonTest(Context context, OnGetApiDataListener listener, int requestCode, String postId) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("id", postId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/post/test/check", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getResultLessonTest(context, listener, requestCode, postId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Object mData = ParseJsonUtils.parseTestLessonResult(context, response);
                if (listener != null) {
                    listener.onGetApiData(mData, requestCode);
                }
            }
        };
    }

    /**
     * Uploads learning time from SharePreference.getTime(), a string of two comma-separated
     * numbers. The first is divided by 1000 and sent as "date"; the second is divided by 60 and
     * sent as "total_minute". For example "5000,150" sends date 5 and total_minute 2. Any reply
     * reports true; failures are silent.
     */
    public void saveMinutes(final Context context, final OnGetApiDataListener listener, final int requestCode) {
        final SharePreference sharePreference = new SharePreference(context);

        // getTime() must contain a comma, or reading index 1 below throws. Text that is not a
        // number makes Long.valueOf or Integer.valueOf throw. Either way the exception comes
        // before any request is built.
        final String date = sharePreference.getTime().split(",")[0];
        final long timePush = Long.valueOf(date);
        final long dateTimePush = (timePush / 1000);
        final String timeSend = String.valueOf(dateTimePush);

        // minutes
        final String senconds = sharePreference.getTime().split(",")[1];
        final int seconds = Integer.valueOf(senconds);
        // Integer division drops the remainder, so 150 seconds count as 2 minutes and 59 seconds
        // as 0.
        final int minute = seconds / 60;

        Log.e("Statistics", "PushTimeServer  Date: " + timeSend + "   Senconds: " + senconds + "   Minutes: " + minute);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject timeObject = new JSONObject();
        try {

            // The divided value is read back as an int, so it must fit in one. A larger value
            // makes Integer.valueOf throw NumberFormatException, which the JSONException catch
            // does not handle.
            timeObject.put("date", Integer.valueOf(timeSend));
            timeObject.put("total_minute", minute);
            jsonArray.put(timeObject);

            jsonObject.put("datas", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "statistic/save", jsonObject, false) {

            @Override
            public void onResponseApi(Call call, String response) {
                if (listener != null) {
                    listener.onGetApiData(true, requestCode);
                }

            }

            @Override
            public void onFailureApi(Call call, Exception e) {
            }
        };
    }

    /**
     * Loads one page of teachers. The mixed ArrayList<Object> from parseTeacher goes to a listener
     * that must be non-null.
     */
    public void getTeacher(final Context context, final OnGetApiDataListener listener, final int requestCode,
                           final int page) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "teacher", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getTeacher(context, listener, requestCode, page);
                    }
                };

            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Object> mData = ParseJsonUtils.parseTeacher(context, response);
                listener.onGetApiData(mData, requestCode);

            }
        };
    }

    /**
     * Reports an in-app purchase to the server, sending the product id as "id" and the purchase
     * token as "token". A failed request gives the listener an empty string instead of opening a
     * dialog, so the caller handles failures in the same callback that receives the result of
     * parsePurchaseInfo.
     */
    public void uploadPurchaseInfo(final Context context, final OnGetApiDataListener listener,
                                   final int requestCode, String sku, String token) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("token", token);
        paramsMaps.put("id", sku);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "payment/android/purchase",
                paramsMaps, true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (listener != null) {
                    listener.onGetApiData("", requestCode);
                }

            }

            @Override
            public void onResponseApi(Call call, String response) {
                String data = ParseJsonUtils.parsePurchaseInfo(context, response);
                if (listener != null) {
                    listener.onGetApiData(data, requestCode);
                }

            }
        };
    }

    /**
     * Loads the packages on sale into one Billing object and offers the usual retry dialog on
     * failure.
     */
    public void getListBilling(Context context, OnGetApiDataListener listener, int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/payment/package", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getListBilling(context, listener, requestCode);
                    }
                };

            }

            @Override
            public void onResponseApi(Call call, String response) {
                Billing billing = ParseJsonUtils.parseListBilling(context, response);
                if (listener != null) {
                    listener.onGetApiData(billing, requestCode);
                }

            }
        };
    }

    /**
     * Loads the purchase details of one course into a Billing2 object.
     */
    public void getBasicDetails(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                final String courseId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("course_id", courseId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "basic/course/detail", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getBasicDetails(context, listener, requestCode, courseId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Billing2 billing2 = ParseJsonUtils.parseBasicDetails(context, response);
                if (listener != null) {
                    listener.onGetApiData(billing2, requestCode);
                }
            }
        };
    }

    /**
     * Requests a payment URL for a package by posting package_id and type_id. getBilling2Url uses
     * the same endpoint but identifies the purchase by course_id; both return the string from
     * parseBillingUrl.
     */
    public void getBillingUrl(final Context context, final OnGetApiDataListener listener, final int requestCode,
                              final int package_id, final String type_id) {

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("package_id", String.valueOf(package_id));
        paramsMaps.put("type_id", type_id);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "handover/multifactor", paramsMaps, true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getBillingUrl(context, listener, requestCode, package_id, type_id);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String getUrl = ParseJsonUtils.parseBillingUrl(context, response);
                if (listener != null) {
                    listener.onGetApiData(getUrl, requestCode);
                }
            }
        };
    }

    /**
     * Course-based version of getBillingUrl. It passes false in the last OkHttpService slot, where
     * getBillingUrl passes true.
     */
    public void getBilling2Url(final Context context, final OnGetApiDataListener listener, final int requestCode,
                               final String courseId, final String typeId) {

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("course_id", courseId);
        paramsMaps.put("type_id", typeId);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "handover/multifactor", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getBilling2Url(context, listener, requestCode, courseId, typeId);

                    }
                };

            }

            @Override
            public void onResponseApi(Call call, String response) {
                String getUrl = ParseJsonUtils.parseBillingUrl(context, response);
                if (listener != null) {
                    listener.onGetApiData(getUrl, requestCode);
                }
            }
        };
    }

    /**
     * Posts a code to the card-apply endpoint. The reply is judged by parseSaveProfile, the same
     * parser the profile save uses, and its boolean goes to the listener, true or false.
     */
    public void inputCode(final Context context, final OnGetApiDataListener listener, final int requestCode,
                          final String code) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("code", code);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "payment/card/apply", paramsMaps, false) {

            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        inputCode(context, listener, requestCode, code);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseSaveProfile(context, response);
                if (listener != null) {
                    listener.onGetApiData(check, requestCode);
                }

            }
        };
    }

    /**
     * Loads the user's statistics into UserInfo. A null parse result is dropped, and with
     * isShowRetry false a failure is silent too, so the listener only ever receives a non-null
     * UserInfo.
     */
    public void getUserInfo(Context context, OnGetApiDataListener listener, int requestCode,
                            final boolean isShowRetry) {
        HashMap<String, String> paramsMaps = new HashMap<>();

        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "v1.2/profile/statistic", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getUserInfo(context, listener, requestCode, isShowRetry);
                        }
                    };

                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                UserInfo userInfo = ParseJsonUtils.parseUserInfo(context, response);
                if (listener != null && userInfo != null) {
                    listener.onGetApiData(userInfo, requestCode);
                }
            }
        };
    }

    /**
     * Posts target_number and remind_level as a JSON body. On a reply, the listener gets the
     * verdict from parseCommonForm.
     */
    public void saveTarget(Context context, OnGetApiDataListener listener, int requestCode, int number,
                           String remind) {
        JSONObject param = new JSONObject();
        try {
            param.put("target_number", number);
            param.put("remind_level", remind);

            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "setting/save", param,
                    false) {

                @Override
                public void onFailureApi(Call call, Exception e) {
                    if (listener != null) {
                        listener.onGetApiData(false, requestCode);
                    }
                }

                @Override
                public void onResponseApi(Call call, String response) {
                    boolean getResult = ParseJsonUtils.parseCommonForm(context, response, false);
                    if (listener != null) {
                        listener.onGetApiData(getResult, requestCode);
                    }
                }

            };
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the skills of a post as Skill objects, with a retry dialog only when isShowRetry is
     * true.
     */
    public void getBasicSkill(Context context, OnGetApiDataListener listener, int requestCode, String postId,
                              boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", postId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "specialized/post/skills", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getBasicSkill(context, listener, requestCode, postId, isShowRetry);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Skill> mList = ParseJsonUtils.parseBasicSkill(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Loads the list of banks as Bank objects.
     */
    public void getBank(Context context, OnGetApiDataListener listener, int requestCode) {
        HashMap<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "payment/bank", paramsMaps, false) {

            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getBank(context, listener, requestCode);
                    }
                };

            }

            @Override
            public void onResponseApi(Call call, String response) {
                ArrayList<Bank> mList = ParseJsonUtils.parseGetBank(context, response);
                if (listener != null) {
                    listener.onGetApiData(mList, requestCode);
                }
            }
        };
    }

    /**
     * Checks an affiliate code for a package, with true in the last OkHttpService slot. The result
     * must be non-null, because equals is called on it. An empty result is not passed on, so the
     * listener hears only about a non-empty answer.
     */
    public void checkReferralCode(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                  final int packageId, final String referralCode) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("package_id", String.valueOf(packageId));
        paramsMaps.put("affiliate_code", referralCode);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "payment/bank/affiliate/code", paramsMaps, true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        checkReferralCode(context, listener, requestCode, packageId, referralCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseCheckReferralCode(context, response);
                if (listener != null && !result.equals("")) {
                    listener.onGetApiData(result, requestCode);
                }
            }
        };

    }

    /**
     * Submits the buyer's details for a package as a JSON body. referralCode must be non-null;
     * when it is empty, "affiliate_code" is left out of the body. The listener is called only when
     * parseCommonForm returns true.
     */
    public void sendInfoBuyCode(final Context context, final OnGetApiDataListener listener, final int requestCode,
                                final int packageId, final String name, final String address, final String phone,
                                final String referralCode) {
        JSONObject param = new JSONObject();
        try {
            param.put("package_id", packageId);
            param.put("fullname", name);
            param.put("address", address);
            param.put("telephone", phone);
            if (!referralCode.equals("")) {
                param.put("affiliate_code", referralCode);
            }
            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "payment/subcriber/save", param, true) {
                @Override
                public void onFailureApi(Call call, Exception e) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            sendInfoBuyCode(context, listener, requestCode, packageId, name, address, phone, referralCode);
                        }
                    };

                }

                @Override
                public void onResponseApi(Call call, String response) {
                    boolean getResult = ParseJsonUtils.parseCommonForm(context, response, true);
                    if (listener != null && getResult) {
                        listener.onGetApiData(getResult, requestCode);
                    }
                }

            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the user's favourite state for a teacher by sending teacher_id and state_id. The
     * listener hears only a true result; a false result produces no callback.
     */
    public void addTeacherFavorite(final Context context, final OnGetApiDataListener listener,
                                   final int requestCode, final String teacherId, final int stateId) {
        JSONObject param = new JSONObject();
        try {
            param.put("teacher_id", teacherId);
            param.put("state_id", stateId);

            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "user/teacher/favorite", param, false) {

                @Override
                public void onFailureApi(Call call, Exception e) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            addTeacherFavorite(context, listener, requestCode, teacherId, stateId);
                        }
                    };

                }

                @Override
                public void onResponseApi(Call call, String response) {
                    boolean getResult = ParseJsonUtils.parseCommonForm(context, response, true);
                    if (listener != null && getResult) {
                        listener.onGetApiData(getResult, requestCode);
                    }
                }

            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a rating and a comment for a call. This method takes an Activity, so Cancel can
     * finish it without a cast, and it is the one method here that moves the listener call onto
     * the UI thread itself, through runOnUiThread.
     */
    public void ratingTeacher(final Activity context, final OnGetApiDataListener listener, final int requestCode, final String callId, final String rate, final String comment) {
        JSONObject param = new JSONObject();
        try {
            param.put("call_id", callId);
            param.put("rate", rate);
            param.put("message", comment);
            new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "call/review/review", param, false) {
                @Override
                public void onFailureApi(Call call, Exception e) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            context.finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            ratingTeacher(context, listener, requestCode, callId, rate, comment);
                        }
                    };

                }

                @Override
                public void onResponseApi(Call call, String response) {
                    Log.e("TAG", response);
                    boolean check = ParseJsonUtils.parseRatingTeacher(response);
                    // The result is computed on the thread that runs the callback; only the
                    // listener call is posted to the UI thread.
                    context.runOnUiThread(() -> {
                        if (listener != null) {
                            listener.onGetApiData(check, requestCode);
                        }

                    });
                }

            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one teacher's details, with true in the last OkHttpService slot. A null TeacherDetails
     * is not passed on.
     */
    public void getTeacherDetails(final Context context, final OnGetApiDataListener listener,
                                  final int requestCode, final String teacherId) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("id", teacherId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "teacher/detail", paramsMaps, true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();

                    }

                    @Override
                    public void onRetryDialog() {
                        getTeacherDetails(context, listener, requestCode, teacherId);

                    }
                };

            }

            @Override
            public void onResponseApi(Call call, String response) {
                TeacherDetails details = ParseJsonUtils.parseTeacherDetails(context, response);
                if (listener != null && details != null) {
                    listener.onGetApiData(details, requestCode);
                }

            }
        };
    }

    /**
     * Phone-number login on the same "auth/login" endpoint as loginByEmail, with "phone_number" in
     * place of "credential" and true in the last OkHttpService slot. The listener must be
     * non-null.
     */
    public void loginByPhone(final Context context, final OnGetApiDataListener listener, final String phone, final String password, final int requestCode) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("phone_number", phone);
        paramsMaps.put("password", password);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/login", paramsMaps, true) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();

                    }

                    @Override
                    public void onRetryDialog() {
                        loginByPhone(context, listener, phone, password, requestCode);

                    }
                };

            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseLogIn(context, response);
                listener.onGetApiData(result, requestCode);


            }
        };
    }

    /**
     * Finishes a phone-number sign-up by posting the client token and the profile fields, then
     * parses the reply like a login. A non-empty result is saved with CommonUtils.saveAccessToken,
     * and the method then goes on like saveProfile: it uploads pathImage if one is given and then
     * calls getProfile. An empty result reports false.
     */
    public void registerByPhone(final Context context, final OnGetApiDataListener listener, final int requestCode, final String clientToken, final String fullName, final String email, final String password, final String token_application, final File pathImage) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("access_token", clientToken);
        paramsMaps.put("fullname", fullName);
        paramsMaps.put("email", email);
        paramsMaps.put("password", password);
        paramsMaps.put("token_application", token_application);

        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/accountkit/phone-number", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();

                    }

                    @Override
                    public void onRetryDialog() {
                        registerByPhone(context, listener, requestCode, clientToken, fullName, email, password, token_application, pathImage);

                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseLogIn(context, response);
                // The result must be non-null, because equals is called on it.
                if (!result.equals("")) {
                    // The token is saved before either follow-up request is created, so it is
                    // already stored when saveImage or getProfile starts.
                    CommonUtils.saveAccessToken(context, result);
                    if (pathImage != null) {
                        saveImage(context, listener, requestCode, pathImage);
                    } else {
                        getProfile(context, listener, requestCode, false);
                    }
                } else {
                    // The listener is called without a null check here.
                    listener.onGetApiData(false, requestCode);
                }
            }
        };
    }

    /**
     * Recovers a password using a client token and returns the string from parseForgotPass. Unlike
     * forgotPassword, which posts an email and has no listener, this method reports back.
     */
    public void forgotPass(final Context context, final OnGetApiDataListener listener, final int requestCode, final String clientToken) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("access_token", clientToken);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "auth/recover-password", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        forgotPass(context, listener, requestCode, clientToken);

                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                String result = ParseJsonUtils.parseForgotPass(context, response);
                if (listener != null) {
                    listener.onGetApiData(result, requestCode);
                }
            }
        };
    }

    /**
     * Changes the password from oldPass to newPass and reports the verdict from parseCommonForm,
     * true or false.
     */
    public void changePass(final Context context, final OnGetApiDataListener listener, final int requestCode, final String oldPass, final String newPass) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("old_password", oldPass);
        paramsMaps.put("new_password", newPass);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "change/password", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();

                    }

                    @Override
                    public void onRetryDialog() {
                        changePass(context, listener, requestCode, oldPass, newPass);

                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseCommonForm(context, response, true);
                if (listener != null) {
                    listener.onGetApiData(check, requestCode);
                }

            }
        };
    }

    /**
     * Posts the teacher id to "call/make" and reports the verdict from parseCommonForm as a
     * boolean, with the usual retry dialog on a network failure.
     */
    public void checkTeacherStatus(final Context context, final OnGetApiDataListener listener, final int requestCode, final String teacherId) {
        Map<String, String> paramsMaps = new HashMap<>();

        paramsMaps.put("id", teacherId);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "call/make", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();

                    }

                    @Override
                    public void onRetryDialog() {
                        checkTeacherStatus(context, listener, requestCode, teacherId);

                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                boolean check = ParseJsonUtils.parseCommonForm(context, response, true);
                if (listener != null) {
                    listener.onGetApiData(check, requestCode);
                }

            }
        };

    }

    /**
     * Loads the TOEIC list. The reply is unwrapped by hand: its "data" member is turned back into
     * text and handed to Gson as ArrayList<ToeicModel>.
     */
    public void getToeic(final Context context, final OnGetApiDataListener listener, int requestCode) {
        HashMap<String, String> hashMap = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "toeic", hashMap, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();

                    }

                    @Override
                    public void onRetryDialog() {
                        getToeic(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Object data = jsonObject.get("data");
                    // The anonymous TypeToken subclass keeps the generic element type at runtime;
                    // with a plain ArrayList class, Gson would fill the list with generic maps
                    // instead of ToeicModel objects.
                    Type listType = new TypeToken<ArrayList<ToeicModel>>() {
                    }.getType();
                    ArrayList<ToeicModel> toeicModels = new Gson().fromJson(data.toString(), listType);
                    if (listener != null) {
                        listener.onGetApiData(toeicModels, requestCode);
                    }
                } catch (JSONException e) {
                    // A reply without "data" throws JSONException here; it is printed and the
                    // listener is not called. Gson's own parse errors are unchecked, so this block
                    // does not catch them.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads a page of TOEIC posts and turns each ToeicExamSpecialized into a Lesson, so the
     * listener gets the same ArrayList<Lesson> shape as the other lesson loaders. With isShowRetry
     * false, failures are silent.
     */
    public void getToeicSpecialized(Context context, OnGetApiDataListener listener, int requestCode, int toeicId, final int page, final boolean isShowRetry) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("course_id", String.valueOf(toeicId));
        paramsMaps.put("page", String.valueOf(page));
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "toeic/post", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                if (isShowRetry) {
                    new DialogErrorAbs(context) {
                        @Override
                        public void onCancelDialog() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onRetryDialog() {
                            getToeicSpecialized(context, listener, requestCode, toeicId, page, isShowRetry);
                        }
                    };
                }
            }

            @Override
            public void onResponseApi(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Object data = jsonObject.get("data");
                    Type listType = new TypeToken<ArrayList<ToeicExamSpecialized>>() {
                    }.getType();
                    ArrayList<ToeicExamSpecialized> listExamSpecialized = new Gson().fromJson(data.toString(), listType);

                    ArrayList<Lesson> data1 = new ArrayList<>();
                    for (ToeicExamSpecialized examSpecialized : listExamSpecialized) {
                        Lesson lesson = new Lesson();
                        lesson.setPostId(examSpecialized.getPostId());
                        lesson.setRelativeTitle(examSpecialized.getRelativeTitle());
                        lesson.setTitle(examSpecialized.getTitle());
                        lesson.setImageUrl(examSpecialized.getImageUrl());
                        lesson.setParentPercent(examSpecialized.getTotalPercent());
                        lesson.setLocked(examSpecialized.isLock());
                        // Each converted lesson gets an empty, non-null skill list and is marked
                        // enabled, because the TOEIC reply provides neither; the lock state and
                        // total percent are copied from the exam record.
                        lesson.setSkills(new ArrayList<>());
                        lesson.setEnabled(true);
                        data1.add(lesson);
                    }
                    if (listener != null) {
                        listener.onGetApiData(data1, requestCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the questions of one TOEIC test. Unlike the other TOEIC calls, the whole reply is
     * mapped straight to ToeicEntity, without unwrapping "data".
     */
    public void getToeicQuestion(Context context, OnGetApiDataListener listener, int requestCode, String toeicId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", toeicId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "toeic/question", paramsMaps,
                false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getToeicQuestion(context, listener, requestCode, toeicId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                ToeicEntity toeicResult = new Gson().fromJson(response, ToeicEntity.class);
                if (listener != null) {
                    listener.onGetApiData(toeicResult, requestCode);
                }
            }
        };
    }

    /**
     * Loads the TOEIC courses for toeicId, sent as "specialized_id", and turns each ToeicExamRoom
     * into a BasicSubject, so the listener gets the same ArrayList<BasicSubject> shape as
     * getBasicSubject delivers.
     */
    public void getToeicCourse(final Context context, OnGetApiDataListener listener, int requestCode, String toeicId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("specialized_id", toeicId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "toeic/course", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getToeicCourse(context, listener, requestCode, toeicId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Object data = jsonObject.get("data");
                    Type listType = new TypeToken<ArrayList<ToeicExamRoom>>() {
                    }.getType();
                    ArrayList<ToeicExamRoom> resultConvenient = new Gson().fromJson(data.toString(), listType);

                    // convert to basic subjects
                    ArrayList<BasicSubject> data1 = new ArrayList<>();
                    for (ToeicExamRoom result : resultConvenient) {
                        // The arguments follow BasicSubject's constructor order: course id, title,
                        // url, image url, description. Swapping two String arguments would still
                        // compile but would put values in the wrong fields.
                        data1.add(new BasicSubject(result.getCourseId(), result.getTitle(), result.getUrl(), result.getImageUrl(), result.getDescription()));
                    }
                    if (listener != null) {
                        listener.onGetApiData(data1, requestCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Submits TOEIC answers together with the time left and a status, as {"id", "time_left",
     * "status", "datas":[{"question_id","choice"}]}. Questions without a last choice are skipped,
     * so a test with no answers sends an empty array. A network failure is silent; on a reply, the
     * whole body is mapped to BaseResponse for the listener.
     */
    public void answerToeicQuestion(Context context, OnGetApiDataListener listener, int requestCode, float time, String toeicId, ArrayList<Toeic> toeicArr, int typeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The US locale fixes '.' as the decimal separator; in a locale that uses ',',
            // Float.valueOf could not read back the formatted text.
            DecimalFormat form = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

            jsonObject.put("id", toeicId);
            // The time is rounded to at most two decimal places before it is sent; for example
            // 3.14159 becomes 3.14.
            jsonObject.put("time_left", Float.valueOf(form.format(time)));
            jsonObject.put("status", typeId);
            JSONArray jsonArray = new JSONArray();
            for (Toeic toeic : toeicArr) {
                for (ToeicQuestion question : toeic.getListQuestion()) {
                    // A question with no last selection counts as unanswered and is left out, not
                    // sent with an empty choice.
                    if (question.getLast() != null) {
                        JSONObject jsonObjectItems = new JSONObject();
                        jsonObjectItems.put("question_id", question.getQuestionId());
                        // The choice sent is the index of the question's last selection.
                        jsonObjectItems.put("choice", question.getLast().getIndex());
                        jsonArray.put(jsonObjectItems);
                    }
                }
            }
            jsonObject.put("datas", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "toeic/question/answers", jsonObject, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {

            }

            @Override
            public void onResponseApi(Call call, String response) {
                // The whole reply is mapped to BaseResponse without any check, so a reply of a
                // different shape still reaches the listener as whatever Gson produces from it.
                BaseResponse baseResponse = new Gson().fromJson(response, BaseResponse.class);
                if (listener != null) {
                    listener.onGetApiData(baseResponse, requestCode);
                }
            }
        };
    }

    // reset toeic
    public void resetToeic(final Context context, OnGetApiDataListener listener, int requestCode, String toeicId) {
        // Resets a TOEIC test with a GET request. The raw reply text goes to the listener without
        // any parsing.
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("id", toeicId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "toeic/question/reset", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        resetToeic(context, listener, requestCode, toeicId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                if (listener != null) {
                    listener.onGetApiData(response, requestCode);
                }
            }
        };
    }

    /**
     * Loads the countries available for localization. The result comes from parseLanguage and is
     * typed Object, so the receiver must cast it.
     */
    public void getLocalCountry(final Context context, final OnGetApiDataListener listener, final int requestCode) {
        HashMap<String, String> paramsMaps = new HashMap<>();
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "localized/countries", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getLocalCountry(context, listener, requestCode);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Object data = ParseJsonUtils.parseLanguage(response);
                if (listener != null) {
                    listener.onGetApiData(data, requestCode);
                }
            }
        };
    }

    /**
     * Loads the localization support data for countryId. It shares parseLanguage with
     * getLocalCountry, so both replies are read the same way.
     */
    public void getLocalSupport(final Context context, final OnGetApiDataListener listener, final int requestCode, String countryId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("country_id", countryId);
        new OkHttpService(OkHttpService.Method.GET, context, Constants.HOST + "localized/support", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        getLocalSupport(context, listener, requestCode, countryId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Object data = ParseJsonUtils.parseLanguage(response);
                if (listener != null) {
                    listener.onGetApiData(data, requestCode);
                }
            }
        };
    }

    /**
     * Changes the user's localized id on the server and reports the verdict from parseCommonForm,
     * boxed as a Boolean. UILApplication's localized id is not touched here; getProfile updates it
     * the next time the profile loads.
     */
    public void setLocalized(final Context context, final OnGetApiDataListener listener, final int requestCode, String localizedId) {
        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("localized_id", localizedId);
        new OkHttpService(OkHttpService.Method.POST, context, Constants.HOST + "user/localized/change", paramsMaps, false) {
            @Override
            public void onFailureApi(Call call, Exception e) {
                new DialogErrorAbs(context) {
                    @Override
                    public void onCancelDialog() {
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onRetryDialog() {
                        setLocalized(context, listener, requestCode, localizedId);
                    }
                };
            }

            @Override
            public void onResponseApi(Call call, String response) {
                Boolean data = ParseJsonUtils.parseCommonForm(context, response, false);
                if (listener != null) {
                    listener.onGetApiData(data, requestCode);
                }
            }
        };
    }
}
