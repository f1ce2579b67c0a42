/*
 * Collects an assistance request in the shared FenritorOrder singleton and submits it.
 * onCreateView inflates the layout, and initData wires each row to an editor activity. Because
 * those editors run as separate activities, onResume re-reads the order to refresh the labels, the
 * car text and the user-info status. sendOrder checks connectivity, a non-empty problem and
 * membership before SendOrderAsyncTask sends the order in the background, and isRing carries a
 * choice to call through to onPostExecute.
 */
package com.fenritor.veihjelp.ui.autohelp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.Libs;
import com.fenritor.veihjelp.libs.stringlibs.StringLibs;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragment;
import com.fenritor.veihjelp.models.user.FenritorOrder;
import com.fenritor.veihjelp.models.user.UserInfo;

import org.json.JSONArray;

/**
 * Menu for building an assistance order. Each row opens an editor that writes into the shared
 * FenritorOrder. onResume rebinds the rows from it, and the save button sends the order.
 */
public class AssistanceMainMenuFragment extends TemplateFragment {

	/**
	 * Kept so that bindData, sendOrder and onResume can reach views after onCreateView has
	 * returned.
	 */
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_assistantmainmenu, container, false);
		rootView = v;
		
		initData(v);
		
		return v;
	}

	/**
	 * With no active network, getActiveNetworkInfo returns null and this returns false; a
	 * connecting network already counts as online.
	 */
	public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	/**
	 * Set only by the "Ring" choice in the non-member dialog. onPostExecute reads it to dial
	 * instead of confirming, then clears it after each send.
	 */
	private boolean isRing = false;
	
	
	public void initData(View v) {

		// The progress bar stays hidden until an order is actually being sent.
		v.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		// Assigned here because onResume writes the user-info status into it.
		userInfoText = (TextView) v.findViewById(R.id.userInfoText);
		
		
		v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		v.findViewById(R.id.problemLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				Intent intent = new Intent( getActivity(), ProblemActivity.class);
				startActivity(intent);

			}
		});
		
		
		v.findViewById(R.id.tilhegerLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				Intent intent = new Intent( getActivity(), TilhengerActivity.class);
				startActivity(intent);
			}
		});
		
		
		v.findViewById(R.id.peoleInCarLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				Intent intent = new Intent( getActivity(), PeopleNumberActivity.class);
				startActivity(intent);
			}
		});
		
		
		
		v.findViewById(R.id.locationLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				startActivity( new Intent(getActivity(), LocationSearchActivity.class) );
			}
		});

		// Must be set before bindData, which writes the address into it.
		tv_location = (TextView) v.findViewById(R.id.locationText);
		
		bindData();
		
		v.findViewById(R.id.carLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				Intent intent = new Intent( getActivity(), CarPickerActivity.class);
				startActivity(intent);
				
			}
		});
		
		v.findViewById(R.id.personInfoLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				Intent intent = new Intent( getActivity(), PersonInfoEditActivity.class);
				startActivity(intent);
				
			}
		});
		
		
		
		v.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				// Passing true makes sendOrder run the membership check.
				sendOrder(true);
				
			}
		});
		
	}
	
	
	TextView tv_location;
	
	/**
	 * Reads the shared FenritorOrder each time; needs rootView and tv_location already set.
	 */
	public void bindData() {
		// The address goes through validStringOrEmpty, and PeopleInCar is a number shown through
		// String.valueOf.
		tv_location.setText(StringLibs.validStringOrEmpty(FenritorOrder.sharedInstance().Address));
		
		((TextView)rootView.findViewById(R.id.peopleInText)).setText(String.valueOf(FenritorOrder.sharedInstance().PeopleInCar));
		((TextView)rootView.findViewById(R.id.problemText)).setText(FenritorOrder.sharedInstance().SubProblem);
		((TextView)rootView.findViewById(R.id.tilhegerText)).setText(FenritorOrder.sharedInstance().Tilhenger);
	}
	
	/**
	 * Offline, it shows a dialog to close or dial. With an empty SubProblem it shows an alert.
	 * When checked is false or the user is a member, it shows progress and starts the send.
	 * Otherwise it explains that non-members pay; "Ring" there sets isRing and re-enters with
	 * checked false. That re-entry skips the prompt, sends the order and then dials in
	 * onPostExecute.
	 */
	private void sendOrder(boolean checked) {
		
		if( !isOnline() ) {
			
			AlertDialog alertDialog = new AlertDialog.Builder(
	                getActivity()).create();
			
			alertDialog.setTitle("Eksempel Assistanse");
			alertDialog.setMessage("Du har i øyeblikket ikke dataforbindelse på din telefon. Ring oss istedet.");
			
			alertDialog.setButton("Lukk", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			});

			alertDialog.setButton2("Ring Eksempel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	Intent intent = new Intent(Intent.ACTION_DIAL);
			        // ACTION_DIAL only opens the dialer with the number filled in; the user still
			        // places the call.
			        intent.setData(Uri.parse("tel:"+ "+4700000000"));
			        startActivity(intent);
			    }
			});
			
			alertDialog.show();

			
		} else {

			String str = FenritorOrder.sharedInstance().SubProblem;
			if( str.length() == 0  ) {
				
				Libs.showAlert(getActivity(), "Angi problem", "For å kunne hjelpe deg best mulig, må du fortelle oss hva problemet er.");
				
			} else {
				if (!checked || UserInfo.isFenritorMember(getActivity())) {
					
					str = FenritorOrder.sharedInstance().SubProblem;
					if( str.length() == 0  ) {
						
						Libs.showAlert(getActivity(), "Angi problem", "For å kunne hjelpe deg best mulig, må du fortelle oss hva problemet er.");
						
					} else {
					
						
						rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						// doInBackground ignores the string argument.
						new SendOrderAsyncTask().execute("");
						
						
					}
				} else {
					
					AlertDialog alertDialog = new AlertDialog.Builder(
			                getActivity()).create();
					
					alertDialog.setTitle("Eksempel Assistanse");
					alertDialog.setMessage("Om du er Eksempel-medlem er veihjelp inkludert i medlemskapet. Om du bestiller uten medlemskap aksepterer du at du selv betaler for hjelpen.");
					
					alertDialog.setButton("Avbryt", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    }
					});

					alertDialog.setButton2("Ring", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	
					    	isRing = true;
					    	
					    	sendOrder(false);
					    }
					});
					
					alertDialog.show();
				}
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		
	}
	
	private TextView userInfoText;
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		bindData();

		// Both parts must be non-empty. For example, "Name" and " Model " give "Name Model";
		// otherwise the car type is shown instead.
		if( FenritorOrder.sharedInstance().CarName.length() > 0 && FenritorOrder.sharedInstance().CarModel.length() > 0) {
			String name = FenritorOrder.sharedInstance().CarName.trim()+" "+FenritorOrder.sharedInstance().CarModel.trim();
			((TextView)rootView.findViewById(R.id.carText)).setText( name.trim() );
		} else {
			((TextView)rootView.findViewById(R.id.carText)).setText(FenritorOrder.sharedInstance().CarType );
		}

		// The user-info row shows "OK" in blue when the stored info is valid, and the missing-text
		// in red otherwise.
		if( UserInfo.isValidUserInfo(getActivity()) ) {
			userInfoText.setText("OK");
			userInfoText.setTextColor(getActivity().getResources().getColor(R.color.d_blue));
		} else {
			userInfoText.setText(getActivity().getString(R.string.mangler));
			userInfoText.setTextColor(getActivity().getResources().getColor(R.color.red));
		}
		
	}
	
	/**
	 * Sends the order off the UI thread. The result is sendFenritorOrder's: false shows an error in
	 * place of the confirmation.
	 */
	private class SendOrderAsyncTask extends AsyncTask<String, Void, Boolean> {

		private JSONArray stations = null;
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			// Runs off the UI thread; the result decides which branch onPostExecute takes.
			return FenritorOrder.sendFenritorOrder(getActivity());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			// Hides the progress bar whatever the outcome.
			getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
			
			// On the ring path, the activity closes and the dialer opens whatever the send result.
			// Otherwise a failure shows an error alert, and success shows a confirmation whose
			// "Ok" opens the dialer and then closes the activity.
			if( isRing ) {
				getActivity().finish();
				Intent intent = new Intent(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:"+ "+4700000000"));
		        startActivity(intent);
			} else if (!result) {
				Libs.showAlert(getActivity(), getActivity().getString(R.string.unknown_error));
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		        alertDialog.setMessage(getActivity().getString(R.string.request_was_sent));
		         alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				        	 Intent intent = new Intent(Intent.ACTION_DIAL);
						        intent.setData(Uri.parse("tel:"+ "+4700000000"));
						        startActivity(intent);
						        
						        getActivity().finish();
							}
		        });
		        
		        alertDialog.show();
			}
			
			// Cleared so that the next send, unless it is again a ring choice, gets the normal
			// confirmation.
			isRing = false;
		}

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}


	}
}
