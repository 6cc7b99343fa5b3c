/*
 * Fetches the current team's film exchanges from TeamsAPI and shows them as single-column rows.
 * Taps are passed to the host activity through Callbacks. An empty result sends the user to
 * FilmListActivity instead of showing a list. Suspended exchanges show a lock and open an
 * explanatory dialog rather than forwarding the tap. mCallbacks points at a no-op implementation
 * whenever the fragment is detached, so a late click does nothing.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.FilmExchange;
import com.eldavex.network.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilmExchangeListFragment extends AbsListFragment {

  /**
   * Starts as the no-op implementation and is swapped for the activity in onAttach.
   */
  private Callbacks mCallbacks = sDummyCallbacks;
  /**
   * Assigned only by onFilmExchangesLoaded, and only with a non-empty list.
   */
  private List<FilmExchange> mFilmExchanges;

  @Override
  protected int getContentViewRes() {
    return R.layout.f_filmexchangelist;
  }

  @Override
  protected void loadData() {
    User user = User.getCurrentUser();
    // The team id comes from the current user's active role and is sent as a string, so a current
    // user with a role must exist.
    String teamId = String.valueOf(user.currentRole.teamId);
    TeamsAPI.getFilmExchanges(teamId).enqueue(new Callback<List<FilmExchange>>() {
      @Override
      public void onResponse(Call<List<FilmExchange>> call, Response<List<FilmExchange>> response) {
        // Retrofit gives a null body for non-2xx responses, so those responses leave the existing
        // list untouched.
        if (response.body() != null) {
          onFilmExchangesLoaded(response.body());
        }
      }

      @Override
      public void onFailure(Call<List<FilmExchange>> call, Throwable t) {
      }
    });


  }

  public void onFilmExchangesLoaded(List<FilmExchange> filmExchanges) {
    // The callback can arrive after the fragment has been removed, so nothing runs unless the
    // fragment is still added and getActivity is usable.
    if (isAdded()) {
      if (filmExchanges.isEmpty()) {
        // With no exchanges, the user is sent to the plain film list, and mFilmExchanges keeps its
        // old value.
        FilmListActivity.callMe(getActivity());
      } else {
        mFilmExchanges = filmExchanges;
        updateCollectionView();
      }
    }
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
  protected int getDisplayColumns() {
    return 1;
  }

  @Override
  protected int getRowViewRes() {
    return R.layout.r_film_exchange;
  }

  @Override
  protected int getItemCount() {
    return mFilmExchanges.size();
  }

  @Override
  public void bindCollectionItemView(final Context context, View itemView, int displayRow, int itemIndex, int dataIndex, Object arg) {
    // Rows whose dataIndex is past the end of the list are left as they are.
    if (dataIndex < mFilmExchanges.size()) {
      final FilmExchange filmExchange = mFilmExchanges.get(dataIndex);

      TextView conferenceInfo = ButterKnife.findById(itemView, R.id.conference_info);
      TextView sportInfo = ButterKnife.findById(itemView, R.id.sport_info);
      ImageView lock = ButterKnife.findById(itemView, R.id.lock);
      String confText = filmExchange.name;
      String sportText = filmExchange.gender + " " + filmExchange.sportName;
      conferenceInfo.setText(confText);
      conferenceInfo.setTypeface(mBoldTypeFace);
      sportInfo.setText(sportText);
      // The lock icon appears only for suspended exchanges, so recycled rows do not keep a stale
      // lock.
      lock.setVisibility(filmExchange.isSuspended?View.VISIBLE:View.GONE);

      ButterKnife.findById(itemView, R.id.film_exchange_target).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(filmExchange.isSuspended) {
            // Suspended exchanges only get an informational dialog. With autoDismiss off, the
            // positive callback closes the dialog itself.
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.suspended)
                    .content(R.string.film_exchange_locked)
                    .positiveText(R.string.action_ok)
                    .autoDismiss(false)
                    .cancelable(true)
                    .callback(new MaterialDialog.ButtonCallback() {
                      @Override
                      public void onPositive(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                      }
                    })
                    .build()
                    .show();
          }else {
            // Forwards to the activity, or to the no-op implementation if the fragment is
            // detached.
            mCallbacks.onFilmExchangeSelected(filmExchange);
          }
        }
      });
    }
  }

  @Override
  public void loadFromArguments(Bundle arguments) {
    // The arguments are ignored, and every call fetches the list again.
    loadData();
  }

  /**
   * A callback interface that all activities containing this fragment must implement. This mechanism allows activities
   * to be notified of item selections.
   */
  public interface Callbacks {
    /**
     * Callback for when an item has been selected.
     */
    void onFilmExchangeSelected(FilmExchange filmExchange);
  }

  /**
   * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not
   * attached to an activity.
   */
  private static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onFilmExchangeSelected(FilmExchange filmExchange) {
    }
  };
}
