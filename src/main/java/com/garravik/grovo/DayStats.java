package com.garravik.grovo;

/**
 * Per-day counts for four levels, saved by WordStore as "level1,level2,level3,level4". The
 * constructor takes the levels in that ascending order.
 */
public class DayStats {
	
	// Rankings.
	private int level4Count;
	private int level3Count;
	private int level2Count;
	private int level1Count;
	
	protected DayStats(int level1Count, int level2Count, int level3Count, int level4Count) {
		
		this.level1Count = level1Count;
		this.level2Count = level2Count;
		this.level3Count = level3Count;
		this.level4Count = level4Count;
	}

	protected int getLevel4Count() {
		return level4Count;
	}

	protected int getLevel3Count() {
		return level3Count;
	}

	protected int getLevel2Count() {
		return level2Count;
	}

	protected int getLevel1Count() {
		return level1Count;
	}

	protected void setLevel4Count(int level4Count) {
		this.level4Count = level4Count;
	}

	protected void setLevel3Count(int level3Count) {
		this.level3Count = level3Count;
	}

	protected void setLevel2Count(int level2Count) {
		this.level2Count = level2Count;
	}

	protected void setLevel1Count(int level1Count) {
		this.level1Count = level1Count;
	}

}
