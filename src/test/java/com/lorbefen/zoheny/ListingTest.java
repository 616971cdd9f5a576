/*
 * Robolectric tests that create, validate, page through, delete and edit product listings by
 * driving the app's screens and then checking the stored result through the server's JSON
 * endpoints. The helpers above the tests work as one flow. newUser registers and logs in a fresh
 * account, and addListing seeds listings for it with a hand-built multipart upload. photo,
 * category, date and fill complete the form through stubbed dialogs and activity results. save
 * confirms the success dialog and decodes the product handed to the details screen. mine and
 * fields then compare that product with what the server holds. Photo colours are checked by
 * sampling one pixel of each uploaded image.
 */
package com.lorbefen.zoheny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.models.ProductsList;
import com.lorbefen.zoheny.other.EditProduct;
import com.lorbefen.zoheny.other.MyListings;
import com.lorbefen.zoheny.other.ProductDetailesActivity;
import com.lorbefen.zoheny.tab.MainActivity;
import com.lorbefen.zoheny.ui.TabNavigation;
import com.nebhale.jsonpath.JsonPath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListingTest extends AppTest {

    /**
     * Shared password for every account newUser registers; mine and addListing send it with the
     * email as credentials, so it must stay in step with the registration call.
     */
    static String PW = "secret9";

    /**
     * The address is built from System.nanoTime, so each call gets a distinct account and mine
     * starts from an empty list for every test.
     */
    static String newUser() throws Exception {
        String email = "l" + System.nanoTime() + "@x.com";
        post("register", "username", email, "email", email, "first_name", "L", "last_name", "S",
                "password", PW, "dob", "1/2/1990", "zip", "12345");
        logIn(email, PW, false);
        return email;
    }

    /**
     * Asks myproduct for at most 50 rows and reads its data array. The tests treat index 0 as the
     * listing added last.
     */
    static ProductsList mine(String email) throws Exception {
        return JsonPath.compile("$.data").read(post("myproduct", "loginemail", email, "password", PW, "rows", "50"), ProductsList.class);
    }

    /** Posts a listing with the given number of images (red, green, blue) straight to the server. */
    static void addListing(String email, int images, String... fields) throws Exception {
        // Every part opens with the b0 boundary and a Content-Disposition header whose name
        // attribute the caller completes and closes.
        String b = "b0", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "/api/addproduct").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder s = new StringBuilder();
        // Fixed fields every seeded listing gets; the caller's fields are written after these.
        String[] base = {"loginemail", email, "password", PW, "category", "3", "no_of_items", "1", "description", "Nice"};
        // Each array is read as name/value pairs, so an odd-length fields array throws
        // ArrayIndexOutOfBoundsException.
        for (String[] f : new String[][]{base, fields})
            for (int i = 0; i < f.length; i += 2)
                s.append(part + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n");
        OutputStream out = c.getOutputStream();
        out.write(s.toString().getBytes("UTF-8"));
        for (int i = 0; i < images; i++) {
            // The first image is sent as thumbnail and any later ones as subimage[]; more than
            // three images would index past the colour array below.
            out.write((part + (i == 0 ? "thumbnail" : "subimage[]")
                    + "\"; filename=\"p.png\"\r\n\r\n").getBytes("UTF-8"));
            // Paths are resolved against the working directory the tests run from.
            out.write(Files.readAllBytes(Paths.get("stubs/shop/images/" + new String[]{"red", "green", "blue"}[i] + ".png")));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary carries the trailing two dashes that end the multipart body.
        out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
        // Scanner.next returns only the first whitespace-delimited token, so the success flag must
        // appear before any space in the reply.
        assertTrue(new Scanner(c.getInputStream()).next().contains("\"success\":1"));
    }

    /**
     * setup runs the activity through create, start and resume. Index 2 is the Listing tab, which
     * a logged-out user only gets a login prompt for, so callers log in first.
     */
    static MainActivity listingTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tab(main, 2);
        return main;
    }

    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.navItemsContainer)).getChildAt(index).performClick();
        settle();
    }

    /**
     * A solid 40x30 image, large enough for the pixel at (5, 5) that colours samples.
     */
    static Bitmap bitmap(int colour) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /** Takes a photo of one colour for the image slot from the gallery, or from the camera, which writes it to the file it is given, and answers the crop step. */
    static void photo(Activity a, int slot, int colour, boolean camera) throws Exception {
        // Tapping a slot opens a chooser dialog: item 0 takes a camera picture and item 1 picks
        // from the gallery.
        click(a, slot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        if (camera) {
            // peek leaves the request queued, so the answer call below still consumes this same
            // camera request.
            Uri out = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream file = a.getContentResolver().openOutputStream(out)) {
                bitmap(colour).compress(Bitmap.CompressFormat.JPEG, 100, file);
            }
            // The screen is expected to use request code 1 for the camera, 2 for the gallery and 3
            // for the crop step that follows either one.
            answer(a, 1, new Intent());
        } else {
            answer(a, 2, new Intent().setData(Uri.parse("content://media/7")));
        }
        // The crop result carries its own bitmap in the data extra, so this colour is what ends up
        // in the slot.
        answer(a, 3, new Intent().putExtra("data", bitmap(colour)));
        settle();
    }

    /** The colours of a product's photos in their order, each channel 0 or 1: "100" is red. */
    static String colours(Product p) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String url : p.aryProductImage) {
            // Shifting a 0–255 channel right by 7 gives 1 for values of 128 and up, else 0;
            // Color.YELLOW (255, 255, 0) becomes "110", which tolerates small JPEG colour shifts.
            int c = BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(5, 5);
            s.append(s.length() > 0 ? " " : "").append(Color.red(c) >> 7).append(Color.green(c) >> 7).append(Color.blue(c) >> 7);
        }
        return s.toString();
    }

    /**
     * Consumes the oldest activity started for a result, so answers must come in the order the
     * screen started its requests.
     */
    static void answer(Activity a, int requestCode, Intent result) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, result);
    }

    static Intent started(Activity a) {
        // A one-element array lets the lambda store the intent it found, since locals it captures
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(a)) != null);
        return next[0];
    }

    static void category(Activity a, String name) {
        // The category click is retried until a dialog newer than prev appears, so a tap made
        // before the view responds is not lost.
        Object prev = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> a.findViewById(R.id.category).performClick() && ShadowAlertDialog.getLatestAlertDialog() != prev);
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[Electronics, Tools, Sports, Furniture, Clothing]", Arrays.toString(d.getItems()));
        // The option is found by label, which the assertion above has already checked against the
        // five expected names.
        d.clickOnItem(Arrays.asList(d.getItems()).indexOf(name));
        assertEquals(name, text(a, R.id.category));
    }

    /** Picks a date and returns the one the picker opened on, as y/m/d (m from 0). */
    static String date(Activity a, int id, int y, int m, int d) {
        click(a, id);
        DatePickerDialog dlg = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        DatePicker p = dlg.getDatePicker();
        // Read before updateDate so the caller learns where the picker opened; the month is
        // 0-based, so index 5 is stored on the server as month 6.
        String opened = p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth();
        dlg.updateDate(y, m, d);
        // Pressing the positive button is what delivers the chosen date to the screen's listener.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return opened;
    }

    static String fields(Product p, String... names) throws Exception {
        // Starts with the image count, then appends each named public field by reflection. For
        // five photos and title "Kayak" it gives "5|Kayak". A name with no public field throws
        // NoSuchFieldException.
        StringBuilder s = new StringBuilder(p.aryProductImage.size() + "");
        for (String n : names)
            s.append("|").append(Product.class.getField(n).get(p));
        return s.toString();
    }

    /**
     * The i-th piece of values goes to the i-th id. String.split drops trailing empty pieces, so
     * values needs a non-empty last piece for every id to get one.
     */
    static void fill(Activity a, String values, int... ids) {
        for (int i = 0; i < ids.length; i++)
            type(a, ids[i], values.split("\\|")[i]);
    }

    static Drawable img(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable();
    }

    static String text(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(s.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    /** Saves, says OK to the success dialog and returns the product the details open with. */
    static Product save(Activity a, String title) {
        // The latest dialog is remembered so the wait below looks for a newer one, not an old
        // success message.
        AlertDialog prev = ShadowAlertDialog.getLatestAlertDialog();
        click(a, R.id.saveBtn);
        // The expected text, including the typographic apostrophe, must match the screen's message
        // exactly.
        assertTrue(waitForDialog(prev).startsWith("You’re listing for " + title + " has successfully posted."));
        while (nextStarted(a) != null) ;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = started(a);
        assertEquals(ProductDetailesActivity.class.getName(), next.getComponent().getClassName());
        // The details screen receives the product as Gson JSON in the product extra.
        return new Gson().fromJson(next.getStringExtra("product"), Product.class);
    }

    /** A pick-up rental with dates and five photos, one by the camera, then a shipped used sale, posted from the Listing tab. */
    @Test
    public void addsRentAndSellListings() throws Exception {
        // A Listing tab posting a pick-up rental with five photos, then a shipped used sale.
        String email = newUser();
        MainActivity a = listingTab();
        tab(a, 0);
        tab(a, 2);
        // Slots are filled main image first, then image1 to image4. This order is what colours
        // checks below as red, green, blue, yellow and magenta.
        photo(a, R.id.mainImage, Color.RED, false);
        photo(a, R.id.image1, Color.GREEN, true);
        photo(a, R.id.image2, Color.BLUE, false);
        photo(a, R.id.image3, Color.YELLOW, false);
        photo(a, R.id.image4, Color.MAGENTA, false);
        category(a, "Sports");
        // Nine values for nine fields in order: title, price per day, address, street, city, zip,
        // declared value, stock and description.
        fill(a, "Kayak|12.5|Boat House|1 Lake Rd|Springfield|62701|300|2|Two seats & paddles", R.id.titleText, R.id.priceDay,
                R.id.address, R.id.streetName, R.id.city, R.id.zipcode, R.id.declaredValue, R.id.totalStock, R.id.description);
        date(a, R.id.startDate, 2026, 5, 1);
        date(a, R.id.endDate, 2026, 5, 30);
        Product shown = save(a, "Kayak");
        // After saving, the activity stays open and its title field is empty, as the trailing
        // empty piece shows.
        assertEquals("5|Kayak|false|", fields(shown, "title") + "|" + a.isFinishing() + "|" + text(a, R.id.titleText));
        assertEquals("100 010 001 110 101", colours(shown));

        assertEquals(shown.id, mine(email).get(0).id);
        // For a rent listing, the price is stored as rent_rate, the declared value as deposit and
        // the address fields as the dropoff fields, with delivery_time "pickup".
        assertEquals("5|Rent|12.5|300.0|pickup|Boat House|1 Lake Rd|Springfield|62701|6/1/2026|6/30/2026|Two seats & paddles|2", fields(mine(email).get(0),
                "product_sell_type", "rent_rate", "deposit", "delivery_time", "dropoff", "dropoff_street", "dropoff_city", "dropoff_zip",
                "start_date", "end_date", "description", "no_of_items"));

        // The second listing reuses the same cleared form.
        photo(a, R.id.mainImage, Color.RED, false);
        category(a, "Electronics");
        type(a, R.id.titleText, "Radio");
        ((Spinner) a.findViewById(R.id.rentSell)).setSelection(1);
        settle();
        ((Spinner) a.findViewById(R.id.condition)).setSelection(1);
        settle();
        // Selling relabels the price and swaps the address block for the shipping row.
        assertEquals("Price ($):", text(a, R.id.priceValue));
        assertTrue(a.findViewById(R.id.shippingPriceLayout).isShown());
        assertFalse(a.findViewById(R.id.addressLayout).isShown());
        fill(a, "49.99|4.5|1|FM", R.id.priceDay, R.id.shippingPrice, R.id.totalStock, R.id.description);
        assertEquals("1|Radio", fields(save(a, "Radio"), "title"));
        assertEquals("1|Sell|4|4.5|49.99|1|Used", fields(mine(email).get(0), "product_sell_type", "delivery_time", "shipping_fee", "price", "category", "short_description"));
        // Both saves reached the server, so the account now holds two listings.
        assertEquals(2, mine(email).size());
    }

    /** The save checks run in their order, each with its message; a shipped rental keeps its shipping row; a price that is no number is refused; a refused form sends nothing. */
    @Test
    public void saveChecksFieldsInOrder() throws Exception {
        String email = newUser();
        MainActivity a = listingTab();
        String[] messages = ("select base image.|select Category.|input Title.|input Price.|input Address.|input Street.|"
                + "input City.|input Zip Code.|input Declared Value.|select Start Date.|select End Date.|input Total Stock.|input Description.").split("\\|");
        int[] ids = {0, 0, R.id.titleText, R.id.priceDay, R.id.address, R.id.streetName, R.id.city, R.id.zipcode,
                R.id.declaredValue, R.id.startDate, R.id.endDate, R.id.totalStock, R.id.description};
        String[] values = "||Saw|8|Shed|2 Elm St|Dover|19901|50|7/1/2026|7/9/2026|1|Sharp".split("\\|");
        // Each round presses save, expects the toast for the first field still missing, then fills
        // that field. The i-th click therefore shows the i-th message. ids and values entries 0
        // and 1 are never read, because those steps go through photo and category.
        for (int i = 0; i < messages.length; i++) {
            click(a, R.id.saveBtn);
            assertEquals("Please " + messages[i], ShadowToast.getTextOfLatestToast());
            if (i == 0)
                photo(a, R.id.mainImage, Color.RED, false);
            else if (i == 1)
                category(a, "Tools");
            else
                type(a, ids[i], values[i]);
        }
        // Emptying one field after all are filled brings its message back.
        type(a, R.id.titleText, "");
        click(a, R.id.saveBtn);
        assertEquals("Please input Title.", ShadowToast.getTextOfLatestToast());

        type(a, R.id.titleText, "Saw");
        ((Spinner) a.findViewById(R.id.rentSell)).setSelection(1);
        settle();
        type(a, R.id.shippingPrice, "");
        click(a, R.id.saveBtn);
        assertEquals("Please input Shipping Price.", ShadowToast.getTextOfLatestToast());
        ((Spinner) a.findViewById(R.id.rentSell)).setSelection(0);
        settle();
        assertTrue(a.findViewById(R.id.shippingPriceLayout).isShown());
        // "." is not a parseable number and triggers the number check, while the shipping price of
        // 2 passes.
        fill(a, "2|.", R.id.shippingPrice, R.id.priceDay);
        click(a, R.id.saveBtn);
        assertEquals("Please input a valid number.", ShadowToast.getTextOfLatestToast());
        // A refused save leaves no progress overlay and no listing on the server.
        assertFalse(a.findViewById(R.id.progressOverlay).isShown());
        assertEquals(0, mine(email).size());
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.productList);
    }

    static View rowView(Activity a, int i) {
        // Passing null as the recycled view makes the adapter build a fresh row for position i.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    static String row(Activity a, int i) {
        View v = rowView(a, i);
        return ((TextView) v.findViewById(R.id.productName)).getText() + " " + ((TextView) v.findViewById(R.id.price)).getText();
    }

    static void rows(Activity a, int n) {
        // Waits for the count and for the loading overlay to hide, so no request is still running.
        waitFor(() -> list(a).getAdapter().getCount() == n && !a.findViewById(R.id.progressOverlay).isShown());
    }

    /** My Listings shows prices, pages past 20, deletes one and edits one in EditProduct. */
    @Test
    public void myListingsPagesDeletesAndEdits() throws Exception {
        String email = newUser();
        // 20 fillers plus Lamp and Tent make 22 listings. Newest comes first, so the order is
        // Tent, Lamp, Filler 19 and on down to Filler 0.
        for (int i = 0; i < 20; i++)
            addListing(email, 1, "title", "Filler " + i, "product_sell_type", "Sell", "mrp", "3");
        addListing(email, 1, "title", "Lamp", "product_sell_type", "Sell", "mrp", "1234.5", "delivery_time", "2", "shipping_fee", "5");
        addListing(email, 3, "title", "Tent", "product_sell_type", "Rent", "rent_rate", "12.5", "deposit", "40",
                "start_date", "6/1/2026", "end_date", "6/30/2026", "delivery_time", "pickup", "dropoff", "Hall",
                "dropoff_street", "1 Main St", "dropoff_city", "Town", "dropoff_zip", "11111");
        ProductsList all = mine(email);
        int tentId = all.get(0).id, lampId = all.get(1).id;

        ActivityController<MyListings> mc = Robolectric.buildActivity(MyListings.class).setup();
        MyListings ml = mc.get();
        // The first page shows 20 rows.
        rows(ml, 20);
        // Rent prices end in /day, 1234.5 gains a thousands comma, and 3 shows no decimals.
        assertEquals("Tent $12.5/day|Lamp $1,234.5|Filler 19 $3", row(ml, 0) + "|" + row(ml, 1) + "|" + row(ml, 2));
        // Selecting the last row of the page loads the next one, bringing the count to 22.
        list(ml).setSelection(19);
        rows(ml, 22);

        rowView(ml, 1).findViewById(R.id.deleteBtn).performClick();
        assertEquals("Record deleted successfully.", waitForDialog(null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete the list reloads its first page, so Filler 19 moves up to row 1.
        rows(ml, 20);
        assertEquals("Filler 19 $3", row(ml, 1));
        assertTrue(post("fetchproduct", "id", "" + lampId).contains("Product not found."));

        list(ml).setSelection(19);
        rows(ml, 21);
        // The second page now adds 21 rows, ending with the two oldest fillers.
        assertEquals("Filler 1 $3|Filler 0 $3", row(ml, 19) + "|" + row(ml, 20));

        rowView(ml, 0).findViewById(R.id.editBtn).performClick();
        Intent edit = started(ml);
        // MyListings is paused and stopped while EditProduct runs, so restart and resume at the
        // end can show whether the list refreshes.
        mc.pause().stop();
        EditProduct ep = Robolectric.buildActivity(EditProduct.class, edit).setup().get();
        // The initial drawables are kept so the wait can see all three of Tent's images replaced
        // by loaded ones.
        Drawable[] blank = {img(ep, R.id.mainImage), img(ep, R.id.image1), img(ep, R.id.image2)};
        waitFor(() -> img(ep, R.id.mainImage) != blank[0] && img(ep, R.id.image1) != blank[1] && img(ep, R.id.image2) != blank[2]
                && text(ep, R.id.category).equals("Sports"));
        assertEquals("Tent|12.5|40.0|6/1/2026|Hall|11111", text(ep, R.id.titleText, R.id.priceDay, R.id.declaredValue, R.id.startDate, R.id.address, R.id.zipcode));
        type(ep, R.id.titleText, "Big Tent");
        type(ep, R.id.priceDay, "15");
        // The end-date picker opens on the stored end date, with month index 5 for month 6; month
        // index 6 is saved as month 7.
        assertEquals("2026/5/1", date(ep, R.id.endDate, 2026, 6, 15));
        Product shown = save(ep, "Big Tent");
        // Unlike the Listing tab, EditProduct finishes after saving.
        assertTrue(ep.isFinishing());
        assertEquals(tentId, shown.id);
        // Editing keeps the existing images in their order.
        assertEquals("100 010 001", colours(shown));
        assertEquals("3|Big Tent|15.0|40.0|Hall|7/15/2026", fields(JsonPath.compile("$.data").read(post("fetchproduct", "id", "" + tentId), Product.class),
                "title", "rent_rate", "deposit", "dropoff", "end_date"));

        mc.restart().resume();
        // After the restart the list reloads and shows the new title and rate.
        waitFor(() -> list(ml).getAdapter().getCount() == 20 && row(ml, 0).equals("Big Tent $15/day"));
    }

    /** The edit form shows a shipped sale as it is, with its own delivery choice. */
    @Test
    public void editFormShowsShippedSale() throws Exception {
        // A listing the server already holds is sent to EditProduct as Gson JSON in the product
        // extra, the form the edit screen reads.
        Product laptop = JsonPath.compile("$.data").read(post("fetchproduct", "id", "27"), Product.class);
        EditProduct ep = Robolectric.buildActivity(EditProduct.class, new Intent().putExtra("product", new Gson().toJson(laptop))).setup().get();
        waitFor(() -> text(ep, R.id.category).equals("Electronics"));
        assertEquals("Gaming Laptop|1234.5|5.0|2.5|Price ($):", text(ep, R.id.titleText, R.id.priceDay, R.id.shippingPrice, R.id.weight, R.id.priceValue));
        // Position 2 is the delivery choice the form sets for this stored listing.
        assertEquals(2, ((Spinner) ep.findViewById(R.id.delivery)).getSelectedItemPosition());
        assertTrue(ep.findViewById(R.id.shippingPriceLayout).isShown());
    }

    /** With no listings, the add prompt opens MainActivity on the Listing tab. */
    @Test
    public void noListingsOpensListingTab() throws Exception {
        newUser();
        // The new account has no listings, so MyListings shows its add prompt.
        MyListings ml = Robolectric.buildActivity(MyListings.class).setup().get();
        waitFor(() -> ml.findViewById(R.id.addList).isShown());
        click(ml, R.id.addList);
        Intent next = nextStarted(ml);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // ZohenyApplication.from records which screen sent the user, and MainActivity uses it to
        // open on tab 2, then resets it to "".
        assertEquals("MyListings", ZohenyApplication.from);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(2, ((TabNavigation) main.findViewById(R.id.tabNavigation)).getCurrentIndex());
        assertEquals("", ZohenyApplication.from);
    }
}
