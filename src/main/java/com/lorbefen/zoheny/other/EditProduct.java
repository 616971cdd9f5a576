/*
 * Hosts a ListingFragment preloaded with the product decoded from the intent's product extra,
 * inside this screen's container.
 */
package com.lorbefen.zoheny.other;

import android.os.Bundle;
import android.view.View;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.tab.ListingFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;

/**
 * Edits one of the user's listings, given as JSON in the "product" extra, in the listing form;
 * saving sends it with its id, so the server updates it.
 */
public class EditProduct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product);

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Edit Listing");
		easyTracker.send(MapBuilder.createAppView().build());

		setActionBarLeft1(getString(R.string.icon_back));
		setActionBarLeft2(null);
		setActionBarRight1(null);
		setActionBarRight2("");
		setTitle("Edit Listing");

		// Only on first creation: after a restore the fragment manager re-adds the existing
		// fragment, so adding again would stack a second form.
		if (savedInstanceState == null) {
			ListingFragment listingFragment = new ListingFragment();
			// Gson decodes the extra before the fragment is attached; a missing extra gives a null
			// product.
			listingFragment.setProduct(new Gson().fromJson(getIntent().getStringExtra("product"), Product.class));
			getSupportFragmentManager().beginTransaction().add(R.id.editProductContainer, listingFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onClick(View v) {
		// Back is handled here; every other click goes to BaseActivity.onClick, which hands it to
		// the ListingFragment when it owns the action bar or the view lies in its page.
		if (v.getId() == R.id.actionBtnLeft1) {
			onBackPressed();
		} else {
			super.onClick(v);
		}
	}
}
