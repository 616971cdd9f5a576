package com.lorbefen.zoheny.other;

import com.lorbefen.zoheny.R;

/**
 * Shows the Terms of Service.
 */
public class Terms extends PolicyActivity {

	public Terms() {
		super("Terms of Service", R.string.terms_text);
	}
}
