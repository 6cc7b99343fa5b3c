/*
 * Shows a team's plays in an expandable list and adds a bulk-selection mode in which the user
 * picks plays and then adds them to a reel or tags them. onCreateView inflates the subclass's
 * layout and header and wires the select-all and cancel buttons. onAttach requires the host
 * activity to implement Callbacks. Adding to a reel goes loadReelsToAddPlays, then a dialog of
 * reels, then either addPlaysToReel or a new reel via OnCreateNewReel, createNewReelForPlay and
 * addPlayToReel. Every response handler reads mSelectedPlays, so its contents when a response
 * arrives decide what is added locally; bulkSelect(false) clears it afterwards.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.APIPermissions;
import com.eldavex.coach.R;
import com.eldavex.managers.PlayManager;
import com.eldavex.managers.SharingManager;
import com.eldavex.network.apis.ReelsAPI;
import com.eldavex.network.models.CustomTag;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.ReelPlayRequest;
import com.eldavex.network.models.ReelRequest;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.Telestration;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.ReelListUpdateEvent;
import com.eldavex.utils.events.ReelUpdateEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.utils.internal.PermissionsCache;
import com.eldavex.widgets.AnimatedExpandableListView;
import com.eldavex.widgets.ColoredSnackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both sharing listeners, so the SharingManager created in onCreateView calls back into
 * openEldavexSharing and openTeamSharing.
 */
public abstract class AbsBasePlayFragment extends AbsBaseFragment implements View.OnClickListener, SharingManager.EldavexSharingListener, SharingManager.TeamSharingListener {

    private static final String TAG = KOILogUtils.makeLogTag(AbsBasePlayFragment.class);

    /**
     * Fade length in milliseconds used by animateReload.
     */
    protected static final int ANIM_DURATION = 500;

    /**
     * Chooses what the perform button does in selection mode; stringRes is the label
     * performBulkSelection puts on that button.
     */
    public enum BulkSelectType {
        ADD_TO_REELS(R.string.action_add),
        CUSTOM_TAG(R.string.action_tag);

        BulkSelectType(int stringRes) {
            this.stringRes = stringRes;
        }

        public final int stringRes;
    }

    /**
     * Set in onAttach and used as the context for dialogs, toasts and snackbar roots, so it is
     * null before the fragment is attached.
     */
    protected AbsBaseActivity mActivity;

    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    public interface Callbacks {
        /**
         * Callback when a play event is tapped
         */
        void onPlayEventSelected(int position, int playId, int eventId);

        /**
         * Callback after plays are loaded
         */
        void onInitialized(List<Play> plays);

        /**
         * Callback when bulk selection mode is turned on or off
         */
        void onBulkSelection(boolean select);
    }

    /**
     * Views of one event row in the list: its icon and title.
     */
    protected static class ChildHolder {
        ImageView eventIcon;
        TextView eventTitleView;
    }

    /**
     * Views of one play row: title, detail, selection checkbox, expand toggle and indicators for
     * telestrations and custom tags.
     */
    protected static class GroupHolder {
        TextView playTitleView;
        TextView playDetailView;
        CheckBox checkbox;
        ImageView toggle;
        ImageView telestrationIndicator;
        ImageView customTagIndicator;
    }

    /**
     * Per-play data for a group row; each event is kept as an Integer and String pair together
     * with the play's custom tags.
     */
    protected static class GroupItem {
        String playTitle;
        String playDetail;
        int playId;
        boolean hasTelestrations;
        List<Pair<Integer, String>> events = new ArrayList<>();
        List<CustomTag> customTags = new ArrayList<>();
    }

    protected PlayManager mPlayManager;
    protected SharingManager mSharingManager;
    /**
     * Index into mPlays of the play now playing, or -1 for none; addCurrentPlayToReel needs it to
     * be a valid index.
     */
    protected int currentPlayIndex = -1;
    /**
     * Index of the expanded group, or -1 for none; bulkSelect collapses that group and resets this
     * to -1.
     */
    protected int openPlayIndex = -1;

    private View mSelectionPaddingView;
    protected List<Play> mPlays;
    /**
     * Ids of the chosen plays, not list positions; created in onCreateView, so bulk methods must
     * not run before the view exists.
     */
    protected List<Integer> mSelectedPlays;
    protected SparseArray<Integer> mPlayIndexMap;
    protected boolean isListInitialized;

