/*
 * Lets the user pick a vehicle type from a fixed list and returns it under the car_type key. The
 * caller's car_type extra decides which row shows the check image. Tapping a row stores that type,
 * sets RESULT_OK with it and finishes. The home button finishes without a result, which leaves the
 * default canceled result. It reuses the activity_car_select and item_value_with_check layouts.
 */
package com.fenritor.veihjelp.ui.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

public class CarTypeSelectActivity 	extends Activity {
	/**
	 * Tapped positions index this array directly, so it must keep the same order as the adapter's
	 * list.
	 */
	public static final String carTypes[] = {"Personbil", "Motorsykkel", "Varebil", "Lastebil", "Buss under 3500 kilo", "Buss over 3500 kilo", 
											"Landbruksmaskin", "Anleggsmaskin", "Annen type kjøretøy"};
	
	public ListView listView = null;
	private CarArrayAdapter carArrayAdapter = null;
	/**
	 * Defaults to the first type, so "Personbil" is checked when the caller passes no car_type.
	 */
	private String selectedCar = "Personbil";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_select);
        
        ArrayList<String> list = new ArrayList<String>();
        
        for(int i = 0; i < carTypes.length; i++){
        	list.add(carTypes[i]);
        }
        
        Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// When car_type is absent, the getString default keeps "Personbil".
			selectedCar = bundle.getString("car_type", selectedCar);
		}
        
        carArrayAdapter = new CarArrayAdapter(this, list);
        
        listView = (ListView)findViewById(R.id.carListView);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
        		selectedCar = carTypes[itemPosition];
        		carArrayAdapter.notifyDataSetChanged();
        		
        		Intent resultData = new Intent();
     		    // The result uses the same car_type key as the incoming extra.
     		    resultData.putExtra("car_type", selectedCar);
     		    setResult(Activity.RESULT_OK, resultData);
     		    finish();
        	}
        });
        
        listView.setAdapter(carArrayAdapter);
        
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
        		finish();
        	}
        });
    }
	
	private class CarArrayAdapter extends BaseAdapter {
		public LayoutInflater fInflater;
		public ArrayList<String> carNames;
		
		public CarArrayAdapter(Context context, ArrayList<String> names) {
			fInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			carNames = names;
		}
		
		@Override
		public int getCount() {return carNames.size();}
		
		@Override 
		public Object getItem(int position) {
			// A position outside the list gives null instead of throwing.
			return position>=0 && position < carNames.size() ? carNames.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {return position;}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name = carNames.get(position);
	        
	        // A new row is inflated on every call and convertView is not reused.
	        View lView = fInflater.inflate(R.layout.item_value_with_check, null);
	        if(lView != null){
	            ((TextView)lView.findViewById(R.id.valText)).setText(name);
	            // Only a row whose text exactly equals selectedCar shows the check. Any other
	            // value, including different casing, leaves every row unchecked.
	            if(name.compareTo(selectedCar) == 0){
	            	((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.VISIBLE);
	            }else{
	            	((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.INVISIBLE);
	            }
	        }
	        return lView;
		}
	}
}
