package com.fenritor.veihjelp.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.commons.AppConstantValues;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.fenritor.veihjelp.ui.fragment.home.HomeFragment;

/**
 * The launcher: shows the home screen, and the terms once on the first start.
 */
public class MainActivity extends TemplateFragmentActivity {

	/**
	 * The station models read their files and preferences through this activity.
	 */
	public static MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		addFragment(new HomeFragment(), false, 0, false);

		SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		if (!prefs.getBoolean(AppConstantValues.FIRST_INSTALL, false)) {
			prefs.edit().putBoolean(AppConstantValues.FIRST_INSTALL, true).commit();
			startActivity(new Intent(this, InfoActivity.class));
		}
	}
}
