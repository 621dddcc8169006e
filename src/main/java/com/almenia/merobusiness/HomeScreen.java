/*
 * Home screen that fetches the category list from the getcategory service and shows each category
 * as a grid cell with an icon and a description. onCreate loads the shared font and the "setting"
 * preferences, then starts GetCategory. GetCategory's onPostExecute fills catdata with [cat_id,
 * cat_desc, cat_icon] records and sets a new Adapter_Category on the grid. Tapping a cell opens
 * CategoryList with that cell's id and name, or shows the CallServices dialog when there is no
 * connection.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeScreen extends Activity {
    GridView  g_catdata;
    LinearLayout l_generator;
    /**
     * Each inner list holds cat_id, cat_desc and cat_icon at indexes 0, 1 and 2, in the order
     * GetCategory adds them.
     */
    ArrayList<ArrayList<String>>catdata=new ArrayList<ArrayList<String>>();
    Adapter_Category adapter;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These static fields belong to HomeScreen and are separate from CategoryList's own static sp
     * and ed, although both open the same "setting" file.
     */
    public  static  SharedPreferences sp;
    public  static  SharedPreferences.Editor ed;
    /**
     * Static and set in onCreate. Adapter_Category.getView reads it, so it must be loaded before
     * the grid draws.
     */
    static  Typeface face1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        face1=Typeface.createFromAsset(getAssets(),"RobotoSlab-Regular.ttf");
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        ed = sp.edit();
        g_catdata=(GridView)findViewById(R.id.g_catdata);
        final TextView txt_header_namehome=(TextView)findViewById(R.id.txt_header_namehome);
        txt_header_namehome.setTypeface(face1);
        TextView txt_homedescription=(TextView)findViewById(R.id.txt_homedescription);
        txt_homedescription.setTypeface(face1);
        TextView txt_homedescription1=(TextView)findViewById(R.id.txt_homedescription1);
        txt_homedescription1.setTypeface(face1);
        TextView txt_homecat=(TextView)findViewById(R.id.txt_homecat);
        txt_homecat.setTypeface(face1);
        // Started last, so face1 and sp are already set when the task and the adapter read them.
        new GetCategory().execute();
    }

    /**
     * A 10 ms fade out and back, repeated once in reverse, so the view is fully visible again
     * after about 20 ms.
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
    public class Adapter_Category extends BaseAdapter
    {

        /**
         * The empty list made here is replaced by the constructor's argument, which is the
         * activity's catdata.
         */
        ArrayList<ArrayList<String >> data=new ArrayList<ArrayList<String>>();
        Context context;
        public Adapter_Category(ArrayList<ArrayList<String>> data,
                                Context context) {
            super();
            this.data = data;
            this.context = context;

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        class ViewHolder {
            TextView txt_catid, txt_catdesc;
            ImageView img_caticon;
            LinearLayout l_allcat;
        }

        /**
         * Inflates a new cell on each call, fills it from data[position], and wires its click to
         * open CategoryList.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowview;
            // Inflated with no parent, so the grid lays the cell out with its own parameters.
            rowview = inflater.inflate(R.layout.adapter_categorymain, null);

            holder.l_allcat = (LinearLayout) rowview.findViewById(R.id.l_allcat);
            holder.txt_catid = (TextView) rowview.findViewById(R.id.txt_homecatid);
            holder.txt_catdesc = (TextView) rowview.findViewById(R.id.txt_homecatdesc);
            holder.img_caticon = (ImageView) rowview.findViewById(R.id.img_homecaticon);
            holder.txt_catdesc.setTypeface(face1);
            ArrayList<String> itemdata = data.get(position);
            holder.txt_catdesc.setText(itemdata.get(1));
            // The id sits in a text view so the click handler can read it back as the cat_id
            // extra.
            holder.txt_catid.setText(itemdata.get(0));
            String imagepath =itemdata.get(2);
            // Every cell builds a default configuration, calls init and new display options before
            // loading its icon, using the pleasewait placeholder and memory and disk caching.
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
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
            imageLoader.displayImage(imagepath, holder.img_caticon, options);
            holder.l_allcat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation(holder.l_allcat, false);
                    if (CallServices.isConnectingToInternet(HomeScreen.this)) {
                        // The extra names cat_id and cat_name match the ones CategoryList.onCreate
                        // reads.
                        Intent i = new Intent(HomeScreen.this, CategoryList.class);
                        i.putExtra("cat_id",holder.txt_catid.getText().toString());
                        i.putExtra("cat_name", holder.txt_catdesc.getText().toString());
                        startActivity(i);
                    }
                    else
                    {
                        CallServices.ShowDilog(HomeScreen.this);
                    }


                }
            });

            return rowview;

        }
    }
    public class GetCategory extends AsyncTask<String,String,String>
    {
        String ans;
        public Dialog pDialog;
        protected void onPreExecute()
        {
            super.onPreExecute();

            pDialog = new Dialog(HomeScreen.this);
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
                // Sends only the stored key, or an empty string if none is saved. ans stays null
                // if the call throws.
                values.add(sp.getString("key", ""));                ans=cs.CallServices(HomeScreen.this,GlobalVariable.url+"getcategory","",key,values);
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
            super.onPostExecute(resp);
            pDialog.dismiss();
            // Cleared before parsing, so a failed response leaves catdata empty.
            catdata.clear();
            try
            {
                JSONObject json=new JSONObject(ans);
                // Only status "1" builds and sets a new adapter. Any other status, or an exception
                // caught below, shows no message.
                if(json.getString("status").equals("1"))
                {
                    // A missing response_data gives null here, and length() then throws into the
                    // empty catch.
                    JSONArray jsonMainNode=json.optJSONArray("response_data");
                    int itemcount=jsonMainNode.length();
                    for(int i=0;i<itemcount;i++) {
                        JSONObject item = (JSONObject) jsonMainNode.get(i);
                        ArrayList<String> record=new ArrayList<String>();
                        record.add(item.getString("cat_id"));
                        record.add(item.getString("cat_desc"));
                        record.add(item.getString("cat_icon"));
                        catdata.add(record);
                    }
                    adapter=new Adapter_Category(catdata,HomeScreen.this);
                    g_catdata.setAdapter(adapter);
                }
            }
            catch(Exception e)
            {

            }

        }
    }
}
