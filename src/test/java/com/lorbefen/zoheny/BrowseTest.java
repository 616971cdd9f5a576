/*
 * Drives the home grid, the search tab and SearchActivity against the shop server. It compares
 * what each grid shows with the product ids the server returns for the same query. Paging is
 * triggered by selecting a grid's last cell and waiting for the count to grow. Feeds are
 * redirected by reflection on HomeFragment's service fields to cause failures, and EasyTracker log
 * lines are searched as analytics hits.
 */
package com.lorbefen.zoheny;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.other.ProductDetailesActivity;
import com.lorbefen.zoheny.other.SearchActivity;
import com.lorbefen.zoheny.services.BaseService;
import com.lorbefen.zoheny.tab.HomeFragment;
import com.lorbefen.zoheny.tab.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTest {

    /** Grid cells: "[title]" for section headers, product ids for products; fillers left out. */
    static List<String> cells(GridView grid) {
        ListAdapter a = grid.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            // A null item is either a header, view type 1, or a filler, which is skipped. So a
            // header followed by products 27 and 26 gives "[Featured]", "27", "26".
            if (a.getItem(i) != null)
                out.add(String.valueOf(((Product) a.getItem(i)).id));
            else if (a.getItemViewType(i) == 1)
                out.add("[" + ((TextView) a.getView(i, null, grid).findViewById(R.id.header)).getText() + "]");
        }
        return out;
    }

    /** Product ids of a feed answer of the stand-in. */
    static List<String> ids(String route, String... fields) throws Exception {
        List<String> out = new ArrayList<String>();
        // Takes the number after each {"id": in the answer text, in order, so {"id":27,... adds
        // "27".
        Matcher m = Pattern.compile("\\{\"id\":(\\d+)").matcher(post(route, fields));
        while (m.find())
            out.add(m.group(1));
        return out;
    }

    /**
     * Counts down and includes both ends: range(27, 8) gives 20 ids from 27 to 8, and range(16,
     * 16) gives only 16.
     */
    static List<String> range(int from, int to) {
        List<String> out = new ArrayList<String>();
        for (int i = from; i >= to; i--)
            out.add(String.valueOf(i));
        return out;
    }

    static void scrollToEnd(GridView grid) {
        int before = grid.getCount();
        // Selecting the last cell reaches the grid's end and should load a page. If the count
        // never grows, waitFor fails after 20 s.
        grid.setSelection(before - 1);
        waitFor(() -> grid.getCount() > before);
    }

    static Intent waitForStart(android.app.Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. nextStarted removes that
        // intent, so it must not be asked for again.
        waitFor(() -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    /**
     * Joins the EasyTracker log messages one per line, so the hit checks can search them as text.
     */
    static String hits() {
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
            s.append(item.msg).append('\n');
        return s.toString();
    }

    /**
     * Sets the URL of the named BaseService field on every HomeFragment found. A bare route is put
     * under the server's /api/, and a full http URL is used as given.
     */
    static void pointFeed(MainActivity main, String feed, String route) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                Field field = HomeFragment.class.getDeclaredField(feed);
                field.setAccessible(true);
                ((BaseService) field.get(f)).setUrl(route.startsWith("http") ? route : server() + "/api/" + route);
            }
        }
    }

    /** Home: featured, trending and recent sections, paged as the grid's end is reached; refresh reloads; a tap opens the fetched product. */
    @Test
    public void homeShowsFeedsInSectionsAndOpensProduct() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        // 21 cells: the Featured header and the first 20 featured ids, 27 down to 8.
        waitFor(() -> cells(grid).size() == 21);
        List<String> expected = new ArrayList<String>();
        expected.add("[Featured]");
        expected.addAll(range(27, 8));
        assertEquals(expected, cells(grid));
        scrollToEnd(grid);
        // 55 is 21 plus the other 7 featured, a header, 5 trending, a header and 20 recent.
        waitFor(() -> cells(grid).size() == 55);
        expected.addAll(range(7, 1));
        expected.add("[TOP TRENDING]");
        expected.addAll(range(32, 28));
        expected.add("[RECENT]");
        // The recent ids are fetched with 40 rows, so the second recent page can be checked later.
        List<String> recent = ids("homelisting", "page", "0", "rows", "40");
        expected.addAll(recent.subList(0, 20));
        assertEquals(expected, cells(grid));

        TextView refresh = (TextView) main.findViewById(R.id.actionBtnRight2);
        assertTrue(refresh.isShown());
        assertEquals(main.getString(R.string.icon_refresh), refresh.getText().toString());
        click(main, R.id.actionBtnRight2);
        waitFor(() -> cells(grid).size() == 21);
        // Refresh starts again from the first featured page.
        assertEquals(expected.subList(0, 21), cells(grid));
        scrollToEnd(grid);
        waitFor(() -> cells(grid).size() == 55);
        assertEquals(expected, cells(grid));
        scrollToEnd(grid);
        expected.addAll(recent.subList(20, recent.size()));
        // Up to 20 more recent ids follow. Only the expected prefix is compared.
        assertEquals(expected, cells(grid).subList(0, expected.size()));

        // Position 2 holds product 27, the first featured item, as the asserts below check.
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        Intent started = waitForStart(main);
        assertEquals(ProductDetailesActivity.class.getName(), started.getComponent().getClassName());
        Product p = new Gson().fromJson(started.getStringExtra("product"), Product.class);
        assertEquals(27, p.id);
        assertEquals("Gaming Laptop", p.title);
        assertEquals(1234.5f, p.price, 0);

        // Choosing Search in the drawer must change the title and send a NavigationBar event.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_search));
        assertEquals("Search", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
        String hits = hits();
        // Each string is a piece of a logged hit: cd is the screen name, t the hit type, ea the
        // event action and ec the event category.
        for (String hit : new String[]{"&cd=Home, &t=appview", "&cd=Home, &ea=Refresh, &ec=Home, &t=event",
                "&cd=Home, &ea=ProductDetail, &ec=Home, &t=event", "&ea=Search, &ec=NavigationBar", "&cd=Search, &t=appview"})
            assertTrue(hit, hits.contains(hit));
    }

    /** Search tab: categories two a row after "all categories", once each when the page is made again; a category opens SearchActivity, which lists its products filtered by ALL/RENT/SELL and typed text. */
    @Test
    public void searchTabOpensCategoryFilteredByTypeAndText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((ViewGroup) main.findViewById(R.id.navItemsContainer)).getChildAt(1).performClick();
        waitFor(() -> ((ListView) main.findViewById(R.id.categoryList)).getAdapter() != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.navViewPager);
        // Moving to page 3 and back to page 1 makes the search page again, and each category must
        // still be listed once.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(1, false);
        ListView list = (ListView) main.findViewById(R.id.categoryList);
        // Four rows: one all-categories row, then five categories, two a row, over three rows.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.firstColumn).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.secondColumn).isShown());
        // The empty sixth name is for row 3's second cell, which five categories leave blank.
        String[] names = {"Electronics", "Tools", "Sports", "Furniture", "Clothing", ""};
        for (int i = 1; i < 4; i++) {
            assertFalse(list.getChildAt(i).findViewById(R.id.firstColumn).isShown());
            // Row i holds names 2i-2 and 2i-1, so row 2 holds Sports and Furniture.
            assertEquals(names[2 * i - 2], ((TextView) list.getChildAt(i).findViewById(R.id.firstCell)).getText().toString());
            assertEquals(names[2 * i - 1], ((TextView) list.getChildAt(i).findViewById(R.id.secondCell)).getText().toString());
        }
        list.getChildAt(3).findViewById(R.id.secondCell).performClick();
        // The blank cell starts nothing.
        assertNull(nextStarted(main));
        list.getChildAt(0).findViewById(R.id.firstColumn).performClick();
        assertTrue(nextStarted(main).getBooleanExtra("AllCategory", false));
        list.getChildAt(1).findViewById(R.id.secondCell).performClick();
        // Tools, the second category, opens with category_id 2.
        assertEquals(2, nextStarted(main).getIntExtra("category_id", 0));
        list.getChildAt(2).findViewById(R.id.firstCell).performClick();
        Intent intent = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sports", intent.getStringExtra("Name"));
        assertEquals(3, intent.getIntExtra("category_id", 0));
        String hits = hits();
        for (String hit : new String[]{"&cd=Search, &t=appview", "&ea=AllCategory, &ec=Category", "&ea=Tools, &ec=Category", "&ea=Sports, &ec=Category"})
            assertTrue(hit, hits.contains(hit));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("Sports", ((TextView) search.findViewById(R.id.categoryTitle)).getText().toString());
        GridView grid = (GridView) search.findViewById(R.id.productList);
        // An empty filter and query mean all products of category 3.
        List<String> all = ids("searchlisting", "category_id", "3", "filter", "", "q", "");
        waitFor(() -> cells(grid).equals(all));
        // Ids 14 to 19 and 32 are in category 3, and 13 is not.
        assertTrue(all.containsAll(range(19, 14)) && all.contains("32") && !all.contains("13"));
        ((Spinner) search.findViewById(R.id.selectCategory)).setSelection(1);
        // Spinner index 1 is Rent, and the grid must match the Rent filter's answer.
        List<String> rent = ids("searchlisting", "category_id", "3", "filter", "Rent", "q", "");
        waitFor(() -> cells(grid).equals(rent));
        assertTrue(rent.contains("32") && !rent.contains("19"));
        ((Spinner) search.findViewById(R.id.selectCategory)).setSelection(2);
        ((SearchView) search.findViewById(R.id.searchText)).setQuery("racket 3", false);
        // Spinner index 2, Sell, with the query "racket 3" leaves only product 16.
        waitFor(() -> cells(grid).equals(range(16, 16)));

        grid.performItemClick(null, 0, 0);
        Intent started = waitForStart(search);
        assertEquals(ProductDetailesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Tennis Racket 3", new Gson().fromJson(started.getStringExtra("product"), Product.class).title);
        // Tapping the category title closes SearchActivity.
        click(search, R.id.categoryTitle);
        assertTrue(search.isFinishing());
    }

    /** All categories are paged by 20 as the grid's end is reached; a new query pages afresh and stops after a short page. */
    @Test
    public void allCategoriesPageBy20() throws Exception {
        Intent intent = new Intent().putExtra("AllCategory", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("All categories", ((TextView) search.findViewById(R.id.categoryTitle)).getText().toString());
        GridView grid = (GridView) search.findViewById(R.id.productList);
        // The first page of all categories holds 20 products.
        waitFor(() -> grid.getCount() == 20);
        scrollToEnd(grid);
        ((SearchView) search.findViewById(R.id.searchText)).setQuery("e", false);
        // The query changed after one extra page was loaded, so the grid must restart at the first
        // 20 matches. rows 1000 fetches every match in one answer for comparison.
        List<String> all = ids("searchlisting", "category_id", "", "filter", "", "q", "e", "rows", "1000");
        assertTrue(all.size() > 20);
        waitFor(() -> cells(grid).equals(all.subList(0, 20)));
        // Scrolls page by page until every match is loaded.
        while (grid.getCount() < all.size())
            scrollToEnd(grid);
        // One more scroll after the short last page must add nothing.
        grid.setSelection(grid.getCount() - 1);
        settle();
        assertEquals(all, cells(grid));
    }

    /** A failure answer or an error page of the featured feed is shown in a dialog, of the later feeds in a toast; a feed of exactly 20 moves on after its empty next page. */
    @Test
    public void homeFeedFailuresAndEnds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        waitFor(() -> grid.getCount() > 20);
        // The logout route answers with a failure, so the featured feed fails: a dialog shows and
        // the grid keeps only its header.
        pointFeed(main, "featuredListingsFeed", "logout");
        click(main, R.id.actionBtnRight2);
        assertEquals("Invalid email or password.", waitForDialog(null));
        assertEquals("[[Featured]]", cells(grid).toString());

        // A local HTTP server that answers every path with status 200 and an HTML page, so the
        // feed gets a non-JSON answer.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("<html>Bad gateway</html>".getBytes());
            x.close();
        });
        html.start();
        pointFeed(main, "featuredListingsFeed", "http://127.0.0.1:" + html.getAddress().getPort() + "/");
        // The dialog taken here lets the wait skip the earlier failure dialog.
        android.app.AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        click(main, R.id.actionBtnRight2);
        assertEquals("Something went wrong", waitForDialog(failed));
        html.stop(0);

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pointFeed(main, "featuredListingsFeed", "featuredlisting");
        // Featured is set back and trending fails instead. Its failure is a toast shown after all
        // 27 featured, and the grid stops at the trending header.
        pointFeed(main, "trendingListingsFeed", "logout");
        click(main, R.id.actionBtnRight2);
        waitFor(() -> grid.getCount() > 20);
        scrollToEnd(grid);
        waitFor(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        List<String> expected = new ArrayList<String>();
        expected.add("[Featured]");
        expected.addAll(range(27, 1));
        expected.add("[TOP TRENDING]");
        assertEquals(expected, cells(grid));

        String email = ListingTest.newUser(), kite = "kite" + System.nanoTime();
        // Twenty listings with a unique description word make a featured feed of exactly 20. Its
        // empty next page must lead on to trending.
        for (int i = 0; i < 20; i++)
            ListingTest.addListing(email, 1, "title", "Kite " + i, "description", kite, "category", "5", "product_sell_type", "Sell");
        pointFeed(main, "featuredListingsFeed", "searchlisting?q=" + kite);
        pointFeed(main, "trendingListingsFeed", "trendinglisting");
        click(main, R.id.actionBtnRight2);
        waitFor(() -> cells(grid).size() == 21);
        scrollToEnd(grid);
        waitFor(() -> cells(grid).contains("[RECENT]"));
        expected = new ArrayList<String>();
        expected.add("[Featured]");
        expected.addAll(ids("searchlisting", "q", kite));
        expected.add("[TOP TRENDING]");
        expected.addAll(range(32, 28));
        expected.add("[RECENT]");
        // 28 is a header, 20 kites, a header, 5 trending and the RECENT header.
        assertEquals(expected, cells(grid).subList(0, 28));
    }
}
