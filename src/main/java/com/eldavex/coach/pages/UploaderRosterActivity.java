/*
 * Shows a roster of players passed in through the intent and lets the user add, edit, hide or mark
 * players as did-not-play. The edited list goes back as the result when the user presses back or
 * the toolbar up icon. mPlayers holds every player, and mPlayersForAdapter is the jersey-sorted
 * list the ListView shows. showPlayers rebuilds that list after every change. Editing is allowed
 * only for a new game or when the roster is flagged editable. Position ids on each player are
 * turned into names through a map built from the positions extra.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Position;
import com.eldavex.utils.KOILogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UploaderRosterActivity extends AbsBaseActivity implements AdapterView.OnItemClickListener
{
    private static final String TAG = KOILogUtils.makeLogTag(UploaderRosterActivity.class);

    /**
     * These keys are shared with the create and edit player screens, both for the extras sent to
     * them and for the result data read back in onActivityResult.
     */
    public static final String EXTRA_IS_REGULAR = "is_regular";
    public static final String EXTRA_IS_MINE = "is_mine";
    public static final String EXTRA_IS_NEW_GAME = "is_new_game";
    public static final String EXTRA_IS_ROSTER_EDITABLE = "is_roster_editable";
    public static final String EXTRA_PLAYERS = "players";
    public static final String EXTRA_POSITIONS = "positions";
    public static final String EXTRA_PLAYER = "player";
    public static final String EXTRA_IS_EDITABLE = "is_editable";
    public static final String EXTRA_PLAYER_POSITION_IN_LIST = "player_position_in_list";
    public static final String EXTRA_PLAYER_POSITION_IN_MPLAYERS = "player_position_in_mplayers";

    private PlayersAdapter mAdapter;

    @Bind(R.id.loading)
    public View mLoadingView;
    @Bind(R.id.listview)
    public ListView mListView;
    @Bind(R.id.empty)
    public View mEmptyView;
    @Bind(R.id.did_not_play)
    public View mDidNotPlay;

    /**
     * Complete roster returned as the result, including players hidden by the did-not-play flag.
     */
    private ArrayList<Player> mPlayers;
    /**
     * For a new roster this is a separate filtered list. Otherwise it is the same object as
     * mPlayers, so sorting it also reorders mPlayers.
     */
    private ArrayList<Player> mPlayersForAdapter;
    private ArrayList<Position> mPositions;
    private boolean mLoadPlayers;
    /**
     * Stays null when no positions extra was given, and getPositionString then returns null.
     */
    private HashMap<Integer, String> mPositionsById;
    /**
     * True unless the roster is both regular and mine; it decides between hiding players (new
     * roster) and showing did-not-play checkboxes.
     */
    private boolean mIsNewRoster;
    private boolean mIsNewGame;
    private boolean mIsRosterEditable;

    /**
     * callMe also starts this screen with code 1, so the caller receives the edited list under
     * that request code.
     */
    private static final int CREATE_PLAYER_REQUEST_CODE = 1;
    private static final int EDIT_PLAYER_REQUEST_CODE = 2;

    public static void callMe(Activity activity, boolean isRegular, boolean isMine, boolean isNewGame, boolean isRosterEditable, ArrayList<Player> players, ArrayList<Position> positions)
    {
        Intent i = new Intent(activity, UploaderRosterActivity.class);
        i.putExtra(EXTRA_IS_REGULAR, isRegular);
        i.putExtra(EXTRA_IS_MINE, isMine);
        i.putExtra(EXTRA_IS_NEW_GAME, isNewGame);
        i.putExtra(EXTRA_IS_ROSTER_EDITABLE, isRosterEditable);
        i.putExtra(EXTRA_PLAYERS, players);
        i.putParcelableArrayListExtra(EXTRA_POSITIONS, positions);
        activity.startActivityForResult(i, CREATE_PLAYER_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_uploader_roster);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        boolean isRegular = intent.getBooleanExtra(EXTRA_IS_REGULAR, false);
        boolean isMine = intent.getBooleanExtra(EXTRA_IS_MINE, false);
        // A missing extra counts as a new game, which enables editing.
        mIsNewGame = intent.getBooleanExtra(EXTRA_IS_NEW_GAME, true);
        mIsRosterEditable = intent.getBooleanExtra(EXTRA_IS_ROSTER_EDITABLE, false);
        mPlayers = intent.getParcelableArrayListExtra(EXTRA_PLAYERS);
        mPositions = intent.getParcelableArrayListExtra(EXTRA_POSITIONS);

        // A missing players extra is treated as an empty roster.
        if (mPlayers == null)
        {
            mLoadPlayers = true;
            mPlayers = new ArrayList<>();
        }

        // Example: isRegular=true and isMine=true gives false, so the did-not-play header is
        // shown. Any other combination gives a new roster with the header INVISIBLE, which keeps
        // its space in the layout.
        mIsNewRoster = !isRegular || !isMine;
        mDidNotPlay.setVisibility(!mIsNewRoster ? View.VISIBLE : View.INVISIBLE);

        mAdapter = new PlayersAdapter();
        mListView.setOnItemClickListener(this);
        mLoadingView.setVisibility(View.VISIBLE);

        // The map must exist before showPlayers, because getView uses it to build each row's
        // position text.
        if (mPositions != null)
        {
            createPositionsById();
        }

        showPlayers();

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        // Up navigation mirrors onBackPressed: the result is set before finish so the caller still
        // gets the list.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult();
                finish();
            }
        });
        setTitle(isMine ? R.string.my_team : R.string.opponent);
    }

    @Override
    public void logScreen()
    {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean toReturn = super.onCreateOptionsMenu(menu);

        // The condition reduces to mIsNewRoster && (mIsNewGame || mIsRosterEditable). Only then
        // does the add-player menu appear.
        if (mIsNewRoster && (mIsNewGame || (!mIsNewGame && mIsRosterEditable)))
        {
            getMenuInflater().inflate(R.menu.uploader_roster_menu, menu);
            toReturn = true;
        }

        return toReturn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        final int id = item.getItemId();

        switch (id)
        {
            case R.id.menu_add_player:
                Intent intent = new Intent(UploaderRosterActivity.this, CreateUploaderPlayerActivity.class);
                // The positions are passed so the new player can be given positions. The player
                // comes back through the CREATE_PLAYER_REQUEST_CODE branch.
                intent.putParcelableArrayListExtra(EXTRA_POSITIONS, mPositions);
                startActivityForResult(intent, CREATE_PLAYER_REQUEST_CODE);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void showPlayers()
    {
        // A new roster drops flagged players from display. Example: [A, B flagged, C] shows A and
        // C, while B stays in mPlayers.
        if (mIsNewRoster)
        {
            mPlayersForAdapter = new ArrayList<>();
            for (Player player : mPlayers)
            {
                if (!player.didNotPlayForUploaderRoster)
                {
                    mPlayersForAdapter.add(player);
                }
            }
        }
        else
        {
            // An existing roster shows every player, and the flag appears as a checkbox instead of
            // filtering.
            mPlayersForAdapter = mPlayers;
        }

        // sort by JN
        Collections.sort(mPlayersForAdapter, new Comparator<Player>()
        {
            @Override
            public int compare(Player lhs, Player rhs)
            {
                // parseInt throws NumberFormatException for a null or non-numeric jersey number.
                // Example: 7 and 23 give -16, so 7 sorts first.
                int ljn = Integer.parseInt(lhs.jerseyNumber);
                int rjn = Integer.parseInt(rhs.jerseyNumber);

                return ljn - rjn;
            }
        });

        // hide loader
        mLoadingView.setVisibility(View.GONE);

        // The first call attaches the adapter and empty view; later calls only refresh the rows
        // from the rebuilt list.
        if (mListView.getAdapter() == null)
        {
            mListView.setAdapter(mAdapter);
            mListView.setEmptyView(mEmptyView);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setResult()
    {
        Intent intent = new Intent();
        // Sends back the full list, flagged players included, so the caller sees each did-not-play
        // flag.
        intent.putExtra(EXTRA_PLAYERS, mPlayers);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed()
    {
        setResult();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Same permission rule as the menu but without mIsNewRoster. That value travels as
        // EXTRA_IS_EDITABLE so the edit screen can limit changes.
        if (mIsNewGame || (!mIsNewGame && mIsRosterEditable))
        {
            Intent intent = new Intent(this, EditUploaderPlayerActivity.class);

            Player player = mPlayersForAdapter.get(position);
            // Both indexes are sent so the edit result can update both lists. indexOf returns -1
            // when no match is found, and onActivityResult then skips that update.
            int playerPositionInMPlayers = mPlayers.indexOf(player);
            intent.putExtra(EXTRA_PLAYER, player);
            intent.putExtra(EXTRA_POSITIONS, mPositions);
            intent.putExtra(EXTRA_IS_EDITABLE, mIsNewRoster);
            intent.putExtra(EXTRA_PLAYER_POSITION_IN_LIST, position);
            intent.putExtra(EXTRA_PLAYER_POSITION_IN_MPLAYERS, playerPositionInMPlayers);
            startActivityForResult(intent, EDIT_PLAYER_REQUEST_CODE);
        }
        else
        {
            new MaterialDialog.Builder(this)
                    .content(R.string.cannot_edit_rosters_content)
                    .positiveText(R.string.action_ok)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case CREATE_PLAYER_REQUEST_CODE:
                if (resultCode == RESULT_OK)
                {
                    Player player = data.getParcelableExtra(EXTRA_PLAYER);
                    // The new player is appended unsorted. showPlayers then filters and sorts it
                    // into jersey order.
                    mPlayers.add(player);
                    showPlayers();
                }
                break;
            case EDIT_PLAYER_REQUEST_CODE:
                if (resultCode == RESULT_OK)
                {
                    Player player = data.getParcelableExtra(EXTRA_PLAYER);
                    int playerPositionInList = data.getIntExtra(EXTRA_PLAYER_POSITION_IN_LIST, -1);
                    int playerPositionInMPlayers = data.getIntExtra(EXTRA_PLAYER_POSITION_IN_MPLAYERS, -1);

                    // Both slots are replaced because for a new roster the lists are distinct
                    // objects. When they are the same list, both indexes point to the same slot.
                    if (playerPositionInList != -1)
                    {
                        mPlayersForAdapter.set(playerPositionInList, player);
                    }
                    if (playerPositionInMPlayers != -1)
                    {
                        mPlayers.set(playerPositionInMPlayers, player);
                    }
                    showPlayers();
                }
                break;
        }
    }

    /**
     * Reads mPlayersForAdapter on every call, so reassigning that list in showPlayers followed by
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private class PlayersAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public int getCount()
        {
            return mPlayersForAdapter.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mPlayersForAdapter.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;

            View rowView;

            // A recycled row reuses the holder stored in its tag. A new row is inflated and its
            // child views are cached once.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                rowView = inflater.inflate(R.layout.r_check_player, parent, false);
                viewHolder.jerseyView = ButterKnife.findById(rowView, R.id.jersey_number);
                viewHolder.nameView = ButterKnife.findById(rowView, R.id.name);
                viewHolder.positionView = ButterKnife.findById(rowView, R.id.position);
                viewHolder.didNotPlayView = ButterKnife.findById(rowView, R.id.did_not_play);
                viewHolder.deleteView = ButterKnife.findById(rowView, R.id.delete_button);
                rowView.setTag(viewHolder);
            }
            else
            {
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            }

            Player player = (Player) getItem(position);

            viewHolder.jerseyView.setText(player.jerseyNumber);
            viewHolder.nameView.setTypeface(mBoldTypeFace);
            viewHolder.nameView.setText(player.getFullNameFormattedFirstInitial());

            // The position text is computed once and cached on the Player. It falls back to
            // no_positions when there are no ids, no map, or no known names.
            if (TextUtils.isEmpty(player.positionString))
            {
                player.positionString = getPositionString(player);
                if (TextUtils.isEmpty(player.positionString))
                {
                    player.positionString = getString(R.string.no_positions);
                }
            }

            viewHolder.positionView.setText(player.positionString);
            viewHolder.didNotPlayView.setVisibility(!mIsNewRoster ? View.VISIBLE : View.GONE);
            // The tag is set before setChecked. On a recycled row the previous listener may still
            // be attached, so the change it fires writes the current player's own value instead of
            // touching the old one.
            viewHolder.didNotPlayView.setTag(player);
            viewHolder.didNotPlayView.setChecked(player.didNotPlayForUploaderRoster);

            //  ------------------------------------------------------------------
            //  NEW GAME: Must be Able to Edit Rosters
            //  MODIFY GAME: Must be Allowed to Edit Roster
            //  ------------------------------------------------------------------
            if (mIsNewGame || (!mIsNewGame && mIsRosterEditable))
            {
                viewHolder.didNotPlayView.setEnabled(true);
                viewHolder.didNotPlayView.setOnCheckedChangeListener(this);
                viewHolder.deleteView.setVisibility(mIsNewRoster ? View.VISIBLE : View.GONE);
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Uses the position captured when this row was bound. Setting the flag
                        // hides the player on a new roster after showPlayers filters again, but
                        // the player stays in mPlayers and in the result.
                        mPlayersForAdapter.get(position).didNotPlayForUploaderRoster = true;
                        showPlayers();
                    }
                });
            }
            else
            {
                // Removing the listener keeps a recycled row from writing flags while the roster
                // is read-only.
                viewHolder.didNotPlayView.setEnabled(false);
                viewHolder.didNotPlayView.setOnCheckedChangeListener(null);
                viewHolder.deleteView.setVisibility(View.GONE);
            }


            return rowView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Writes straight to the Player object that both lists share. The result reflects the
            // change without calling showPlayers.
            Player player = (Player) buttonView.getTag();
            player.didNotPlayForUploaderRoster = isChecked;
        }
    }

    private static class ViewHolder
    {
        TextView jerseyView;
        TextView nameView;
        TextView positionView;
        CheckBox didNotPlayView;
        ImageView deleteView;
    }

    /**
     * If two positions share an id, the later one's name wins.
     */
    private void createPositionsById()
    {
        mPositionsById = new HashMap<>();
        for (Position position : mPositions)
        {
            mPositionsById.put(position.id, position.name);
        }
    }

    /**
     * Example: ids [2, 5, 9] with map {2:"C", 5:"LW"} gives "C, LW", and the unknown 9 is skipped.
     * It returns an empty string if no id matches and null if there are no ids or no map.
     */
    private String getPositionString(Player player)
    {
        String toReturn = null;
        if (player.positionIds != null && !player.positionIds.isEmpty() && mPositionsById != null)
        {
            StringBuilder sb = new StringBuilder();
            Integer id;
            String position;
            int positionSize = player.positionIds.size();
            for (int i = 0; i < positionSize; i++)
            {
                id = player.positionIds.get(i);
                position = mPositionsById.get(id);
                if (!TextUtils.isEmpty(position))
                {
                    if (sb.length() > 0)
                    {
                        sb.append(", ");
                    }
                    sb.append(position);
                }
            }
            toReturn = sb.toString();
        }

        return toReturn;
    }
}
