/*
 * Selects the elements of a JSONArray or ArrayList that pass a predicate, keeping their order in a
 * new container and leaving the input unchanged. The criteria-based filters build a predicate and
 * hand it to the generic loops at the end; an element passes when each compared field contains the
 * criterion's text as a substring.
 */
package com.fenritor.veihjelp.libs;

import com.fenritor.veihjelp.models.BaseObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterArrayHelper {
	public interface Predicate<T> {
		public boolean apply(T type);
	}

	public static JSONArray filter(JSONArray array, final JSONObject params)
			throws JSONException {
		Predicate<JSONObject> validPredicate = new Predicate<JSONObject>() {
			public boolean apply(JSONObject object) {
				// Iterates the candidate's keys, not the params' keys, so params entries the
				// object lacks impose nothing.
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					try {
						if (!object.getString(key).contains(
								params.getString(key))) {
							return false;
						}
					} catch (JSONException e) {
						// A key missing from params throws here; it is printed and ignored, so the
						// object can still pass.
						e.printStackTrace();
					}
				}
				return true;
			}
		};

		return filter(array, validPredicate);
	}
	
	public static <T> ArrayList<T> filterObject(ArrayList<T> list, final Map<String, String> params) {
		Predicate<T> validPredicate = new Predicate<T>() {	
			public boolean apply(T object) {				
				for (String key : params.keySet()) {
					// Elements must be BaseObject or the cast throws; a missing map value rejects
					// the element, and an empty params map keeps every element.
					if ( ((BaseObject) object).toMap().get(key) == null || !((BaseObject) object).toMap().get(key).contains(params.get(key))) {
						return false;
					}
				}
				return true;
			}			
		};
		
		return filter(list, validPredicate);
	}

	public static <T> ArrayList<T> filter(ArrayList<T> list,
			Predicate<T> validPredicate) {
		ArrayList<T> result = new ArrayList<T>();
		for (T element : list) {
			if (validPredicate.apply(element)) {
				result.add(element);
			}
		}
		return result;
	}

	public static JSONArray filter(JSONArray array,
			Predicate<JSONObject> validPredicate) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			if (validPredicate.apply(obj)) {
				result.put(obj);
			}
		}
		return result;
	}
}
