/*
 * Shows the "notes" page through WebPageActivity's web view.
 */
package com.peldevel.app;

public class NotesActivity extends WebPageActivity {
	public NotesActivity() {
		super("notes");
	}
}
