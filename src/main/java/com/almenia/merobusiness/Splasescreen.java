package com.almenia.merobusiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Launch screen. Fetches the service key and moves on to HomeScreen after 3 seconds, once the key
 * has come back.
 */
public class Splasescreen extends Activity {
  public static SharedPreferences sp;
  public static SharedPreferences.Editor ed;
  Handler handler;
  Runnable openhome;
  int ended;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splase);

    //get shareprefereces
    sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
    ed = sp.edit();

    // check network Connectivity
    if (CallServices.isConnectingToInternet(Splasescreen.this)) {
      // authenticate service
      new authenticate().execute();
      // code for  delay time in milisecond

      handler = new Handler();
      // HomeScreen opens once both the 3 s delay and authenticate have ended, so the key is stored
      // first. When offline, nothing is scheduled and only the dialog appears.
      handler.postDelayed(openhome = new Runnable() {
        @Override
        public void run() {
          if (++ended < 2) return;
          Intent i = new Intent(Splasescreen.this, HomeScreen.class);
          startActivity(i);
          finish();
        }
      }, 3000);

    } else {
      CallServices.ShowDilog(Splasescreen.this);
    }

    Typeface face1 = Typeface.createFromAsset(getAssets(),
        "RobotoSlab-Regular.ttf");
    final TextView txt_splaseline = (TextView) findViewById(R.id.txt_splaseline1);
    txt_splaseline.setTypeface(face1);
    final TextView txt_splaseline12 = (TextView) findViewById(R.id.txt_splaseline12);
    txt_splaseline12.setTypeface(face1);
    final TextView txt_splaseline3 = (TextView) findViewById(R.id.txt_splaseline3);
    txt_splaseline3.setTypeface(face1);
    final TextView txt_splaseline4 = (TextView) findViewById(R.id.txt_splaseline4);
    txt_splaseline4.setTypeface(face1);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The pending move to HomeScreen goes with the splash.
    if (handler != null) handler.removeCallbacksAndMessages(null);
  }

  // fetches the service key and stores it in the preferences
  public class authenticate extends AsyncTask<String, String, String> {
    String ans;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

      try {
        // Both lists stay empty: authenticate is called with no parameters.
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> value = new ArrayList<>();
        CallServices cs = new CallServices();

        ans =
            cs.CallServices(
                Splasescreen.this,
                GlobalVariable.url + "authenticate",
                "", key, value);
        System.out.print(ans);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return ans;
    }


    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);

      try {
        JSONObject json = new JSONObject(ans);
        // On any other status or a parse error, the previously stored key is left as it was.
        if (json.getString("status").equals("1")) {
          JSONObject item = new JSONObject(json.getString("response_data"));
          String key = item.getString("key");
          ed.putString("key", key);
          // commit() writes synchronously on the main thread. The stored "key" is sent with later
          // requests such as get_siteprofile_ById.
          ed.commit();
        }
      } catch (Exception e) {

      }
      // Left alone once the user has closed the splash.
      if (!isFinishing()) openhome.run();
    }
  }

}
