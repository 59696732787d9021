/*
 * Keeps day keys in insertion order alongside their DayStats; getDaysNewestFirst reverses that
 * stored key list in place and returns it, so each call flips the order again.
 */
package com.garravik.grovo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DayStatsHistory {

	ArrayList dayKeys = new ArrayList();
	HashMap statsByDay = new HashMap();
		
	protected void addDayStats(String day, DayStats dayStats) {
		dayKeys.add(day);
		statsByDay.put(day, dayStats);
	}
	
	protected ArrayList getDaysNewestFirst() {
		Collections.reverse(dayKeys);
		return dayKeys;
	}
	
	protected DayStats getDayStats(String day) {
		return (DayStats)statsByDay.get(day);
	}
}
