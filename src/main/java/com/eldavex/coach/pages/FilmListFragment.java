/*
 * Shows the current role's games as a paged, scrollable list and runs a multi-file video upload to
 * Amazon S3 for a newly created game. loadData fetches one page per call, and onGamesLoaded
 * appends it to mGames. bindCollectionItemView then draws each row from mGames and from
 * mGameUploadData, the single persisted upload record, so a row can show uploading, failed,
 * processing, scheduled or normal states. An upload begins in onActivityResult and moves through
 * getAWSToken, setUpAWSAuthenticationWithId and performUploadToAWS, once for each file.
 * UploadListener chains the next file, starts transcoding and feeds progress or failure into
 * updateList, which repaints rows through notifyDataSetChanged. Deletions and edits arrive as bus
 * events and are handled by OttoBusEventHandler against the same mGames list.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.network.apis.AWSTokenAPI;
import com.eldavex.network.apis.GameRelationsAPI;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.UploaderAPI;
import com.eldavex.network.apis.WSCAPI;
import com.eldavex.network.aws.KOIAWSAuthenticatedIdentityProvider;
import com.eldavex.network.models.AWSToken;
import com.eldavex.network.models.DeleteResponse;
import com.eldavex.network.models.GameUploadData;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Season;
import com.eldavex.network.models.Sport;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.UploadConfig;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3GameRelation;
import com.eldavex.network.models.V3Share;
import com.eldavex.network.models.V3User;
import com.eldavex.network.models.V3Video;
import com.eldavex.network.models.WSCRequest;
import com.eldavex.services.FailedUploadService;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.UploaderUtils;
import com.eldavex.utils.WSCUtils;
import com.eldavex.utils.events.DataLoadedEvent;
import com.eldavex.utils.events.GameDeleteEvent;
import com.eldavex.utils.events.GameEditEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.utils.internal.Permissioned;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * A list fragment representing a list of Films.
 * <p/>
 * Activities containing this fragment MUST implement the {@link com.eldavex.coach.pages.FilmListFragment.Callbacks}
 * interface.
 */
public class FilmListFragment extends AbsListFragment {

    /**
     * Argument key for a string array of game types; loadData reads it from mArguments and passes
     * it unchanged to GameRelationsAPI.queryV3 as the type filter.
     */
    public static final String EXTRA_GAME_TYPE = "game_type";

    /**
     * Log tag built from the class, used by every KOILogUtils call in this fragment.
     */
    public static final String TAG = KOILogUtils.makeLogTag(FilmListFragment.class);

    /**
     * Static and public, so the value is shared by all instances. It is assigned only when a retry
     * starts, in retryUpload and in the retry button handler, and doUploaderAnalytics subtracts it
     * from the current time to report elapsed seconds.
     */
    public static long START_TIME = 0;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which still fits in an int.
     * setUpAWSAuthenticationWithId passes it to the S3 client's ClientConfiguration as the
     * connection timeout.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 60 * 60 * 24; // 24 hours
    /**
     * Kept as a String because the query options map is String to String; it becomes the
     * page[size] parameter.
     */
    private static final String PAGE_SIZE = "20";
    /**
     * Value that triggerTranscoding compares the transcoding response body against.
     */
    private static final String TRIGGER_TRANSCODING_SUCCESS_CODE = "OK";
    /**
     * Preference key that is set to true when the user closes the suggested-update card;
     * onGamesLoaded shows the card only while this key is absent or false.
     */
    public static final String SUGGESTED_UPDATE_BANNER_KEY = "BANNER_KEY";

    /**
     * Used to post GameDeleteEvent after a server-side deletion and for a deletion reported by the
     * editor; the subscriber object itself is registered on the inherited eventBus.
     */
    BusProvider busProvider = new BusProvider();

    /**
     * All pages loaded so far, in server order. It stays null until the first non-empty page, and
     * onGamesLoaded resets it to null when isNewlyLoaded is set, so the next page replaces the
     * list instead of extending it.
     */
    private List<V3GameRelation> mGames;

    /**
     * Sum of the sizes of every file in the current upload. It is the denominator of the
     * percentage computed in onProgressChanged and is zeroed when an upload finishes or is
     * cancelled.
     */
    private double mTotalBytesToUpload;
    /**
     * Bytes of files whose transfer has finished. On a resume it includes the files before
     * fileIndexForNextUpload, so progress continues from where the earlier run stopped.
     */
    private double mTotalBytesOfCompletelyUploadedFiles;

    /**
     * Upload observers. It is seeded from TransferUtility's existing upload records and then
     * appended to by performUploadToAWS. updateList and the COMPLETED handler treat the element at
     * index 0 as the current transfer.
     */
    private List<TransferObserver> mTransferObservers;
    /**
     * Per-file transfer metadata. performUploadToAWS replaces it with a new map for each file,
     * UploaderUtils.fillMap fills it, and its "progress" entry is read back when an uploading row
     * is bound.
     */
    private HashMap<String, Object> mTransferRecordMap;

    /**
     * Created together with mS3Client once an AWS token arrives. While it is null, cancel and
     * pause requests skip the transfer calls.
     */
    private TransferUtility mTransferUtility;
    /**
     * A null value tells retryUpload that no AWS session exists yet, so the token has to be
     * fetched before anything can be uploaded.
     */
    private AmazonS3Client mS3Client;

    //Highlights Card items:
    private View mHighlightsHeader; //View used in collection view
    /**
     * Inflated once by setSuggestUpdateCard and reused after that, so adding and removing the
     * header never inflates it again.
     */
    private View mSuggestUpdateHeader; //View used in collection view
    /**
     * Seasons of the current team's league, filled asynchronously by getSeasons. getWSCRequest
     * needs a non-null value to choose a season, otherwise ordering highlights fails.
     */
    private List<Season> mSeasons;

    private OttoBusEventHandler ottoBusEventHandler;
    private FloatingActionButton mUploadButton;

    /**
     * Points at the progress bar of the row most recently bound in the uploading state, so
     * updateList can move it directly without rebinding the whole list.
     */
    ProgressBar mUploaderProgressBar;
    /**
     * Null means no upload is pending. When it is non-null, isFailed separates a running upload
     * from a paused or failed one, and each change is written back through UploaderUtils so the
     * state survives recreation.
     */
    private GameUploadData mGameUploadData; // uploading game info
    // Add callbacks for click on film list item
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Set before the shares request and cleared in both of its callbacks; the share click handler
     * ignores taps while it is true, so only one shares request runs at a time.
     */
    private boolean mIsSharesLoading = false; // shows if we're currently waiting for a response from "get shares" call

    @Override
    protected int getContentViewRes() {
        return R.layout.f_filmlist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFilmHome = true;
        super.onCreate(savedInstanceState);

        // Fill upload view information
        mGameUploadData = UploaderUtils.getUploadData();

        ottoBusEventHandler = new OttoBusEventHandler();
        // Registered in onCreate rather than with the view, so delete and edit events are handled
        // for the whole life of the fragment, up to onDestroy.
        eventBus.register(ottoBusEventHandler);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The button stays in its layout default state until onGamesLoaded decides whether uploads
        // are allowed here.
        mUploadButton = (FloatingActionButton) ButterKnife.findById(root, R.id.upload);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs only for an upload that is still in progress. Its transfer listeners are detached
        // so callbacks stop reaching this fragment, and updateList(-2) then marks the upload
        // failed and persists it, so the next screen offers a retry.
        if (mGameUploadData != null && !mGameUploadData.isFailed) {
            if (mTransferUtility != null) {
                for (TransferObserver observer : mTransferObservers)
                    observer.cleanTransferListener();
                mTransferObservers.remove(0); // remove observer from leaking.
            }

            // This still runs when no TransferUtility exists yet, so an upload that was recorded
            // but never started is also marked failed.
            updateList(-2);
        }

        eventBus.unregister(ottoBusEventHandler);
    }

