/*
 * Declares one BaseService subclass per shop API route. Each constructor fills the request maps
 * with the form fields its route expects; the caller then runs execute() with a
 * CustomFutureCallBack that reads the JSON response. Most services send plain body fields, many of
 * them carrying the login email and password. AddProductForRentFeed instead builds a multipart
 * request of text fields plus image files. Each URL is built once per class from the base URL and
 * the route.
 */
package com.lorbefen.zoheny.services;

import android.content.Context;

import java.io.File;

public class Service {

	// The shop API's base URL: the system property zoheny.api, read once, else the shop's host
	static final String API_BASE_URL = System.getProperty("zoheny.api", "https://shop.example");

	// ///////////////////////////////////////////////////////////////
	// Login Services
	// ///////////////////////////////////////////////////////////////

	public static class LoginService extends BaseService {
		private static final String ROUTE = "api/loginvalidate";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public LoginService(Context context, String loginemail, String password) {
			super(context, URL);

			getBodyParams().put("loginemail", loginemail);
			getBodyParams().put("password", password);
		}
	}

	public static class RegisterService extends BaseService {
		private static final String ROUTE = "api/register";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public RegisterService(Context context, String username, String email,
				String first_name, String last_name, String password, String dob,
				String zip) {
			super(context, URL);

			getBodyParams().put("username", username);
			getBodyParams().put("email", email);
			getBodyParams().put("first_name", first_name);
			getBodyParams().put("last_name", last_name);
			getBodyParams().put("password", password);
			getBodyParams().put("dob", dob);
			getBodyParams().put("zip", zip);

		}
	}

	public static class DeviceRegisterService extends BaseService {

		private static final String ROUTE = "api/userdeviceregistration";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public DeviceRegisterService(Context context, String loginemail, String password,
				int id, String token) {
			super(context, URL);
			getBodyParams().put("loginemail", loginemail);
			getBodyParams().put("password", password);
			// The int is boxed and sent as its decimal text, for example "42".
			getBodyParams().put("user_id", id);
			getBodyParams().put("device_type", "AN");
			getBodyParams().put("device_id", token);
		}
	}

	public static class LogoutService extends BaseService {
		private static final String ROUTE = "api/logout";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public LogoutService(Context context, String loginemail, String password,
				int user_id) {
			super(context, URL);

			getBodyParams().put("loginemail", loginemail);
			getBodyParams().put("password", password);
			getBodyParams().put("user_id", user_id);
		}
	}

	public static class FetchProductService extends BaseService {
		private static final String ROUTE = "api/fetchproduct";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public FetchProductService(Context context, int product_id) {
			super(context, URL);

			// The product id is sent under the plain field name "id".
			getBodyParams().put("id", product_id);
		}
	}

	public static class FetchUserService extends BaseService {
		private static final String ROUTE = "api/fetchuser";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public FetchUserService(Context context, String email, String pass) {
			super(context, URL);

			getBodyParams().put("loginemail", email);
			getBodyParams().put("password", pass);
		}
	}

	public static class ForgotPassService extends BaseService {
		private static final String ROUTE = "api/forgotpass";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public ForgotPassService(Context context, String email) {
			super(context, URL);

			// The address goes under "reset_email", not "loginemail" as in the other services.
			getBodyParams().put("reset_email", email);
		}
	}

	public static class UpdateUserService extends BaseService {
		private static final String ROUTE = "api/updateuser";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public UpdateUserService(Context context, String login_email, String password,
				String username, String email, String first, String last, String dob,
				String zip, String contact, String country, String state, String city,
				String address) {
			super(context, URL);

			// The first two fields identify the account; the rest are the new profile values. Map
			// order does not matter, since a HashMap sends them in any order.
			getBodyParams().put("loginemail", login_email);
			getBodyParams().put("password", password);
			getBodyParams().put("username", username);
			getBodyParams().put("email", email);
			getBodyParams().put("first_name", first);
			getBodyParams().put("last_name", last);
			getBodyParams().put("zip", zip);
			getBodyParams().put("dob", dob);
			// The contact argument is sent under "phone".
			getBodyParams().put("phone", contact);
			getBodyParams().put("country", country);
			getBodyParams().put("state", state);
			getBodyParams().put("city", city);
			getBodyParams().put("address", address);
		}
	}

