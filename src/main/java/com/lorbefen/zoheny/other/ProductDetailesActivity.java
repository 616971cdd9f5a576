/*
 * Shows one product that arrives as JSON in the launching intent. The screen has an image gallery
 * with a position indicator, a featured or trending tag, the price and average review rating,
 * shipping and rental details, the description, and buttons to share on Facebook, email the seller
 * and show or hide a map. loadData fills the views and requests the map; onMapReady then geocodes
 * the drop-off address on a background task, whose result draws a marker and a circle and fits the
 * camera around them. The quantity spinner and the days picker both call calculatePrice, which
 * adds the shipping fee to daily rate times quantity times days. Fields hold the shared state: the
 * product, the input views, Calendar objects reused by the date helpers, and static coordinates
 * written by the geocoding code.
 */
package com.lorbefen.zoheny.other;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.intro.gallery.CustomImageAdapter;
import com.lorbefen.zoheny.intro.gallery.GalleryNavigator;
import com.lorbefen.zoheny.intro.gallery.OneFlingGallery;
import com.lorbefen.zoheny.models.MapZoomLevelResolution;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.models.Review;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that fragmentMap.getMapAsync(this) in loadData later calls back
 * into onMapReady with the ready map.
 */
public class ProductDetailesActivity extends BaseActivity implements OnMapReadyCallback {
	/**
	 * Decoded once in onCreate from the "product" extra; every other method reads it, so none of
	 * them may run before onCreate has set it.
	 */
	Product product;
	/**
	 * Set by createQuantitySpinner; calculatePrice reads its selected item as the quantity.
	 */
	Spinner select_Quantity;
	/**
	 * Set by createNoOfDay; its text is the chosen number of days, and the date helpers toggle
	 * whether it is clickable.
	 */
	TextView select_NoOfDay;
	
	/**
	 * Static so other code can reach it; loadData hands it to the map fragment through
	 * setScrollView.
	 */
	public static ScrollView scrollView;
    private GoogleMap map;
    /**
     * The camera listener in onMapReady resizes this circle only while it is non-null.
     */
    private Circle circleLocation;        
    private Marker clubLocationMarker;
    private MyMapFragment fragmentMap;
    private CustomImageAdapter mAdapter;
    
    ProductDetailesActivity productDetailesActivity;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    TextView selectStartDate;
    
    /**
     * Written by onPostExecute and by the static getLatLongFromGivenAddress, which is why they are
     * static; they keep the last parsed values between calls.
     */
    private static double lat, lng;
    private static double latNorthEast, lngNorthEast;
    private static double latSouthWest, lngSouthWest;
    
    /**
     * startDay and endDay are overwritten by isShowLastDays and getDelayDays on each call; only
     * day, month and year are set, so both keep the time of day from when the activity was built.
     */
    Calendar startDay = Calendar.getInstance();
    Calendar endDay = Calendar.getInstance();
    /**
     * Holds the millisecond difference that getDelayDays converts into whole days.
     */
    Calendar delayTimer = Calendar.getInstance();
    /**
     * Set once when the activity is built and used as "today" when deciding where the start-date
     * picker opens.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Holds the product's start date parsed in createStartDate, so it can be compared against cal.
     */
    Calendar oldTime = Calendar.getInstance();
    
