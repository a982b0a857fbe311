/*
 * Screen whose one button opens OrderThreeActivity with a slide-left transition. It registers
 * itself with ExitApplication, and its options menu is empty.
 */
package com.peldevel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class OrderTwoActivity extends CommActionBarActivity {

	private Context mContext;
	private Button btnOrderRecv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_two);
		ExitApplication.getInstance().addActivity(OrderTwoActivity.this);
		// The application context is kept, and it is used as the source of the launch intent.
		mContext = this.getApplicationContext();

		btnOrderRecv = (Button) this.findViewById(R.id.btnOrderRecv);
		
		btnOrderRecv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The intent carries no extras, so OrderThreeActivity keeps its default id "0".
				Intent intent = new Intent(mContext,OrderThreeActivity.class);
				startActivity(intent);
				OrderTwoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so no items appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

}
