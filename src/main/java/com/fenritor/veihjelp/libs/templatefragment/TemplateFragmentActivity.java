/*
 * Base activity that inflates content_layout and swaps one fragment at a time into it. Subclasses
 * must call super.onCreate before addFragment so that the container exists.
 */
package com.fenritor.veihjelp.libs.templatefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.fenritor.veihjelp.R;

/**
 * Shell activity whose content_layout holds one fragment at a time.
 */
public class TemplateFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
	}

	/**
	 * Untagged form: the fragment cannot be found by tag later, and any back-stack entry gets a
	 * null name.
	 */
	public void addFragment(Fragment fragment, boolean addToBackStack, int transition, boolean animated) {
		addFragment(fragment, addToBackStack, transition, animated, null);
	}

	/**
	 * Replaces the fragment in content_layout. A transition of 0 sets none.
	 */
	public void addFragment(Fragment fragment, boolean addToBackStack, int transition, boolean animated, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (animated) {
			// The four animations cover entering and leaving going forward, then entering and
			// leaving when a back-stack pop reverses the step.
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		}
		if (transition != 0) {
			ft.setTransition(transition);
		}
		ft.replace(R.id.content_layout, fragment, tag);
		if (addToBackStack) {
			// Only with this does Back undo the replace; otherwise the previous fragment is
			// removed for good.
			ft.addToBackStack(tag);
		}
		ft.commit();
	}
}