    TextView totalPrice;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detailes);

        // The Facebook SDK must be initialized before the CallbackManager and ShareDialog below
        // are created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        
        productDetailesActivity = this;
        // Share results come back through onActivityResult, which forwards them here so the
        // callbacks registered below run.
        callbackManager = CallbackManager.Factory.create();
        
        shareDialog = new ShareDialog(this);
        // Each share outcome (cancelled, failed, completed) shows an alert with a single OK button
        // that only dismisses it.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onCancel() {
				new AlertDialog.Builder(ProductDetailesActivity.this)
				 .setTitle(R.string.app_name)
				 .setMessage("Facebook Sharing Canceled!")
				 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) { 
				         dialog.dismiss(); 
				     }
				 })
				 .show();	
			}

			@Override
			public void onError(FacebookException error) {
				new AlertDialog.Builder(ProductDetailesActivity.this)
				 .setTitle(R.string.app_name)
				 .setMessage("Facebook Sharing Failed!")
				 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) { 
				         dialog.dismiss(); 
				     }
				 })
				 .show();					
			}

			@Override
			public void onSuccess(Sharer.Result result) {
				new AlertDialog.Builder(ProductDetailesActivity.this)
				 .setTitle(R.string.app_name)
				 .setMessage("Facebook Sharing Completed!")
				 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) { 
				         dialog.dismiss(); 
				     }
				 })
				 .show();					
			}
        	
        });
		
		// Records a screen view under the name "Product Detail" in analytics.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Product Detail");
		easyTracker.send(MapBuilder.createAppView().build());	
		
		// Only the first left action-bar button gets an icon; onClick below maps its id to going
		// back.
		setActionBarLeft1(getString(R.string.icon_back));
        setActionBarLeft2(null);
        setActionBarRight1(null);
        setActionBarRight2("");       
        
        // Everything after this line dereferences product, so the extra must hold a valid Product
        // JSON.
        String productJsonStr = getIntent().getStringExtra("product");
        product = new Gson().fromJson(productJsonStr, Product.class);
            	
        OneFlingGallery gallery = (OneFlingGallery) findViewById(R.id.product_detail_gallery);
        // The adapter and the navigator both use the product's image list, so the dot count
        // matches the number of gallery pages.
        mAdapter = new CustomImageAdapter(this, product.aryProductImage);
        final GalleryNavigator navi = (GalleryNavigator) findViewById(R.id.product_detail_navi);        
        navi.setSize(product.aryProductImage.size());
        gallery.setAdapter(mAdapter);
        // Keeps the navigator in step with the gallery: selecting the second image (index 1) sets
        // position 1 and redraws.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int id, long rowId) {
            	navi.setPosition(id);
            	navi.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });  
              
        // With zero or one image there is nothing to page through, so the navigator is hidden.
        if(product.aryProductImage.size() < 2) {
        	navi.setVisibility(View.GONE);
        }    
        
        // loadData also requests the map, so onMapReady and the geocoding it starts can only run
        // after this call.
        loadData();
        setFormat(); 
    }

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map is stored before geocoding starts at the end of this method, so onPostExecute
		// always finds it set.
		map = googleMap;
		
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);
	    map.setMyLocationEnabled(true);
	    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
		    @Override
		    public void onCameraChange(CameraPosition pos) {
		        if (circleLocation != null){
		        	// The zoom level is rounded to the nearest integer by adding 0.5 and
		        	// truncating: zoom 14.6 gives 15.1 and then 15. The radius becomes that
		        	// level's resolution value divided by 20.
		        	circleLocation.setRadius(MapZoomLevelResolution.getMapZoomLevelResolution((int)(pos.zoom+0.5))/20.0);
		        }
		    }
		});
	    // Street, city and zip are joined with "+" so the geocoder reads them as separate words of
	    // one address.
	    getLatLongFromPlace(product.dropoff_street + "+" + product.dropoff_city + "+" + product.dropoff_zip);
						    
	}
	
	/**
	 * Starts the geocoding task for an address; the map is updated later on the UI thread in
	 * onPostExecute.
	 */
	public void getLatLongFromPlace(String place){
        // The place is URL-encoded, so "12 Main St" is sent as "12%20Main%20St"; the "+" that
        // joins the parts stays, and reads as a space.
        new fetchLatLongFromService(Uri.encode(place, "+")).execute();
      }
	
	// Geocodes the drop-off address and frames it on the map
	public class fetchLatLongFromService extends AsyncTask<Void, Void, StringBuilder> {
	    
	    /**
	     * Already URL-encoded by getLatLongFromPlace and inserted into the query string unchanged.
	     */
	    String place;
	    public fetchLatLongFromService(String place){
	        super();
	        this.place = place;
	    }
	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	        cancel(true);
	    }
	    /**
	     * Runs off the UI thread and reads the whole response in 1024-char chunks. Any exception
	     * turns the result into null, which onPostExecute treats as nothing to draw.
	     */
	    @Override
	    protected StringBuilder doInBackground(Void... params) {
	        StringBuilder jsonResults = null;
	        HttpURLConnection conn = null;
	        try {
	            jsonResults = new StringBuilder();
	            // The base URL can be overridden with the "zoheny.geocoder" system property;
	            // otherwise the public geocoding host is used.
	            String googleMapUrl = System.getProperty("zoheny.geocoder", "http://maps.googleapis.com") + "/maps/api/geocode/json?address="+
	                    this.place+"&sensor=false";
	    
	            URL url = new URL(googleMapUrl);
	            conn = (HttpURLConnection) url.openConnection();
	            // InputStreamReader without a charset decodes with the platform default charset.
	            InputStreamReader in = new InputStreamReader(conn.getInputStream());
	            
	            int read;
	            char[] buff = new char[1024];
	            while ((read = in.read(buff)) != -1) {
	                jsonResults.append(buff, 0, read);
	            }   
	            in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            jsonResults = null;
	        } finally {
	            // Runs after both success and failure, so the connection is released either way.
	            if (conn != null)
	                conn.disconnect();
	        }
	        return jsonResults;
	    }
	    @Override
	    protected void onPostExecute(StringBuilder result) {
	        super.onPostExecute(result);       
	        // A failed request returns here without touching the map, so no marker or circle
	        // appears.
	        if (result == null) {
	            return;
	        }

	        try {
	            // Only the first geocoding result is used. If it lacks a location or bounds, a
	            // JSONException skips the drawing, but the static fields assigned before the
	            // failure keep their new values.
	            JSONObject jsonObj = new JSONObject(result.toString());
	            lat = ((JSONArray)jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
	            .getJSONObject("location").getDouble("lat");
	            
	            lng = ((JSONArray)jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
	            .getJSONObject("location").getDouble("lng");
	            
	            latNorthEast = ((JSONArray)jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
	            .getJSONObject("bounds").getJSONObject("northeast").getDouble("lat");
	            
	            lngNorthEast = ((JSONArray)jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
	            .getJSONObject("bounds").getJSONObject("northeast").getDouble("lng");
	            
	            latSouthWest = ((JSONArray)jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
	            .getJSONObject("bounds").getJSONObject("southwest").getDouble("lat");
	            
	            lngSouthWest = ((JSONArray)jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
	            .getJSONObject("bounds").getJSONObject("southwest").getDouble("lng");
	            
	            // The empty provider name does not matter; these Location objects exist only to
	            // measure distances with distanceTo.
	            Location locationCenter = new Location("");
	    		locationCenter.setLatitude(lat);
	    		locationCenter.setLongitude(lng);
	    		Location locationEast = new Location("");
	    		locationEast.setLatitude(lat);
	    		locationEast.setLongitude(lngNorthEast);
	    		// The radius becomes the largest of four distances from the center to the edges of
	    		// the bounds. East and west are measured along the center's latitude, north and
	    		// south along its longitude. For example, distances of 853, 700, 900 and 800 m
	    		// give a 900 m radius.
	    		float disEast = locationCenter.distanceTo(locationEast);
	    		
	    		double radius = disEast;
	    		
	    		Location locationWest = new Location("");
	    		locationWest.setLatitude(lat);
	    		locationWest.setLongitude(lngSouthWest);
	    		float disWest = locationCenter.distanceTo(locationWest);
	    		
	    		if(radius < disWest) {
	    			radius = disWest;
	    		}

	    		Location locationSouth = new Location("");
	    		locationSouth.setLatitude(latSouthWest);
	    		locationSouth.setLongitude(lng);
	    		float disSouth = locationCenter.distanceTo(locationSouth);

	    		if(radius < disSouth) {
	    			radius = disSouth;
	    		}

	    		Location locationNorth = new Location("");
	    		locationNorth.setLatitude(latNorthEast);
	    		locationNorth.setLongitude(lng);
	    		float disNorth = locationCenter.distanceTo(locationNorth);

	    		if(radius < disNorth) {
	    			radius = disNorth;
	    		}

	    		// The marker sits at the geocoded center, the same point as the circle.
	    		MarkerOptions markerOption = new MarkerOptions().position(new LatLng(lat, lng)).title("Geolocation system").snippet("Your last current location which was available!");
	    		map.addMarker(markerOption);
	    		
	    		map.addCircle(new CircleOptions()
	    	        .center(new LatLng(lat, lng))
	    	        .radius(radius)
	    	        .strokeWidth(2)
	    	        .strokeColor(0xff0000ff)
	    	        .fillColor(0x22f9081f)).setStrokeColor(0xff0000ff);
	    		
	    		// The bounds are built from twice the circle's radius, so a 900 m circle is framed
	    		// by a square reaching about 1800 m from the center on each side. The camera adds
	    		// 30 px of padding.
	    		LatLngBounds bounds = convertCenterAndRadiusToBounds(new LatLng(lat, lng), radius*2);
	    		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
	    		
	    		// The map is framed while its layout is hidden; the location button makes it
	    		// visible again.
	    		LinearLayout mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
	    		mapLayout.setVisibility(View.GONE);   
	     
	        } catch (JSONException e) {
	                e.printStackTrace();
	        }        
	       }
	    }
	
	/**
	 * Moving sqrt(2)×radius along headings 225 and 45 reaches the corners of a square centered on
	 * the point whose edges lie radius away. For example, radius 1000 places each corner about
	 * 1414 m off, which is 1000 m south and west, and 1000 m north and east.
	 */
	public LatLngBounds convertCenterAndRadiusToBounds(LatLng center, double radius) {
	    LatLng southwest = SphericalUtil.computeOffset(center, Math.sqrt(2) * radius, 225);
	    LatLng northeast = SphericalUtil.computeOffset(center, Math.sqrt(2) * radius, 45);
	    return new LatLngBounds(southwest, northeast);
	}
	
	/**
	 * Makes a blocking geocoding request on the calling thread and stores only lat and lng. If
	 * reading fails, the partial or empty text fails to parse as JSON and both statics keep their
	 * old values.
	 */
	public static void getLatLongFromGivenAddress(String youraddress) {

		String uri = System.getProperty("zoheny.geocoder", "http://maps.google.com") + "/maps/api/geocode/json?address=" +
				youraddress + "&sensor=false";
		HttpGet httpGet = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		try {           
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
			stream.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases this client's connections whether or
			// not the request succeeded.
			client.getConnectionManager().shutdown();
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());

			// lng is assigned before lat, so a result that has lng but lacks lat leaves a new lng
			// paired with the old lat.
			lng = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lng");

			lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lat");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    /**
     * Fills every static part of the screen from product, wires the buttons and builds the rental
     * controls, leaving some of them hidden.
     */
    public void loadData() {
    	TextView featuredTag  = (TextView) findViewById(R.id.featuredProduct);
    	TextView trendingTag = (TextView) findViewById(R.id.trendingProduct);    	
    	// Featured takes precedence: when both flags are "Yes", only the featured tag is shown.
    	if(product.homefeatured.equals("Yes")) {
    		featuredTag.setVisibility(View.VISIBLE);
    		trendingTag.setVisibility(View.GONE);
    	}else if(product.trendinglist.equals("Yes")) {
    		featuredTag.setVisibility(View.GONE);
    		trendingTag.setVisibility(View.VISIBLE);
    	}else {
    		featuredTag.setVisibility(View.GONE);
    		trendingTag.setVisibility(View.GONE);
    	}    	
    	
    	TextView titleView = (TextView) findViewById(R.id.detailedTitle);
    	titleView.setText(product.title);    	

    	// The pattern allows up to two decimals, and setting the minimum to 0 drops trailing
    	// zeros. So 1234 becomes "1,234", 1234.5 becomes "1,234.5", 1234.567 becomes "1,234.57",
    	// and 0.5 becomes ".5".
    	DecimalFormat formatter = new DecimalFormat("#,###.00");
		formatter.setMinimumFractionDigits(0);
	    String priceStr = formatter.format(product.price);
	    
	    // Rentals show the daily rate instead of the price: a rent_rate of 25 is shown as
	    // "$25/day".
	    if(product.product_sell_type.equals("Rent")) {
	    	priceStr = formatter.format(product.rent_rate);
	    	priceStr += "/day";
	    }
	    
	    priceStr = "$" + priceStr;
	    TextView priceView = (TextView) findViewById(R.id.detailedPrice);
	    priceView.setText(priceStr);
	    
	    RatingBar ratingbar = (RatingBar) findViewById(R.id.service_rate_bar);
		// Layer 2 of a RatingBar's progress drawable is the filled-stars layer, so only the filled
		// stars are tinted.
		LayerDrawable stars = (LayerDrawable) ratingbar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(0xf6e16f00, PorterDuff.Mode.SRC_ATOP);
	    
	    ratingbar.setRating(0);
	    // The rating is the mean of the review points: 4, 5 and 3 give 12/3 = 4.0. With no reviews
	    // it stays 0, which also avoids dividing by zero.
	    if(product.aryReview.size() > 0){  	
    		int totalPoint = 0;
    		float review_points = 0;
    		
    		ArrayList<Review> aryReview = product.aryReview;
    		for(Review review : aryReview) {
    			totalPoint += review.review_points;
    		}
    		  	    
    		review_points = (float)totalPoint / (float)product.aryReview.size();
    		
	    	ratingbar.setRating(review_points);	    	
    	}    
	    
	    final String contentURL =  "http://marketplace.example/product/details?product=" + product.id;
	    // Uses the first image as the share preview, so the product needs at least one image.
	    final String imageURL = product.aryProductImage.get(0);
	    
	    ImageView btnShareFb = (ImageView) findViewById(R.id.fb_share_btn);
	    btnShareFb.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            // When the dialog cannot show link content, the tap does nothing and no analytics
	            // event is sent.
	            if (ShareDialog.canShow(ShareLinkContent.class)) {
	            	
	                ShareLinkContent linkContent = new ShareLinkContent.Builder()
	                        .setContentTitle("Zoheny | Rent, Sell and Buy")
	                        .setContentDescription("")
	                        .setContentUrl(Uri.parse(contentURL))
	                        .setImageUrl(Uri.parse(imageURL))
	                        .build();
	 
	                // The share result arrives later through callbackManager, which shows one of
	                // the alerts registered in onCreate.
	                shareDialog.show(linkContent);  
	                
	        		EasyTracker easyTracker = EasyTracker.getInstance(ProductDetailesActivity.this);
	        		easyTracker.send(MapBuilder.createEvent("ProductDetail", 
	        		    "Facebook_Share",
	        		    null,
	        		    null).
	        		    build());
	            }

	        }
	    });	   	    
	    
	    LinearLayout locationBtn = (LinearLayout) findViewById(R.id.location_btn);
	    locationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
				// Toggles only between VISIBLE and GONE; a map that is INVISIBLE is left
				// unchanged.
				if(mapLayout.getVisibility() == View.VISIBLE) {
					mapLayout.setVisibility(View.GONE);
				}else if(mapLayout.getVisibility() == View.GONE) {
					mapLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
	    
	    TextView locationText = (TextView) findViewById(R.id.locationText);
	    // The address text, the location button and the map are only meaningful for pickup; any
	    // other delivery value hides the button and the map.
	    if(product.delivery_time.equals("pickup")) {
	    	locationText.setText(product.dropoff + ", " + product.dropoff_street + ", " + product.dropoff_city + ", " + product.dropoff_zip);
	    } else {
	    	locationBtn.setVisibility(View.GONE);
	    	LinearLayout mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
	    	mapLayout.setVisibility(View.GONE);
	    }

	    scrollView = (ScrollView) findViewById(R.id.product_detail_scroll);
	    // The map fragment is declared in the layout; getMapAsync(this) leads to onMapReady once
	    // the map is ready.
	    fragmentMap = (MyMapFragment) getFragmentManager().findFragmentById(R.id.fragmentMap);
        fragmentMap.setScrollView(scrollView);
        fragmentMap.getMapAsync(this);
	    
	    TextView shipping_charge = (TextView) findViewById(R.id.shipping_charge);
	    TextView productCondition = (TextView) findViewById(R.id.product_condition);
	    TextView declaredPrice = (TextView) findViewById(R.id.declared_value);
	    TextView delivery_time = (TextView) findViewById(R.id.delivery_time);
	    
	    boolean bRent = product.product_sell_type.equals("Rent");
	    
	    // Float.toString prints the raw value, so a fee of 5 is shown as "$5.0".
	    shipping_charge.setText("Shipping Charge : $" + Float.toString(product.shipping_fee));
	    if(bRent == true) {
	        productCondition.setText("Product Condition : " + product.short_description);
	        // The rental-only rows are filled only for "Rent"; for any other sell type all three
	        // are hidden.
	        declaredPrice.setText("Declared Value : " + product.deposit);
	        if(product.delivery_time.equals("pickup")) {
	        	delivery_time.setText("Delivery Time : Pick Up");
	        } else {
	        	delivery_time.setText("Delivery Time : " + product.delivery_time + "/day");
	        } 
	    }else {
	    	productCondition.setVisibility(View.GONE);
	    	declaredPrice.setVisibility(View.GONE);
	    	delivery_time.setVisibility(View.GONE);	    	
	    } 	    
		
	    TextView description = (TextView) findViewById(R.id.description);
	    Spanned sp = Html.fromHtml(product.description);
	    // The auto-link mask is set before setText, so web, email, phone and map links in this
	    // text become tappable.
	    description.setAutoLinkMask(Linkify.ALL);
	    description.setLinkTextColor(Color.BLUE);
	    description.setText(sp);
	    
	    // calculatePrice reads select_NoOfDay and totalPrice, so createNoOfDay and the totalPrice
	    // lookup must have run before the spinner's selection listener fires.
	    createQuantitySpinner();
	    
	    LinearLayout quantityLine = (LinearLayout) findViewById(R.id.startDate_line);
	    quantityLine.setVisibility(View.GONE);
	    totalPrice = (TextView) findViewById(R.id.total_price);
        createStartDate();
        createNoOfDay(); 	
	    // The total price, the start-date row and the days row are built but hidden, so the rental
	    // inputs are not visible on this screen.
	    totalPrice.setVisibility(View.GONE);
	    LinearLayout startDateLine = (LinearLayout) findViewById(R.id.startDate_line);
	    LinearLayout noOfDayLine = (LinearLayout) findViewById(R.id.noOfDay_line);
	    startDateLine.setVisibility(View.GONE);
	    noOfDayLine.setVisibility(View.GONE);
	    	
	    Button emailBtn = (Button) findViewById(R.id.emailBtn);
	    emailBtn.setText("EMAIL " + product.username);
	    emailBtn.setOnClickListener(new View.OnClickListener() {			
	    	@Override
	    	public void onClick(View v) {
	    		// ACTION_SEND with a plain-text type lets the user pick an email app, with the
	    		// subject and recipient already filled in.
	    		Intent email = new Intent(Intent.ACTION_SEND);
	    		email.putExtra(Intent.EXTRA_SUBJECT, product.title);
	    		// recipient
	    		email.putExtra(Intent.EXTRA_EMAIL, new String[]{product.email});
	    		email.setType("text/plain");
	    		startActivity(email);
	    	}
	    });
	    
	    Button reviewBtn = (Button) findViewById(R.id.reviewBtn);
	    reviewBtn.setVisibility(View.GONE);
	    
	    Button rentBtn = (Button) findViewById(R.id.rentBtn);
	    rentBtn.setVisibility(View.GONE);             	    		             	    
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                	// monthOfYear is zero-based, so 1 is added; the text is written as
                	// month/day/year, the same order that isShowLastDays and getDelayDays parse.
                	selectStartDate.setText(String.valueOf(monthOfYear+1)+"/"+String.valueOf(dayOfMonth)+"/"+String.valueOf(year));
                    // After each pick, the days selector is re-enabled or disabled by comparing
                    // the pick against the product's end date.
                    isShowLastDays(product.end_date, selectStartDate.getText().toString());
                }
            };

	/**
	 * Parses both month/day/year strings; the product's end date goes into startDay and the picked
	 * start date into endDay. The days selector is clickable only when the end date is strictly
	 * later. A string that is not three numeric parts throws.
	 */
	private void isShowLastDays(String endDate, String startDate) {
		String []endDateParts = endDate.split("/");
		String []startDateParts = startDate.split("/");
	    startDay.set(Calendar.DATE, Integer.parseInt(endDateParts[1]));
	    startDay.set(Calendar.MONTH, Integer.parseInt(endDateParts[0])-1);
	    startDay.set(Calendar.YEAR, Integer.parseInt(endDateParts[2]));
	    
	    endDay.set(Calendar.DATE, Integer.parseInt(startDateParts[1]));
	    endDay.set(Calendar.MONTH, Integer.parseInt(startDateParts[0])-1);
	    endDay.set(Calendar.YEAR, Integer.parseInt(startDateParts[2]));

	    if(startDay.getTimeInMillis() > endDay.getTimeInMillis()){
	        select_NoOfDay.setClickable(true);
	    }else{
	        select_NoOfDay.setClickable(false);
	    }
	}

 	
 	/**
 	 * Uses the same parsing and comparison as isShowLastDays, but also returns the number of days
 	 * from the picked date to the product's end date, or 0 when the end date is not later.
 	 */
 	private int getDelayDays(String endDate, String startDate) {  
 		int nDelayDays = 0;
 		String []endDateParts = endDate.split("/");
		String []startDateParts = startDate.split("/");
	    startDay.set(Calendar.DATE, Integer.parseInt(endDateParts[1]));
	    startDay.set(Calendar.MONTH, Integer.parseInt(endDateParts[0])-1);
	    startDay.set(Calendar.YEAR, Integer.parseInt(endDateParts[2]));
	    
	    endDay.set(Calendar.DATE, Integer.parseInt(startDateParts[1]));
	    endDay.set(Calendar.MONTH, Integer.parseInt(startDateParts[0])-1);
	    endDay.set(Calendar.YEAR, Integer.parseInt(startDateParts[2]));
		
	    if(startDay.getTimeInMillis() > endDay.getTimeInMillis()) {
	    	select_NoOfDay.setClickable(true);
	        // Whole days between the dates, rounded, as a daylight-saving change makes a day an
	        // hour shorter or longer.
	        delayTimer.setTimeInMillis(startDay.getTimeInMillis() - endDay.getTimeInMillis());
	        // Seven days is 604,800,000 ms, which divides to 7.0. Across a daylight-saving change
	        // it is 603,600,000 ms, giving 6.986, which rounds to 7.
	        nDelayDays = (int) Math.round(delayTimer.getTimeInMillis() / (24 * 60 * 60 * 1000.0));
	    }else{
	    	select_NoOfDay.setClickable(false);
	    }	       
	    
	    return nDelayDays;	    
 	}
 	
    /**
     * Offers quantities from 1 up to the remaining stock: 5 items with 2 sold gives "1", "2" and
     * "3". When nothing remains, the spinner is left empty.
     */
    public void createQuantitySpinner() {
    	List<String> categories = new ArrayList<String>();
    	int count = product.no_of_items - product.item_sold;
		
	    for(int i = 1; i<= count; i++){
	    	categories.add(String.valueOf(i));
	    }	      
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
		select_Quantity = (Spinner) findViewById(R.id.select_Quantity);
		select_Quantity.setAdapter(dataAdapter);
		select_Quantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {												
				calculatePrice();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
		
    }
    
    /**
     * Clicking the start date covers three cases. An empty end date disables the field and shows
     * an alert. With no date picked yet, the picker opens at today if the product's start date has
     * passed, otherwise at that start date. Once a date is picked, the picker reopens at it.
     */
    public void createStartDate() {
        selectStartDate = (TextView) findViewById(R.id.select_StartDate);
        
        selectStartDate.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if(product.end_date.equals("")) {
            		selectStartDate.setEnabled(false);
            		new AlertDialog.Builder(ProductDetailesActivity.this)
					 .setTitle(R.string.app_name)
					 .setMessage("The Product was expired")
					 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int which) { 
					         dialog.dismiss(); 
					     }
					 })
					 .show();		            		
            	}else if(selectStartDate.getText().toString().isEmpty()) {
        			String str[] = product.start_date.split("/");
        			int month = Integer.parseInt(str[0])-1;
        			int day = Integer.parseInt(str[1]);
        			int year = Integer.parseInt(str[2]);
        			
        			oldTime.set(Calendar.DATE, day);
        			oldTime.set(Calendar.MONTH, month);
        			oldTime.set(Calendar.YEAR, year);    			
        			
        			// A non-negative difference means the product's start date is not after the
        			// activity's creation time, so the picker opens at today.
        			if(cal.getTimeInMillis() - oldTime.getTimeInMillis() >= 0 ) {
                    	new DatePickerDialog(ProductDetailesActivity.this, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();        				
        			}else {
                        new DatePickerDialog(ProductDetailesActivity.this, mDateSetListener, year, month, day).show();    				
        			} 
            		                	
            	}else {
                    String strSDate = selectStartDate.getText().toString();
                    int year, month, day;
                    if(strSDate != null && !strSDate.isEmpty()){
                        String str[] = strSDate.split("/");
                        month = Integer.parseInt(str[0])-1;
                        day = Integer.parseInt(str[1]);
                        year = Integer.parseInt(str[2]);
                    }else{
                        final Calendar c = Calendar.getInstance();
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                    }
                    new DatePickerDialog(ProductDetailesActivity.this, mDateSetListener, year, month, day).show();          	
            	}   			    			   			   			
    		}    		
    	   		
    	});  	
    }
    
    /**
     * Opens a single-choice list of day counts from 1 up to the days left before the product's end
     * date. Nothing opens while no start date is picked or when no days remain.
     */
    public void createNoOfDay(){
        select_NoOfDay = (TextView) findViewById(R.id.select_NoOfDay);
        select_NoOfDay.setClickable(false);
        select_NoOfDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(!selectStartDate.getText().toString().isEmpty()){				
			        final int delay = getDelayDays(product.end_date, selectStartDate.getText().toString());
			        if(delay != 0){
			            List<String> listItems = new ArrayList<String>();
			            // A delay of 3 offers "1", "2" and "3"; the item at index i is labelled
			            // i+1.
			            for(int i = 0; i < delay; i++){
			                listItems.add(String.valueOf(i+1));
			            }
			            CharSequence[] cs = listItems.toArray(new CharSequence[listItems.size()]);
			            
			            int position = 0;
			            // Pre-selects the current value: text "2" selects index 1. With no value
			            // yet, the first item is selected.
			            if(!select_NoOfDay.getText().toString().isEmpty()){
			                position = Integer.valueOf(select_NoOfDay.getText().toString())-1;
			            }
	
			            AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailesActivity.this);
	
			            builder.setTitle("Select Storage Path");
			            builder.setSingleChoiceItems(cs, position, new DialogInterface.OnClickListener(){
			                @Override
			                public void onClick(DialogInterface dialog, int item) {
			                    // Converts the zero-based index back to a day count, so index 0
			                    // stores "1". The total is then recomputed with the new value.
			                    select_NoOfDay.setText(String.valueOf(item+1));
			                    dialog.dismiss();
			                    calculatePrice();
			                }});
	
			            builder.show();
			        }
			    }
			}
		});
    }

    /**
     * The total is shipping_fee plus rent_rate × quantity × days. For example, a fee of 5, a rate
     * of 10, quantity 2 and 3 days give 65, shown as "Your Rental Price : $65" in the same number
     * format as loadData.
     */
    public void calculatePrice(){
        if(!select_Quantity.getSelectedItem().toString().equals("") && !select_NoOfDay.getText().equals("")){
            float totalPriceNum = product.shipping_fee + product.rent_rate * Integer.parseInt(select_Quantity.getSelectedItem().toString()) * Integer.parseInt(select_NoOfDay.getText().toString());
            DecimalFormat formatter = new DecimalFormat("#,###.00");
    		formatter.setMinimumFractionDigits(0);  	
    	    String price = formatter.format(totalPriceNum);    
    	    price = "Your Rental Price : " +  "$" + price;
    		totalPrice.setText(price);            
        }
    }
        
    public void setFormat() {
    	int width = ZohenyApplication.device_width;
    	width -= (int)ZohenyApplication.density*20;
    	int shipping_width = width - (int)ZohenyApplication.density*100;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Forwarding here is what delivers the share dialog's result to the callbacks registered
    	// in onCreate.
    	callbackManager.onActivityResult(requestCode, resultCode, data);
    }       
 
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// Only the first left action-bar button is handled; it behaves like the system back
			// button.
			case R.id.actionBtnLeft1: {
				onBackPressed();	
				break;
			}			
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	   

}
