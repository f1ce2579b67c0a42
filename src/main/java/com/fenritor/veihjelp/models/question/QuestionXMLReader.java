package com.fenritor.veihjelp.models.question;

import com.fenritor.veihjelp.libs.xml.XMLLibs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that turns question XML into the JSON objects that Question reads.
 */
public class QuestionXMLReader extends XMLLibs {

    JSONObject questionObj;
    JSONObject parentObj;
    JSONArray subQuestionArray;


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Each <question> starts a new object. Later title, link and type tags write into the
        // question that is open.
        if (localName.equals("question")) {
            questionObj = new JSONObject();
        }

        // Opening <subquestions> keeps the open question as the parent, starts a fresh array and
        // sets currentElement, so closing questions go into this array instead of datalist.
        if(localName.equalsIgnoreCase("subquestions")){
            parentObj = questionObj;
            subQuestionArray = new JSONArray();
            currentElement = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if(localName.equalsIgnoreCase("title")){
            try {
                // The tag name is the JSON key as written, while Question only looks up the
                // lowercase keys.
                questionObj.put(localName,currentValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(localName.equalsIgnoreCase("link")){
            try {
                questionObj.put(localName,currentValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(localName.equalsIgnoreCase("type")){
            try {
                questionObj.put(localName,currentValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Closing </subquestions> attaches the array to the parent, which the next tags and its own
        // closing question write into again.
        if (localName.equalsIgnoreCase("subquestions")){
            try {
                parentObj.put("subquestions", subQuestionArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            questionObj = parentObj;
            currentElement = false;
        }

        // A question closed while currentElement is set lands in subQuestionArray; otherwise it is
        // appended to datalist.
        if (localName.equalsIgnoreCase("question")){
            if (currentElement){
                subQuestionArray.put(questionObj);
            } else {
                datalist.put(questionObj);
            }

        }

    }
}
