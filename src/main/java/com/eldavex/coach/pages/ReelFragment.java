/*
 * Shows a reel's plays as an expandable list, with each group a play and its events as children,
 * and lets the user reorder the plays in a separate drag-and-drop list whose new order is sent to
 * the server. preparePlaylist must run first. It sets mReel, mPlayManager, mPlays and a fresh
 * mPlayIndexMap, then runs updateView either at once or after the fragment is attached.
 * performReorder builds a DynamicListAdapter over mPlays and shows the drag list. performDone or
 * Back confirms, then updateRemoteReel saves, and on success re-sorts the expandable adapter and
 * mPlays to match. Both adapters write 1-based positions into the shared mPlayIndexMap, which the
 * group rows show as numbers.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.managers.PlayManager;
import com.eldavex.network.apis.ReelsAPI;
import com.eldavex.network.models.Event;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.ReelPlayRequest;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.ReelPlaysUpdateEvent;
import com.eldavex.utils.events.ReelUpdateEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.widgets.AnimatedExpandableListView;
import com.eldavex.widgets.ColoredSnackbar;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.util.Swappable;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on state inherited from AbsBasePlayFragment, such as mListView, mListHeaderView, mPlays,
 * mPlayIndexMap, currentPlayIndex and openPlayIndex, which the methods and inner adapters below
 * read and rewrite.
 */
public class ReelFragment extends AbsBasePlayFragment {

	private static final String TAG = KOILogUtils.makeLogTag(ReelFragment.class);
    /**
     * Initial delay of the alpha-in animation that the drag list's rows appear with.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;


    /**
     * The host activity must implement this, because performReorder and hideDynamicListView cast
     * mActivity to it to toggle the Done state.
     */
    public interface OnReorderListener {
        void onToggleDone(boolean shouldShow);
        void onReordered();
    }

    /**
     * Set by preparePlaylist. Its plays list of string ids fixes the display order, and it is
     * replaced with the saved order after a successful update.
     */
    private Reel mReel;

    private PlayEventExpandableListAdapter mAdapter;
    /**
     * Built anew by each performReorder, so its reordered flag starts false for every reorder
     * session.
     */
    private DynamicListAdapter mDynamicListAdapter;
    /**
     * Created in a positive dialog callback just before updateRemoteReel, and dismissed on both
     * the success path and the failure path.
     */
    private MaterialDialog updatingDialog;

    private DynamicListView mDynamicListView;

