/*
 * Holds one row of the dictionary detail table and turns its two JSON text columns into example
 * and meaning lists on each read. getExample parses the example column into Example objects tied
 * to this entry's kind and meaning. getMeanings parses the meanings column into Meanings objects,
 * each with its own examples. Nothing is cached, so every getter call parses the string again.
 */
package com.torradex.models.databases.dictionary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsDictionary {
    public static final String TABLE_DICTIONARY_DETAIL = "hnw_cache_dictionary_client_extra";
    public static final String COLUMN_ID = "extra_id";
    public static final String COLUMN_DICTIONARY_ID = "dictionary_id";
    public static final String COLUMN_KIND_OF = "kind_of";
    public static final String COLUMN_MEANING = "meaning";
    public static final String COLUMN_EXAMPLE = "example";
    public static final String COLUMN_OTHER_MEANINGS = "meanings";

    private int id;
    private int dictionaryId;
    private String kindOf;
    private String meaning;
    private String example;
    private String meanings;

    public DetailsDictionary(int id, int dictionaryId, String kindOf, String meaning, String example, String meanings){
        this.id = id;
        this.dictionaryId = dictionaryId;
        this.kindOf = kindOf;
        this.meaning = meaning;
        this.example = example;
        this.meanings = meanings;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDictionaryId() {
        return dictionaryId;
    }

    public void setDictionaryId(int dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public String getKindOf() {
        return kindOf;
    }

    public void setKindOf(String kindOf) {
        this.kindOf = kindOf;
    }

    public void setMeanings(String meanings) {
        this.meanings = meanings;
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

    /**
     * Returns a fresh list parsed from the stored example string, so setExample changes what the
     * next call returns.
     */
    public ArrayList<Example> getExample() {
        return parJsonExample(this.example);
    }

    /**
     * Expects an array of objects with english_text and vietnam_text. An empty array yields one
     * Example with empty texts, so callers still get the kind and meaning. On malformed JSON or a
     * missing key, the exception is printed and the examples parsed before it are returned.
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

    public ArrayList<Meanings> getMeanings(){
        return parJsonMeanings(this.meanings);

    }

    /**
     * Each element needs a meaning key and may carry an example array, and every element yields
     * one Meanings with at least one Example. For instance,
     * [{"meaning":"a"},{"meaning":"b","example":[x,y]}] gives "a" with one placeholder and "b"
     * with two examples. A JSONException stops parsing and returns the Meanings built so far.
     */
    private ArrayList<Meanings> parJsonMeanings(String mean) {
        ArrayList<Meanings> meanings = new ArrayList<>();
        try {
            JSONArray result = new JSONArray(mean);
            for (int i = 0; i < result.length(); i++) {
                JSONObject objMeaning = result.getJSONObject(i);
                String tmpMean = objMeaning.getString("meaning");
                ArrayList<Example> examples = new ArrayList<>();
                if(objMeaning.has("example")){
                    JSONArray arrTmpEx = objMeaning.getJSONArray("example");
                    // An empty example array is treated like a missing one and gives one
                    // placeholder with empty texts.
                    if(arrTmpEx.length()<1){
                        examples.add(new Example(this.kindOf, tmpMean, "", ""));
                    }else{
                        for (int j = 0; j < arrTmpEx.length(); j++) {
                            JSONObject objEx = arrTmpEx.getJSONObject(j);
                            String enTxt = objEx.getString("english_text");
                            String viTxt = objEx.getString("vietnam_text");
                            examples.add(new Example(this.kindOf, tmpMean, enTxt, viTxt));
                        }
                    }
                }else{
                    examples.add(new Example(this.kindOf, tmpMean, "", ""));
                }

                meanings.add(new Meanings(tmpMean,examples));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meanings;
    }
}
