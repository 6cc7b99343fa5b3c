package com.eldavex.coach.pages;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Glyph;
import com.eldavex.network.models.Telestration;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.FilmListUpdateEvent;
import com.eldavex.utils.internal.BusProvider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is a child of {@link VideoFragment}.
 * This class saves {@link Glyph} received and sends it to the server.
 */
@SuppressWarnings("unchecked")
public class FilmVideoFragment extends VideoFragment {


    /**
     * Replaces this play's telestration at the given time in the stored game, then uploads the
     * whole game.
     */
    @Override
    protected void updateTelestrationObject(final double time, final List<Glyph> savedTelestration){
        //
        // Find the corresponding telestration item for the play (same gameId, playId and INSTANCE)
        // remove if there is any
        //
        final Game game = KOIPreference.get("selected_game", Game.class);

        final MaterialDialog savingDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.telestration_saving)
                .content(R.string.telestration_please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .show();

        // Times within 0.001 of each other count as the same. Only the first match is removed.
        for (Telestration telestration : game.playTelestrations) {
            // must make sure the INSTANCE is exactly the same
            if (    telestration.gameId != null    && telestration.gameId.equals(game.id) &&
                    telestration.playId != null    && telestration.playId.equals(mPlayId) &&
                    Math.abs(telestration.time - time) < 0.001   ) {
                //
                // One telestration for the exact same time found
                //
                game.playTelestrations.remove(telestration);
                // Leaving the loop right after remove avoids a ConcurrentModificationException
                // from the for-each iterator.
                break;
            }
        }
        //
        // add the change to the game
        //
        game.playTelestrations.add(new Telestration(game.id, time, Integer.valueOf(mPlayId), null, savedTelestration));

        //
        // Upload the game to make the change permanent
        //
        GamesAPI.update(game).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                if (!response.isSuccessful()) {
                    savingDialog.dismiss();
                    KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_save_telestration));
                    return;
                }
                // The stored game is replaced only once a response arrives; on failure the stored
                // copy is left as it was.
                KOIPreference.put("selected_game", game);
                updateViewAfterSaving(savedTelestration, savingDialog);

                //update after saving
                final BusProvider busProvider = new BusProvider();
                // FilmListActivity subscribes to this event and reloads its list.
                busProvider.get().post(new FilmListUpdateEvent());
            }
            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                savingDialog.dismiss();
                KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_save_telestration));
            }
        });
    }

}
