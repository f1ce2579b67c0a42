/*
 * Second step of the problem choice. It reads the category index that ProblemActivity left in the
 * shared order, builds that category's sub-problem list and header text, and lets the user pick
 * one entry. onCreate calls setupData first, fills the adapter, marks the row equal to the stored
 * SubProblem, and adds a header whose title is the category name and whose description comes from
 * problem_headers. A tap writes Problem and SubProblem together, and the home button closes the
 * screen without changing either field.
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

public class SubProblemActivity extends Activity
{
	public ListView listView                              = null;
	private SubProblemArrayAdapter subProblemArrayAdapter = null;
	
	/**
	 * Text of the checked row. It starts from the stored SubProblem and is replaced on a tap, and
	 * the adapter reads it each time a row is drawn.
	 */
	private String selectedSubProblem                     = "";

	/**
	 * Stays null until setupData assigns it. The default case makes it an empty array rather than
	 * leaving it null.
	 */
	public String[]subProblemNames                        = null;
	/**
	 * Stays empty when TmpProblemIndex is outside problem_headers, which leaves the header
	 * description blank.
	 */
	public String headerTitle                             = "";
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activiy_problems);

		// Must run before the loop below, because subProblemNames stays null until setupData
		// assigns it.
		setupData();
		
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		for ( i = 0; i < subProblemNames.length; i++ )
		{
			list.add(subProblemNames[i]);
		}

		// The check mark compares against the chosen sub-problem, so no row is checked unless it
		// equals one of this category's entries.
		selectedSubProblem = FenritorOrder.sharedInstance().SubProblem;

		subProblemArrayAdapter = new SubProblemArrayAdapter(this, list);
		
		listView = (ListView) findViewById(R.id.listView);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View headerView = inflater.inflate(R.layout.view_problem_header, null, false);
		// Added before setAdapter further down, as ListView on older platform versions requires.
		// The title text view that follows is found in the activity layout, while descText is
		// found inside this header view.
		listView.addHeaderView(headerView);
		
		((TextView)findViewById(R.id.headerTitleText)).setText(FenritorOrder.sharedInstance().TmpProblem);
	    ((TextView)headerView.findViewById(R.id.descText)).setText(headerTitle);
		 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Position 0 is the header view
				if ( position < 1 )
				{
					return;
				}

				// Positions are one past the array index because of the header. For example,
				// position 1 selects subProblemNames[0].
				selectedSubProblem = subProblemNames[position-1];
				// Redraws the rows so the check moves, although finish follows immediately.
				subProblemArrayAdapter.notifyDataSetChanged();
				// Problem changes only here, so a category picked in ProblemActivity becomes the
				// order's Problem only once one of its sub-problems is chosen.
				FenritorOrder.sharedInstance().Problem    = FenritorOrder.sharedInstance().TmpProblem;
				FenritorOrder.sharedInstance().SubProblem = selectedSubProblem;
				
				finish();
			}
		});
		listView.setAdapter(subProblemArrayAdapter);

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
	 * Fills headerTitle and subProblemNames from TmpProblemIndex. The indexes follow the order of
	 * ProblemActivity.problemNames, and each list ends with "Annet".
	 */
	private void setupData()
	{
		// Header texts are looked up by the same index as the sub-problem switch, so the resource
		// array is expected to follow the problemNames order.
		String[] headerTitles = getResources().getStringArray(R.array.problem_headers);
	
		// Guards both ends: a negative index, or one at or past the array length, keeps
		// headerTitle empty instead of throwing.
		if ( headerTitles.length > FenritorOrder.sharedInstance().TmpProblemIndex && FenritorOrder.sharedInstance().TmpProblemIndex >= 0 )
		{
			headerTitle = headerTitles[FenritorOrder.sharedInstance().TmpProblemIndex];
		}
		
		// Each case allocates an array sized exactly to its entries, from 3 to 14. Adding an entry
		// needs both a larger size and a new assignment, or the last slot stays null and getView
		// fails on it.
		switch ( FenritorOrder.sharedInstance().TmpProblemIndex )
		{
			//Kan ikke starte
			case 0:
				subProblemNames = new String[7];
				subProblemNames[0] = "Har stått stille i over en uke";
				subProblemNames[1] = "Stått stille med lysene på";
				subProblemNames[2] = "Dårlig batteri";
				subProblemNames[3] = "Kan ikke vri om nøkkelen";
				subProblemNames[4] = "Problemer med kulde";
				subProblemNames[5] = "Gjentatte startproblemer. ";
				subProblemNames[6] = "Annet";
				break;
			
			//Problemer under kjøring
			case 1:
				subProblemNames = new String[8];
				subProblemNames[0] = "Vil ikke starte etter stans.";
				subProblemNames[1] = "Kjørte gjennom vann";
				subProblemNames[2] = "Har akkurat vasket bilen";
				subProblemNames[3] = "Generator lader ikke";
				subProblemNames[4] = "Tom for bensin";
				subProblemNames[5] = "Tom for diesel";
				subProblemNames[6] = "Lamper lyste før bilen stanset";
				subProblemNames[7] = "Annet";
				break;
				
			//Unormale lyder
			case 2:
				subProblemNames = new String[8];
				subProblemNames[0] = "Hjul";
				subProblemNames[1] = "Motor";
				subProblemNames[2] = "Girkasse";
				subProblemNames[3] = "Kobling";
				subProblemNames[4] = "Bremser";
				subProblemNames[5] = "Eksos";
				subProblemNames[6] = "Vet ikke";
				subProblemNames[7] = "Annet";
				break;
				
			//Feil med bremser
			case 3:
				subProblemNames = new String[6];
				subProblemNames[0] = "Ulyd ved bruk";
				subProblemNames[1] = "Gir ikke slipp";
				subProblemNames[2] = "Bremser dårlig";
				subProblemNames[3] = "Håndbrekket vil ikke slippe";
				subProblemNames[4] = "Mangler bremsevæske";
				subProblemNames[5] = "Annet";
				break;
				
			//Feil drivstoff
			case 4:
				subProblemNames = new String[3];
				subProblemNames[0] = "Bensin på dieselbil";
				subProblemNames[1] = "Diesel på bensinbil";
				subProblemNames[2] = "Annet";
				break;
				
				//Lys, vindusviskere, osv.
			case 5:
				subProblemNames = new String[14];
				subProblemNames[0] = "Frontlykter lyser ikke";
				subProblemNames[1] = "Tail lights not working";
				subProblemNames[2] = "Bremselys virker ikke";
				subProblemNames[3] = "Blinklys virker ikke";
				subProblemNames[4] = "Vindusviskere virker ikke";
				subProblemNames[5] = "Oljelampe lyser gult";
				subProblemNames[6] = "Oljelampe lyser rødt";
				subProblemNames[7] = "Ladelampe lyser";
				subProblemNames[8] = "Motorlampen lyser";
				subProblemNames[9] = "Bremselampen lyser";
				subProblemNames[10] = "Annen lampe lyser rødt";
				subProblemNames[11] = "Annen lampe lyser gult";
				subProblemNames[12] = "Motoren er varm";
				subProblemNames[13] = "Annet";
				break;
				
			//Punktering
			case 6:
				subProblemNames = new String[6];
				subProblemNames[0] = "Reservehjul";
				subProblemNames[1] = "Nødhjul";
				subProblemNames[2] = "Dekkreperasjonssett";
				subProblemNames[3] = "Intet utstyr";
				subProblemNames[4] = "Flere hjul er punktert";
				subProblemNames[5] = "Annet";
				break;
				
			//Låst ute
			case 7:
				subProblemNames = new String[3];
				subProblemNames[0] = "Nøklene er låst inne";
				subProblemNames[1] = "Nøklene er savnet";
				subProblemNames[2] = "Annet";
				break;
				
			//Kjørt fast
			case 8:
				subProblemNames = new String[3];
				subProblemNames[0] = "Trekkes fri";
				subProblemNames[1] = "Trekkes løs og på verksted";
				subProblemNames[2] = "Annet";
				break;
				
			//Bilen skal på verksted
			case 9:
				subProblemNames = new String[5];
				subProblemNames[0] = "Motoren kan startes midlertidig";
				subProblemNames[1] = "Motoren kan ikke startes";
				subProblemNames[2] = "Bilen kan trilles";
				subProblemNames[3] = "Fenritor må sørge for reperasjon";
				subProblemNames[4] = "Annet";
				break;
				
			//Annet
			case 10:
				subProblemNames = new String[4];
				subProblemNames[0] = "Skade på bil på grunn av uhell";
				subProblemNames[1] = "Bilen er funnet etter tyveri";
				subProblemNames[2] = "Tilhenger er skadet";
				subProblemNames[3] = "Annet";
				break;
			
			// Index 11 is the last entry of problemNames, and it gets the same four sub-problems
			// as index 10.
			case 11:
				subProblemNames = new String[4];
				subProblemNames[0] = "Skade på bil på grunn av uhell";
				subProblemNames[1] = "Bilen er funnet etter tyveri";
				subProblemNames[2] = "Tilhenger er skadet";
				subProblemNames[3] = "Annet";
				break;
				
			// An index outside 0..11 gives an empty array, so the list shows only the header and
			// taps on the header are ignored.
			default:
				subProblemNames = new String[0];
				break;
		}
	}
	
	/**
	 * Builds a fresh check-mark row for each position. The check shows only for the entry equal to
	 * selectedSubProblem.
	 */
	private class SubProblemArrayAdapter extends BaseAdapter 
	{
		public LayoutInflater fInflater;
		public ArrayList<String> names;

		public SubProblemArrayAdapter(Context mContext, ArrayList<String> _names) 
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
			
			
			// A new row is inflated on every call and convertView is ignored, so the text and the
			// check visibility are both set fresh each time.
			View lView = fInflater.inflate(R.layout.item_value_with_check, null);

			if ( lView != null )
            {
				((TextView)lView.findViewById(R.id.valText)).setText(name);
                
				// compareTo returning 0 means exact text equality. Because the lists of indexes 10
				// and 11 share strings, a SubProblem saved under one category also checks that row
				// under the other.
				if ( name.compareTo(selectedSubProblem) == 0 )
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
