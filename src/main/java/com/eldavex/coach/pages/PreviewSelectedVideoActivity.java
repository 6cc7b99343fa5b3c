/*
 * Shows a list of videos picked elsewhere, plays one at a time through an ExoPlayer-based Player,
 * and lets the user reorder or delete entries before handing the list back. callMe passes the list
 * in under "extra_media_selected". onCreate sorts it newest first, makes index 0 the playing item,
 * and builds the controller, the layout and the drag-and-drop list. Players are created only in
 * preparePlayer, which is reached from onAudioCapabilitiesChanged and from playNewVideo.
 * onStateChanged attaches the controller once the player reports ready. The activity and its list
 * adapter share mMediaSelectedList, mPositionSelected, mContentUri and mIsPrepared, and the edited
 * list goes back through setResult under the same key.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.util.Util;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.player.EventLogger;
import com.eldavex.player.ExtractorRendererBuilder;
import com.eldavex.player.Player;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.widgets.DynamicListRelativeLayout;
import com.eldavex.widgets.TelestrationLayout;
import com.eldavex.widgets.TelestrationView;
import com.eldavex.widgets.VideoControllerView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.util.Swappable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.FragmentHost;
import vn.tungdx.mediapicker.imageloader.MediaImageLoader;
import vn.tungdx.mediapicker.imageloader.MediaImageLoaderImpl;
import vn.tungdx.mediapicker.utils.MediaUtils;
import vn.tungdx.mediapicker.utils.Utils;

public class PreviewSelectedVideoActivity extends AbsBaseActivity implements
        SurfaceHolder.Callback, Player.Listener, AudioCapabilitiesReceiver.Listener, View.OnClickListener,
        FragmentHost, VideoControllerView.VideoControllerListener, VideoControllerView.OnTelestrationListener {
    private static final String TAG = KOILogUtils.makeLogTag(PreviewSelectedVideoActivity.class);

    /**
     * Passed to Util.getUserAgent when the renderer builder is made, so it becomes part of the
     * user agent string.
     */
    private static final String PLAYER_NAME = "ExoPlayer";

    @Bind(R.id.status)
    public TextView mStatusView;
    @Bind(R.id.debug)
    public TextView mDebugTextView;
    @Bind(R.id.tel_canvas)
    public TelestrationView mSurface;
    @Bind(R.id.tel_layout)
    public TelestrationLayout mTelestrationLayout;
    @Bind(R.id.tel_container)
    public RelativeLayout mSurfaceContainer;
    @Bind(R.id.loading)
    public LinearLayout mLoading;
    @Bind(R.id.collection_container)
    DynamicListRelativeLayout mListContainer;
    @Bind(R.id.edit_collection_view)
    public DynamicListView mDynamicListView;

    /**
     * True once a READY state has attached the controller to the current player. onPause,
     * surfaceDestroyed and playNewVideo set it back to false so that the next READY attaches the
     * controller again.
     */
    private boolean mIsPrepared;
    private Player mPlayer;
    /**
     * Set when a new player is built or after onError, so the next preparePlayer call runs
     * prepare() again.
     */
    private boolean mPlayerNeedsPrepare;
    /**
     * This class only ever assigns 0 here, so the seekTo in preparePlayer starts each new player
     * at the beginning.
     */
    private long mPlayerPosition;
    private EventLogger eventLogger;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Holds the last reported value. onAudioCapabilitiesChanged compares against it to decide
     * whether to rebuild the player.
     */
    private AudioCapabilities audioCapabilities;

    /**
     * The adapter reads and mutates this list directly: deletes and drag swaps change it in place,
     * and returnBackData sends it back as it stands.
     */
    List<MediaItem> mMediaSelectedList;
    private Uri mContentUri;
    /**
     * Index into mMediaSelectedList of the playing item. The adapter highlights this row and
     * shifts the index on delete and swap so it keeps pointing at the same video.
     */
    private int mPositionSelected;
    private VideoControllerView mControllerView;

    /**
     * Start delay passed to the alpha-in animator that createDynamicListView sets up.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;

    DynamicListAdapter mDynamicListAdapter;
    private MediaImageLoader mMediaImageLoader;

    /**
     * The caller receives the edited list back under the same extra key, with the given
     * requestCode, when this activity finishes.
     */
    public static void callMe(final Activity activity,
                              ArrayList<MediaItem> mediaList,
                              int requestCode) {
        Intent intent = new Intent(activity, PreviewSelectedVideoActivity.class);
        intent.putParcelableArrayListExtra("extra_media_selected", mediaList);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public MediaImageLoader getImageLoader() {
        // Builds a new loader on every call. onCreate keeps one in mMediaImageLoader so that all
        // list rows share it.
        return new MediaImageLoaderImpl(getApplicationContext());
    }

    @Override
    public void logScreen() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_preview_videos);
        ButterKnife.bind(this);

        //preview status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mMediaSelectedList = getIntent().getParcelableArrayListExtra("extra_media_selected");
        //Sort by date
        Collections.sort(mMediaSelectedList, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                if (lhs.date == null) {
                    File lhsFile = new File(lhs.getPathOrigin(getBaseContext()));
                    lhs.date = new Date(lhsFile .lastModified());
                }
                if (rhs.date == null) {
                    File rhsFile = new File(rhs.getPathOrigin(getBaseContext()));
                    rhs.date = new Date(rhsFile .lastModified());
                }
                return rhs.date.compareTo(lhs.date);
            }
        });
        // Plays the first entry after sorting, which is the newest video.
        mPositionSelected = 0;
        mContentUri = mMediaSelectedList.get(mPositionSelected).getUriOrigin();
        // The controller must exist before onConfigurationChanged runs below, because that method
        // and updateLayout call into it.
        mControllerView = new VideoControllerView(this, false, true, this, true);
        mControllerView.setIsPreviewLandscape(!isPortrait() && KOIUtils.isTablet());
        mControllerView.setTelestrationEditPermission(false);
        mControllerView.setSharingPermission(false);

        // The status and debug text views are only visible in debuggable builds. onStateChanged
        // still writes to the debug view either way.
        mStatusView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);
        mDebugTextView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);

        // Registered in onResume and unregistered in onPause. Its callback,
        // onAudioCapabilitiesChanged, is where the first player gets built.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this.getApplicationContext(), this);

        // Surface callbacks hand the player its Surface and clear it again when the surface is
        // destroyed.
        mSurface.getHolder().addCallback(this);
        mSurfaceContainer.setOnClickListener(this);

        mMediaImageLoader = getImageLoader();

        // Applies the first layout by running the same path a rotation takes, with the current
        // configuration.
        onConfigurationChanged(getResources().getConfiguration());

        createDynamicListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        audioCapabilitiesReceiver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopVideo runs before releasePlayer because it pauses through the live player, which
        // releasePlayer discards.
        stopVideo();
        releasePlayer();
        if (audioCapabilitiesReceiver != null) {
            // Failures while unregistering are only printed, so the rest of onPause still runs.
            try {
                audioCapabilitiesReceiver.unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Ensures the next READY, after the player is rebuilt on resume, attaches the controller
        // again.
        mIsPrepared = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer returns early when mPlayer is null, so calling it again after onPause has
        // no further effect.
        releasePlayer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_done:
                // Done returns the current, possibly reordered or trimmed, list with RESULT_OK and
                // finishes the activity.
                returnBackData(mMediaSelectedList, RESULT_OK);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    // Player

    private Player.RendererBuilder getRendererBuilder() {
        // mContentUri is read at call time, so it must already point at the wanted video before
        // preparePlayer builds a player.
        String userAgent = Util.getUserAgent(this, PLAYER_NAME);
        return new ExtractorRendererBuilder(this, userAgent, mContentUri, new Mp4Extractor());
    }

    private void preparePlayer(boolean playWhenReady) {
        // A new player is only built when none exists. It gets this activity and an EventLogger as
        // listeners and is flagged for prepare.
        if (mPlayer == null) {
            mPlayer = new Player(getRendererBuilder());
            mPlayer.addListener(this);
            mPlayer.seekTo(mPlayerPosition);
            mPlayerNeedsPrepare = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            mPlayer.addListener(eventLogger);
            mPlayer.setInfoListener(eventLogger);
            mPlayer.setInternalErrorListener(eventLogger);
        }
        // prepare() runs once per new player, or again after onError sets the flag.
        if (mPlayerNeedsPrepare) {
            mPlayer.prepare();
            mPlayerNeedsPrepare = false;
        }
        // The surface and the playWhenReady flag are applied on every call, including when the
        // player already existed.
        mPlayer.setSurface(mSurface.getHolder().getSurface());
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // The position is reset to 0, so the next player starts from the beginning of its
            // video.
            mPlayerPosition = 0;
            mPlayer.release();
            mPlayer = null;
            // eventLogger is set together with mPlayer in preparePlayer, so it is non-null
            // whenever mPlayer is.
            eventLogger.endSession();
            eventLogger = null;
        }
    }
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The controller counts as ready only while the state is STATE_READY; every other state
        // clears it first.
        mControllerView.setReadyState(false);
        // Builds a readable state line for the debug text view, for example "playWhenReady=false,
        // playbackState=ready".
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                mControllerView.setBuffering(true);
                mLoading.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_ENDED:
                // At the end of playback the controller is told playback completed, and the
                // loading overlay is hidden.
                text += "ended";
                mControllerView.onCompletion();
                mLoading.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                mControllerView.setReadyState(true);
                mControllerView.setBuffering(false);
                mLoading.setVisibility(View.GONE);
                // Attaches the controller only on the first ready state after a reset of
                // mIsPrepared (onPause, surfaceDestroyed, playNewVideo), and shows it only while
                // the user does not have it paused.
                if (!mIsPrepared && mPlayer != null) {
                    mIsPrepared = true;
                    mControllerView.setMediaPlayer(mPlayer.getPlayerControl());
                    mControllerView.setEnabled(true);
                    mControllerView.setAnchorView(mSurfaceContainer);
                    if (!mControllerView.isPaused()) {
                        mControllerView.show();
                    }
                }
                break;
            default:
                text += "unknown";
                break;
        }
        mDebugTextView.setText(text);
    }

    @Override
    public void onError(Exception e) {
        // Flags the player so the next preparePlayer call prepares it again. The controller is
        // shown so the user still has the controls after the error.
        mPlayerNeedsPrepare = true;
        mControllerView.show();
        KOIUtils.printStackTrace(e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    private void playVideo() {
        // Only acts once the controller has been attached by a READY state. doPauseResume toggles
        // play and pause.
        if (mIsPrepared) {
            mStatusView.setText("STARTED");
            mControllerView.show();
            mControllerView.doPauseResume();
        }
    }

    private void stopVideo() {
        // doPauseResume toggles, so the isPlaying check makes this call only ever pause.
        if (mPlayer != null && mIsPrepared && mPlayer.isPlaying()) {
            mControllerView.doPauseResume();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceCreated");
        // A recreated surface is handed straight to an existing player. Without a player, only the
        // controller is shown.
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        } else {
            mControllerView.show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceDestroyed");
        if (mPlayer != null) {
            // The player's surface is cleared before the holder's surface goes away.
            mPlayer.blockingClearSurface();
        }
        // The surface is gone, so the controller must be attached again on the next READY.
        mIsPrepared = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The landscape preview flag is true only for a tablet in landscape, matching the check in
        // onCreate and playNewVideo.
        mControllerView.setIsPreviewLandscape(!isPortrait() && KOIUtils.isTablet());
        updateLayout();
    }

    /**
     * Sizes the video container, telestration layout, surface, list and loading overlay by
     * mutating their RelativeLayout params in place. There are three cases: portrait, phone
     * landscape and tablet landscape.
     */
    private void updateLayout() {
        RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) mSurfaceContainer.getLayoutParams();
        RelativeLayout.LayoutParams surfaceLP = (RelativeLayout.LayoutParams) mSurface.getLayoutParams();
        RelativeLayout.LayoutParams telLP = (RelativeLayout.LayoutParams) mTelestrationLayout.getLayoutParams();
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mListContainer.getLayoutParams();
        RelativeLayout.LayoutParams loadlp = (RelativeLayout.LayoutParams) mLoading.getLayoutParams();

        // videoSize[0] is the width and videoSize[1] the height. The container and telestration
        // layout take these first, and the branches below may override them.
        int[] videoSize = KOIUtils.getVideoSize(isPortrait(), false, !isPortrait() && KOIUtils.isTablet());
        tlp.width = telLP.width = videoSize[0];
        tlp.height = telLP.height = videoSize[1];
        tlp.topMargin = 0;

        // Portrait: the toolbar is shown, the list spans the full width below the video, and the
        // loading overlay is aligned to the top of the video at its height.
        if (isPortrait()) {
            getActionBarToolbar().setVisibility(View.VISIBLE);
            llp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            surfaceLP.width = videoSize[0];
            surfaceLP.height = videoSize[1];
            llp.removeRule(RelativeLayout.BELOW);
            llp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            llp.addRule(RelativeLayout.BELOW, R.id.tel_container);

            mLoading.setPadding(0, 0, 0, getActionBarToolbar().getLayoutParams().height);
            loadlp.height = videoSize[1];
            loadlp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            loadlp.addRule(RelativeLayout.ALIGN_TOP, R.id.tel_container);

        } else if (!KOIUtils.isTablet()) {
            llp.width = 0;
            int sw = KOIResourceUtils.getScreenSize()[0];
            int sh = KOIResourceUtils.getScreenSize()[1] - KOIResourceUtils.getStatusBarHeight();
            // Example: sw=1920 and sh=1008 give 1920*9/16=1080 > 1008, so the height is 1008 and
            // the width is 1008*16/9=1792. With sw=1280 and sh=760, 720 <= 760 gives 1280x720.
            if (sw * 9d / 16d > sh) {
                tlp.width = telLP.width = loadlp.width = (int)(sh * 16d / 9d);
                tlp.height = telLP.height = sh;
            } else {
                tlp.width = telLP.width = loadlp.width = sw;
                tlp.height = telLP.height = (int)(sw * 9d / 16d);
            }
            mLoading.setPadding(0, 0, 0, KOIResourceUtils.getStatusBarHeight());
            loadlp.removeRule(RelativeLayout.ALIGN_TOP);
            loadlp.addRule(RelativeLayout.CENTER_IN_PARENT);

            tlp.removeRule(RelativeLayout.ALIGN_PARENT_START);
            tlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            getActionBarToolbar().setVisibility(View.GONE);
        } else {
            getActionBarToolbar().setVisibility(View.VISIBLE);
            llp.width = KOIResourceUtils.getDimensionInPx(R.dimen.tablet_video_list_width);
            llp.removeRule(RelativeLayout.BELOW);
            llp.addRule(RelativeLayout.BELOW, R.id.headerbar);
            llp.addRule(RelativeLayout.ALIGN_PARENT_END);

            tlp.width = telLP.width = surfaceLP.width = videoSize[0];
            tlp.height = telLP.height = surfaceLP.height = videoSize[1];
            // Centers the video vertically in the space left below the status bar and toolbar. For
            // example, (1600-50-112-900)/2 = 269 pixels of top margin.
            tlp.topMargin = (KOIResourceUtils.getScreenSize()[1] - KOIResourceUtils.getStatusBarHeight() - getActionBarToolbar().getLayoutParams().height - videoSize[1]) / 2;
            tlp.addRule(RelativeLayout.LEFT_OF, R.id.play_fragment);
            tlp.addRule(RelativeLayout.ALIGN_PARENT_START);
            tlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Right padding equal to the list width keeps the centered loading overlay over the
            // video rather than under the list.
            mLoading.setPadding(0, 0, KOIResourceUtils.getDimensionInPx(R.dimen.tablet_video_list_width), 0);
            loadlp.removeRule(RelativeLayout.ALIGN_TOP);
            loadlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // The params were changed in place, so each view must request a new layout for the changes
        // to take effect.
        mLoading.requestLayout();
        mSurfaceContainer.requestLayout();
        mSurface.requestLayout();
        mControllerView.setOrientation(isPortrait());
        mListContainer.requestLayout();
    }

    @Override
    public void showTelestration(int position) {

    }

    @Override
    public void hideTelestration() {

    }

    @Override
    public void toggleToolbar(boolean visible) {

    }

    @Override
    public void onVolumeChanged(boolean isMute) {
        // Mute disables the audio track and unmute selects the default one. The video track is not
        // touched.
        mPlayer.selectTrack(Player.TYPE_AUDIO, isMute ? ExoPlayer.TRACK_DISABLED : ExoPlayer.TRACK_DEFAULT);
    }

    @Override
    public void onClick(View v) {
        // Tapping the video toggles the controller. It is not shown while the loading overlay is
        // visible, so it cannot cover the buffering indicator.
        if (v.getId() == R.id.tel_container) {
            if (mControllerView.isShowing()) {
                mControllerView.hide();
            } else if (mLoading.getVisibility() != View.VISIBLE) {
                mControllerView.show();
            }
        } else {
            // For any other clicked view, focus moves to it and toggleKeyboard(false, null) is
            // called on the telestration layout.
            v.requestFocus();
            mTelestrationLayout.toggleKeyboard(false, null);
        }
    }

    @Override
    public void onShare() {

    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player with playWhenReady false when there is none yet or when the
        // capabilities differ from the last ones. Otherwise it only marks the existing player as
        // not backgrounded.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (mPlayer == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer(false);
        } else if (mPlayer != null) {
            mPlayer.setBackgrounded(false);
        }
    }

    private void createDynamicListView() {
        // The adapter reads mMediaSelectedList directly, so the list must already be loaded and
        // sorted when this runs.
        mDynamicListAdapter = new DynamicListAdapter(getBaseContext());

        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(mDynamicListAdapter);
        animAdapter.setAbsListView(mDynamicListView);
        assert animAdapter.getViewAnimator() != null;
        animAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

        mDynamicListView.setAdapter(mDynamicListAdapter);
        mDynamicListView.enableDragAndDrop();
        // Drags only start from the row's touch view with this id, or from the long-click listener
        // below.
        mDynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.list_row_draganddrop_touchview));
        mDynamicListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(final int originalPosition, final int newPosition) {
                if (Config.DEBUGGABLE) {
                    KOIToastUtils.toast(getBaseContext(), "from " + originalPosition + " to " + newPosition);
                }
            }
        });
        // A long press on a row also starts a drag for that row.
        mDynamicListView.setOnItemLongClickListener(new DynamicOnItemLongClickListener(mDynamicListView));
    }

    private static class DynamicOnItemLongClickListener implements
            AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;

        DynamicOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
            if (mListView != null) {
                // List positions count header views but startDragging takes an adapter position,
                // so the header count is subtracted. For example, position 3 with 1 header drags
                // item 2.
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private void returnBackData(final List<MediaItem> mediaSelected, int resultCode) {
        Intent data = new Intent();
        // The cast holds because the list came from getParcelableArrayListExtra, which returns an
        // ArrayList.
        data.putParcelableArrayListExtra("extra_media_selected", (ArrayList<MediaItem>) mediaSelected);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back, including the toolbar's up arrow, returns the current list with RESULT_CANCELED.
        returnBackData(mMediaSelectedList, RESULT_CANCELED);
    }

    /**
     * Row adapter over the activity's mMediaSelectedList. Swappable lets DynamicListView reorder
     * items through swapItems while dragging.
     */
    private class DynamicListAdapter extends BaseAdapter implements Swappable {

        private LayoutInflater inflater;

        public DynamicListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMediaSelectedList.size();
        }

        @Override
        public Object getItem(final int position) {
            return mMediaSelectedList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Ids come from the item's hashCode, and hasStableIds is reported true for the list's
            // drag handling.
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // Inflates the row and caches its child views in a ViewHolder tag only when no
            // recycled view is given.
            if (view == null) {
                view = inflater.inflate(R.layout.r_dynamic_video_reorder, parent, false);
                holder = new ViewHolder();
                holder.dateTextView = ButterKnife.findById(view, R.id.play_detail);
                holder.videoTitleTextView = ButterKnife.findById(view, R.id.play_title);
                holder.thumbnail = ButterKnife.findById(view, R.id.thumbnail);
                holder.delete = ButterKnife.findById(view, R.id.delete_button);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final MediaItem mediaItem = mMediaSelectedList.get(position);
            holder.mediaItem = mediaItem;
            // The row of the playing item gets a light gray background, and every other row gets
            // white.
            if (mPositionSelected == position) {
                view.setBackgroundColor(KOIResourceUtils.getColor(R.color.light_gray));
            } else {
                view.setBackgroundColor(KOIResourceUtils.getColor(R.color.white));
            }

            holder.videoTitleTextView.setTypeface(mBoldTypeFace);
            holder.videoTitleTextView.setTextColor(KOIResourceUtils.getColor(R.color.black));
            // A missing duration is computed off the UI thread. The title stays empty until
            // DurationAsyncTask fills it in and caches it on the item.
            if (mediaItem.duration == null) {
                holder.videoTitleTextView.setText("");
                new DurationAsyncTask().execute(holder);
            } else {
                holder.videoTitleTextView.setText(mediaItem.duration);
            }

            // Same lazy date fill as the sort comparator, so each item's file is read at most
            // once.
            if (mediaItem.date == null) {
                File f = new File(mediaItem.getPathOrigin(getBaseContext()));
                mediaItem.date = new Date(f.lastModified());
            }
            // The pattern puts the date and the time on two lines, for example "Mar 05, 2015" then
            // "04:30 PM".
            SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy\nhh:mm a");
            holder.dateTextView.setText(df.format(mediaItem.date));
            holder.dateTextView.setTextColor(KOIResourceUtils.getColor(R.color.black));
            holder.dateTextView.setAlpha(0.7f);

            mMediaImageLoader.displayImage(mediaItem.getUriOrigin(), holder.thumbnail);

            //set click listener
            holder.delete.setOnClickListener(new View.OnClickListener() {
                // position is the one captured when this row was bound. notifyDataSetChanged at
                // the end rebinds every row with fresh positions.
                @Override
                public void onClick(View v) {
                    //remove video from list
                    if (position < mMediaSelectedList.size()) {
                        mMediaSelectedList.remove(position);
                        if (mPositionSelected == position) {
                            if (mMediaSelectedList.isEmpty()) {
                                onBackPressed();
                            } else {
                                // Example: with 3 items and index 2 selected, deleting index 2
                                // leaves 2 items. Since 2 >= 2, the selection moves to 1 and that
                                // video plays. Deleting a middle selected item keeps the index,
                                // which now holds the next video.
                                if (position >= mMediaSelectedList.size()) {
                                    //delete last one, and this one is selected, set position to previous
                                    mPositionSelected = mMediaSelectedList.size() - 1;
                                }
                                //Set new selected media
                                playNewVideo(false);
                            }
                        } else {
                            // Removing a row above the selection shifts the selected item down by
                            // one. For example, deleting 0 while 2 is selected makes it 1.
                            if (position < mPositionSelected) {
                                //change position selected
                                mPositionSelected--;
                            }
                        }
                        //notify data set changed
                        notifyDataSetChanged();
                    }
                }
            });

            // position is checked against the current size in case this row still holds a position
            // from before a delete.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < mMediaSelectedList.size()) {
                        // Compares by URI rather than index, so tapping the row that is already
                        // playing only shows the controller.
                        if (!mContentUri.equals(mMediaSelectedList.get(position).getUriOrigin())) {
                            //video selected is not the same video selected
                            mPositionSelected = position;
                            notifyDataSetChanged();
                            playNewVideo(true);
                        } else {
                            //the same video is selected, simply show controller view
                            mControllerView.show();
                        }
                    }
                }
            });

            return view;
        }

        /**
         * Order matters: the new player is built before the controller takes its player control,
         * and mIsPrepared is reset so the next READY anchors the new controller.
         */
        private void playNewVideo(boolean startImmediately) {
            releasePlayer();
            mContentUri = mMediaSelectedList.get(mPositionSelected).getUriOrigin();
            mIsPrepared = false;
            // Prepared with playWhenReady false; playback starts only through doPauseResume below.
            preparePlayer(false);
            mControllerView.destroy();
            mControllerView = new VideoControllerView(PreviewSelectedVideoActivity.this, false, true, PreviewSelectedVideoActivity.this, true);
            mControllerView.setIsPreviewLandscape(!isPortrait() && KOIUtils.isTablet());
            mControllerView.setTelestrationEditPermission(false);
            mControllerView.setSharingPermission(false);
            mControllerView.setMediaPlayer(mPlayer.getPlayerControl());
            if (startImmediately) {
                mControllerView.doPauseResume();
            }
        }

        @Override
        public void swapItems(int positionOne, int positionTwo) {
            MediaItem itemOne = mMediaSelectedList.get(positionOne);
            MediaItem itemTwo = mMediaSelectedList.get(positionTwo);
            //Always insert first big position then smaller position from top to bottom
            if (positionOne < positionTwo) {
                mMediaSelectedList.remove(positionTwo);
                mMediaSelectedList.remove(positionOne);
                mMediaSelectedList.add(positionTwo - 1, itemOne);
                mMediaSelectedList.add(positionOne, itemTwo);
            } else {
                mMediaSelectedList.remove(positionOne);
                mMediaSelectedList.remove(positionTwo);
                mMediaSelectedList.add(positionOne - 1, itemTwo);
                mMediaSelectedList.add(positionTwo, itemOne);
            }
            // The selection follows the moved item, so the highlight and mPositionSelected stay on
            // the playing video.
            if (mPositionSelected == positionOne) {
                //selected view is changed, set new one
                mPositionSelected = positionTwo;
            } else if (mPositionSelected == positionTwo) {
                //selected view is changed, set new one
                mPositionSelected = positionOne;
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Looks up a video's duration in the background for the row holder it is given. The result is
     * applied on the UI thread in onPostExecute.
     */
    public class DurationAsyncTask extends AsyncTask<ViewHolder, Void, ViewHolder> {
        Uri mUri;
        @Override
        protected ViewHolder doInBackground(ViewHolder... params) {
            ViewHolder holder = params[0];
            mUri = holder.mediaItem.getUriOrigin();
            holder.duration = MediaUtils.getDuration(getBaseContext(),
                    MediaUtils.getRealVideoPathFromURI(getBaseContext().getContentResolver(), mUri));
            return holder;
        }

        @Override
        protected void onPostExecute(ViewHolder holder) {
            // The holder may have been recycled for another item meanwhile, so the duration is
            // applied only if the holder still shows the URI it was computed for.
            if (mUri.equals(holder.mediaItem.getUriOrigin())) {
                holder.mediaItem.duration = Utils.makeDurationString(holder.duration);
                holder.videoTitleTextView.setText(holder.mediaItem.duration);
            }
        }
    }

    /**
     * Per-row cache of child views plus the bound item. duration holds the raw value from
     * MediaUtils until it is formatted onto the item.
     */
    public class ViewHolder {
        MediaItem mediaItem;
        TextView dateTextView;
        TextView videoTitleTextView;
        ImageView thumbnail;
        ImageView delete;
        long duration;
    }
}
