/*
 * Shows the "Me" tab as a ListView of text rows: listings, profile, policy, terms, about and, when
 * logged in, log out. The rows are rebuilt with a fresh MenuAdapter on every onResume, so the
 * log-out row follows ZohenyApplication.userId, where 0 means logged out. Taps are dispatched by
 * row position, so the order of the strings added in onResume must match the switch cases. Rows
 * that need an account show a login prompt leading to LoginActivity when userId is 0. The log-out
 * row calls Service.LogoutService and, on success, clears the static credentials and opens
 * LoginActivity.
 */
package com.lorbefen.zoheny.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.NavigationFragment;
import com.lorbefen.zoheny.intro.LoginActivity;
import com.lorbefen.zoheny.other.About;
import com.lorbefen.zoheny.other.MyListings;
import com.lorbefen.zoheny.other.PolicyActivity;
import com.lorbefen.zoheny.other.ProfileActivity;
import com.lorbefen.zoheny.other.Terms;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Service;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class MeFragment extends NavigationFragment {

    /**
     * The inflated root, kept so onResume can find the list. It is set in onCreateView, which runs
     * before onResume.
     */
    View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_me, container, false);
        return myView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onResume(){
        super.onResume();
        // Rebuilt on each resume, such as after returning from LoginActivity. Logged out gives
        // five rows (positions 0 to 4); logged in gives six, with "Log out" at position 5.
        ListView lv = (ListView)myView.findViewById(R.id.listView);
        ArrayList<String> menuData = new ArrayList<>();
        menuData.add("My Listings");
        menuData.add("My Profile");
        menuData.add("Privacy Policy");
        menuData.add("Terms of Service");
        menuData.add("About");
        if (ZohenyApplication.userId != 0)
            menuData.add("Log out");

        MenuAdapter adapter = new MenuAdapter(getActivity(), menuData);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in menuData, so cases 0 to 5 must follow the add order
                // above.
                switch (position) {
                    case 0:
                        // Pressing OK dismisses the prompt and opens LoginActivity. Closing the
                        // dialog any other way leaves the user on this tab.
                        if (ZohenyApplication.userId == 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.app_name)
                                    .setMessage("Please login.")

                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent i = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(i);
                                        }
                                    })
                                    .show();
                        } else {


                            Intent intent = new Intent(getActivity(), MyListings.class);
                            getActivity().startActivity(intent);
                        }
                        break;
                    case 1:
                        // Same login gate as case 0; once logged in, the row opens ProfileActivity
                        // instead.
                        if (ZohenyApplication.userId == 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.app_name)
                                    .setMessage("Please login first.")

                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent i = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(i);
                                        }
                                    })
                                    .show();
                        } else {

                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            getActivity().startActivity(intent);
                        }
                        break;
                    case 2:
                        Intent intent1 = new Intent(getActivity(), PolicyActivity.class);
                        getActivity().startActivity(intent1);
                        break;
                    case 3:
                        Intent intent2 = new Intent(getActivity(), Terms.class);
                        getActivity().startActivity(intent2);
                        break;
                    case 4:

                        Intent intent3 = new Intent(getActivity(), About.class);
                        getActivity().startActivity(intent3);
                        break;
                    case 5:
                        // userId is read at tap time and may have been reset to 0 after the rows
                        // were built. In that case an alert is shown instead of the logout call.
                        if (ZohenyApplication.userId != 0) {
                            showProgressOverlay("Please wait...");

                            // This is the same logout flow as MainActivity.onClickLogOut. The
                            // overlay is hidden in onPostExecute. The callbacks use the activity
                            // of the tap, as this fragment may be detached (e.g. on rotation)
                            // before the answer.
                            final Context context = getActivity();
                            Service.LogoutService logoutService = new Service.LogoutService(getActivity(), ZohenyApplication.strEmail, ZohenyApplication.strPassword, ZohenyApplication.userId);
                            logoutService.execute(new CustomFutureCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        Toast.makeText(context.getApplicationContext(), "You've Successfully Logged Out.", Toast.LENGTH_SHORT).show();
                                        ZohenyApplication.userId = 0;
                                        ZohenyApplication.strEmail = null;
                                        ZohenyApplication.strPassword = null;

                                        SettingsPreferences settingsPreferences = new SettingsPreferences(context.getApplicationContext());

                                        // parseInt throws on a null or non-numeric value. The
                                        // catch then toasts the message after the credentials were
                                        // already cleared, and LoginActivity is not opened. For
                                        // example, a stored "2" becomes "1" and is saved, while
                                        // "1" stays as it is.
                                        if (Integer.parseInt(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME)) == 2) {
                                            settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME, Integer.toString(1));
                                            settingsPreferences.save();
                                        }


                                        Intent intent = new Intent(context, LoginActivity.class);
                                        context.startActivity(intent);

                                    } catch (Exception ex) {
                                        Toast.makeText(context.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String message) {
                                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPostExecute() {
                                    hideProgressOverlay();
                                }
                            });

                        } else {
                            ZohenyApplication.showAlert(getActivity(), "You have not logged in. Please login.");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onPause(){
        super.onPause();
    }

    /**
     * Results delivered to this fragment are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Reports a screen view named "Me" through the Fields.SCREEN_NAME field. It then sets three
     * action bar slots to null and the fourth to an empty string.
     */
    @Override
    public void onNavigatedTo(){
        super.onNavigatedTo();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set(Fields.SCREEN_NAME, "Me");
        easyTracker.send(MapBuilder.createAppView().build());
        getBaseActivity().setActionBarLeft1(null);
        getBaseActivity().setActionBarLeft2(null);
        getBaseActivity().setActionBarRight1(null);
        getBaseActivity().setActionBarRight2("");
    }

    public void onNavigatedFrom(){
        super.onNavigatedFrom();
    }

    public void onClick(View view) {

    }

    /**
     * Adapter over the list built in onResume. It keeps that list reference, so the row count is
     * menuData's size and each row shows the string at its own position.
     */
    private class MenuAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private ArrayList<String> infoList = null;
        private Context mContext = null;

        public MenuAdapter(Context c, ArrayList<String> arrays) {
            mContext = c;
            //Viewを取得するためのLayoutInflaterのインスタンス
            inflater = LayoutInflater.from(c);
            infoList = arrays;
        }

        //表示するデータの個数を返す
        @Override
        public int getCount() {
            return infoList.size();
        }

        //インデックスpositionで指定されたデータを取得する
        @Override
        public String getItem(int position) {
            return infoList.get(position);
        }

        //データが持つIDを定義する
        @Override
        public long getItemId(int position) {
            // The id is the position itself, matching the index the click listener switches on.
            return position;
        }

        /**
         * Each call inflates a new row from menu_list_item and ignores convertview, then sets its
         * label to the string at position.
         */
        @Override
        public View getView(int position, View convertview, ViewGroup parent) {

            //レイアウトファイルから表示に使うviewを取得
            View v = inflater.inflate(
                    R.layout.menu_list_item, null);

            TextView label = (TextView)v.findViewById(R.id.menu_label);
            label.setText(infoList.get(position));

            return v;
        }
    }
}
