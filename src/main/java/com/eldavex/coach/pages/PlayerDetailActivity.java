/*
 * Shows one player's details, which come in as intent extras, in a toolbar screen. Its menu opens
 * either an edit screen, whose result comes back here, or an analytics screen. Fields of the
 * edited player that are returned are written into the local Player and its views. After any
 * successful edit result it posts a roster update event on the bus.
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
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Position;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.events.RosterUpdateEvent;
import com.eldavex.utils.internal.BusProvider;

import java.util.ArrayList;

public class PlayerDetailActivity extends AbsBaseActivity {

    /**
     * EXTRA_POSITIONS is used in two ways: as a parcelable list of Position when this screen is
     * launched, and as a plain string in the edit result.
     */
    public static final String EXTRA_PLAYER = "player";
    public static final String EXTRA_POSITIONS = "positions";
    public static final String EXTRA_FIRSTNAME = "firstname";
    public static final String EXTRA_LASTNAME = "lastname";
    public static final String EXTRA_JERSEY_NUMBER = "jersey_number";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ALL_PLAYERS = "all_players";
    /**
     * Passed to EditPlayerActivity and checked in onActivityResult, so only that screen's results
     * are applied.
     */
    private static final int REQUEST_CODE = 100;
    @Bind(R.id.first_name_text)
    TextView firstnameTextView;
    @Bind(R.id.last_name_text)
    TextView lastnameTextView;
    @Bind(R.id.jersey_number_text)
    TextView jerseyNumberTextView;
    @Bind(R.id.positions_label)
    TextView positionsLabelView;
    @Bind(R.id.positions_text)
    TextView positionsTextView;
    @Bind(R.id.email_label)
    TextView emailLabelView;
    @Bind(R.id.email_text)
    TextView emailTextView;
    @Bind(R.id.access_date_text)
    TextView accessDateTextView;

    /**
     * Filled from the intent in onCreate. mPositions and mAllPlayers are never displayed here;
     * they are only forwarded to the edit screen.
     */
    private Player mPlayer;
    private ArrayList<Position> mPositions;
    private ArrayList<Player> mAllPlayers;

    @Override
    protected void logScreen() {
    }

    /**
     * Starts this screen with startActivity, not for a result. onCreate dereferences the player
     * without a null check, so player must be non-null.
     */
    public static void callMe(Context context, Player player, ArrayList<Position> positions, ArrayList<Player> allPlayers) {
        Intent myIntent = new Intent(context, PlayerDetailActivity.class);
        myIntent.putExtra(EXTRA_PLAYER, player);
        myIntent.putParcelableArrayListExtra(EXTRA_POSITIONS, positions);
        myIntent.putParcelableArrayListExtra(EXTRA_ALL_PLAYERS, allPlayers);
        context.startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_player_detail);
        // Must come after setContentView, because the views are looked up in the inflated layout.
        ButterKnife.bind(this);
        Toolbar actionBarToolbar = getActionBarToolbar();
        actionBarToolbar.setTitle(R.string.title_activity_player_detail);
        actionBarToolbar.setNavigationIcon(R.drawable.ic_up);
        actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        mPlayer = intent.getParcelableExtra(EXTRA_PLAYER);
        mPositions = intent.getParcelableArrayListExtra(EXTRA_POSITIONS);
        mAllPlayers = intent.getParcelableArrayListExtra(EXTRA_ALL_PLAYERS);
        firstnameTextView.setTypeface(mBoldTypeFace);
        // Header combining three fields, for example jersey "7" gives "#7 " followed by the first
        // and last names. A null field is concatenated as the text "null".
        firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
        lastnameTextView.setText(mPlayer.lastName);
        // jerseyNumber is a String, so this calls setText(CharSequence) rather than treating it as
        // a string resource id.
        jerseyNumberTextView.setText(mPlayer.jerseyNumber);
        positionsTextView.setTypeface(mBoldTypeFace);
        // A null or empty positions string hides both the label and the value instead of showing a
        // blank row.
        if (TextUtils.isEmpty(mPlayer.positionString)) {
            positionsLabelView.setVisibility(View.GONE);
            positionsTextView.setVisibility(View.GONE);
        } else {
            positionsTextView.setText(mPlayer.positionString);
        }
        if (TextUtils.isEmpty(mPlayer.emailAddress)) {
            emailLabelView.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
        } else {
            emailTextView.setTypeface(mBoldTypeFace);
            emailTextView.setText(mPlayer.emailAddress);
        }
        accessDateTextView.setTypeface(mBoldTypeFace);
        // Falls back to the not_applicable string when no access date is present.
        accessDateTextView.setText(TextUtils.isEmpty(mPlayer.lastAccessedDate) ? getString(R.string.not_applicable) : mPlayer.lastAccessedDate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.player_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_edit:
                // The result of the edit screen comes back to onActivityResult under REQUEST_CODE.
                EditPlayerActivity.callMe(this, mPlayer, mPositions, REQUEST_CODE, mAllPlayers);
                return true;
            case R.id.menu_player_analytics:
                PlayerAnalyticsActivity.callMe(this, mPlayer);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. On RESULT_OK, data is used without a null check.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // Each field is optional in the result. The header is rebuilt after every change
                // because it combines jersey, first and last name. When all three change, the last
                // rebuild reflects all of them.
                if (data.hasExtra(EXTRA_FIRSTNAME)) {
                    mPlayer.firstName = data.getStringExtra(EXTRA_FIRSTNAME);
                    firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
                }
                if (data.hasExtra(EXTRA_LASTNAME)) {
                    mPlayer.lastName = data.getStringExtra(EXTRA_LASTNAME);
                    lastnameTextView.setText(mPlayer.lastName);
                    firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
                }
                if (data.hasExtra(EXTRA_JERSEY_NUMBER)) {
                    mPlayer.jerseyNumber = data.getStringExtra(EXTRA_JERSEY_NUMBER);
                    jerseyNumberTextView.setText(mPlayer.jerseyNumber);
                    firstnameTextView.setText("#" + mPlayer.jerseyNumber + " " + mPlayer.firstName + " " + mPlayer.lastName);
                }
                // Unlike onCreate, an empty positions string shows "-" here. Both views are made
                // visible again, because onCreate may have hidden them.
                if (data.hasExtra(EXTRA_POSITIONS)) {
                    mPlayer.positionString = data.getStringExtra(EXTRA_POSITIONS);
                    positionsTextView.setText(TextUtils.isEmpty(data.getStringExtra(EXTRA_POSITIONS)) ? "-" : data.getStringExtra(EXTRA_POSITIONS));
                    positionsLabelView.setVisibility(View.VISIBLE);
                    positionsTextView.setVisibility(View.VISIBLE);
                }
                // The label and value are made visible whenever the extra is present, even if the
                // new address is empty.
                if (data.hasExtra(EXTRA_EMAIL)) {
                    mPlayer.emailAddress = data.getStringExtra(EXTRA_EMAIL);
                    emailTextView.setText(data.getStringExtra(EXTRA_EMAIL));
                    emailTextView.setTypeface(mBoldTypeFace);
                    emailTextView.setText(mPlayer.emailAddress);
                    emailLabelView.setVisibility(View.VISIBLE);
                    emailTextView.setVisibility(View.VISIBLE);
                }
                // Posted after every OK edit result, even if no extras were returned.
                KOIBus eventBus = (new BusProvider()).get();
                eventBus.post(new RosterUpdateEvent());
            }
        }
    }


}
