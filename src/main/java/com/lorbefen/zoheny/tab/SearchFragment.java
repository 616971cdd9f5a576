/*
 * Loads a category list from a feed when the view is created and shows it in a ListView whose
 * first row opens a search over all categories and whose other rows hold two categories each. A
 * progress overlay covers the load, and parse errors are shown as a toast. The adapter reads the
 * fragment's mCategoryList field at bind time and at click time, so a load reaches the screen by
 * replacing that field and installing a new adapter. Each tap starts SearchActivity with extras
 * naming the choice and sends an analytics event; onNavigatedTo records the screen view and sets
 * the action bar slots.
 */
package com.lorbefen.zoheny.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.base.NavigationFragment;
import com.lorbefen.zoheny.base.OnEndReachedListener;
import com.lorbefen.zoheny.models.Category;
import com.lorbefen.zoheny.models.CategoryList;
import com.lorbefen.zoheny.other.SearchActivity;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Feed;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.nebhale.jsonpath.JsonPath;

import java.util.ArrayList;

public class SearchFragment extends NavigationFragment {

    /**
     * Size of the last successfully parsed list, written together with mCategoryList in onSuccess.
     */
    private int categorySize = 0;

    private ListView categoryList;
    private CategoryAdapter mAdapter;

    /**
     * Built in onViewCreated, so searchCategory may only run after the view exists.
     */
    private Feed.CategoryListingsFeed categoryListingsFeed;

    /**
     * Starts empty and is replaced as a whole on each successful load; the adapter indexes into
     * whatever list this field holds when it is asked.
     */
    private CategoryList mCategoryList = new CategoryList();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        categoryListingsFeed = new Feed.CategoryListingsFeed(getContext(), 100);

        categoryList = (ListView)view.findViewById(R.id.categoryList);

