/*
 * Books an appointment with an owner whose id and name arrive as intent extras. On creation it
 * puts today's date into selecteddate and starts GetAppointmentDate, which shows a progress
 * dialog, posts the key, date and owner to the getowner_avail_ByDate service in the background,
 * then rebuilds l_datetime with one radio button per returned slot. Checking a slot stores its
 * label in selectedtime, and picking a new date through dialog 999 rewrites selecteddate and
 * reloads the slots. The book button runs Validation, then posts the client's name, contact,
 * selecteddate and selectedtime to book_appointment and shows the reply's response text in a
 * dialog whose OK leads to HomeScreen or Splasescreen.
 */
package com.almenia.merobusiness;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppoitmentBook extends Activity{
    EditText ed_appname,ed_appcontact;
    TextView txt_apptitle,txt_appat;
    Button btn_appointmentbooknow;
    public Button  dateView;
    LinearLayout l_datetime;
    /**
     * Label of the checked slot radio, in the form "from - to", sent as appointment_time; it is
     * reset to empty on each slot reload, and Validation refuses to book while it is empty.
     */
    String selectedtime="";
    /**
     * Date text in year-month-day order, with the month counted from 1 and no zero padding, sent
     * with both requests and split on "-" by onCreateDialog.
     */
    String selecteddate="";

    /**
     * Starting values for the date picker, parsed from selecteddate in onCreateDialog; month here
     * counts from 0 as DatePickerDialog expects.
     */
    private int year;
    private int month;
    private int day;

    String ownerid,ownername;

    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Static preferences from the "setting" file; the "key" entry read from them is sent with both
     * service calls.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor ed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoitment_book);
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sp=getSharedPreferences("setting", Context.MODE_PRIVATE);
        ed = sp.edit();

        Intent i=getIntent();
        // ownerid goes into both requests and ownername is only displayed at the top of the form.
        ownerid=i.getStringExtra("ownerid");
        ownername=i.getStringExtra("ownername");
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The "y-M-d" pattern gives the full year and unpadded month and day, the same layout
        // showDate later writes, so onCreateDialog can parse either.
        SimpleDateFormat df = new SimpleDateFormat("y-M-d");
        selecteddate = df.format(c.getTime());


        // Loaded once here and reused by the views and the booking dialog; the slot code loads its
        // own copy.
        final Typeface face1 = Typeface.createFromAsset(getAssets(), "RobotoSlab-Regular.ttf");
        dateView = (Button) findViewById(R.id.txt_dateview);
        btn_appointmentbooknow=(Button)findViewById(R.id.btn_appointmentbooknow);
        final LinearLayout l_headerback=(LinearLayout)findViewById(R.id.l_headerback);
        l_datetime=(LinearLayout)findViewById(R.id.l_datetime);
        TextView txt_header_name=(TextView)findViewById(R.id.txt_header_name);txt_header_name.setText("Appointment Booking");txt_header_name.setTypeface(face1);
        txt_apptitle=(TextView)findViewById(R.id.txt_apptitle);txt_apptitle.setTypeface(face1);
        ed_appname=(EditText)findViewById(R.id.ed_appname);
        ed_appcontact=(EditText)findViewById(R.id.ed_appcontatc);
        ed_appname.setTypeface(face1);
        ed_appcontact.setTypeface(face1);
        // Replaced with the chosen date by showDate once the user picks a date.
        txt_appat=(TextView)findViewById(R.id.txt_appat);txt_appat.setTypeface(face1);txt_appat.setText("Todays Available Timings");
        // These two layout radios are only styled here; the selectable slots are the buttons built
        // in GetAppointmentDate.
        RadioButton rd_apptime=(RadioButton)findViewById(R.id.rd_apptime);rd_apptime.setTypeface(face1);
        RadioButton rd_apptime1=(RadioButton)findViewById(R.id.rd_apptime1);rd_apptime1.setTypeface(face1);
        TextView txt_appname=(TextView)findViewById(R.id.txt_appname);txt_appname.setTypeface(face1);
        TextView txt_appnamevalue=(TextView)findViewById(R.id.txt_appnamevalue);txt_appnamevalue.setTypeface(face1);
        txt_appnamevalue.setText(ownername);
        btn_appointmentbooknow.setTypeface(face1);
        l_headerback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 10 ms blink starts, and then the screen closes straight away.
                Animation(l_headerback,false);
                finish();
            }
        });
        dateView.setTypeface(face1);

        btn_appointmentbooknow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters: input is checked first, then connectivity, and only then is the
                // request sent; a failed check sends nothing.
                if(Validation())
                {
                    if(CallServices.isConnectingToInternet(AppoitmentBook.this))
                    {
                        Animation(btn_appointmentbooknow,false);
                        ArrayList<String> key=new ArrayList<String>();
                        ArrayList<String> value=new ArrayList<String>();

                        // key and value are parallel lists, so the entry at each index of key
                        // names the value at the same index.
                        key.add("key");
                        value.add(sp.getString("key",""));

                        key.add("ownerid");
                        value.add(ownerid);

                        key.add("client_name");
                        value.add(ed_appname.getText().toString());

                        key.add("client_contact");
                        value.add(ed_appcontact.getText().toString());

                        // The email field is always sent empty, because the form has no email
                        // input.
                        key.add("client_email");
                        value.add("");

                        key.add("appointment_date");
                        value.add(selecteddate);

                        key.add("appointment_time");
                        value.add(selectedtime);
                        try {
                            CallServices cs=new CallServices();
                            // The service reply is taken as a JSON object text; a failed call or
                            // unparsable reply falls into the catch below.
                            String ans=cs.CallServices(AppoitmentBook.this, GlobalVariable.url+"book_appointment", "",key,value);
                            JSONObject json=new JSONObject(ans);
                            // Throws if "status" is missing, so no dialog appears. The catch tells
                            // the user of that and any other failure here.
                            json.getString("status");
                            // The response text is shown whatever value status holds, so a refusal
                            // from the service also appears in this dialog.
                            String message=json.getString("response");
                            Dialog alertDialog=new Dialog(AppoitmentBook.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.setContentView(R.layout.customdialog);
                            // Not cancelable, so the OK button is the only way out, and that
                            // always leaves this screen.
                            alertDialog.setCancelable(false);
                            final Button btn_dialogok=(Button)alertDialog.findViewById(R.id.btn_dialogok);
                            TextView txt_dialogtext=(TextView)alertDialog.findViewById(R.id.txt_dialogtext);txt_dialogtext.setTypeface(face1);
                            btn_dialogok.setTypeface(face1);
                            txt_dialogtext.setText(message);
                            btn_dialogok.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // Connectivity decides the destination: HomeScreen when
                                    // online, Splasescreen otherwise; finish removes this screen
                                    // from the back stack either way.
                                    if(CallServices.isConnectingToInternet(AppoitmentBook.this))
                                    {
                                        Intent i=new Intent(AppoitmentBook.this,HomeScreen.class);
                                        startActivity(i);
                                        finish();
                                    }
                                    else
                                    {
                                        Intent i=new Intent(AppoitmentBook.this,Splasescreen.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            });
                            alertDialog.show();
                        }
                        catch (Exception e) {
                            Toast.makeText(AppoitmentBook.this, "Appointment Not Booked, Please Try Again...", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // Without a connection nothing is sent and the shared connection dialog is
                        // shown instead.
                        CallServices.ShowDilog(AppoitmentBook.this);
                    }
                }
            }
        });

        // First slot load, for today's date set above.
        new GetAppointmentDate().execute();
    }
    // Validation checks the values entered by the user before booking the appointment
    public boolean Validation()
    {
        // The first failing check wins, so only one toast shows; for example, a name of two
        // characters stops here even if the contact is also short.
        boolean validate=false;
        if(ed_appname.length()<3)
        {
            Toast.makeText(this, "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
            ed_appname.requestFocus();
        }
        else if(ed_appcontact.length()<10){
            Toast.makeText(this, "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
            ed_appcontact.requestFocus();
        }
        else if(selectedtime.equals(""))
        {
            Toast.makeText(this, "Please Select Timing For Continue...", Toast.LENGTH_SHORT).show();
        }
        else
        {
            validate=true;
        }
        return validate;
    }

    // Animation briefly blinks the given view
    public void Animation(View btn,boolean Needloop)
    {
        // Fades to invisible in 10 ms and back, giving a brief flicker before the click action
        // proceeds.
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from 1 to 0
        // With one repeat in REVERSE mode, alpha runs 1 to 0 and then back to 1, about 20 ms in
        // total.
        animation.setDuration(10); // duration
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(1); // mAnimation repeat count
        animation.setRepeatMode(Animation.REVERSE); // mAnimation repeat mode
        btn.startAnimation(animation);
    }

    /**
     * Opens the managed dialog 999; the activity builds it through onCreateDialog on the first
     * call and reuses that instance on later calls.
     */
    public void setDate(View view) {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // For example, month text "3" becomes 2 for the picker, since DatePickerDialog counts
            // months from 0.
            String datedata[]=selecteddate.split("-");
            year=Integer.parseInt(datedata[0]);
            month=Integer.parseInt(datedata[1])-1;
            day=Integer.parseInt(datedata[2]);
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,int year, int month, int day) {
            // Turns the picker's 0-based month back into the 1-based month used in selecteddate.
            showDate(year, month+1, day);
        }
    };

    private void showDate(int year, int month, int day) {
        // The button and label show day-month-year, while selecteddate keeps year-month-day order
        // for the service and for parsing.
        dateView.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));
        txt_appat.setText(day+"-"+month+"-"+year+" Available Timings");
        selecteddate=(year+"-"+month+"-"+day);
        // A fresh task is needed for each reload because an AsyncTask instance can run only once.
        new GetAppointmentDate().execute();
    }

    /**
     * Inner, not static, so it reads and writes the activity's selecteddate, selectedtime, ownerid
     * and l_datetime directly.
     */
    public class GetAppointmentDate extends AsyncTask<String, String, String> {
        public Dialog pDialog;
        /**
         * Reply text from doInBackground; it stays null if the request throws, and onPostExecute
         * parses this field rather than its parameter, which holds the same value.
         */
        String ans;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A full-screen, transparent, non-cancelable progress dialog blocks input until
            // onPostExecute dismisses it.
            pDialog=new Dialog(AppoitmentBook.this);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            pDialog.setContentView(R.layout.progressbar);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        protected String doInBackground(String... chk) {
            try {
                ArrayList<String> key=new ArrayList<String>();
                ArrayList<String> value=new ArrayList<String>();
                CallServices cs=new CallServices();
                key.add("key");value.add(sp.getString("key", ""));
                // The service name for the date here is appoint_date, while booking uses
                // appointment_date.
                key.add("appoint_date");value.add(selecteddate);
                key.add("owner");value.add(ownerid);

                ans=cs.CallServices(AppoitmentBook.this, GlobalVariable.url+"getowner_avail_ByDate","",key,value);
                System.out.print(ans);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ans;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the progress dialog closes even when the reply is bad.
            pDialog.dismiss();
            try {
                // Sizes are in pixels: each slot row is 65 high with top and bottom margins, each
                // separator is 5 high, and the group wraps its content.
                LinearLayout.LayoutParams lparamss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,65);
                lparamss.setMargins(0, 13, 0,10);
                LinearLayout.LayoutParams lparamssv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,5);


                LinearLayout.LayoutParams lparamss1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lparamss1.setMargins(0, 7,0,0);

                // Old slots and the time picked among them are cleared before parsing, so a failed
                // or malformed response leaves the area empty rather than showing the previous
                // date's timings.
                l_datetime.removeAllViews();
                selectedtime="";
                // A RadioGroup lets only one slot be checked at a time, so selectedtime always
                // holds the latest pick.
                RadioGroup ln=new RadioGroup(AppoitmentBook.this);
                ln.setLayoutParams(lparamss1);
                ln.setPadding(12, 0, 12, 0);
                ln.setGravity(Gravity.CENTER_VERTICAL);
                ln.setBackgroundResource(R.drawable.border_selecttime);

                ln.removeAllViews();

                JSONObject json=new JSONObject(ans);
                json.getString("status");
                // optJSONArray yields null when response_data is absent or not an array; the
                // length call then throws into the catch, leaving the area empty.
                JSONArray jsonMainNode = json.optJSONArray("response_data");

                int itemcount=jsonMainNode.length();


                for (int i = 0; i <itemcount; i++) {
                    JSONObject item = (JSONObject) jsonMainNode.get(i);
                    ArrayList<String> record=new ArrayList<String>();
                    record.add(item.getString("owner_name"));
                    record.add(item.getString("book_date_to"));
                    record.add(item.getString("book_date_from"));
                    record.add("book_date");

                    final Typeface face1 = Typeface.createFromAsset(getAssets(), "RobotoSlab-Regular.ttf");
                    RadioButton cn = new RadioButton(AppoitmentBook.this);
                    // Gives each button a distinct id within the group, which RadioGroup uses to
                    // track the checked button.
                    cn.setId(i+100);
                    cn.setBackgroundResource(R.drawable.border_selecttime);
                    cn.setTypeface(face1);
                    cn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unchecking the old button also fires this listener with false, and
                            // that call is ignored, so only the newly checked label is kept.
                            if(isChecked)
                            {
                                selectedtime=buttonView.getText().toString();
                            }
                        }
                    });
                    cn.setTextColor(Color.parseColor("#ffffff"));
                    cn.setLayoutParams(lparamss);
                    cn.setPadding(12, 0, 0, 0);
                    cn.setButtonDrawable(R.drawable.custom_radio_button);
                    // This label is exactly what is sent as appointment_time when booking.
                    cn.setText(item.getString("book_date_from")+" - "+ item.getString("book_date_to"));
                    ln.addView(cn);
                    // Separators go only between buttons, so three slots get two white lines and
                    // none follows the last.
                    if(itemcount-1!=i)
                    {
                        LinearLayout lview=new LinearLayout(AppoitmentBook.this);
                        lview.setLayoutParams(lparamssv);
                        lview.setBackgroundColor(Color.parseColor("#ffffff"));
                        ln.addView(lview);
                    }
                }
                // The group is added even when empty; the check below then swaps it for a message.
                l_datetime.addView(ln);
                // With no slots, the empty group is replaced by a message, and selectedtime stays
                // cleared so Validation blocks booking.
                if(itemcount==0)
                {
                    final Typeface face1 = Typeface.createFromAsset(getAssets(), "RobotoSlab-Regular.ttf");
                    l_datetime.removeAllViews();
                    selectedtime="";
                    TextView txt_msg=new TextView(AppoitmentBook.this);
                    txt_msg.setLayoutParams(lparamss1);
                    txt_msg.setPadding(20, 10, 0, 10);
                    txt_msg.setGravity(Gravity.CENTER_VERTICAL);
                    txt_msg.setBackgroundResource(R.drawable.border_selecttime);
                    txt_msg.setText("Timings are not available for your selected date!");
                    txt_msg.setTypeface(face1);
                    txt_msg.setTextColor(Color.parseColor("#ffffff"));
                    l_datetime.addView(txt_msg);
                }
            }
            catch(Exception e)
            {

            }
        }
    }
}
