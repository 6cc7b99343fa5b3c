/*
 * Builds one VideoFragment per play, in list order, all in the constructor, and serves them to a
 * view pager by position. Each fragment gets its page index, the play's script, team name, id,
 * video URL and start time, the list it came from, the three permission flags, and the
 * telestrations whose playId equals the play's id.
 */
package com.eldavex.coach.pages.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldavex.coach.pages.AbsBasePlayActivity;
import com.eldavex.coach.pages.VideoFragment;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Telestration;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Holds every page; getItem and getCount only read it, so no fragment is created lazily.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	public VideoPagerAdapter(FragmentManager fm, AbsBasePlayActivity.ListIdType listIdType, int listId, List<Play> plays, List<Telestration> telestrations, boolean hasTelestrationViewablePermission, boolean hasTelestrationEditablePermission, boolean hasSharingPermission) {
		super(fm);
		
		int page = 0;
		for (Play play : plays) {
			ArrayList<Telestration> playTelestrations = null;
                
		        //if play has any telestrations, grab a list of them to pass to video fragment
	            if (telestrations != null && telestrations.size() > 0) {
					playTelestrations = new ArrayList<Telestration>();
					
					for (Telestration telestration: telestrations) {
						if (telestration.playId.equals(play.id)) {
							playTelestrations.add(telestration);
						}
					}
				}
		        //construct a new video fragment and add it to fragments collection
				fragments.add(VideoFragment.newInstance(page++, play.summaryScript, play.possessionTeamName, play.id.intValue(), listIdType, listId, play.getVideoUrl(), play.startTime.doubleValue(), playTelestrations, hasTelestrationViewablePermission, hasTelestrationEditablePermission, hasSharingPermission));
        }
	}
	
	@Override
	public Fragment getItem(int pos) {
		return fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
