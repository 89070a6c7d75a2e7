/*
 * Builds a filtered list of other apps to promote and stores it in the Cocos2dx shared preferences
 * for the game side to read. showMoreAppDialog clears the stored keys, picks a per-developer list
 * URL from a string resource, resolves it through Firebase Storage and then calls getData, which
 * keeps the listed bundles that aren't installed on the device. getAllAPPSData looks those bundles
 * up in the all-apps JSON, applies the kids COPPA and age filter, fills parallel static lists and
 * saves them. getIcons then resolves each icon URL and saves the icon links once its count of
 * finished lookups reaches the list size. Request, JSON and lookup failures log a redirect
 * analytics event when RedirectToPlayStore is set.
 */
package com.qualalia.KidsEducationalMazes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.android.installreferrer.api.InstallReferrerClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;

public class MoreAppsData {
    /**
     * These lists run in parallel: index i in each describes the same app, so every add must be
     * made to all of them together. getIcons relies on moreapp_iconlink being as long as
     * moreapp_icon.
     */
    private static List<String> moreapp_name;
    private static List<String> moreapp_icon;
    private static List<String> moreapp_link;
    private static List<String> moreapp_isCoppa;
    private static List<String> moreapp_account;
    private static List<String> moreapps_bundle;
    private static List<String> moreapps_age;
    private static List<String> moreapps_utmlink;
    private static List<String> moreapp_iconlink;
    /**
     * Bundle IDs from the developer list that aren't installed on this device, kept in list order.
     * getAllAPPSData emits the apps it keeps in this order.
     */
    private static List<String> mixbundles;
    private static Cocos2dxActivity me;
    /**
     * Per-developer list URL, set by showMoreAppDialog before getData reads it. It is replaced by
     * the Firebase download URL when that lookup succeeds.
     */
    private String url;
    private String allapp_url = "https://www.moreapps.example/itn_android_all_apps.json";
    private final Executor backgroundExecutor ;
    /**
     * JSON key of the developer-list array in getData's response, taken from the moreAppName
     * string resource.
     */
    public static String moreAppName;
    /**
     * JSON key of the all-apps array read by getAllAPPSData, taken from the moreAllApp string
     * resource.
     */
    public static String moreAllApp;
    public static String appage;

    public static String moreAppsLink;
    private final String prefKey = "checkedInstallReferrer";
    InstallReferrerClient referrerClient;
    /**
     * Resource flags read in the constructor. iskids turns on the COPPA and age filter, and
     * RedirectToPlayStore makes failure paths log a redirect event.
     */
    public boolean iskids,RedirectToPlayStore;
    boolean found;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * PACKAGE_NAME is this app's package, set just before getData runs. WhichColor starts at this
     * default and is replaced by the ColorCode of this app's own all-apps entry.
     */
    String PACKAGE_NAME ,WhichColor="#0D47A1";
    private String TAG="UPVC";
    FirebaseStorage storage ;
    StorageReference urlRef;
    /**
     * Counts icon lookups that have finished, by success or failure; getIcons compares it with
     * moreapp_iconlink's size to decide when to save.
     */
    private int TotalIconsVal=0;
    /**
     * Static, so every instance shares one Volley queue.
     */
    private static com.android.volley.RequestQueue requestQueue;

