/*
 * Shows the "reward_punish" page through WebPageActivity's web view.
 */
package com.peldevel.app;

public class RewardPunishActivity extends WebPageActivity {
	public RewardPunishActivity() {
		super("reward_punish");
	}
}
