/*
 * Base fragment that opens a private preferences file named after the app's name string and passes
 * navigation to its host activity. Forward moves go through the activity's addFragment, and
 * backward moves pop the fragment manager's back stack.
 */
package com.fenritor.veihjelp.libs.templatefragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fenritor.veihjelp.R;
import com.google.android.gms.maps.model.Marker;

public class TemplateFragment extends Fragment {

    protected SharedPreferences mPrefs;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getActivity().getSharedPreferences(
                getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);

    }

    /**
     * The host activity must be a TemplateFragmentActivity, or this cast throws
     * ClassCastException.
     */
    public void navigateTo(Fragment nextFragment) {
        ((TemplateFragmentActivity) getActivity()).addFragment(nextFragment,
                true, 0, true);
    }

    public void comeback(int step) {
        FragmentManager fm = this.getFragmentManager();
        // Pops once per step, so a step of zero or less does nothing.
        for (int i = 0; i < step; i++) {
            fm.popBackStack();
        }

    }

    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }


    public boolean onMarkerClick(final Marker marker) {
        return false;
    }

}
