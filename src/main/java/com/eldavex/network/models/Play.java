/*
 * Model of one play in a game, with its clip, events and custom tags, that can be shared and
 * permission-checked. getPublicShare and isSharedWithPublic both scan the shares list inherited
 * from Shares for the first public-type share. The share string encodes the id in base 36. The
 * permission check reads the shared PermissionsCache, keyed by the play id, and fills it with
 * viewing and sharing rights on first use.
 */
package com.eldavex.network.models;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.utils.internal.PermissionsCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Play extends Shares implements Shareable, Permissioned {
    public Integer id;
    public Integer gameId;
    public String possessionTeamName;
    public Game game;
    public Clip clip;
    public List<Event> events;
    public String summaryScript;
    public List<Integer> customTagIds; //custom tag ids
    public Double startTime;
    public Double endTime;
    public String createdAt;
    public String updatedAt;

    public Play() {

    }

    /* get the url of video at the first index */
    public String getVideoUrl() {
        // Result is null when the clip has no transcode profiles; clip itself must be non-null.
        String videoUrl = null;
        if (clip.videoTranscodeProfiles != null && !clip.videoTranscodeProfiles.isEmpty()) {
            videoUrl = clip.videoTranscodeProfiles.get(0).videoUrl;
        }

        return videoUrl;
    }

    @Override
    public int getShareableId() {
        return id.intValue();
    }

    @Override
    public String getShareableString() {
        // Base 36 keeps the key short: id 1295 becomes "zz".
        String key = Integer.toString(id.intValue(), 36);
        return KOIResourceUtils.getString(R.string.share_play_url_text, key);
    }

    public Share getPublicShare() {
        Share ret = null;

        // Returns the first public-type share in list order, or null when none matches; shares
        // must be non-null here.
        for (Share aShare : shares) {
            if (aShare.getType() == Share.KOIShareType.KOIShareTypePublic) {
                ret = aShare;
                break;
            }
        }
        return ret;
    }

    @Override
    public int getShareableAudienceMask(Role tempRole) {
        // Every play reports the public audience, whatever role is passed.
        return Shareable.KOIShareableAudience.KOIShareableAudiencePublic.audienceValue;
    }

    @Override
    public Share getShare(Role shareWithRole) {
        // Plays keep no role-specific share, so this lookup always yields null.
        return null;
    }

    @Override
    public boolean isSharedWithPublic(boolean allowGameSharedForBreakdown) {
        // False when shares is null or holds no public-type entry; the flag argument is not
        // consulted.
        boolean ret = false;

        if (shares != null) {
            for (Share tempShare : shares) {
                if (tempShare.getType() == Share.KOIShareType.KOIShareTypePublic) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public int getPermissionsCachingKey() {
        // The id is also the cache key, so two Play objects with the same id share one cached
        // mask.
        return id.intValue();
    }

    //Plays always allow viewing and sharing; the mask is cached.
    @Override
    public boolean hasPermissionsForOption(int option, User user) {
        int permissionMask;
        // A cached mask is used as is, even if it differs from the default; otherwise the default
        // is stored so later calls hit the cache.
        if (PermissionsCache.getPermissionCache().hasCachedPermissions(this)) {
            permissionMask = PermissionsCache.getPermissionCache().getPermission(this);
        }
        else {
            permissionMask = KOIPermissionOption.KOIPermissionOptionViewing.optionValue | KOIPermissionOption.KOIPermissionOptionSharing.optionValue;
            PermissionsCache.getPermissionCache().setCache(permissionMask, this);
        }

        // True when any bit of option is set in the mask; the user argument plays no part.
        return ((permissionMask & option) != 0);
    }

    public void addCustomTagIds(List<Integer> tagsToAdd) {
        // Merging through a HashSet drops duplicates, so adding [2,3] to [1,2] leaves three ids,
        // but the resulting order follows the set, not insertion; customTagIds must be non-null.
        Set<Integer> tmpTagIds = new HashSet<Integer>(customTagIds);
        tmpTagIds.addAll(tagsToAdd);
        customTagIds = new ArrayList<Integer>(tmpTagIds);
    }
}