    /**
     * Done button in the list header. It is hidden until performReorder and routes through onClick
     * to performDone.
     */
    private View doneView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  super.onCreateView(inflater, container, savedInstanceState);
        mDynamicListView = ButterKnife.findById(root, R.id.edit_collection_view);
        // mListHeaderView must already be inflated by super.onCreateView. The null check covers
        // header layouts that have no Done view.
        doneView = ButterKnife.findById(mListHeaderView, R.id.done);
        if (doneView != null) {
            doneView.setVisibility(View.GONE);
            doneView.setOnClickListener(this);
        }
        return root;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.f_reel;
    }

    @Override
    protected int getHeaderViewRes() {
        return R.layout.r_reel_header;
    }

    /**
     * Sets up the reel and its plays before any view work. It needs the full plays list so that
     * the reel's ids can be resolved to Play objects. updateView touches views, so it runs
     * immediately only when the fragment is added, and otherwise is deferred to
     * mUpdateViewListener.
     */
    public void preparePlaylist(Reel reel, List<Play> plays, PlayManager playManager) {
        mReel = reel;
        mPlayManager = playManager;

        // Keyed by play id. If two plays share an id, the later one in the list wins.
        SparseArray<Play> playsById = new SparseArray<Play>();
        for (Play play : plays) {
            playsById.put(play.id, play);
        }
        List<Play> playsForReel = getPlaysForReel(playsById);
        mPlays = mPlayManager.getProcessedPlays(playsForReel);
        mPlayIndexMap = new SparseArray<Integer>();

        if (isAdded()) {
            updateView();
        }
        else {
            mUpdateViewListener = new UpdateViewListener() {
                @Override
                public void onUpdateView() {
                    updateView();
                }
            };
        }
    }

    /**
     * Resolves the reel's string ids in their stored order. For example, reel plays ["7","3"] give
     * [play 7, play 3]. A null mReel gives an empty list, and a non-numeric id makes
     * Integer.parseInt throw NumberFormatException.
     */
    private List<Play> getPlaysForReel(SparseArray<Play> playsById) {
        List<Play> plays = new ArrayList<>();
        if (mReel != null) {
            for (String s : mReel.plays) {
                int playIdInt = Integer.parseInt(s);
                Play play = playsById.get(playIdInt);
                plays.add(play);
            }
        }
        return plays;
    }

    /**
     * Resets currentPlayIndex and openPlayIndex to -1, meaning no play is selected or open. It
     * then builds a new expandable adapter so that the rows reflect the current mPlays, and
     * reports the plays to mCallbacks.
     */
    private void updateView() {
        currentPlayIndex = -1;
        openPlayIndex = -1;
        initList();

        mAdapter = new PlayEventExpandableListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        // Returning true consumes the group click, so ExpandableListView never expands a group by
        // itself. Expansion happens only through the row's toggle button. A click only selects the
        // play, and it notifies mCallbacks only when the position differs from the current one.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                KOILogUtils.LOGD(TAG, "onGroupClick() at " + groupPosition);
                // close the previously opened one
                mListView.collapseGroup(openPlayIndex);
                mListView.smoothScrollToPositionFromTop(groupPosition + 1);
                int playId = mAdapter.getGroup(groupPosition).playId;
                if (currentPlayIndex != groupPosition) {
                    currentPlayIndex = groupPosition;
                    mCallbacks.onPlayEventSelected(groupPosition, playId, -1);
                    // Redraws the rows so that getGroupView, which compares each position with
                    // currentPlayIndex, moves the highlight colour to the new selection.
                    mListView.invalidateViews();
                }
                return true;
            }
        });

        mLoadingView.setVisibility(View.GONE);
        // The reload animation plays only on the first updateView. Later rebuilds reuse the flag
        // and skip it.
        if (!isListInitialized) {
            animateReload();
            isListInitialized = true;
        }
        mCallbacks.onInitialized(mPlays);
    }

    /**
     * Builds the header from mReel, so preparePlaylist must have run. The creator is the "you"
     * string for the current user, or else the related user's full name. If that user is not
     * found, the creator stays empty in the "created by" text.
     */
    @Override
    protected void setHeader() {
        TextView dateCreator = ButterKnife.findById(mListHeaderView, R.id.date_creator);
        TextView title = ButterKnife.findById(mListHeaderView, R.id.title);
        String creator = "";
        if (User.getCurrentUser().id.equals(mReel.uploaderUserId)) {
            creator = getString(R.string.uploader_you);
        }
        else {
            User user = User.getRelatedUser(mReel.uploaderUserId);
            if (user != null) {
                creator = user.getFullName(true);
            }
        }
        String createdDate = KOIDateUtils.convertDate(mReel.updatedAt);
        String desc = getString(R.string.created_by_on, creator, createdDate);
        title.setTypeface(mBoldTypeFace);
        title.setText(mReel.name);
        dateCreator.setTypeface(mMediumTypeFace);
        dateCreator.setText(desc);
    }

    /**
     * Sends the given play-id order to the server. An unsuccessful HTTP status is routed to
     * onFailure with a null throwable, so both kinds of failure share one alert. When isReordered
     * is true, mDynamicListAdapter must exist, because the success path reads its order.
     */
    private void updateRemoteReel(final List<Integer> plays, final boolean isReordered) {
        ReelPlayRequest request = new ReelPlayRequest(plays);
        ReelsAPI.putReel(mReel.id, request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                // save locally
                mReel.plays = KOIUtils.intList2StrList(plays);
                BusProvider busProvider = new BusProvider();
                busProvider.get().post(new ReelUpdateEvent(mReel.id, plays));

                if (isReordered) {
                    // The expandable adapter and mPlays are both re-sorted to the drag-list order,
                    // because getGroupView reads mPlays by group position and the two lists must
                    // stay aligned.
                    List<Integer> sortedPlayIds = mDynamicListAdapter.getPlays();
                    mAdapter.sortItems(sortedPlayIds);
                    mAdapter.notifyDataSetChanged();
                    // Maps id to Play so that mPlays can be rebuilt in the new order. For example,
                    // mPlays with ids [1,2,3] and an order of [3,1,2] become [play 3, play 1, play
                    // 2].
                    Map<Integer, Play> playMap = new HashMap<>();
                    for (Play play : mPlays) {
                        playMap.put(play.id, play);
                    }
                    List<Play> sortedPlays = new ArrayList<>(mPlays.size());
                    for (int i : sortedPlayIds) {
                        Play play = playMap.get(i);
                        sortedPlays.add(play);
                    }
                    mPlays = sortedPlays;
                    // The drag list closes only after a successful save. On failure it stays open
                    // with the user's order, so Done can be tried again.
                    hideDynamicListView();
                }
                updatingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.reel_update_success, Snackbar.LENGTH_SHORT);
                ColoredSnackbar.confirm(snackbar).show();
                Bus eventBus = new BusProvider().get();
                eventBus.post(new ReelPlaysUpdateEvent(plays));
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Nothing local changes here: mReel, mPlays and both adapters keep their previous
                // order.
                updatingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.plays_reorder_fail, Snackbar.LENGTH_SHORT);
                ColoredSnackbar.alert(snackbar).show();
            }
        });
    }

	@Override
	public void onClick(View v) {
		// The header's Done button goes to performDone, and every other click is left to the base
		// fragment.
		switch (v.getId()) {

		case R.id.done:
            performDone();
			break;
		
		default:
			super.onClick(v);
			break;
		}
	}

    /**
     * Shows the drag list over a fresh adapter built from the current mPlays, and tells the host
     * activity to show its Done state.
     */
    public void performReorder() {
        createDynamicListView();

        doneView.setVisibility(View.VISIBLE);
        mDynamicListView.setVisibility(View.VISIBLE);
        ((OnReorderListener)mActivity).onToggleDone(true);
    }

    public void performDone() {
        // A swap made during this session triggers the confirmation, even if later swaps restore
        // the original order, because the flag is never cleared. If the user cancels, the drag
        // list stays open. If no swap was made, the list simply closes without a request.
        if (mDynamicListAdapter.isReorderd()) {
            new MaterialDialog.Builder(mActivity)
                    .content(R.string.reel_reorder_confirmation)
                    .positiveText(R.string.action_yes)
                    .negativeText(R.string.action_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            updatingDialog = new MaterialDialog.Builder(mActivity)
                                    .content(R.string.progress_updating)
                                    .progress(true, 0)
                                    .progressIndeterminateStyle(false)
                                    .cancelable(false)
                                    .show();
                            updateRemoteReel(mDynamicListAdapter.getPlays(), true);
                        }
                    })
                    .show();
        }
        else {
            hideDynamicListView();
        }
    }

    /**
     * Changes only the header text. mReel.name is left as it was, so getReelTitle still returns
     * the stored name.
     */
    public void updateTitle(String newTitle) {
        TextView reelTitleView = ButterKnife.findById(mListHeaderView, R.id.title);
        reelTitleView.setText(newTitle);
    }

    public String getReelTitle() {
        return mReel.name;
    }

    /**
     * Adds mListHeaderView as a header of the drag list so that the Done button shows above it.
     * hideDynamicListView removes it again, which keeps each add paired with one remove across
     * reorder sessions. Rows can be dragged by their touch handle or by a long press. The move
     * listener only shows a debug toast, because the order itself is tracked by the adapter's
     * swapItems.
     */
    private void createDynamicListView() {
        mDynamicListAdapter = new DynamicListAdapter(mActivity);
        mDynamicListView.addHeaderView(mListHeaderView);
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(mDynamicListAdapter);
        // The animation adapter must be given the list view before getViewAnimator is used to set
        // the delay.
        animAdapter.setAbsListView(mDynamicListView);
        assert animAdapter.getViewAnimator() != null;
        animAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
        mDynamicListView.setAdapter(animAdapter);
        mDynamicListView.enableDragAndDrop();
        mDynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.list_row_draganddrop_touchview));
        mDynamicListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                if (Config.DEBUGGABLE) {
                    KOIToastUtils.toast(mActivity, "from " + originalPosition + " to " + newPosition);
                }
            }
        });
        mDynamicListView.setOnItemLongClickListener(new DynamicOnItemLongClickListener(mDynamicListView));
    }

    /**
     * Runs both after a successful save and when Done or Back closes the list without changes, so
     * the host's onReordered is called in both cases.
     */
    private void hideDynamicListView() {
        mDynamicListView.removeHeaderView(mListHeaderView);
        doneView.setVisibility(View.GONE);
        ((OnReorderListener)mActivity).onToggleDone(false);
        if (mActivity instanceof OnReorderListener) {
            ((OnReorderListener) mActivity).onReordered();
        }
        mDynamicListView.setVisibility(View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        if (mDynamicListView.getVisibility() == View.VISIBLE) {
            if (mDynamicListAdapter.isReorderd()) {
                new MaterialDialog.Builder(mActivity)
                        .content(R.string.reel_reorder_confirmation)
                        .positiveText(R.string.action_yes)
                        .negativeText(R.string.action_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                updatingDialog = new MaterialDialog.Builder(mActivity)
                                        .content(R.string.progress_updating)
                                        .progress(true, 0)
                                        .progressIndeterminateStyle(false)
                                        .cancelable(false)
                                        .show();
                                updateRemoteReel(mDynamicListAdapter.getPlays(), true);
                            }
                        })
                        .show();
            }
            else {
                hideDynamicListView();

            }
        }
        else {
            result = super.onBackPressed();
        }

        return result;
    }

    @Override
    protected void share() {
        mSharingManager.shareReelFirst(mReel);
    }

    /**
     * Starts a drag on long press. The AdapterView position counts header views, so their number
     * is subtracted to get the adapter position. For example, with one header, a press at position
     * 3 drags item 2. Returning true consumes the long press.
     */
    private static class DynamicOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;

        DynamicOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (mListView != null) {
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            return true;
        }
    }

    /**
     * Backs the drag list with one GroupItem per play in mPlays order. DynamicListView reorders it
     * through Swappable.swapItems, and the first swap marks the session as reordered.
     */
    private class DynamicListAdapter extends BaseAdapter implements Swappable {

        private LayoutInflater inflater;
        private List<GroupItem> items;
        private boolean isReorderd;

        public DynamicListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<GroupItem>(mPlays.size());
            // Renumbers mPlayIndexMap from 1 in mPlays order, giving the same numbers as the
            // expandable adapter as long as mPlays has not changed.
            int playIndex = 1;
            for (Play play : mPlays) {
                mPlayIndexMap.put(play.id, playIndex++);
                GroupItem playItem = new GroupItem();
                playItem.playId = play.id;
                playItem.playTitle = play.summaryScript;
                // Here the detail line is the possession team name. The expandable list instead
                // shows the game's date and teams.
                playItem.playDetail = play.possessionTeamName;
                playItem.events = new ArrayList<>();
                for (Event e : play.events) {
                    playItem.events.add(new Pair(e.id, mPlayManager.getUserScript(e)));
                }
                items.add(playItem);
            }
        }

        /**
         * The current dragged order as play ids. It is used both as the request body and as the
         * sort order after the save.
         */
        public List<Integer> getPlays() {
            List<Integer> playIds = new ArrayList<Integer>(items.size());
            for (GroupItem p : items) {
                playIds.add(p.playId);
            }
            return playIds;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the GroupItem object rather than its position, so it moves with
            // the row through swaps, as hasStableIds promises.
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Conservative view recycling
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.list_row_dynamiclistview, parent, false);

            }
            GroupItem play = (GroupItem) getItem(position);
            TextView playTitleView = ButterKnife.findById(view, R.id.play_title);
            playTitleView.setTypeface(mBoldTypeFace);
            playTitleView.setText(play.playTitle);
            TextView playDetailView = ButterKnife.findById(view, R.id.play_detail);
            playDetailView.setText(play.playDetail);
            return view;
        }

        @Override
        public void swapItems(final int positionOne, final int positionTwo) {
            isReorderd = true;
            final GroupItem firstItem = items.set(positionOne, (GroupItem) getItem(positionTwo));
            notifyDataSetChanged();
            items.set(positionTwo, firstItem);
        }

        public boolean isReorderd() {
            return isReorderd;
        }

    }

    /**
     * One group per play and one child per event, with each child a Pair of the event id and its
     * user script. Editing permission for the current user is read once, when the adapter is
     * built.
     */
    private class PlayEventExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;
        private List<GroupItem> items;

        private boolean isReelEditable;

        public PlayEventExpandableListAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            isReelEditable = mReel.hasPermissionsForOption(
                    Permissioned.KOIPermissionOption.KOIPermissionOptionEditing.optionValue, User.getCurrentUser());

            updateDataSet();
        }

        /**
         * Reorders the groups to match an id list and renumbers mPlayIndexMap from 1 in that
         * order. For example, the order [3,1,2] maps play 3 to 1, play 1 to 2 and play 2 to 3.
         */
        public void sortItems(List<Integer> sortOrder) {
            Map<Integer, GroupItem> itemMap = new HashMap<>();
            for (GroupItem item : items) {
                itemMap.put(item.playId, item);
            }
            List<GroupItem> sortedItems = new ArrayList<GroupItem>(items.size());
            int newIndex = 1;
            for (int i : sortOrder) {
                GroupItem item = itemMap.get(i);
                mPlayIndexMap.put(item.playId, newIndex++);
                sortedItems.add(item);
            }
            items = sortedItems;
        }

        /**
         * Rebuilds the groups from mPlays and renumbers mPlayIndexMap from 1. A play whose game or
         * teams mPlayManager does not know (their request failed) gets no detail line.
         */
        public void updateDataSet() {
            items = new ArrayList<GroupItem>(mPlays.size());
            int playIndex = 1;
            for (Play play : mPlays) {
                mPlayIndexMap.put(play.id, playIndex++);
                GroupItem playItem = new GroupItem();
                playItem.playId = play.id;
                playItem.playTitle = play.summaryScript;
                Game game = mPlayManager.getGame(String.valueOf(play.gameId));
                Team team = game != null ? mPlayManager.getTeam(String.valueOf(game.teamId)) : null;
                Team opponentTeam = game != null ? mPlayManager.getTeam(String.valueOf(game.opposingTeamId)) : null;
                // The detail reads "date - away vs. home". In a home game the opponent is the away
                // side, so with team "Lions" and opponent "Bears" it shows "date - Bears vs.
                // Lions".
                if (team != null && opponentTeam != null) {
                    String datePlayed = KOIDateUtils.convertDate(game.datePlayed);
                    String awayTeamName = game.isHomeGame ? opponentTeam.name : team.name;
                    String homeTeamName = game.isHomeGame ? team.name : opponentTeam.name;
                    playItem.playDetail = String.format("%s - %s vs. %s", datePlayed, awayTeamName, homeTeamName);
                }
                playItem.events = new ArrayList<>();
                for (Event e : play.events) {
                    playItem.events.add(new Pair(e.id, mPlayManager.getUserScript(e)));
                }
                // The telestration ids are fetched again for each play. A null result leaves
                // hasTelestrations unset for that play.
                List<Integer> playIdsWithTelestrations = getPlayIdsWithTelestrations(mReel.telestrations);
                if (playIdsWithTelestrations != null) {
                    playItem.hasTelestrations = playIdsWithTelestrations.contains(play.id);
                }
                items.add(playItem);
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public Pair getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).events.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

            final Pair event = getChild(groupPosition, childPosition);

            ChildHolder holder;
            // Holder pattern: the views found on first inflation are kept in the tag and reused
            // when the row is recycled.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.r_event, parent, false);
                convertView.setBackgroundColor(KOIResourceUtils.getColor(R.color.light_gray));
                holder.eventTitleView = ButterKnife.findById(convertView, R.id.event_title);
                holder.eventIcon = ButterKnife.findById(convertView, R.id.event_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // Only the script half of the Pair is shown. The event id is not used by this view.
            holder.eventTitleView.setText((String) event.second);

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).events.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            final GroupItem item = getGroup(groupPosition);

            // Reads the Play by group position, which requires mPlays to be in the same order as
            // items. updateRemoteReel keeps them aligned by sorting both.
            final Play play = mPlays.get(groupPosition);
            boolean isPlayShareable = play.hasPermissionsForOption(
                    Permissioned.KOIPermissionOption.KOIPermissionOptionSharing.optionValue, User.getCurrentUser());

            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.r_play, parent, false);
                holder.playTitleView = ButterKnife.findById(convertView, R.id.play_title);
                holder.playDetailView = ButterKnife.findById(convertView, R.id.play_detail);
                holder.toggle = ButterKnife.findById(convertView, R.id.toggle);
                holder.telestrationIndicator = ButterKnife.findById(convertView, R.id.telestration_ind);
                holder.checkbox = ButterKnife.findById(convertView, R.id.checkbox);
                convertView.setTag(item.playId);
                holder.toggle.setTag(item.playId);
                // This replaces the play-id tag set just above, so the view's tag ends up as the
                // holder that the else branch reads back.
                convertView.setTag(holder);
            }
            else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.playTitleView.setTypeface(mBoldTypeFace);
            // Shows the 1-based position from mPlayIndexMap before the title, for example "2  -
            // summary". The selected row is drawn in the theme colour.
            holder.playTitleView.setText(String.format("%d  -  %s", mPlayIndexMap.get(item.playId), item.playTitle));
            holder.playTitleView.setTextColor(KOIResourceUtils.getColor(currentPlayIndex == groupPosition ? R.color.theme_primary : R.color.body_text_1));
            holder.playDetailView.setText(item.playDetail);
            holder.playDetailView.setTextColor(KOIResourceUtils.getColor(currentPlayIndex == groupPosition ? R.color.theme_primary : R.color.body_text_1));

            holder.toggle.setVisibility(isReelEditable || isPlayShareable ? View.VISIBLE : View.GONE);

            holder.toggle.setImageResource(
                    isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
            final GroupHolder holder1 = holder;
            // isExpanded is captured when the row is bound, and it decides whether a tap collapses
            // or expands. Expanding first collapses the previously open group, so at most one
            // group is open through this toggle, and it records the new openPlayIndex.
            holder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KOILogUtils.LOGD(TAG, "toggle clicked at " + groupPosition);
                    // adjust ui
                    if (isExpanded) {
                        holder1.toggle.setImageResource(R.drawable.ic_expand_more);
                        mListView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        holder1.toggle.setImageResource(R.drawable.ic_expand_less);
                        mListView.smoothScrollToPositionFromTop(groupPosition + 1);
                        if (openPlayIndex >= 0) {
                            mListView.collapseGroup(openPlayIndex);
                        }
                        mListView.expandGroupWithAnimation(groupPosition);
                        openPlayIndex = groupPosition;
                    }
                }
            });

            holder.telestrationIndicator.setVisibility(item.hasTelestrations ? View.VISIBLE : View.INVISIBLE);
            holder.checkbox.setVisibility(isSelectionMode ? View.VISIBLE : View.INVISIBLE);
            // The old listener is cleared before setChecked, so that restoring a recycled row's
            // state does not run a listener and change mSelectedPlays.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(mSelectedPlays.contains(item.playId));
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the selection set and its controls in sync. The count shows as a bare
                    // number in landscape and as a formatted string in portrait, and is blank at
                    // zero. The perform button only responds when at least one play is selected.
                    if (isChecked) {
                        mSelectedPlays.add(item.playId);
                    }
                    else {
                        // The cast makes this remove(Object), which removes by value, rather than
                        // remove(int), which would remove by index.
                        mSelectedPlays.remove((Integer)item.playId);
                    }
                    int count = mSelectedPlays.size();
                    mSelectionCountView.setText(count == 0 ? "" : (!isPortrait() ? String.valueOf(count) : getString(R.string.selection_count, count)));
                    mPerformButton.setOnClickListener(count == 0 ? null : ReelFragment.this);
                    mPerformButton.setTextColor(KOIResourceUtils.getColor(count == 0 ? R.color.dark_gray : R.color.white));
                    mSelectAllButton.setText(mSelectedPlays.size() == mPlays.size() ? R.string.action_deselect_all : R.string.action_select_all);
                }
            });

            // This last assignment decides the toggle's visibility: it is hidden in selection mode
            // and shown otherwise.
            holder.toggle.setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }

        /**
         * Returns the ids of mPlays in order, without the given id. For example, [4,9,2] with 9
         * becomes [4,2]. Only the first occurrence is removed, because remove is given an Integer
         * object and so removes by value.
         */
        private List<Integer> getUpdatedPlayIds(int playId) {
            List<Integer> updatedPlayIds = new ArrayList<>();
            for (Play play : mPlays) {
                updatedPlayIds.add(play.id);
            }
            updatedPlayIds.remove(new Integer(playId));
            return updatedPlayIds;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
	
}
