/*
 * Shows a service-terms screen through a fragment with five rows and a phone icon. Four rows open
 * a detail activity, passing mTab as the "tab" extra and sliding in from the left. The fifth row's
 * handler is empty. The phone icon strips separators from a fixed number and places a call if only
 * digits remain. On creation the activity adds itself to ExitApplication; on back it reopens
 * MainActivity on tab 3 and finishes.
 */
package com.peldevel.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.manage.CommFunction;

public class ServiceTermsActivity extends CommActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_terms);
		ExitApplication.getInstance().addActivity(this);
		// After recreation the FragmentManager restores the fragment it already holds, so adding
		// one only on a fresh start avoids a duplicate in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu resource, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings id is consumed here with no action; every other id falls through to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		private LinearLayout layout_service_terms_1,layout_service_terms_2,
				layout_service_terms_3,layout_service_terms_4,layout_service_terms_5;
		Context mContext;
		/**
		 * Sent as the "tab" extra to each detail screen; nothing in this code reassigns it, so
		 * receivers get 0.
		 */
		int mTab = 0;
		private ImageView imgPhone;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_service_terms,
					container, false);
			// Stored so the click listeners can build intents and toasts later.
			mContext = this.getActivity();
			layout_service_terms_1 =  (LinearLayout)rootView.findViewById(R.id.layout_service_terms_1);
			layout_service_terms_2 =  (LinearLayout)rootView.findViewById(R.id.layout_service_terms_2);
			layout_service_terms_3 =  (LinearLayout)rootView.findViewById(R.id.layout_service_terms_3);
			layout_service_terms_4 =  (LinearLayout)rootView.findViewById(R.id.layout_service_terms_4);
			layout_service_terms_5 =  (LinearLayout)rootView.findViewById(R.id.layout_service_terms_5);
			imgPhone= (ImageView)rootView.findViewById(R.id.imgPhone);
			layout_service_terms_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ProtocolActivity.class);
					intent.putExtra("tab", mTab);
					startActivity(intent);
					// Called right after startActivity so the new screen uses the push-left
					// animations instead of the default transition.
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			layout_service_terms_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RewardPunishActivity.class);
					intent.putExtra("tab", mTab);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			layout_service_terms_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, EtiquetteActivity.class);
					intent.putExtra("tab", mTab);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			layout_service_terms_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NotesActivity.class);
					intent.putExtra("tab", mTab);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			layout_service_terms_5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			imgPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone="400-000-0000";
					if(CommFunction.isNotEmpty(phone)){
						// Dashes and spaces are removed before the digit check, so "400-000-0000"
						// becomes "4000000000".
						String strPhone=phone.replace("-","").replace(" ","");
						// The toast appears only when non-digit characters remain after stripping.
						if(CommFunction.isNumeric(strPhone)==false){
							Toast.makeText(mContext,"未包含电话号码信息",Toast.LENGTH_SHORT).show();
						}else{
							//用intent启动拨打电话
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhone));
							// ACTION_CALL dials at once rather than opening the dialer, and
							// Android requires the CALL_PHONE permission for it.
							startActivity(intent);
						}
					}
				}
			});
			return rootView;
		}
	}
	@Override
	public void onBackPressed() {
		// The superclass call already finishes this activity. MainActivity is then started with
		// tab 3 so the user returns to that tab. The transition override comes last so the back
		// animation applies.
		super.onBackPressed();
		Intent intent = new Intent(ServiceTermsActivity.this, MainActivity.class);
		intent.putExtra("tab", 3);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_back_in, R.anim.push_back_out);
	}
}
