/*
 * Groups the paged listing feeds. Each nested class points BaseFeed at one route under the base
 * URL, so a feed differs from another only by its route. The search feed also adds three fixed
 * filter fields that are sent with every page request.
 */
package com.lorbefen.zoheny.services;

import android.content.Context;

public class Feed {

	// The shop API's base URL: the system property zoheny.api, read once, else the shop's host
	static final String API_BASE_URL = System.getProperty("zoheny.api", "http://shop.example");

	/**
	 * A rows-per-page value that callers may pass as page_size.
	 */
	public static final int PAGE_SIZE_DEFAULT = 20;

	public static class HomeListingsFeed extends BaseFeed {

		private static final String ROUTE = "api/homelisting";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public HomeListingsFeed(Context context, int page_size) {
			super(context, URL, page_size);
		}
	}

	public static class TrendingListingsFeed extends BaseFeed {

		private static final String ROUTE = "api/trendinglisting";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public TrendingListingsFeed(Context context, int page_size) {
			super(context, URL, page_size);
		}
	}

	public static class FeaturedListingsFeed extends BaseFeed {

		private static final String ROUTE = "api/featuredlisting";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public FeaturedListingsFeed(Context context, int page_size) {
			super(context, URL, page_size);
		}
	}

	public static class CategoryListingsFeed extends BaseFeed {

		private static final String ROUTE = "api/categorylisting";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public CategoryListingsFeed(Context context, int page_size) {
			super(context, URL, page_size);
		}
	}

	public static class FilteredProductFeed extends BaseFeed {

		private static final String ROUTE = "api/searchlisting";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public FilteredProductFeed(Context context, int page_size, String category_id, String fvalue, String filter) {
			super(context, URL, page_size);
			// The fvalue argument goes under "filter" and the filter argument under "q"; all three
			// values must be non-null because execute() sends them through toString().
			getBodyParams().put("category_id", category_id);
			getBodyParams().put("filter", fvalue);
			getBodyParams().put("q", filter);
		}
	}

}
