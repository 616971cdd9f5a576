/*
 * Shows products in a grid split into titled sections, filled page by page from three feeds in a
 * fixed order: featured, then trending, then the general home listings. getProducts picks the feed
 * from feedStatus, appends each page to productsList and refreshes ProductAdapter, which
 * SimpleSectionedGridAdapter wraps to draw the section headers. When a featured or trending page
 * comes back short, a header is placed at the current item count, feedStatus advances and the next
 * feed is requested at once. Full pages wait until the grid's last item is bound, which fires the
 * end-reached listener for another page. Tapping an item fetches its full record and opens the
 * detail screen, and the refresh button clears everything and starts again from the featured feed.
 */
package com.lorbefen.zoheny.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.NavigationFragment;
import com.lorbefen.zoheny.base.OnEndReachedListener;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.models.ProductsList;
import com.lorbefen.zoheny.other.ProductDetailesActivity;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Feed;
import com.lorbefen.zoheny.services.Service;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.nebhale.jsonpath.JsonPath;
import com.squareup.picasso.Picasso;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The product list, header positions and sections are instance fields that outlive the view, so
 * onViewCreated and resetProductView rebuild them before use.
 */
public class HomeFragment extends NavigationFragment {
    //region Constants
    public static final int REQUEST_PRODUCT_DETAILS = 100;
    //endregion
    private int addedProductsCount;
    //region State Variables
    private int feedStatus = 0;
    private ProductAdapter mAdapter;
    /**
     * Sections handed to the grid adapter; they are rebuilt from mHeaderPositions and sent again
     * with setSections whenever a header is added or the view is reset.
     */
    private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<SimpleSectionedGridAdapter.Section>();
    private Feed.FeaturedListingsFeed featuredListingsFeed;
    private Feed.HomeListingsFeed homeListingsFeed;
    private Feed.TrendingListingsFeed trendingListingsFeed;
    /**
     * Header positions and names line up by index: the header at mHeaderPositions.get(i) is titled
     * mHeaderNames[i]. Only the featured and trending branches add positions, once each per load,
     * so the list never grows past the three names.
     */
    private String[] mHeaderNames = new String[]{"Featured", "TOP TRENDING", "RECENT"};
    private ArrayList<Integer> mHeaderPositions = new ArrayList<Integer>();
    private OnEndReachedListener onEndReachedListener;
    //endregion
    View myView;
    ProductsList productsList;
    SimpleSectionedGridAdapter simpleSectionedGridAdapter;
    /**
     * Lets onViewCreated call onNavigatedTo only for the first view this instance builds; a view
     * created again later skips it.
     */
    private boolean first = true;

    private GridView grid;

