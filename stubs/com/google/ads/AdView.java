// Stand-in for the old AdMob view: shows no ads.
package com.google.ads;

public class AdView {

	public void destroy() {
	}
}
