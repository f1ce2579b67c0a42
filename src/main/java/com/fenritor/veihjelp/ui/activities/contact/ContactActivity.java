/*
 * Screen that hosts a single ContactFragment, adding it through the template activity's
 * addFragment after the base onCreate has set up the activity.
 */
package com.fenritor.veihjelp.ui.activities.contact;

import android.os.Bundle;

import com.fenritor.veihjelp.libs.templatefragment.TemplateFragmentActivity;
import com.fenritor.veihjelp.ui.fragment.contact.ContactFragment;

public class ContactActivity extends TemplateFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContactFragment contactFragment = new ContactFragment();
        addFragment(contactFragment, false, 0, false);
    }
}
