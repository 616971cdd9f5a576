/*
 * Robolectric tests of the product detail screen. Each test opens the screen with a product as
 * Gson JSON in the intent extra "product", either fetched from the test server by id or taken from
 * the intent that Home's grid starts. It then checks tags, price and detail lines, the gallery,
 * sharing and the map. Helpers read views by id, while settle, post, click, waitFor, nextStarted
 * and server come from AppTest. The map checks compare against the server's own geocode answer, so
 * they hold for whatever coordinates it returns.
 */
package com.lorbefen.zoheny;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.lorbefen.zoheny.intro.gallery.GalleryNavigator;
import com.lorbefen.zoheny.intro.gallery.OneFlingGallery;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.other.ProductDetailesActivity;
import com.lorbefen.zoheny.tab.MainActivity;
import com.nebhale.jsonpath.JsonPath;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailsTest extends AppTest {

    static ProductDetailesActivity open(int id) throws Exception {
        // The fetchproduct response's data object is read into a Product, which is then sent to
        // the screen as Gson JSON.
        Product p = JsonPath.compile("$.data").read(post("fetchproduct", "id", String.valueOf(id)), Product.class);
        return show(new Intent().putExtra("product", new Gson().toJson(p)));
    }

    static ProductDetailesActivity show(Intent intent) {
        ProductDetailesActivity a = Robolectric.buildActivity(ProductDetailesActivity.class, intent).setup().get();
        settle();
        return a;
    }

    static String text(ProductDetailesActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(ProductDetailesActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static GoogleMap map(ProductDetailesActivity a) {
        // A one-slot array lets the callback hand the map back; the stub fragment posts onMapReady
        // to the main looper, so the slot stays null until settle runs that post.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.fragmentMap)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap m) {
                map[0] = m;
            }
        });
        settle();
        return map[0];
    }

    /** Flings the gallery, stepping the clock so its scroll animation ends. */
    static void fling(OneFlingGallery g, float velocityX) {
        // Both motion events are null; a negative velocity moves forward, as the test below shows.
        g.onFling(null, null, velocityX, 0);
        // 100 steps of 16 ms advance the clock 1.6 s, running one main-looper task per step.
        for (int i = 0; i < 100; i++) {
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Pick-up rental 32: gallery and dots, tag, lines, rating, email, share, location and map of the URL-encoded address. */
    @Test
    public void showsPickUpRentalWithGalleryEmailShareAndMap() throws Exception {
        final ProductDetailesActivity a = open(32);
        OneFlingGallery gallery = (OneFlingGallery) a.findViewById(R.id.product_detail_gallery);
        GalleryNavigator dots = (GalleryNavigator) a.findViewById(R.id.product_detail_navi);
        assertEquals(3, gallery.getAdapter().getCount());
        assertTrue(gallery.getAdapter().getItem(2).toString().endsWith("/images/blue.png"));
        assertTrue(dots.isShown());
        assertEquals(3, dots.getSize());
        assertEquals(0, dots.getPosition());
        // From 0, a fling of -3000 moves gallery and dots to 1; from 1, the next fling reaches 2,
        // the last of three images, and the -9000 fling leaves it there; +3000 then goes back to
        // 1.
        fling(gallery, -3000);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(1, dots.getPosition());
        fling(gallery, -3000);
        fling(gallery, -9000);
        assertEquals(2, dots.getPosition());
        fling(gallery, 3000);
        assertEquals(1, dots.getPosition());

        // Rental 32 carries the trending tag but not the featured one, and its price is shown per
        // day.
        assertTrue(!shown(a, R.id.featuredProduct) && shown(a, R.id.trendingProduct));
        assertEquals("Camping Tent", text(a, R.id.detailedTitle));
        assertEquals("$12.5/day", text(a, R.id.detailedPrice));
        assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.service_rate_bar)).getRating(), 0.001f);
        assertEquals("Four-person dome tent with rain fly.", text(a, R.id.description));
        assertEquals("Shipping Charge : $0.0", text(a, R.id.shipping_charge));
        assertEquals("Product Condition : Like new", text(a, R.id.product_condition));
        assertEquals("Declared Value : 50.0", text(a, R.id.declared_value));
        assertEquals("Delivery Time : Pick Up", text(a, R.id.delivery_time));
        assertEquals("Main Hall, 12 Main St, Springfield, 62701", text(a, R.id.locationText));
        assertTrue(shown(a, R.id.location_btn));

        click(a, R.id.emailBtn);
        Intent email = nextStarted(a);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Camping Tent", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The email intent's recipient array holds exactly one address.
        assertEquals(Arrays.asList("alice@example.com"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        // Before the share click, Robolectric is told to grant INTERNET and to refuse binds to the
        // advertising-id service action.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(a.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Clearing the log makes the first EasyTracker entry, checked below, the share event's
        // hit.
        ShadowLog.clear();
        click(a, R.id.fb_share_btn);
        Intent share = nextStarted(a);
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        Bundle params = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("http://marketplace.example/product/details?product=32", params.getString("link"));
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg.contains("&ea=Facebook_Share"));

        final GoogleMap map = map(a);
        // The circle appears later than the map callback, so the test polls until one exists
        // before reading markers and camera.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getCircles().size() > 0;
            }
        });
        // The expected point comes from the test server's geocode answer for the address with its
        // spaces as plus signs, not from fixed numbers.
        JSONObject geometry = new JSONObject(new Scanner(new URL(server() + "/maps/api/geocode/json?address=12+Main+St+Springfield+62701")
                .openStream()).useDelimiter("\\A").next()).getJSONArray("results").getJSONObject(0).getJSONObject("geometry");
        LatLng at = new LatLng(geometry.getJSONObject("location").getDouble("lat"), geometry.getJSONObject("location").getDouble("lng"));
        float[] east = new float[1];
        // This is the distance along the centre's latitude out to the bounds' northeast longitude;
        // the circle radius must match it to within 1 m.
        Location.distanceBetween(at.latitude, at.longitude, at.latitude,
                geometry.getJSONObject("bounds").getJSONObject("northeast").getDouble("lng"), east);
        assertEquals(1, map.getMarkers().size());
        assertEquals(at, map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getCircles().size());
        assertEquals(at, map.getCircles().get(0).getCenter());
        assertEquals(east[0], map.getCircles().get(0).getRadius(), 1);
        CameraPosition camera = map.getCameraPosition();
        // The camera must be centred within 0.002 degrees of the point, with a zoom strictly
        // between 11 and 14.
        assertEquals(at.latitude, camera.target.latitude, 0.002);
        assertEquals(at.longitude, camera.target.longitude, 0.002);
        assertTrue(camera.zoom > 11 && camera.zoom < 14);

        assertTrue(!shown(a, R.id.mapLayout));
        // The location button toggles the map layout: hidden, shown, then hidden again.
        click(a, R.id.location_btn);
        assertTrue(shown(a, R.id.mapLayout));
        click(a, R.id.location_btn);
        assertTrue(!shown(a, R.id.mapLayout));

        click(a, R.id.actionBtnLeft1);
        assertTrue(a.isFinishing());
    }

    /** Home's first cell (shipped sale 27) opens details without rental lines, location or map. */
    @Test
    public void homeTapOpensShippedSaleWithoutRentalLinesOrMap() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.grid);
        // The grid's adapter arrives after setup, so the test waits for more than two items.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 2;
            }
        });
        int pos = 0;
        while (!(grid.getAdapter().getItem(pos) instanceof Product)) pos++;
        assertEquals(27, ((Product) grid.getAdapter().getItem(pos)).id);
        // A null view is passed; position and id come from the adapter.
        grid.performItemClick(null, pos, grid.getAdapter().getItemId(pos));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // The intent Home started is replayed into a new details activity.
        ProductDetailesActivity a = show(nextStarted(main));
        assertEquals("Gaming Laptop", text(a, R.id.detailedTitle));
        assertTrue(shown(a, R.id.featuredProduct) && !shown(a, R.id.trendingProduct));
        // A sale price shows a thousands comma and no per-day suffix.
        assertEquals("$1,234.5", text(a, R.id.detailedPrice));
        assertEquals(5.0f, ((RatingBar) a.findViewById(R.id.service_rate_bar)).getRating(), 0.001f);
        assertEquals("Shipping Charge : $5.0", text(a, R.id.shipping_charge));
        // Without rental data, the condition, declared value, delivery time, location button and
        // map all stay hidden.
        assertTrue(!shown(a, R.id.product_condition) && !shown(a, R.id.declared_value) && !shown(a, R.id.delivery_time));
        assertTrue(!shown(a, R.id.location_btn) && !shown(a, R.id.mapLayout));
        assertEquals(2, ((GalleryNavigator) a.findViewById(R.id.product_detail_navi)).getSize());
    }

    /** One image hides the dots; no flag hides both tags; no review leaves rating 0. */
    @Test
    public void singleImageUnflaggedUnreviewedProduct() throws Exception {
        ProductDetailesActivity a = open(33);
        assertTrue(!shown(a, R.id.product_detail_navi));
        assertTrue(!shown(a, R.id.featuredProduct) && !shown(a, R.id.trendingProduct));
        assertEquals(0f, ((RatingBar) a.findViewById(R.id.service_rate_bar)).getRating(), 0.001f);
        // A whole price prints with no decimal part, unlike $12.5/day.
        assertEquals("$80", text(a, R.id.detailedPrice));
    }
}
