package com.eldavex.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;

/**
 * Builds a video and an audio renderer over one clip, read by the given extractor. The user agent
 * is sent when the clip is fetched over HTTP.
 */
public class ExtractorRendererBuilder implements Player.RendererBuilder {

    private final Context mContext;
    private final String mUserAgent;
    private final Uri mUri;
    private final Mp4Extractor mExtractor;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, Mp4Extractor extractor) {
        mContext = context;
        mUserAgent = userAgent;
        mUri = uri;
        mExtractor = extractor;
    }

    @Override
    public void buildRenderers(Player player) {
        TrackRenderer[] renderers = new TrackRenderer[Player.RENDERER_COUNT];
        renderers[Player.TYPE_VIDEO] = new TrackRenderer(mContext, mUri, mUserAgent, mExtractor);
        renderers[Player.TYPE_AUDIO] = new TrackRenderer(mContext, mUri, mUserAgent, mExtractor);
        player.onRenderers(renderers);
    }
}