	public static class ChangePasswordService extends BaseService {
		private static final String ROUTE = "api/changepass";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public ChangePasswordService(Context context, String login_email, String password,
				String newpass, String cnfpass) {
			super(context, URL);

			getBodyParams().put("loginemail", login_email);
			getBodyParams().put("password", password);
			// The new password and its confirmation are both sent as given; this class does not
			// compare them.
			getBodyParams().put("newpass", newpass);
			getBodyParams().put("cnfpass", cnfpass);
		}
	}

	public static class MyListingsService extends BaseService {
		private static final String ROUTE = "api/myproduct";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public MyListingsService(Context context, String loginemail, String pass,
				int page, int rows) {
			super(context, URL);

			getBodyParams().put("loginemail", loginemail);
			getBodyParams().put("password", pass);
			// Unlike BaseFeed, this service keeps no page counter, so the caller passes page and
			// rows for each new instance.
			getBodyParams().put("page", page);
			getBodyParams().put("rows", rows);
		}
	}

	public static class DeleteListingService extends BaseService {
		private static final String ROUTE = "api/deleteproduct";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public DeleteListingService(Context context, String loginemail, String pass,
				int id) {
			super(context, URL);

			getBodyParams().put("loginemail", loginemail);
			getBodyParams().put("password", pass);
			getBodyParams().put("id", id);
		}
	}

	public static class AddProductForRentFeed extends BaseService {
		private static final String ROUTE = "api/addproduct";
		private static final String URL = String.format("%s/%s", API_BASE_URL, ROUTE);

		public AddProductForRentFeed(Context context, String email, String password,
				int category, String title, String type, float price, float weight,
				String condition, String delivery_time, String shipping_fee, float deposit,
				String start_date, String end_date, int stock, String description,
				String dropoff, String street, String city, String zip, Integer product_id,
				File thumbnail, File subimage_1, File subimage_2, File subimage_3,
				File subimage_4) {
			super(context, URL);

			// Fields go in the multipart map rather than the body map, so they travel in the same
			// request as the image files.
			getMultipartParams().put("loginemail", email);
			getMultipartParams().put("password", password);
			// Numbers are sent through toString(), so a float price of 12.5f becomes "12.5" and
			// 10f becomes "10.0".
			getMultipartParams().put("category", category);
			getMultipartParams().put("title", title);
			getMultipartParams().put("product_sell_type", type);
			getMultipartParams().put("short_description", condition);
			getMultipartParams().put("delivery_time", delivery_time);
			getMultipartParams().put("no_of_items", stock);
			getMultipartParams().put("description", description);

			// This is an exact, case-sensitive match: only "Rent" sends rent_rate, deposit, the
			// two dates and rent_type "day"; any other type sends the price as "mrp".
			if (type.equals("Rent")) {
				getMultipartParams().put("rent_rate", price);
				getMultipartParams().put("deposit", deposit);
				getMultipartParams().put("start_date", start_date);
				getMultipartParams().put("end_date", end_date);
				getMultipartParams().put("rent_type", "day");
			} else {
				getMultipartParams().put("mrp", price);
			}

			// A weight of zero or less is left out entirely.
			if (weight > 0)
				getMultipartParams().put("weight", weight);
			// With "pickup" the four dropoff fields are sent and shipping_fee is not; any other
			// delivery time sends only shipping_fee.
			if (delivery_time.equals("pickup")) {
				getMultipartParams().put("dropoff", dropoff);
				getMultipartParams().put("dropoff_street", street);
				getMultipartParams().put("dropoff_city", city);
				getMultipartParams().put("dropoff_zip", zip);
			} else {
				getMultipartParams().put("shipping_fee", shipping_fee);
			}

			// A null product_id sends no "id" field.
			if (product_id != null) {
				getMultipartParams().put("id", product_id);
			}

			// The thumbnail is put first, so it is sent first; it is always put, even when null.
			getMultipart().put("thumbnail", thumbnail);

			// Null sub-images are skipped. The numbered keys only keep the map entries distinct,
			// since BaseService sends each of them under "subimage[]"; with subimage_2 null, for
			// example, three files go in the order 1, 3, 4.
			if (subimage_1 != null)
				getMultipart().put("subimage[1]", subimage_1);
			if (subimage_2 != null)
				getMultipart().put("subimage[2]", subimage_2);
			if (subimage_3 != null)
				getMultipart().put("subimage[3]", subimage_3);
			if (subimage_4 != null)
				getMultipart().put("subimage[4]", subimage_4);
		}
	}
}
