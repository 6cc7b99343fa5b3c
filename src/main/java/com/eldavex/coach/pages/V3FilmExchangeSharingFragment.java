/*
 * Full-screen dialog that shares the current game's film with film exchanges. On creation it loads
 * the team's exchanges and keeps those with filmExchangeReadOnly 0, then loads the exchanges the
 * game is already in and marks the matching ones as shared before filling the list. Checked rows
 * collect in mSelectedFilmExchanges; Done posts one request per selected exchange, and
 * mApiCallingCount closes the dialog with a success toast after the last success. Any load or post
 * error shows a toast and dismisses. setGameRelation must be called before the view is created,
 * since both loading and posting read mGameRelation.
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
import android.view.Window;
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

public class V3FilmExchangeSharingFragment extends DialogFragment implements View.OnClickListener {

    @Bind(R.id.film_exchange_list_view) public ListView mFilmExchangeListView;
    @Bind(R.id.loading) public ProgressBar mLoadingView;
    @Bind(R.id.cancel) public Button mCancelView;
    @Bind(R.id.done) public Button mDoneView;

    /**
     * Writable exchanges shown as rows, in server order.
     */
    private List<FilmExchange> mFilmExchanges;
    /**
     * Exchanges the game is already in; stays null when the game has none, which the adapter reads
     * as nothing shared.
     */
    private List<FilmExchange> mSharedFilmExchanges;
    /**
     * Exchanges the user has checked.
     */
    private List<FilmExchange> mSelectedFilmExchanges;
    private List<FilmExchangeForGame> mFilmExchangesForGame;

    private V3GameRelation mGameRelation;

    /**
     * Post requests still pending for the current Done tap; while nonzero, a further Done tap
     * sends nothing.
     */
    private int mApiCallingCount = 0;

    /**
     * Static, so every instance shares the font loaded by the latest created dialog.
     */
    private static Typeface mSectionTitleTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_film_exchange_sharing, container, false);
        ButterKnife.bind(this, root);
        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");
        mCancelView.setTypeface(mSectionTitleTypeface);
        mCancelView.setOnClickListener(this);
        mDoneView.setTypeface(mSectionTitleTypeface);
        mDoneView.setOnClickListener(this);

        // Created before loading starts, since adapter rows and onClick both read it.
        mSelectedFilmExchanges = new ArrayList<FilmExchange>();
        loadFilmExchangeTeams();
        return root;
    }

    public void setGameRelation(V3GameRelation gameRelation) {
        this.mGameRelation = gameRelation;
    }

    @Override
    public void onResume() {
        // Done on each resume so the dialog window fills the screen in both dimensions.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    private void loadFilmExchangeTeams() {

        TeamsAPI.getFilmExchanges(String.valueOf(User.getCurrentUser().currentRole.teamId)).enqueue(new Callback<List<FilmExchange>>() {
            @Override
            public void onResponse(Call<List<FilmExchange>> call, Response<List<FilmExchange>> response) {
                // A null body, as for a non-2xx response, is handled like a failure.
                List<FilmExchange> fes = response.body();
                if (fes == null) {
                    KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
                    dismiss();
                    return;
                }
                mFilmExchanges = new ArrayList<FilmExchange>();

                for (FilmExchange fe : fes) {

                    // Only exchanges with filmExchangeReadOnly equal to 0 are listed; any other
                    // value hides the exchange.
                    if (fe.filmExchangeReadOnly ==0) {
                        mFilmExchanges.add(fe);
                    }
                }

                // Chained so the game's exchanges load only after mFilmExchanges is filled,
                // because filterSharedGames walks it.
                loadFilmExchangeForGame();
            }

            @Override
            public void onFailure(Call<List<FilmExchange>> call, Throwable t) {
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
                mFilmExchangesForGame = response.body();
                if (mFilmExchangesForGame == null) {
                    KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
                    dismiss();
                    return;
                }
                // With an empty list mSharedFilmExchanges stays null and every row is selectable.
                if (!mFilmExchangesForGame.isEmpty()) {
                    filterSharedGames();
                }

                // The adapter is set only here, after both loads succeed, and the spinner is
                // hidden at the same time.
                mFilmExchangeListView.setAdapter(new FilmExchangeListAdapter());
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<FilmExchangeForGame>> call, Throwable t) {
                KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
                t.printStackTrace();
                dismiss();
            }
        });
    }

    /**
     * Checks every exchange against every game entry with FilmExchange.isShared; an exchange
     * matching two entries is added twice, which the adapter's contains check doesn't mind.
     */
    private void filterSharedGames() {
        mSharedFilmExchanges = new ArrayList<FilmExchange>();

        for (FilmExchange fe: mFilmExchanges) {
            for (FilmExchangeForGame feg : mFilmExchangesForGame) {
                if (fe.isShared(feg)) {
                    mSharedFilmExchanges.add(fe);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.cancel) {
            this.dismiss();

        } else if (id == R.id.done) {
            // Ignores Done with nothing selected or while an earlier batch is still pending.
            if (!mSelectedFilmExchanges.isEmpty() && mApiCallingCount == 0) {

                final int size = mSelectedFilmExchanges.size();

                // The counter is set to the full batch size before any request is enqueued, so no
                // callback can reach zero early: with 3 selected it goes 3, 2, 1, and the third
                // success shows the toast and dismisses.
                mApiCallingCount = size;
                for (int i=0; i<size; i++) {

                    final FilmExchange fe = mSelectedFilmExchanges.get(i);

                    // Built from the exchange's association, conference, gender and sport, the
                    // game id, the first video of the game (so the game needs at least one video),
                    // and the current user and team ids.
                    FilmExchangeFilmRequest request = new FilmExchangeFilmRequest(fe.sportsAssociation, fe.conference, fe.gender,
                            fe.sportId, mGameRelation.getId(),
                            mGameRelation.games.videos.get(0).getId(), User.getCurrentUser().currentRole.userId, User.getCurrentUser().currentRole.teamId);
                    FilmExchangeGameAPI.postGame(request).enqueue(new Callback<FilmExchangeFilmResponse>() {
                        @Override
                        public void onResponse(Call<FilmExchangeFilmResponse> call, Response<FilmExchangeFilmResponse> response) {
                            // An unsuccessful response toasts in the wording for one or several
                            // exchanges and dismisses; the counter is not decremented, so no
                            // success toast follows for this batch.
                            if (!response.isSuccessful()) {
                                if (mSelectedFilmExchanges.size() > 1) {
                                    KOIToastUtils.toast(getActivity(), R.string.error_film_exchange_shared_multiple);
                                } else {
                                    KOIToastUtils.toast(getActivity(), R.string.error_film_exchange_shared);
                                }
                                dismiss();
                                return;
                            }
                            // Creating a map to dynamically fill in the props

                            Map<String, Object> prop = new HashMap<>();
                            // Analytics properties for the share; a missing exchange id or name is
                            // sent as an empty string.
                            prop.put("Audience", "Film Exchange");
                            prop.put("Content Type", "Raw Film");
                            prop.put("Media Type", "");

                            if ( !TextUtils.isEmpty(fe.getId())) {
                                prop.put("Film Exchange ID", fe.getId());
                            } else {
                                prop.put("Film Exchange ID", "");
                            }

                            if ( !TextUtils.isEmpty(fe.name)) {
                                prop.put("Film Exchange Name", fe.name);
                            } else {
                                prop.put("Film Exchange Name", "");
                            }

                                KOIAnalytics.getInstance().trackMap("Content Shared", prop);

                            // Only successful posts count down toward the final toast.
                            V3FilmExchangeSharingFragment.this.onGameAddedToExchange();
                        }

                        @Override
                        public void onFailure(Call<FilmExchangeFilmResponse> call, Throwable t) {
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
        }
    }

    private void onGameAddedToExchange() {
        // The decrement and the zero check happen together under the fragment's lock, so only one
        // callback can see zero.
        synchronized (this) {
            final int count = --mApiCallingCount;
            if (count == 0) {
                KOIToastUtils.toast(getActivity(), R.string.film_exchange_shared);
                this.dismiss();
            }
        }
    }

    private class FilmExchangeListAdapter extends BaseAdapter {

        /**
         * Rows for exchanges already shared show the shared label instead of a checkbox, so they
         * cannot be selected again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FilmExchange filmExchange = getItem(position);

            final ViewHolder holder;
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

            // Shared state, checked state and the checkbox listener are bound on every call, so a
            // recycled row reflects the exchange it now shows.
            final boolean isShared = mSharedFilmExchanges != null && mSharedFilmExchanges.contains(filmExchange);

            holder.sharedTextView.setVisibility(isShared ? View.VISIBLE : View.GONE);
            holder.sharedCheckbox.setVisibility(isShared ? View.GONE : View.VISIBLE);
            // The listener is cleared before setChecked so that restoring a recycled row's state
            // does not fire the previous row's listener and change the selection.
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
                    // Done stays enabled only while at least one exchange is checked.
                    mDoneView.setEnabled(!mSelectedFilmExchanges.isEmpty());
                }
            });
            holder.filmExchangeNameView.setText(filmExchange.name);

            return convertView;
        }

        @Override
        public int getCount() {
            // Zero until the first load has finished.
            return mFilmExchanges == null ? 0 : mFilmExchanges.size();
        }

        @Override
        public FilmExchange getItem(int position) {
            return mFilmExchanges.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter's hasStableIds defaults to false, so the ids are
            // not relied on.
            return 0;
        }
    }

    /**
     * Keeps a row's subviews in its tag so recycled rows skip the findById lookups.
     */
    private static class ViewHolder {
        TextView filmExchangeNameView;
        CheckBox sharedCheckbox;
        TextView sharedTextView;
    }
}