    /**
     * Fetch list of games.
     */
    @Override
    protected void loadData() {
        // Optional team-name search; an empty or missing value leaves the list unfiltered.
        final String teamName = mArguments.getString("query");
        final String[] gameTypes = mArguments.getStringArray(EXTRA_GAME_TYPE);

        // JSON:API options: the include list pulls games, teams, videos, breakdowns, exchange data
        // and users in one response, the filter keeps shared relations, and sorting is newest
        // played first, then newest created.
        HashMap<String, String> options = new HashMap<>();
        options.put("include", "games,games.gameTeams,games.videos,games.videos.breakdowns,games.videos.sportsAssociationConferenceFilmExchangeFilms,games.sportsAssociationConferenceFilmExchange,games.users");
        options.put("filter[users.sharedBy]", "true");
        options.put("page[size]", PAGE_SIZE);
        // mPage is the next page to fetch. It is advanced only after a successful response, so a
        // failed call asks for the same page again next time.
        options.put("page[number]", mPage.toString());
        options.put("sort", "-datePlayed,-createdAt");

        if (!TextUtils.isEmpty(teamName))
            options.put("filter[schoolOrTeamName]", teamName);

        User user = User.getCurrentUser();
        GameRelationsAPI.queryV3(user.currentRole.id, options, gameTypes, V3GameRelation.class).enqueue(new Callback<JSONAPIDocument<List<V3GameRelation>>>() {

            @Override
            public void onResponse(Call<JSONAPIDocument<List<V3GameRelation>>> call, Response<JSONAPIDocument<List<V3GameRelation>>> response) {

                // Non-successful responses are only logged; neither the page number nor the list
                // changes.
                if (response.isSuccessful()) {

                    JSONAPIDocument<List<V3GameRelation>> gameRelations = response.body();

                    mPage++;
                    onGamesLoaded(gameRelations.get());

                } else
                    KOILogUtils.LOGD(TAG, response.message());
            }

            @Override
            public void onFailure(Call<JSONAPIDocument<List<V3GameRelation>>> call, Throwable t) {

                t.printStackTrace();
                KOILogUtils.LOGD("Retrofit", "Get games list failed");

            }
        });
    }

