/*
 * Shows the stored profile as a list: a header with the name and mobile, one row per vehicle, and
 * a footer with the add-car button that cannot be selected. onCreateView builds the views and an
 * adapter that reads the vehicals field. onResume reloads UserInfo every time the screen comes
 * back, replaces vehicals and notifies the adapter, so changes made in the opened activities
 * appear on return.
 */
package com.fenritor.veihjelp.ui.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragment;
import com.fenritor.veihjelp.models.user.UserInfo;
import com.fenritor.veihjelp.ui.activities.profile.NewCarActivity;
import com.fenritor.veihjelp.ui.autohelp.PersonInfoEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The person's name and mobile as the list header, one row per saved vehicle, and an add-car
 * footer. The header opens the person editor and a vehicle row opens NewCarActivity with it.
 */
public class ProfileFragment extends TemplateFragment {

	private View header;
	/**
	 * Empty until onResume fills it. The adapter reads this field on every call, so assigning a
	 * new array is enough to show new data.
	 */
	private JSONArray vehicals = new JSONArray();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		final ListView listView = (ListView) v.findViewById(R.id.profileListView);
		header = inflater.inflate(R.layout.view_profile_header, listView, false);
		View footer = inflater.inflate(R.layout.view_profile_footer, listView, false);
		listView.addHeaderView(header);
		// Passing false makes the footer not selectable, so taps on it reach only the add-car
		// button and not the item listener.
		listView.addFooterView(footer, null, false);
		footer.findViewById(R.id.addCarButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NewCarActivity.class));
			}
		});

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return vehicals.length();
			}

			@Override
			public Object getItem(int position) {
				return vehicals.optJSONObject(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = inflater.inflate(R.layout.item_user_car, parent, false);
				JSONObject car = vehicals.optJSONObject(position);
				// Missing keys give empty strings, and trim drops the spare space: a car with only
				// a name shows just the name.
				String info = car.optString("car_name") + " " + car.optString("car_model");
				((TextView) row.findViewById(R.id.carInfoText)).setText(info.trim());
				((TextView) row.findViewById(R.id.regNumText)).setText(car.optString("car_reg"));
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so index -1 opens the person editor, and indexes 0 to
				// length-1 are vehicles.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0) {
					startActivity(new Intent(getActivity(), PersonInfoEditActivity.class));
				} else if (index < vehicals.length()) {
					Intent intent = new Intent(getActivity(), NewCarActivity.class);
					// The vehicle is passed as a JSON string extra under "vehical" for
					// NewCarActivity to read.
					intent.putExtra("vehical", vehicals.optJSONObject(index).toString());
					startActivity(intent);
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		JSONObject info = UserInfo.getUserInfo(getActivity());
		((TextView) header.findViewById(R.id.name)).setText(info.optString(UserInfo.Key_UserName));
		((TextView) header.findViewById(R.id.mobil)).setText(info.optString(UserInfo.Key_UserPhone));
		// optJSONArray gives null when the key is missing or holds something that is not an array,
		// hence the empty-array fallback.
		vehicals = info.optJSONArray(UserInfo.Key_UsersVehical);
		if (vehicals == null) {
			vehicals = new JSONArray();
		}
		// Without this, the list would keep the old count and rows.
		adapter.notifyDataSetChanged();
	}
}
