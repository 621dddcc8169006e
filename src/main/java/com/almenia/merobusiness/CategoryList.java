/*
 * Lists the properties of one category and lets the user narrow them by an area name typed into
 * the search box. onCreate reads cat_id and cat_name from the launching Intent and starts
 * GetCategoryList, while a tap on the search bar starts GetCategoryListByArea with the typed word.
 * Both tasks post parallel key/value lists through CallServices on a worker thread, then, back on
 * the UI thread, refill the shared catlistdata and attach a new AdapterCategoryList, or show the
 * not-found text instead. Each row's buttons open SiteProfile or AppoitmentBook, but only while
 * CallServices reports a connection.
 */
package com.almenia.merobusiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryList extends Activity {
    LinearLayout l_serach;
    ListView l_catlist;
    /**
     * Rows shared by both tasks and the adapter. Each inner list holds, by index, property_id,
     * title, size, address and image URL, in the order onPostExecute adds them.
     */
    ArrayList<ArrayList<String>>catlistdata=new ArrayList<ArrayList<String>>();
    AdapterCategoryList adapter;
    /**
     * Rebuilt by AdapterCategoryList.getView for every row it draws.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    String cat_id;
    String searchword;
    EditText ed_categorysearch;
    TextView txt_catresultnotfound;
    /**
     * Static, and assigned in onCreate from the private "setting" file, so the tasks can read the
     * stored "key" entry only after onCreate has run.
     */
    public  static      SharedPreferences sp;
    public  static  SharedPreferences.Editor ed;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        // Keeps the soft keyboard closed when the screen opens, even though the search box is on
        // screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sp=getSharedPreferences("setting", Context.MODE_PRIVATE);
        ed=sp.edit();
        Intent i=getIntent();
        // getStringExtra returns null when the extra is absent, and that null is then passed on to
        // the service as the cat_id value.
        cat_id=i.getStringExtra("cat_id");
        final   Typeface face1=Typeface.createFromAsset(getAssets(),"RobotoSlab-Regular.ttf");
        TextView txt_header_namehome=(TextView)findViewById(R.id.txt_header_name);
        txt_header_namehome.setTypeface(face1);
        txt_catresultnotfound=(TextView)findViewById(R.id.txt_catresultnotfound);
        txt_catresultnotfound.setTypeface(face1);
        ed_categorysearch=(EditText)findViewById(R.id.ed_categorysearch);
        ed_categorysearch.setTypeface(face1);
        l_serach=(LinearLayout)findViewById(R.id.l_serach);
        l_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box shows a toast and sends no request. Text made only of spaces has a
                // non-zero length, so it still goes through.
                if(ed_categorysearch.getText().length()!=0) {
                    // searchword is captured here on the UI thread, before the task starts, and
                    // doInBackground reads it later.
                    searchword=ed_categorysearch.getText().toString();
                    // A new task object is built for each tap because an AsyncTask instance can
                    // execute only once.
                    new GetCategoryListByArea().execute();
                }
                else
                {
                    Toast.makeText(CategoryList.this,"Please Enter Area Name First..!",Toast.LENGTH_LONG).show();
                }

            }
        });
        final LinearLayout l_headerback=(LinearLayout)findViewById(R.id.l_headerback);
        TextView txt_header_name=(TextView)findViewById(R.id.txt_header_name);
        // Both txt_header_namehome and txt_header_name are looked up by the same id, so the font
        // set above and the name set here land on one view.
        txt_header_name.setText(i.getStringExtra("cat_name"));
        l_headerback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blinks the back bar, then closes the screen and returns to the activity that
                // launched it.
                Animation(l_headerback, false);
                finish();
            }
        });
        l_catlist=(ListView)findViewById(R.id.l_catlist);
        // The first load runs on creation and lists every property in the category before any
        // search.
        new GetCategoryList().execute();
    }
    /**
     * Fades the view from opaque to transparent in 10 ms. One REVERSE repeat then fades it back,
     * so the view ends fully visible after about 20 ms.
     */
    public void Animation(View btn,boolean Needloop)
    {
        Animation animation=new AlphaAnimation(1F,0F);
        animation.setDuration(10);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        btn.startAnimation(animation);
    }
    /**
     * Loads every property in cat_id. A full-screen, transparent, non-cancellable progress dialog
     * blocks the screen until onPostExecute dismisses it.
     */
    public class GetCategoryList extends AsyncTask<String,String,String>
    {
        /**
         * Set only by a completed service call, and stays null if CallServices throws.
         */
        String ans;
        public Dialog pDialog;
        protected void onPreExecute()
        {
            super.onPreExecute();

            pDialog = new Dialog(CategoryList.this);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            pDialog.setContentView(R.layout.progressbar);
            // Back presses cannot close the dialog, so onPostExecute is the only place that
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            try
            {
                ArrayList<String > key=new ArrayList<String>();
                ArrayList<String > values=new ArrayList<String>();
                CallServices cs=new CallServices();
                key.add("key");
                // key and values are parallel lists: the i-th key is sent with the i-th value, so
                // each add must be paired. The stored key falls back to an empty string when none
                // is saved.
                values.add(sp.getString("key", ""));                key.add("cat_id");
                values.add(cat_id);
                // The endpoint name is appended to GlobalVariable.url to form the request address.
                ans=cs.CallServices(CategoryList.this,GlobalVariable.url+"getproperty_BycatId","",key,values);
                System.out.print(ans);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A failed call returns null. onPostExecute then throws when it tries to parse, and
            // its catch shows the not-found text.
            return ans;
        }
        @Override
        protected void onPostExecute(String resp)
        {
            super.onPostExecute(resp);
            // Dismissed first so the dialog closes whatever the parse outcome.
            pDialog.dismiss();
            // The list is cleared, and the default state set to list shown, before parsing. Every
            // failure path below flips the view back to not-found.
            catlistdata.clear();
            txt_catresultnotfound.setVisibility(View.GONE);
            l_catlist.setVisibility(View.VISIBLE);
            try
            {
                // Parses the ans field rather than resp. The two are the same value, since
                // doInBackground returns ans.
                JSONObject json=new JSONObject(ans);
                // Only status "1" counts as success. A missing status makes getString throw, which
                // lands in the catch.
                if(json.getString("status").equals("1"))
                {
                    // optJSONArray gives null when response_data is absent or not an array.
                    // length() then throws and the catch shows not-found.
                    JSONArray jsonMainNode=json.optJSONArray("response_data");
                    int itemcount=jsonMainNode.length();
                    for(int i=0;i<itemcount;i++) {
                        JSONObject item = (JSONObject) jsonMainNode.get(i);
                        ArrayList<String> record=new ArrayList<String>();
                        // The add order fixes the indexes that AdapterCategoryList.getView reads,
                        // 0 through 4, so the two must change together.
                        record.add(item.getString("property_id"));
                        record.add(item.getString("property_title"));
                        record.add(item.getString("property_size"));
                        record.add(item.getString("property_address"));
                        record.add(item.getString("property_img"));
                        catlistdata.add(record);
                    }
                    // A fresh adapter wraps the same catlistdata object each time. It was cleared
                    // and refilled above.
                    adapter=new AdapterCategoryList(CategoryList.this,catlistdata);
                    l_catlist.setAdapter(adapter);
                    // Status "1" with an empty array, e.g. itemcount 0, still sets an empty
                    // adapter but swaps in the not-found text.
                    if(itemcount==0)
                    {
                        txt_catresultnotfound.setVisibility(View.VISIBLE);
                        l_catlist.setVisibility(View.GONE);
                    }
                }
                else {
                    txt_catresultnotfound.setVisibility(View.VISIBLE);
                    l_catlist.setVisibility(View.GONE);
                }
            }
            catch(Exception e)
            {
                txt_catresultnotfound.setVisibility(View.VISIBLE);
                l_catlist.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Works like GetCategoryList but also sends the typed area and calls getproperty_ByAreaName.
     * Its results replace whatever the list showed before.
     */
    public class GetCategoryListByArea extends AsyncTask<String,String,String>
    {
        String ans;
        public Dialog pDialog;
        protected void onPreExecute()
        {
            super.onPreExecute();

            pDialog = new Dialog(CategoryList.this);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            pDialog.setContentView(R.layout.progressbar);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            try
            {
                ArrayList<String > key=new ArrayList<String>();
                ArrayList<String > values=new ArrayList<String>();
                CallServices cs=new CallServices();
                key.add("key");
                values.add(sp.getString("key", ""));                key.add("cat_id");
                values.add(cat_id);
                    // The third key/value pair sends the area word captured at tap time.
                    key.add("property_area");
                    values.add(searchword);
                ans=cs.CallServices(CategoryList.this,GlobalVariable.url+"getproperty_ByAreaName","",key,values);
                System.out.print(ans);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return ans;
        }
        @Override
        protected void onPostExecute(String resp)
        {
            // Same result handling as GetCategoryList: clear, parse, fill catlistdata, then show
            // either the list or the not-found text.
            super.onPostExecute(resp);
            pDialog.dismiss();
            catlistdata.clear();
            txt_catresultnotfound.setVisibility(View.GONE);
            l_catlist.setVisibility(View.VISIBLE);
            try
            {
                JSONObject json=new JSONObject(ans);
                if(json.getString("status").equals("1"))
                {
                    JSONArray jsonMainNode=json.optJSONArray("response_data");
                    int itemcount=jsonMainNode.length();
                    for(int i=0;i<itemcount;i++) {
                        JSONObject item = (JSONObject) jsonMainNode.get(i);
                        ArrayList<String> record=new ArrayList<String>();
                        record.add(item.getString("property_id"));
                        record.add(item.getString("property_title"));
                        record.add(item.getString("property_size"));
                        record.add(item.getString("property_address"));
                        record.add(item.getString("property_img"));
                        catlistdata.add(record);
                    }
                    adapter=new AdapterCategoryList(CategoryList.this,catlistdata);
                    l_catlist.setAdapter(adapter);
                    if(itemcount==0)
                    {
                        txt_catresultnotfound.setVisibility(View.VISIBLE);
                        l_catlist.setVisibility(View.GONE);
                    }
                }
                else {
                    txt_catresultnotfound.setVisibility(View.VISIBLE);
                    l_catlist.setVisibility(View.GONE);
                }
            }
            catch(Exception e)
            {
                txt_catresultnotfound.setVisibility(View.VISIBLE);
                l_catlist.setVisibility(View.GONE);
                Log.println(0,"","");
            }

        }
    }
    /**
     * Binds each five-field record in list to one adapter_category row and wires that row's two
     * buttons.
     */
    public class AdapterCategoryList extends BaseAdapter
    {
        ArrayList<ArrayList<String >> list;
        Context context;
        public AdapterCategoryList(Context context,ArrayList<ArrayList<String>> list) {
            this.context = context;
            // Keeps a reference to the caller's list, not a copy, so later clears of catlistdata
            // change what this adapter reads.
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is refilled.
            return position;
        }
        class ViewHolder {
            TextView item_catsitename,item_catname,item_catavailable,item_catwork,item_catworktype;
            Button btn_catsiteprofile,btn_catbookappointment;
            ImageView item_catimage;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {

            // Each call inflates a fresh row and builds a new holder, so nothing is carried over
            // from convertView.
            final ViewHolder holder = new ViewHolder();
            // The cast requires context to be an Activity. The tasks always pass
            // CategoryList.this.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            View rowview = null;
            rowview = inflater.inflate(R.layout.adapter_category, parent, false);
            holder.item_catsitename = (TextView)rowview.findViewById(R.id.txt_catsitename);
            holder.item_catname=(TextView)rowview.findViewById(R.id.txt_catname);
            holder.item_catavailable= (TextView)rowview.findViewById(R.id.txt_catavailable);
            holder.item_catwork= (TextView)rowview.findViewById(R.id.txt_catwork);
            holder.item_catworktype= (TextView)rowview.findViewById(R.id.txt_catworktype);
            holder.item_catimage=(ImageView)rowview.findViewById(R.id.img_catlist);
            holder.btn_catsiteprofile=(Button)rowview.findViewById(R.id.btn_catsiteprofile);
            holder.btn_catbookappointment=(Button)rowview.findViewById(R.id.btn_catbookappointment);
            ArrayList<String>data=list.get(position);
            // The font is loaded from assets once per row drawn, using the outer activity's
            // getAssets.
            final   Typeface face1=Typeface.createFromAsset(getAssets(),"RobotoSlab-Regular.ttf");
            holder.item_catsitename.setTypeface(face1);
            holder.item_catname.setTypeface(face1);
            holder.item_catavailable.setTypeface(face1);
            holder.btn_catsiteprofile.setTypeface(face1);
            holder.btn_catbookappointment.setTypeface(face1);
            holder.item_catworktype.setTypeface(face1);
            // Field mapping: id at index 0 goes to item_catwork, title to sitename, size gets a
            // "Tel : " prefix, and address gets an "Address : " prefix. For example, a record
            // whose size is "9800" shows "Tel : 9800".
            holder.item_catwork.setText(data.get(0));
            holder.item_catsitename.setText(data.get(1));
            holder.item_catname.setText("Tel : "+data.get(2));
            holder.item_catworktype.setText("Address : "+data.get(3));
            String imagepath=data.get(4);
            // The default loader configuration is built, and init is called, on every row before
            // display.
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
            // Shows the pleasewait drawable while loading, for an empty URL and on failure. Caches
            // in memory and on disk, and decodes as RGB_565, which uses 2 bytes per pixel instead
            // of 4.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pleasewait)
                    .showImageForEmptyUri(R.drawable.pleasewait)
                    .showImageOnFail(R.drawable.pleasewait)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader.init(config);
            imageLoader.displayImage(imagepath, holder.item_catimage, options);
            holder.btn_catsiteprofile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation(holder.btn_catsiteprofile, false);
                    // Checks for a connection before opening the next screen; without one,
                    // CallServices shows its dialog instead.
                    if (CallServices.isConnectingToInternet(CategoryList.this)) {
                        Intent i = new Intent(context, SiteProfile.class);
                        // Both extras are read back from the row's text views. siteid gets the
                        // property_id text, and ownerid gets the full text of item_catworktype,
                        // including its "Address : " prefix.
                        i.putExtra("siteid", holder.item_catwork.getText().toString());
                        i.putExtra("ownerid",holder.item_catworktype.getText().toString());
                        startActivity(i);
                    }
                    else
                    {
                        CallServices.ShowDilog(CategoryList.this);
                    }
                }
            });
            holder.btn_catbookappointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation(holder.btn_catbookappointment, false);
                    if (CallServices.isConnectingToInternet(CategoryList.this)) {
                        Intent i = new Intent(context, AppoitmentBook.class);
                        // ownerid and ownername are taken from the displayed text, so they carry
                        // the "Address : " and "Tel : " prefixes set in getView.
                        i.putExtra("ownerid",holder.item_catworktype.getText().toString());
                        i.putExtra("ownername",holder.item_catname.getText().toString());
                        startActivity(i);
                    }
                    else
                    {
                        CallServices.ShowDilog(CategoryList.this);
                    }
                }
            });


            return rowview;

        }

    }

}