        // The load starts as soon as the view exists; the list stays empty until the callback
        // succeeds.
        searchCategory();
    }

    private void searchCategory() {
        categoryListingsFeed.reset();
        // The overlay shown here is hidden in onPostExecute below.
        showProgressOverlay("Please wait...");

        categoryListingsFeed.getFeed(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // "$[*]" selects each element of a top-level JSON array, so the response must
                    // be an array. Any parse or mapping error lands in the catch, is shown as a
                    // failure while the fragment is on screen, and leaves mCategoryList unchanged.
                    CategoryList categoryListAtOnce = JsonPath.compile("$[*]").read(result, CategoryList.class);

                    categorySize = categoryListAtOnce.size();
                    // Replaces the list the adapter reads directly, so a view created again lists
                    // each category once; the adapter keeps no copy of its own.
                    mCategoryList = categoryListAtOnce;

                    // The adapter is installed only after mCategoryList is assigned, since
                    // getCount and getView read that field.
                    showCategory(mCategoryList);

                } catch (Exception e) {
                    e.printStackTrace();
                    // onFail dereferences getActivity(), which is null once the fragment is
                    // detached, so the failure is only reported while the fragment is added.
                    if (isAdded())
                        onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                //Hide progress overlay
                hideProgressOverlay();
            }
        });
    }

    /**
     * Each successful load installs a new adapter, and the ListView then redraws its rows from
     * mCategoryList.
     */
    private void showCategory(CategoryList mCategory) {

        mAdapter = new CategoryAdapter(getActivity());
        categoryList.setAdapter(mAdapter);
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

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sets the screen name on the tracker before sending the app-view hit, so the hit is recorded
     * under that name; then fills the four action bar slots for this screen.
     */
    @Override
    public void onNavigatedTo() {
        super.onNavigatedTo();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set(Fields.SCREEN_NAME, "Search");
        easyTracker.send(MapBuilder.createAppView().build());

        this.getBaseActivity().setActionBarLeft1(null);
        this.getBaseActivity().setActionBarLeft2(null);
        this.getBaseActivity().setActionBarRight1(null);
        this.getBaseActivity().setActionBarRight2("");
    }

    @Override
    public void onNavigatedFrom() {
        super.onNavigatedFrom();
    }

    /**
     * Maps list rows onto pairs of categories: row 0 is the all-categories entry, and row p from 1
     * up shows categories 2(p-1) and 2(p-1)+1 from mCategoryList. For 5 categories, rows 1, 2 and
     * 3 show indices 0 and 1, 2 and 3, and 4 beside a blank cell.
     */
    private class CategoryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Filled by addOnEndReachedListener in registration order; an ArrayList keeps duplicates.
         */
        private ArrayList<OnEndReachedListener> onScrollEndListenerList ;

        public CategoryAdapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.onScrollEndListenerList = new ArrayList<OnEndReachedListener>();
        }

        public void addOnEndReachedListener(OnEndReachedListener listener){
            this.onScrollEndListenerList.add(listener);
        }

        /**
         * Integer division rounds the pair count up: 5 categories give (5+1)/2 = 3 pair rows plus
         * the leading row, so 4; 4 categories give 2 + 1 = 3; an empty list gives only the leading
         * row.
         */
        @Override
        public int getCount() {
            // First row is "all categories", the rest hold two categories each
            return (mCategoryList.size()+1)/2 + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound by position straight from mCategoryList in getView, so no item object
            // is handed out.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view may come from either kind of row, so each branch below sets both
            // visibilities and its own click listeners on every bind.
            View itemView = convertView;

            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.category_list_item, parent, false);
            }

            TextView firstRow = (TextView)itemView.findViewById(R.id.firstColumn);
            LinearLayout secondRow = (LinearLayout)itemView.findViewById(R.id.secondColumn);

            if(position == 0) {
                firstRow.setVisibility(View.VISIBLE);
                secondRow.setVisibility(View.GONE);

                firstRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EasyTracker easyTracker = EasyTracker.getInstance(getBaseActivity());
                        easyTracker.send(MapBuilder
                                        .createEvent("Category",     // Event category (required)
                                                "AllCategory",  // Event action (required)
                                                null,   // Event label
                                                null)            // Event value
                                        .build()
                        );

                        // Only the AllCategory flag is set for this row; no Name or category_id
                        // extras are added.
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("AllCategory", true);
                        getBaseActivity().startActivity(i);

                        // Called right after startActivity so the new screen slides in from the
                        // right while this one slides to the left.
                        getBaseActivity().overridePendingTransition(R.anim.anim_slide_from_right,
                                R.anim.anim_slide_to_left);

                    }
                });
            } else {
                firstRow.setVisibility(View.GONE);
                secondRow.setVisibility(View.VISIBLE);

                TextView firstCell = (TextView)itemView.findViewById(R.id.firstCell);
                TextView secondCell = (TextView)itemView.findViewById(R.id.secondCell);

                // Worked example: position 3 reads index (3-1)*2 = 4 here and index 5 for the
                // second cell.
                firstCell.setText(mCategoryList.get((position - 1) * 2).name);
                // With 5 categories, position 3 gives 5 >= 5, so the second cell is blanked
                // instead of reading past the end.
                if((position - 1) * 2 + 1 >= mCategoryList.size()) {
                    secondCell.setText("");
                } else {
                    secondCell.setText(mCategoryList.get((position - 1) * 2 + 1).name);
                }


                // The listeners capture the final position and read mCategoryList when tapped, so
                // they use the list held at click time.
                firstCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("AllCategory", false);
                        // A specific category passes its name and id, with AllCategory false.
                        i.putExtra("Name", mCategoryList.get((position - 1) * 2).name);
                        i.putExtra("category_id", mCategoryList.get((position - 1) * 2).id);
                        getBaseActivity().startActivity(i);
                        getBaseActivity().overridePendingTransition(R.anim.anim_slide_from_right,
                                R.anim.anim_slide_to_left);

                        // The category's name is sent as the event action after the activity has
                        // been started.
                        EasyTracker easyTracker = EasyTracker.getInstance(getBaseActivity());

                        easyTracker.send(MapBuilder
                                        .createEvent("Category",     // Event category (required)
                                                mCategoryList.get((position - 1) * 2).name,  // Event action (required)
                                                null,   // Event label
                                                null)            // Event value
                                        .build()
                        );
                    }
                });

                secondCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty cell in the last row of an odd-sized list
                        if ((position - 1) * 2 + 1 >= mCategoryList.size()) {
                            return;
                        }
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("AllCategory", false);
                        i.putExtra("Name", mCategoryList.get((position - 1) * 2 + 1).name);
                        i.putExtra("category_id", mCategoryList.get((position - 1) * 2 + 1).id);
                        getBaseActivity().startActivity(i);
                        getBaseActivity().overridePendingTransition(R.anim.anim_slide_from_right,
                                R.anim.anim_slide_to_left);

                        EasyTracker easyTracker = EasyTracker.getInstance(getBaseActivity());

                        easyTracker.send(MapBuilder
                                        .createEvent("Category",     // Event category (required)
                                                mCategoryList.get((position - 1) * 2 + 1).name,  // Event action (required)
                                                null,   // Event label
                                                null)            // Event value
                                        .build()
                        );
                    }
                });
            }

            return itemView;
        }
    }
}
