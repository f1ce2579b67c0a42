package com.fenritor.veihjelp.ui.activities.askfalck;

import android.os.Bundle;

import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.fenritor.veihjelp.ui.fragment.askfalck.MemberFenritorFragment;

/**
 * Shows the advice list; MemberFenritorActivity replaces it with the member benefits.
 */
public class AskFenritorActivity extends TemplateFragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new MemberFenritorFragment(), false, 0, false, "ASK");
	}
}
