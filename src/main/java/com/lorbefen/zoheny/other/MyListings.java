/*
 * Shows the signed-in user's own product listings as a paged list loaded from the server, with
 * edit and delete actions on each row. onCreate sends a user whose id is 0 to the login screen,
 * then requests page 0. Each successful response is appended to pData, which the adapter reads
 * directly; the callback also advances page_num and sets isLast when a page comes back short.
 * Scrolling to the end requests the next page unless isLast is set. Returning to the screen, or
 * confirming a delete, calls reload, which clears everything and fetches page 0 again.
 */
package com.lorbefen.zoheny.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.models.ProductsList;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Feed;
import com.lorbefen.zoheny.services.Service;
import com.lorbefen.zoheny.tab.MainActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.nebhale.jsonpath.JsonPath;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyListings extends BaseActivity {

	
	/**
	 * Shown instead of the list when no listings came back; tapping it opens MainActivity with
	 * ZohenyApplication.from set to "MyListings".
	 */
	LinearLayout addList;
	ListView lv;
	/**
	 * The single list shared with the adapter; pages are appended to it, never replaced, so only
	 * reload empties it.
	 */
	ProductsList pData = new ProductsList();
	MyListAdapter mAdapter;
	/**
	 * page_num is the next page to request and grows only after a successful parse; show_num is
	 * the page size sent with each request and the threshold for spotting the last page.
	 */
	int page_num, show_num;
	boolean isLast;
	/**
	 * Item count at the end where a page was last requested, so the many onScroll calls at the
	 * same end trigger one fetch; reload sets it back to 0.
	 */
	private int preLast = 0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_listings);
        
        // Google Analytics
     	EasyTracker easyTracker = EasyTracker.getInstance(this);
     	easyTracker.set(Fields.SCREEN_NAME, "My Listing");
     	easyTracker.send(MapBuilder.createAppView().build());
     		
        setActionBarLeft1(getString(R.string.icon_back));
    	setActionBarLeft2(null);
    	setActionBarRight1(null);
    	setActionBarRight2("");

    	setTitle("My Listing");
    	// An id of 0 counts as signed out; the early return skips all the list setup.
    	if(ZohenyApplication.userId == 0) {
			Intent i = new Intent(MyListings.this, LoginActivity.class);
			startActivity(i);
			finish();
			return;
		}
    	
    	page_num = 0;
    	show_num = Feed.PAGE_SIZE_DEFAULT;
    	isLast = false;
    	
    	addList = (LinearLayout)findViewById(R.id.addList); 
    	addList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(MyListings.this, MainActivity.class);
				ZohenyApplication.from = "MyListings";
				startActivity(i);
			}
		});
    	lv = (ListView)findViewById(R.id.productList);
    	// The request is asynchronous, so the adapter built next starts with an empty pData and
    	// picks up rows through notifyDataSetChanged in the callback.
    	getMyListData(page_num, show_num);
    	mAdapter = new MyListAdapter(this, pData);
    	lv.setAdapter(mAdapter);
    	// Both views stay hidden until the first response decides which one to show.
    	lv.setVisibility(View.GONE);
    	addList.setVisibility(View.GONE);
    	lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 10 with 5 rows visible gives 15, which equals a total
				// of 15, so the end of the list is on screen.
				int lastItem = firstVisibleItem + visibleItemCount;
				// load the next page once the end of the list is reached
				if (lastItem == totalItemCount) {
					// With an empty list, 0 equals 0 but preLast is also 0, so no extra request is
					// made.
					if (preLast != lastItem) {
						Log.d("Last", "Last");
						preLast = lastItem;
						if(!isLast)
							getMyListData(page_num, show_num);
					}
				}
			}
		});
    }

    /**
     * Coming back (e.g. from EditProduct) reloads the list from its first page.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	reload();
    }

    /**
     * Shows what the server holds now: the list starts again from its first page, and its ends
     * count as new.
     */
    private void reload() {
    	pData.clear();
    	// Notified right after clearing so the ListView's row count matches the emptied list
    	// before the new page arrives.
    	mAdapter.notifyDataSetChanged();
    	page_num = 0;
    	isLast = false;
    	preLast = 0;
    	getMyListData(page_num, show_num);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

	public void onBackPressed() {
	    finish(true);
	}
	
    /**
     * Handles the action bar's left button by acting as Back.
     */
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.actionBtnLeft1:        
        	onBackPressed();
        	break;
        }
    }
    
    private void getMyListData(int pnum, int snum) {
		// The overlay is hidden in onPostExecute, after either success or failure.
		showProgressOverlay("Please wait...");
		Service.MyListingsService myListingsService = new Service.MyListingsService(MyListings.this, ZohenyApplication.strEmail, ZohenyApplication.strPassword, pnum, snum);
		myListingsService.execute(new CustomFutureCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// Only the response's data field is read; a parse error is caught below and
					// shown as a toast, leaving page_num unchanged so the same page can be
					// requested again.
					ProductsList pl = JsonPath.compile("$.data").read(result, ProductsList.class);
					pData.addAll(pl);
					
					// Tests the accumulated list, not this page, so an empty later page keeps the
					// list visible.
					if(pData.size() == 0) {
						addList.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					} else {
						addList.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
					// Example: with show_num at 20, a page of 7 items marks the end and later
					// scrolls fetch nothing; a full page of 20 leaves isLast false until a shorter
					// page arrives.
					if(pl.size() < show_num) {
						isLast = true;
					}
					page_num ++;
				} catch(Exception e) {
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onPostExecute() {
				hideProgressOverlay();
			}
			
			@Override
			public void onFail(String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

    private void deleteList(int id) {
		showProgressOverlay("Please wait...");
		Service.DeleteListingService deleteListingService = new Service.DeleteListingService(MyListings.this, ZohenyApplication.strEmail, ZohenyApplication.strPassword, id);
		deleteListingService.execute(new CustomFutureCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// The list is reloaded only when the user taps OK on this dialog.
					new AlertDialog.Builder(MyListings.this)
			     	.setTitle(R.string.app_name)
			     	.setMessage("Record deleted successfully.")
			     	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			     	public void onClick(DialogInterface dialog, int which)
			     	{
			     		dialog.dismiss();
			     		reload();
			     	}
			     	}).show(); 
				} catch(Exception e) {
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onPostExecute() {
				hideProgressOverlay();
			}
			
			@Override
			public void onFail(String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
    
    private class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<Product> infoList = null;
	
		private Context mContext = null;
		/**
		 * Keeps the caller's list reference rather than a copy, so changes to pData appear after
		 * notifyDataSetChanged.
		 */
		public MyListAdapter(Context context, ArrayList<Product> arrays) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			infoList = arrays;
		}
		
		
		@Override
		public int getCount() {
			return infoList.size();
		}
	
		@Override
		public Product getItem(int position) {
			return infoList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is ignored.
			final View v = inflater.inflate(R.layout.my_product_list_item, null);
			
			ImageView img = (ImageView)v.findViewById(R.id.img); 
			TextView productName = (TextView)v.findViewById(R.id.productName);
			TextView editBtn = (TextView)v.findViewById(R.id.editBtn);
			ImageView deleteBtn = (ImageView)v.findViewById(R.id.deleteBtn);
			TextView price = (TextView)v.findViewById(R.id.price);
			
			Picasso.with(mContext).load(infoList.get(position).thumbnail).fit().into(img);
			productName.setText(infoList.get(position).title);
			
			// The minimum fraction digits of 0 drop trailing zeros: 1234.5 shows as "1,234.5" and
			// 1200 as "1,200", while up to two decimals are kept.
			DecimalFormat formatter = new DecimalFormat("#,###.00"); 
			formatter.setMinimumFractionDigits(0);
    		String priceStr = formatter.format(infoList.get(position).price);
    		// Rental listings show the daily rate instead of the price, for example "$45/day".
    		if(infoList.get(position).product_sell_type.equals("Rent")) {
    			priceStr = formatter.format(infoList.get(position).rent_rate);
    			priceStr += "/day";
    		}
			price.setText("$" + priceStr);
			editBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showProgressOverlay("Please wait...");
			    	// The full product is fetched by this row's id before editing, rather than
			    	// reusing the row's data.
			    	Service.FetchProductService fetchProductService = new Service.FetchProductService(MyListings.this, infoList.get(position).id);
			    	fetchProductService.execute(new CustomFutureCallBack() {
						
						@Override
						public void onSuccess(String result) {
							try {
								Product product = JsonPath.compile("$.data").read(result, Product.class);
			        			Intent intent = new Intent(MyListings.this, EditProduct.class);
								// EditProduct receives the product as a JSON string under the
								// "product" key.
								intent.putExtra("product", new Gson().toJson(product));	
			        			startActivity(intent);
							} catch(Exception ex) {
								Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onPostExecute() {
							hideProgressOverlay();
						}
						
						@Override
						public void onFail(String message) {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});

			deleteBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					// Deletes on the server by id; the list refreshes once the success dialog is
					// confirmed.
					deleteList(infoList.get(position).id);						
				}
			});
							
			return v;
		}
    }
}
