/*
 * Shows the details of one site fetched from the service and lets the user go on to book an
 * appointment with its owner. onCreate reads the stored preferences and the launching intent,
 * styles the views, wires the back and booking buttons, then starts GetSiteProfile. That task
 * posts the stored key and the site id, and on success fills the value views and loads the site
 * image. The booking button passes on the owner name as the screen shows it, so it carries the
 * fetched name only once the task has filled that view.
 */
package com.almenia.merobusiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class SiteProfile extends Activity {
    /**
     * Static, so each onCreate of this activity replaces them; GetSiteProfile reads the key from
     * sp on its worker thread.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor ed;
    /**
     * Both come from the launching intent: siteid is sent as property_id, and ownerid is passed on
     * unchanged to AppoitmentBook.
     */
    String siteid, ownerid;
    /**
     * The ...value views are filled by onPostExecute; until then they show whatever the layout
     * holds.
     */
    TextView txt_sitebrifdesc, txt_sitenamevalue, txt_siteaddressvalue, txt_sitecityvalue, txt_sitezipvalue, txt_sitestatevalue, txt_siteareavalue, txt_sitecpvalue, txt_sitebrifdescvalue;
    ImageView img_siteprofileimg;

    /**
     * Shared loader of the Universal Image Loader library, which must be initialised with a
     * configuration before displayImage is called.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onPostExecute just before the image is requested.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_profile);

        // get share preferences data
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        ed = sp.edit();

        // get data from the launching intent
        Intent i = getIntent();
        siteid = i.getStringExtra("siteid");
        ownerid = i.getStringExtra("ownerid");

        // Loaded once from the app assets and set on the header, every label and value view, and
        // the booking button.
        Typeface face1 = Typeface.createFromAsset(getAssets(), "RobotoSlab-Regular.ttf");
        final Button btn_sitebookappointmenta = (Button) findViewById(R.id.btn_sitebookappointmenta);
        final LinearLayout l_headerback = (LinearLayout) findViewById(R.id.l_headerback);
        TextView txt_header_name = (TextView) findViewById(R.id.txt_header_name);
        txt_header_name.setText("Site Profile");
        txt_header_name.setTypeface(face1);
        img_siteprofileimg = (ImageView) findViewById(R.id.img_siteprofileimg);
        TextView txt_sitename = (TextView) findViewById(R.id.txt_sitename);
        txt_sitename.setTypeface(face1);
        txt_sitenamevalue = (TextView) findViewById(R.id.txt_sitenamevalue);
        txt_sitenamevalue.setTypeface(face1);
        TextView txt_siteaddress = (TextView) findViewById(R.id.txt_siteaddress);
        txt_siteaddress.setTypeface(face1);
        txt_siteaddressvalue = (TextView) findViewById(R.id.txt_siteaddressvalue);
        txt_siteaddressvalue.setTypeface(face1);
        TextView txt_sitecity = (TextView) findViewById(R.id.txt_sitecity);
        txt_sitecity.setTypeface(face1);
        txt_sitecityvalue = (TextView) findViewById(R.id.txt_sitecityvalue);
        txt_sitecityvalue.setTypeface(face1);
        TextView txt_sitezip = (TextView) findViewById(R.id.txt_sitezip);
        txt_sitezip.setTypeface(face1);
        txt_sitezipvalue = (TextView) findViewById(R.id.txt_sitezipvalue);
        txt_sitezipvalue.setTypeface(face1);
        TextView txt_sitestate = (TextView) findViewById(R.id.txt_sitestate);
        txt_sitestate.setTypeface(face1);
        txt_sitestatevalue = (TextView) findViewById(R.id.txt_sitestatevalue);
        txt_sitestatevalue.setTypeface(face1);
        TextView txt_sitearea = (TextView) findViewById(R.id.txt_sitearea);
        txt_sitearea.setTypeface(face1);
        txt_siteareavalue = (TextView) findViewById(R.id.txt_siteareavalue);
        txt_siteareavalue.setTypeface(face1);
        TextView txt_sitecp = (TextView) findViewById(R.id.txt_sitecp);
        txt_sitecp.setTypeface(face1);
        txt_sitecpvalue = (TextView) findViewById(R.id.txt_sitecpvalue);
        txt_sitecpvalue.setTypeface(face1);
        txt_sitebrifdesc = (TextView) findViewById(R.id.txt_sitebrifdesc);
        txt_sitebrifdesc.setTypeface(face1);
        txt_sitebrifdescvalue = (TextView) findViewById(R.id.txt_sitebrifdescvalue);
        txt_sitebrifdescvalue.setTypeface(face1);
        btn_sitebookappointmenta.setTypeface(face1);

        l_headerback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flicker is started but not awaited; finish() follows at once.
                Animation(l_headerback, false);
                finish();
            }
        });

        btn_sitebookappointmenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation(btn_sitebookappointmenta, false);
                // Offline, the booking screen is not opened and only the dialog appears.
                if (CallServices.isConnectingToInternet(SiteProfile.this)) {
                    Intent i = new Intent(SiteProfile.this, AppoitmentBook.class);
                    i.putExtra("ownerid", ownerid);
                    // Read from the screen, so a tap before the profile has loaded sends the
                    // layout's placeholder text.
                    i.putExtra("ownername", txt_sitecpvalue.getText().toString());
                    startActivity(i);
                } else
                    CallServices.ShowDilog(SiteProfile.this);
            }
        });

        // Started last, after the listeners, so the views the task writes to have already been
        // looked up.
        new GetSiteProfile().execute();


    }

    //**used for Intialise and bulid button Animation
    public void Animation(View btn, boolean Needloop) {
        Animation animation = new AlphaAnimation(1, 0); // Change alpha
        // from fully visible to
        // invisible
        animation.setDuration(10);
        animation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);

        btn.startAnimation(animation);

    }

    public class GetSiteProfile extends AsyncTask<String, String, String> {
        /**
         * Raw response text; stays null if the call throws, which makes onPostExecute's parse
         * fail.
         */
        String ans;
        public Dialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Borderless progress dialog over a transparent background, kept up for the whole
            // request.
            pDialog = new Dialog(SiteProfile.this);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            pDialog.setContentView(R.layout.progressbar);
            // The user cannot dismiss it; only onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Parallel lists: the name at each index in key is sent with the value at the same
                // index.
                ArrayList<String> key = new ArrayList<>();
                ArrayList<String> value = new ArrayList<>();
                CallServices cs = new CallServices();
                key.add("key");
                // Falls back to "" when authenticate has stored no key.
                value.add(sp.getString("key", ""));
                key.add("property_id");
                value.add(siteid);
                // The request goes to the service base URL with the operation name appended.
                ans =
                        cs.CallServices(
                                SiteProfile.this,
                                GlobalVariable.url + "get_siteprofile_ById",
                                "", key, value);
                System.out.print(ans);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same value reaches onPostExecute as s, although that method reads the field ans.
            return ans;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the dialog goes away even when the response is null or
            // malformed.
            pDialog.dismiss();
            try {
                JSONObject json = new JSONObject(ans);
                // The status is compared as text, so only "1" fills the screen; any other status
                // leaves the views untouched.
                if (json.getString("status").equals("1")) {
                    // getString returns a nested object's JSON text, so this works whether
                    // response_data arrives as an embedded object or as a JSON-encoded string.
                    JSONObject item = new JSONObject(json.getString("response_data"));
                    // A missing key throws and ends the block, so the fields before it stay filled
                    // and those after it stay as they were.
                    txt_sitenamevalue.setText(item.getString("property_title"));
                    txt_siteaddressvalue.setText(item.getString("property_address"));
                    txt_sitecityvalue.setText(item.getString("property_city"));
                    txt_sitezipvalue.setText(item.getString("property_zip"));
                    txt_sitestatevalue.setText(item.getString("property_state"));
                    txt_siteareavalue.setText(item.getString("property_size"));
                    txt_sitecpvalue.setText(item.getString("property_owner"));
                    txt_sitebrifdescvalue.setText(item.getString("property_brief"));

                    String imagepath = item.getString("property_img");
                    // One placeholder covers loading, an empty path and failure. RGB_565 takes 2
                    // bytes per pixel, so a 1000 by 1000 image needs about 2 MB instead of the 4
                    // MB of ARGB_8888.
                    options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.pleasewait)
                            .showImageForEmptyUri(R.drawable.pleasewait)
                            .showImageOnFail(R.drawable.pleasewait)
                            .cacheInMemory(true).cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
                    // The load runs asynchronously; the placeholder shows until the bitmap arrives
                    // from the cache or the network.
                    imageLoader.displayImage(imagepath, img_siteprofileimg, options);

                }
            } catch (Exception e) {

            }

        }
    }
}
