/*
 * Passes "help" to WebPageActivity; everything else is inherited.
 */
package com.peldevel.app;

public class HelpActivity extends WebPageActivity {
	public HelpActivity() {
		super("help");
	}
}
