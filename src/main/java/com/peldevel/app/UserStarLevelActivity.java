/*
 * Turns the saved star_level name into a count from 0 to 5 and shows it as a label and as five
 * star images.
 */
package com.peldevel.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 星级：pref star_level（OneStar 到 FiveStar），和"我的"页面一样画成五颗星，实心的是已得的。
 */
public class UserStarLevelActivity extends CommActionBarActivity {
	private static final String[] LEVELS = { "OneStar", "TwoStar", "ThreeStar", "FourStar", "FiveStar" };
	private static final int[] STARS = { R.id.imgItemStarLevel1, R.id.imgItemStarLevel2, R.id.imgItemStarLevel3,
			R.id.imgItemStarLevel4, R.id.imgItemStarLevel5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_star_level);
		ExitApplication.getInstance().addActivity(this);
		// indexOf gives -1 for a missing or unknown name, so nStars becomes 0 and every star is
		// empty. "ThreeStar" gives 2 + 1 = 3.
		int nStars = Arrays.asList(LEVELS).indexOf(getSharedPreferences("user_info", MODE_PRIVATE).getString("star_level", "")) + 1;
		((TextView) findViewById(R.id.tvStarLevel)).setText("当前星级：" + nStars + "星");
		// Images before index nStars get star1 and the rest get star2. With 3, the first three use
		// star1.
		for (int i = 0; i < STARS.length; i++) {
			((ImageView) findViewById(STARS[i])).setImageResource(i < nStars ? R.drawable.star1 : R.drawable.star2);
		}
	}
}
