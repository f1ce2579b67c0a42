/*
 * Builds one list whose first rows are the user's saved vehicles, read from the user info JSON,
 * and whose remaining rows are the fixed carTypes names. The current choice is kept in selectedCar
 * as either a saved vehicle's id as text or a type name, and starts from FenritorOrder. A tap
 * writes the matching vehicle or type into FenritorOrder, refreshes the checkmarks and closes the
 * screen. The adapter's getView reads cars and selectedCar to decide which row shows a check.
 */
package com.fenritor.veihjelp.ui.autohelp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.models.user.FenritorOrder;
import com.fenritor.veihjelp.models.user.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's saved vehicles from key_vehicals, followed by the fixed vehicle types. Tapping
 * a row writes the choice into FenritorOrder and closes.
 */
public class CarPickerActivity extends Activity {

	/**
	 * The index here becomes CarTypeID when a type row is picked; for example, Varebil is stored
	 * as 2.
	 */
	public static final String[] carTypes = { "Personbil",
			"Motorsykkel", "Varebil", "Lastebil","Buss under 3500 kilo","Buss over 3500 kilo","Landbruksmaskin","Anleggsmaskin", "Annet"};
	public ListView listView = null;
	private CarArrayAdapter carArrayAdapter = null;
	/**
	 * Holds a saved vehicle id as text, such as "42", or a type name, such as "Varebil"; getView
	 * compares it against each row.
	 */
	private String selectedCar = "";
	/**
	 * Stays null when there is no user info, no vehicle key, or the array cannot be read, and then
	 * every row is a type.
	 */
	private JSONArray cars = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_picker);
		
		JSONObject obj =  UserInfo.getUserInfo(CarPickerActivity.this);
		if (obj != null) {
			if (obj.has(UserInfo.Key_UsersVehical)) {
				try {
					cars = obj.getJSONArray(UserInfo.Key_UsersVehical);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Positions 0 to cars.length()-1 are saved vehicles, and the rest are carTypes. For
		// example, with 2 saved cars, position 4 is carTypes[2]. The click handler and getView
		// rely on this layout.
		ArrayList<String> list = new ArrayList<String>();
		try {
			if (cars != null) {
				for (int i = 0; i < cars.length(); i++) {
					JSONObject c = cars.getJSONObject(i);
					// The label is car_name and car_model joined by a space and trimmed, so "
					// Tesla " and "S" give "Tesla S" and a model alone loses its leading space; a
					// read error keeps what was built so far.
					String name = "";
					
					try {
						if (c.has("car_name")) {
							name = c.getString("car_name").trim();
						}
						if (c.has("car_model")) {
							name += " " + c.getString("car_model").trim();
						}
					}
					catch(Exception e) {}
					
					name = name.trim();
					list.add(name);
				}
			}
		} catch (JSONException e) {
		}
		for(int i = 0; i < carTypes.length; i++) {
			list.add(carTypes[i]);
		}

		// A positive CarID means a saved vehicle was chosen, so its id is what getView matches;
		// otherwise the type name is matched.
		if (FenritorOrder.sharedInstance().CarID > 0) {
			selectedCar = String.valueOf(FenritorOrder.sharedInstance().CarID);
		}
		else {
			selectedCar = FenritorOrder.sharedInstance().CarType;
		}
		
		carArrayAdapter = new CarArrayAdapter(this, list);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (cars != null) {
					// Rows below cars.length() are saved vehicles. If the object has no id,
					// getLong throws before anything is written, and the catch leaves the order
					// and selectedCar unchanged.
					if (position < cars.length()) {
						try {
							// A saved vehicle may lack any field but its id; a missing one is taken
							// as "".
							FenritorOrder.sharedInstance().CarID = cars.getJSONObject(position).getLong("id");
							FenritorOrder.sharedInstance().CarName = cars.getJSONObject(position).optString("car_name");
							FenritorOrder.sharedInstance().CarType = cars.getJSONObject(position).optString("car_type");
							FenritorOrder.sharedInstance().CarModel = cars.getJSONObject(position).optString("car_model");
							FenritorOrder.sharedInstance().CarReNumber = cars.getJSONObject(position).optString("car_reg");
							selectedCar = String.valueOf(FenritorOrder.sharedInstance().CarID);
						}
						catch(Exception e) {}
					}
					else {
						// A type row clears the saved-vehicle fields so that CarID 0 marks the
						// order as using a type, and CarType and CarTypeID come from carTypes.
						FenritorOrder.sharedInstance().CarID = 0;
						FenritorOrder.sharedInstance().CarName = "";
						FenritorOrder.sharedInstance().CarModel = "";
						// For example, with 3 saved cars, position 5 maps to carTypes[2].
						int i = position - cars.length();
						FenritorOrder.sharedInstance().CarType = carTypes[i];
						FenritorOrder.sharedInstance().CarTypeID = i;
						selectedCar = carTypes[i];
					}
				}
				else {
					FenritorOrder.sharedInstance().CarID = 0;
					FenritorOrder.sharedInstance().CarName = "";
					FenritorOrder.sharedInstance().CarModel = "";
					FenritorOrder.sharedInstance().CarType = carTypes[position];
					FenritorOrder.sharedInstance().CarTypeID = position;
					selectedCar = carTypes[position];
				}
				
				// Refreshes the checkmarks; finish then closes the picker, and the choice stays in
				// FenritorOrder.
				carArrayAdapter.notifyDataSetChanged();
				finish();
			}
		});
		listView.setAdapter(carArrayAdapter);
		
		
		findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class CarArrayAdapter extends BaseAdapter {
		
		public ArrayList<String> carNames;
		public LayoutInflater fInflater;
		
		public CarArrayAdapter(Context mContext, ArrayList<String> _carNames) {
			fInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			carNames = _carNames;
		}
		
		@Override
		public int getCount() {
			return carNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (position >= 0 && position < carNames.size()) {
				return carNames.get(position);
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name = carNames.get(position);
			
			View lView = fInflater.inflate(R.layout.item_value_with_check, null);
			if (lView != null) {
				((TextView)lView.findViewById(R.id.valText)).setText(name);
				// Saved rows match by id and type rows by name. For example, with 2 saved cars and
				// selectedCar "Varebil", only row 4 is checked. With no saved vehicles every row
				// is matched by name.
				if (cars != null && cars.length() > 0) {
					if (position >= cars.length()) {
						if (name.compareTo(selectedCar) == 0) {
							((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.VISIBLE);
						}
						else {
							((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.INVISIBLE);
						}
					}
					else {
						try {
							if (selectedCar.equals(String.valueOf(cars.getJSONObject(position).getLong("id")))) {
								((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.VISIBLE);
							}
							else {
								((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.INVISIBLE);
							}
						}
						catch(Exception e) {}
					}
				}
				else {
					if (name.compareTo(selectedCar) == 0) {
						((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.VISIBLE);
					}
					else {
						((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.INVISIBLE);
					}
				}
			}
			
			return lView;
		}

	}
}
