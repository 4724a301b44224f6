/*
 * Drives app start-up: after storage permissions and a network check, it turns a stored host
 * record into a language-list request, loads the first language's channel list, groups the
 * channels by genre and hands the result to HomeActivity. Every network reply comes back through
 * onGetResultsData, which dispatches on the request code given to each GetAsyncTask: 100 for a new
 * host record, 300 for the language list and 400 for channels. Any failure goes through isError to
 * gethostrequest, which advances the shared errorHost counter to the next entry of
 * Constants.UpdateHost and refetches the host record. When that list runs out, EmptyActivity is
 * shown. A language list that flags an outdated version instead offers to download and install an
 * APK.
 */
package com.quabenia.music;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quabenia.music.activities.EmptyActivity;
import com.quabenia.music.activities.HomeActivity;
import com.quabenia.music.apps.Constants;
import com.quabenia.music.asyncs.GetAsyncTask;
import com.quabenia.music.models.Appversion;
import com.quabenia.music.models.ChannelModel;
import com.quabenia.music.models.LangModel;
import com.quabenia.music.models.StyleModel;
import com.quabenia.music.utils.MCrypt;
import com.quabenia.music.utils.Utils;
import com.karan.churi.PermissionManager.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the GetAsyncTask listener. Its state lives in fields because each step is triggered by a
 * separate asynchronous reply.
 */
