/*
 * Shows a full-screen dialog for sharing one game's film to one or more of the team's writable
 * film exchanges. Loading runs in a chain. It first fetches the team's exchanges and keeps those
 * with filmExchangeReadOnly equal to 0. It then fetches the exchanges the game already belongs to,
 * marks the matches as shared, and only then builds the list. Checkbox taps collect exchanges in
 * mSelectedFilmExchanges, and Done posts one request per selected exchange. setShares has to be
 * called with a Game before the chain reaches the game step.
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
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.User;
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

public class FilmExchangeSharingFragment extends DialogFragment implements View.OnClickListener {

  @Bind(R.id.film_exchange_list_view) public ListView mFilmExchangeListView;
  @Bind(R.id.loading) public ProgressBar mLoadingView;
  @Bind(R.id.cancel) public Button mCancelView;
  @Bind(R.id.done) public Button mDoneView;
  /**
   * The field is static, so it is shared by all instances and reloaded on every onCreateView.
   */
  private static Typeface mSectionTitleTypeface;
  /**
   * Set through setShares. It is cast to Game both when loading and when posting.
   */
  private Shares mShares;
  private List<FilmExchange> mFilmExchanges;
  /**
   * Stays null when the game is in no exchange, and the adapter treats null as nothing shared.
   */
  private List<FilmExchange> mSharedFilmExchanges;
  private List<FilmExchangeForGame> mFilmExchangesForGame;
  /**
   * Created before loading starts, because both the adapter and onClick read it.
   */
  private List<FilmExchange> mSelectedFilmExchanges;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.f_film_exchange_sharing, container, false);
    // The @Bind fields are null until this bind call, so the views below can only be used after
    // it.
    ButterKnife.bind(this, rootView);

    // request a window without the title
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // Lets the dialog resize when the soft keyboard opens.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");
    mCancelView.setTypeface(mSectionTitleTypeface);
    mCancelView.setOnClickListener(this);
    mDoneView.setTypeface(mSectionTitleTypeface);
    mDoneView.setOnClickListener(this);

    mSelectedFilmExchanges = new ArrayList<>();


    loadFilmExchangeTeams();

    return rootView;
  }

  public void setShares (Shares shares) {
    mShares = shares;
  }

  @Override public void onResume() {
    // change the dimensions of the dialog
    ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    super.onResume();
  }

  private void loadFilmExchangeTeams() {
    User user = User.getCurrentUser();
    TeamsAPI.getFilmExchanges(String.valueOf(user.currentRole.teamId))
            .enqueue(new Callback<List<FilmExchange>>() {
              @Override
              public void onResponse(Call<List<FilmExchange>> call, Response<List<FilmExchange>> response) {
                List<FilmExchange> fes = response.body();
                // A null body shows an error, hides the spinner and stops the chain, so no list is
                // shown.
                if (fes == null) {
                  KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
                  mLoadingView.setVisibility(View.GONE);
                  return;
                }
                mFilmExchanges = new ArrayList<>();
                for (FilmExchange fe : fes) {
                  // Only writable exchanges are offered. For example, three exchanges with one
                  // flagged 1 produce two rows.
                  if (fe.filmExchangeReadOnly == 0) {
                    mFilmExchanges.add(fe);
                  }
                }

                loadFilmExchangeForGame();
              }

              @Override
              public void onFailure(Call<List<FilmExchange>> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
                mLoadingView.setVisibility(View.GONE);
              }
            });
  }

  private void loadFilmExchangeForGame() {
    // mShares must be a Game or null. A null value closes the dialog instead of loading.
    Game game = (Game) mShares;
    if (game == null) {
      dismiss();
    }else {
      GamesAPI.getFilmExchanges(game.id).enqueue(new Callback<List<FilmExchangeForGame>>() {
        @Override
        public void onResponse(Call<List<FilmExchangeForGame>> call, Response<List<FilmExchangeForGame>> response) {
          mFilmExchangesForGame = response.body();
          if (mFilmExchangesForGame == null) {
            KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
            mLoadingView.setVisibility(View.GONE);
            return;
          }
          // An empty result skips filtering, so mSharedFilmExchanges stays null and every row
          // stays selectable.
          if (!mFilmExchangesForGame.isEmpty()) {
            filterSharedGames();
          }
          showFilmExchanges();
        }

        @Override
        public void onFailure(Call<List<FilmExchangeForGame>> call, Throwable t) {
          t.printStackTrace();
          KOIToastUtils.toast(getActivity(), R.string.error_loading_film_exchanges);
          mLoadingView.setVisibility(View.GONE);
        }
      });
    }
  }

  private void filterSharedGames() {
    mSharedFilmExchanges = new ArrayList<>();
    // Each team exchange is checked against every game entry. For example, 2 exchanges and 3
    // entries give 6 isShared calls, and an exchange is added once for each entry it matches.
    for (FilmExchange fe : mFilmExchanges) {
      for (FilmExchangeForGame feg : mFilmExchangesForGame) {
        if (fe.isShared(feg)) {
          mSharedFilmExchanges.add(fe);
        }
      }
    }
  }

  private void showFilmExchanges() {
    // A new adapter reads the lists as they are now, then the spinner is hidden.
    mFilmExchangeListView.setAdapter(new FilmExchangeListAdapter());
    mLoadingView.setVisibility(View.GONE);;
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.cancel) {
      dismiss();
    } else if (id == R.id.done){
      // Pressing Done with nothing selected does nothing.
      if(!mSelectedFilmExchanges.isEmpty()){
        // Done is disabled before the posts are sent, so another tap cannot send them again.
        mDoneView.setEnabled(false);
        for(final FilmExchange fe:mSelectedFilmExchanges){
          Game game = (Game) mShares;
          // Each request combines the exchange's association, conference, gender and sport with
          // the game's id and video id and the current role's user and team ids.
          FilmExchangeFilmRequest request =new FilmExchangeFilmRequest(fe.sportsAssociation, fe.conference,fe.gender, fe.sportId, game.id, game.video.id,
              User.getCurrentUser().currentRole.userId, User.getCurrentUser().currentRole.teamId);
          FilmExchangeGameAPI.postGame(request).enqueue(new Callback<FilmExchangeFilmResponse>() {
            @Override
            public void onResponse(Call<FilmExchangeFilmResponse> call, Response<FilmExchangeFilmResponse> response) {
              // Retrofit calls onResponse for non-2xx codes too, so isSuccessful separates those
              // out. Such a response shows an error and closes the dialog.
              if (!response.isSuccessful()) {
                KOIToastUtils.toast(getActivity(), R.string.error_film_exchange_shared);
                dismiss();
                return;
              }

              KOIToastUtils.toast(getActivity(), R.string.film_exchange_shared);

              // Analytics properties for the share. A missing exchange id or name is sent as an
              // empty string.
              Map<String, Object> prop = new HashMap<String, Object>();
              prop.put("Audience", "Film Exchange");
              prop.put("Content Type", "Raw Film");
              prop.put("Media Type", "");

              //Film Exchange ID
              if (!TextUtils.isEmpty(fe.getId())) {
                prop.put("Film Exchange ID", fe.getId());
              } else {
                prop.put("Film Exchange ID", "");
              }

              //Film Exchange Name
              if (!TextUtils.isEmpty(fe.name)) {
                prop.put("Film Exchange Name", fe.name);
              } else {
                prop.put("Film Exchange Name", "");
              }
              KOIAnalytics.getInstance().trackMap("Content Shared", prop);

              // The dialog is closed by whichever post response arrives first.
              dismiss();
            }

            @Override
            public void onFailure(Call<FilmExchangeFilmResponse> call, Throwable t) {
              t.printStackTrace();
              dismiss();
            }
          });
        }

      }
    }
  }

  /**
   * Holds a row's subviews in its tag, so recycled rows skip the id lookups.
   */
  private static class ViewHolder {
    TextView filmExchangeNameView;
    CheckBox sharedCheckbox;
    TextView sharedTextView;
  }

  private class FilmExchangeListAdapter extends BaseAdapter {

    @Override public int getCount() {
      // Before the list loads, mFilmExchanges is null and the count is zero.
      return mFilmExchanges == null ? 0 : mFilmExchanges.size();
    }

    @Override public FilmExchange getItem(int position) {
      return mFilmExchanges.get(position);
    }

    @Override public long getItemId(int position) {
      // Every row returns id 0, so no stable ids are offered.
      return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      View rootView;
      ViewHolder holder;
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final FilmExchange filmExchange = getItem(position);

      // A row is inflated only when there is no recycled view to reuse.
      if (convertView == null) {
        holder = new ViewHolder();
        rootView = inflater.inflate(R.layout.r_film_exchange_sharing, parent, false);
        holder.filmExchangeNameView = ButterKnife.findById(rootView, R.id.film_exchange_name);
        holder.sharedCheckbox = ButterKnife.findById(rootView, R.id.is_shared);
        holder.sharedTextView = ButterKnife.findById(rootView, R.id.shared_text);
        rootView.setTag(holder);
      } else {
        rootView = convertView;
        holder = (ViewHolder) rootView.getTag();
      }

      // recycled rows must reflect and update the film exchange currently shown
      boolean isShared = mSharedFilmExchanges != null && mSharedFilmExchanges.contains(filmExchange);
      holder.sharedTextView.setVisibility(isShared ? View.VISIBLE : View.GONE);
      holder.sharedCheckbox.setVisibility(isShared ? View.GONE : View.VISIBLE);
      // The old listener is removed before setChecked. Otherwise, restoring a recycled row's state
      // would fire the previous row's listener and change the selection.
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
          // Done is enabled only while at least one exchange is selected.
          mDoneView.setEnabled(!mSelectedFilmExchanges.isEmpty());
        }
      });

      holder.filmExchangeNameView.setText(filmExchange.name);

      return rootView;
    }
  }
}