    protected AnimatedExpandableListView mListView;

    protected View mListHeaderView;
    protected View mListFooterView;
    protected View mLoadingView;
    protected TextView mSelectionCountView;
    protected TextView mSelectAllButton;
    private TextView mCancelButton;
    protected TextView mPerformButton;

    protected UpdateViewListener mUpdateViewListener;

    /**
     * Defaults to the no-op callbacks so calls made before attach or after detach do nothing.
     */
    protected Callbacks mCallbacks = sDummyCallbacks;

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onPlayEventSelected(int position, int playId, int eventId) {
            //no-op
        }

        @Override
        public void onInitialized(List<Play> plays) {
            //no-op
        }

        @Override
        public void onBulkSelection(boolean select) {
            //no-op
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        View root = inflater.inflate(getContentViewRes(), container, false);

        // Header and footer are inflated without a parent; initList adds them to the list later.
        mListHeaderView = inflater.inflate(getHeaderViewRes(), null);
        mListFooterView = inflater.inflate(R.layout.r_footer, null);

        mLoadingView = ButterKnife.findById(root, R.id.loading);
        mListView = ButterKnife.findById(root, R.id.play_list);
        mSelectionPaddingView = ButterKnife.findById(root, R.id.selection_padding);
        mSelectionCountView = ButterKnife.findById(root, R.id.selection_count);
        mSelectAllButton = ButterKnife.findById(root, R.id.select_all);
        mSelectAllButton.setOnClickListener(this);
        mSelectAllButton.setTypeface(mBoldTypeFace);
        mCancelButton = ButterKnife.findById(root, R.id.cancel);
        mCancelButton.setOnClickListener(this);
        mCancelButton.setTypeface(mBoldTypeFace);
        // The perform button gets no listener here; selectAll sets or removes it.
        mPerformButton = ButterKnife.findById(root, R.id.perform);
        mPerformButton.setTypeface(mBoldTypeFace);

        mSelectedPlays = new ArrayList<>();
        mSharingManager = new SharingManager(mActivity);
        mSharingManager.setSharingListener(this);

        // The header description is shown only in portrait; onConfigurationChanged keeps this in
        // step on rotation.
        View desc = ButterKnife.findById(mListHeaderView, R.id.desc);
        desc.setVisibility(isPortrait() ? View.VISIBLE : View.GONE);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
        // This cast also throws ClassCastException if the host is not an AbsBaseActivity.
        mActivity = (AbsBaseActivity) activity;

        // A subclass-set listener is told to refresh its views each time the fragment attaches.
        if (mUpdateViewListener != null) {
            mUpdateViewListener.onUpdateView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reverting to the no-op callbacks keeps late network responses from calling into a
        // detached activity.
        mCallbacks = sDummyCallbacks;
        mUpdateViewListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads orientation from the incoming configuration, because the resources may not yet
        // reflect the change.
        final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        View headerContent = ButterKnife.findById(mListHeaderView, R.id.desc);
        headerContent.setVisibility(isPortrait ? View.VISIBLE : View.GONE);

    }

    /**
     * setHeader runs before the header is added. The header then occupies list position 0, which
     * is why updateCurrentlyPlayingVideo adds 1 to play indexes.
     */
    protected void initList() {
        setHeader();
        mListView.addHeaderView(mListHeaderView);
        mListView.addFooterView(mListFooterView);
        int[] screenSize = KOIResourceUtils.getScreenSize();
        // Places the group indicator near the right edge; on a 1080 px wide screen the bounds are
        // 920 to 1070.
        mListView.setIndicatorBounds(screenSize[0]-160, screenSize[0]-10);
    }

    protected abstract void setHeader();

    /** The view resource for the fragment */
    protected abstract int getContentViewRes();

    /** The view resource for the header */
    protected abstract int getHeaderViewRes();

    /**
     * Not called here; subclasses implement their own sharing.
     */
    protected abstract void share();

    /*
     * Marks the play at the given position as currently playing and scrolls the list to it
     */
    public void updateCurrentlyPlayingVideo(int position) {
        KOILogUtils.LOGD(TAG, "playVideo() playing at " + position);

        currentPlayIndex = position;

        //Collapse the open group if it isn't the one now playing
        if (position != openPlayIndex) {
            mListView.collapseGroup(openPlayIndex);
        }

        // Play n sits at list position n + 1 because of the header. Play 0 scrolls to position 0
        // so the header stays in view; play 3 scrolls to position 4.
        mListView.smoothScrollToPositionFromTop(currentPlayIndex == 0 ? 0 : currentPlayIndex + 1);
        // Redraws the rows so the now-playing state moves to the new row.
        mListView.invalidateViews();
    }

    /**
     * Fades the list up to full opacity; this is only visible if its alpha was lowered earlier.
     */
    public void animateReload() {
        mListView.animate().alpha(1f).setDuration(ANIM_DURATION).setInterpolator(
                new DecelerateInterpolator());
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Otherwise it returns the
     * play ids of telestrations that have glyphs, with duplicates kept. For example, play 5 with
     * glyphs and play 7 with none give [5].
     */
    protected List<Integer> getPlayIdsWithTelestrations(List<Telestration> telestrations) {
        List<Integer> plays = null;

        if (telestrations != null && telestrations.size() > 0) {
            plays = new ArrayList<>();
            for (Telestration telestration : telestrations) {
                if (!telestration.glyphs.isEmpty()) {
                    plays.add(telestration.playId);
                }
            }
        }
        return plays;
    }

    /**
     * Reels from the latest fetch. getUpdatedPlayIds reads this list once and then clears it.
     */
    private List<Reel> loadedReelsToAddPlayTo;
    /**
     * Loads the reels the user can edit and offers them for adding the selected plays
     */
    protected void loadReelsToAddPlays() {
        User currentUser = User.getCurrentUser();
        // Returns silently, with no dialog, when nobody is signed in.
        if (User.currentUser == null) {
            return;
        }

        // Requests up to 100 non-deleted reels, most recently updated first; that count caps what
        // the dialog can list.
        HashMap<String, String> options = new HashMap<>();
        //Adding Reel specific sorting
        options.put("sortOrder", "desc");
        options.put("sortBy", "updatedAt");
        options.put("start", "0");
        options.put("count", "100");
        options.put("isDeleted", "0");

        //Limit to reels the current role may edit
        APIPermissions pm = new APIPermissions(currentUser.currentRole);
        // The role's editable-reel filters are merged last, so they replace any key set above with
        // the same name.
        options.putAll(pm.getEditableReels());
        ReelsAPI.getReels(options).enqueue(new Callback<List<Reel>>() {
            @Override
            public void onResponse(Call<List<Reel>> call, Response<List<Reel>> response) {
                List<Reel> reels = response.body();
                // A non-2xx status and an empty body are treated the same way, with a failure
                // toast.
                if (!response.isSuccessful() || reels == null) {
                    KOIToastUtils.toast(mActivity, R.string.added_to_reel_fail);
                    return;
                }
                //discard cached permissions so they get refreshed
                for (Reel reel : reels) {
                    // Dropping each reel's cached permissions makes later permission checks fetch
                    // them again.
                    PermissionsCache.getPermissionCache().discardPermission(reel);
                }
                // Kept so getUpdatedPlayIds can merge the reel's existing plays into the update
                // event.
                loadedReelsToAddPlayTo = reels;
                createReelsDialogForPlayIds(reels);
            }

            @Override
            public void onFailure(Call<List<Reel>> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(mActivity, R.string.added_to_reel_fail);
            }
        });

    }

    private void createReelsDialogForPlayIds(final List<Reel> reels) {
        //Either add plays to existing reel or make a new reel
        String[] reelTitles = new String[reels.size()];
        //Reels in the same order as the titles shown in the dialog
        final List<Reel> shownReels = new ArrayList<>();
        // Inside a ReelFragment, reels are hidden by name, so every reel titled like the current
        // one is hidden, not just the current reel.
        if (this instanceof ReelFragment) {
            String currentReelTitle = ((ReelFragment) this).getReelTitle();
            List<String> reelTitlesList = new ArrayList<>();
            for (int i = 0; i < reels.size(); i++) {
                String reelTitle = reels.get(i).name;
                if (!TextUtils.equals(reelTitle, currentReelTitle)) {
                    reelTitlesList.add(reelTitle);
                    // shownReels stays parallel to reelTitles so the dialog index maps back to a
                    // reel. With reels A, B, C and current B, titles are [A, C] and choosing index
                    // 1 picks C.
                    shownReels.add(reels.get(i));
                }
            }
            reelTitles = reelTitlesList.toArray(new String[reelTitlesList.size()]);
        } else {
            for (int i = 0; i < reels.size(); i++) {
                reelTitles[i] = reels.get(i).name;
            }
            shownReels.addAll(reels);
        }

        // The positive button is labelled cancel and only dismisses; the neutral button leads to
        // creating a reel.
        new MaterialDialog.Builder(mActivity)
                .title(R.string.add_to_reel)
                .items(reelTitles)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which,
                            CharSequence text) {
                        addPlaysToReel(shownReels.get(which));
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        OnCreateNewReel();
                    }
                })
                .positiveText(R.string.action_cancel)
                .neutralText(R.string.create_new_reel)
                .show();
    }

    private void addPlaysToReel(final Reel reel) {
        // The request carries the target reel and the ids of the selected plays.
        ReelPlayRequest request = new ReelPlayRequest(reel, mSelectedPlays);

        ReelsAPI.putReel(reel.id, request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On failure it shows an alert snackbar and leaves selection mode, which also
                // clears the selection.
                if (!response.isSuccessful()) {
                    Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.added_to_reel_fail, Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.alert(snackbar).show();
                    bulkSelect(false, bulkSelectType);
                    return;
                }
                for (Integer playId : mSelectedPlays) {
                    // Mirrors the server change locally by appending each added id, as a string,
                    // to the reel's play list.
                    reel.plays.add(String.valueOf(playId));
                }
                Map<String, Object> properties = new HashMap<>();
                properties.put("Reel Name", reel.name);
                properties.put("Number of Clips Added", mSelectedPlays.size());
                KOIAnalytics.getInstance().trackMap("Clip Added to Reel", properties);
                BusProvider busProvider = new BusProvider();
                // The event is posted before bulkSelect(false) because getUpdatedPlayIds and
                // makeSuccessfulSnackbar both read mSelectedPlays, which bulkSelect then clears.
                busProvider.get().post(new ReelUpdateEvent(reel.id, getUpdatedPlayIds(reel.id)));
                makeSuccessfulSnackbar(reel);
                bulkSelect(false, bulkSelectType);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.added_to_reel_fail, Snackbar.LENGTH_SHORT);
                ColoredSnackbar.alert(snackbar).show();
                bulkSelect(false, bulkSelectType);
            }
        });
    }

    /**
     * Finds the cached reel with this id and parses its plays to ints, throwing
     * NumberFormatException on non-numeric entries. It then appends the selected ids. If no reel
     * matches, the result is just the selected ids. The cache is cleared, so a second call returns
     * null, as does any call without a cache.
     */
    private List<Integer> getUpdatedPlayIds(Integer reelId) {
        if (loadedReelsToAddPlayTo != null) {
            List<Integer> list = new ArrayList<>();
            for (Reel reel : loadedReelsToAddPlayTo) {
                if (reel.id != null && reel.id.equals(reelId) && reel.plays != null) {
                    for (String play : reel.plays) {
                        list.add(Integer.parseInt(play));
                    }
                    break;
                }
            }
            loadedReelsToAddPlayTo = null;
            list.addAll(mSelectedPlays);
            return list;
        }
        return null;
    }

    private void OnCreateNewReel() {
        // Reel names are capped at 30 characters and empty input is not accepted.
        new MaterialDialog.Builder(mActivity)
                .title(R.string.create_new_reel)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputMaxLength(30)
                .positiveText(R.string.action_create)
                .input(R.string.hint_new_reel, 0,
                        false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog,
                                    CharSequence input) {
                                String reelTitle = input.toString().trim();

                                // A name that is blank after trimming is ignored without any
                                // message.
                                if (!TextUtils.isEmpty(reelTitle)) {
                                    createNewReelForPlay(reelTitle);
                                }
                            }
                        })
                .show();
    }

    private void createNewReelForPlay(String reelTitle) {

        User currentUser = User.getCurrentUser();
        // Builds the new reel from the title, the user's id and the current role's team id.
        ReelRequest request = new ReelRequest(reelTitle,
                String.valueOf(currentUser.id), String.valueOf(currentUser.currentRole.teamId), "0");
        ReelsAPI.postReel(request).enqueue(new Callback<Reel>() {
            @Override
            public void onResponse(Call<Reel> call, Response<Reel> response) {
                Reel reel = response.body();
                if (!response.isSuccessful() || reel == null) {
                    KOIToastUtils.toast(mActivity, R.string.added_to_reel_fail);
                    return;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                // Sets updatedAt locally to today as an abbreviated month, two-digit day and
                // four-digit year in the default locale, for display before the server list is
                // reloaded.
                reel.updatedAt = sdf.format(new Date());
                addPlayToReel(reel);
            }

            @Override
            public void onFailure(Call<Reel> call, Throwable t) {
                KOIToastUtils.toast(mActivity, R.string.added_to_reel_fail);
            }
        });
    }

    private void makeSuccessfulSnackbar(final Reel reel) {
        // The plural is chosen by the selection size, so this must run before the selection is
        // cleared.
        String successMessage =  getResources().getQuantityString(R.plurals.added_to_reel_success, mSelectedPlays.size());
        Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), successMessage, Snackbar.LENGTH_LONG);

        // Set the action text color to white.
        snackbar.setActionTextColor(KOIResourceUtils.getColor(R.color.white));
        snackbar.setAction(KOIResourceUtils.getString(R.string.view_reel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action opens the reel the plays were added to.
                ReelActivity.callMe(getActivity(), reel, true);
            }
        });
        ColoredSnackbar.info(snackbar).show();
    }

    /**
     * Adds the selected plays to a newly created reel.
     */
    private void addPlayToReel(final Reel reel) {
        int reelId = reel.id;
        // Unlike addPlaysToReel, the request carries only the play ids.
        ReelPlayRequest request = new ReelPlayRequest(mSelectedPlays);

        ReelsAPI.putReel(reelId, request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On failure selection mode stays on, so the same plays remain selected.
                if (!response.isSuccessful()) {
                    Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.added_to_reel_fail, Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.alert(snackbar).show();
                    return;
                }
                for (Integer playId : mSelectedPlays) {
                    reel.plays.add(String.valueOf(playId));
                }
                Map<String, Object> properties = new HashMap<>();
                properties.put("Reel Name", reel.name);
                properties.put("Number of Clips Added", mSelectedPlays.size());
                KOIAnalytics.getInstance().trackMap("Clip Added to Reel", properties);
                makeSuccessfulSnackbar(reel);
                bulkSelect(false, bulkSelectType);
                BusProvider busProvider = new BusProvider();
                // Posts a list-level update instead of a single-reel update, since a new reel was
                // created.
                busProvider.get().post(new ReelListUpdateEvent());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.added_to_reel_fail, Snackbar.LENGTH_SHORT);
                ColoredSnackbar.alert(snackbar).show();
            }
        });
    }

    /**
     * Hook for subclasses; the perform button passes null.
     */
    protected void addCustomTags(List<CustomTag> selectedCustomTags) {
        //no-op
    }

    protected void addCurrentPlayToReel() {
        // Replaces any selection with only the current play, then reuses the bulk add-to-reel
        // flow. currentPlayIndex must not be -1 here.
        mSelectedPlays.clear();
        mSelectedPlays.add(mPlays.get(currentPlayIndex).id);
        loadReelsToAddPlays();
    }

    //Mode for bulk selecting plays
    protected boolean isSelectionMode;
    private BulkSelectType bulkSelectType;
    /**
     * Stores the action type for the perform button. Leaving the mode clears the selection, the
     * count text and the select-all label.
     */
    protected void bulkSelect(boolean isSelect, BulkSelectType bulkSelectType) {

        isSelectionMode = isSelect;
        this.bulkSelectType = bulkSelectType;
        if (!isSelect) {
            mSelectedPlays.clear();
            mSelectionCountView.setText("");
            mSelectAllButton.setText(R.string.action_select_all);
        }

        // If a group is expanded, it is collapsed first and the mode change is applied 100 ms
        // later; otherwise the change is applied at once.
        if (openPlayIndex != -1 && mListView.isGroupExpanded(openPlayIndex)) {
            mListView.collapseGroup(openPlayIndex);
            openPlayIndex = -1;
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performBulkSelection(isSelect);
                }
            }, 100);
        } else {
            performBulkSelection(isSelect);
        }
    }

    private void performBulkSelection(boolean isSelect) {
        // Labels the perform button from the stored type, tells the host about the mode change and
        // redraws the list.
        mPerformButton.setText(bulkSelectType.stringRes);
        mSelectionPaddingView.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        mCallbacks.onBulkSelection(isSelect);
        mListView.invalidate();
    }

    /**
     * Selecting fills the selection with every play id and enables the perform button in white.
     * Deselecting empties the selection, removes the button's listener and greys the button.
     */
    private void selectAll(boolean isSelect) {
        mSelectedPlays.clear();
        mPerformButton.setOnClickListener(isSelect ? this : null);
        mPerformButton.setTextColor(KOIResourceUtils.getColor(isSelect ? R.color.white : R.color.dark_gray));
        if (isSelect) {
            for (Play play : mPlays) {
                mSelectedPlays.add(play.id);
            }
        }
        //call this to ensure animation
        mSelectionPaddingView.setVisibility(View.GONE);
        mListView.invalidate();
        mSelectionPaddingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectionPaddingView.setVisibility(View.VISIBLE);
                int count = mSelectedPlays.size();
                // A count of 0 shows nothing, landscape shows the bare number and portrait shows
                // the formatted string; for example, 12 plays in landscape show "12".
                mSelectionCountView.setText(count == 0 ? "" : !isPortrait() ? String.valueOf(count) : getString(R.string.selection_count, count));
                mSelectAllButton.setText(isSelect ? R.string.action_deselect_all : R.string.action_select_all);
            }
        }, 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            bulkSelect(false, bulkSelectType);
            mPerformButton.setTextColor(KOIResourceUtils.getColor(R.color.dark_gray));
        }
        else if (id == R.id.select_all) {
            // Acts as a toggle decided by counts: with 3 of 10 plays selected everything is
            // selected, and with 10 of 10 everything is cleared.
            selectAll((mSelectedPlays.size() != mPlays.size()));
        }
        else if (id == R.id.perform) {
            // This branch runs only while selectAll(true) has set the perform button's listener.
            switch (bulkSelectType) {
                case ADD_TO_REELS:
                    loadReelsToAddPlays();
                    break;
                case CUSTOM_TAG:
                    addCustomTags(null);
                    break;
            }
        }
    }

    public boolean isSelectionMode() {
        return isSelectionMode;
    }

    /**
     * Returns true when back was consumed by leaving selection mode, so the caller can skip its
     * default handling.
     */
    public boolean onBackPressed() {
        boolean bActivityStateChanged = false;
        if (isSelectionMode) {
            bulkSelect(false, bulkSelectType);
            bActivityStateChanged = true;
        }
        return bActivityStateChanged;
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void openEldavexSharing(Shares shares, boolean bBreakdownShared) {
        Bundle extras = new Bundle();
        // The flag goes in the argument bundle and the shares through a setter; the tag names the
        // dialog in the fragment manager.
        extras.putBoolean(EldavexSharingFragment.EXTRA_BREAKDOWN_SHARED, bBreakdownShared);
        FragmentManager fm = getFragmentManager();
        EldavexSharingFragment dialogFragment = new EldavexSharingFragment ();
        dialogFragment.setArguments(extras);
        dialogFragment.setShares(shares);
        dialogFragment.show(fm, "EldavexSharingFragment");

    }

    @Override
    public void openTeamSharing(Shares shares) {
        FragmentManager fm = getFragmentManager();
        TeamSharingFragment dialogFragment = new TeamSharingFragment ();
        dialogFragment.setShares(shares);
        dialogFragment.show(fm, "TeamSharingFragment");
    }

    public void showWSCButton() {
        // Reveals the header's highlight section and wires its button.
        ButterKnife.findById(mListHeaderView, R.id.wsc_highlight).setVisibility(View.VISIBLE);
        View wscButton = ButterKnife.findById(mListHeaderView, R.id.wsc_highlight_button);
        wscButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException if the host is not an AbsBasePlayActivity.
                AbsBasePlayActivity activity = (AbsBasePlayActivity) mActivity;
                activity.orderHighlight();
            }
        });
    }

    /**
     * Run from onAttach when set, and cleared in onDetach.
     */
    protected interface UpdateViewListener{
        void onUpdateView();
    }

}
