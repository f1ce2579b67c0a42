/*
 * Builds the home screen: onCreateView inflates the layout, and initData wires a rotary menu, a
 * help button and two profile buttons to activities, then flies in a profile-completion panel. The
 * help button first checks connectivity through isOnline. When offline, it offers a dialog that
 * can open the phone dialer instead of starting AutoHelpActivity. Each onResume reads from
 * UserInfo how much of the profile is filled, picks matching images from two 21-entry drawable
 * arrays and updates the panel text, hiding the panel for members. initData must run before
 * onResume, because showProfileInfo and onResume use rl_profile_info, which only initData assigns.
 */
package com.fenritor.veihjelp.ui.fragment.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.commons.AppConstantValues;
import com.fenritor.veihjelp.libs.rotarymenu.RotaryMenu;
import com.fenritor.veihjelp.libs.templatefragment.TemplateFragment;
import com.fenritor.veihjelp.models.user.FenritorOrder;
import com.fenritor.veihjelp.models.user.UserInfo;
import com.fenritor.veihjelp.ui.activities.askfalck.AskFenritorActivity;
import com.fenritor.veihjelp.ui.activities.askfalck.MemberFenritorActivity;
import com.fenritor.veihjelp.ui.activities.contact.ContactActivity;
import com.fenritor.veihjelp.ui.activities.falckstation.FenritorStationActivity;
import com.fenritor.veihjelp.ui.activities.profile.ProfileActivity;
import com.fenritor.veihjelp.ui.autohelp.AutoHelpActivity;

public class HomeFragment extends TemplateFragment{
    public RotaryMenu home_menu;
    public Button btn_autohelp;

    public RelativeLayout rl_profile_info;
    public Button btn_hide_info;
    public Button btn_min_profil;
    public Button btn_profil_2;

    /**
     * Profile button images for completion steps 0 to 20, one step per 5 percent. onResume indexes
     * this array with (int)(20 * fraction filled), so 21 entries cover the range up to and
     * including 100 percent.
     */
    private static int[] profileButtonImages = {
            R.drawable.button_min_profil_0,
            R.drawable.button_min_profil_1,
            R.drawable.button_min_profil_2,
            R.drawable.button_min_profil_3,
            R.drawable.button_min_profil_4,
            R.drawable.button_min_profil_5,
            R.drawable.button_min_profil_6,
            R.drawable.button_min_profil_7,
            R.drawable.button_min_profil_8,
            R.drawable.button_min_profil_9,
            R.drawable.button_min_profil_10,
            R.drawable.button_min_profil_11,
            R.drawable.button_min_profil_12,
            R.drawable.button_min_profil_13,
            R.drawable.button_min_profil_14,
            R.drawable.button_min_profil_15,
            R.drawable.button_min_profil_16,
            R.drawable.button_min_profil_17,
            R.drawable.button_min_profil_18,
            R.drawable.button_min_profil_19,
            R.drawable.button_min_profil_20
    };

    /**
     * Progress bar images for the profile panel, indexed the same way as profileButtonImages, so
     * both arrays must keep the same length.
     */
    private static int[] profileBarImages = {
            R.drawable.profile_bar_0,
            R.drawable.profile_bar_1,
            R.drawable.profile_bar_2,
            R.drawable.profile_bar_3,
            R.drawable.profile_bar_4,
            R.drawable.profile_bar_5,
            R.drawable.profile_bar_6,
            R.drawable.profile_bar_7,
            R.drawable.profile_bar_8,
            R.drawable.profile_bar_9,
            R.drawable.profile_bar_10,
            R.drawable.profile_bar_11,
            R.drawable.profile_bar_12,
            R.drawable.profile_bar_13,
            R.drawable.profile_bar_14,
            R.drawable.profile_bar_15,
            R.drawable.profile_bar_16,
            R.drawable.profile_bar_17,
            R.drawable.profile_bar_18,
            R.drawable.profile_bar_19,
            R.drawable.profile_bar_20
    };



    /**
     * Inflates without attaching to the container and wires every control before returning, so all
     * fields set in initData exist by the time onResume runs.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        initData(v);
        return v;
    }

    /**
     * Reports a usable network when one is connected or still connecting, and false when there is
     * no active network at all. The fragment must be attached, since the connectivity service is
     * fetched through getActivity.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Looks up each control in the inflated view and attaches its listener. The profile panel is
     * found last and shown at once with the fly-in animation.
     */
    public void initData(View v) {
        home_menu=(RotaryMenu)v.findViewById(R.id.home_menu);
        // The choice is made by the item's label, which RotaryMenu takes from the same constants.
        // Any other label opens AskFenritorActivity.
        home_menu.setOnSelectedMenu(new RotaryMenu.OnSelectedMenu() {
            @Override
            public void onselected(String menu_str, int currentPos) {
                if(menu_str.equals(AppConstantValues.FACK_STASJON)){
                    startActivity(new Intent(getActivity(), FenritorStationActivity.class));
                }else if(menu_str.equals(AppConstantValues.FACK)){
                    startActivity(new Intent(getActivity(), ContactActivity.class));
                }else if(menu_str.equals(AppConstantValues.Fordeler)){
                    startActivity(new Intent(getActivity(), MemberFenritorActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), AskFenritorActivity.class));
                }
            }
        });
        btn_autohelp = (Button)v.findViewById(R.id.btn_autohelp);
        btn_min_profil = (Button)v.findViewById(R.id.btn_min_profil);
        btn_profil_2 = (Button)v.findViewById(R.id.btn_op_profil);

