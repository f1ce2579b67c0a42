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

/**
 * Lets the user pick how many people are in the car, from 0 to 100, and stores the choice in the
 * shared order.
 */
public class PeopleNumberActivity  extends Activity
{
	public ListView listView                   = null;
	private CarArrayAdapter carArrayAdapter    = null;
	private String selectedCar                 = "";

	private String[] carFactNames              = null;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_people_number);
        
		// The field starts null on every new instance, so this list is always built here. The
		// string "0,1,...,100" splits into 101 entries, so each row's position equals its number.
		if ( carFactNames == null )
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
			carFactNames = nums.split(",");
		}
		
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		for ( i = 0; i < carFactNames.length; i++ )
		{
			list.add(carFactNames[i]);
		}
		
		// The row whose text equals this string gets the check mark. If PeopleInCar is outside
		// 0..100, no row is checked.
		selectedCar = String.valueOf(FenritorOrder.sharedInstance().PeopleInCar);

		carArrayAdapter = new CarArrayAdapter(this, list);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// There is no header, so the position indexes carFactNames directly. Every entry
				// is plain digits, so the parseInt below cannot fail.
				selectedCar = carFactNames[position];
				carArrayAdapter.notifyDataSetChanged();
				FenritorOrder.sharedInstance().PeopleInCar = Integer.parseInt(selectedCar);
				finish();
			}
		});
		listView.setAdapter(carArrayAdapter);

		findViewById( R.id.btn_home ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View pView )
            {
                finish();
            }
        } );
		
		// Works because position equals value: PeopleInCar 4 scrolls to row 4, which shows "4".
		listView.smoothScrollToPosition(FenritorOrder.sharedInstance().PeopleInCar);
	}

	/**
	 * Builds a fresh check-mark row for each position. The check shows only for the entry that
	 * equals selectedCar exactly.
	 */
	private class CarArrayAdapter extends BaseAdapter 
	{
		public LayoutInflater fInflater;
		public ArrayList<String> carNames;

		public CarArrayAdapter(Context mContext, ArrayList<String> _carNames) 
		{ 
			fInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			carNames = _carNames;
		}
		
		@Override
		public int getCount() 
		{ 
			return carNames.size(); 
		}

		@Override
		public Object getItem(int position) 
		{ 
			if ( position >= 0 && position < carNames.size() )
			{
				return carNames.get(position); 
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
			String name = carNames.get(position);
			
			
			View lView = fInflater.inflate(R.layout.item_value_with_check, null);

			if ( lView != null )
            {
				((TextView)lView.findViewById(R.id.valText)).setText(name);
                
				if ( name.compareTo(selectedCar) == 0 )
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
