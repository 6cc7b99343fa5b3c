/*
 * Shows a film exchange's games as a list grouped under pinned date headers, and lets the user
 * remove games their own team added or copy other teams' games that have video. getInstance stores
 * the exchange, the game list and the scheduled flag before the view exists; onCreateView then
 * binds views and passes the list to onFilmExchangeGamesLoaded, which builds sections through
 * createListView and flattens them with generateDataSet into the list the adapter renders. Row
 * taps record the game, its flat position and its row view in shared fields that removeFilm,
 * copyFilm, the video dialog callbacks and the bus-driven onResume updates read later. Removal and
 * copying are asynchronous network calls whose callbacks edit the shared lists and refresh the
 * adapter.
 */
package com.eldavex.coach.pages;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.apis.DataHelper;
import com.eldavex.network.apis.FilmExchangeGameAPI;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.models.CopyFilmExchangeRequest;
import com.eldavex.network.models.FilmExchange;
import com.eldavex.network.models.FilmExchangeErrorResponse;
import com.eldavex.network.models.FilmExchangeGame;
import com.eldavex.network.models.NoteData;
import com.eldavex.network.models.PinnedSectionListItem;
import com.eldavex.network.models.User;
import com.eldavex.network.models.Video;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.CopyFilmEvent;
import com.eldavex.utils.events.RemoveFilmEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.widgets.ListViewAnimationHelper;
import com.eldavex.widgets.PinnedSectionListView;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as the video dialog's listener so remove and copy actions chosen there come back to
 * removeFilm and copyFilm, and as the date picker listener for the filter date.
 */
public class FilmExchangeGameListFragment extends AbsBaseFragment implements FilmExchangeVideoDialogFragment.DialogListener, DatePickerDialog.OnDateSetListener {
    private static final String TAG = KOILogUtils.makeLogTag(FilmExchangeGameListFragment.class);

    @Bind(R.id.header) public View headerView;
    @Bind(R.id.sectionlist) public PinnedSectionListView mListView;
    @Bind(R.id.empty) public View mEmptyView;
    @Bind(R.id.empty_text) public TextView mEmptyText;
    @Bind(R.id.dim_view) public View mDimView;
    @Bind(R.id.title_away_team) public TextView mTitleAwayTeam;
    @Bind(R.id.title_home_team) public TextView mTitleHomeTeam;
    @Bind(R.id.title_score) public TextView mTitleScore;
    @Bind(R.id.title_date_played) public TextView mTitleDatePlayed;

    /**
     * Row view showing mGameToAlter, set on tap and re-pointed during rendering; removeFilm passes
     * it to the removal animation.
     */
    private View mViewToRemove;
    private TextView mLevelView;
    private TextView mDateView;
    /**
     * Adapter and animation helper both wrap mPinnedSectionListItems, so changes to that list show
     * through either.
     */
    private PinnedSectionListAdapter mAdapter;
    private ListViewAnimationHelper mAnimationHelper;
    private FilmExchange mFilmExchange;
    /**
     * Holds the list passed to setFilmExchangeGameList by reference, so removals here change the
     * caller's list too.
     */
    private List<FilmExchangeGame> mFilmExchangeGames;
    /**
     * Game whose row was last tapped with complete video; dialog actions and bus-driven updates
     * act on it, and updateRemoveFilm clears it.
     */
    private FilmExchangeGame mGameToAlter;
    private FilmExchangeVideoDialogFragment mDialogFragment;
    /**
     * Flat adapter position of mGameToAlter, counting section header rows, not its index within a
     * section.
     */
    private int mPositionToRemove;
    /**
     * True for the scheduled tab: sections sort ascending, status badges stay hidden and on phones
     * the row action becomes a notes button.
     */
    private boolean mIsScheduled;
    private String mSearchedTerm;
    /**
     * Bus events are recorded in the flags below and applied in onResume.
     */
    private KOIBus eventBus = new BusProvider().get();
    private OttoBusEventHandler mOttoBusEventHandler;
    private boolean removeFilmOnResume = false;
    private boolean copyFilmOnResume = false;
    private CopyFilmEvent copyFilmEvent;
    /**
     * Date picked in the filter date picker; a non-empty value makes the filter resettable.
     */
    private String mSelectedDate;
    private Map<String, String> mFilterOptions = new HashMap<>();
    private View mFilterNeutralAction;
    /**
     * Flat list backing the adapter: each section header item is followed by that section's game
     * items.
     */
    private List<PinnedSectionListItem> mPinnedSectionListItems;
    /**
     * Date key and game list per section, sorted in createListView before being flattened.
     */
    private List<Pair<String, List<FilmExchangeGame>>> mSectionListItems;
    private String[] mCompetitionLevels;
    /**
     * Read by isFilterResetable together with mSelectedDate.
     */
    private Integer[] mSelectedCompetitionLevelIndices;
    private Integer[] mRealSelectedCompetitionLevelIndices;
    private String mRealSelectedDate;

    public interface Callbacks {
        public void onFilmExchangeGameSelected(FilmExchangeGame item);
    }

