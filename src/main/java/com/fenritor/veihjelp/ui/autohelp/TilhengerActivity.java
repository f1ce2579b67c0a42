/*
 * Lets the user pick a trailer option from the fixed tilhengerNames list and stores both its label
 * and a numeric type in the shared order. onCreate copies the names into the adapter and takes the
 * checked row from the stored Tilhenger text. On a tap it writes Tilhenger and TilhengerType and
 * then closes. The home button closes without changing either field.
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

public class TilhengerActivity  extends Activity 
{
	public ListView listView                            = null;
	private TilhengerArrayAdapter tilhengerArrayAdapter = null;
	/**
	 * Compared by text against each row in the adapter. It is set from the order in onCreate and
	 * replaced when a row is tapped.
	 */
	private String selectedTilhenger                    = "";
	/**
	 * The position of each entry sets its TilhengerType, stored one-based: "Ingen tilhenger"
	 * becomes 1 and "Tilhenger over 3500 kg" becomes 7. The trailing comma adds no element, so the
	 * array has seven entries.
	 */
	public static final String[] tilhengerNames         = { "Ingen tilhenger", "Campingvogn", "Trailer", "Hestehenger", "Båthenger", "Bilhenger", "Tilhenger over 3500 kg", };
	
	@Override
	protected void onCreate(Bundle icicle) 
	{

		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tilhenger);

		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		for ( i = 0; i < tilhengerNames.length; i++ )
		{
			list.add(tilhengerNames[i]);
		}

		// The check mark matches by exact text, so a stored label that is not in tilhengerNames
		// leaves every row unchecked.
		selectedTilhenger = FenritorOrder.sharedInstance().Tilhenger;

		tilhengerArrayAdapter = new TilhengerArrayAdapter(this, list);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// There is no header, so the position indexes tilhengerNames directly.
				selectedTilhenger = tilhengerNames[position];
				// Redraws the rows so the check follows the tap before the screen closes.
				tilhengerArrayAdapter.notifyDataSetChanged();
				FenritorOrder.sharedInstance().Tilhenger = selectedTilhenger;
				// Stored one-based. For example, tapping "Trailer" at position 2 stores type 3, so
				// reordering tilhengerNames changes the number saved for every label.
				FenritorOrder.sharedInstance().TilhengerType = (position + 1);
				finish();
			}
		});
		listView.setAdapter(tilhengerArrayAdapter);

		findViewById( R.id.btn_home ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View pView )
            {
                finish();
            }
        } );
		
	}

	/**
	 * Builds a fresh check-mark row for each position. The check shows only for the entry equal to
	 * selectedTilhenger.
	 */
	private class TilhengerArrayAdapter extends BaseAdapter 
	{
		public LayoutInflater fInflater;
		public ArrayList<String> names;

		public TilhengerArrayAdapter(Context mContext, ArrayList<String> _names) 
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
			
			
			// A new row is inflated on every call without reusing convertView, so the text and the
			// check visibility are always set from scratch.
			View lView = fInflater.inflate(R.layout.item_value_with_check, null);

			if ( lView != null )
            {
				((TextView)lView.findViewById(R.id.valText)).setText(name);
                
				if ( name.compareTo(selectedTilhenger) == 0 )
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
