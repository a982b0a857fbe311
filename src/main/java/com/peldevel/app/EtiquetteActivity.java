/*
 * Passes "etiquette" to WebPageActivity; everything else is inherited.
 */
package com.peldevel.app;

public class EtiquetteActivity extends WebPageActivity {
	public EtiquetteActivity() {
		super("etiquette");
	}
}