    /**
     * Reads both flags through Cocos2dxActivity.getContext(), so the Cocos2dx context must exist
     * before an instance is made.
     */
    public MoreAppsData() {

        this.backgroundExecutor = Executors.newSingleThreadExecutor();
        this.iskids = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.iskids);
        this.RedirectToPlayStore = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.RedirectToPlayStore);
        TotalIconsVal=0;

    }

    /**
     * Reads allapp_url: the fixed URL until a callback at the end of showMoreAppDialog sets it.
     */
    private void getAllAPPSData(final Activity activity, final Context mContext, final List<String> mixbundles) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, allapp_url, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    // Every output list is rebuilt from scratch, so a later response replaces the
                    // previous result rather than appending to it; mixbundles is the input and is
                    // left alone.
                    moreapp_isCoppa = new ArrayList();
                    moreapp_name = new ArrayList();
                    moreapp_icon = new ArrayList();
                    moreapps_bundle = new ArrayList();
                    moreapp_link = new ArrayList();
                    moreapp_account = new ArrayList();
                    moreapps_age = new ArrayList();
                    moreapps_utmlink = new ArrayList();
                    moreapp_iconlink = new ArrayList();
                    JSONObject jsonObject = new JSONObject(response);

                    // Always true when reached from getData, which checks the size before calling.
                    if (mixbundles.size() > 0) {
                        // A missing moreAllApp key throws JSONException, which jumps to the outer
                        // catch and skips every save.
                        JSONArray jsonArray = jsonObject.getJSONArray(moreAllApp);
                        String age="";
                        // The first pass finds this app's own entry (case-insensitive match) to
                        // learn its Age and ColorCode. If no entry matches, age stays empty and
                        // the kids filter below falls into its catch branch.
                        for (int z=0;z<jsonArray.length();z++) {
                            JSONObject tmp = jsonArray.getJSONObject(z);
                            if (tmp.getString("AppBundleID").equalsIgnoreCase(PACKAGE_NAME) ) {
                               age=tmp.getString("Age");
                               WhichColor = tmp.getString("ColorCode");
                               // The color code is saved at once, ahead of the lists, under its
                               // own key.
                               SharedPreferences.Editor editor = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
                                editor.putString("moreapps_colorCode", WhichColor);
                                editor.apply();
                                System.out.println("Current Age" + age);
                                break;
                            }
                        }
                        // Looping over mixbundles on the outside keeps the promoted apps in
                        // developer-list order, not all-apps order. A bundle with no matching
                        // entry adds nothing, and one that matches two entries adds both.
                        for (int i = 0; i < mixbundles.size(); i++) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject tmp = jsonArray.getJSONObject(j);
                                if (tmp.getString("AppBundleID").equalsIgnoreCase(mixbundles.get(i)) ) {
                                    System.out.println("AllResponse: tmp " + tmp);
                                    System.out.println("AllResponse: under tmp ");
                                    if (tmp.getString("Link").trim().equalsIgnoreCase("") && tmp.getString("Link").trim().length() == 0) {
                                        // entries without a link are skipped
                                    } else {
                                        System.out.println("AllResponse: under link " + tmp.getString("Link"));
                                        // Non-kids builds take every matching entry that has a
                                        // link.
                                        if (!iskids) {
                                            System.out.println("AllResponse: non kids " + tmp.getString("Link"));
                                            moreapp_name.add(tmp.getString("AppName"));
                                            moreapp_icon.add(tmp.getString("Icon"));
                                            moreapp_link.add(tmp.getString("Link"));
                                            moreapps_bundle.add(tmp.getString("AppBundleID"));
                                            moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                            moreapp_account.add(tmp.getString("Account"));
                                            moreapps_age.add(tmp.getString("Age"));
                                            moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                            // Placeholder so getIcons can set this index later,
                                            // since ArrayList.set throws for an index past the
                                            // end.
                                            moreapp_iconlink.add("");

                                        } else {
                                            System.out.println("AllResponse: kids " + tmp.getString("Link"));
                                            // Kids builds drop every entry whose IsCoppa isn't
                                            // YES, ignoring case.
                                            if (tmp.getString("IsCoppa").equalsIgnoreCase("YES")) {
                                                try {
                                                    System.out.println("Ages:" + (Integer.parseInt(tmp.getString("Age")) + "<=" + (Integer.parseInt(age))));
                                                    // Keeps apps whose Age is at most this app's Age.
                                                    // For example, with an own Age of 5, apps aged 4 or
                                                    // 5 are kept and an app aged 6 is dropped.
                                                    if (Integer.parseInt(tmp.getString("Age")) <= Integer.parseInt(age)) {
                                                        moreapp_name.add(tmp.getString("AppName"));
                                                        moreapp_icon.add(tmp.getString("Icon"));
                                                        moreapp_link.add(tmp.getString("Link"));
                                                        moreapps_bundle.add(tmp.getString("AppBundleID"));
                                                        moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                                        moreapp_account.add(tmp.getString("Account"));
                                                        moreapps_age.add(tmp.getString("Age"));
                                                        moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                                        moreapp_iconlink.add("");
                                                    }
                                                }catch (Exception e){
                                                    // Any exception while parsing or comparing ages adds
                                                    // the entry without the age check. Examples are an
                                                    // empty own age, when this app's entry wasn't found,
                                                    // or a non-numeric Age.
                                                    e.printStackTrace();

                                                    System.out.println("Ages:ERROR" + (appage + " => " + (tmp.getString("Age"))));
                                                    moreapp_name.add(tmp.getString("AppName"));
                                                    moreapp_icon.add(tmp.getString("Icon"));
                                                    moreapp_link.add(tmp.getString("Link"));
                                                    moreapps_bundle.add(tmp.getString("AppBundleID"));
                                                    moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                                    moreapp_account.add(tmp.getString("Account"));
                                                    moreapps_age.add(tmp.getString("Age"));
                                                    moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                                    moreapp_iconlink.add("");
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }
                        if (WhichColor != null) {
                            // an empty or malformed ColorCode throws; the lists are saved all the same
                            try {
                                int color = Color.parseColor(WhichColor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Starts one storage lookup per kept app. Each lookup fills its own index
                        // of moreapp_iconlink later, so the icon links are saved by getIcons
                        // rather than with the lists below.
                        for (int i = 0; i < moreapp_icon.size(); i++) {
                                getIcons(i);
                        }
                        // The eight lists are saved as JSON arrays under keys matching their field
                        // names. If nothing was kept, they are saved as empty arrays.
                        saveMoreappDataList("moreapp_name", moreapp_name);
                        saveMoreappDataList("moreapp_icon", moreapp_icon);
                        saveMoreappDataList("moreapp_link", moreapp_link);
                        saveMoreappDataList("moreapps_bundle", moreapps_bundle);
                        saveMoreappDataList("moreapp_isCoppa", moreapp_isCoppa);
                        saveMoreappDataList("moreapp_account", moreapp_account);
                        saveMoreappDataList("moreapps_age", moreapps_age);
                        saveMoreappDataList("moreapps_utmlink", moreapps_utmlink);

                    } else {
                        // Reached only with an empty bundle list. Nothing is saved, so the keys
                        // stay as showMoreAppDialog cleared them.
                        Log.d("Failed2", "onResponse: ");
                        try{
                            if (RedirectToPlayStore == true) {
                                playStoreRedirectLogs();
                            }
                        }catch (Exception e){}

                    }
                }catch (JSONException e)
                {
                    // A JSONException anywhere before the saves leaves the list keys unsaved; only
                    // the color code may already be stored.
                    Log.d("Failed41", "onResponse: ");
                    try{
                        if (RedirectToPlayStore == true) {
                            playStoreRedirectLogs();
                        }
                    }catch (Exception ee){}

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // HTTP and network errors take the same path as bad JSON: an optional redirect
                    // event and no saved lists.
                    Log.d("Failed5", "onResponse: ");
                    if (RedirectToPlayStore == true) {
                        playStoreRedirectLogs();
                    }
                }catch (Exception e){}
            }
        });
        // Queue shared with getData; whichever request runs first creates it from the application
        // context, which outlives the activity.
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(mContext.getApplicationContext()); //  Creating request queue
        }
        requestQueue.add(stringRequest); // Adding string request to request queue
    }

    /**
     * Fetches the developer list from url, reduces it to the bundles not yet installed and hands
     * them to getAllAPPSData. It needs PACKAGE_NAME and moreAppName set first; both
     * showMoreAppDialog callbacks set them just before calling it.
     */
    private void getData(Activity activity, Context context) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    System.out.println("Response: "+response);
                    moreapp_isCoppa = new ArrayList();
                    moreapp_name = new ArrayList();
                    moreapp_icon = new ArrayList();
                    moreapps_bundle = new ArrayList();
                    moreapp_link = new ArrayList();
                    // The only place mixbundles is filled, and it is rebuilt before getAllAPPSData
                    // reads it.
                    mixbundles = new ArrayList();
                    moreapp_account = new ArrayList();
                    moreapps_age = new ArrayList();
                    moreapps_utmlink = new ArrayList();
                    moreapp_iconlink = new ArrayList();
                    JSONObject jsonObject = new JSONObject(response);

                    // Expected shape: an array under moreAppName whose objects each hold an array
                    // keyed by this app's package name, whose objects in turn hold bundle_name.
                    JSONArray jsonArray = jsonObject.getJSONArray(moreAppName);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An element without a key for this package throws JSONException. That
                            // ends the scan in the Failed4 branch, and nothing is passed on.
                            JSONArray tmp = jsonArray.getJSONObject(i).getJSONArray(PACKAGE_NAME);
                            System.out.println("ViewPoints"+tmp);
                            if (tmp.length() > 0) {
                                for (int j = 0; j < tmp.length(); j++) {
                                    JSONObject tmplib = tmp.getJSONObject(j);

                                    // Installed apps are dropped, so only apps the user lacks get
                                    // promoted.
                                    boolean IsInstalledPackage = isPackageInstalled(tmplib.getString("bundle_name"), context.getPackageManager());

                                    if (IsInstalledPackage) {
                                        Log.d("Data", "Installed onResponse: " + tmplib.getString("bundle_name"));
                                    } else {
                                        mixbundles.add(tmplib.getString("bundle_name"));
                                        Log.d("Data", "Not Installed onResponse: " + tmplib.getString("bundle_name"));
                                    }


                                }
                            } else {
                                Log.d("Failed1", "onResponse: ");
                                try{
                                    if (RedirectToPlayStore == true) {
                                        playStoreRedirectLogs();
                                    }
                                }catch (Exception e){}
                                // an empty entry stops the scan; bundles gathered so far are still used
                                break;
                            }


                        }
                        Log.d("MixBundleSize", "onResponse: " + mixbundles.size());
                        // When every listed app is installed, nothing is fetched or saved, and
                        // this branch logs no redirect event.
                        if (mixbundles.size() > 0) {
                            getAllAPPSData(activity,activity,mixbundles);

                        }else{
                            Log.d("Failed2", "onResponse: ");
                        }
                    } else {
                        try{
                            activity.isFinishing();
                            // An empty top-level array counts as a failure and may log the
                            // redirect event.
                            Log.d("Failed3", "onResponse: ");
                            if (RedirectToPlayStore == true) {
                                playStoreRedirectLogs();
                            }
                        }catch (Exception e){}
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key skips the all-apps request.
                    Log.d("Failed4", "onResponse: ");
                    try{
                        if (RedirectToPlayStore == true) {
                            playStoreRedirectLogs();
                        }
                    }catch (Exception ee){}
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Failed5", "onResponse: ");
                    if (RedirectToPlayStore == true) {
                        playStoreRedirectLogs();
                    }
                }catch (Exception e){}
            }
        });
        // One request queue, made on the first request, serves every request.
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext()); //  Creating request queue
        }
        requestQueue.add(stringRequest); // Adding string request to request queue
    }

    /**
     * Returns true when PackageManager knows the package and false when getPackageInfo throws
     * NameNotFoundException; a bundle absent from the device gives false. The result is also left
     * in the found field.
     */
    private boolean isPackageInstalled(String bundle_name, PackageManager packageManager) {
        found = true;
        try {
            packageManager.getPackageInfo(bundle_name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Resolves the icon path at index to a Firebase Storage download URL, or on failure to the
     * same path under the fixed web host, and writes it into moreapp_iconlink at that index. Each
     * completion increments TotalIconsVal, and the list is saved when the count equals the list
     * size. For example, with three icons the third completion saves all three links, whatever
     * order they arrived in.
     */
    public void getIcons(final int index) {
        // Uses the default FirebaseStorage instance, so FirebaseApp must be initialised first, as
        // showMoreAppDialog does.
        final StorageReference iconRef = FirebaseStorage.getInstance().getReference().child(moreapp_icon.get(index));
        iconRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                System.out.println("App ICON Data : 0 " + uri.toString());
                // Using set rather than add keeps each link at its app's index, whatever order the
                // lookups finish in.
                moreapp_iconlink.set(index, uri.toString());
                TotalIconsVal++;
                Log.d("moreapp_name cocos", "moreapp_name total Val " + TotalIconsVal);
                // moreapp_iconlink's size equals the number of kept apps, because getAllAPPSData
                // added one placeholder for each.
                if(moreapp_iconlink.size() == TotalIconsVal)
                {
                    saveMoreappDataList("moreapp_iconlink", moreapp_iconlink);
                }
            }
        });
        iconRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                System.out.println("App ICON Data : 1" + e.getMessage());
                // Joins the icon path to the fixed host, so the index still gets a link when the
                // storage lookup fails.
                Uri uri =  Uri.parse("https://www.moreapps.example/" + moreapp_icon.get(index));
                moreapp_iconlink.set(index, uri.toString());
                TotalIconsVal++;
                Log.d("moreapp_name cocos","moreapp_name total Val "+TotalIconsVal);
                if(moreapp_iconlink.size() == TotalIconsVal)
                {
                    saveMoreappDataList("moreapp_iconlink", moreapp_iconlink);
                }
            }
        });
    }

    /**
     * Logs a redirect analytics event. firebaseAnalytics is only assigned in showMoreAppDialog, so
     * that call must have run first; the callers wrap this in try/catch.
     */
    public void playStoreRedirectLogs()
    {
        Bundle params = new Bundle();
        params.putString("more_appsClick", "MoreApps");
        params.putString("more_appstype", "Redirect");
        firebaseAnalytics.logEvent("more_appsAnalytics_redirect", params);
    }

    /**
     * Serialises the list with Gson to a JSON array string, for example ["A","B"], and stores it
     * under key in the Cocos2dxPrefsFile preferences with an asynchronous apply.
     */
    public void saveMoreappDataList(String key, List<String> json) {
        SharedPreferences.Editor editor = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        Gson jc = new Gson();
        String json_data = jc.toJson(json);
        editor.putString(key, json_data);
        editor.apply();
        if(key == "moreapp_iconlink")
        {
            Log.d("moreapp_name cocos","moreapp_name json "+json_data);
        }
    }

    /**
     * Entry point: clears the stored lists, sets up Firebase, chooses the developer list by the
     * moreAppName resource and starts the asynchronous chain that ends in getData and
     * getAllAPPSData. It returns at once, and the results reach the preferences later.
     */
    public void showMoreAppDialog(final Activity activity) {
        // All nine list keys are removed first, so readers don't see the previous run's lists once
        // this starts. The color code key is kept.
        SharedPreferences.Editor editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapp_name");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapp_icon");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapp_link");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapps_bundle");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapp_isCoppa");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapp_account");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapps_age");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapps_utmlink");
        editor.apply();
        editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        editor.remove("moreapp_iconlink");
        editor.apply();


        // Analytics is set before any request, because every failure path logs through it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // FirebaseApp is initialised before the storage instance is requested.
        FirebaseApp.initializeApp(activity);
        storage = FirebaseStorage.getInstance();

        // The resource value picks one of three developer lists. The Play Store developer link,
        // storage path and fallback URL change together.
        String MoreAppsCheck = Cocos2dxActivity.getContext().getResources().getString(R.string.moreAppName);
        if(MoreAppsCheck.equalsIgnoreCase("MoreAppsNutbolt"))
        {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Sample+Studio+One&hl=en";
            urlRef = storage.getReference().child("itn_nutbolt_android_more_apps.json");
            url = "https://www.moreapps.example/itn_nutbolt_android_more_apps.json";



        } else if(MoreAppsCheck.equalsIgnoreCase("MoreAppsDevTwo"))
        {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Sample+Studio+Two";
            urlRef = storage.getReference().child("itn_devtwo_android_more_apps.json");
            url = "https://www.moreapps.example/itn_devtwo_android_more_apps.json";
        }
        else if(MoreAppsCheck.equalsIgnoreCase("MoreAppsDevThree"))
        {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Sample+Studio+Three";
            urlRef = storage.getReference().child("itn_nutgenix_android_more_apps.json");
            url = "https://www.moreapps.example/itn_nutgenix_android_more_apps.json";
        }

        // On success, url points at the storage download URL. Both callbacks fill PACKAGE_NAME,
        // moreAppName and moreAllApp before calling getData, which reads them.
        urlRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                System.out.println("URL : 0" + uri.toString());
                url = uri.toString();
                Bundle params = new Bundle();
                params.putString("more_appsClick", "MoreApps");
                params.putString("more_appstype", "Firebase");
                firebaseAnalytics.logEvent("more_appsAnalytics_firebase", params);
                PACKAGE_NAME = activity.getPackageName();
                moreAppName = activity.getResources().getString(R.string.moreAppName);
                moreAllApp = activity.getResources().getString(R.string.moreAllApp);
                Log.d("PackageName", "showMoreAppDialog: " + PACKAGE_NAME);
                getData(activity, activity);
            }
        });
        // On failure the chain still proceeds to getData, using the fixed URL from the branch
        // above and logging a different analytics event.
        urlRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                System.out.println("URL : 1" + e.getMessage());
                Bundle params = new Bundle();
                params.putString("more_appsClick", "MoreApps");
                params.putString("more_appstype", "Examplehost");
                firebaseAnalytics.logEvent("more_appsAnalytics_itech", params);
                PACKAGE_NAME = activity.getPackageName();
                moreAppName = activity.getResources().getString(R.string.moreAppName);
                moreAllApp = activity.getResources().getString(R.string.moreAllApp);
                getData(activity, activity);
                Log.d("PackageName", "showMoreAppDialog: " + PACKAGE_NAME);
            }
        });




        // The all-apps URL is resolved alongside the list request, and getAllAPPSData reads
        // allapp_url whenever the list response arrives. Until then, or on failure, the fixed URL
        // is used.
        final StorageReference AllUrlRef = storage.getReference().child("itn_android_all_apps.json");
        AllUrlRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                System.out.println("URL : 0" + uri.toString());
                allapp_url = uri.toString();
            }
        });
        AllUrlRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                System.out.println("URL : 1" + e.getMessage());
                // Leaves allapp_url at the same fixed URL the field starts with.
                allapp_url = "https://www.moreapps.example/itn_android_all_apps.json";
            }
        });

    }


}
