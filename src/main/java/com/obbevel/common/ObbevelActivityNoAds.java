package com.obbevel.common;

import android.os.Bundle;

public abstract class ObbevelActivityNoAds extends ObbevelActivity {

    static {
    	// These static flags are set when this class loads and are shared by every ObbevelActivity.
    	// RemoveAdHandler skips its init when NO_AD_NO_LINKS is true.
    	NO_BANNER = false;
    	NO_AD_NO_LINKS = true;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

}
