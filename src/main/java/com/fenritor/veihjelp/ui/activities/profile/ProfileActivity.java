/*
 * Screen whose only content is ProfileFragment, added once in onCreate through the template
 * activity's addFragment.
 */
package com.fenritor.veihjelp.ui.activities.profile;

import android.os.Bundle;

import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.fenritor.veihjelp.ui.fragment.profile.ProfileFragment;

public class ProfileActivity  extends TemplateFragmentActivity {

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		addFragment(new ProfileFragment(), false, 0, false);
	}

}
