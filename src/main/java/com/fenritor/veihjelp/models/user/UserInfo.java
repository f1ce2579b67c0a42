/*
 * Keeps the user's profile as one JSON object cached in a static field. It is loaded from a
 * private app file on the first getUserInfo call and written back by saveUserInfo. setUserInfo
 * changes only the cached copy, so saveUserInfo must follow for a change to survive a restart. The
 * validity, membership and completeness checks all read through getUserInfo.
 */
package com.fenritor.veihjelp.models.user;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {
	public final static String uinfoFileName = "fenritor_elbil.json";
	public final static String Key_UserName = "key_name";
	public final static String Key_UserPhone = "key_phone";
	public final static String Key_UserNumber = "key_membernumber";
	public final static String Key_UserEmail = "key_email";
	public final static String Key_UsersVehical = "key_vehicals";
	
    private static JSONObject userInfo = null;
    /**
     * After the first call the cached object is returned without reading the file again. If the
     * file is missing or cannot be parsed, the profile starts as an empty object. Lines are joined
     * without separators, which JSON parsing tolerates.
     */
    public static JSONObject getUserInfo(final Context ctx){
    	if(userInfo != null){
    		return userInfo;
    	}
        try {
        	final InputStream inputStream = ctx.openFileInput(uinfoFileName);
    
        	final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    		final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        	
        	final StringBuilder stringBuilder = new StringBuilder();
        	while(true){
        		final String receiveString = bufferedReader.readLine();
        		if (receiveString == null ) {
                    break;
        		}
        		stringBuilder.append(receiveString);
        	}
    		
    		inputStream.close();
			userInfo = new JSONObject(stringBuilder.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if(userInfo == null){
        	userInfo = new JSONObject();
        }
        // Generate a client id from the current time on first use
        if(!userInfo.has("ClientId")){
			// The ClientId is in seconds, so 1700000000123 ms becomes "1700000000". It is saved at
			// once so later loads reuse the same id.
			final long unixTime = System.currentTimeMillis() / 1000L;
			try {
				userInfo.put("ClientId", String.valueOf(unixTime));
		        saveUserInfo(ctx);
			} catch (Exception e) {
			}
        }
        return userInfo;
    }
    /**
     * Returns true only when both the name and the phone number are present and non-empty. Any
     * read error yields false.
     */
    public static boolean isValidUserInfo(final Context ctx){
    	boolean result = false;
    	final JSONObject obj = getUserInfo(ctx);
    	
    	try {
			if(obj != null){
				if(obj.has(Key_UserName)){
					final String value = obj.getString(Key_UserName);
					if(value.length() != 0){
			    		if(obj.has(Key_UserPhone)){
							String value1 = obj.getString(Key_UserPhone);
							if(value1.length() != 0){
				    			result = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
    	return result;
    }
    /**
     * The user counts as a member when a non-empty member number is stored.
     */
    public static boolean isFenritorMember(final Context ctx){
    	boolean result = false;
    	final JSONObject obj = getUserInfo(ctx);
    	if(obj != null){
	    	try {
				if(obj.has(Key_UserNumber)){
					String value = obj.getString(Key_UserNumber);
					if(value.length() != 0){
						result = true;
					}
				}
			}catch (Exception e) {
				
			}
    	}
    	return result;
    }
    /**
     * Each of five items adds one point: member number, name, phone, email and at least one
     * vehicle. The result lies between 0 and 1, so name, phone and email give 3/5 = 0.6. If an
     * exception occurs partway, the points counted so far are kept.
     */
    public static float percentOfInfoFilled(final Context ctx){
    	float percent = 0;
    	float total = 5;
    	final JSONObject obj = getUserInfo(ctx);
    	if(obj != null){
	    	try {
				if(obj.has(Key_UserNumber)){
					String value = obj.getString(Key_UserNumber);
					if(value.length() > 0){
						percent += 1;
					}
				}
				if(obj.has(Key_UserName)){
					String value = obj.getString(Key_UserName);
					if(value.length() > 0){
						percent += 1;
					}
				}
				if(obj.has(Key_UserPhone)){
					String value = obj.getString(Key_UserPhone);
					if(value.length() > 0){
						percent += 1;
					}
				}
				if(obj.has(Key_UserEmail)){
					String value = obj.getString(Key_UserEmail);
					if(value.length() > 0){
						percent += 1;
					}
				}
				if(obj.has(Key_UsersVehical)){
					JSONArray value = obj.getJSONArray(Key_UsersVehical);
					if(value.length() > 0){
						percent += 1;
					}
				}
	    	}catch (Exception e) {
				
			}
    	}
    	return percent / total;
    }
	/**
	 * If this runs before any getUserInfo call, the fresh object becomes the cache, and
	 * getUserInfo will then return it without reading the file. Errors from put are ignored.
	 */
	public static void setUserInfo(final Object val, final String key){
		if(userInfo == null){
			userInfo = new JSONObject();
		}
		try {
			userInfo.put(key, val);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rewrites the whole file with the cached object, replacing its previous contents.
	 */
	public static void saveUserInfo(final Context ctx){
		try {
			final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput(UserInfo.uinfoFileName, Context.MODE_PRIVATE));
	    	outputStreamWriter.write(userInfo.toString());
	    	outputStreamWriter.close();
		}catch (Exception ex) {
		    ex.printStackTrace();
		}
	}
}
