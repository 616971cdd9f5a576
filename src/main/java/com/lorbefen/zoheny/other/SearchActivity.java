/*
 * Shows a searchable, paged grid of products for one category or for all of them, narrowed by a
 * rent/sell spinner and by live query text. Each change of filter or query builds a new
 * Feed.FilteredProductFeed from category_id, mFilter and mQ, clears the shared productsList and
 * asks getProducts for a first page. Binding the last grid cell fires the OnEndReachedListener,
 * which asks for the next page until a short page sets isLast. productsList is read by the adapter
 * and the item click handler and filled by the feed callbacks. Tapping a cell fetches that product
 * in full and opens ProductDetailesActivity with it as JSON.
 */
package com.lorbefen.zoheny.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.base.OnEndReachedListener;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.models.ProductsList;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Feed;
import com.lorbefen.zoheny.services.Service;
import com.google.gson.Gson;
import com.nebhale.jsonpath.JsonPath;
import com.squareup.picasso.Picasso;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The anonymous listeners and the adapter read the fields below at the moment they run, so a
 * filter or query must be stored before the feed is rebuilt from them.
 */
public class SearchActivity extends BaseActivity{
    /**
     * Size of the most recent page, set in each success callback and zeroed when leaving through
     * the left action button.
     */
    private int addedProductsCount;
    /**
     * The current page source; it is replaced on every filter or query change, and getProducts
     * compares it by identity to spot pages from an older one.
     */
    private Feed.FilteredProductFeed filteredFeed;
    private GridView grid;
    private ProductAdapter mAdapter;
    View myView;
    ProductsList productsList;
    private SearchView searchView;
    private Spinner selectCategory;
    SimpleSectionedGridAdapter simpleSectionedGridAdapter;
    private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<>();
    private boolean isAll = false;
    private boolean isLast = false;
    /**
     * Stays empty when all categories are shown; otherwise holds the category_id extra as text,
     * "0" if that extra is absent.
     */
    private String category_id = "";
    /**
     * One of "", "Rent" or "Sell", chosen by spinner position.
     */
    private String mFilter = "";
    private String categoryName = "";
    private int rentSell = 0;
    /**
     * Latest query text, empty until the user types.
     */
    private String mQ = "";
    private OnEndReachedListener onEndReachedListener;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setActionBarLeft1(getString(R.string.icon_back));
        setActionBarLeft2(null);
        setActionBarRight1(null);
        setActionBarRight2("");
        // With AllCategory set, category_id stays empty and the Name extra is ignored.
        this.isAll = getIntent().getBooleanExtra("AllCategory", false);
        if (isAll){
            this.categoryName = "All categories";
        }else{
            this.category_id = String.valueOf(getIntent().getIntExtra("category_id", 0));
            this.categoryName = getIntent().getStringExtra("Name");
        }
        // Starts with no rent/sell filter and an empty query.
        this.filteredFeed = new Feed.FilteredProductFeed(this,Feed.PAGE_SIZE_DEFAULT,this.category_id,this.mFilter,this.mQ);
        Button categoryTitle = (Button) findViewById(R.id.categoryTitle);
        this.searchView = (SearchView) findViewById(R.id.searchText);
        this.selectCategory = (Spinner) findViewById(R.id.selectCategory);
        categoryTitle.setText(this.categoryName);
        // A tap on the title goes back through onClick.
        categoryTitle.setOnClickListener(this);
        List<String> categories = new ArrayList<>();
        // Positions 0, 1 and 2 here map to the filters "", "Rent" and "Sell" in the selection
        // listener.
        categories.add("ALL");
        categories.add("RENT");
        categories.add("SELL");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.selectCategory.setAdapter(dataAdapter);
        this.selectCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner also reports its initial selection; that call comes after onCreate has set
            // productsList and mAdapter below, and it is what loads the first page with no filter.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0){
                    mFilter = "";
                }else if (position == 1){
                    mFilter = "Rent";
                }else if (position == 2){
                    mFilter = "Sell";
                }
                // Clearing first removes rows of the old filter at once, before the new first page
                // arrives.
                productsList.clear();
                mAdapter.notifyDataSetChanged();
                filteredFeed = new Feed.FilteredProductFeed(SearchActivity.this,Feed.PAGE_SIZE_DEFAULT,category_id, mFilter,mQ);
                // Passing true resets the new feed, isLast and the end listener.
                getProducts(true);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Created after the listeners that use it; they only run once onCreate has returned.
        this.productsList = new ProductsList();
        this.grid = (GridView) findViewById(R.id.productList);
        this.mAdapter = new ProductAdapter(this);
        this.grid.setAdapter(this.mAdapter);
        // Once a short page sets isLast, reaching the end sends no further requests.
        this.onEndReachedListener = new OnEndReachedListener(Feed.PAGE_SIZE_DEFAULT) {
            public void onEndReached() {
                if (!isLast) {
                    getProducts(false);
                }
            }
        };
        // The adapter fires this listener whenever it binds the last cell.
        this.mAdapter.addOnEndReachedListener(this.onEndReachedListener);
        this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showProgressOverlay("Please wait...");
                // The id equals the position because getItemId returns the position, so it indexes
                // productsList directly.
                Service.FetchProductService fetchProductService = new Service.FetchProductService(SearchActivity.this,productsList.get((int) id).id);
                fetchProductService.execute(new CustomFutureCallBack() {
                    public void onSuccess(String result) {
                        try {
                            // Reads the "$.data" member into a Product; a parse error lands in the
                            // catch and is shown as a toast.
                            Product product = JsonPath.compile("$.data").read(result, Product.class);
                            Intent i = new Intent(SearchActivity.this, ProductDetailesActivity.class);
                            // The product travels as a JSON string, so the receiving activity must
                            // parse it back.
                            i.putExtra("product", new Gson().toJson(product));
                            SearchActivity.this.startActivity(i);
                            SearchActivity.this.overridePendingTransition(R.anim.anim_slide_from_right,
                                    R.anim.anim_slide_to_left);
                        } catch (Exception ex) {
                            Toast.makeText(SearchActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onFail(String message) {
                        Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    public void onPostExecute() {
                        SearchActivity.this.hideProgressOverlay();
                    }
                });
            }
        });
        this.searchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Expands the search field on a tap anywhere on the view, not only on its icon.
                searchView.setIconified(false);
            }
        });
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; results
                // already follow each text change.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the text to empty, restarts the list from the
                // first page.
                mQ = newText;
                productsList.clear();
                mAdapter.notifyDataSetChanged();
                filteredFeed = new Feed.FilteredProductFeed(SearchActivity.this,Feed.PAGE_SIZE_DEFAULT,category_id, mFilter,mQ);
                getProducts(true);
                return false;
            }
        });
    }

    /**
     * Handles clicks for views that register this activity as listener.
     */
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.searchLayout:
                hideKeyboard(this.searchView.getWindowToken());
                break;
            case R.id.categoryTitle:
                onBackPressed();
                break;
            case R.id.actionBtnLeft1:
                // Drops the loaded pages before leaving.
                this.addedProductsCount = 0;
                this.productsList.clear();
                onBackPressed();
                break;
            default:
                break;
        }
    }
    /**
     * Loads one page from filteredFeed into productsList; back true means a new feed whose paging
     * state must start over, false means the next page of the current one.
     */
    private void getProducts(boolean back) {
        if (back) {
            filteredFeed.reset();
            // a fresh feed may have more pages again, from its first end on
            isLast = false;
            onEndReachedListener.reset();
        }
        showProgressOverlay("Please wait...");
        // Captured so the callback can tell whether the feed it asked was replaced while the
        // request ran.
        final Feed.FilteredProductFeed feed = this.filteredFeed;
        if (this.rentSell == 0) {
            this.filteredFeed.getFeed(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String result) {
                    // a page of a feed that a later filter or query replaced is dropped
                    if (feed != filteredFeed) return;
                    try {
                        // "$[*]" reads the items of the top-level array into a ProductsList.
                        ProductsList productsListAtOnce = JsonPath.compile("$[*]").read(result, ProductsList.class);
                        addedProductsCount = productsListAtOnce.size();
                        // A page with fewer items than the page size, an empty one included, ends
                        // paging; a full page leaves isLast false, so the next end may ask again
                        // and get an empty page.
                        if (addedProductsCount < Feed.PAGE_SIZE_DEFAULT) isLast = true;
                        // Appends, so pages build up until a clear.
                        productsList.addAll(productsListAtOnce);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Toast.makeText(SearchActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                public void onFail(String message) {
                    Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                public void onPostExecute() {
                    hideProgressOverlay();
                }
            });
        } else if (this.rentSell == 1) {
            filteredFeed.getFeed(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Parses and appends a page the same way as the branch above.
                        ProductsList productsListAtOnce = JsonPath.compile("$[*]").read(result, ProductsList.class);
                        addedProductsCount = productsListAtOnce.size();
                        if (addedProductsCount < Feed.PAGE_SIZE_DEFAULT) isLast = true;
                        productsList.addAll(productsListAtOnce);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Toast.makeText(SearchActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                public void onFail(String message) {
                    Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                public void onPostExecute() {
                    hideProgressOverlay();
                }
            });
        } else if (this.rentSell == 2) {
            filteredFeed.getFeed(new CustomFutureCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Parses and appends a page the same way as the first branch.
                        ProductsList productsListAtOnce = JsonPath.compile("$[*]").read(result, ProductsList.class);
                        addedProductsCount = productsListAtOnce.size();
                        if (addedProductsCount < Feed.PAGE_SIZE_DEFAULT) isLast = true;
                        productsList.addAll(productsListAtOnce);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Toast.makeText(SearchActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                public void onFail(String message) {
                    Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                public void onPostExecute() {
                    hideProgressOverlay();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling, using the search field's window
        // token.
        super.onBackPressed();
        hideKeyboard(searchView.getWindowToken());
    }

    /**
     * Caches child views per row view so repeated binds skip findViewById.
     */
    public static class ViewHolder {
        public static <T extends View> T get(View view, int id) {
            // The row's tag holds the cache, so the tag of a row must not be used for anything
            // else or this cast fails.
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            // A cached hit is returned; a null stored for a missing id is looked up again next
            // time.
            if (childView != null) {
                return (T) childView;
            }
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
            return (T) childView;
        }
    }

    /**
     * Serves productsList to the grid, sizes each image from the device metrics and reports when
     * the last cell is bound.
     */
    private class ProductAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<OnEndReachedListener> onScrollEndListenerList;

        public ProductAdapter(Context c) {
            this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.onScrollEndListenerList = new ArrayList<>();
        }

        /**
         * Several listeners may be added; each is fired in the order added.
         */
        public void addOnEndReachedListener(OnEndReachedListener onEndReachedListener) {
            this.onScrollEndListenerList.add(onEndReachedListener);
        }

        public int getCount() {
            return SearchActivity.this.productsList.size();
        }

        public Object getItem(int position) {
            return SearchActivity.this.productsList.get(position);
        }

        /**
         * The position doubles as the id, which onItemClick relies on to index productsList.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its cache in its tag, so only new rows are inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_item, parent, false);
            }
            int width = ZohenyApplication.device_width;
            // A fractional density such as 2.625 counts in full. With width 1080 and density 2,
            // this gives 2 * 1080 / 2 = 1080, passed as the image width.
            int widthOfImage = (int) (ZohenyApplication.density * width/2);
            // Integer steps in this order: with device_width 1080 and density 2, (1080 - 200) / 2
            // = 440, then 440 * 3 = 1320, then 1320 / 4 = 330.
            int heightOfImage = ((ZohenyApplication.device_width-(int) (ZohenyApplication.density * 100))/2)*3/4;
            Product product = SearchActivity.this.productsList.get(position);
            ImageView imageView = ViewHolder.get(convertView, R.id.image);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(widthOfImage, heightOfImage));
            // Picasso shows the placeholder until the thumbnail loads into the recycled ImageView.
            Picasso.with(SearchActivity.this).load(product.thumbnail).placeholder(SearchActivity.this.getResources().getDrawable(R.drawable.placeholder_product)).into(imageView);
            TextView titleView = ViewHolder.get(convertView, R.id.productTitle);
            // The title may hold HTML markup, which is rendered rather than shown raw.
            titleView.setText(Html.fromHtml(product.title));
            TextView priceView = ViewHolder.get(convertView, R.id.productPrice);
            // Grouping with at most two decimals; with the minimum set to 0, 1234 gives "1,234",
            // 1234.5 gives "1,234.5" and 1234.567 gives "1,234.57".
            DecimalFormat formatter = new DecimalFormat("#,###.00");
            formatter.setMinimumFractionDigits(0);
            String strPrice = formatter.format(product.price);
            // Rent items show their rent rate per day in place of the price, for example
            // "$12.5/day".
            if (product.product_sell_type.equals("Rent")){
                strPrice = formatter.format(product.rent_rate);
                strPrice = strPrice + "/day";
            }

            strPrice = "$" + strPrice;
            priceView.setText(strPrice);

            // Fires only when the final cell is bound, passing the current list size so each
            // listener can judge where the end lies.
            if (position == getCount() - 1) {
                for (OnEndReachedListener onScrollEndListener : this.onScrollEndListenerList)
                    onScrollEndListener.fire(SearchActivity.this.productsList.size());
            }
            return convertView;
        }
    }
}