    //region Overrided Methods
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_home, container, false);
        return myView;
    }
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The feeds are created afresh with each view, so paging starts over whenever the view is
        // rebuilt.
        featuredListingsFeed = new Feed.FeaturedListingsFeed(getContext(), Feed.PAGE_SIZE_DEFAULT);
        trendingListingsFeed = new Feed.TrendingListingsFeed(getContext(), Feed.PAGE_SIZE_DEFAULT);
        homeListingsFeed = new Feed.HomeListingsFeed(getContext(), Feed.PAGE_SIZE_DEFAULT);

        productsList = new ProductsList();

        // Starts loading at the featured feed with all three feeds reset.
        getProducts(true);
        // Drops headers kept from an earlier view of this instance, then seeds the first header,
        // at item 0, for the featured section.
        if(mHeaderPositions.size() > 0){
            mHeaderPositions.clear();
        }
        mHeaderPositions.add(0);
        grid = (GridView) myView.findViewById(R.id.grid);
        mAdapter = new ProductAdapter(view.getContext());

        if(sections.size() > 0){
            sections.clear();
        }
        for (int i = 0; i < mHeaderPositions.size(); i++) {
            sections.add(new SimpleSectionedGridAdapter.Section(mHeaderPositions.get(i), mHeaderNames[i]));
        }

        // Wraps mAdapter so header rows can be inserted; the grid is given this wrapper, not
        // mAdapter itself.
        simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(getActivity(), mAdapter, R.layout.grid_item_header, R.id.header_layout, R.id.header);
        simpleSectionedGridAdapter.setGridView(grid);
        simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedGridAdapter.Section[0]));

        grid.setAdapter(simpleSectionedGridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProgressOverlay("Please wait...");
                // The row id, cast to int, indexes productsList; a second request loads the full
                // product before the detail screen opens.
                Service.FetchProductService requestServiceDetails = new Service.FetchProductService(getContext(), productsList.get((int) id).id);
                requestServiceDetails.execute(new CustomFutureCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // Reads the data member of the response into a Product; any parse or
                            // launch error falls to the catch and is shown as a short toast.
                            Product product = JsonPath.compile("$.data").read(json, Product.class);

                            EasyTracker easyTracker = EasyTracker.getInstance(getBaseActivity());
                            easyTracker.send(MapBuilder.createEvent("Home", "ProductDetail", null, null).build());

                            Intent intent = new Intent(getBaseActivity().getApplicationContext(), ProductDetailesActivity.class);
                            // The product travels to the detail activity as a JSON string under
                            // the product key.
                            intent.putExtra("product", new Gson().toJson(product));
                            getBaseActivity().startActivityForResult(intent, REQUEST_PRODUCT_DETAILS, true);
                        } catch (Exception ex) {
                            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPostExecute() {
                        // Hides the overlay shown when the item was tapped.
                        hideProgressOverlay();
                    }
                });
            }
        });

        // Built with the page size. ProductAdapter fires it with the item count when the last item
        // is bound, and onEndReached asks for the next page of the current feed without any reset.
        onEndReachedListener = new OnEndReachedListener(Feed.PAGE_SIZE_DEFAULT) {
            @Override
            public void onEndReached() {
                getProducts(false);
            }
        };
        mAdapter.addOnEndReachedListener(onEndReachedListener);

        if (first) {
            first = false;
            onNavigatedTo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Results from the detail screen, started with REQUEST_PRODUCT_DETAILS, are not acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        // Handles a click only when the view's tag_fragment tag is this very instance, compared by
        // reference.
        if (v.getTag(R.string.tag_fragment) != this)
            return;

        switch (v.getId()) {
            case R.id.actionBtnRight2:
                // Refresh: clear the list and headers first, then reload from the featured feed
                // with every feed reset.
                resetProductView();
                getProducts(true);

                EasyTracker easyTracker = EasyTracker.getInstance(getBaseActivity());
                easyTracker.send(MapBuilder.createEvent("Home", "Refresh", null, null).build());
                break;
        }
    }

    @Override
    public void onNavigatedTo() {
        super.onNavigatedTo();

        // Records a Home screen view and leaves only the right-hand refresh button in the action
        // bar, which onClick handles as actionBtnRight2.
        EasyTracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set(Fields.SCREEN_NAME, "Home");
        tracker.send(MapBuilder.createAppView().build());
        getBaseActivity().setActionBarLeft1(null);
        getBaseActivity().setActionBarLeft2(null);
        getBaseActivity().setActionBarRight1(null);
        getBaseActivity().setActionBarRight2(getString(R.string.icon_refresh));
    }

    @Override
    public void onNavigatedFrom() {
        super.onNavigatedFrom();
    }

    public void resetProductView(){
        // Headers go back to the single featured one at item 0, matching the now empty list.
        addedProductsCount = 0;
        productsList.clear();
        mHeaderPositions.clear();
        mHeaderPositions.add(0);

        sections.clear();
        for (int i = 0; i < mHeaderPositions.size(); i++) {
            sections.add(new SimpleSectionedGridAdapter.Section(mHeaderPositions.get(i), mHeaderNames[i]));
        }

        // Guards the case where no view has been created yet. The reloaded grid pages afresh.
        if(simpleSectionedGridAdapter != null) {
            simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedGridAdapter.Section[0]));
            onEndReachedListener.reset();
        }
    }
    //endregion

    //region Requests
    public void getProducts(boolean reset) {

        if (reset) {
            featuredListingsFeed.reset();
            trendingListingsFeed.reset();
            homeListingsFeed.reset();
            feedStatus = 0;
        }

        // Each branch below shows this overlay and hides it again in its onPostExecute.
        showProgressOverlay("Please wait...");
        // feedStatus selects the feed: 0 featured, 1 trending, 2 home listings. At 3 the home feed
        // has ended and ProductAdapter stops firing end-reached.
        if (feedStatus == 0) {
            featuredListingsFeed.getFeed(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String json) {
                    try{
                        // "$[*]" reads the top-level array of the response. A response that fails
                        // to parse adds nothing and is shown as a failure.
                        ProductsList productsListAtOnce = JsonPath.compile("$[*]").read(json, ProductsList.class);
                        // Kept in a field so the last page size survives the callback;
                        // resetProductView zeroes it.
                        addedProductsCount = productsListAtOnce.size();

                        productsList.addAll(productsListAtOnce);
                        mAdapter.notifyDataSetChanged();

                        // A page of fewer than 20 items, an empty one too, means this feed has run
                        // out. A full page of 20 waits for the grid end to ask for more.
                        if(addedProductsCount < Feed.PAGE_SIZE_DEFAULT){
                            // The header goes at the current item count, and the list size after
                            // the add picks its name. Example: featured pages of 20 and then 7
                            // leave 27 items, so TOP TRENDING is placed at 27.
                            mHeaderPositions.add(productsList.size());
                            sections.add(new SimpleSectionedGridAdapter.Section(mHeaderPositions.get(mHeaderPositions.size() - 1), mHeaderNames[mHeaderPositions.size() - 1]));
                            simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedGridAdapter.Section[0]));

                            if(feedStatus < 2){
                                ++feedStatus;
                            }
                            // Requests the trending feed at once instead of waiting for the grid
                            // end, so a short section is followed straight away.
                            getProducts(false);
                        }
                    }catch (Exception ex){
                        onFail(ex.getMessage());
                    }
                }
                @Override
                public void onFail(String message) {
                    // Featured failures, parse errors included, show a dialog; the other feeds use
                    // a toast.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                @Override
                public void onPostExecute() {
                    hideProgressOverlay();
                }
            });
        } else if (feedStatus == 1) {
            // Same flow as the featured branch: a short page closes the trending section, adds the
            // RECENT header at the current count and moves straight on to the home feed.
            trendingListingsFeed.getFeed(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String json) {
                    try{
                        ProductsList productsListAtOnce = JsonPath.compile("$[*]").read(json, ProductsList.class);
                        addedProductsCount = productsListAtOnce.size();

                        productsList.addAll(productsListAtOnce);
                        mAdapter.notifyDataSetChanged();
                        if(addedProductsCount < Feed.PAGE_SIZE_DEFAULT){
                            mHeaderPositions.add(productsList.size());
                            sections.add(new SimpleSectionedGridAdapter.Section(mHeaderPositions.get(mHeaderPositions.size() - 1), mHeaderNames[mHeaderPositions.size() - 1]));
                            simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedGridAdapter.Section[0]));

                            if(feedStatus < 2){
                                ++feedStatus;
                            }
                            getProducts(false);
                        }
                    }catch (Exception ex){
                        onFail(ex.getMessage());
                    }
                }

                @Override
                public void onFail(String message) {
                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPostExecute() {
                    hideProgressOverlay();
                }
            });
        } else if (feedStatus == 2) {
            homeListingsFeed.getFeed(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String json) {
                    try{
                        ProductsList productsListAtOnce = JsonPath.compile("$[*]").read(json, ProductsList.class);
                        addedProductsCount = productsListAtOnce.size();

                        productsList.addAll(productsListAtOnce);
                        mAdapter.notifyDataSetChanged();

                        // Only a non-empty short page ends the home feed, moving feedStatus to 3.
                        // An empty page leaves it at 2, so a later end of grid asks the home feed
                        // again. No header is added and nothing is chained here.
                        if(addedProductsCount > 0 && addedProductsCount < Feed.PAGE_SIZE_DEFAULT){
                            ++feedStatus;
                        }
                    }catch (Exception ex){
                        onFail(ex.getMessage());
                    }
                }

                @Override
                public void onFail(String message) {
                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPostExecute() {
                    hideProgressOverlay();
                }
            });
        } else {
            // Reached only with feedStatus at 3 or above; it appends featured pages without
            // touching the headers, and feedStatus keeps its value.
            featuredListingsFeed.getFeed(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String json) {
                    try{
                        ProductsList productsListAtOnce = JsonPath.compile("$[*]").read(json, ProductsList.class);
                        addedProductsCount = productsListAtOnce.size();
                        productsList.addAll(productsListAtOnce);
                        mAdapter.notifyDataSetChanged();

                        if(addedProductsCount > 0 && addedProductsCount < Feed.PAGE_SIZE_DEFAULT){
                            if(feedStatus < 2){
                                ++feedStatus;
                            }
                            getProducts(false);
                        }
                    }catch (Exception ex){
                        onFail(ex.getMessage());
                    }
                }

                @Override
                public void onFail(String message) {
                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPostExecute() {
                    hideProgressOverlay();
                }
            });
        }
    }
    //endregion

    //region Helpers

    public static class ViewHolder {
        /**
         * Caches child views per id in a SparseArray stored as the row view's tag, so findViewById
         * runs once per id for each recycled row. The tag must hold nothing else, or the cast
         * throws a ClassCastException.
         */
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                // An id that finds no view is looked up again on each call, because the stored
                // null reads back as absent.
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    /**
     * Exposes productsList to the grid and notifies end-reached listeners; its positions count
     * products only, since the wrapping adapter adds the header rows.
     */
    private class ProductAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private ArrayList<OnEndReachedListener> onScrollEndListenerList;

        public ProductAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            onScrollEndListenerList = new ArrayList<>();
        }

        public void addOnEndReachedListener(OnEndReachedListener l) {
            onScrollEndListenerList.add(l);
        }

        @Override
        public int getCount() {
            return productsList.size();
        }

        @Override
        public Object getItem(int position) {
            return productsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which the click handler uses as a productsList
            // index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every bound field below is set again for each
            // position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item, parent, false);
            }

            int image_width = ZohenyApplication.device_width;
            // A fractional density such as 1.5 counts in full. For example, width 1080 at density
            // 3.0 gives 3 * 1080 / 2 = 1620.
            image_width = (int) (ZohenyApplication.density * image_width / 2);

            // Integer arithmetic throughout. Example: width 1080 at density 3.0 gives (1080 - 300)
            // / 2 = 390, then 390 * 3 / 4 = 292.
            int image_height = (ZohenyApplication.device_width - (int) (ZohenyApplication.density * 100)) / 2 * 3 / 4;

            Product product = productsList.get(position);

            ImageView imageView = ViewHolder.get(convertView, R.id.image);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(image_width, image_height));
            // Picasso loads the thumbnail into the recycled ImageView, showing the placeholder
            // drawable until the image arrives.
            Picasso.with(getActivity()).load(product.thumbnail).placeholder(getActivity().getResources().getDrawable(R.drawable.placeholder_product)).into(imageView);

            TextView titleView = ViewHolder.get(convertView, R.id.productTitle);
            titleView.setText(product.title);

            TextView productPrice = ViewHolder.get(convertView, R.id.productPrice);

            // The pattern asks for two decimals, but a minimum of zero drops trailing zeros while
            // keeping at most two. Example: 1500 becomes 1,500 and 1234.5 becomes 1,234.5.
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            formatter.setMinimumFractionDigits(0);

            String strPrice = formatter.format(product.price);
            // Expects a non-null product_sell_type. A Rent product shows its daily rate instead of
            // the price, so a rent_rate of 25 reads $25/day.
            if(product.product_sell_type.equals("Rent")){
                strPrice = formatter.format(product.rent_rate);
                strPrice = strPrice + "/day";
            }

            strPrice = "$" + strPrice;
            productPrice.setText(strPrice);

            // Binding the last product is the end-of-grid signal; once the home feed is done at
            // feedStatus 3, no more pages are asked for. Each listener gets the current item
            // count.
            if (position == getCount() - 1 && feedStatus < 3) {
                for (OnEndReachedListener l : onScrollEndListenerList) {
                    l.fire(productsList.size());
                }
            }

            return convertView;
        }
    }

    //endregion
}
