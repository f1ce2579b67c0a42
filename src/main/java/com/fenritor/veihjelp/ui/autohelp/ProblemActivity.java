/*
 * First step of choosing a breakdown problem. It shows the fixed problemNames list under a header
 * view. On a tap it records the chosen category in the shared order's TmpProblem and
 * TmpProblemIndex, opens SubProblemActivity, and closes itself. The order's Problem field is not
 * set here. SubProblemActivity copies TmpProblem into Problem only when a sub-problem is picked,
 * so backing out of the second screen keeps the earlier Problem.
 */
package com.fenritor.veihjelp.ui.autohelp;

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
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.models.user.FenritorOrder;

import java.util.ArrayList;

public class ProblemActivity extends Activity
{
	public ListView listView                        = null;
	private ProblemArrayAdapter problemArrayAdapter = null;
	/**
	 * Order matters: SubProblemActivity looks up its switch case and the problem_headers entry by
	 * index into this array. Inserting or reordering entries changes which sub-problems and header
	 * text appear for each name.
	 */
	public static final String[] problemNames = { "Kan ikke starte",
		  "Problemer under kjøring",
		  "Unormale lyder",
		  "Feil med bremser",
		  "Feil drivstoff",
		  "Lys, vindusviskere, osv.",
		  "Punktering",
		  "Låst ute",
		  "Kjørt fast",
		  "Bilen skal på verksted",
		  "Annet",
		  "Vet ikke" };
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the same layout as SubProblemActivity, including the list and the home button.
		setContentView(R.layout.activiy_problems );

		int i = 0;
		ArrayList<String> list = new ArrayList<String>();
		for ( i = 0; i < problemNames.length; i++ )
		{
			list.add(problemNames[i]);
		}

		problemArrayAdapter = new ProblemArrayAdapter(this, list);
		
		listView = (ListView) findViewById(R.id.listView);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View headerView = inflater.inflate(R.layout.view_problem_header, null, false);
		// Because of this header, ListView positions are shifted by one against problemNames. Row
		// "Kan ikke starte" is position 1.
		listView.addHeaderView(headerView);
		 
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

                // Subtracting one undoes the header offset. For example, position 7 stores
                // "Punktering" with index 6.
                FenritorOrder.sharedInstance().TmpProblem      = problemNames[position-1];
                FenritorOrder.sharedInstance().TmpProblemIndex = position - 1;
                
                Intent intent = new Intent(ProblemActivity.this, SubProblemActivity.class);
                startActivity(intent);
                
				// Finishing here takes this screen off the back stack, so leaving
				// SubProblemActivity returns to whatever opened this one.
				finish();
			}
		});
		listView.setAdapter(problemArrayAdapter);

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
	 * Supplies one arrow row per problem name. The header is added by the ListView and is not
	 * counted in getCount, so adapter positions match problemNames indexes.
	 */
	private class ProblemArrayAdapter extends BaseAdapter 
	{
		public LayoutInflater fInflater;
		public ArrayList<String> names;

		public ProblemArrayAdapter(Context mContext, ArrayList<String> _names) 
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
			
			
			// A new row is inflated on every call and convertView is ignored.
			View lView = fInflater.inflate(R.layout.item_value_with_arrow, null);

			if ( lView != null )
            {
				((TextView)lView.findViewById(R.id.valText)).setText(name);
            }
			
			return lView;
		}
	}
}
