/*
 * Collects one assistance request as it is filled in, then sends it as JSON to ORDER_URL. The
 * fields hold the problem, trailer, passengers, animal, car, address and position. A single static
 * instance is shared: screens write into sharedInstance(), and sendFenritorOrder reads it back
 * together with the stored profile from UserInfo.getUserInfo. Reset discards everything entered so
 * far. The fields should therefore be set after the last Reset and before sending.
 */
package com.fenritor.veihjelp.models.user;

import android.content.Context;

import com.fenritor.veihjelp.libs.ServiceLibs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared order is filled in across screens and read back by sendFenritorOrder.
 */
public class FenritorOrder {
	public String TmpProblem = "";
	public int TmpProblemIndex = 0;
	public String Problem = "";
	public int ProblemIndex = 0;
	public String SubProblem = "";
	
	public String Tilhenger = "";
	public int TilhengerType = 0;
	
	public int PeopleInCar = 1;
	
	public boolean HasAnimal = false;
	
	public String CarType = "";
	public int CarTypeID = 0;
	
	public String CarReNumber = "";
	public String CarName = "";
	public String CarModel = "";
	public long CarID = 0;
	
	public String Address = "";
	public double Lat = 0;
	public double Lng = 0;
	/**
	 * -1 means no direction has been set. It is still sent, as the string "-1.0".
	 */
	public double Direction = -1;
	
	private static FenritorOrder fenritorOrder = null;
	/**
	 * Replaces the shared object so every field returns to its default. Code that still holds the
	 * old instance keeps seeing the old values.
	 */
	public static void Reset(){
		fenritorOrder = new FenritorOrder();
	}
	/**
	 * Creates the instance on first use, so callers never get null.
	 */
	public static FenritorOrder sharedInstance(){
		if(fenritorOrder == null){
			fenritorOrder = new FenritorOrder();
		}
		return fenritorOrder;
	}
	
	private static final String ORDER_URL = "https://orders.example/services/order.php";
	
	/**
	 * Returns true once the POST call returns without throwing. Any exception while building or
	 * sending the body is swallowed and gives false.
	 */
	public static boolean sendFenritorOrder(final Context ctx){
		boolean sent = false;
		try {
			final JSONObject obj = UserInfo.getUserInfo(ctx);
			
			final FenritorOrder order = FenritorOrder.sharedInstance();
			final JSONObject params = new JSONObject();
			
			if(order.HasAnimal){
				params.put("Animal", "1");
			}else{
				params.put("Animal", "0");
			}
			params.put("AppleNotificationId", "");
			params.put("AssistanceTitle", order.SubProblem);
			params.put("AssistanceType", "0");
			params.put("ProblemSuperType", order.Problem);
			params.put("Country", "");
			params.put("DrivingDirection", String.valueOf(order.Direction));
			
			// Profile values that are missing are sent as empty strings, and ClientId falls back
			// to "0".
			if(obj.has("ClientId")){
				params.put("ClientId", obj.getString("ClientId"));
			}else{
				params.put("ClientId", "0");
			}
			if(obj.has(UserInfo.Key_UserNumber)){
				params.put("CustomerId", obj.getString(UserInfo.Key_UserNumber));
			}else{
				params.put("CustomerId", "");
			}
			if(obj.has(UserInfo.Key_UserEmail)){
				params.put("Email", obj.getString(UserInfo.Key_UserEmail));
			}else{
				params.put("Email", "");
			}
			if(obj.has(UserInfo.Key_UserName)){
				params.put("Name", obj.getString(UserInfo.Key_UserName));
			}else{
				params.put("Name", "");
			}
			if(obj.has(UserInfo.Key_UserPhone)){
				params.put("PhoneNumber", obj.getString(UserInfo.Key_UserPhone));
			}else{
				params.put("PhoneNumber", "");
			}
			params.put("NumberOfPersons", String.valueOf(order.PeopleInCar));
			params.put("TrailerType", String.valueOf(order.TilhengerType));
			// A positive CarID must match the "id" of a stored vehicle. In that case VehicleDesc
			// is "0" and the text is built from the car fields. If nothing matches, neither key is
			// sent. If the profile has no vehicle array, getJSONArray throws and the method
			// returns false.
			if(order.CarID > 0){
				final JSONArray vs = obj.getJSONArray(UserInfo.Key_UsersVehical);
				for(int i = 0; i < vs.length(); i ++){
					if(vs.getJSONObject(i).getLong("id") == order.CarID){
						params.put("VehicleDesc", "0");
						params.put("VehicleDescription", order.CarName + " Modell: " + order.CarModel + " Registreringsnummer:" + order.CarReNumber + " Biltype:" + order.CarType);
						break;
					}
				}
				
			}else{
				// Otherwise the car type index is shifted by one, so CarTypeID 0 is sent as "1".
				params.put("VehicleDesc", String.valueOf(order.CarTypeID + 1));
				params.put("VehicleDescription", order.CarType);
			}
			
			params.put("Position", order.Address);
			// Latitude goes out as XCoordinate and longitude as YCoordinate.
			params.put("XCoordinate", String.valueOf(order.Lat));
			params.put("YCoordinate", String.valueOf(order.Lng));
			
			ServiceLibs.sendPostJsonRequest(ORDER_URL, params);
			
			sent = true;
		} catch (Exception e) {
		}
		return sent;
	}
}
