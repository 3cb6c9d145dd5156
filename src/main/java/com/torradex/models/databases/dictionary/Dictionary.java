/*
 * Names the dictionary, recent and favorite tables and their columns, and carries one word entry
 * read from any of them. Three constructors fill the fields each table provides and leave the rest
 * at null or 0. The example and meanings columns hold JSON text that getExample and getMeanings
 * parse on every call. The word and id also build remote sound and image addresses.
 */
package com.torradex.models.databases.dictionary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dictionary {
    public static final String TABLE_DICTIONARY = "hnw_cache_dictionary_client";
    public static final String TABLE_RECENT = "recents";
    public static final String COLUMN_AUTO_ID = "_id";
    public static final String COLUMN_ID = "dictionary_id";
    public static final String COLUMN_WORD = "word";
    public static final String COLUMN_SPELLING = "pronunciation";
    public static final String COLUMN_KIND_OF = "kind_of";
    public static final String COLUMN_MEANING = "meaning";
    public static final String COLUMN_EXAMPLE = "example";
    public static final String COLUMN_OTHER_MEANING = "meanings";
    public static final String COLUMN_STATUS = "status";

    // Recent
    public static final String CREATE_TABLE_RECENT = "CREATE TABLE "
            + TABLE_RECENT + "("
            + COLUMN_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_ID + " INTEGER,"
            + COLUMN_WORD + " TEXT,"
            + COLUMN_SPELLING + " TEXT,"
            + COLUMN_KIND_OF + " TEXT,"
            + COLUMN_MEANING + " TEXT"
            + ")";


    // Favorite
    public static final String TABLE_FAVORITE = "favorite";

    /**
     * Unlike the recent table, it keeps no word or pronunciation, only kind, meaning and an
     * integer status per dictionary id. Nothing here prevents several rows for one id.
     */
    public static final String CREATE_TABLE_FAVORITE = "CREATE TABLE "
            + TABLE_FAVORITE + "("
            + COLUMN_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_ID + " INTEGER,"
            + COLUMN_KIND_OF + " TEXT,"
            + COLUMN_MEANING + " TEXT,"
            + COLUMN_STATUS + " INTEGER"
            + ")";

    private int id;
    private String word;
    private String spelling;
    private String kindOf;
    private String meaning;
    private String example;
    private String meanings;
    private int status;
    private int autoId;

    // Search
    public Dictionary(int id, String word, String spell, String kindOf, String meaning, String example, String meanings) {
        // Search rows are the only form that sets example and meanings; the other forms leave both
        // null.
        this.id = id;
        this.word = word;
        this.spelling = spell;
        this.kindOf = kindOf;
        this.meaning = meaning;
        this.example = example;
        this.meanings = meanings;
    }

    // Recent
    public Dictionary(int autoId, int id, String word, String spelling, String kindOf, String meaning) {
        // In the recent form, example, meanings and status stay unset, while autoId records the
        // row's _id.
        this.autoId = autoId;
        this.id = id;
        this.word = word;
        this.spelling = spelling;
        this.kindOf = kindOf;
        this.meaning = meaning;
    }

    // Favourite
    public Dictionary(int id, String kindOf, String meaning, int status) {
        // In the favourite form, word and spelling stay null, so getSoundUrl and getImageUrl
        // return null for it.
        this.id = id;
        this.kindOf = kindOf;
        this.meaning = meaning;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getSpelling() {
        return spelling;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public String getKindOf() {
        return kindOf;
    }

    public void setKindOf(String kindOf) {
        this.kindOf = kindOf;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public void setMeanings(String meanings) {
        this.meanings = meanings;
    }

    public ArrayList<Example> getExample() {
        return parJsonExample(this.example);
    }

    /**
     * Parses a JSON array of english_text and vietnam_text objects. An empty array yields one
     * placeholder with empty texts. A JSONException is printed, and the examples parsed before it
     * are returned.
     */
    private ArrayList<Example> parJsonExample(String ex) {
        ArrayList<Example> examples = new ArrayList<>();
        try {
            JSONArray result = new JSONArray(ex);
            if (result.length() < 1) {
                examples.add(new Example(this.kindOf, this.meaning, "", ""));
            } else {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject obj = result.getJSONObject(i);
                    String enTxt = obj.getString("english_text");
                    String viTxt = obj.getString("vietnam_text");
                    examples.add(new Example(this.kindOf, this.meaning, enTxt, viTxt));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return examples;
    }


    public ArrayList<Meanings> getMeanings() {
        return parJsonMeanings(this.meanings);

    }

    /**
     * Each element gives one Meanings with its own meaning text and at least one Example. When
     * example is missing or empty, that Example is a placeholder with empty texts. A JSONException
     * ends parsing and returns the Meanings built so far.
     */
    private ArrayList<Meanings> parJsonMeanings(String mean) {
        ArrayList<Meanings> meanings = new ArrayList<>();
        try {
            JSONArray result = new JSONArray(mean);
            for (int i = 0; i < result.length(); i++) {
                JSONObject objMeaning = result.getJSONObject(i);
                String tmpMean = objMeaning.getString("meaning");
                ArrayList<Example> examples = new ArrayList<>();
                if (objMeaning.has("example")) {
                    JSONArray arrTmpEx = objMeaning.getJSONArray("example");
                    if (arrTmpEx.length() < 1) {
                        examples.add(new Example(this.kindOf, tmpMean, "", ""));
                    } else {
                        for (int j = 0; j < arrTmpEx.length(); j++) {
                            JSONObject objEx = arrTmpEx.getJSONObject(j);
                            String enTxt = objEx.getString("english_text");
                            String viTxt = objEx.getString("vietnam_text");
                            examples.add(new Example(this.kindOf, tmpMean, enTxt, viTxt));
                        }
                    }
                } else {
                    examples.add(new Example(this.kindOf, tmpMean, "", ""));
                }

                meanings.add(new Meanings(tmpMean, examples));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meanings;
    }

    /**
     * Returns null when word is null. Otherwise the folder number comes from rounding id divided
     * by 1000 to the nearest integer: ids 0 to 499 give 0, 500 to 1499 give 1, and 1500 gives 2.
     */
    public String getSoundUrl() {
        String linkPlaySound = null;
        if (this.word != null) {
            // Sound files are grouped in folders of roughly a thousand ids
            int folder = Math.round(this.id / 1000.0f);
            // The word goes into the path as is, without URL encoding, so spaces or other
            // characters reach the address unchanged.
            linkPlaySound = "https://media-host.example/uploads/words/" + folder + "/" + this.word + ".mp3";
        }
        return linkPlaySound;
    }

    /**
     * Builds the image address from the word alone, without the id folder, and returns null when
     * word is null.
     */
    public String getImageUrl() {
        String imageUrl = null;
        if (this.word != null) {
            imageUrl = "https://media-host.example/uploads/voca-images/" + this.word + ".jpg";
        }
        return imageUrl;
    }
}
