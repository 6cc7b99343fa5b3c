/*
 * Runs a full-screen dialog in which the coach picks film exchanges to share the current game
 * with. onCreateView binds the views and starts a two-step load: first the team's exchanges,
 * keeping only writable ones, then the exchanges already tied to this game. After that the list
 * adapter is set and the spinner hidden. Rows already shared show a label instead of a checkbox,
 * and checked rows collect in mSelectedFilmExchanges. Done sends one post per selected exchange
 * and counts replies in mApiCallingCount, showing a summary toast and closing when the last
 * succeeds; any load or post failure shows an error toast and closes the dialog.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.FilmExchangeGameAPI;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.FilmExchange;
import com.eldavex.network.models.FilmExchangeFilmRequest;
import com.eldavex.network.models.FilmExchangeFilmResponse;
import com.eldavex.network.models.FilmExchangeForGame;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3GameRelation;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class V3ScheduledFilmExchangeSharingFragment extends DialogFragment implements View.OnClickListener {

    @Bind(R.id.film_exchange_list_view) public ListView mFilmExchangeListView;
    @Bind(R.id.loading) public ProgressBar mLoadingView;
    @Bind(R.id.cancel) public Button mCancelView;
    @Bind(R.id.done) public Button mDoneView;

    /**
     * Writable exchanges from the team load. This is null until that load succeeds, which the
     * adapter's getCount allows for.
     */
    private List<FilmExchange> mFilmExchanges;
    /**
     * Exchanges the user has checked. It is created in onCreateView before any row can add to it.
     */
    private List<FilmExchange> mSelectedFilmExchanges;
    private List<FilmExchangeForGame> mFilmExchangesForGame;
    /**
     * Exchanges already shared with this game. It stays null when the game has none.
     */
    private List<FilmExchange> mSharedFilmExchanges;
    private V3GameRelation mGameRelation;
    /**
     * Number of share requests still awaiting success. Zero means none are in flight, which Done
     * checks before sending again.
     */
    private int mApiCallingCount = 0;

    /**
     * Static, but reloaded from assets each time a view is created.
     */
    private static Typeface mSectionTitleTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_scheduled_film_exchange_sharing, container, false);

        ButterKnife.bind(this, v);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");

        mCancelView.setTypeface(mSectionTitleTypeface);
        mCancelView.setOnClickListener(this);
        mDoneView.setTypeface(mSectionTitleTypeface);
        mDoneView.setOnClickListener(this);

        mSelectedFilmExchanges = new ArrayList<>();

        // Loading starts here, so setGameRelation must have been called before the dialog is
        // shown, because the second load reads mGameRelation.
        loadFilmExchangeTeams();

        return v;
    }

    /**
     * Stores the game to share. It must be set before the view is created because both loading and
     * Done read it.
     */
    public void setGameRelation(final V3GameRelation gameRelation) {
        mGameRelation = gameRelation;
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to fill the screen each time it resumes. getAttributes
        // returns WindowManager.LayoutParams, so the cast back holds.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        super.onResume();
    }

    private void loadFilmExchangeTeams() {
        TeamsAPI.getFilmExchanges(String.valueOf(User.getCurrentUser().currentRole.teamId)).enqueue(new Callback<List<FilmExchange>>() {
            @Override
            public void onResponse(final Call<List<FilmExchange>> call, final Response<List<FilmExchange>> response) {
                // A non-2xx reply or an empty body is routed to onFailure with the HTTP code as
                // the message, such as "500", so all errors toast and dismiss the same way.
                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, new Exception(String.valueOf(response.code())));
                    return;
                }
                List<FilmExchange> fes = response.body();
                mFilmExchanges = new ArrayList<>();
                for (FilmExchange fe : fes) {
                    // Exchanges with a nonzero filmExchangeReadOnly flag are left out of the list.
                    if (fe.filmExchangeReadOnly == 0) {
                        mFilmExchanges.add(fe);
                    }
                }
                // The game's exchanges are fetched only after the team list is ready, since
                // filterSharedGames compares against mFilmExchanges.
                loadFilmExchangeForGame();
            }

            @Override
            public void onFailure(final Call<List<FilmExchange>> call, final Throwable t) {
                KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
                t.printStackTrace();
                dismiss();
            }
        });
    }

    private void loadFilmExchangeForGame() {
        GamesAPI.getFilmExchanges(mGameRelation.getId()).enqueue(new Callback<List<FilmExchangeForGame>>() {
            @Override
            public void onResponse(Call<List<FilmExchangeForGame>> call, Response<List<FilmExchangeForGame>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, new Exception(String.valueOf(response.code())));
                    return;
                }
                mFilmExchangesForGame = response.body();
                // With no exchanges for the game, filtering is skipped and mSharedFilmExchanges
                // stays null, so every row shows a checkbox.
                if (!mFilmExchangesForGame.isEmpty()) {
                    filterSharedGames();
                }
                mFilmExchangeListView.setAdapter(new FilmExchangeListAdapter());
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(final Call<List<FilmExchangeForGame>> call, final Throwable t) {
                KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
                t.printStackTrace();
                dismiss();
            }
        });
    }

    /**
     * Compares every writable exchange with every exchange on the game via isShared. An exchange
     * matching several entries is added once per match; rows only test contains, so repeats do not
     * change the display.
     */
    private void filterSharedGames() {
        mSharedFilmExchanges = new ArrayList<>();

        for (FilmExchange fe : mFilmExchanges) {
            for (FilmExchangeForGame feg : mFilmExchangesForGame) {
                if (fe.isShared(feg)) {
                    mSharedFilmExchanges.add(fe);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.cancel: {
                dismiss();
            }
            break;

            case R.id.done:
                // Nothing is sent with an empty selection or while a previous batch is still
                // counting down, so a second tap cannot post twice.
                if (!mSelectedFilmExchanges.isEmpty() && mApiCallingCount == 0) {
                    // The counter is set to the batch size before any request starts, so each
                    // success can decrement it toward zero. Three selections start it at 3.
                    mApiCallingCount = mSelectedFilmExchanges.size();
                    for (int i = 0; i < mApiCallingCount; i++) {
                        final FilmExchange fe = mSelectedFilmExchanges.get(i);
                        // Scheduled games send no video id; otherwise the id of the game's first
                        // video is sent.
                        final Integer videoId = mGameRelation.isScheduledGame() ? null : mGameRelation.games.videos.get(0).getId();
                        final FilmExchangeFilmRequest request = new FilmExchangeFilmRequest(fe.sportsAssociation,
                                fe.conference, fe.gender, fe.sportId, mGameRelation.getId(), videoId, User.getCurrentUser().currentRole.userId,
                                User.getCurrentUser().currentRole.teamId);
                        FilmExchangeGameAPI.postGame(request).enqueue(new Callback<FilmExchangeFilmResponse>() {

                            @Override
                            public void onResponse(Call<FilmExchangeFilmResponse> call, Response<FilmExchangeFilmResponse> response) {
                                        if (!response.isSuccessful()) {
                                            onFailure(call, new Exception(String.valueOf(response.code())));
                                            return;
                                        }
                                        Map<String, Object> prop = new HashMap<>();
                                        prop.put("Audience", "Film Exchange");
                                        prop.put("Content Type", "Raw Film");
                                        // A missing id or name is recorded as an empty string, so
                                        // the analytics event always carries all five keys.
                                        prop.put("Media Type", "");
                                        if (!TextUtils.isEmpty(fe.getId())) {
                                            prop.put("Film Exchange ID", fe.getId());
                                        } else {
                                            prop.put("Film Exchange ID", "");
                                        }
                                        if (!TextUtils.isEmpty(fe.name)) {
                                            prop.put("Film Exchange Name", fe.name);
                                        } else {
                                            prop.put("Film Exchange Name", "");
                                        }
                                        KOIAnalytics.getInstance().trackMap("Content Shared", prop);

                                        onGameAddedToExchange();
                                    }

                            @Override
                            public void onFailure(final Call<FilmExchangeFilmResponse> call, final Throwable t) {
                                // The error wording depends on how many exchanges were selected,
                                // and the dialog closes on the first failed request.
                                if (mSelectedFilmExchanges.size() > 1) {
                                    KOIToastUtils.toast(getActivity(), R.string.error_film_exchange_shared_multiple);
                                } else {
                                    KOIToastUtils.toast(getActivity(), R.string.error_film_exchange_shared);
                                }
                                t.printStackTrace();
                                dismiss();
                            }
                        });
                    }
                }
                break;
        }
    }

    private void onGameAddedToExchange() {
        // The decrement and the zero check run under the fragment's lock, so only the reply that
        // brings the count to zero builds the summary and dismisses.
        synchronized (this) {
            mApiCallingCount--;
            if (mApiCallingCount == 0) {
                boolean hasFilmExchange = false, hasBreakdownLib = false;
                for (FilmExchange exchange : mSelectedFilmExchanges) {
                    // An exchange that is both kinds counts only as a film exchange because of the
                    // else-if.
                    if (exchange.isFilmExchange()) {
                        hasFilmExchange = true;
                    } else if (exchange.isBreakdownLibrary()) {
                        hasBreakdownLib = true;
                    }
                }
                final int message;
                // Only scheduled games get kind-specific wording. One film exchange plus one
                // breakdown library selects the combined string; other games always use
                // film_exchange_shared.
                if (mGameRelation.isScheduledGame()) {
                    if (hasFilmExchange && hasBreakdownLib) {
                        message = R.string.scheduled_game_shared_film_exchange_and_breakdown_library;
                    } else if (hasFilmExchange) {
                        message = R.string.scheduled_game_shared_film_exchange;
                    } else if (hasBreakdownLib) {
                        message = R.string.scheduled_game_shared_breakdown_library;
                    } else {
                        message = R.string.film_exchange_shared;
                    }
                } else {
                    message = R.string.film_exchange_shared;
                }
                KOIToastUtils.toast(getActivity(), message);
                dismiss();
            }
        }
    }

    private class FilmExchangeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until the team load has filled mFilmExchanges.
            return mFilmExchanges == null ? 0 : mFilmExchanges.size();
        }

        @Override
        public FilmExchange getItem(final int position) {
            return mFilmExchanges.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FilmExchange filmExchange = getItem(position);
            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag instead of searching the layout
            // again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.r_film_exchange_sharing, parent, false);
                holder.filmExchangeNameView = (TextView) ButterKnife.findById(convertView, R.id.film_exchange_name);
                holder.sharedCheckbox = (CheckBox) ButterKnife.findById(convertView, R.id.is_shared);
                holder.sharedTextView = (TextView) ButterKnife.findById(convertView, R.id.shared_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Already shared exchanges show the shared label and hide the checkbox, so they cannot
            // be selected again.
            final boolean isShared = (mSharedFilmExchanges != null) && mSharedFilmExchanges.contains(filmExchange);
            holder.sharedTextView.setVisibility(isShared ? View.VISIBLE : View.GONE);
            holder.sharedCheckbox.setVisibility(!isShared ? View.VISIBLE : View.GONE);
            // The old listener is removed before setChecked. Otherwise restoring a recycled row's
            // check state would fire it and change the selection for the wrong exchange.
            holder.sharedCheckbox.setOnCheckedChangeListener(null);
            holder.sharedCheckbox.setChecked(mSelectedFilmExchanges.contains(filmExchange));
            holder.sharedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectedFilmExchanges.add(filmExchange);
                    } else {
                        mSelectedFilmExchanges.remove(filmExchange);
                    }
                    // Done is enabled only while at least one exchange is checked.
                    mDoneView.setEnabled(!mSelectedFilmExchanges.isEmpty());
                }
            });

            holder.filmExchangeNameView.setText(filmExchange.name);

            return convertView;
        }
    }

    /**
     * Holds one row's views, stored as the row's tag by getView.
     */
    private static class ViewHolder {
        TextView filmExchangeNameView;
        CheckBox sharedCheckbox;
        TextView sharedTextView;
    }
}
