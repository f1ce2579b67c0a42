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
 * Second step of choosing a problem. It shows the detailed choices for the category stored in
 * TmpProblemIndex, and a pick commits both Problem and SubProblem to the shared order.
 */
public class SubProblemActivity extends Activity
{
	public ListView listView                = null;
	private CarArrayAdapter carArrayAdapter = null;
	
	private String selectedCar              = "";

	public String[]carFactNames             = null;
	public String headerTitle               = "";
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activiy_problems);

		// Must run before the loop below, because carFactNames stays null until setupData assigns
		// it.
		setupData();
		
		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		for ( i = 0; i < carFactNames.length; i++ )
		{
			list.add(carFactNames[i]);
		}

		// The check mark compares against the chosen sub-problem, so no row is checked unless it
		// equals one of this category's entries.
		selectedCar = FenritorOrder.sharedInstance().SubProblem;

		carArrayAdapter = new CarArrayAdapter(this, list);
		
		listView = (ListView) findViewById(R.id.listView);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View headerView = inflater.inflate(R.layout.view_problem_header, null, false);
		// The header takes position 0, which is why the click handler subtracts one.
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

				selectedCar = carFactNames[position-1];
				carArrayAdapter.notifyDataSetChanged();
				// Problem is taken from TmpProblem only here. Leaving through the home button
				// keeps Problem and SubProblem as they were.
				FenritorOrder.sharedInstance().Problem    = FenritorOrder.sharedInstance().TmpProblem;
				FenritorOrder.sharedInstance().SubProblem = selectedCar;
				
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
	}

	/**
	 * Fills headerTitle and carFactNames from TmpProblemIndex. The indexes follow the order of
	 * ProblemActivity.carFactNames, and each list ends with "Annet".
	 */
	private void setupData()
	{
		String[] headerTitles = getResources().getStringArray(R.array.problem_headers);
	
		// Any index outside the problem_headers array leaves headerTitle as "", so the header
		// shows empty text instead of throwing.
		if ( headerTitles.length > FenritorOrder.sharedInstance().TmpProblemIndex && FenritorOrder.sharedInstance().TmpProblemIndex >= 0 )
		{
			headerTitle = headerTitles[FenritorOrder.sharedInstance().TmpProblemIndex];
		}
		
		switch ( FenritorOrder.sharedInstance().TmpProblemIndex )
		{
			//Kan ikke starte
			case 0:
				carFactNames = new String[7];
				carFactNames[0] = "Har stått stille i over en uke";
				carFactNames[1] = "Stått stille med lysene på";
				carFactNames[2] = "Dårlig batteri";
				carFactNames[3] = "Kan ikke vri om nøkkelen";
				carFactNames[4] = "Problemer med kulde";
				carFactNames[5] = "Gjentatte startproblemer. ";
				carFactNames[6] = "Annet";
				break;
			
			//Problemer under kjøring
			case 1:
				carFactNames = new String[8];
				carFactNames[0] = "Vil ikke starte etter stans.";
				carFactNames[1] = "Kjørte gjennom vann";
				carFactNames[2] = "Har akkurat vasket bilen";
				carFactNames[3] = "Generator lader ikke";
				carFactNames[4] = "Tom for bensin";
				carFactNames[5] = "Tom for diesel";
				carFactNames[6] = "Lamper lyste før bilen stanset";
				carFactNames[7] = "Annet";
				break;
				
			//Unormale lyder
			case 2:
				carFactNames = new String[8];
				carFactNames[0] = "Hjul";
				carFactNames[1] = "Motor";
				carFactNames[2] = "Girkasse";
				carFactNames[3] = "Kobling";
				carFactNames[4] = "Bremser";
				carFactNames[5] = "Eksos";
				carFactNames[6] = "Vet ikke";
				carFactNames[7] = "Annet";
				break;
				
			//Feil med bremser
			case 3:
				carFactNames = new String[6];
				carFactNames[0] = "Ulyd ved bruk";
				carFactNames[1] = "Gir ikke slipp";
				carFactNames[2] = "Bremser dårlig";
				carFactNames[3] = "Håndbrekket vil ikke slippe";
				carFactNames[4] = "Mangler bremsevæske";
				carFactNames[5] = "Annet";
				break;
				
			//Feil drivstoff
			case 4:
				carFactNames = new String[3];
				carFactNames[0] = "Bensin på dieselbil";
				carFactNames[1] = "Diesel på bensinbil";
				carFactNames[2] = "Annet";
				break;
				
				//Lys, vindusviskere, osv.
			case 5:
				carFactNames = new String[14];
				carFactNames[0] = "Frontlykter lyser ikke";
				carFactNames[1] = "Tail lights not working";
				carFactNames[2] = "Bremselys virker ikke";
				carFactNames[3] = "Blinklys virker ikke";
				carFactNames[4] = "Vindusviskere virker ikke";
				carFactNames[5] = "Oljelampe lyser gult";
				carFactNames[6] = "Oljelampe lyser rødt";
				carFactNames[7] = "Ladelampe lyser";
				carFactNames[8] = "Motorlampen lyser";
				carFactNames[9] = "Bremselampen lyser";
				carFactNames[10] = "Annen lampe lyser rødt";
				carFactNames[11] = "Annen lampe lyser gult";
				carFactNames[12] = "Motoren er varm";
				carFactNames[13] = "Annet";
				break;
				
			//Punktering
			case 6:
				carFactNames = new String[6];
				carFactNames[0] = "Reservehjul";
				carFactNames[1] = "Nødhjul";
				carFactNames[2] = "Dekkreperasjonssett";
				carFactNames[3] = "Intet utstyr";
				carFactNames[4] = "Flere hjul er punktert";
				carFactNames[5] = "Annet";
				break;
				
			//Låst ute
			case 7:
				carFactNames = new String[3];
				carFactNames[0] = "Nøklene er låst inne";
				carFactNames[1] = "Nøklene er savnet";
				carFactNames[2] = "Annet";
				break;
				
			//Kjørt fast
			case 8:
				carFactNames = new String[3];
				carFactNames[0] = "Trekkes fri";
				carFactNames[1] = "Trekkes løs og på verksted";
				carFactNames[2] = "Annet";
				break;
				
			//Bilen skal på verksted
			case 9:
				carFactNames = new String[5];
				carFactNames[0] = "Motoren kan startes midlertidig";
				carFactNames[1] = "Motoren kan ikke startes";
				carFactNames[2] = "Bilen kan trilles";
				carFactNames[3] = "Fenritor må sørge for reperasjon";
				carFactNames[4] = "Annet";
				break;
				
			//Annet
			case 10:
				carFactNames = new String[4];
				carFactNames[0] = "Skade på bil på grunn av uhell";
				carFactNames[1] = "Bilen er funnet etter tyveri";
				carFactNames[2] = "Tilhenger er skadet";
				carFactNames[3] = "Annet";
				break;
			
			// Index 11 offers the same four choices as index 10.
			case 11:
				carFactNames = new String[4];
				carFactNames[0] = "Skade på bil på grunn av uhell";
				carFactNames[1] = "Bilen er funnet etter tyveri";
				carFactNames[2] = "Tilhenger er skadet";
				carFactNames[3] = "Annet";
				break;
				
			// An unknown index gives an empty array, so the list shows only the header and every
			// click returns early.
			default:
				carFactNames = new String[0];
				break;
		}
	}
	
	/**
	 * Builds a fresh check-mark row for each position. The check shows only for the entry equal to
	 * selectedCar.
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
