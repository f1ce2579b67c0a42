/*
 * Lets the user pick how many people are in the car from a list of "0" to "100" and writes the
 * choice into the shared FenritorOrder instance. onCreate builds the string list, reads the
 * current PeopleInCar to decide which row is checked, and wires a click listener that stores the
 * tapped number and closes the screen. The inner adapter reads selectedNumber every time it builds
 * a row, so changing that field and calling notifyDataSetChanged moves the check mark.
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

import java.util.ArrayList;

public class PeopleNumberActivity  extends Activity
{
	public ListView listView                      = null;
	private NumberArrayAdapter numberArrayAdapter = null;
	/**
	 * Kept as text because the adapter matches rows by string comparison; onCreate sets it from
	 * PeopleInCar before the adapter is created.
	 */
	private String selectedNumber                 = "";

	/**
	 * Starts null on every new instance, so onCreate always fills it with the 101 strings "0"
	 * through "100".
	 */
	private String[] peopleNumbers                = null;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_people_number);
        
		// Builds one comma-joined string and splits it. For example, i = 99 appends "99," while i
		// = 100 appends "100" with no comma, so the split yields exactly 101 entries.
		if ( peopleNumbers == null )
		{
			int i = 0;
			String nums = "";
			for ( i = 0; i <= 100; i++ )
			{
				if ( i < 100 )
				{
					nums += String.valueOf(i) + ",";
				}
				else
				{
					nums += String.valueOf(i);
				}
			}
			peopleNumbers = nums.split(",");
		}
		
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		for ( i = 0; i < peopleNumbers.length; i++ )
		{
			list.add(peopleNumbers[i]);
		}
		
		// A PeopleInCar value outside 0..100 gives text that matches no row, so no row is checked.
		selectedNumber = String.valueOf(FenritorOrder.sharedInstance().PeopleInCar);

		numberArrayAdapter = new NumberArrayAdapter(this, list);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// There is no header, so the position indexes peopleNumbers directly. Every entry
				// is plain digits, so the parseInt below cannot fail.
				selectedNumber = peopleNumbers[position];
				// Redraws the visible rows so the check follows the new selection before the
				// screen closes.
				numberArrayAdapter.notifyDataSetChanged();
				FenritorOrder.sharedInstance().PeopleInCar = Integer.parseInt(selectedNumber);
				finish();
			}
		});
		listView.setAdapter(numberArrayAdapter);

		findViewById( R.id.btn_home ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View pView )
            {
                finish();
            }
        } );
		
		// Entry i holds the number i, so the stored count is also its list position. For example,
		// a PeopleInCar of 4 scrolls to the row "4".
		listView.smoothScrollToPosition(FenritorOrder.sharedInstance().PeopleInCar);
	}

	/**
	 * Builds a fresh check-mark row for each position. The check shows only for the entry that
	 * equals selectedNumber exactly.
	 */
	private class NumberArrayAdapter extends BaseAdapter 
	{
		public LayoutInflater fInflater;
		public ArrayList<String> names;

		public NumberArrayAdapter(Context mContext, ArrayList<String> _names) 
		{ 
			fInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			names = _names;
		}
		
		@Override
		public int getCount() 
		{ 
			return names.size(); 
		}

		@Override
		public Object getItem(int position) 
		{ 
			if ( position >= 0 && position < names.size() )
			{
				return names.get(position); 
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) 
		{ 
			return position; 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			String name = names.get(position);
			
			
			// A new row is inflated on every call and convertView is not reused, so each row's
			// text and check visibility are always set from scratch.
			View lView = fInflater.inflate(R.layout.item_value_with_check, null);

			if ( lView != null )
            {
				((TextView)lView.findViewById(R.id.valText)).setText(name);
                
				if ( name.compareTo(selectedNumber) == 0 )
				{
					((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.VISIBLE);
				}
				else
				{
					((ImageView)lView.findViewById(R.id.checkImg)).setVisibility(View.INVISIBLE);
				}
            }
			
			return lView;
		}
	}
}
