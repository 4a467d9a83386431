package com.velsavia.activity;

/**
 * The user's last known world rank, participations and wins, shown by the hubs
 * (ActivityHomeSub, ActivityContestSub, ActivityPractiseTest) before their own download ends.
 */
public class HomeActivity {

	public static String static_world_rank = "0";
	public static String static_participations = "0";
	public static String static_total_wins = "0";
}
