/*
 * Lets a coach choose between the US and the international volleyball rotation for the current
 * user's team. onCreate fills two option panels that share one child layout, then optionShow
 * highlights whichever rotation the stored team reports as active. Tapping the other panel sends
 * the choice to the server through setVBPreferences. On success, parseVBSettings writes the
 * returned value and id back into the in-memory team and optionShow redraws. The help button opens
 * a dialog with styled explanatory text.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.DataObject;
import com.eldavex.network.models.RequestObject;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOIToastUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class VBRotationSettingActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Set by the companion binder's bind and cleared by its unbind.
     */
    @Bind(R.id.vb_help) LinearLayout mHelp;
    @Bind(R.id.vb_intl) View vb_intl;
    @Bind(R.id.vb_us) View vb_us;

    /**
     * Selection markers inside each panel, looked up in onCreate; optionShow changes their
     * visibility, so both must be found first.
     */
    private TextView us_rotation_selected;
    private TextView intl_rotation_selected;

    /**
     * Mirror of the team's stored rotation, refreshed only by optionShow; setVBPreferences
     * compares each tap against it.
     */
    private boolean mIsUSRotation = false;
    /**
     * Which panel the latest tap hit; set in setVBPreferences and reset to false when the request
     * answers or fails.
     */
    private boolean mUSClicked = false , mINTLClicked = false;

    /**
     * Starts this screen from any context; it passes no extras.
     */
    public static void callMe(Context context){
        Intent intent = new Intent(context, VBRotationSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_vb_rotation_setting);
        ButterKnife.bind(this);

        Toolbar Tb = getActionBarToolbar();
        Tb.setTitle(R.string.title_vb_rotation_setting);

        Tb.setNavigationIcon(R.drawable.ic_up);
        Tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* View Binding */
        vb_intl.setOnClickListener(this);
        // Both panels hold the same child ids, so each lookup is scoped to its own panel; both get
        // the same explanation format, with its four numbers in reverse order.
        intl_rotation_selected = ((TextView) vb_intl.findViewById(R.id.rotation_selected));
        ((TextView) vb_intl.findViewById(R.id.us_intl)).setText(getString(R.string.pref_rotation_international_system));
        ((TextView) vb_intl.findViewById(R.id.vb_explanation)).setText(getString(R.string.vb_rotation_setting_intl_explanation, 6, 5, 3, 2));
        ((ImageView) vb_intl.findViewById(R.id.rotation_png)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.international_vb_rotation));

        vb_us.setOnClickListener(this);
        us_rotation_selected = ((TextView) vb_us.findViewById(R.id.rotation_selected));
        ((TextView) vb_us.findViewById(R.id.us_intl)).setText(getString(R.string.pref_rotation_us_system));
        ((TextView) vb_us.findViewById(R.id.vb_explanation)).setText(getString(R.string.vb_rotation_setting_intl_explanation, 2, 3, 5, 6));
        ((ImageView) vb_us.findViewById(R.id.rotation_png)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.us_vb_rotation));

        // Runs only after both selection markers are assigned, since optionShow toggles them.
        optionShow();

        mHelp.setOnClickListener(this);
    }

    /**
     * Takes the id of the tapped panel. Example: with US active, tapping vb_us sets mUSClicked and
     * returns without a request; tapping vb_intl sends the value international.
     */
    private void setVBPreferences(int rotation){
        mUSClicked = (rotation == R.id.vb_us) ? true : false;
        mINTLClicked = (rotation == R.id.vb_intl) ? true : false;

        //Check to make sure rotation is not the same as that currently set
        if ( (mIsUSRotation && mUSClicked) || (!mIsUSRotation && mINTLClicked) ) return;

        boolean isUSSelected = (rotation == R.id.vb_us) ? true : false;

        // Requires a current user whose current role has a team.
        User currentUser = User.getCurrentUser();
        Role currentRole = currentUser.currentRole;
        Team team = currentRole.team;

        // The team id for the request path comes from the role's teamId, not from the team object
        // read above.
        int team_id = User.getCurrentUser().currentRole.teamId;

        // The id is part of the request path and body, so a team with no stored preference id uses 0.
        int vbPrefId;
        if ( team.volleyball_rotation_id == null )
            vbPrefId = 0;
        else
            vbPrefId = team.volleyball_rotation_id;

        // The body is a team-preferences resource whose single attribute, value, carries the
        // chosen rotation.
        HashMap<String ,String > attributes = new HashMap<>();
        attributes.put("value", (isUSSelected) ? "united_states" : "international" );
        DataObject data = new DataObject("team-preferences",attributes);
        data.id = String.valueOf(vbPrefId);
        RequestObject request = new RequestObject(data);

        //API CALL

        Call<DataObject.DataObjectObject> request_call = TeamsAPI.setVBRotationSettings(team_id, vbPrefId,request);
        request_call.enqueue(new Callback<DataObject.DataObjectObject>() {
            @Override
            public void onResponse(Call<DataObject.DataObjectObject> call, Response<DataObject.DataObjectObject> response) {
                mUSClicked = mINTLClicked = false;
                // A failed status or an empty body only shows a toast, so the stored rotation and
                // the highlighted panel stay as they were.
                if (!response.isSuccessful() || response.body() == null) {
                    KOIToastUtils.toast(VBRotationSettingActivity.this, R.string.unknown_error);
                    return;
                }
                // Stores the server's answer on the team before optionShow reads it back to
                // redraw.
                parseVBSettings(response.body().data);
                optionShow();
            }

            @Override
            public void onFailure(Call<DataObject.DataObjectObject> call, Throwable t) {
                mUSClicked = mINTLClicked = false;
                t.printStackTrace();
                KOIToastUtils.toast(VBRotationSettingActivity.this, R.string.unknown_error);
            }
        });
    }

    /**
     * Static, so any code can apply a rotation preference object to the current team. The rotation
     * is US only when name is volleyball_rotation and value is united_states; any other name or
     * value gives international. Example: value international with id 17 gives VB_ROTATION_INTL
     * and id 17; an id of abc leaves id 0.
     */
    public static void parseVBSettings(DataObject data){
        boolean volleyball_rotation = "volleyball_rotation".equals(data.attributes.get("name"));
        boolean isUS = "united_states".equals(data.attributes.get("value"));

        Team team = User.getCurrentUser().currentRole.team;
        team.volleyball_rotation = (volleyball_rotation ? ( isUS ?  KOIGeneralConstants.VB_ROTATION_US : KOIGeneralConstants.VB_ROTATION_INTL) : KOIGeneralConstants.VB_ROTATION_INTL );

        // Reset to 0 first, so a missing or non-numeric id, which makes parseInt throw, leaves 0
        // rather than the previous id.
        team.volleyball_rotation_id = 0;
        try {
            team.volleyball_rotation_id = Integer.parseInt( data.id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * The team's stored rotation is the only input. The active panel gets full opacity and a
     * visible marker; the other drops to 0.25 opacity, and its marker is hidden but still takes
     * its layout space.
     */
    private void optionShow(){
        mIsUSRotation = KOIGeneralConstants.isVBRotationUS(User.getCurrentUser().currentRole.team.volleyball_rotation);
        vb_us.setSelected(mIsUSRotation);
        vb_intl.setSelected(!mIsUSRotation);

        if ( mIsUSRotation ) {
            vb_us.setAlpha(1.0f);
            vb_intl.setAlpha((float) 0.25);

            us_rotation_selected.setVisibility(View.VISIBLE);
            intl_rotation_selected.setVisibility(View.INVISIBLE);
        } else {
            vb_intl.setAlpha(1.0f);
            vb_us.setAlpha((float)0.25);

            us_rotation_selected.setVisibility(View.INVISIBLE);
            intl_rotation_selected.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void logScreen() {

    }

    @Override
    public void onClick(View view) {
        // Both panels pass their own id, so setVBPreferences can tell which one was tapped.
        int id=  view.getId();
        switch (id) {
            case R.id.vb_intl:
            case R.id.vb_us:
                setVBPreferences(id);
                break;
            case R.id.vb_help:
                showHelp();
                break;
        }
    }

    /**
     * Any exception while building the dialog or styling its texts is printed and swallowed, so
     * the screen keeps running.
     */
    private void showHelp(){
        try{
            MaterialDialog dialog= new MaterialDialog.Builder(this)
                    .title(R.string.vb_help_rotation_setting_help)
                    .customView(R.layout.a_vb_help, true)
                    .autoDismiss(true)
                    .cancelable(true)
                    .build();
            // The dialog is shown before its custom view's texts are restyled; the four bold ids
            // must exist in a_vb_help, or the resulting exception lands in the catch.
            dialog.show();
            Typeface boldTypeFace = TypefaceUtils.load(this.getAssets(), "KODIN-Bold.otf");

            TextView tx1 = ((TextView)dialog.getCustomView().findViewById(R.id.vb_help_bold_id1));
            tx1.setTypeface(boldTypeFace);

            TextView tx2 = ((TextView)dialog.getCustomView().findViewById(R.id.vb_help_bold_id2));
            tx2.setTypeface(boldTypeFace);

            TextView tx3 = ((TextView)dialog.getCustomView().findViewById(R.id.vb_help_bold_id3));
            tx3.setTypeface(boldTypeFace);

            TextView tx4 = ((TextView)dialog.getCustomView().findViewById(R.id.vb_help_bold_id4));
            tx4.setTypeface(boldTypeFace);

        } catch (Exception e ){
            e.printStackTrace();
        }

    }
}
