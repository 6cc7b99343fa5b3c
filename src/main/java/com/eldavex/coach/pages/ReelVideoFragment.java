/*
 * Saves a drawing made over a play's video into the selected reel's telestrations and uploads the
 * whole reel. The reel is read from preferences and its list is changed locally. Only when the
 * server accepts the update is the changed reel written back to preferences, the view refreshed
 * and a list-update event posted so reel lists can reload. Either outcome closes the saving
 * dialog.
 */
package com.eldavex.coach.pages;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.apis.ReelsAPI;
import com.eldavex.network.models.Glyph;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.Telestration;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.ReelListUpdateEvent;
import com.eldavex.utils.internal.BusProvider;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReelVideoFragment extends VideoFragment {

    @Override
    protected void updateTelestrationObject(double time, final List<Glyph> savedTelestration) {
        final Reel reel = KOIPreference.get("selected_reel", Reel.class);

        final MaterialDialog savingDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.telestration_saving)
                .content(R.string.telestration_please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .show();


        // Replaces at most one existing drawing: the first one for this reel and play whose time
        // lies within 0.001 of the new time, so 12.3456 and 12.3459 count as the same moment. The
        // break ends the loop right after the removal, because the for-each iterator cannot safely
        // continue over the changed list.
        for (Telestration t : reel.telestrations) {
            if (t.reelId != null && t.reelId.equals(reel.id) &&
                    t.playId != null && t.playId.equals(mPlayId) &&
                    Math.abs(t.time - time) < 0.001) {
                reel.telestrations.remove(t);
                break;
            }
        }

        // The new telestration has no id yet and is added whether or not an older one was removed.
        reel.telestrations.add(new Telestration(null, time, mPlayId, reel.id, savedTelestration));
        ReelsAPI.put(reel).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-success status is handled like a network failure: the dialog closes, an
                // error toast appears and the reel is not written back to preferences.
                if (!response.isSuccessful()) {
                    savingDialog.dismiss();
                    KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_save_telestration));
                    return;
                }

                KOIPreference.put("selected_reel", reel);

                updateViewAfterSaving(savedTelestration, savingDialog);

                BusProvider busProvider = new BusProvider();
                busProvider.get().post(new ReelListUpdateEvent());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                t.printStackTrace();
                savingDialog.dismiss();
                KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_save_telestration));
            }
        });

    }
}
