/*
 * Builds a tree of questions from JSON. The static loader takes the JSON array that
 * QuestionXMLReader.getDataFromAsset returns for an asset directory and turns each item into a
 * Question. Each constructor reads title, link and type, then recurses into any "subquestions"
 * array.
 */
package com.fenritor.veihjelp.models.question;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {
	public String title;
	public String link;
    public String type;

    ArrayList<Question> subquestions;

	public Question(JSONObject obj) throws JSONException {

        if (obj.has("title")) {
            title = obj.getString("title");
        }

		if (obj.has("link")) {
            if (obj.getString("link").indexOf("http://www.youtube")>=0){
                link = obj.getString("link");
            } else {
                link = String.format("file:///android_asset/fenritor_content/%s", obj.getString("link"));
            }
		}

        if (obj.has("type")) {
            type = obj.getString("type");
        }

        // Always created, so a question without subquestions holds an empty list rather than null,
        // while an absent title, link or type stays null.
        subquestions = new ArrayList<>();

        if (obj.has("subquestions")) {
            JSONArray array = obj.getJSONArray("subquestions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                subquestions.add(new Question(itemObject));
            }
        }
	}


    public static ArrayList<Question> getQuestionsList(Context context, String assetsDir) throws JSONException {
        ArrayList<Question> questions = new ArrayList<>();

        JSONArray array = (new QuestionXMLReader()).getDataFromAsset(context,assetsDir);
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObject = array.getJSONObject(i);
            questions.add(new Question(itemObject));
        }

        return questions;
    }
}
