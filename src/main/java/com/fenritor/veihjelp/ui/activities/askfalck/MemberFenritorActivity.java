package com.fenritor.veihjelp.ui.activities.askfalck;

import android.os.Bundle;

import com.fenritor.veihjelp.ui.fragment.askfalck.MemberFenritorFragment;

public class MemberFenritorActivity extends AskFenritorActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Places MemberFenritorFragment in this activity as soon as it is created.
		addFragment(new MemberFenritorFragment(), false, 0, false, "MEMBER");
	}
	
}
