/*
 * Lets the user pick a vehicle make from a fixed list and returns it to the caller. onCreate
 * copies carFactNames into the adapter's list and takes the current choice from the car_name
 * extra. The adapter shows a check image on the row whose name equals that choice. Tapping a row
 * returns that make as car_name with RESULT_OK and finishes. The home button finishes without
 * calling setResult, so the caller gets the default canceled result.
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

public class CarSelectActivity 	extends Activity {
	/**
	 * The click handler indexes this array directly by row position, so the adapter's list must
	 * keep the same order and length.
	 */
	public static final String carFactNames[] = {"Alfa Romeo", "Aprilia", "Aston Martin", "Audi", "BMW", "BSA", "Bentley", "Buick", "Cadillac", "Chevrolet", "Chrysler", "Citroën", 
			"Corvette", "Deawoo", "Daihatsu", "Dodge", "Ducati", "Ferrari", "Fiat", "Ford", "GMC", "Harley-Davidson", "Honda", 
			"Hummer", "Hyundai", "Infiniti", "Iveco", "Jaguar", "Jeep", "Kia", "LDV", "Lada", "Lamborghini", "Lancia", "Land Rover", 
			"Lexus", "Lincoln", "Lotus", "MG", "Maserati", "Mazda", "Mercedes-Benz", "Mini", "Mitsubishi", "Morris", "Moto Guzzi", "Nimbus", 
			"Nissan", "Opel", "Peugeot", "Plymouth", "Pontiac", "Porsche", "Renault", "Rolls-Royce", "Rover", "Saab", "Seat", "Skoda", "Smart", 
			"SsangYong", "Subaru", "Suzuki", "Tesla", "Toyota", "Triumph", "Volkswagen", "Volvo", "Yamaha" };
	
	
	public ListView listView = null;
	private CarArrayAdapter carArrayAdapter = null;
	/**
	 * Empty by default, so no row is checked unless the caller passes car_name. Matching is exact
	 * and case-sensitive.
	 */
	private String selectedCar = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_select);
        
        ArrayList<String> list = new ArrayList<String>();
        
        for(int i = 0; i < carFactNames.length; i++){
        	list.add(carFactNames[i]);
        }
        
        Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// When the key is missing, the default argument keeps the current empty value.
			selectedCar = bundle.getString("car_name", selectedCar);
		}
        
        carArrayAdapter = new CarArrayAdapter(this, list);
        
        listView = (ListView)findViewById(R.id.carListView);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
        		selectedCar = carFactNames[itemPosition];
        		carArrayAdapter.notifyDataSetChanged();
        		
        		Intent resultData = new Intent();
     		    resultData.putExtra("car_name", selectedCar);
     		    // The make goes back under the same car_name key that the caller may have passed
     		    // in.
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
	            // A compareTo result of zero means an exact match. At most one row is checked,
	            // because the names in the list are distinct.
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
