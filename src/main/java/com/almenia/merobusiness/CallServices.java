package com.almenia.merobusiness;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Network helpers used by every screen: the connectivity check, the no-connection dialog and the
 * form POST to the JSON API.
 */
public class CallServices {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void ShowDilog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        TextView txt_dialogtext = (TextView) dialog.findViewById(R.id.txt_dialogtext);
        txt_dialogtext.setText("No internet connection. Please check your connection and try again.");
        Button btn_dialogok = (Button) dialog.findViewById(R.id.btn_dialogok);
        btn_dialogok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // POSTs key[i]=value[i], form-encoded, to url and returns the answer's body. The request runs on
    // a worker thread, so a caller on the UI thread waits for it without doing network I/O itself.
    public String CallServices(Context context, final String url, String unused,
                               final ArrayList<String> key, final ArrayList<String> value) throws Exception {
        FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                StringBuilder form = new StringBuilder();
                for (int i = 0; i < key.size(); i++) {
                    if (i > 0) form.append('&');
                    form.append(URLEncoder.encode(key.get(i), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value.get(i), "UTF-8"));
                }
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
                InputStream in = con.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                in.close();
                con.disconnect();
                return body.toString("UTF-8");
            }
        });
        new Thread(request).start();
        return request.get();
    }
}