    /** A dummy implementation of the {@link Callbacks} interface does nothing. */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onFilmExchangeGameSelected(FilmExchangeGame item) {}
    };

    /**
     * State goes in through setters, not an arguments Bundle, so these values live only on this
     * instance.
     */
    public static FilmExchangeGameListFragment getInstance(FilmExchange filmExchange, List<FilmExchangeGame> games, boolean isScheduled) {
        FilmExchangeGameListFragment frag = new FilmExchangeGameListFragment();
        frag.setIsScheduled(isScheduled);
        frag.setFilmExchange(filmExchange);
        frag.setFilmExchangeGameList(games);
        return frag;
    }

    @Override
    public void onDialogShow() {
        mDimView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogDismiss() {
        mDimView.setVisibility(View.GONE);
        mDialogFragment = null;
    }

    @Override
    public void onRemoveGame() {
        removeFilm(mFilmExchange.getId(), mGameToAlter.idFilmExchangeFilm.toString(), mPositionToRemove, mViewToRemove);
    }

    @Override
    public void onCopyGame() {
        copyFilm(mGameToAlter, mPositionToRemove);
    }

    /**
     * Caches a row's child views. isPortrait records the orientation at inflation so a row from
     * the other orientation is not reused; some views may be absent from a layout, which is why
     * several are null-checked in getView.
     */
    public static class ViewHolder {
        public boolean isPortrait;
        public TextView headerView;
        public View bodyView;
        public TextView awayTeamView;
        public TextView homeTeamView;
        public TextView awayTeamScoreView;
        public TextView homeTeamScoreView;
        public ImageView homeWinView;
        public ImageView awayWinView;
        public TextView scoreView;
        public TextView dateView;
        public TextView homeTeamDivisionView;
        public TextView awayTeamDivisionView;
        public TextView sourceView;
        public ImageView actionView;
        public TextView actionText;
        public LinearLayout actionLayout;
        public LinearLayout notesLayout;
        public TextView statusMessaging;
        public ImageView statusImage;
        public LinearLayout statusLayout;
    }

    /**
     * Renders headers and games from one row layout, hiding the body for headers and the header
     * for games.
     */
    private class PinnedSectionListAdapter extends ArrayAdapter<PinnedSectionListItem> implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater mInflater;

        public PinnedSectionListAdapter(Context context, int resource, List<PinnedSectionListItem> items) {
            super(context, resource, items);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Binds one flat position; games also get action, notes and row click listeners that
         * capture this position and row view.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            final boolean isTablet = KOIUtils.isTablet();
            final boolean isScheduled = mIsScheduled;
            int type = getItemViewType(position);

            // A recycled row inflated under the other orientation is not reused; a new one is
            // inflated and tagged with the current orientation.
            if (convertView == null || ((ViewHolder) convertView.getTag()).isPortrait != isPortrait()) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.r_film_exchange_item, null);
                holder.headerView = ButterKnife.findById(convertView, R.id.section_header);
                holder.bodyView = ButterKnife.findById(convertView, R.id.section_body);
                holder.awayTeamView = ButterKnife.findById(convertView, R.id.away_team);
                holder.awayWinView = ButterKnife.findById(convertView, R.id.away_win);
                holder.awayTeamScoreView = ButterKnife.findById(convertView, R.id.away_team_score);
                holder.awayTeamDivisionView = ButterKnife.findById(convertView, R.id.away_team_division);
                holder.homeTeamView = ButterKnife.findById(convertView, R.id.home_team);
                holder.homeWinView = ButterKnife.findById(convertView, R.id.home_win);
                holder.homeTeamScoreView = ButterKnife.findById(convertView, R.id.home_team_score);
                holder.homeTeamDivisionView = ButterKnife.findById(convertView, R.id.home_team_division);
                holder.scoreView = ButterKnife.findById(convertView, R.id.score);
                holder.dateView = ButterKnife.findById(convertView, R.id.date_played);
                holder.sourceView = ButterKnife.findById(convertView, R.id.source);
                holder.actionView = ButterKnife.findById(convertView, R.id.action);
                holder.actionText = ButterKnife.findById(convertView, R.id.action_text);
                holder.actionLayout = ButterKnife.findById(convertView, R.id.action_layout);
                holder.notesLayout = ButterKnife.findById(convertView, R.id.notes_layout);
                holder.isPortrait = isPortrait();
                holder.statusImage = ButterKnife.findById(convertView, R.id.status_image);
                holder.statusMessaging = ButterKnife.findById(convertView, R.id.status_messaging);
                holder.statusLayout = ButterKnife.findById(convertView, R.id.status_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PinnedSectionListItem item = getItem(position);

            // SECTION rows show the date key, ITEM rows show a game; any other type leaves the row
            // untouched.
            switch (type){
                case PinnedSectionListItem.SECTION: // section header
                    // Section items carry the date key built by convertDate2 in createListView,
                    // reformatted here for display.
                    String date = (String) item.item;
                    // No padding in landscape
                    if (!isPortrait()){
                        convertView.setPadding(0,0,0,0);
                    }

                    String convertedDate = KOIDateUtils.convertDate3(date).toUpperCase();
                    if (holder.dateView != null)
                        holder.dateView.setText(convertedDate);
                    holder.headerView.setText(convertedDate);
                    holder.headerView.setTypeface(mBoldTypeFace);
                    // The row may have been a game before recycling, so the body and status icon
                    // are hidden explicitly.
                    holder.bodyView.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.GONE);
                    convertView.setBackgroundColor(parent.getResources().getColor(R.color.light_gray));

                    break;
                default:
                    break;

                case PinnedSectionListItem.ITEM: // game
                    final FilmExchangeGame game = (FilmExchangeGame) item.item;
                    final View itemView = convertView;
                    // Both scores must be present to count as scored. Scores are compared with
                    // equals for the tie, so home 3 and away 3 show neither win icon, while home 2
                    // and away 5 show only the away icon.
                    final boolean hasScores = game.homeTeam.score != null && game.awayTeam.score != null;
                    final boolean isHomeTeamWin = hasScores && game.homeTeam.score > game.awayTeam.score;
                    final boolean isTie = hasScores && game.homeTeam.score.equals(game.awayTeam.score);

                    holder.headerView.setVisibility(View.GONE);
                    if (game.homeTeam.name != null)
                        holder.homeTeamView.setText(game.homeTeam.name);
                    else
                        holder.homeTeamView.setText(R.string.header_home_team);
                    String convertedStartDate = KOIDateUtils.convertDate(game.datePlayed);
                    if (holder.dateView != null)
                        holder.dateView.setText(convertedStartDate);
                    if (holder.homeWinView != null)
                        holder.homeWinView.setVisibility(hasScores && !isTie && isHomeTeamWin ? View.VISIBLE : View.INVISIBLE);
                    if (hasScores && holder.homeTeamScoreView != null) {
                        holder.homeTeamScoreView.setText(String.valueOf(game.homeTeam.score));
                    } else if (holder.homeTeamScoreView != null){
                        holder.homeTeamScoreView.setText("-");
                    }
                    holder.homeTeamDivisionView.setText(game.getHomeDivision());

                    holder.bodyView.setVisibility(View.VISIBLE);
                    if (game.awayTeam.name != null)
                        holder.awayTeamView.setText(game.awayTeam.name);
                    else
                        holder.awayTeamView.setText(R.string.header_away_team);
                    if (holder.awayWinView != null)
                        holder.awayWinView.setVisibility(hasScores && !isTie && !isHomeTeamWin ? View.VISIBLE : View.INVISIBLE);
                    if (hasScores && holder.awayTeamScoreView != null) {
                        holder.awayTeamScoreView.setText(String.valueOf(game.awayTeam.score));
                    } else if (holder.awayTeamScoreView != null) {
                        holder.awayTeamScoreView.setText("-");

                    }
                    holder.awayTeamDivisionView.setText(game.getAwayDivision());

                    if (hasScores && holder.scoreView != null) {
                        // Printed away first, then home: away 5 and home 2 shows as 5-2.
                        holder.scoreView.setText(String.format("%d-%d", game.awayTeam.score, game.homeTeam.score));
                    } else if (holder.scoreView != null){
                        holder.scoreView.setText("-");
                    }

                    // The current user sees "you"; anyone else sees the adder's full name.
                    if (game.addedByUser.id.equals(User.getCurrentUser().id)){
                        holder.sourceView.setText(getString(R.string.added_by, KOIResourceUtils.getString(R.string.you)));
                    } else {
                        holder.sourceView.setText(getString(R.string.added_by, game.addedByUser.getFullName(false)));
                    }

                    // The adding team is compared with the current role's team; a match offers
                    // removal, otherwise copying when video exists.
                    final boolean isAddedByCurrentTeam = game.addedByTeam.id.equals(User.getCurrentUser().currentRole.teamId);
                    if (isAddedByCurrentTeam) {
                        holder.actionView.setImageResource(R.drawable.ic_trash_trimmed);
                        holder.actionView.setColorFilter(Color.argb(255, 255, 0, 0));
                        holder.actionText.setText(R.string.remove);
                        holder.actionText.setTextColor(KOIResourceUtils.getColor(R.color.red));
                        if (!KOIUtils.isTablet()) {
                            holder.actionLayout.setBackgroundResource(R.drawable.shadow_background);
                        }
                    } else
                        //Check to see if it has already been copied
                        if(game.copiedGame && game.video != null) {
                            holder.actionView.setImageResource(R.drawable.ic_copied);
                            holder.actionView.setColorFilter(KOIResourceUtils.getColor(R.color.gray));
                            holder.actionLayout.setBackgroundResource(R.color.transparent);
                            holder.actionText.setTextColor(KOIResourceUtils.getColor(R.color.gray));
                            holder.actionText.setText(R.string.copied);
                        }
                        //Check to see if the FilmExchange has uploaded a video or not
                        else if(game.video != null) {
                            holder.actionView.setImageResource(R.drawable.ic_copy);
                            holder.actionView.setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
                            holder.actionText.setText(R.string.copy);
                            holder.actionText.setTextColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
                            if (!KOIUtils.isTablet()) {
                                holder.actionLayout.setBackgroundResource(R.drawable.shadow_background);
                            }
                        } else {
                            // No video to copy, so the action icon, text and background are
                            // cleared.
                            holder.actionView.setImageDrawable(null);
                            holder.actionText.setText(null);
                            holder.actionLayout.setBackgroundResource(R.color.transparent);
                        }

                    // Copied games and other teams' games without a video get no action listener.
                    if (game.copiedGame || (!isAddedByCurrentTeam && game.video == null)) {
                        holder.actionLayout.setOnClickListener(null);
                    } else {
                        // Opens a remove or copy confirmation chosen by team ownership; both
                        // dialogs disable auto-dismiss and cancel, so only the button callbacks
                        // close them.
                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isAddedByCurrentTeam) {
                                    new MaterialDialog.Builder(mActivity)
                                            .title(R.string.remove_game)
                                            .content(R.string.remove_film_description)
                                            .positiveText(R.string.remove)
                                            .negativeText(R.string.action_cancel)
                                            .autoDismiss(false)
                                            .cancelable(false)
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    // Uses the position and row view captured when this
                                                    // row was bound.
                                                    removeFilm(mFilmExchange.getId(), game.idFilmExchangeFilm.toString(), position, itemView);
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .build().show();
                                } else {
                                    new MaterialDialog.Builder(mActivity)
                                            .title(R.string.copy_dialog_title)
                                            .content(game.scoutingGame ? R.string.copy_dialog_content_scouting : R.string.copy_dialog_content_regular)
                                            .positiveText(R.string.copy)
                                            .negativeText(R.string.action_cancel)
                                            .autoDismiss(false)
                                            .cancelable(false)
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    copyFilm(game, position);
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .build().show();
                                }
                            }
                        });
                    }


                    convertView.setBackgroundColor(parent.getResources().getColor(R.color.white));

                    // The view saved at tap time can be recycled for another row, so whichever row
                    // currently shows the game with mGameToAlter's id becomes mViewToRemove.
                    if (mGameToAlter != null) {
                        if (mGameToAlter.id == game.id) {
                            mViewToRemove = itemView;
                        }
                    }

                    // STATUS ---------------------------------------------------------------------
                    boolean showState = false;
                    // Status is shown only outside the scheduled tab, for games whose video is
                    // missing or not complete. A present video that has not failed shows the
                    // processing timer; a failed video and a missing one both get the red failed
                    // styling.
                    if (!mIsScheduled && (game.video == null || !game.video.status.equals(Video.KOIVideoStatusComplete))) {
                        showState = true;
                        // in processing
                        if (game.video != null && !game.video.status.equals(Video.KOIVideoStatusFailed)){
                            holder.statusImage.setImageResource(R.drawable.ic_timer);
                            holder.statusImage.setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_orange));
                            if (!KOIUtils.isTablet()){
                                holder.statusMessaging.setText(R.string.video_processing);
                                holder.statusMessaging.setTextColor(KOIResourceUtils.getColor(R.color.eldavex_orange));
                            }
                        } else { // failed
                            holder.statusImage.setImageResource(R.drawable.ic_exclamation);
                            holder.statusImage.setColorFilter(KOIResourceUtils.getColor(R.color.red));
                            if (!KOIUtils.isTablet()){
                                holder.statusMessaging.setText(R.string.video_failed);
                                holder.statusMessaging.setTextColor(KOIResourceUtils.getColor(R.color.red));
                            }
                        }
                    } else {
                        // Restores full opacity on rows whose video is complete or on the
                        // scheduled tab.
                        holder.bodyView.setAlpha(1);
                    }

                    // NOTES ----------------------------------------------------------------------
                    boolean hasNotes = false;
                    String notesText = "";
                    // Uses the first note with noteTypeId 1 only. Content that is only whitespace,
                    // such as three spaces, leaves hasNotes false.
                    if (game.gameNotes != null && !game.gameNotes.isEmpty()) {
                        NoteData found = null;
                        for (NoteData noteData : game.gameNotes) {
                            if (noteData.noteTypeId == 1) {
                                found = noteData;
                                break;
                            }
                        }
                        if (found != null){
                            notesText = found.content;
                            hasNotes = notesText != null && !TextUtils.isEmpty(notesText.trim());
                        }
                    }
                    // Final copy so the click listener can capture the note text.
                    final String note = notesText;
                    final View.OnClickListener notesClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tablets show the note in a dialog; phones open a separate notes
                            // screen.
                            if (isTablet) {
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.game_notes)
                                        .content(note)
                                        .positiveText(R.string.action_ok)
                                        .show();
                            } else {
                                GameNotesActivity.callMe(getActivity(), note);
                            }
                        }
                    };
                    // Scheduled phones without notes hide status, notes and action; scheduled
                    // phones with notes turn the action into a notes button, replacing the remove
                    // or copy listener set above, so this block must run after it. Scheduled
                    // tablets show only the notes link, and unscheduled rows show status per
                    // showState.
                    if (isScheduled && !isTablet && !hasNotes) {
                        holder.statusLayout.setVisibility(View.GONE);
                        holder.notesLayout.setVisibility(View.GONE);
                        holder.actionLayout.setVisibility(View.GONE);
                    } else if (isScheduled && !isTablet) {
                        holder.statusLayout.setVisibility(View.INVISIBLE);
                        holder.notesLayout.setVisibility(View.INVISIBLE);
                        holder.notesLayout.setOnClickListener(null);
                        holder.actionView.setImageResource(R.drawable.ic_notes);
                        holder.actionText.setText(R.string.notes);
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionLayout.setOnClickListener(notesClickListener);
                    } else if (isScheduled && isTablet) {
                        holder.statusLayout.setVisibility(View.INVISIBLE);
                        holder.actionLayout.setVisibility(View.INVISIBLE);
                        holder.notesLayout.setVisibility(hasNotes ? View.VISIBLE : View.INVISIBLE);
                        holder.notesLayout.setOnClickListener(hasNotes ? notesClickListener : null);
                    } else if (isTablet) {
                        holder.statusLayout.setVisibility(showState ? View.VISIBLE : View.INVISIBLE);
                        holder.statusImage.setVisibility(showState ? View.VISIBLE : View.INVISIBLE);
                        holder.actionView.setVisibility(View.VISIBLE);
                        holder.notesLayout.setVisibility(hasNotes? View.VISIBLE : View.INVISIBLE);
                        holder.notesLayout.setOnClickListener(hasNotes ? notesClickListener : null);
                    } else {
                        holder.statusLayout.setVisibility(showState ? View.VISIBLE : View.INVISIBLE);
                        holder.statusMessaging.setVisibility(showState ? View.VISIBLE : View.INVISIBLE);
                        holder.statusImage.setVisibility(showState ? View.VISIBLE : View.INVISIBLE);
                        holder.actionView.setVisibility(View.VISIBLE);
                        holder.notesLayout.setVisibility(hasNotes? View.VISIBLE : View.INVISIBLE);
                        holder.notesLayout.setOnClickListener(hasNotes ? notesClickListener : null);
                    }

                    // Only complete videos open the game; tapping any other row explains why it is
                    // not available yet.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (game.video != null && game.video.status.equals(Video.KOIVideoStatusComplete)) {

                                // Recorded before opening the game so dialog actions and later bus
                                // events know which row to change.
                                mGameToAlter = game;
                                mPositionToRemove = position;
                                mViewToRemove = itemView;

                                if (KOIUtils.isTablet()) {
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    mDialogFragment = FilmExchangeVideoDialogFragment.newInstance(game);
                                    mDialogFragment.setListener(FilmExchangeGameListFragment.this);
                                    mDialogFragment.show(fm, "VideoDialogFragment");
                                } else {
                                    // The phone screen gets only the exchange id, so the game and
                                    // exchange are handed over through preferences.
                                    KOIPreference.put("pref_film_exchange_game", game);
                                    KOIPreference.put("pref_film_exchange", mFilmExchange);
                                    FilmExchangeRawFilmActivity.callMe(getContext(), mFilmExchange.getId());
                                }

                            } else {
                                String title;
                                String content;
                                // No video, a failed video and a video still processing each get
                                // their own message.
                                if (game.video == null){
                                    title = "No Film Added";
                                    content = "This game will be moved to the Available Games section once film has been uploaded.";
                                } else if (game.video.status.equals(Video.KOIVideoStatusFailed)){
                                    title = KOIResourceUtils.getString(R.string.failed_to_process_dialog_title);
                                    content = KOIResourceUtils.getString(R.string.failed_to_process_dialog_content);
                                } else {
                                    title = KOIResourceUtils.getString(R.string.in_processing_dialog_title);
                                    content = KOIResourceUtils.getString(R.string.in_processing_dialog_content);
                                }
                                MaterialDialog builder = new MaterialDialog.Builder(getActivity())
                                        .title(title)
                                        .content(content)
                                        .negativeText(R.string.action_ok)
                                        .cancelable(true)
                                        .show();
                                builder.show();
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, SECTION and ITEM; since getItemViewType returns each item's type, those
            // constants must lie between 0 and 1 as ListView requires.
            return 2;
        }

        @Override
        public int getItemViewType(int position){
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only date header rows stay pinned at the top while scrolling.
            return viewType == PinnedSectionListItem.SECTION;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_filmexchangegamelist, container, false);
        ButterKnife.bind(this, rootView);
        final boolean isTabletLandscape = KOIUtils.isTablet() && !isPortrait();
        mListView.initShadow(!isTabletLandscape);
        mTitleAwayTeam.setTypeface(mBoldTypeFace);
        mTitleHomeTeam.setTypeface(mBoldTypeFace);
        mTitleScore.setTypeface(mBoldTypeFace);
        mTitleDatePlayed.setTypeface(mBoldTypeFace);
        onFilmExchangeGamesLoaded(mFilmExchangeGames);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDialogFragment != null)
            mDialogFragment.resize();

        final boolean isTabletLandscape = KOIUtils.isTablet() && !isPortrait();
        mListView.initShadow(!isTabletLandscape);
        if (mFilmExchangeGames != null)
            headerView.setVisibility(isTabletLandscape && !mFilmExchangeGames.isEmpty() ? View.VISIBLE : View.GONE);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private void onFilmExchangeGamesLoaded(List<FilmExchangeGame> games) {
        // Skips work when the fragment is not attached. A null or empty list shows the empty view;
        // otherwise the header visibility is set and the sections are built.
        if (isAdded()) {
            mFilmExchangeGames = games;
            if (games == null || games.isEmpty()) {
                showEmptyView(true);

            } else {
                headerView.setVisibility(KOIUtils.isTablet() && !isPortrait() ? View.VISIBLE : View.GONE);
                createListView();
            }
        }
    }

    /**
     * The handler is registered here and unregistered in onDestroy, so events posted while another
     * screen is on top reach the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOttoBusEventHandler = new OttoBusEventHandler();
        eventBus.register(mOttoBusEventHandler);
    }

    /**
     * Events only set flags, which are applied here. An event arriving while resumed waits for the
     * next resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        //apply a removal reported through the event bus
        if (removeFilmOnResume) {
            // Applies a removal made in another screen to this list.
            updateRemoveFilm();
            removeFilmOnResume = false;
        }

        //apply a copy result reported through the event bus
        if (copyFilmOnResume && copyFilmEvent != null) {
            updateCopyFilm(copyFilmEvent);
            copyFilmOnResume = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        eventBus.unregister(mOttoBusEventHandler);
    }

    //Helper to update the list after a film was removed elsewhere
    private void updateRemoveFilm() {
        // Removes the game from the data and from the flat list without animation, since no row
        // view is passed. Clearing mGameToAlter makes later bus events on this list record
        // nothing.
        mFilmExchangeGames.remove(mGameToAlter);
        removeFilmFromCollection(mPositionToRemove, null);
        mAdapter.notifyDataSetChanged();
        mGameToAlter = null;
    }

    //Helper to update the list after a film was copied elsewhere
    private void updateCopyFilm(CopyFilmEvent event) {
        // On success only the flag changes and the row re-renders as copied; on failure the
        // event's message is shown.
        if (event.success) {
            mGameToAlter.copiedGame = true;
            mAdapter.notifyDataSetChanged();
        } else {
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.copy_fail_title)
                    .content(event.message)
                    .positiveText(R.string.action_ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    private void createListView(){
        // Rebuilds both section lists, so calling it again discards the previous grouping.
        mSectionListItems = new ArrayList<>();
        mPinnedSectionListItems = new ArrayList<>();

        Map<String, List<FilmExchangeGame>> sectionMap = new HashMap<>();
        // Groups games by convertDate2 of their play date; games within a date keep their order
        // from the input list.
        for(FilmExchangeGame item : mFilmExchangeGames){
            String date = KOIDateUtils.convertDate2(item.datePlayed);
            List<FilmExchangeGame> list = sectionMap.get(date);
            if(list == null){
                List<FilmExchangeGame> newList = new ArrayList<>();
                newList.add(item);
                sectionMap.put(date, newList);
            } else {
                list.add(item);
            }
        }

        // A HashMap has no order, so the section list is sorted next.
        Iterator it = sectionMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry pair = (Map.Entry) it.next();
            String sectionTitle = (String) pair.getKey();
            List<FilmExchangeGame> sectionItems = (List<FilmExchangeGame>) pair.getValue();
            mSectionListItems.add(new Pair<>(sectionTitle, sectionItems));
        }

        // Sorts sections by string comparison of the date keys: ascending on the scheduled tab,
        // descending otherwise.
        Collections.sort(mSectionListItems,
                new Comparator<Pair<String, List<FilmExchangeGame>>>() {
                    public int compare(Pair<String, List<FilmExchangeGame>> o1, Pair<String, List<FilmExchangeGame>> o2) {
                        return mIsScheduled ? o1.first.compareTo(o2.first) : o2.first.compareTo(o1.first);
                    }
                });

        // Fills mPinnedSectionListItems, which the adapter and animation helper then share.
        generateDataSet();

        mAdapter = new PinnedSectionListAdapter(mActivity, R.layout.r_film_exchange_item, mPinnedSectionListItems);
        mListView.setAdapter(mAdapter);

        mAnimationHelper = new ListViewAnimationHelper(mAdapter, mListView, mPinnedSectionListItems);
        showEmptyView(false);
    }

    /**
     * For sections of 2 and 1 games, listPosition runs 0 to 4 over header, game, game, header,
     * game; itemPosition is -1, 0, 1, -1, 0; and sectionPosition is 0, 0, 0, 1, 1.
     */
    private void generateDataSet(){
        int listPosition = 0;
        int sectionPosition = 0;
        int itemPosition = 0;
        for (Pair<String, List<FilmExchangeGame>> item : mSectionListItems) {
            PinnedSectionListItem section = new PinnedSectionListItem(PinnedSectionListItem.SECTION, item.first);
            section.sectionPosition = sectionPosition;
            section.listPosition = listPosition++;
            section.itemPosition = -1;
            mPinnedSectionListItems.add(section);
            List<FilmExchangeGame> sectionItems = item.second;

            if (sectionItems != null){
                int itemsNumber = sectionItems.size();
                for (int j = 0; j < itemsNumber; j++){
                    PinnedSectionListItem listItem = new PinnedSectionListItem(PinnedSectionListItem.ITEM, sectionItems.get(j));
                    listItem.sectionPosition = sectionPosition;
                    listItem.listPosition = listPosition++;
                    listItem.itemPosition = itemPosition++;
                    mPinnedSectionListItems.add(listItem);
                }
            }
            sectionPosition++;
            // Game numbering restarts at zero for each section.
            itemPosition = 0;
        }
    }

    /**
     * Only records events; onResume applies them. The pager holds both tabs' lists, and only the
     * one whose row opened the game (mGameToAlter) records them.
     */
    private class OttoBusEventHandler {

        @Subscribe
        public void onRemoveFilmEvent(RemoveFilmEvent event) {
            // Records the removal only when this list holds a game that was opened from it.
            removeFilmOnResume = mGameToAlter != null;
        }

        @Subscribe
        public void onCopyFilmEvent(CopyFilmEvent event) {
            copyFilmOnResume = mGameToAlter != null;
            // The event is kept for onResume, where its success flag and message decide what to
            // show.
            copyFilmEvent = event;
        }
    }

    public void setFilmExchange(FilmExchange filmExchange) {
        mFilmExchange = filmExchange;
    }


    public void setFilmExchangeGameList(List<FilmExchangeGame> filmExchangeGameList) {
        mFilmExchangeGames = filmExchangeGameList;
    }

    public void setIsScheduled (boolean isScheduled) {
        mIsScheduled = isScheduled;
    }

    /**
     * Affects only which empty text showEmptyView picks.
     */
    public void setSearchTerm (String searchTerm){
        mSearchedTerm = searchTerm;
    }

    protected void showEmptyView(boolean show) {
        // The empty view and the list swap visibility; the text is chosen only when showing the
        // empty view.
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            // A search term picks the search wording; otherwise the exchange has no films.
            if (!TextUtils.isEmpty(mSearchedTerm)) {
                mEmptyText.setText(R.string.no_films_available_search);
            } else {
                mEmptyText.setText(R.string.no_films_available_in_exchange);
            }
        }
    }

    /**
     * Deletes the film on the server, then on success removes the game from the data list,
     * dismisses an open video dialog, drops the row from the flat list, toasts and logs analytics.
     * On an error response or a failed call only an error toast appears, and the lists are
     * unchanged.
     */
    private void removeFilm(String exchangeId, final String filmId, final int position, final View view) {
        FilmExchangeGameAPI.deleteFilmFromExchange(exchangeId, filmId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    //Need to remove the upper level object
                    for (FilmExchangeGame filmExchangeGame : mFilmExchangeGames) {
                        // Games are matched by their exchange film id as a string; the break after
                        // removal stops the loop before it iterates a modified list.
                        if (filmExchangeGame.idFilmExchangeFilm != null && TextUtils.equals(filmExchangeGame.idFilmExchangeFilm.toString(), filmId)) {
                            mFilmExchangeGames.remove(filmExchangeGame);
                            break;
                        }
                    }

                    if (mDialogFragment != null) {
                        mDialogFragment.dismiss();
                        mDialogFragment = null;
                    }

                    removeFilmFromCollection(position, view);
                    KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.film_removed));

                    Map<String, Object> props = new HashMap<>();
                    // Analytics properties are added only when non-empty.
                    if(!TextUtils.isEmpty(mFilmExchange.getId())) {
                        props.put("Film Exchange ID", mFilmExchange.getId());
                    }
                    if(!TextUtils.isEmpty(mFilmExchange.name)) {
                        props.put("Film Exchange Name", mFilmExchange.name);
                    }
                    KOIAnalytics.getInstance().trackMap("Game Removed", props);
                } else {
                    KOIToastUtils.toast(mActivity, R.string.remove_film_error);
                    KOILogUtils.LOGD(TAG, response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                KOIToastUtils.toast(mActivity, R.string.remove_film_error);
                KOILogUtils.LOGD(TAG, "Fail: " + t.toString());
            }
        });
    }

    private void removeFilmFromCollection(int position, View view) {
        // If this game is the only one under its date, its header at position - 1 goes too. For
        // [S0, G1, S2, G3], removing position 3 removes index 3 and then index 2, leaving [S0,
        // G1].
        if (isSingleDate(position)){
            // With a row view the removal is animated; without one the item is removed from the
            // list directly.
            if (view != null) {
                mAnimationHelper.animateRemoval(mListView, view);
            } else {
                mPinnedSectionListItems.remove(position);
            }

            mPinnedSectionListItems.remove(position - 1);
            if (view != null) {
                mAdapter.notifyDataSetChanged();
            }

        } else {
            if (view != null) {
                mAnimationHelper.animateRemoval(mListView, view);
            } else {
                mPinnedSectionListItems.remove(position);
            }
        }

        // The empty view appears once the data list holds no games.
        if (mFilmExchangeGames.isEmpty()) {
            showEmptyView(true);
        }
    }

    private void copyFilm(final FilmExchangeGame game, final int position) {

        // Exchange conference, gender, sport and association go along as request options.
        HashMap<String, String> options = new HashMap<>();
        options.put("conference", mFilmExchange.conference);
        options.put("gender", mFilmExchange.gender);
        options.put("sportId", String.valueOf(mFilmExchange.sportId));
        options.put("sportsAssociation", mFilmExchange.sportsAssociation);

        // The request names the team that added the game; the copy goes to the current user's
        // team.
        CopyFilmExchangeRequest request = new CopyFilmExchangeRequest(game.addedByTeam.id, game.addedByTeam.name);
        Integer gameId = game.id;
        Integer teamId = User.getCurrentUser().currentRole.teamId;
        GamesAPI.copyFilmExchangesToTeam(gameId, teamId, request, options).enqueue(new Callback<FilmExchangeErrorResponse>() {
            @Override
            public void onResponse(Call<FilmExchangeErrorResponse> call, Response<FilmExchangeErrorResponse> response) {

                if (response.isSuccessful()) {

                    // Lets an open video dialog reflect the copy.
                    if (mDialogFragment != null){
                        mDialogFragment.onGameCopied();
                    }

                    // The position was captured when the row was bound or tapped, so the item
                    // there is type-checked before being marked copied.
                    PinnedSectionListItem item = mPinnedSectionListItems.get(position);
                    if (item.type == PinnedSectionListItem.ITEM){ // If not, something went wrong, it should be at least a game
                        FilmExchangeGame copiedGame = (FilmExchangeGame) item.item;
                        copiedGame.copiedGame = true;
                        mAdapter.notifyDataSetChanged();
                    }

                    KOIToastUtils.toast(mActivity, R.string.copy_confirmation);
                    Map<String, Object> prop = new HashMap<>();
                    if(!TextUtils.isEmpty(mFilmExchange.getId())) {
                        prop.put("Film Exchange ID", mFilmExchange.getId());
                    }
                    if(!TextUtils.isEmpty(mFilmExchange.name)) {
                        prop.put("Film Exchange Name", mFilmExchange.name);
                    }
                    KOIAnalytics.getInstance().trackMap("Game Copied", prop);

                } else {
                    // The error body is parsed with a converter from a new authenticated Retrofit;
                    // a parse exception falls back to a generic copy-failed toast.
                    Retrofit retrofit = DataHelper.makeRetrofitWithAuthHeader();
                    Converter<ResponseBody, FilmExchangeErrorResponse> errorConverter =
                            retrofit.responseBodyConverter(FilmExchangeErrorResponse.class, new Annotation[0]);
                    try {

                        FilmExchangeErrorResponse errorResponse = errorConverter.convert(response.errorBody());
                        // A null parse result shows nothing.
                        if (errorResponse != null){
                            new MaterialDialog.Builder(mActivity)
                                    .title(R.string.copy_fail_title)
                                    .content(errorResponse.userMessage)
                                    .positiveText(R.string.action_ok)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .build().show();
                        }
                    } catch (Exception e){
                        KOIToastUtils.toast(mActivity, R.string.copy_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<FilmExchangeErrorResponse> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(mActivity, R.string.copy_fail);
            }
        });
    }

    /**
     * True when the item before is a header and the item after is a header or the list ends.
     * Position 0 or a position past the end gives false; in [S0, G1, G2], position 1 is false
     * because G2 follows.
     */
    private boolean isSingleDate(int position){
        boolean isSingle = false;
        if (position < mPinnedSectionListItems.size() && (position - 1) >= 0){
            boolean up = mPinnedSectionListItems.get(position - 1).type == PinnedSectionListItem.SECTION;
            boolean down = (position == mPinnedSectionListItems.size() - 1) || (mPinnedSectionListItems.get(position + 1).type == PinnedSectionListItem.SECTION);

            isSingle = up && down;
        }
        return isSingle;
    }

    private boolean isPortrait() {
        // Reads the orientation from the activity's current configuration each time it is called.
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at zero, hence the +1 before formatting; the reset action is
        // re-enabled or disabled to match.
        mSelectedDate = KOIDateUtils.convertDate(year, monthOfYear + 1, dayOfMonth);
        mDateView.setText(mSelectedDate);
        mFilterNeutralAction.setEnabled(isFilterResetable());
    }

    private boolean isFilterResetable(){
        // Resettable when any competition level is selected or a date is set.
        return (mSelectedCompetitionLevelIndices != null && mSelectedCompetitionLevelIndices.length > 0) || !TextUtils.isEmpty(mSelectedDate);
    }
}
