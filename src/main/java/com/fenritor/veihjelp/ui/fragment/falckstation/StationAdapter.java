/*
 * Adapts a JSONArray of stations to rows for the station list. Each row gets a title and an
 * address, and, when the object has a "distance" text, that distance with "km" appended. type
 * picks which JSON fields are read. The array is a public field that callers replace before
 * calling notifyDataSetChanged to redisplay.
 */
package com.fenritor.veihjelp.ui.fragment.falckstation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenritor.veihjelp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows JSON station rows; type picks the Fenritor or charging-station layout of fields.
 */
public class StationAdapter extends BaseAdapter {
	public Context mContext; 
	
	public LayoutInflater fInflater;
	
	public static final int FALCKSTATION = 0;
	public static final int ELBILSTATION = 1;
	
	/**
	 * FALCKSTATION by default; any other value takes the charging-station branch in getView.
	 */
	public int type = FALCKSTATION;
	
	public JSONArray statJsonArray;
	
	public StationAdapter(Context context, JSONArray statJsonArray) {
		this.mContext = context;
		this.statJsonArray = statJsonArray;
		
		fInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return statJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// An index outside the array is logged and yields null instead of throwing.
			o = statJsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View lView = fInflater.inflate(R.layout.item_stations, null);
		TextView title = (TextView)lView.findViewById(R.id.tv_station_title);
		TextView address = (TextView)lView.findViewById(R.id.tv_station_address);
		TextView distance = (TextView)lView.findViewById(R.id.tv_station_distance);
		
		if (type == FALCKSTATION) {
			title.setText("Fenritor-stasjon");
			try {
				JSONObject obj = statJsonArray.getJSONObject(position);
				// A row without "StreetName" throws here, so its address and distance stay empty
				// and the exception is only logged.
				address.setText(obj.getString("StreetName"));
				if (obj.has("distance")) {
					distance.setText(obj.getString("distance") + "km");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject obj = statJsonArray.getJSONObject(position);
				// Charging-station data may wrap its fields in a "csmd" object, in which case the
				// row reads from that inner object.
				if (obj.has("csmd")) {
					obj = obj.getJSONObject("csmd");
				}
				String addressStr = "";
				// Falls back to this title when no "name" is given. The address joins trimmed
				// street and city the same way the fragment builds marker snippets.
				String name = "Ladestasjon";
				
				if (obj.has("name")) {
					name = obj.getString("name").trim();
				} 
				if (obj.has("Street")) {
					addressStr = obj.getString("Street").trim();
				}
				if (obj.has("City")) {
					if (addressStr.length() > 0) {
						addressStr += ", " + obj.getString("City").trim();
					} else {
						addressStr += obj.getString("City").trim();
					}
				}
				
				title.setText(name);
				address.setText(addressStr);
				
				if (obj.has("distance")) {
					distance.setText(obj.getString("distance") + "km");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return lView;
	}

}
