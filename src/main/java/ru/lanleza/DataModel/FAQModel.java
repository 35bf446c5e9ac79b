/*
 * Builds a question and answer pair from a JSON object. fromJSON throws JSONException when either
 * key is missing, so callers must handle it.
 */
package ru.lanleza.DataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQModel {

    private String mQuestion;
    private String mAnswer;

    public FAQModel() {
    }

    public String getmQuestion() {
        return mQuestion;
    }

    public String getmAnswer() {
        return mAnswer;
    }

    public static FAQModel fromJSON(JSONObject aJsonObject) throws JSONException {
        FAQModel faqModel = new FAQModel();
        faqModel.mQuestion = aJsonObject.getString("question");
        faqModel.mAnswer = aJsonObject.getString("answer");

        return faqModel;
    }
}