public class LoginActivity extends AppCompatActivity implements GetAsyncTask.OnGetResultsListener {
    String force_update = null;
    Context context;
    private static View box_download;
    private static ProgressBar progressBar;
    private static TextView tx_bar;
    TextView txtdata = null;
    ProgressDialog progressDialog = null;
    View view;
    /**
     * Count of host fetch attempts so far. It doubles as a one-based index into
     * Constants.UpdateHost and is never reset within this activity, so each failure anywhere in
     * the chain uses up one host.
     */
    int errorHost = 0;
    /**
     * Language-list URL built by getHost. It stays empty until a host record yields vod.host.
     */
    String hostUpdate = "";
    /**
     * Set by getdatalang when the first language entry reports an outdated version. isupdate then
     * diverts the flow to appUpdate instead of loading channels.
     */
    String versionUpdate = "";
    boolean isupdate = false;
    public static JSONObject finalJson_data;
    /**
     * Languages parsed by getdatalang. getradiosLang fills in the genres of the entry it is given
     * and then shares the list with HomeActivity.
     */
    List<LangModel> langsmodel = null;
    static Appversion appversion = new Appversion();
    PermissionManager permissionManager;
    static boolean LoadDatajson = false;
    static boolean isLoadData = true;
    private static boolean isDownloading = false;
    static String App_name = "";
    static String App_version = "";
    public static boolean isExitApp = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first status entry is checked. The flow continues only when its denied list is
        // empty; otherwise the activity waits with no data loaded.
        permissionManager.checkResult(requestCode, permissions, grantResults);
        if ((permissionManager.getStatus().get(0).denied.size() == 0))
            getdataAfterPermession();
    }


    public static boolean isLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Requests both storage permissions, whose results come back through
        // onRequestPermissionsResult.
        permissionManager = new PermissionManager() {
            @Override
            public List<String> setPermission() {
                List<String> list = new ArrayList<>();
                list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                list.add("android.permission.READ_EXTERNAL_STORAGE");
                return list;
            }
        };
        permissionManager.checkAndRequestPermissions(this);
        // Covers the case where permissions were already granted. Any exception from the status
        // lookup is swallowed, leaving the result callback path to continue.
        try {
            if ((permissionManager.getStatus().get(0).denied.size() == 0))
                getdataAfterPermession();
        }catch(Exception ignored){}
    }

    public void getdataAfterPermession() {
        // When offline, the dialog from isNetworkConnected is the only way out, since nothing else
        // is started.
        if (!isNetworkConnected()) {
            return;
        }
        force_update = "0";
        txtdata = findViewById(R.id.txtdata);
        appversion = new Appversion();
        // getHost starts the request chain from whatever host record is already stored.
        getHost();
    }


    public void gethostrequest(int x) {
        // The counter is incremented before use, so attempt 1 reads UpdateHost[0]. With a
        // two-entry list, failures one and two fetch entries 0 and 1, and the third failure ends
        // in EmptyActivity.
        errorHost++;
        Log.e("error_count", "" + errorHost);

        if (errorHost <= Constants.UpdateHost.length) {
            Constants.deletString(this);
            // The reply comes back as request 100. The phone MAC string is appended directly to
            // the host entry to form the URL.
            GetAsyncTask getAsyncTask = new GetAsyncTask(LoginActivity.this, 100, null);
            getAsyncTask.execute(Constants.UpdateHost[errorHost - 1] + Utils.getPhoneMac(this));
            getAsyncTask.onGetResultsData(this);

        } else {
            gotoEmpty("Canot Load Any Data  ", 3);
        }
    }

    /**
     * Shows msg on EmptyActivity and finishes this activity, so going back does not return to the
     * loading screen. err is only logged.
     */
    private void gotoEmpty(String msg, int err) {
        Log.e("gotoEmpty:",""+err);
        Intent intent = new Intent(this, EmptyActivity.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
        finish();
    }

    /**
     * Parses the language list, whose first element doubles as a status record. If versionStatus
     * is false and a url is present, the flow switches to the update dialog; if versionStatus is
     * absent, a message sends the user to EmptyActivity. Otherwise every element, the first
     * included, must have name and download, since getString throws when a key is missing and the
     * catch then retries the next host through isError(3).
     */
    private void getdatalang(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            langsmodel = new ArrayList<>();
            // An empty array requests nothing further and raises no error, so the screen stays as
            // it is.
            if (jsonArray.length() > 0) {
                if (jsonArray.length() > 0) {
                        JSONObject jsonO = jsonArray.getJSONObject(0);
                        if (jsonO.has("versionStatus")) {
                            if (!jsonO.getBoolean("versionStatus")) {
                                if (jsonO.has("url")) {
                                    versionUpdate = jsonO.getString("url");
                                    isupdate = true;
                                }
                            }
                        } else {
                            if (jsonO.has("message")) {
                                String msg = jsonO.getString("message");
                                gotoEmpty(msg, 0);
                                return;
                            }

                        }

                }
                // An update replaces channel loading entirely, and the language models are left
                // empty.
                if (isupdate) {
                    appUpdate(versionUpdate);
                } else {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String name = jo.getString("name");
                        String url = jo.getString("download");
                        String domain = "";
                        String prefix = "";
                        if (jo.has("domain")) {
                            domain = jo.getString("domain");
                        }
                        if (jo.has("prefix")) {
                            prefix = jo.getString("prefix");
                        }
                        langsmodel.add(new LangModel("", name, url, domain, prefix, null));
                    }

                    // Only the first language's channel list is fetched. Its reply, request 400,
                    // is parsed against index 0.
                    if (langsmodel.size() > 0) {
                        GetAsyncTask getAsyncTask = new GetAsyncTask(LoginActivity.this, 400, null);
                        getAsyncTask.execute(langsmodel.get(0).getUrl());
                        getAsyncTask.onGetResultsData(LoginActivity.this);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExceptionHost", "" + e);
            isError(3);
        }


    }


    /**
     * Turns the channel array for language y into an All style plus one style per genre, then
     * opens HomeActivity. A null response returns without retrying. An empty array or any parsing
     * exception goes through isError(6).
     */
    private void getradiosLang(String response, int y) {
        if (response == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(response);
            List<StyleModel> modelStyles = new ArrayList<>();
            List<ChannelModel> modelchannel = new ArrayList<>();
            List<String> genre_name = new ArrayList<>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String namefull = "";
                    String genre_namefull = "";
                    String poster = "";
                    String link = "";
                    String dnm = "";
                    // An additional value of 1 marks the link as encrypted with MCrypt. If
                    // decryption throws, the raw link is kept and used as is.
                    int isDecrept = 0;
                    if (c.has("name")) {
                        namefull = c.getString("name");
                    }
                    if (c.has("genre_name")) {
                        genre_namefull = c.getString("genre_name");
                    }
                    if (c.has("poster")) {
                        poster = c.getString("poster");
                    }
                    if (c.has("link")) {
                        link = c.getString("link");
                    }
                    if (c.has("dnm")) {
                        dnm = c.getString("dnm");
                    }
                    if (c.has("additional")) {
                        isDecrept = c.getInt("additional");
                    }
                    if (isDecrept == 1) {
                        try {
                            byte[] data = new MCrypt(true).decrypt(link);
                            link = new String(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("decrept:", "" + e);
                        }
                    }
                    // Channels without their own domain fall back to the language's domain, which
                    // is prefixed to the link; for example, domain d plus link /x gives d/x.
                    if(dnm.length()<1){
                        dnm = langsmodel.get(y).getDomain();
                    }
                    String url = dnm + link;
                    // Genres are split on commas without trimming, so "Pop, Rock" yields " Rock"
                    // as a separate genre. A missing genre_name yields one genre with an empty
                    // name.
                    String[] arrayGenre = genre_namefull.split(",");
                    modelchannel.add(new ChannelModel(namefull, url, poster));
                    // genre_name and modelStyles grow in step, so index x in one matches index x
                    // in the other. For channel A with "Pop,Rock" and then B with "Rock", the
                    // result is Pop {A} and Rock {A, B}. The same channel object is added to each
                    // of its styles.
                    for (int j = 0; j < arrayGenre.length; j++) {
                        boolean isExist = false;
                        if (genre_name.size() > 0) {
                            for (int x = 0; x < genre_name.size(); x++) {
                                if (genre_name.get(x).equals(arrayGenre[j])) {
                                    isExist = true;
                                    modelStyles.get(x).getChannels().add(modelchannel.get(modelchannel.size() - 1));
                                }
                            }
                        }
                        if (!isExist) {
                            genre_name.add(arrayGenre[j]);
                            List<ChannelModel> modelchannel_dup = new ArrayList<>();
                            modelchannel_dup.add(modelchannel.get(modelchannel.size() - 1));
                            StyleModel modelE = new StyleModel("0", arrayGenre[j] + "", modelchannel_dup);
                            modelStyles.add(modelE);

                        }
                    }
                }
                // The All style reuses the full channel list. It is inserted at index 0 only after
                // the loop, so it does not disturb the genre index pairing above; in the example,
                // the order becomes All, Pop, Rock.
                StyleModel modelA = new StyleModel("0", "All", modelchannel);
                modelStyles.add(0, modelA);
                langsmodel.get(y).setStyleModels(modelStyles);
                // A failure while dismissing the dialog is caught, so the hand-off to HomeActivity
                // still happens.
                try{
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // HomeActivity reads the languages from a static field rather than from the
                // intent.
                HomeActivity.langsmodel = langsmodel;
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                isError(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExceptionMusic", "" + e);
            isError(6);
        }
    }

    @Override
    public void onGetResultsData(String result, int request) {
        // Failures are checked before the request code. A null result clears host_validate, and
        // any reply whose text contains error, wherever it appears, counts as a failure. Both go
        // to isError, which starts the next host attempt.
        if (result == null) {
            Constants.writeString(this, "host_validate", null);
            isError(1);
        } else if (result.contains("error")) {
            isError(2);
        } else if (request == 100) {
            getdataHost(result);
        } else if (request == 200) {
            getdataVesion(result);
        } else if (request == 300) {
            getdatalang(result);
        } else if (request == 400) {
            getradiosLang(result, 0);
        }
    }


    /**
     * Handles request code 200. A JSON object with url opens the update dialog, and a reply
     * without url does nothing.
     */
    private void getdataVesion(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("url")) {
                appUpdate(jsonObject.getString("url"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            isError(5);
        }
    }

    /**
     * Stores the raw reply through Constants.writeToSDFile before checking it. Decryption serves
     * only as that check, and getHost is called only when it succeeds. A reply that fails to
     * decrypt is still written, but the flow moves on to the next host through isError(4).
     */
    public void getdataHost(String result) {
        try {
            if (result != null) {
                Constants.writeToSDFile(this, result);
                String decrypted = null;
                try {
                    decrypted = new String(new MCrypt(true,true).decrypt(result));
                    getHost();
                } catch (Exception e) {
                    e.printStackTrace();
                    isError(4);
                    Log.e("decrept:", "" + e);
                }
                Log.e("getdataHost:", "" + decrypted);
            } else {
                isError(4);
            }

        } catch (Exception e) {
            e.printStackTrace();
            isError(4);
        }


    }

    /**
     * x only identifies the failing step in the log, and every error takes the same path to the
     * next host.
     */
    private void isError(int x) {
        Log.e("isError"," x:"+x+" "+errorHost);
        gethostrequest(5);

    }

    /**
     * Parses what Constants.readFileAsString returns, expecting JSON with a vod object holding
     * host. A missing piece, a parse error or no stored record starts a new host fetch instead.
     */
    public void getHost() {
        String result = Constants.readFileAsString(this);
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("vod")) {
                    if (jsonObject.getJSONObject("vod").has("host")) {
                        // For host h, this becomes
                        // h?app=android_s7&type=language&target=music&mac=<phone MAC>&version=1.0,
                        // with the double 1.0 concatenated as text.
                        hostUpdate = jsonObject.getJSONObject("vod").getString("host") + "?app=android_s7&type=language&target=music&mac=" + Utils.getPhoneMac(this) + "&version=" + 1.0;
                    } else {
                        gethostrequest(1);
                    }
                } else {
                    gethostrequest(2);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                gethostrequest(3);
            }
            // The length check stops the request while hostUpdate still has its empty initial
            // value.
            if (hostUpdate != null && hostUpdate.length() > 5) {
                getdata();
            }
        } else {
            gethostrequest(4);
        }
    }

    /**
     * The language-list reply arrives as request 300 and goes to getdatalang.
     */
    public void getdata() {
        if (hostUpdate.length() > 0) {
            GetAsyncTask getAsyncTask = new GetAsyncTask(LoginActivity.this, 300, null);
            getAsyncTask.execute(hostUpdate);
            getAsyncTask.onGetResultsData(this);
        }
    }


    private void startInstall(File path) {
        try {
            // From Android N, file URIs cannot be shared with other apps. The APK is therefore
            // exposed through the FileProvider authority packageName.provider with a temporary
            // read grant. Older versions make the file world-readable and pass a file URI with the
            // APK MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", path));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                path.setReadable(true, false);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Cannot Install Application", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog cannot be dismissed by touch. Yes starts the download, and Close finishes the
     * activity, so declining an update leaves the app.
     */
    public void appUpdate(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Music")
                .setMessage("Are you sure you want to update Music ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        Log.e("appUpdate", "" + url);
                        new versionUpdate().execute(url);
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Downloads the APK at the given URL into the cache directory, showing progress, and then
     * installs it. doInBackground returns null on success and the exception text on failure, and
     * onPostExecute branches on that.
     */
    class versionUpdate extends AsyncTask<String, Integer, String> {
        ProgressDialog mProgressDialog;
        File file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(LoginActivity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.request_download));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first reported percentage switches the dialog from indeterminate to a 0 to 100
            // bar. Without a known length, it stays indeterminate.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Any earlier download is deleted, so the file holds only this APK.
                file = new File(getCacheDir(), "onlineTV.apk");
                if (file.exists()) {
                    file.delete();
                }
                output = new FileOutputStream(file, false);


                byte[] data = new byte[4096];
                long total = 0;
                int count = 0;
                // The percentage uses long arithmetic, so total*100 cannot overflow int; for
                // example, 2,048,000 of 4,096,000 bytes gives 50.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // A cancelled task returns null, but AsyncTask then calls onCancelled
                        // rather than onPostExecute, so no install is attempted.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....

                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception text becomes the failure marker for onPostExecute. The finally
                // block still closes the streams and the connection.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // A non-null result, an exception string, leads to EmptyActivity with Update failed.
            // Null means the file was fully written, and it is installed.
            if (result != null) {
                Intent intent = new Intent(LoginActivity.this, EmptyActivity.class);
                intent.putExtra("msg", "Update failed.");
                startActivity(intent);
                finish();
            } else {
                startInstall(file);
            }
        }


    }


    /**
     * Uses the legacy active-network lookup. With no active network, it shows a dialog whose Close
     * button finishes the activity, and it returns false at once without waiting for the dialog.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            new AlertDialog.Builder(context)
                    .setTitle("Internet Not Connected !")
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            return false;
        } else
            return true;
    }
}
