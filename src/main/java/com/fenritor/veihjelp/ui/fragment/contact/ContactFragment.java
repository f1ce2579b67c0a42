/*
 * Inflates the contact layout and wires its home button to close the activity. It gives each of
 * the three rows a listener that opens the phone dialer with the number from that row's string
 * resource.
 */
package com.fenritor.veihjelp.ui.fragment.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragment;

/**
 * The three service numbers; a tap on a row opens the dialer with its number.
 */
public class ContactFragment extends TemplateFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contact, container, false);
		v.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		dialOnClick(v.findViewById(R.id.autohelp), R.string.autohelp_number);
		dialOnClick(v.findViewById(R.id.treatmentJuridicAssistance), R.string.treatmentJuridicAssistance_number);
		dialOnClick(v.findViewById(R.id.hometransportEuropa), R.string.hometransportEuropa_number);
		return v;
	}

	/**
	 * ACTION_DIAL only fills in the dialer and needs no call permission. The number is read when
	 * the row is tapped, not when the listener is set.
	 */
	private void dialOnClick(View row, final int numberId) {
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + getString(numberId)));
				startActivity(intent);
			}
		});
	}
}