        btn_autohelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the help flow is not started; the dialog offers only to close or
                // to dial.
                if (!isOnline()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Ingen dataforbindelse");
                    alertDialog.setMessage("Du har i øyeblikket ikke dataforbindelse på din telefon. Ring oss istedet.");
                    // The first button only closes the dialog; its listener does nothing else.
                    alertDialog.setButton("Lukk", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user, so no call permission is needed.
                    alertDialog.setButton2("Ring Veihjelp", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            Uri u = Uri.parse("tel:" + "+4700000000");
                            i.setData(u);
                            startActivity(i);
                        }
                    });
                    alertDialog.show();
                } else {
                    // Reset runs only on the online path, so closing the offline dialog leaves any
                    // earlier order state as it was.
                    FenritorOrder.Reset(); // First reset order
                    Intent i = new Intent(getActivity(), AutoHelpActivity.class);
                    startActivity(i);
                }
            }
        });
        // Both profile buttons, the main one and the one inside the panel, open the same
        // ProfileActivity.
        btn_min_profil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });
        btn_profil_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });
        btn_hide_info = (Button)v.findViewById(R.id.btn_hide_info);
        btn_hide_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProfileInfo();
            }
        });
        rl_profile_info = (RelativeLayout) v.findViewById(R.id.rl_profile_info);
        showProfileInfo();
    }

    //显示info
    public void showProfileInfo() {
        // The panel is made visible before the animation starts so the fly-in is drawn. This is
        // called from initData and again from each onResume for non-members, so the animation
        // replays on every return to the screen.
        rl_profile_info.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_in_right);
        rl_profile_info.startAnimation(anim);
    }

    //隐藏info
    public void hideProfileInfo() {
        // The fly-out animation is started and the panel is set to GONE in the same step. This is
        // reached from the hide button's listener.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_out_right);
        rl_profile_info.startAnimation(anim);
        rl_profile_info.setVisibility(View.GONE);
    }

    //根据信息完整度显示和隐藏“profile”按钮和提示
    @Override
    public void onResume(){
        super.onResume();
        // UserInfo gives the filled share as a fraction. The arithmetic below treats 1.0 as
        // complete, meaning index 20 and 100 percent.
        float per = UserInfo.percentOfInfoFilled(getActivity());
        // Truncates rather than rounds: a fraction of 0.57 gives 11.4 and so image 11, and only a
        // full 1.0 reaches image 20.
        int image_id = (int) (20 * per); // 20 is the highest image index
        int res_id = profileButtonImages[0];
        // An index outside 0..20 keeps the first image instead of reading past the array.
        if (image_id >= 0 && image_id <= 20) res_id = profileButtonImages[image_id];
        btn_min_profil.setBackgroundResource(res_id);

        // Members see the updated button but never the panel. Returning here also skips the texts
        // and the fly-in below.
        if (UserInfo.isFenritorMember(getActivity())) {
            rl_profile_info.setVisibility(View.GONE);
            return;
        }

        // Display profile info
        // 设置百分比
        TextView tv_profile_bar = (TextView) rl_profile_info.findViewById(R.id.tv_profile_bar);
        if (tv_profile_bar != null) {
            // The percentage is truncated too: 0.57 shows 57, and 0.999 shows 99.
            String str = "Din profil er " + String.format("%d", (int)(100 * per)) + "% klar";
            tv_profile_bar.setText(str);
        }
        // 设置进度条图片
        ImageButton imgbtn = (ImageButton) rl_profile_info.findViewById(R.id.btn_min_profil2);
        // The panel's own button shows the same image as the main profile button.
        if (imgbtn != null) imgbtn.setBackgroundResource(res_id);
        // Reset to 0 so that an out-of-range index gives the bar no background, since
        // setBackgroundResource(0) removes it.
        res_id = 0;
        if (image_id >= 0 && image_id <= 20) res_id = profileBarImages[image_id];
        ImageView imgView = (ImageView) rl_profile_info.findViewById(R.id.profile_bar_img);
        if (imgView != null) imgView.setBackgroundResource(res_id);

        showProfileInfo();
    }
}
