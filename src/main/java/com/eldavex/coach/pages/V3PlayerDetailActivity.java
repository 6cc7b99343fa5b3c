/*
 * Shows one player's details from a V3Player passed in the launching intent, and lets the coach
 * open the edit or analytics screens from the toolbar menu. callMe packs the player, the positions
 * list, the full player list and the roster id into the intent. onCreate reads them back into
 * fields and fills the bound TextViews, hiding the position and email rows when they are empty.
 * When the edit screen returns with RESULT_OK, onActivityResult copies each returned value into
 * the held player, refreshes the matching views and posts a RosterUpdateEvent on the bus.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.events.RosterUpdateEvent;
import com.eldavex.utils.internal.BusProvider;

import java.util.ArrayList;

public class V3PlayerDetailActivity extends AbsBaseActivity {

    /**
     * These keys are shared by the launch intent and the edit result. EXTRA_POSITIONS names a
     * Parcelable list in callMe but a plain position string in onActivityResult.
     */
    public static final String EXTRA_PLAYER = "player";
    public static final String EXTRA_POSITIONS = "positions";
    public static final String EXTRA_ALL_PLAYERS = "all_players";
    public static final String EXTRA_FIRSTNAME = "firstname";
    public static final String EXTRA_LASTNAME = "lastname";
    public static final String EXTRA_JERSEY_NUMBER = "jersey_number";
    public static final String EXTRA_EMAIL = "email";
    /**
     * Tags the edit screen request so that onActivityResult accepts only its result.
     */
    private static final int REQUEST_CODE = 100;

    @Bind(R.id.first_name_text) TextView firstnameTextView;
    @Bind(R.id.last_name_text) TextView lastnameTextView;
    @Bind(R.id.jersey_number_text) TextView jerseyNumberTextView;
    @Bind(R.id.positions_label) TextView positionsLabelView;
    @Bind(R.id.positions_text) TextView positionsTextView;
    @Bind(R.id.email_label) TextView emailLabelView;
    @Bind(R.id.email_text) TextView emailTextView;
    @Bind(R.id.access_date_text) TextView accessDateTextView;

    private V3Player mPlayer;
    private ArrayList<Position> mPositions;
    private ArrayList<V3Player> mAllPlayers;
    private String mRosterId;




    /**
     * The roster id goes under the literal key "roster_id", which onCreate reads with the same
     * literal, so both must change together.
     */
    public static void callMe(Context parent, V3Player player, ArrayList<Position> positions, ArrayList<V3Player> allPlayers, String rosterId) {
        Intent intent = new Intent(parent, V3PlayerDetailActivity.class);
        intent.putExtra(EXTRA_PLAYER, player);
        intent.putParcelableArrayListExtra(EXTRA_POSITIONS, positions);
        intent.putParcelableArrayListExtra(EXTRA_ALL_PLAYERS, allPlayers);
        intent.putExtra("roster_id", rosterId);
        parent.startActivity(intent);
    }


    @Override
    protected void logScreen() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_player_detail);
        // Binding must come before any bound view is touched below, or the fields are still null.
        ButterKnife.bind(this);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.title_activity_player_detail);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The display code below dereferences mPlayer, so the activity expects to be started
        // through callMe with a player.
        mPlayer = intent.getParcelableExtra(EXTRA_PLAYER);
        mPositions = intent.getParcelableArrayListExtra(EXTRA_POSITIONS);
        mAllPlayers = intent.getParcelableArrayListExtra(EXTRA_ALL_PLAYERS);
        mRosterId = intent.getStringExtra("roster_id");

        firstnameTextView.setTypeface(mBoldTypeFace);
        // The heading combines all three name parts: jersey "7", first "First" and last "Last"
        // give "#7 First Last". onActivityResult rebuilds it the same way.
        firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
        lastnameTextView.setText(mPlayer.lastName);
        jerseyNumberTextView.setText(mPlayer.jerseyNumber);
        positionsTextView.setTypeface(mBoldTypeFace);

        // An empty or null position string hides both the label and the value rather than showing
        // a blank row.
        if (TextUtils.isEmpty(mPlayer.positionString)) {
            positionsLabelView.setVisibility(View.GONE);
            positionsTextView.setVisibility(View.GONE);
        } else {
            positionsTextView.setText(mPlayer.positionString);
        }

        if (TextUtils.isEmpty(mPlayer.email)) {
            emailLabelView.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
        } else {
            emailTextView.setTypeface(mBoldTypeFace);
            emailTextView.setText(mPlayer.email);
        }

        accessDateTextView.setTypeface(mBoldTypeFace);
        // A missing last-access value shows the not_applicable string instead of an empty field.
        accessDateTextView.setText(TextUtils.isEmpty(mPlayer.lastAccessed) ? getString(R.string.not_applicable) : mPlayer.lastAccessed );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.player_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_edit: {
                // Passing REQUEST_CODE lets the edit screen's result come back to
                // onActivityResult. The player, positions, all players and roster id are forwarded
                // unchanged.
                V3EditPlayerActivity.callMe(this, mPlayer, mPositions, REQUEST_CODE, mAllPlayers, mRosterId);
                return true;
            }
            case R.id.menu_player_analytics: {
                V3PlayerAnalyticsActivity.callMe(this, mPlayer);
                return true;
            }
        }

        // Items not matched here are left to the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each returned extra is applied only if present, so the edit screen may send back just
        // the changed values.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data.hasExtra(EXTRA_FIRSTNAME)) {
                mPlayer.firstName = data.getStringExtra(EXTRA_FIRSTNAME);
                firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
            }
            if (data.hasExtra(EXTRA_LASTNAME)) {
                mPlayer.lastName = data.getStringExtra(EXTRA_LASTNAME);
                firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
                lastnameTextView.setText(mPlayer.lastName);
            }
            if (data.hasExtra(EXTRA_JERSEY_NUMBER)) {
                mPlayer.jerseyNumber = data.getStringExtra(EXTRA_JERSEY_NUMBER);
                firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
                jerseyNumberTextView.setText(mPlayer.jerseyNumber);
            }
            if (data.hasExtra(EXTRA_POSITIONS)) {
                mPlayer.positionString = data.getStringExtra(EXTRA_POSITIONS);
                // An empty returned position string shows "-". Both views are made visible again
                // because onCreate may have hidden them.
                positionsTextView.setText(TextUtils.isEmpty(data.getStringExtra(EXTRA_POSITIONS)) ? "-" : data.getStringExtra(EXTRA_POSITIONS));
                positionsLabelView.setVisibility(View.VISIBLE);
                positionsTextView.setVisibility(View.VISIBLE);
            }
            if (data.hasExtra(EXTRA_EMAIL)) {
                mPlayer.email = data.getStringExtra(EXTRA_EMAIL);
                emailTextView.setText(data.getStringExtra(EXTRA_EMAIL));
                emailTextView.setTypeface(mBoldTypeFace);
                emailTextView.setText(mPlayer.email);
                // Label and value are shown again in case onCreate hid them for an empty email.
                emailLabelView.setVisibility(View.VISIBLE);
                emailTextView.setVisibility(View.VISIBLE);
            }
            // Posted once per accepted result, after all updates, to tell bus subscribers that the
            // roster changed.
            final KOIBus eventBus = new BusProvider().get();
            eventBus.post(new RosterUpdateEvent());
        }
    }
}