    /**
     * Shows the game-type picker. The onWifi flag is only carried through to UploaderActivity (or
     * to the roster check), so the upload screen knows whether the user accepted cellular data.
     */
    private void onGameType(final boolean onWifi) {

        final MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                .customView(R.layout.d_uploader_game_type, true)
                .build();

        View customView = dialog.getCustomView();

        RadioGroup group = (RadioGroup) ButterKnife.findById(customView, R.id.game_type);
        final TextView title = (TextView) ButterKnife.findById(customView, R.id.title);
        title.setTypeface(mBoldTypeFace);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // The selection is acted on 500 ms after the check change, and the dialog is then
                // dismissed from inside the same delayed runnable.
                group.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        RadioButton view = (RadioButton) ButterKnife.findById(group, checkedId);
                        String tag = (String) view.getTag();

                        // Each radio button's tag must be a numeric string; Integer.parseInt
                        // throws NumberFormatException otherwise.
                        int gameType = Integer.parseInt(tag);

                        if (gameType <= 3) // these game types need a roster check first
                            checkHomeTeamHasRoster(gameType, onWifi);
                        else
                            UploaderActivity.callMe(FilmListFragment.this.mActivity, -1, gameType, true, onWifi);

                        dialog.dismiss();
                    }
                }, 500);
            }
        });

        dialog.show();
    }

    /* Checks if home team has a roster for video upload */
    private void checkHomeTeamHasRoster(final int gameType, final boolean onWifi) {
        // The team comes from the current role, and its roster id selects the players that are
        // asked for.
        Team currentTeam = User.getCurrentUser().currentRole.team;

        // A blocking spinner is shown for the duration of the request; onResponse dismisses it
        // always, while onFailure dismisses it only when the fragment is still attached.
        final ProgressDialog mLoadingProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.progress_loading), true);

        Map<String, String> options = new HashMap<>();
        options.put("rosterId", String.valueOf(currentTeam.roster.id));
        // Asks for at most ten players, and only the players in this response are checked for an
        // active one.
        options.put("count", "10");

        PlayersAPI.query(options).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                mLoadingProgressDialog.dismiss();

                List<Player> players = response.body();
                // A non-success status or a missing body both end with the upload-error toast, and
                // no dialog or navigation follows.
                if (!response.isSuccessful() || players == null) {
                    KOIToastUtils.toast(mActivity, R.string.error_uploading);
                    return;
                }
                boolean hasActivePlayer = false;

                // One active player is enough. For example, if the third of five returned players
                // is active, the loop stops there and the upload screen opens.
                for (Player player : players) {
                    if (player.isActive()) {
                        hasActivePlayer = true;
                        break;
                    }
                }

                if (!hasActivePlayer) {
                    new MaterialDialog.Builder(mActivity)
                            .title(R.string.empty_roster_title)
                            .content(R.string.empty_roster_content)
                            .positiveText(R.string.action_ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else
                    UploaderActivity.callMe(FilmListFragment.this.mActivity, -1, gameType, true, onWifi);
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                if (getActivity() != null && isAdded()) {
                    mLoadingProgressDialog.dismiss();
                    KOIToastUtils.toast(mActivity, R.string.error_uploading);
                }
            }
        });
    }

    public void onGamesLoaded(List<V3GameRelation> newlyLoadedGames) {

        // A response can arrive after the fragment is removed, and all later steps touch views and
        // resources.
        if (!isAdded())
            return;

        // On a full reload the accumulated games and seasons are discarded and seasons are fetched
        // again, so the highlights card works against the current league.
        if (isNewlyLoaded) {
            mGames = null;
            mSeasons = null;
            getSeasons();
        }

        // Search results never offer uploading, even when the build allows it.
        boolean isSearchResult = mActivity instanceof FilmSearchResultActivity;

        if (Config.UPLOADABLE && !isSearchResult) {
            mUploadButton.setVisibility(View.VISIBLE);
            mUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // non-wi-fi and not currently uploading:
                    if (mGameUploadData == null && !KOIUtils.getConnectivity().equals(KOIUtils.NetworkStatus.WIFI)) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.cellular_data_title)
                                .content(R.string.cellular_data_content)
                                .positiveText(R.string.action_proceed)
                                .negativeText(R.string.action_cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        onGameType(false);
                                    }
                                })
                                .show();

                        // currently uploading:
                    } else if (mGameUploadData != null) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.already_uploading_title)
                                .content(R.string.already_uploading_content)
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                        //wifi && not currently uploading:

                    } else
                        onGameType(true);
                }
            });
        }

        // if we haven't suggested updates to the card, and we have in config to suggest updates to user:
        if (!isSuggestedHeader && Config.SUGGEST_UPDATE && (!KOIPreference.contains(SUGGESTED_UPDATE_BANNER_KEY) || !KOIPreference.getBoolean(SUGGESTED_UPDATE_BANNER_KEY))) {
            setSuggestUpdateCard();
        } else if (isSuggestedHeader && mSuggestUpdateHeader != null && !Config.SUGGEST_UPDATE)
            removeSuggestedUpdateHeader(mSuggestUpdateHeader);

        // empty response
        if (newlyLoadedGames.isEmpty()) {
            // existing games in the list
            if (mGames != null && mGames.size() != 0) {
                if (Config.DEBUGGABLE)
                    KOIToastUtils.toast(mActivity, R.string.no_films_loaded);

                showLoadMoreProgress(false);
            } else {    //no film loaded at the first
                // containsKey is the test, so a search that returned nothing shows the no-results
                // artwork even when the query string is empty.
                if (mArguments.containsKey("query")) {
                    mImageView.setImageResource(R.drawable.search_no_results_found);
                    mEmptyTextView.setText(getString(R.string.no_results_found).toUpperCase());
                    mEmptyTextView.setTypeface(mBoldTypeFace);
                    mEmptyTextContentView.setText(R.string.no_results_found_content);
                    mEmptyTextContentView.setVisibility(View.VISIBLE);
                    mEmptyView.setPadding(0, 0, 0, 0);

                } else {
                    mImageView.setImageResource(R.drawable.eldavex_gray_logo);
                    mEmptyTextView.setText(R.string.no_films_loaded);
                    mEmptyTextContentView.setVisibility(View.GONE);
                }

                showEmptyView(true);
            }

            // Listeners are told loading finished whether or not anything was found.
            eventBus.post(new DataLoadedEvent(false));

        } else {

            // remove if breakdown is deleted
            List<Integer> deletedIndexes = new ArrayList<>();
            for (int i = 0; i < newlyLoadedGames.size(); i++) {
                V3GameRelation gameRelation = newlyLoadedGames.get(i);
                if (gameRelation.breakdowns != null && !TextUtils.isEmpty(gameRelation.breakdowns.deletedAt)) {
                    deletedIndexes.add(i);
                }
            }
            // Indices are removed from highest to lowest so earlier removals do not shift later
            // targets. For example, with [1, 3], removing 1 first would move the element that was
            // at 3 to index 2.
            Collections.reverse(deletedIndexes);
            for (int num : deletedIndexes) {
                // num is an int here, so this calls remove(int index), not remove(Object).
                newlyLoadedGames.remove(num);
            }

            if (mGames == null) {
                // The first page's list object becomes mGames itself, and later pages are appended
                // to it; the onboarding dialog is offered only on the first page.
                mGames = newlyLoadedGames;
                showOnBoarding();
            } else
                mGames.addAll(newlyLoadedGames);

            // Rebuilds the collection from mGames so the new rows appear.
            updateCollectionView();

            //Check if we should and can suggest highlights:

            if (!isHighlightsHeader && Sport.getCurrentSportId() == KOIGeneralConstants.BASKETBALL_SPORT_ID)
                setUpHighlightsCard();
            else if (isHighlightsHeader && mHighlightsHeader != null && Sport.getCurrentSportId() != KOIGeneralConstants.BASKETBALL_SPORT_ID)
                removeHighlightsHeader(mHighlightsHeader);

            eventBus.post(new DataLoadedEvent(false));
            showLoadMoreProgress(false);
            // isLoading is cleared only in the non-empty branch.
            isLoading = false;
        }
    }

    private void setSuggestUpdateCard() {

        // The header view is built and wired once, then reused whenever it is added again.
        if (mSuggestUpdateHeader == null) {
            //Set up the view used in the collection view
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSuggestUpdateHeader = inflater.inflate(R.layout.suggested_update_card, mCollectionView, false);

            TextView updateTV = (TextView) ButterKnife.findById(mSuggestUpdateHeader, R.id.update_text_view);
            ImageView cancelIV = (ImageView) ButterKnife.findById(mSuggestUpdateHeader, R.id.cancel_image_view);

            // The icon can come back null, in which case the cancel image keeps its layout
            // drawable.
            Drawable x = KOIResourceUtils.getDrawable(R.drawable.ic_action_cancel_x);
            if (x != null) {
                x.setColorFilter(KOIResourceUtils.getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                cancelIV.setImageDrawable(x);
            }

            cancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the header and storing the preference together keeps the card
                    // hidden now and on later loads.
                    removeSuggestedUpdateHeader(mSuggestUpdateHeader);
                    KOIPreference.put(SUGGESTED_UPDATE_BANNER_KEY, true);
                }
            });

            updateTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KOIUtils.openGooglePlay(getActivity());
                }
            });
        }

        addSuggestedUpdateHeader(mSuggestUpdateHeader);
    }

    private void setUpHighlightsCard() {

        // Inflated once; the click listener below is attached again on each call, replacing the
        // previous one.
        if (mHighlightsHeader == null) {
            //Set up the view used in the collection view
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mHighlightsHeader = inflater.inflate(R.layout.highlights_card, mCollectionView, false);
            ButterKnife.findById(mHighlightsHeader, R.id.linear_layout_in_highlights_card)
                    .setBackgroundResource(R.drawable.season_highlights_card_coach_background);
        }

        //Allows user to click anywhere on the highlight item.
        mHighlightsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seasons load asynchronously, so a tap made before they arrive starts another
                // fetch and shows an error; the user has to tap again once they are in.
                if (mSeasons == null || mSeasons.isEmpty()) {
                    getSeasons();
                    KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.order_season_highlights_error));
                } else {
                    orderHighlight();
                }
            }
        });

        addHighlightsHeader(mHighlightsHeader);
    }

    private void getSeasons() {
        // Uses the league of the current role's team. mSeasons is replaced only when a body
        // arrives, so a failed call keeps any earlier list.
        LeaguesAPI.get(User.getCurrentUser().currentRole.team.leagueId).enqueue(new Callback<League>() {
            @Override
            public void onResponse(Call<League> call, Response<League> response) {
                League league = response.body();
                if (league != null)
                    mSeasons = league.seasons;
            }

            @Override
            public void onFailure(Call<League> call, Throwable t) {
                KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.order_season_highlights_error));
                KOILogUtils.LOGE(TAG, "WSC ERROR! Couldn't load seasons.");
                t.printStackTrace();
            }
        });
    }

    public void orderHighlight() {
        // A null request means no season could be chosen, and nothing is sent.
        final WSCRequest request = getWSCRequest();
        if (request == null) {
            KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.order_season_highlights_error));
            return;
        }

        showLoadMoreProgress(true);
        // The service answers with a request id; an empty or missing body counts as failure and
        // only shows the error toast.
        WSCAPI.query(request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String requestId = response.body();

                if (!TextUtils.isEmpty(requestId)) {

                    // Query parameters are added only for non-null request fields. getWSCRequest
                    // fills user, team, league and season, so game, reel, player and month are
                    // left out, and requestId is always added last.
                    Uri.Builder uriBuilder = Uri.parse("https://wsc.example/index.aspx").buildUpon();

                    if (request.userId != null)
                        uriBuilder.appendQueryParameter("userId", request.userId);
                    if (request.teamId != null)
                        uriBuilder.appendQueryParameter("teamId", request.teamId);
                    if (request.gameId != null)
                        uriBuilder.appendQueryParameter("gameId", request.gameId);
                    if (request.reelId != null)
                        uriBuilder.appendQueryParameter("reelId", request.reelId);
                    if (request.playerId != null)
                        uriBuilder.appendQueryParameter("playerId", request.playerId);
                    if (request.seasonId != null)
                        uriBuilder.appendQueryParameter("seasonId", request.seasonId);
                    if (request.leagueId != null)
                        uriBuilder.appendQueryParameter("leagueId", request.leagueId);
                    if (request.month != null)
                        uriBuilder.appendQueryParameter("month", request.month);

                    uriBuilder.appendQueryParameter("requestId", requestId);

                    Uri uri = uriBuilder.build();

                    Timber.d("url: " + uri.toString());

                    showLoadMoreProgress(false);
                    // The spinner is hidden before the browser intent starts.
                    openWSCView(uri);
                } else {
                    showLoadMoreProgress(false);
                    KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.order_season_highlights_error));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.order_season_highlights_error));
                KOILogUtils.LOGE(TAG, "WSC ERROR!");
                showLoadMoreProgress(false);
                t.printStackTrace();
            }
        });
    }

    private void openWSCView(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for this URI.
        startActivity(intent);
    }

    private WSCRequest getWSCRequest() {
        WSCRequest request = new WSCRequest();
        User currentUser = User.getCurrentUser();
        // Debug builds send a fixed user id instead of the current user's id.
        request.userId = Config.DEBUGGABLE ? "999" : String.valueOf(currentUser.id);
        request.teamId = String.valueOf(currentUser.currentRole.team.id);
        request.leagueId = String.valueOf(currentUser.currentRole.team.leagueId);

        // The season choice is left to WSCUtils. When it returns null the whole request is
        // discarded, and orderHighlight reports an error instead of sending it.
        Season wscSeason = WSCUtils.getSeasonForWSC(mSeasons);
        if (wscSeason != null) {
            request.seasonId = String.valueOf(wscSeason.id);
            Timber.d("WSC Request: " + request.toString());
        } else {
            Timber.e("WSC error: couldn't get most recent season");
            request = null;
        }

        return request;
    }

    @Override
    protected int getItemCount() {
        return mGames.size();
    }

    @Override
    protected int getDisplayColumns() {
        // Read from resources, so the column count can differ by device configuration.
        return getResources().getInteger(R.integer.film_home_grid_columns);
    }

    @Override
    protected int getRowViewRes() {
        return R.layout.r_film;
    }

    @Override
    public void bindCollectionItemView(Context context, View view, int groupId, int indexInGroup, int dataIndex, Object tag) {

        // Rows past the end of mGames are left untouched.
        if (mGames != null && dataIndex < mGames.size()) {
            final V3GameRelation game = mGames.get(dataIndex);

            TextView dateView                   = (TextView) ButterKnife.findById(view, R.id.date);
            TextView indexStatusView            = (TextView) ButterKnife.findById(view, R.id.index_status);
            TextView awayTeamNameView           = (TextView) ButterKnife.findById(view, R.id.away_team);
            TextView awayTeamScoreView          = (TextView) ButterKnife.findById(view, R.id.away_team_score);
            TextView homeTeamNameView           = (TextView) ButterKnife.findById(view, R.id.home_team);
            TextView homeTeamScoreView          = (TextView) ButterKnife.findById(view, R.id.home_team_score);
            ImageView filmThumbnailView         = (ImageView) ButterKnife.findById(view, R.id.film_thumbnail);
            TextView sourceView                 = (TextView) ButterKnife.findById(view, R.id.source);
            TextView shareView                  = (TextView) ButterKnife.findById(view, R.id.share);
            TextView editView                   = (TextView) ButterKnife.findById(view, R.id.edit);
            TextView breakdownInProgressLabelView = (TextView) ButterKnife.findById(view, R.id.breakdown_in_progress);
            View homeWinView                    = ButterKnife.findById(view, R.id.home_win);
            View awayWinView                    = ButterKnife.findById(view, R.id.away_win);
            final LinearLayout gameStatusLayoutView    = (LinearLayout) ButterKnife.findById(view, R.id.game_status_layout);
            final LinearLayout gameUploadLayoutView    = (LinearLayout) ButterKnife.findById(view, R.id.game_upload_layout);
            View imageOverlayView               = ButterKnife.findById(view, R.id.error_overlay);
            TextView messageView                = (TextView) ButterKnife.findById(view, R.id.message_textView);
            Button leftButtonView               = (Button) ButterKnife.findById(view, R.id.button_left);
            Button rightButtonView              =  (Button) ButterKnife.findById(view, R.id.button_right);
            ImageView scheduledGameIV           = (ImageView) ButterKnife.findById(view, R.id.scheduled_game_image);
            final ProgressBar uploaderProgressView     = (ProgressBar) ButterKnife.findById(view, R.id.progress);

            // to make alpha effect later on
            final List<View> alphaChangingViews = new ArrayList<>();
            alphaChangingViews.add(dateView);
            alphaChangingViews.add(indexStatusView);
            alphaChangingViews.add(awayTeamNameView);
            alphaChangingViews.add(awayTeamScoreView);
            alphaChangingViews.add(awayWinView);
            alphaChangingViews.add(homeTeamNameView);
            alphaChangingViews.add(homeTeamScoreView);
            alphaChangingViews.add(homeWinView);
            alphaChangingViews.add(sourceView);
            alphaChangingViews.add(editView);
            alphaChangingViews.add(shareView);


            // date played
            dateView.setTypeface(mMediumTypeFace);
            dateView.setText(KOIDateUtils.convertDate(game.games.datePlayed));

            // Index Status (such as "Indexed" or "Finalized")
            indexStatusView.setTypeface(mMediumTypeFace);
            // The status is derived on each bind: 0 without breakdowns, otherwise the breakdown
            // status. The index label and the edit button's breakdown flag read it later.
            game.status = game.breakdowns == null ? 0 : game.breakdowns.status;
            final User currentUser = User.getCurrentUser();
            // Whether the current role may see breakdown information, which decides the index
            // label and its color.
            final boolean canShowBreakDown = game.breakdownAccess;

            breakdownInProgressLabelView.setVisibility(View.GONE);

            // reset overlay state
            setViewsAlpha(alphaChangingViews, 1f);
            scheduledGameIV.setVisibility(View.GONE);
            imageOverlayView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            imageOverlayView.setBackgroundColor(KOIResourceUtils.getColor(R.color.error_overlay));
            messageView.setTextColor(KOIResourceUtils.getColor(R.color.white));
            leftButtonView.setVisibility(View.GONE);
            rightButtonView.setVisibility(View.GONE);

            // Check types
            // the video associated to the game
            final boolean isVideoAttached = game.hasVideo();
            // Only the first video of the game is considered.
            final V3Video video = isVideoAttached ? game.games.videos.get(0) : null;

            // types
            final boolean isRelatedToVideo = isVideoAttached && (video.status != null);
            // status is an Integer, so equals compares against boxed ints; isRelatedToVideo guards
            // against a null status. 8 sets the failed flag, 2 the processing flag and 1 the
            // currently-uploading flag.
            final boolean isVideoFailedState = isRelatedToVideo && video.status.equals(8);
            final boolean isVideoProcessingState = isRelatedToVideo && video.status.equals(2);
            // A null video happens exactly when no video is attached, so this flag and
            // !isVideoAttached are always equal.
            final boolean isScheduledGame = video == null;
            final boolean isCurrentlyUploading = isRelatedToVideo && video.status.equals(1);

            // game.id is a String and is parsed to compare with the upload's int game id; a
            // non-numeric id throws NumberFormatException.
            final boolean isRelatedToUpload = mGameUploadData != null && mGameUploadData.gameId == Integer.parseInt(game.id);
            final boolean isUploadingState = isRelatedToUpload && !mGameUploadData.isFailed;
            final boolean isUploadFailedState = isRelatedToUpload && mGameUploadData.isFailed;

            // setup banner, message
            // Failed, Processing , Uploading, Currently uploading, no video, scheduled game
            if (isVideoFailedState || isVideoProcessingState || isUploadingState
                    || isUploadFailedState || isCurrentlyUploading || !isVideoAttached || isScheduledGame
                    ) {
                setSportImage(filmThumbnailView);

                gameStatusLayoutView.setVisibility(isUploadingState ? View.GONE : View.VISIBLE);
                gameUploadLayoutView.setVisibility(isUploadingState ? View.VISIBLE : View.GONE);
                imageOverlayView.setBackgroundColor(KOIResourceUtils.getColor(R.color.message_overlay));
                imageOverlayView.setVisibility(View.VISIBLE);
                messageView.setVisibility(isUploadingState ? View.GONE : View.VISIBLE);

            }

            // when normal mode, no error, film upload process
            if (!(isVideoFailedState || isVideoProcessingState
                    || isUploadingState || isUploadFailedState
                    || isCurrentlyUploading || !isVideoAttached || isScheduledGame)) {

                gameStatusLayoutView.setVisibility(View.GONE);
                gameUploadLayoutView.setVisibility(View.GONE);
                imageOverlayView.setVisibility(View.GONE);

                if (isVideoAttached && video.thumbnail != null)
                    KOIUtils.loadImage(video.thumbnail,filmThumbnailView, 0);
            }


            // any non-normal state
            if (isVideoFailedState || isVideoProcessingState || isUploadingState ||
                    isUploadFailedState || isCurrentlyUploading || !isVideoAttached || isScheduledGame) {

                // currently uploading
                if (isUploadingState) {
                    setViewsAlpha(alphaChangingViews, .39f);
                }

                // Uploading View
                if (isUploadingState) {

                    // The row's progress bar is remembered so updateList can move it live. Its
                    // starting value comes from the stored "progress" entry, which must hold an
                    // Integer for the int cast to work.
                    mUploaderProgressBar = uploaderProgressView;
                    if (mTransferRecordMap != null) {
                        Object progressObj = mTransferRecordMap.get("progress");
                        if (progressObj != null) {
                            int progress = (int) progressObj;
                            mUploaderProgressBar.setProgress(progress);
                        }
                    }

                    Button cancelButton = (Button) ButterKnife.findById(gameUploadLayoutView, R.id.cancel);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling an upload deletes the game through the same confirmation
                            // dialog that is used for a failed video.
                            createDeleteGameAlert(game);
                        }
                    });
                }
                // failed message, delete button
                else if (isVideoFailedState) {
                    messageView.setText(KOIResourceUtils.getString(R.string.error_uploading_message));
                    setUpButton(leftButtonView, R.string.action_delete);
                    leftButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createDeleteGameAlert(game);
                        }
                    });

                    imageOverlayView.setBackgroundColor(KOIResourceUtils.getColor(R.color.error_overlay));

                }

                // upload failed state
                else if (isUploadFailedState) {
                    // Delete and retry are both offered. Delete clears the local upload record
                    // before removing the game on the server.
                    messageView.setText(KOIResourceUtils.getString(R.string.upload_failed_message));

                    setUpButton(leftButtonView, R.string.delete_upload);
                    setUpButton(rightButtonView, R.string.retry_upload);

                    leftButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.delete_upload_title)
                                    .content(R.string.delete_upload_message)
                                    .positiveText(R.string.action_delete)
                                    .negativeText(R.string.action_cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // Local state is cleared first, so any late transfer
                                            // callback finds mGameUploadData null and returns
                                            // early.
                                            UploaderUtils.clearUploadData();
                                            mGameUploadData = null;
                                            KOIPreference.remove("upload_game");
                                            mTotalBytesToUpload = 0;
                                            mTotalBytesOfCompletelyUploadedFiles = 0;
                                            performDeletion(game);
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });

                    rightButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Off Wi-Fi, the retry waits for the user to accept cellular data; on
                            // Wi-Fi it starts at once.
                            if (!KOIUtils.getConnectivity().equals(KOIUtils.NetworkStatus.WIFI)) {
                                new MaterialDialog
                                        .Builder(getActivity())
                                        .title(R.string.cellular_data_title)
                                        .content(R.string.cellular_data_content)
                                        .positiveText(R.string.action_proceed)
                                        .negativeText(R.string.action_cancel)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                dialog.dismiss();
                                                retryUpload();
                                            }
                                        }).show();

                                KOIAnalytics.getInstance().screen("Cellular Data Usage Alert");
                            } else {
                                retryUpload();
                            }

                            // The start time is stamped on every tap, even when the cellular
                            // dialog is later cancelled.
                            START_TIME = System.currentTimeMillis();
                        }
                    });
                }
                // scheduled game case
                else if (isScheduledGame) {
                    // A scheduled game gets its own overlay color, an icon and black message text
                    // over the sport placeholder.
                    imageOverlayView.setAlpha(.89f);
                    scheduledGameIV.setVisibility(View.VISIBLE);

                    imageOverlayView.setBackgroundColor(KOIResourceUtils.getColor(R.color.scheduled_overlay));
                    messageView.setText(KOIResourceUtils.getString(R.string.scheduled_game_message));
                    messageView.setTextColor(KOIResourceUtils.getColor(R.color.black));
                }
                // processing case
                else if (video != null && video.status.equals(2)) {
                    messageView.setText(KOIResourceUtils.getString(R.string.upload_in_progress_message));
                }
                // currently uploading case
                else if (video != null && video.status.equals(1)) {
                    messageView.setText(KOIResourceUtils.getString(R.string.upload_progress_msg));
                }

            }

            int indexColor;
            String indexText;
            //If the user's current role can see breakdown info...
            if (canShowBreakDown) {
                //... and the game has breakdowns...
                if (game.isBreakdown()) {
                    //...then we'll want to give it the special styling for breakdown games.
                    indexColor = R.color.index_status_finalized;
                } else {
                    //...otherwise, we'll want to give it the styling for regular games
                    indexColor = R.color.index_status_not_done;
                }

                //Games that are past submission but not yet broken down show as raw film with an in-progress label
                if (!game.isBreakdown()
                        && !game.status.equals(V3GameRelation.KOIGameIndexStatus.KOIGameIndexStatusNotIndex.ordinal())
                        && !game.status.equals(V3GameRelation.KOIGameIndexStatus.KOIGameIndexStatusSubmittedForIndexing.ordinal())) {
                    indexText = getString(R.string.raw_film);
                    breakdownInProgressLabelView.setVisibility(!isVideoFailedState && !isVideoProcessingState && !isRelatedToUpload ? View.VISIBLE : View.GONE);
                } else {
                    // Otherwise the label is the enum name at the status ordinal, so game.status
                    // must be a valid index into KOIGameIndexStatus.values().
                    indexText = V3GameRelation.KOIGameIndexStatus.values()[game.status].statusName;
                }
            } else {
                indexColor = R.color.index_status_not_done;
                indexText = getString(R.string.raw_film);
            }

            indexStatusView.setTextColor(getResources().getColor(indexColor));
            indexStatusView.setText(indexText);

            // The boolean selects the side: false gives the home team, true gives the away team.
            Integer homeScore  = game.getDisplayTeamScore(false);
            Integer awayScore  = game.getDisplayTeamScore(true);

            String homeTeamName =  game.getTeamName(false);
            String awayTeamName = game.getTeamName(true);

            homeTeamNameView.setText(homeTeamName);
            awayTeamNameView.setText(awayTeamName);

            // When there are scores found
            if (homeScore != null && awayScore != null) {

                homeTeamScoreView.setText("" + homeScore);
                awayTeamScoreView.setText("" + awayScore);

                // text formatting based on scores
                // use regular type when there is a tie
                homeTeamNameView .setTypeface(homeScore > awayScore ? mBoldTypeFace : mRegularTypeFace);
                homeTeamScoreView.setTypeface(homeScore > awayScore ? mBoldTypeFace : mRegularTypeFace);
                awayTeamNameView .setTypeface(homeScore < awayScore ? mBoldTypeFace : mRegularTypeFace);
                awayTeamScoreView.setTypeface(homeScore < awayScore ? mBoldTypeFace : mRegularTypeFace);

                homeWinView.setVisibility(homeScore > awayScore ? View.VISIBLE : View.INVISIBLE);
                awayWinView.setVisibility(homeScore < awayScore ? View.VISIBLE : View.INVISIBLE);

            } else {
                // when there is no score info
                homeTeamScoreView.setText("");
                awayTeamScoreView.setText("");

                homeTeamNameView.setTypeface(mRegularTypeFace);
                homeTeamScoreView.setTypeface(mRegularTypeFace);
                awayTeamNameView.setTypeface(mRegularTypeFace);
                awayTeamScoreView.setTypeface(mRegularTypeFace);

                homeWinView.setVisibility(View.INVISIBLE);
                awayWinView.setVisibility(View.INVISIBLE);
            }

            // source information
            sourceView.setTypeface(mMediumTypeFace);
            Role currentRole = currentUser.currentRole;
            String sourceText;

            // A game the user owns that came from a film exchange shows where it was copied from;
            // every other game shows who shared or uploaded it.
            if (game.isOwnedByUser(currentUser) && game.filmExchange != null)
                sourceText = getString(R.string.copied_from, game.filmExchange.name);
            else
                sourceText = getSource(currentRole, game);

            // getSource returns null when the game has no creator, and an empty label is shown
            // then.
            if (TextUtils.isEmpty(sourceText))
                sourceText = "";

            // Debug builds append the relation id to the source line.
            if (Config.DEBUGGABLE)
                sourceText = sourceText + " (" + game.id + ")";

            sourceView.setText(sourceText);

            // Sharing needs the sharing permission and is withheld while the upload is running,
            // after it failed, or when the video failed.
            final boolean canShare = game.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionSharing.optionValue, currentUser)
                    && !(isVideoFailedState || isUploadFailedState || isUploadingState);

            shareView.setTypeface(mMediumTypeFace);
            ViewGroup.LayoutParams shareLayoutParams = shareView.getLayoutParams();
            // The share view's size is forced to zero as well as gone when sharing is not allowed.
            shareLayoutParams.width = canShare ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            shareLayoutParams.height = canShare ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            shareView.setVisibility(canShare ? View.VISIBLE : View.GONE);

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canShare && !mIsSharesLoading) {
                        getShares(game);
                    }
                }
            });

            // Editing is blocked only while this game uploads and is not a scheduled game. For
            // example, an uploading row with a video cannot be edited, but every other row can.
            final boolean canEdit = !(isUploadingState && !isScheduledGame);
            final boolean isUploaderTeam = game.isOwnedByTeam(currentRole.team);

            // uploadable and editable
            // edit
            editView.setTypeface(mMediumTypeFace);

            // INVISIBLE rather than GONE keeps the row layout stable whether or not the edit
            // action shows.
            editView.setVisibility(Config.UPLOADABLE && isUploaderTeam && canEdit ? View.VISIBLE : View.INVISIBLE);

            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canEdit) {
                        // Only a game that has not been indexed may still be submitted for
                        // breakdown.
                        boolean canSubmitForBreakdown = game.status.equals(V3GameRelation.KOIGameIndexStatus.KOIGameIndexStatusNotIndex.ordinal());
                        UploaderActivity.callMe(
                                mActivity,
                                game.getId(),
                                -1,
                                canSubmitForBreakdown,
                                !KOIUtils.getConnectivity().equals(KOIUtils.NetworkStatus.WIFI)
                        );
                    }
                }
            });

            // Failed or processing videos cannot be opened. For them the target's listener is
            // cleared so a recycled row does not keep an earlier game's handler.
            final boolean canOpenFilm = !(isVideoFailedState || isUploadFailedState || isVideoProcessingState);

            // film target action
            if (canOpenFilm) {
                final boolean isScheduled = isScheduledGame;
                final boolean canShowFilmDetails = canOpenFilm;
                view.findViewById(R.id.film_target).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is checked again: only a non-scheduled game with a video
                        // notifies the activity.
                        if (isVideoAttached && !isScheduled && canShowFilmDetails) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            mCallbacks.onFilmSelected(game);
                        }
                    }
                });
            } else {
                view.findViewById(R.id.film_target).setOnClickListener(null);
            }
        }
    }

    private void onSharesLoaded(List<V3Share> shares, V3GameRelation gameRelation) {

        // A scheduled game is shared as such first; otherwise breakdown games share their
        // breakdown and all others share raw film only.
        if (gameRelation.isScheduledGame())
            mV3SharingManager.shareScheduledGame(shares, gameRelation);
        else if (gameRelation.isBreakdown()) {
            mV3SharingManager.shareBreakdown(shares, gameRelation);
        } else
            mV3SharingManager.shareRawFilmOnly(shares, gameRelation);
    }

    private void getShares(final V3GameRelation gameRelation) {
        HashMap<String, String> options = new HashMap<>();
        options.put("include", "sharedWithUser,sharedWithTeam");
        mIsSharesLoading = true;

        // Asks for the shares with the shared-with user and team included so the sharing manager
        // can show current recipients.
        GamesAPI.getShares(gameRelation.id, options).enqueue(new Callback<JSONAPIDocument<List<V3Share>>>() {
            @Override
            public void onResponse(Call<JSONAPIDocument<List<V3Share>>> call, Response<JSONAPIDocument<List<V3Share>>> response) {
                mIsSharesLoading = false;
                if (response.isSuccessful()) {
                    final List<V3Share> shares = response.body().get();

                    // Debug-only log of each share's recipients and flags.
                    if (Config.DEBUGGABLE) {
                        for (V3Share share : shares) {
                            KOILogUtils.LOGD(TAG, share.sharedWithUser != null ? "Shared with user: " + share.sharedWithUser.getFullName(false) : "Not shared with user.");
                            KOILogUtils.LOGD(TAG, share.sharedWithTeam != null ? "Shared with team: " + share.sharedWithTeam.name : "Not shared with team.");
                            KOILogUtils.LOGD(TAG, share.isBreakdownShared ? "Breakdown is shared." : "Breakdown is NOT shared.");
                            KOILogUtils.LOGD(TAG, share.isTelestrationsShared ? "Telestration is shared." : "Telestration is NOT shared.");
                            KOILogUtils.LOGD(TAG, share.breakdown != null ? "Breakdown attached is NOT null." : "Breakdown attached is null.");
                            KOILogUtils.LOGD(TAG, "------------------------------------");
                        }
                    }

                    // A successful response goes straight to the sharing manager; an unsuccessful
                    // one shows a generic error toast.
                    onSharesLoaded(shares, gameRelation);

                } else {
                    KOIToastUtils.toast(getActivity(), R.string.unknown_error);
                }
            }

            @Override
            public void onFailure(Call<JSONAPIDocument<List<V3Share>>> call, Throwable t) {
                t.printStackTrace();
                mIsSharesLoading = false;
                KOIToastUtils.toast(getActivity(), R.string.unknown_error);
            }
        });
    }

    private String getSource(Role role, V3GameRelation game) {
        String sourceLabel = null;
        V3User sourceUser = game.createdByUser;
        // Games from another team read as shared by, and the team's own games read as uploaded by.
        // Either label is null when the creator is missing.
        int labelId = !game.isOwnedByTeam(role.team) ? R.string.shared_by : R.string.uploaded_by;

        if (sourceUser != null)
            sourceLabel = getString(labelId, sourceUser.getFullName(true));

        return sourceLabel;
    }

    /*
        Uploading Film methods
     */
    private void retryUpload() {
        // With no S3 client, for example after the fragment was recreated, the full token and
        // setup path runs. Otherwise old listeners are detached, observers cleared, and the upload
        // resumes at the persisted next file index.
        if (mS3Client == null) {
            getAWSToken();
        } else {
            for (TransferObserver observer : mTransferObservers)
                observer.cleanTransferListener();
            mTransferObservers.clear();
            performUploadToAWS(mGameUploadData.fileIndexForNextUpload);
        }

        START_TIME = System.currentTimeMillis();
    }

    private void contactSupport(V3GameRelation game) {
        // Builds a mailto chooser addressed to support, with the game id in the subject and the
        // device model and OS release in the body.
        Intent intent = new Intent(Intent.ACTION_SENDTO
                , Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{KOIResourceUtils.getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, KOIResourceUtils.getString(R.string.format_failed_upload_email_subject, game.id));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.format_failed_upload_email_message, Build.MODEL, Build.VERSION.RELEASE, "2.5.0"));
        startActivity(Intent.createChooser(intent, getString(R.string.support_client)));
    }

    private void setViewsAlpha(List<View> views, float alpha) {
        for (View view : views)
            view.setAlpha(alpha);
    }

    private void setSportImage(ImageView image) {
        // The placeholder depends on the sport of the current role's team, not on the game.
        image.setImageResource(Sport.getSportPlaceholder(User.getCurrentUser().currentRole.team.sportId));
    }

    private void setUpButton(Button button, int stringId) {
        button.setText(KOIResourceUtils.getString(stringId));
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the result of creating a new game (request code 1) or editing an existing one (request code 2).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case UploaderActivity.REQUEST_CODE_FOR_UPLOADING:
                    //is_empty_game marks a game created without video
                    boolean isEmptyGame = data.getBooleanExtra("is_empty_game", false);

                    // No upload starts for a game without video.
                    if (!isEmptyGame) {
                        // Success return from uploader activity:
                        UploadConfig uploadConfig = data.getParcelableExtra("upload_config");
                        ArrayList<String> filePaths = data.getStringArrayListExtra("file_paths");
                        // The uploader keeps its v1 game here, which gives the id alone.
                        V3GameRelation gameBeingUploaded = KOIPreference.get("upload_game", V3GameRelation.class);

                        // A fresh upload starts at file index 0 with the GUID and raw bucket
                        // returned by the uploader, and it is persisted right away so the list can
                        // show it.
                        mGameUploadData = new GameUploadData(gameBeingUploaded.getId(), uploadConfig.guid, uploadConfig.rawBucket, 0, filePaths);

                        UploaderUtils.putUploadData(mGameUploadData);

                    }

                    // The list is loaded again to show the new game as the server has it.
                    mArguments.putBoolean(EXTRA_IS_FULL_RELOAD, true);
                    // The reload runs before the upload starts, so the new game's row can be found
                    // by findGame when the upload finishes.
                    loadFromArguments(mArguments);

                    if (!isEmptyGame) // triggers uploading
                        getAWSToken();
                    break;

                case UploaderActivity.REQUEST_CODE_FOR_EDITING:

                    // -1 means nothing was deleted. A deletion is routed through the bus, so
                    // OttoBusEventHandler removes the row like any other delete.
                    if (data.getIntExtra("deleted_game_id", -1) != -1) {
                        busProvider.get().post(new GameDeleteEvent(String.valueOf(data.getIntExtra("deleted_game_id", -1))));

                    } else {
                        // The stored game is the uploader's v1 game, so the edited game is loaded
                        // again from the server.
                        mArguments.putBoolean(EXTRA_IS_FULL_RELOAD, true);
                        loadFromArguments(mArguments);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class OttoBusEventHandler {
        @Subscribe
        public void onGameDeleted(GameDeleteEvent event) {
            deleteGameFromList(event.gameId);
        }

        @Subscribe
        public void onGameEdited(GameEditEvent event) {
            updateGameInList(event.gameRelation);
        }
    }

    private void createDeleteGameAlert(final V3GameRelation game) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.cancel_upload_title)
                .content(R.string.cancel_upload_message)
                .positiveText(R.string.action_delete)
                .negativeText(R.string.action_never_mind)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Analytics are sent before the record is cleared, while clip count and
                        // size are still known.
                        doUploaderAnalytics("Cancelled");
                        // cleaning mechanism
                        if (mTransferUtility != null)
                            mTransferUtility.cancelAllWithType(TransferType.UPLOAD);

                        UploaderUtils.clearUploadData();
                        mGameUploadData = null;
                        KOIPreference.remove("upload_game");
                        mTotalBytesToUpload = 0;
                        mTotalBytesOfCompletelyUploadedFiles = 0;

                        // The server deletion runs last; once it answers, the delete event removes
                        // the row.
                        performDeletion(game);

                        dialog.dismiss();
                    }
                }).show();
    }

    private void deleteGameFromList(String deletedGameId) {

        // find the game in the local list
        V3GameRelation deletedGame = null;

        // Linear search by relation id. When nothing matches, remove(null) leaves the list
        // unchanged, and the refresh still runs.
        for (V3GameRelation game: mGames) {
            if (game.id.equals(deletedGameId)) {
                deletedGame = game;
                break;
            }
        }

        // remove the game from the list
        mGames.remove(deletedGame);

        //Refresh the contents of the game list
        updateCollectionView();

        //Notifies the system that the contents of the game list have changed.
        notifyDataSetChanged();
    }

    private void updateGameInList(V3GameRelation editedGame) {

        // find the game in the local list
        for (int i = 0; i < mGames.size(); i++) {
            V3GameRelation game = mGames.get(i);

            if (game.id.equals(editedGame.id)) {
                mGames.set(i, editedGame);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /*
        AWS related methods
     */
    /**
     * Step 1 of uploading film to AWS - Fetching Token.
     * Passes the AWSToken to setUpAWSAuthenticationWithId() to establish a new AWS connection.
     */
    private void getAWSToken() {
        AWSTokenAPI.get().enqueue(new Callback<AWSToken>() {
            @Override
            public void onResponse(Call<AWSToken> call, Response<AWSToken> response) {

                AWSToken token = response.body();
                // A non-success status or an empty body is handled like a network failure.
                if (!response.isSuccessful() || token == null) {
                    onAWSTokenFailed();
                    return;
                }
                setUpAWSAuthenticationWithId(token);
            }

            @Override
            public void onFailure(Call<AWSToken> call, Throwable t) {
                onAWSTokenFailed();
            }
        });
    }

    private void onAWSTokenFailed() {
        // Nothing happens unless an upload is pending and the fragment is attached; otherwise the
        // upload is marked failed and the user is told.
        if (mGameUploadData != null && isAdded()) {
            updateList(-1);
            KOIToastUtils.toast(getActivity(), R.string.error_uploading);
        }
    }

    /**
     * Step 2 of Uploading Film to AWS - It establishes AWS connection with received AWSAuthentication.
     */
    private void setUpAWSAuthenticationWithId(AWSToken awsToken) {

        // The application context keeps the S3 client and TransferUtility from referencing the
        // activity.
        Context context = mActivity.getApplicationContext();

        // The identity provider gets the pool id from the token and the same region as the
        // credentials provider; the token is then handed to it directly.
        KOIAWSAuthenticatedIdentityProvider identityProvider =
                new KOIAWSAuthenticatedIdentityProvider(
                        null,
                        awsToken.identityPoolId,
                        Regions.US_EAST_1);

        identityProvider.setAWSToken(awsToken);


        CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(context, identityProvider, Regions.US_EAST_1);
        ClientConfiguration configuration = new ClientConfiguration();

        configuration.setConnectionTimeout(CONNECTION_TIMEOUT);
        mS3Client = new AmazonS3Client(cognitoCachingCredentialsProvider, configuration);
        mTransferUtility = new TransferUtility(mS3Client, context);

        // Starts from TransferUtility's recorded upload transfers, so earlier records can sit at
        // index 0 ahead of the new transfer.
        mTransferObservers = mTransferUtility.getTransfersWithType(TransferType.UPLOAD); // upload observers info
        // Sizes are added onto the current total, which is zeroed only when an upload completes or
        // is cancelled.
        setUploadingTotalBytes();

        // Files before the resume index count as done. For example, files of 100, 200 and 300 MB
        // resumed at index 1 give a total of 600 MB with 100 MB done, so 50 MB into the second
        // file shows (100 + 50) * 100 / 600 = 25%.
        for (int i = 0; i < mGameUploadData.fileIndexForNextUpload; i++) { // for already uploaded files, fill file size
            File file = new File(mGameUploadData.filePaths.get(i));
            mTotalBytesOfCompletelyUploadedFiles += file.length();
        }

        final MaterialDialog dialog =
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.uploading_video_title))
                        .content(R.string.uploading_video_description)
                        .positiveText(getString(R.string.ok))
                        .build();

        dialog.show();

        // The upload resumes from the persisted index, which is 0 for a new upload.
        performUploadToAWS(mGameUploadData.fileIndexForNextUpload);
    }

    /**
     * Step 3 of Uploading to AWS - Upload a file to AWS by its index in local ArrayList
     */
    private void performUploadToAWS(final int fileIndex) {

        // Clearing the flag first makes rows bound during this transfer show the uploading state
        // instead of the failed one.
        mGameUploadData.isFailed = false;

        mTransferRecordMap = new HashMap<>();

        // The file path at fileIndex must exist in filePaths; a File with no data on disk reports
        // a length of 0.
        File file = new File(mGameUploadData.filePaths.get(fileIndex));
        // prepare uploaded info
        final long fileSize = file.length();
        final int sequence = fileIndex + 1;
        // Each video split up will have a different sequential number, starting with 1, so (fileIndex + 1)
        final String identifier = mGameUploadData.guid + "_" + sequence + ".mp4";

        KOILogUtils.LOGD(TAG, "Uploading: " + identifier + " at index " + fileIndex);

        TransferObserver observer = mTransferUtility.upload(
                mGameUploadData.rawBucket,     /* The bucket to upload to */
                identifier,    /* The key for the uploaded object */
                file        /* The file where the data to upload exists */
        );

        // Each file gets its own listener that carries its key, sequence, size and index, so the
        // completion handler knows which file finished and what comes next.
        observer.setTransferListener(
                new UploadListener(
                        identifier, sequence, fileSize, fileIndex
                )
        );

        // The new observer is appended after any older records, which are removed from the front
        // as transfers complete.
        mTransferObservers.add(observer);
    }

    /**
     * Adds up the sizes of all files to upload.
     */
    private void setUploadingTotalBytes() {
        for (String path: mGameUploadData.filePaths) {
            File file = new File(path);
            mTotalBytesToUpload += file.length();
        }
    }

    /**
     * Step 4 of Uploading Clip to AWS - Triggers Transcoding for the specific Guid and Identifier
     */
    private void triggerTranscoding(String identifier, int sequence) {
        // Sent once for each finished file; neither the response nor a failure changes any
        // fragment state.
        UploaderAPI.triggerTranscoding(mGameUploadData.guid, identifier, sequence).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (!TRIGGER_TRANSCODING_SUCCESS_CODE.equals(result)) {
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private void updateList(int progress) {

        // -1 means paused or failed: the flag is persisted and rows are rebound to show retry and
        // delete.
        if (progress == -1) { // failed, pause
            mGameUploadData.isFailed = true;
            UploaderUtils.putUploadData(mGameUploadData);

            notifyDataSetChanged();

        } else if (progress == -2) {

            // -2 is used when the fragment is destroyed mid-upload. The service is started with
            // the GUID only when the game is in the loaded list, but the upload is marked failed
            // either way.
            V3GameRelation uploadedGame = findGame(mGameUploadData.gameId);

            KOILogUtils.LOGD(TAG, "Attempting to terminate game.");

            if (uploadedGame != null){
                Intent intent = new Intent(getContext(), FailedUploadService.class);
                intent.putExtra("extra_guid", mGameUploadData.guid);
                getActivity().startService(intent);
            }

            mGameUploadData.isFailed = true;
            UploaderUtils.putUploadData(mGameUploadData);

        } else {

            //Update stored metadata
            if (!mTransferObservers.isEmpty()) {
                TransferObserver observer = mTransferObservers.get(0);
                UploaderUtils.fillMap(mTransferRecordMap, observer, progress);

                KOILogUtils.LOGD(TAG, "Progress: " + progress + "%");

                if (mUploaderProgressBar != null) {
                    mUploaderProgressBar.setProgress(progress);
                    mUploaderProgressBar.invalidate();
                }
            }
        }
    }

    /** The listed game with the given id, or null. */
    private V3GameRelation findGame(int gameId) {
        // Compares by the int game id; returns null before any page has loaded.
        if (mGames == null)
            return null;
        for (V3GameRelation game : mGames) {
            if (game.getId() == gameId) {
                return game;
            }
        }
        return null;
    }

    /**
     * One listener per file. Its fields are fixed at creation, so callbacks for an earlier file
     * still report that file's size and index.
     */
    private class UploadListener implements TransferListener {

        private String identifier;
        private int sequence;
        private long fileSize;
        private int fileIndex;

        public UploadListener(String identifier, int sequence, long fileSize, int fileIndex) {
            this.identifier = identifier;
            this.sequence = sequence;
            this.fileSize = fileSize;
            this.fileIndex = fileIndex;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {

            KOILogUtils.LOGD(TAG, "State Change: " + state);

            // After a cancel or a completed upload the record is null, and any remaining callbacks
            // are ignored.
            if (mGameUploadData == null)
                return;

            //here we evaluate what to do about an internet disconnect

            if (state == TransferState.WAITING_FOR_NETWORK) {
                //the user has lost their network connection (or turned off wifi)
                doUploaderAnalytics("Lost Network Connection");
                //pause the uploads
                if (mTransferUtility != null)
                    mTransferUtility.pauseAllWithType(TransferType.UPLOAD);

            } else if (state == TransferState.COMPLETED) {
                // add the finished file to the completed bytes
                mTotalBytesOfCompletelyUploadedFiles += fileSize;

                if (!mTransferObservers.isEmpty()){
                    mTransferUtility.deleteTransferRecord(mTransferObservers.get(0).getId());
                    mTransferObservers.remove(0);
                }

                triggerTranscoding(identifier, sequence);

                // Decides whether more files remain. With three files, finishing index 1 gives 1 <
                // 2 and starts index 2; finishing index 2 gives 2 < 2, which is false, so the
                // upload ends.
                if (fileIndex < mGameUploadData.filePaths.size() - 1) { // completed video splits remaining
                    // The persisted record moves to the next index; if it comes back null the
                    // chain stops without starting another file.
                    mGameUploadData = UploaderUtils.markUploadFinished(fileIndex);
                    if (mGameUploadData != null)
                        performUploadToAWS(fileIndex + 1);


                } else {

                    KOILogUtils.LOGD(TAG, "Completed uploading all the files to AWS");
                    // A null reason records the upload as successful.
                    doUploaderAnalytics(null);

                    // Setting video status 2 on the uploaded game makes the next bind show the row
                    // in the processing state.
                    V3GameRelation gameUploaded = findGame(mGameUploadData.gameId);

                    UploaderUtils.clearUploadData();
                    mGameUploadData = null;
                    KOIPreference.remove("upload_game");
                    mTotalBytesToUpload = 0;
                    mTotalBytesOfCompletelyUploadedFiles = 0;

                    if (gameUploaded != null && gameUploaded.games != null && gameUploaded.games.videos != null && !gameUploaded.games.videos.isEmpty()) {
                        V3Video video = gameUploaded.games.videos.get(0);

                        if (video != null) {
                            // The status is changed only locally, so no reload is needed to show
                            // processing.
                            video.status = 2; //this means the video status is "processing"
                        }
                    }

                    notifyDataSetChanged();
                }

            } else if (state == TransferState.PAUSED) {
                // A paused transfer is shown as a failed upload that can be retried.
                updateList(-1);
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            // progress
            double cumulativeBytes = mTotalBytesOfCompletelyUploadedFiles + bytesCurrent;
            // Progress covers all files. With 100 MB done of 600 MB and 50 MB into the current
            // file, (100 + 50) * 100 / 600 gives 25.
            int progress = (int) (cumulativeBytes * 100 / mTotalBytesToUpload);
            updateList(progress);
        }

        @Override
        public void onError(int id, Exception e) {
            e.printStackTrace();
            KOILogUtils.LOGD(TAG, "Upload failed when uploading fileIndex: " + mGameUploadData.fileIndexForNextUpload);
            // Any transfer error is shown as a paused or failed upload, and the exception message
            // is sent as the failure reason.
            updateList(-1);

            doUploaderAnalytics(e.getMessage());
        }
    }

    private void notifyDataSetChanged() {

        ListAdapter adapter = mCollectionView.getAdapter();

        // A ListView with header views wraps its adapter in HeaderViewListAdapter, so the inner
        // adapter is the one notified; either way the adapter must extend BaseAdapter.
        if (mCollectionView.getHeaderViewsCount() == 0)
            ((BaseAdapter) adapter).notifyDataSetChanged();
        else
            ((BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter())
                    .notifyDataSetChanged();
    }

    private void performDeletion(final V3GameRelation gameRelation) {
        // A blocking progress dialog is shown until the delete call answers.
        final ProgressDialog deletingDialog =
                ProgressDialog.show(getActivity(),
                        "",
                        getString(R.string.progress_deleting),
                        true);

        // Deletes by the nested game's id, not the relation id. Any HTTP response, successful or
        // not, dismisses the dialog and posts the delete event.
        GamesAPI.deleteGame(gameRelation.games.id).enqueue(new Callback<DeleteResponse>() {
            @Override
            public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {
                deletingDialog.dismiss();
                busProvider.get().post(new GameDeleteEvent(gameRelation.games.id));
            }

            @Override
            public void onFailure(Call<DeleteResponse> call, Throwable t) {
                t.printStackTrace();
                // On a network failure the user is told, and the row stays in the list.
                new MaterialDialog.Builder(getActivity())
                        .content("Could not delete this game. Try again later.")
                        .positiveText(R.string.action_ok)
                        .show();
                deletingDialog.dismiss();
            }
        });
    }

    private void showOnBoarding() {
        // Shown once per install: the preference key is written right after the dialog is shown,
        // so it never appears again.
        if (!KOIPreference.contains("pref_uploader_onbaording")) {
            new MaterialDialog
                    .Builder(getActivity())
                    .title(R.string.uploader_onboarding_title)
                    .customView(R.layout.uploader_onboarding_dialog, true)
                    .positiveText(R.string.action_ok_gotit)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();

            KOIPreference.put("pref_uploader_onbaording", true);
        }
    }


    /*
        Analytics
     */
    private void doUploaderAnalytics(String failReason) {

        Map<String, Object> properties = new HashMap<>(); // analytics properties

        // Clip count is added only while an upload record exists.
        if (mGameUploadData != null && mGameUploadData.filePaths != null)
            properties.put("Number of Clips", mGameUploadData.filePaths.size());

        // The total is a double, so megabytes include a fraction. For example, 157,286,400 bytes
        // gives "150.0 MB".
        properties.put("Video Size", mTotalBytesToUpload / (1024 * 1024) + " MB");

        long endTime = System.currentTimeMillis();

        // elapsed seconds since START_TIME
        endTime = (endTime - START_TIME) / 1000;
        properties.put("Upload Time", endTime + " seconds." );

        // success or failure
        properties.put("Upload Completed", failReason == null ? "Upload Succeeded" : "Upload Failed" );

        if (failReason != null)
            properties.put("Failure Reason", failReason);

        KOIAnalytics.getInstance().trackMap("Video Uploaded", properties);
    }


    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onFilmSelected(V3GameRelation game);
    }

    /**
     * A dummy implementation of the {@link com.eldavex.coach.pages.FilmListFragment.Callbacks} interface that does
     * nothing.  Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        // Does nothing, so a film tap while the fragment is detached is dropped instead of
        // throwing.
        @Override
        public void onFilmSelected(V3GameRelation game) {
        }
    };
}
