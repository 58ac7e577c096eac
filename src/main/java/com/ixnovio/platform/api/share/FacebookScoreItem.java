/*
 * Holds one leaderboard row: player name, player id and score, each as a mutable string.
 */
package com.ixnovio.platform.api.share;

/**
 * One entry of the game's Facebook leaderboard: the player's Facebook name and id, and the score.
 */
public class FacebookScoreItem {
	private String name;
	private String id;
	/**
	 * Kept as text; nothing here parses it or checks that it is a number.
	 */
	private String score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
