/*
 * Drives the sharing flow for one game relation. Bottom-sheet menus let the user pick raw film or
 * raw film plus breakdown, and then an audience. Film-exchange and in-app sharing choices go to a
 * listener that the caller sets with setSharingListener. Public sharing is handled here through a
 * dialog with a switch, which then adds, patches or deletes shares through GamesAPI. Requests are
 * enqueued one per share, and each one reports back through a toast or, for a public share, the
 * Android share chooser. mContext and mSharingListener are the only state, and every dialog, toast
 * and activity launch goes through mContext.
 */
package com.eldavex.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.eldavex.R;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.models.DeleteResponse;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3Game;
import com.eldavex.network.models.V3GameRelation;
import com.eldavex.network.models.V3Share;
import com.eldavex.network.models.V3User;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class V3SharingManager {

    public static final String TAG = KOILogUtils.makeLogTag(V3SharingManager.class);

    /**
     * Used for every dialog, toast and startActivity call; shareBreakdown casts it to Activity, so
     * that entry point needs an Activity context.
     */
    private Context mContext;
    /**
     * Null until setSharingListener is called; the show methods test its runtime type, so one
     * object can implement several of the sub-interfaces and receive each kind of request.
     */
    private V3SharingListener mSharingListener;

    /**
     * Has no methods; it only gives setSharingListener one type that accepts any of the three
     * listener kinds below.
     */
    public interface V3SharingListener {}

    /**
     * Receives the film-exchange choice made from shareScheduledGame.
     */
    public interface V3ScheduledGameFilmExchangeSharingListener extends V3SharingListener {
        void openV3ScheduledFilmExchangeSharing(List<V3Share> shares, V3GameRelation gameRelation);
    }

    /**
     * Receives the film-exchange choice made from the raw-film menus.
     */
    public interface V3FilmExchangeSharingListener extends V3SharingListener {
        void openV3FilmExchangeSharing(List<V3Share> shares, V3GameRelation gameRelation);
    }
    /**
     * Receives the in-app sharing choice; the flag tells whether the breakdown is shared along
     * with the raw film.
     */
    public interface V3EldavexSharingListener extends V3SharingListener {
        void openV3EldavexSharing(List<V3Share> shares, V3GameRelation gameRelation, boolean isBreakdownShared);
    }

    public V3SharingManager(Context context) {
        this.mContext = context;
    }

    public void setSharingListener(V3SharingListener listener) {
        mSharingListener = listener;
    }

    /**
     * First-level menu: share_raw opens shareRawFilmOnly and share_raw_and_breakdown opens
     * shareRawFilmBreakdown, each with the same shares and relation; any other item does nothing.
     */
    public void shareBreakdown(final List<V3Share> shares, final V3GameRelation gameRelation) {
        BottomSheet.Builder bottomSheetBuilder =
                new BottomSheet.Builder((Activity) mContext)
                        .title(KOIResourceUtils.getString(R.string.share_title))
                        .sheet(R.menu.breakdown_share_menu)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == R.id.share_raw) {
                                    shareRawFilmOnly(shares, gameRelation);
                                } else if (which == R.id.share_raw_and_breakdown) {
                                    shareRawFilmBreakdown(shares, gameRelation);
                                }
                            }
                        });
        BottomSheet bottomSheet = bottomSheetBuilder.build();
        bottomSheet.show();
    }

    /**
     * The film-exchange menu variant is used only when the current role has film exchange and the
     * relation has video. Both the in-app and the public choices pass breakdownShared as true.
     */
    private void shareRawFilmBreakdown(final List<V3Share> shares, final V3GameRelation gameRelation) {
        int menuXml;
        if(User.getCurrentUser().currentRole.hasFilmExchange && gameRelation.hasVideo()) {
            menuXml = R.menu.share_raw_film_menu_with_film_exchange;
        } else {
            menuXml = R.menu.share_raw_film_menu;
        }
        BottomSheet bottomSheet = new BottomSheet.Builder(mContext, R.style.BottomSheet_DelayedDialog)
                .title(R.string.share_raw_and_breakdown)
                .sheet(menuXml)
                .listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == R.id.share_film_exchange) {
                    showFilmExchangeSharingDialog(shares, gameRelation);
                }else if(which == R.id.share_within_eldavex) {
                    showEldavexSharingDialog(shares, gameRelation, true);
                } else if(which == R.id.share_outside_of_eldavex) {
                    showPublicSharingDialog(shares, gameRelation, true);
                }
            }
        }).build();
        bottomSheet.show();
    }

    /**
     * Same menu selection as shareRawFilmBreakdown, but every path passes breakdownShared as
     * false, and the clip item is dropped for users outside the coaching staff.
     */
    public void shareRawFilmOnly(final List<V3Share> shares, final V3GameRelation gameRelation) {
        int menuXml;
        if(User.getCurrentUser().currentRole.hasFilmExchange && gameRelation.hasVideo()) {
            menuXml = R.menu.share_raw_film_menu_with_film_exchange;
        } else {
            menuXml = R.menu.share_raw_film_menu;
        }
        BottomSheet.Builder bottomSheetBuilder =
                new BottomSheet.Builder(mContext, R.style.BottomSheet_DelayedDialog)
                .title(R.string.share_raw_film)
                .sheet(menuXml)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == R.id.share_film_exchange) {
                            showFilmExchangeSharingDialog(shares, gameRelation);
                        } else if(which == R.id.share_within_eldavex) {
                            showEldavexSharingDialog(shares, gameRelation, false);
                        } else if(which == R.id.share_outside_of_eldavex) {
                            showPublicSharingDialog(shares, gameRelation, false);
                        }
                    }
                });

        //Hide the clip option for users outside the coaching staff
        if(!User.getCurrentUser().currentRole.isCoachingStaff()) {
            // Removal is done on the builder, so it must happen before build() is called for the
            // item to be left out of the sheet.
            bottomSheetBuilder.remove(R.id.share_clip);
        }
        BottomSheet bottomSheet = bottomSheetBuilder.build();
        bottomSheet.show();
    }

    /**
     * Unlike the raw-film menus, the film-exchange variant here depends only on the role and not
     * on whether the relation has video. The film-exchange choice goes to the scheduled-game
     * listener instead of the film-exchange one.
     */
    public void shareScheduledGame(final List<V3Share> shares, final V3GameRelation gameRelation) {
        int menuXml;
        if(User.getCurrentUser().currentRole.hasFilmExchange) {
            menuXml = R.menu.share_raw_film_menu_with_film_exchange;
        } else {
            menuXml = R.menu.share_raw_film_menu;
        }
        BottomSheet.Builder bottomSheetBuilder =
                new BottomSheet.Builder(mContext, R.style.BottomSheet_DelayedDialog)
                        .title(R.string.share_scheduled_game)
                        .sheet(menuXml)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == R.id.share_film_exchange) {
                                    showScheduledGameFilmExchangeSharingDialog(shares, gameRelation);
                                } else if(which == R.id.share_within_eldavex) {
                                    showEldavexSharingDialog(shares, gameRelation, false);
                                } else if(which == R.id.share_outside_of_eldavex) {
                                    showPublicSharingDialog(shares, gameRelation, false);
                                }
                            }
                        });

        //Hide the clip option for users outside the coaching staff
        if(!User.getCurrentUser().currentRole.isCoachingStaff()) {
            bottomSheetBuilder.remove(R.id.share_clip);
        }
        BottomSheet bottomSheet = bottomSheetBuilder.build();
        bottomSheet.show();
    }

    /**
     * Wraps a single share in a list so that it follows the same per-share request path.
     */
    public void addShares(V3Share share,  V3GameRelation gameRelation) {
        List<V3Share> shares = new ArrayList<>();
        shares.add(share);
        addShares(shares, gameRelation);
    }

    /**
     * A null or empty list does nothing. Each share becomes its own enqueued request, and the
     * callbacks can return in any order. Because results are reported per share, one batch can
     * show both success toasts and the "problem adding" toast.
     */
    public void addShares(List<V3Share> shares, final V3GameRelation gameRelation) {
        if(shares != null && !shares.isEmpty()) {
            //Add Shares one at time
            for(V3Share share : shares) {
                // The label is only used for the debug log. It checks the user first, then the
                // team, and falls back to "public".
                String sharedTo;
                if(share.sharedWithUser != null) {
                    sharedTo = "user: ";
                } else if(share.sharedWithTeam != null) {
                    sharedTo = "team: ";
                } else {
                    sharedTo = "public";
                }

                // Example: a share that has only sharedWithTeam logs "team: " followed by the team
                // id; a share with neither target logs "public" with an empty id.
                String sharedToId = share.sharedWithUser != null ? share.sharedWithUser.id : share.sharedWithTeam != null ? share.sharedWithTeam.id : "";

                KOILogUtils.LOGD(TAG, "Adding Share to " + sharedTo + sharedToId);
                Call<V3Share> result = GamesAPI.addShare(gameRelation.id, share);
                result.enqueue(new Callback<V3Share>() {
                    @Override
                    public void onResponse(Call<V3Share> call, Response<V3Share> response) {
                        if (response.isSuccessful()) {
                            // The body is used without a null check, so a successful response is
                            // expected to carry the created share.
                            V3Share addedShare = response.body();
                            String sharedTo, sharedToId;
                            if(addedShare.sharedWithUser != null) {
                                sharedTo = "user: ";
                            } else if(addedShare.sharedWithTeam != null) {
                                sharedTo = "team: ";
                            } else {
                                sharedTo = "public";
                            }
                            if(addedShare.sharedWithUser != null) {
                                sharedToId = addedShare.sharedWithUser.id;
                            } else if(addedShare.sharedWithTeam != null) {
                                sharedToId = addedShare.sharedWithTeam.id;
                            } else {
                                sharedToId = "";
                            }
                            KOILogUtils.LOGD(TAG, "Response successful! Shared with: " + sharedTo + sharedToId);

                            // When a public share is created, the user goes on to the share
                            // chooser with the relation's shareable text, instead of seeing the
                            // plain "sharing updated" toast.
                            if(addedShare.isPublic()) {
                                showPublicSharingOptions(gameRelation.getShareableString());
                            } else {
                                KOIToastUtils.toast(mContext, R.string.sharing_updated);
                            }

                        } else {
                            // Passing true selects the "adding" wording in the error toast.
                            onShareError(true);
                            KOILogUtils.LOGE(TAG, "Response unsuccessful");
                        }
                    }

                    @Override
                    public void onFailure(Call<V3Share> call, Throwable t) {
                        onShareError(true);
                        KOILogUtils.LOGE(TAG, "onFailure: " + t.getMessage());
                    }
                });
            }
        }
    }

    public void deleteShares(V3Share share, V3GameRelation gameRelation) {
        List<V3Share> shares = new ArrayList<>();
        shares.add(share);
        deleteShares(shares, gameRelation);
    }

    /**
     * Unlike addShares, this also requires a relation with a non-null id, because that id is part
     * of every delete call.
     */
    public void deleteShares(List<V3Share> shares, final V3GameRelation gameRelation) {
        if(shares != null && !shares.isEmpty() && gameRelation != null && gameRelation.id != null) {
            //Delete Shares one at time
            for(V3Share share : shares) {
                Call<DeleteResponse> result = GamesAPI.deleteShare(gameRelation.id, share.id);
                result.enqueue(new Callback<DeleteResponse>() {
                    @Override
                    public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {
                        if (response.isSuccessful()) {
                            DeleteResponse deleteResponse = response.body();
                            // Success needs both an HTTP success and meta.success being true. A
                            // 200 response whose meta is missing or false is still reported as a
                            // delete error.
                            if(deleteResponse.meta != null && deleteResponse.meta.success) {
                                KOIToastUtils.toast(mContext, R.string.sharing_updated);
                                KOILogUtils.LOGD(TAG, "Delete successful!");
                            } else {
                                onShareError(false);
                                KOILogUtils.LOGE(TAG, "Delete unsuccessful: meta null or meta.success is false");
                            }

                        } else {
                            onShareError(false);
                            KOILogUtils.LOGE(TAG, "Delete unsuccessful: response.isSuccessful false");
                        }
                    }

                    @Override
                    public void onFailure(Call<DeleteResponse> call, Throwable t) {
                        onShareError(false);
                        KOILogUtils.LOGE(TAG, "Delete unsuccessful: onFailure called: " + t.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Example: adding false builds "There was a problem deleting one or more shares. Contact
     * support if this keep happening."; the spaces around each word come from the two statement
     * strings.
     */
    private void onShareError(boolean adding) {
        String addingStatement = " adding ";
        String deletingStatement = " deleting ";
        String failed = adding ? addingStatement : deletingStatement;
        KOIToastUtils.toast(mContext, "There was a problem" + failed + "one or more shares. Contact support if this keep happening.");

    }

    private void showFilmExchangeSharingDialog(final List<V3Share> shares, final V3GameRelation gameRelation) {
        // The instanceof test is also false for null, so a missing listener and a listener of the
        // wrong kind both end in the failed_to_share toast.
        if(mSharingListener != null && mSharingListener instanceof V3FilmExchangeSharingListener) {
            ((V3FilmExchangeSharingListener)mSharingListener).openV3FilmExchangeSharing(shares, gameRelation);
        } else {
            KOIToastUtils.toast(mContext, R.string.failed_to_share);
        }
    }

    private void showScheduledGameFilmExchangeSharingDialog(final List<V3Share> shares, final V3GameRelation gameRelation) {
        // Needs the scheduled-game listener specifically; a listener that implements only
        // V3FilmExchangeSharingListener gets the failure toast here.
        if(mSharingListener != null && mSharingListener instanceof V3ScheduledGameFilmExchangeSharingListener) {
            ((V3ScheduledGameFilmExchangeSharingListener)mSharingListener).openV3ScheduledFilmExchangeSharing(shares, gameRelation);
        } else {
            KOIToastUtils.toast(mContext, R.string.failed_to_share);
        }
    }

    private void showEldavexSharingDialog(final List<V3Share> shares, final V3GameRelation gameRelation, boolean breakdownShared) {
        // breakdownShared is passed through unchanged, so the listener knows which menu the user
        // came from.
        if(mSharingListener != null && mSharingListener instanceof V3EldavexSharingListener) {
            ((V3EldavexSharingListener)mSharingListener).openV3EldavexSharing(shares, gameRelation, breakdownShared);
        } else {
            KOIToastUtils.toast(mContext, R.string.failed_to_share);
        }
    }

    /**
     * Finds the first share that reports itself as public. Its presence sets the initial switch
     * state, and it is handed to updatePublicSharing once the user presses Done.
     */
    private void showPublicSharingDialog(List<V3Share> shares, final V3GameRelation gameRelation, final boolean breakdownShared) {
        //Get the public share if there is one
        V3Share publicShareTemp = null;
        if(shares != null && !shares.isEmpty()) {
            for(V3Share v3Share : shares) {
                if(v3Share.isPublic()) {
                    publicShareTemp = v3Share;
                    break;
                }
            }
        }

        // A final copy is needed so the anonymous button callback can capture it; publicShareTemp
        // is reassigned inside the loop.
        final V3Share finalPublicShare = publicShareTemp;
        MaterialDialog sharingDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.share_settings_title)
                .customView(R.layout.p_public_sharing_settings, true)
                .positiveText(R.string.action_done)
                .negativeText(R.string.action_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The switch is read only when Done is pressed, so toggling it and then
                        // cancelling leaves sharing unchanged.
                        final Switch publicShareSwitch = (Switch) ButterKnife.findById(dialog.getCustomView(), R.id.share_settings_switch);
                        boolean switchIsOn = publicShareSwitch.isChecked();

                        // The update runs asynchronously, so the analytics event below is tracked
                        // whether or not the request later succeeds.
                        updatePublicSharing(finalPublicShare, gameRelation, switchIsOn, breakdownShared);

                        Map<String, Object> properties = new HashMap<>();
                        properties.put("Audience", "Public");
                        properties.put("Content Type", breakdownShared ? "Breakdown" : "Raw Film");
                        properties.put("Media Type", "");
                        properties.put("Film Exchange ID", "");
                        properties.put("Film Exchange Name", "");
                        KOIAnalytics.getInstance().trackMap("Content Shared", properties);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel only dismisses the dialog; no share is added, patched or deleted.
                        dialog.dismiss();
                    }
                })
                .build();

        // The description is the general settings text, then a blank line, then an access line
        // that depends on whether the breakdown is included.
        StringBuilder desc = new StringBuilder();
        desc.append(KOIResourceUtils.getString(R.string.share_settings_desc));
        desc.append("\n\n");
        desc.append(KOIResourceUtils.getString(breakdownShared ? R.string.share_settings_access_game_raw_breakdown : R.string.share_settings_access_game_raw));

        TextView descView = (TextView) ButterKnife.findById(sharingDialog.getCustomView(), R.id.setting_desc);
        descView.setText(desc);

        Switch publicShareSwitch = (Switch) ButterKnife.findById(sharingDialog.getCustomView(), R.id.share_settings_switch);
        // Example: if shares holds a public share, the switch opens checked; if there is none, it
        // opens unchecked, and pressing Done without touching it leads to no request.
        boolean switchChecked = finalPublicShare != null;
        publicShareSwitch.setChecked(switchChecked);

        sharingDialog.show();
    }

    /**
     * Decision table: an existing public share with the switch off is deleted. An existing public
     * share whose breakdown flag differs from breakdownShared is patched, and the chooser opens on
     * success. An existing public share with a matching flag and the switch on goes straight to
     * the chooser. No existing share with the switch on creates a new one. No existing share with
     * the switch off does nothing.
     */
    private void updatePublicSharing(V3Share finalPublicShare, V3GameRelation gameRelation, boolean switchIsOn, boolean breakdownShared) {
        if(finalPublicShare != null) {
            //Turning public game to private
            if(finalPublicShare.isPublic() && !switchIsOn) {
                KOILogUtils.LOGD("HAHAHA", "Making a public share private. Deleting the public share");
                deleteShares(finalPublicShare, gameRelation);

            //If you're changing from Breakdown to Raw(vice versa), then you just need to patch the share and show the options
            } else if(finalPublicShare.isPublic() && finalPublicShare.isBreakdownShared != breakdownShared) {

                // This branch is checked before the switch, so a flag mismatch is patched whenever
                // the switch is on; with the switch off, the earlier delete branch has already
                // matched.
                KOILogUtils.LOGD("HAHAHA", "Changing public share from " + (finalPublicShare.isBreakdownShared ? "breakdown to raw film." : "raw film to breakdown."));
                // The flag is changed on the share object itself before the patch is sent, so the
                // caller's list reflects the new value even if the request fails.
                finalPublicShare.isBreakdownShared = breakdownShared;
                Call<V3Share> result = GamesAPI.patchShare(gameRelation.id, finalPublicShare);
                result.enqueue(new Callback<V3Share>() {
                    @Override
                    public void onResponse(Call<V3Share> call, Response<V3Share> response) {
                        if (response.isSuccessful()) {
                            KOILogUtils.LOGD(TAG, "Successfully patched share!");
                            showPublicSharingOptions(gameRelation.getShareableString());
                        } else {
                            // A failed patch only toasts, so the user has to run the dialog again
                            // to retry.
                            KOIToastUtils.toast(mContext, "There was an error updating sharing. Please try again.");
                            KOILogUtils.LOGE(TAG, "response for call to patch share unsuccessful: " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<V3Share> call, Throwable t) {
                        KOIToastUtils.toast(mContext, "There was an error updating sharing. Please try again.");
                        KOILogUtils.LOGE(TAG, "call to patch share failed: " + t.getMessage());
                    }
                });

            //Case where you're making it public again, but you don't need to modify the isBreakdownShared property
            } else if(finalPublicShare.isPublic() && switchIsOn) {
                // Nothing is sent to the server here; the existing public share is reused and only
                // the chooser is shown.
                KOILogUtils.LOGD("HAHAHA", "Game already public and switch already on. Showing share options!");
                showPublicSharingOptions(gameRelation.getShareableString());
            } else {
                KOILogUtils.LOGD("HAHAHA", "How did we get here??");
            }

        //Final share is null
        } else {
            //Create a new public share and add it
            if(switchIsOn) {
                KOILogUtils.LOGD(TAG, "Making a new public share and adding it.");
                // The new share has no user or team target, so addShares logs it as "public". If
                // the server returns it as public, the success callback opens the chooser.
                V3Share share = new V3Share();
                // The id is set to "-1" before the share is sent. The owner is the current user's
                // id as a string, and the game id is the relation's id.
                share.id = "-1";
                share.user = new V3User();
                share.user.id = User.currentUser.id.toString();
                share.game = new V3Game();
                share.game.id = gameRelation.id;
                share.isBreakdownShared = breakdownShared;
                // Goes through the single-share overload, so both success and failure are reported
                // by the addShares callbacks.
                addShares(share, gameRelation);
            }
        }
    }

    /**
     * Sends plain text with the share title as subject. createChooser makes the system show an app
     * picker each time instead of reusing a default app.
     */
    private void showPublicSharingOptions(String sharableString) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, KOIResourceUtils.getString(R.string.share_title));
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharableString);
        mContext.startActivity(Intent.createChooser(sendIntent, KOIResourceUtils.getString(R.string.share_game_via)));
    }
}
