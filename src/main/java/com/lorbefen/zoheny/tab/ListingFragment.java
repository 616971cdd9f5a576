/*
 * Runs a form for creating a new listing or editing an existing one, and sends it to the server.
 * onViewCreated calls initView, which binds the views, starts the category fetch, wires the
 * spinners, pickers and image slots, and fills the form through showProduct when setProduct was
 * called first. Each image slot click records the slot in selectedImage and starts a camera or
 * gallery request. onActivityResult passes the result through a crop request and stores the
 * cropped bitmap in that slot's file field. onSave validates the fields and the files, uploads
 * everything, clears the form, then fetches the posted listing and opens its detail screen.
 */
package com.lorbefen.zoheny.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.CustomProcess;
import com.lorbefen.zoheny.base.NavigationFragment;
import com.lorbefen.zoheny.models.Category;
import com.lorbefen.zoheny.models.CategoryList;
import com.lorbefen.zoheny.models.Product;
import com.lorbefen.zoheny.other.ProductDetailesActivity;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Feed;
import com.lorbefen.zoheny.services.Service;
import com.lorbefen.zoheny.ui.CustomTarget;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.nebhale.jsonpath.JsonPath;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListingFragment extends NavigationFragment {
    //Spinner
    private Spinner mRentSEll, mCondition, mDeliveryTime;

    //Upload Image
    private ImageView mainImage, mImage1, mImage2, mImage3, mImage4;
    /**
     * Slot of the next picked photo: 0 for mainImage and 1 to 4 for mImage1 to mImage4. A click
     * listener sets it before takePictures, and onActivityResult reads it when the crop returns,
     * so the slot is remembered across the whole camera or gallery and crop round trip.
     */
    private int selectedImage = 0;

    //Category
    private TextView mCategory;
    /**
     * Filled by searchCategory and read both by the category picker and when turning a
     * category name into an id.
     */
    private CategoryList mCategoryList = new CategoryList();

    //Listing Fields
    private EditText mTitle, mDescription, mPrice, mWeight;

    //Address
    private EditText mAddress, mStreetName, mCity, mZipcode;
    /**
     * Shipping fee text. onSave requires it whenever delivery is not "Pick Up", and sends it as a
     * string without parsing it.
     */
    private EditText shippingPrice;

    //Declared Value, Stock
    private EditText mDeclaredValue, mTotalStock;

    //Save Button
    private Button saveBtn;

    //Dates
    private TextView mStartDate, mEndDate, priceValue;
    /**
     * Date last set for the start picker. The end picker opens on it and uses it as its minimum
     * date. showProduct also sets it from a loaded listing's start date.
     */
    private int startYear, startMonth, startDay;
    /**
     * Reused only to turn startYear, startMonth and startDay into milliseconds for the end
     * picker's minimum date. Its time of day stays at the moment it was created.
     */
    private Calendar currentCal = Calendar.getInstance();

    // Layouts

    private LinearLayout rentLayout;
    /**
     * The rows below are hidden or shown by the rent/sell and delivery listeners. Hidden rows keep
     * their text, and onSave reads some of them anyway.
     */
    private LinearLayout priceLayout;
    private LinearLayout weightLayout;
    private LinearLayout conditionLayout;
    private LinearLayout deliveryLayout, shippingLayout;
    private LinearLayout addressLayout;
    private LinearLayout streetNameLayout;
    private LinearLayout cityLayout;
    private LinearLayout zipcodeLayout;
    private LinearLayout declaredLayout;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private LinearLayout totalStockLayout;

    // CategoryListingsFeed
    private Feed.CategoryListingsFeed categoryListingsFeed;

    /**
     * The listing being edited, or null for a new one. Its photos are fetched through these
     * targets, which Picasso holds only weakly.
     */
    private Product product;
    /**
     * Adding each target here keeps it reachable from the fragment for as long as the fragment
     * exists.
     */
    private List<CustomTarget> photoTargets = new ArrayList<CustomTarget>();

    /**
     * Must be called before the view is created, because initView only checks product once, at its
     * end, to decide whether to fill the form.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, as onCreateView requires: the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.fragment_listing, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView runs here, after inflation, so every findViewById call below finds its view in
        // the inflated layout.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void initView(View v) {
        // These casts assume the layout's view types match. A mismatched type fails with
        // ClassCastException as the view is created.
        rentLayout = (LinearLayout) v.findViewById(R.id.RextSellLayout);
        priceLayout = (LinearLayout) v.findViewById(R.id.priceDayLayout);
        weightLayout = (LinearLayout) v.findViewById(R.id.weightLayout);
        conditionLayout = (LinearLayout) v.findViewById(R.id.conditionLayout);
        deliveryLayout = (LinearLayout) v.findViewById(R.id.deliveryLayout);
        addressLayout = (LinearLayout) v.findViewById(R.id.addressLayout);
        streetNameLayout = (LinearLayout) v.findViewById(R.id.streetNameLayout);
        cityLayout = (LinearLayout) v.findViewById(R.id.cityLayout);
        zipcodeLayout = (LinearLayout) v.findViewById(R.id.zipcodeLayout);
        declaredLayout = (LinearLayout) v.findViewById(R.id.declaredValueLayout);
        startDateLayout = (LinearLayout) v.findViewById(R.id.startDateLayout);
        endDateLayout = (LinearLayout) v.findViewById(R.id.endDateLayout);
        totalStockLayout = (LinearLayout) v.findViewById(R.id.totalStockLayout);
        shippingLayout = (LinearLayout) v.findViewById(R.id.shippingPriceLayout);


        priceValue = (TextView) v.findViewById(R.id.priceValue);
        mRentSEll = (Spinner) v.findViewById(R.id.rentSell);
        mCondition = (Spinner) v.findViewById(R.id.condition);
        mDeliveryTime = (Spinner) v.findViewById(R.id.delivery);
        shippingPrice = (EditText) v.findViewById(R.id.shippingPrice);
        mTitle = (EditText) v.findViewById(R.id.titleText);
        mDescription = (EditText) v.findViewById(R.id.description);
        mainImage = (ImageView) v.findViewById(R.id.mainImage);
        mImage1 = (ImageView) v.findViewById(R.id.image1);
        mImage2 = (ImageView) v.findViewById(R.id.image2);
        mImage3 = (ImageView) v.findViewById(R.id.image3);
        mImage4 = (ImageView) v.findViewById(R.id.image4);
        mCategory = (TextView) v.findViewById(R.id.category);
        mPrice = (EditText) v.findViewById(R.id.priceDay);
        mWeight = (EditText) v.findViewById(R.id.weight);
        mAddress = (EditText) v.findViewById(R.id.address);
        mStreetName = (EditText) v.findViewById(R.id.streetName);
        mCity = (EditText) v.findViewById(R.id.city);
        mZipcode = (EditText) v.findViewById(R.id.zipcode);
        mDeclaredValue = (EditText) v.findViewById(R.id.declaredValue);
        mStartDate = (TextView) v.findViewById(R.id.startDate);
        mEndDate = (TextView) v.findViewById(R.id.endDate);
        mTotalStock = (EditText) v.findViewById(R.id.totalStock);

        saveBtn = (Button) v.findViewById(R.id.saveBtn);

        // The fetch runs asynchronously. Until it answers, mCategoryList is empty and a tap on the
        // category label does nothing.
        searchCategory();

        // Spinner to rnet or sell
        List<String> categories = new ArrayList<String>();
        // onSave maps position 0 to "Rent" and any other position to "Sell", and showProduct
        // selects by the same order, so this order must be kept.
        categories.add("Rent Only");
        categories.add("Sell Only");
        // Creating adapter for spinner
        ArrayAdapter<String> RentCallAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        RentCallAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRentSEll.setAdapter(RentCallAdapter);
        mRentSEll.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is Rent and position 1 is Sell. Rent shows the declared value and
                // date rows, which onSave requires only when Rent is selected. The shipping row
                // stays while a shipped delivery is chosen, as onSave then requires it.
                if (position == 0) {
                    priceValue.setText("Price ($/day):");
                    declaredLayout.setVisibility(View.VISIBLE);
                    startDateLayout.setVisibility(View.VISIBLE);
                    endDateLayout.setVisibility(View.VISIBLE);
                    // When switching back to Rent, shipping visibility is recomputed from the
                    // delivery spinner: "Pick Up" at position 0 hides it, and any shipped choice
                    // shows it.
                    shippingLayout.setVisibility(mDeliveryTime.getSelectedItemPosition() == 0 ? View.GONE : View.VISIBLE);

                } else if (position == 1) {
                    priceValue.setText("Price ($):");
                    declaredLayout.setVisibility(View.GONE);
                    startDateLayout.setVisibility(View.GONE);
                    endDateLayout.setVisibility(View.GONE);
                    shippingLayout.setVisibility(View.VISIBLE);
                    // Index 4 is "5-8 Business Days". Moving off "Pick Up" makes the delivery
                    // listener hide the address rows and show the shipping row. A shipped listing
                    // being edited keeps its own choice.
                    int ownDelivery = product == null ? 0 : deliveryPosition(product);
                    // For a new listing, or one picked up by hand, product gives 0 and the spinner
                    // moves to 4. An edited listing that had, say, delivery "2" keeps position 2.
                    mDeliveryTime.setSelection(ownDelivery > 0 ? ownDelivery : 4);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner to condition
        List<String> conditionCategories = new ArrayList<String>();
        conditionCategories.add("New");
        conditionCategories.add("Used");
        // Creating adapter for spinner
        ArrayAdapter<String> conditionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, conditionCategories);
        // Drop down layout style - list view with radio button
        conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCondition.setAdapter(conditionAdapter);
        mCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The condition shows or hides no row: they follow rent/sell and delivery.
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner to Delivery
        List<String> deliveryCategories = new ArrayList<String>();
        // Positions 1 to 4 are sent as the text of their index, so "5-8 Business Days" goes out as
        // "4". deliveryPosition reads that number back as the position, so entries must not be
        // reordered or inserted.
        deliveryCategories.add("Pick Up");
        deliveryCategories.add("1 Business Day");
        deliveryCategories.add("2 Business Days");
        deliveryCategories.add("3 Business Days");
        deliveryCategories.add("5-8 Business Days");
        // Creating adapter for spinner
        ArrayAdapter<String> deliveryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, deliveryCategories);
        // Drop down layout style - list view with radio button
        deliveryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDeliveryTime.setAdapter(deliveryAdapter);
        mDeliveryTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Pick up needs the address rows filled, and a shipped delivery needs the shipping
                // row. These rules match the checks in onSave.
                if (position == 0) {
                    addressLayout.setVisibility(View.VISIBLE);
                    streetNameLayout.setVisibility(View.VISIBLE);
                    cityLayout.setVisibility(View.VISIBLE);
                    zipcodeLayout.setVisibility(View.VISIBLE);
                    shippingLayout.setVisibility(View.GONE);
                } else {
                    addressLayout.setVisibility(View.GONE);
                    streetNameLayout.setVisibility(View.GONE);
                    cityLayout.setVisibility(View.GONE);
                    zipcodeLayout.setVisibility(View.GONE);
                    shippingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are copied in list order, so the dialog's item index equals the index in
                // mCategoryList.
                if (mCategoryList.size() > 0) {
                    //Create a List of String
                    ArrayList<String> mCate = new ArrayList<String>();

                    //For Loop for Category_List
                    for (int t = 0; t < mCategoryList.size(); t++) {
                        mCate.add(mCategoryList.get(t).name);
                    }
                    //Now Convert to CharSequence Array
                    final CharSequence[] items = mCate.toArray(new CharSequence[mCate.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.app_name);
                    // The checked index -1 opens the list with no item selected, even when the
                    // label already shows a category.
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Only the name is kept. onSave turns it back into an id by searching
                            // for the first category with the same name.
                            mCategory.setText(items[item]);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });

        // Main image width is the device width minus 30 dp, at a 4:3 ratio. Each small slot gets a
        // quarter of what remains after 80 dp. Example with device_width 1080 and density 3: width
        // = 1080 - 90 = 990, main height = 742; smallWidth = (990 - 240) / 4 = 187, small height =
        // 140. Integer division truncates each value.
        int width = ZohenyApplication.device_width - (int) (30 * ZohenyApplication.density);
        int smallWidth = (width - (int) (80 * ZohenyApplication.density)) / 4;
        // One LayoutParams object is set on the main image, and smallPm is shared by all four
        // small images.
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(width, width * 3 / 4);
        mainImage.setLayoutParams(pm);
        LinearLayout.LayoutParams smallPm = new LinearLayout.LayoutParams(smallWidth, smallWidth * 3 / 4);
        mImage1.setLayoutParams(smallPm);
        mImage2.setLayoutParams(smallPm);
        mImage3.setLayoutParams(smallPm);
        mImage4.setLayoutParams(smallPm);

        // All five listeners work the same way and differ only in the slot number they record
        // before opening the photo source dialog.
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImage = 0;
                takePictures();
            }
        });

        mImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImage = 1;
                takePictures();
            }
        });

        mImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImage = 2;
                takePictures();
            }
        });

        mImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImage = 3;
                takePictures();
            }
        });
        mImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImage = 4;
                takePictures();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number field that does not parse, such as a lone ".", stops the save here.
                try {
                    onSave();
                } catch (NumberFormatException e) {
                    hideProgressOverlay();
                    Toast.makeText(getActivity(), "Please input a valid number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap resets the start fields to today before the dialog opens. A start date
                // picked earlier, or loaded by showProduct, is therefore not what the picker
                // shows. If the dialog is cancelled, the end picker's minimum is still today.
                final Calendar cal = Calendar.getInstance();
                startYear = cal.get(Calendar.YEAR);
                startMonth = cal.get(Calendar.MONTH);
                startDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startYear = year;
                        startMonth = monthOfYear;
                        startDay = dayOfMonth;
                        // The month arrives 0-based, so one is added for display. monthOfYear 0
                        // shows as "1/...". This label text is sent to the server as is. An end
                        // date picked before is cleared, to be picked again from this start.
                        mStartDate.setText(String.valueOf(monthOfYear + 1) + "/" + String.valueOf(dayOfMonth) + "/" + String.valueOf(year));
                        mEndDate.setText("");
                    }
                }, startYear, startMonth, startDay);

                dlg.show();
            }
        });

        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date can only be chosen after a start date, so the minimum date below
                // always has a start to use.
                if (!mStartDate.getText().toString().isEmpty()) {
                    DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Uses the same month/day/year text as the start label, with the month
                            // shifted from 0-based to 1-based.
                            mEndDate.setText(String.valueOf(monthOfYear + 1) + "/" + String.valueOf(dayOfMonth) + "/" + String.valueOf(year));
                        }
                    }, startYear, startMonth, startDay);
                    // setMinDate takes milliseconds. The calendar keeps its creation time of day,
                    // so the limit falls on the start day at that clock time, not at midnight.
                    currentCal.set(startYear, startMonth, startDay);
                    dlg.getDatePicker().setMinDate(currentCal.getTimeInMillis());

                    dlg.show();
                }
            }
        });

        // Only for editing. A new listing keeps the spinners at position 0, which is Rent and Pick
        // Up.
        if (product != null) {
            showProduct();
        }
    }

    /**
     * Fills the form from the listing being edited. Its photos are fetched into files, which then
     * count as the selected photos and are sent again on save.
     */
    private void showProduct() {
        // Any value other than exactly "Rent" is treated as Sell. This method assumes the text
        // fields it reads are not null.
        boolean rent = product.product_sell_type.equals("Rent");
        // The selection listener runs later, after layout. It then picks the shipping row and, for
        // Sell, the delivery position using product.
        mRentSEll.setSelection(rent ? 0 : 1);
        mTitle.setText(product.title);
        // A rent listing shows its daily rate, and a sell listing shows its price, in the same
        // field.
        mPrice.setText(String.valueOf(rent ? product.rent_rate : product.price));
        // A weight of zero or less leaves the field empty. onSave then sends weight 0.
        if (product.weight > 0)
            mWeight.setText(String.valueOf(product.weight));
        // The condition is stored in short_description: "Used" selects position 1, and anything
        // else selects "New".
        mCondition.setSelection(product.short_description.equals("Used") ? 1 : 0);
        mDeliveryTime.setSelection(deliveryPosition(product));
        shippingPrice.setText(String.valueOf(product.shipping_fee));
        mDeclaredValue.setText(String.valueOf(product.deposit));
        mStartDate.setText(product.start_date);
        // The end-date picker opens on the start date (M/D/YYYY), as after picking it.
        String[] start = product.start_date.split("/");
        // A start date that does not split into three parts leaves the picker fields untouched.
        // For three parts, the first is the 1-based month, so a month part of 1 becomes startMonth
        // 0. A part that is not a number throws NumberFormatException.
        if (start.length == 3) {
            startMonth = Integer.parseInt(start[0]) - 1;
            startDay = Integer.parseInt(start[1]);
            startYear = Integer.parseInt(start[2]);
        }
        mEndDate.setText(product.end_date);
        mTotalStock.setText(String.valueOf(product.no_of_items));
        mAddress.setText(product.dropoff);
        mStreetName.setText(product.dropoff_street);
        mCity.setText(product.dropoff_city);
        mZipcode.setText(product.dropoff_zip);
        mDescription.setText(product.description);

        // At most five photos are loaded, one per slot. Each goes to a file named with the listing
        // id and slot index in the app-private "profilePhoto" directory, so loading the same
        // listing again reuses the same names.
        for (int i = 0; i < product.aryProductImage.size() && i < 5; i++) {
            final int slot = i;
            final File file = new File(getActivity().getDir("profilePhoto", Context.MODE_PRIVATE), product.id + "_" + i + ".jpg");
            // setPhoto runs when the target calls process, and only then does the slot's file
            // field become non-null. Saving before the main photo arrives is stopped by the
            // mainFile check.
            CustomTarget target = new CustomTarget(getActivity(), file, new CustomProcess() {
                @Override
                public void process() {
                    setPhoto(slot, file);
                }
            });
            photoTargets.add(target);
            // Images are requested in slot order, but they may arrive in any order. Each callback
            // captured its own slot and file, so the order does not matter.
            Picasso.with(getActivity()).load(product.aryProductImage.get(i)).into(target);
        }
    }

    /**
     * The delivery spinner's position of a listing: 0 for "pickup", else the number it was sent as.
     */
    private static int deliveryPosition(Product product) {
        // Inverse of the mapping in onSave: "pickup" gives 0, and "3" gives 3, the "3 Business
        // Days" row. Any other text that is not a number throws NumberFormatException.
        return product.delivery_time.equals("pickup") ? 0 : Integer.parseInt(product.delivery_time);
    }

    /**
     * Setting the file field is what makes a loaded photo count as picked, so onSave uploads it
     * again. A slot outside 0 to 4 is ignored.
     */
    private void setPhoto(int slot, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        switch (slot) {
            case 0:
                mainFile = file;
                mainImage.setImageBitmap(bitmap);
                break;
            case 1:
                file1 = file;
                mImage1.setImageBitmap(bitmap);
                break;
            case 2:
                file2 = file;
                mImage2.setImageBitmap(bitmap);
                break;
            case 3:
                file3 = file;
                mImage3.setImageBitmap(bitmap);
                break;
            case 4:
                file4 = file;
                mImage4.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops without sending a
     * request. The order is: main image, category, title, price, then delivery-specific fields,
     * then rent-specific fields, then stock and description. The email and password come from
     * saved settings and are sent with the request.
     */
    private void onSave() {
        SettingsPreferences settingPref = new SettingsPreferences(getActivity().getApplicationContext());
        String strEmail = settingPref.getPreference(SettingsPreferences.SETTINGS_KEY_EMAIL);
        String strPassword = settingPref.getPreference(SettingsPreferences.SETTINGS_KEY_PASSWORD);

        // Only the main image is required. Slots 1 to 4 may still be null when they are passed to
        // the request.
        if (mainFile == null) {
            Toast.makeText(getActivity(), "Please select base image.", Toast.LENGTH_SHORT).show();
        } else if (mCategory.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please select Category.", Toast.LENGTH_SHORT).show();
        } else if (mTitle.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please input Title.", Toast.LENGTH_SHORT).show();
        } else if (mPrice.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Please input Price.", Toast.LENGTH_SHORT).show();
        } else {
            // The branches follow the same positions the delivery listener uses to show rows. Pick
            // up requires all four address fields, and any shipped delivery requires the shipping
            // price.
            if (mDeliveryTime.getSelectedItemPosition() == 0) {
                if (mAddress.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please input Address.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mStreetName.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please input Street.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mCity.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please input City.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mZipcode.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please input Zip Code.", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (shippingPrice.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please input Shipping Price.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Declared value and both dates are required only for Rent. For Sell, they are sent as
            // whatever their fields hold, possibly empty.
            if (mRentSEll.getSelectedItemPosition() == 0) {
                if (mDeclaredValue.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please input Declared Value.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mStartDate.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please select Start Date.", Toast.LENGTH_SHORT).show();
                    return;

                } else if (mEndDate.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please select End Date.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (mTotalStock.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "Please input Total Stock.", Toast.LENGTH_SHORT).show();
            } else if (mDescription.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), "Please input Description.", Toast.LENGTH_SHORT).show();
            } else {

                // The overlay is hidden in the request's onPostExecute, or by the save button's
                // catch if a number fails to parse below.
                showProgressOverlay("Please wait...");

                String rentSellType, deliveryTime;

                if (mRentSEll.getSelectedItemPosition() == 0) {
                    rentSellType = "Rent";
                } else {
                    rentSellType = "Sell";
                }

                if (mDeliveryTime.getSelectedItemPosition() == 0) {
                    deliveryTime = "pickup";
                } else {
                    // The spinner index itself is the wire value, for example position 4 gives
                    // "4".
                    deliveryTime = String.valueOf(mDeliveryTime.getSelectedItemPosition());
                }

                // An empty declared value is sent as 0. This is the normal case for Sell, where
                // the row is hidden. Text left in the hidden row is still parsed and sent.
                Float mDeclare = 0f;
                if (!mDeclaredValue.getText().toString().isEmpty()) {
                    mDeclare = Float.valueOf(mDeclaredValue.getText().toString());
                }

                // Weight is optional: an empty field is sent as 0.
                Float weight = 0f;
                if (!mWeight.getText().toString().isEmpty()) {
                    weight = Float.valueOf(mWeight.getText().toString());
                }

                showProgressOverlay("Please wait...");

                // Price and total stock are parsed here and the declared value and weight just
                // above. Text that is not a number throws at this point, no request is sent, and
                // the save button's listener tells the user.
                // Only the description is URI-encoded; the other text fields go as typed.
                Service.AddProductForRentFeed addProduct = new Service.AddProductForRentFeed(getContext(), strEmail, strPassword, getCategoryIdFromCategoryName(mCategory.getText().toString()), mTitle.getText().toString(), rentSellType, Float.valueOf(mPrice.getText().toString()), weight, mCondition.getSelectedItem().toString(), deliveryTime, shippingPrice.getText().toString(), mDeclare, mStartDate.getText().toString(), mEndDate.getText().toString(), Integer.valueOf(mTotalStock.getText().toString()), Uri.encode(mDescription.getText().toString()), mAddress.getText().toString(), mStreetName.getText().toString(), mCity.getText().toString(), mZipcode.getText().toString(), product == null ? null : product.id, mainFile, file1, file2, file3, file4);

                // The callback below runs after the upload answers. Its onPostExecute hides the
                // overlay whether the upload succeeded or failed.
                addProduct.execute(new CustomFutureCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Records a success event before the form is reset, so the event is
                            // sent even if parsing the response fails later in this block.
                            EasyTracker tracker = EasyTracker.getInstance(getBaseActivity());
                            tracker.send(MapBuilder.createEvent("Listing", "Product Added Successfully", null, null).build());

                            // reset fields.
                            mainImage.setImageResource(R.drawable.add_listing_image);
                            mImage1.setImageResource(R.drawable.add_listing_image);
                            mImage2.setImageResource(R.drawable.add_listing_image);
                            mImage3.setImageResource(R.drawable.add_listing_image);
                            mImage4.setImageResource(R.drawable.add_listing_image);
                            // Clearing the file fields means the next save needs a new main image,
                            // even when the same fragment is used again.
                            mainFile = file1 = file2 = file3 = file4 = null;
                            mCategory.setText("");
                            // The title is read before the field is cleared, because the
                            // confirmation message needs it.
                            String title = mTitle.getText().toString();
                            mTitle.setText("");
                            // These selections fire the spinner listeners, which put the rows back
                            // to Rent with Pick Up, the same as a new form.
                            mRentSEll.setSelection(0);
                            mPrice.setText("");
                            mWeight.setText("");
                            mCondition.setSelection(0);
                            mDeliveryTime.setSelection(0);
                            shippingPrice.setText("");
                            mDeclaredValue.setText("");
                            mStartDate.setText("");
                            mEndDate.setText("");
                            mTotalStock.setText("");
                            mAddress.setText("");
                            mStreetName.setText("");
                            mCity.setText("");
                            mZipcode.setText("");
                            mDescription.setText("");

                            // The response must hold a numeric product_id. If it does not, the
                            // read throws, the catch below shows the error message, and the form
                            // stays cleared with no dialog.
                            final int productId = JsonPath.compile("$.product_id").read(result, Integer.class);

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.app_name)
                                    .setMessage("You’re listing for " + title + " has successfully posted. To see your posting go here.")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // Second request, started only when the user taps OK:
                                            // it loads the posted listing by id so its details
                                            // screen can be opened.
                                            showProgressOverlay("Please wait...");

                                            Service.FetchProductService fetchProductService = new Service.FetchProductService(getContext(), productId);

                                            fetchProductService.execute(new CustomFutureCallBack() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    try {

                                                        // The listing is read from the data member and
                                                        // passed to the next activity as a JSON string made
                                                        // by Gson.
                                                        Product product = JsonPath.compile("$.data").read(result, Product.class);

                                                        Intent i = new Intent(getBaseActivity().getApplicationContext(), ProductDetailesActivity.class);
                                                        i.putExtra("product", new Gson().toJson(product));
                                                        getBaseActivity().startActivity(i, true);
                                                        // An edited listing is done with.
                                                        if (ListingFragment.this.product != null)
                                                            getBaseActivity().finish();
                                                    } catch (Exception ex) {
                                                        // A parse or start failure only shows its message.
                                                        // The overlay is still hidden by onPostExecute.
                                                        Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFail(String message) {
                                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onPostExecute() {
                                                    // Closes the overlay opened when the user tapped OK.
                                                    hideProgressOverlay();
                                                }
                                            });
                                        }
                                    }).show();

                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        // On upload failure the form keeps all its fields and files, so the user
                        // can save again.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onPostExecute() {
                        hideProgressOverlay();
                    }
                });
            }
        }
    }

    /**
     * Linear search that returns the id of the first category whose name equals the label text, or
     * 0 when none matches, such as when the list has not loaded. With two categories of the same
     * name, the first one's id is always used.
     */
    private int getCategoryIdFromCategoryName(String categoryName) {
        int id = 0;

        for (int i = 0; i < mCategoryList.size(); i++) {
            if (mCategoryList.get(i).name.equals(categoryName)) {
                // The id is passed through Integer.valueOf. An id that is not a number throws
                // NumberFormatException, which the save button's catch reports.
                id = Integer.valueOf(mCategoryList.get(i).id);
                break;
            }
        }

        return id;
    }

    /**
     * Requests the category list. Results arrive on the callback and replace mCategoryList, and
     * for an edited listing they also set the category label.
     */
    private void searchCategory() {

        categoryListingsFeed = new Feed.CategoryListingsFeed(getContext(),
                100);

        categoryListingsFeed.getFeed(new CustomFutureCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The whole response array is read as the category list. A parse failure is
                    // shown as a failure, and the list stays as it was.
                    CategoryList categoryListAtOnce = JsonPath.compile("$[*]").read(result, CategoryList.class);
                    int count = categoryListAtOnce.size();

                    // The list is replaced, so the call that each view creation makes lists every
                    // category once.
                    mCategoryList = categoryListAtOnce;
                    // The loop does not stop at the first match, so if several categories share
                    // the listing's id, the last one's name is shown.
                    for (Category category : mCategoryList) {
                        if (product != null && category.id == product.category)
                            mCategory.setText(category.name);
                    }
                } catch (Exception e) {
                    onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String message) {
                // Uses the application context from getActivity, so this line needs the fragment
                // to still be attached when the callback runs.
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostExecute() {
                // Hides the overlay after the fetch whether it succeeded or failed.
                hideProgressOverlay();
            }
        });
    }

    /**
     * Each slot holds the saved file for the matching image view and is null until a crop for that
     * slot succeeds. Only mainFile is required by onSave. The files are cleared with the image
     * views after a successful save.
     */
    File mainFile = null, file1 = null, file2 = null, file3 = null, file4 = null;

    /**
     * Camera pictures use request code 1 and gallery picks use code 2. Both are started on the
     * host activity, not on the fragment, so the results reach the activity first. Both paths
     * continue to performCrop through onActivityResult.
     */
    private void takePictures() {
        final CharSequence[] options = {"Camera", "Image Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Camera")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its picture to this fixed file on external storage. The
                    // camera branch of onActivityResult reads the same path, so the two paths must
                    // stay identical.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg")));
                    getActivity().startActivityForResult(intent, 1);
                } else if (options[item].equals("Image Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getActivity().startActivityForResult(intent, 2);
                }
                // Dismissing after starting the intent closes the chooser whichever option was
                // taken.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks for a square crop scaled to 200 by 200 pixels, returned inline as the "data" extra
     * under request code 3. That inline bitmap is what onActivityResult saves.
     */
    private void performCrop(Uri picUri) {
        try {
            //Start Crop Activity
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 200);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            getActivity().startActivityForResult(cropIntent, 3);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            // Without a crop app, the picked picture is dropped and the selected slot keeps its
            // previous image and file.
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Rotates about the bitmap's center into a new bitmap, with filtering turned on. For 90 or 270
     * degrees the size swaps: a 200 by 300 input gives 300 by 200. A rotation of 0 still returns a
     * bitmap built through the matrix.
     */
    public static Bitmap rotateBitmap(Bitmap bm, float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bm.getWidth() / 2, bm.getHeight() / 2);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Maps the three pure-rotation EXIF orientations to degrees. Normal, undefined, and the
     * flipped or transposed values all give 0.
     */
    public static int getRotation(int orientation) {
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        return rotate;
    }

    /**
     * Only successful results are handled. A cancelled camera, gallery or crop leaves every slot
     * as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {

            // Crops the file the camera wrote. Any exception while starting the crop is only
            // logged.
            if (requestCode == 1) {
                File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg");
                try {
                    performCrop(Uri.fromFile(f));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {
                // The gallery returns the picked image's content Uri, which is passed to the crop
                // as is.
                Uri selectedImage = data.getData();
                performCrop(selectedImage);
            } else if (requestCode == 3) {
                //get the returned data
                if (data != null) {
                    //get the cropped bitmap
                    Bitmap selectedBitmap = data.getExtras().getParcelable("data");
                    ExifInterface ei = null;
                    //save and display the returned bitmap
                    switch (selectedImage) {
                        case 0:
                            // The file is written before rotation, so the upload uses the
                            // unrotated crop and only the preview is turned.
                            mainFile = new File(saveToInternalStorage(getActivity().getApplicationContext(), selectedBitmap));
                            try {
                                ei = new ExifInterface(mainFile.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            selectedBitmap = rotateBitmap(selectedBitmap, getRotation(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                            mainImage.setImageBitmap(selectedBitmap);
                            break;
                        case 1:
                            file1 = new File(saveToInternalStorage(getActivity().getApplicationContext(), selectedBitmap));
                            try {
                                ei = new ExifInterface(file1.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            selectedBitmap = rotateBitmap(selectedBitmap, getRotation(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                            mImage1.setImageBitmap(selectedBitmap);
                            break;
                        case 2:
                            file2 = new File(saveToInternalStorage(getActivity().getApplicationContext(), selectedBitmap));
                            try {
                                ei = new ExifInterface(file2.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            selectedBitmap = rotateBitmap(selectedBitmap, getRotation(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                            mImage2.setImageBitmap(selectedBitmap);
                            break;
                        case 3:
                            file3 = new File(saveToInternalStorage(getActivity().getApplicationContext(), selectedBitmap));
                            try {
                                ei = new ExifInterface(file3.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            selectedBitmap = rotateBitmap(selectedBitmap, getRotation(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                            mImage3.setImageBitmap(selectedBitmap);
                            break;
                        case 4:
                            file4 = new File(saveToInternalStorage(getActivity().getApplicationContext(), selectedBitmap));
                            try {
                                ei = new ExifInterface(file4.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            selectedBitmap = rotateBitmap(selectedBitmap, getRotation(ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                            mImage4.setImageBitmap(selectedBitmap);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the app-private "profilePhoto" directory and
     * returns the absolute path. Names come from the current time in milliseconds, so two calls in
     * the same millisecond share a name. If that file already exists, its path is returned and
     * nothing is written. A failed write is only logged, and the path is still returned. The file
     * is closed either way.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the directory when it is missing. It is the same directory showProduct
        // downloads listing photos into.
        File directory = cw.getDir("profilePhoto", Context.MODE_PRIVATE);
        String filename = System.currentTimeMillis() + ".jpg";
        File mypath = new File(directory, filename);

        if (mypath.exists()) {
            return mypath.getAbsolutePath();
        } else {

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                // JPEG quality 100 is the maximum, so the image is compressed as little as
                // possible.
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException ignored) {
                }
            }
            return mypath.getAbsolutePath();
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

    @Override
    public void onClick(View v) {

        // Tapping the listing layout hides the soft keyboard. Any other view id is ignored.
        switch (v.getId()) {
            case R.id.listingLayout:
                getBaseActivity().hideKeyboard(mTitle.getWindowToken());
                break;
            default:
                break;
        }
    }


    /**
     * Reports this screen to analytics as "Add Listing" each time it is shown, then resets the
     * action bar buttons.
     */
    @Override
    public void onNavigatedTo() {
        super.onNavigatedTo();
        EasyTracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set(Fields.SCREEN_NAME, "Add Listing");
        tracker.send(MapBuilder.createAppView().build());

        getBaseActivity().setActionBarLeft1(null);
        getBaseActivity().setActionBarLeft2(null);
        getBaseActivity().setActionBarRight1(null);
        getBaseActivity().setActionBarRight2("");
    }

    @Override
    public void onNavigatedFrom() {
        super.onNavigatedFrom();
        getBaseActivity().hideKeyboard(mTitle.getWindowToken());
    }
}
