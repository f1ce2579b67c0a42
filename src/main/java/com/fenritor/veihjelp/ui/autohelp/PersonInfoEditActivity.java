/*
 * Edits the user's name, mobile number, e-mail and member number through the static UserInfo
 * helper. onCreate inflates the layout and binds the four fields, onResume fills them from the
 * JSON object that UserInfo.getUserInfo returns, and the home button calls saveUserInfo before
 * closing. No other path in this class calls saveUserInfo, so leaving the screen another way, such
 * as with the back key, does not store the edits.
 */
package com.fenritor.veihjelp.ui.autohelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.models.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoEditActivity extends Activity
{
    EditText nameText          = null;
    EditText mobileNumberText  = null;
    EditText epostText         = null;
    EditText memberNumberText  = null;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView( R.layout.activity_profile_edit );
        
        findViewById( R.id.btn_home ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View pView )
            {
                // Runs before finish so all four fields are read and stored while the activity is
                // still alive.
                saveUserInfo();
                finish();
            }
        } );

        nameText          = (EditText) findViewById( R.id.nameText );
        mobileNumberText  = (EditText) findViewById( R.id.mobileNumberText );
        epostText         = (EditText) findViewById( R.id.ePostText );
        memberNumberText  = (EditText) findViewById( R.id.userNummerText );
    }
    
    /**
     * Trims each field and hands it to UserInfo.setUserInfo under its own key, then persists all
     * four with a single UserInfo.saveUserInfo call. An empty field is stored as an empty string
     * rather than skipped.
     */
    public void saveUserInfo()
    {
        String name          = nameText.getText().toString().trim();
        String member_number = memberNumberText.getText().toString().trim();
        String mobil         = mobileNumberText.getText().toString().trim();
        String epost         = epostText.getText().toString().trim();
        
        UserInfo.setUserInfo(name, UserInfo.Key_UserName);
        UserInfo.setUserInfo(member_number, UserInfo.Key_UserNumber);
        UserInfo.setUserInfo(mobil, UserInfo.Key_UserPhone);
        UserInfo.setUserInfo(epost, UserInfo.Key_UserEmail);
        
        UserInfo.saveUserInfo(this);
    }
    
    /**
     * Runs after onCreate, so the four EditText fields are already bound. Each key is read on its
     * own: a missing key or a JSONException leaves tmpStr empty, and that field is cleared.
     */
    @Override
    protected void onResume()
    {
        JSONObject uInfo = UserInfo.getUserInfo( this );
        
        // When no stored info is returned, the fields are left as they are.
        if ( uInfo != null )
        {
            String tmpStr = "";
            
            if ( uInfo.has(UserInfo.Key_UserName) )
            {
                try {
                    tmpStr = uInfo.getString(UserInfo.Key_UserName);
                } catch (JSONException e) {
                }
            }
            
            nameText.setText(tmpStr);
            
            // Reset between keys so that a missing key shows an empty field instead of the
            // previous field's value.
            tmpStr = "";
        
            if ( uInfo.has(UserInfo.Key_UserPhone) )
            {
                try {
                    tmpStr = uInfo.getString(UserInfo.Key_UserPhone);
                } catch (JSONException e) {
                }
            }
            
            mobileNumberText.setText(tmpStr);
            
            tmpStr = "";
            
            if ( uInfo.has(UserInfo.Key_UserEmail) )
            {
                try {
                    tmpStr = uInfo.getString(UserInfo.Key_UserEmail);
                } catch (JSONException e) {
                }
            }
            
            epostText.setText(tmpStr);
            
            tmpStr = "";
            
            if ( uInfo.has(UserInfo.Key_UserNumber) )
            {
                try {
                    tmpStr = uInfo.getString(UserInfo.Key_UserNumber);
                } catch (JSONException e) {
                }
            }

            memberNumberText.setText(tmpStr);
            
        }
        
        super.onResume();
    }
}
