/*
 * Base for serializable models that expose their fields as a string map. Its helpers return a new
 * list holding, in the original order, the elements a predicate accepts, and leave the input list
 * unchanged.
 */
package com.fenritor.veihjelp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public abstract class BaseObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public interface Predicate<T> {
        boolean apply(T element);
    }

    public static <T> ArrayList<T> filterObject(ArrayList<T> list, final Map<String, String> params) {

        final Predicate<T> validPredicate = new Predicate<T>() {

            public boolean apply(T element) {

                // Check conditions
                for (String key : params.keySet()) {


                    // An element passes only if, for every key, its map value is non-null and
                    // contains the wanted text as a case-sensitive substring. For example,
                    // {"city":"Oslo"} matches "Oslo Sentrum" but not "oslo". Empty params keep
                    // every element.
                    if (!(((BaseObject) element).toMap().get(key)!=null
                        && ((BaseObject) element).toMap().get(key).contains(params.get(key)))) {
                        return false;
                    }

                }

                return true;
            }
        };

        return filter(list, validPredicate);
    }

    public static <T> ArrayList<T> filter(ArrayList<T> list, Predicate<T> validPredicate) {

        ArrayList<T> result = new ArrayList<T>();

        for (T element : list) {

            if (validPredicate.apply(element)) {
                result.add(element);
            }

        }

        return result;
    }

    public abstract Map<String,String> toMap();

}
