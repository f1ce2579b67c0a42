/*
 * Edits one vehicle, held as a JSONObject, and writes it into the user's stored vehicle list in
 * UserInfo. onCreate parses a vehicle passed in the "vehical" extra or builds a new one, fills the
 * form from it and wires the buttons. The name and type rows round-trip through picker activities,
 * whose replies land in onActivityResult and update the same object. Saving copies the text fields
 * in and then replaces the stored entry with the same "id" or appends it. Deleting rewrites the
 * list without that id. Both paths close the screen afterwards.
 */
package com.fenritor.veihjelp.ui.activities.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.models.user.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCarActivity extends Activity {

	/**
	 * These request codes let onActivityResult tell the name picker's reply from the type
	 * picker's, so they only need to differ from each other.
	 */
	private static final int CAR_NAME_REQUEST = 1221;
	private static final int CAR_TYPE_REQUEST = 1222;

	
	/**
	 * The vehicle being edited is never null once onCreate has run. Its "id" is the key used to
	 * match it against stored entries when saving or deleting.
	 */
	JSONObject vehical = null;
	
	/**
	 * Set by user edits to the registration or model fields and by accepted picker results; it
	 * only decides whether leaving through the home button asks for confirmation.
	 */
	boolean changed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_car);

		
		Bundle bundle = getIntent().getExtras();
		if( bundle != null ) {
			try {
				// A missing or unparsable extra throws here, and the catch resets to null so the
				// new-vehicle branch below runs.
				vehical = new JSONObject( bundle.getString("vehical"));
			} catch( Exception ex ) {
				vehical = null;
			}
		}
		
		if( vehical == null ) {

			vehical = new JSONObject();
			// A new vehicle's id is the current time in whole seconds, e.g. 12345678 ms gives
			// 12345.
			long unixTime = System.currentTimeMillis() / 1000L;

			try {
				vehical.put("id", unixTime);
				vehical.put("car_type", "Personbil");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Only an existing vehicle gets a delete button.
			findViewById(R.id.slettBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.slettBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject userInfo = UserInfo.getUserInfo(NewCarActivity.this);

					// Builds a fresh array of every stored vehicle except the one with this id and
					// stores it under the vehicle key. Without user info nothing is written, but
					// the screen still closes.
					JSONArray vehicals = new JSONArray();
					if( userInfo != null ) {

						JSONArray old_vehicals = null;
						try {
							if (userInfo.has(UserInfo.Key_UsersVehical)) {
								old_vehicals = userInfo.getJSONArray(UserInfo.Key_UsersVehical);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if( old_vehicals != null ) {
							for( int i = 0; i < old_vehicals.length(); i++ ) {

								try {
									JSONObject old = old_vehicals.getJSONObject(i);
									if( old.getLong("id") != vehical.getLong("id") ) {
										vehicals.put(old);
									}
								} catch (JSONException e) {
									// An entry that is not an object or has no id throws and is
									// left out of the rewritten list.
									e.printStackTrace();
								}
							}
						}
						UserInfo.setUserInfo(vehicals, UserInfo.Key_UsersVehical);
						UserInfo.saveUserInfo(NewCarActivity.this);
					}

					finish();
				}
			});
			
		}

		// Each field keeps its default when its key is absent, because getString throws and the
		// catch leaves the initial value. A new vehicle therefore shows "Personbil" with an empty
		// name, registration and model.
		String car_type = "Personbil";
		try {
			car_type = vehical.getString("car_type");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		((TextView)findViewById(R.id.carTypeText)).setText(car_type);

		String car_name = "";
		try {
			car_name = vehical.getString("car_name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		((TextView)findViewById(R.id.carNameText)).setText(car_name);
		
		
		String car_reg = "";
		try {
			car_reg = vehical.getString("car_reg");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		((EditText)findViewById(R.id.regText)).setText(car_reg);
		
		
		String car_model = "";
		try {
			car_model = vehical.getString("car_model");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		((EditText)findViewById(R.id.modelText)).setText(car_model);


		((EditText)findViewById(R.id.modelText)).addTextChangedListener(new TextWatcher() {
		    // The watchers are attached only after the fields are filled, so programmatic setText
		    // does not count as a change.
		    public void afterTextChanged(Editable s) { changed = true; }
		    public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
		    public void  onTextChanged (CharSequence s, int start, int before, int count){}
		});
		
		((EditText)findViewById(R.id.regText)).addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) { changed = true; }
		    public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
		    public void  onTextChanged (CharSequence s, int start, int before, int count){}
		});

		findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved changes, "Ja" closes without saving and "Nei" only dismisses the
				// dialog, leaving the form open.
				if( changed ) {
					AlertDialog.Builder adb = new AlertDialog.Builder(NewCarActivity.this);
					adb.setTitle(getResources().getString(R.string.not_save_alert));
					adb.setIcon(android.R.drawable.ic_dialog_alert);
					adb.setPositiveButton("Ja",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									
									finish();

								}
							});
					adb.setNegativeButton("Nei",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					adb.show();
				} else {
					finish();
				}
			}
		});
		
		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// saveVehicalInfo runs synchronously, so the list is stored before finish; the
				// screen closes whether or not user info existed.
				saveVehicalInfo();
				finish();
			}
		});

		findViewById(R.id.carNameLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				String name = "";
				// Passes the current name, or "" when the vehicle has none, to the picker; its
				// reply is handled under CAR_NAME_REQUEST.
				if( vehical.has("car_name") ) {
					try {
						name = vehical.getString("car_name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Intent intent = new Intent( NewCarActivity.this, CarSelectActivity.class);
				intent.putExtra("car_name", name);
				// The three-argument startActivityForResult takes an options Bundle and needs API
				// 16, which the NewApi suppression covers.
				startActivityForResult(intent, CAR_NAME_REQUEST, null);	

			}
		});

		
		findViewById(R.id.carTypeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				String car_type = "";
				if( vehical.has("car_type") ) {
					try {
						car_type = vehical.getString("car_type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Intent intent = new Intent( NewCarActivity.this, CarTypeSelectActivity.class);
				intent.putExtra("car_type", car_type);
				startActivityForResult(intent, CAR_TYPE_REQUEST, null);	

			}
		});
		

	}
	
	/**
	 * Copies the trimmed registration and model into the vehicle, then rebuilds the stored list,
	 * replacing the entry whose id matches in its original position. If no entry matches, the
	 * vehicle is appended. For stored ids [10, 20], saving id 20 gives [10, edited 20] and saving
	 * id 30 gives [10, 20, 30]. Without user info nothing is stored.
	 */
	private void saveVehicalInfo() {
		try {
			String car_reg = ((EditText)findViewById(R.id.regText)).getText().toString().trim();
			String car_model = ((EditText)findViewById(R.id.modelText)).getText().toString().trim();
			
			vehical.put("car_reg", car_reg);
			vehical.put("car_model", car_model);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	
		JSONObject userInfo = UserInfo.getUserInfo(NewCarActivity.this);
		
		JSONArray vehicals = new JSONArray();
		if( userInfo != null ) {

			JSONArray old_vehicals = null;
			try {
				if (userInfo.has(UserInfo.Key_UsersVehical)) {
					old_vehicals = userInfo.getJSONArray(UserInfo.Key_UsersVehical);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			boolean added = false;
			
			if( old_vehicals != null ) {
				for( int i = 0; i < old_vehicals.length(); i++ ) {
					
					try {
						JSONObject v = old_vehicals.getJSONObject(i);
						if( v.getLong("id") == vehical.getLong("id") ) {
							added = true;
							vehicals.put(vehical);
						} else {
							vehicals.put(v);
						}
					} catch (JSONException e) {
						// As in delete, an unreadable entry is dropped from the rewritten list.
						e.printStackTrace();
					}
				}
			}
			
			if( !added ) {
				vehicals.put(vehical);
			}
			
			UserInfo.setUserInfo(vehicals, UserInfo.Key_UsersVehical);
			UserInfo.saveUserInfo(this);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a non-empty reply is applied. It marks the form changed and updates its label, but
		// nothing is stored until save.
		if( requestCode == CAR_NAME_REQUEST ) {

			// Cancelled pickers change nothing.
			if( resultCode == RESULT_OK ) {

				
				String  carName = data.getStringExtra("car_name");
				if( carName != null && carName.length() > 0 ) {
					try {
						vehical.put("car_name", carName);
						changed = true;
						((TextView)findViewById(R.id.carNameText)).setText(carName);
					} catch(JSONException ex) {
						
					}
				}
			}
			
		} else if( requestCode == CAR_TYPE_REQUEST ) {

			if( resultCode == RESULT_OK ) {

				String car_type = data.getStringExtra("car_type");
				if( car_type != null && car_type.length() > 0 ) {
					try {
						vehical.put("car_type", car_type);
						changed = true;
						((TextView)findViewById(R.id.carTypeText)).setText(car_type);
					} catch(JSONException ex) {
						
					}
				}
			}
			
		}
		
		

	}
}
