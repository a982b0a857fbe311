/*
 * Shows the "protocol" page through WebPageActivity's web view.
 */
package com.peldevel.app;

public class ProtocolActivity extends WebPageActivity {
	public ProtocolActivity() {
		super("protocol");
	}
}
