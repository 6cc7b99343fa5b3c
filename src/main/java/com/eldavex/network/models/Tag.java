/*
 * Describes a tag from a tag set and keeps a per-tag cache in KOIPreference. cacheAllTags fetches
 * every tag set through TagSetsAPI. It then stores each tag on a background task under a key built
 * from the tag id, sets a loaded flag, and notifies the listener on completion. Later calls see
 * the flag and notify the listener at once without another request. getTag reads single tags back
 * from that cache by id.
 */
package com.eldavex.network.models;

import android.os.AsyncTask;

import com.eldavex.network.apis.TagSetsAPI;
import com.eldavex.utils.KOIPreference;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Tag {
    /**
     * These three strings are the tag variable type values for team-or-player, player-only and
     * team-only dropdowns.
     */
    public static final String kTagVariableTypeTeamOrPlayer = "TEAMPLAYER_DROPDOWN";
    public static final String kTagVariableTypePlayer = "PLAYER_DROPDOWN";
    public static final String kTagVariableTypeTeam = "TEAM_DROPDOWN";

    /**
     * Prefixed to a tag id to form its preference key; for id 42 the key is "TAG_42".
     */
    private static final String TAG_VAR_PREFIX = "TAG_";

    public Integer id;
    public Integer tagSetId;
    public String name;

    public Boolean isStart;
    public Boolean isEnd;

    public Integer buffer;
    public Integer summaryPriority;
    public List<Integer> children;
    public String summaryScript;
    public String indexerScript;
    public String shortcutKey;
    public String userScript;

    public String description;
    public Boolean isPeriodTag;
    public List<TagVariable> tagVariables;
    public String assignThisTeam;
    public Integer pointsAssigned;

    @Override
    public String toString() {
        return String.format("Tag id: %d, name: %s, summaryScript: %s", this.id, this.name, this.summaryScript);
    }

    public interface TagListener {
        void tagsCached();
    }

    /**
     * The listener is called right away when the loaded flag is set, otherwise only after the
     * fetch and caching finish.
     */
    public static void cacheAllTags(final TagListener listener) {
        if(isTagsLoaded())
            listener.tagsCached();
        else {
            // The query runs with an empty filter map.
            HashMap<String, String> dataFilter = new HashMap<>();

            TagSetsAPI.query(dataFilter).enqueue(new Callback<List<TagSet>>() {
                @Override
                public void onResponse(Call<List<TagSet>> call, Response<List<TagSet>> response) {
                    List<TagSet> tags = response.body();
                    // A null body ends the flow without notifying the listener or setting the
                    // loaded flag.
                    if(tags == null)
                        return;
                    // Caching moves onto an AsyncTask so that writing every tag to preferences
                    // happens off the callback thread.
                    new TagsAsyncTask(listener).execute(tags);
                }

                @Override
                public void onFailure(Call<List<TagSet>> call, Throwable t) {
                    // A failed request is only printed; the listener is never called in this case.
                    t.printStackTrace();
                }
            });
        }
    }

    public static boolean isTagsLoaded() {
        // Defaults to false, so a first run always goes through the network fetch.
        return KOIPreference.get("LOADED_TAGS", false);
    }

    public static void setTagsLoaded() {
        KOIPreference.put("LOADED_TAGS", true);
    }

    /**
     * Writes every tag of the fetched tag sets to preferences in doInBackground, then calls the
     * listener in onPostExecute.
     */
    private static class TagsAsyncTask extends AsyncTask<List<TagSet>, Void, Void> {

        private final TagListener listener;

        TagsAsyncTask(TagListener listener){
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(List<TagSet>... params) {
            // The fetched tag sets
            List<TagSet> result = params[0];

            // An empty list skips the loop but still falls through to marking the tags as loaded.
            if(result.size() > 0) {
                // Cache every tag of every tag set so that they can be easily fetched
                for (TagSet tagSet : result) {
                    for (Tag tag : tagSet.tags)
                        Tag.putTag(tag);
                }
            }

            // Set after all tags are written, so a later isTagsLoaded check sees the loop as done;
            // an empty result still counts as loaded and is not fetched again.
            Tag.setTagsLoaded();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so the listener may touch the UI.
            this.listener.tagsCached();
        }
    }

    public static boolean putTag(Tag tag) {
        // A tag with a duplicate id overwrites the earlier entry under the same key.
        return KOIPreference.put(TAG_VAR_PREFIX + tag.id, tag);
    }

    /**
     * Takes the id as a string and returns whatever KOIPreference holds under the prefixed key.
     */
    public static Tag getTag(String id) {
        return KOIPreference.get(TAG_VAR_PREFIX + id, Tag.class);
    }
}
