/*
 * Checks a scanned mark against a remote HTTP service and lists the mark's history records. Each
 * scan starts a CheckMark background task. The task logs in first if DMSettings holds no session
 * cookie, then asks for the mark's history and parses the JSON array into HistoryCheck objects.
 * The cookie and CSRF token live in DMSettings, so every task shares them and reuses them until a
 * 401 or 403 answer clears them. Back on the UI thread, the result replaces the contents of
 * mHistory and the list adapter is rebuilt, or the status text shows the error.
 */
package com.galnodex.datamobile.forms.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.adapters.listviews.CheckMarkHistoryAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.checkmark.HistoryCheck;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Check of a scanned mark with the outside check service: logs in with the EGAIS INN and password
 * (session cookie and CSRF token kept in DMSettings.Checkmark*), then shows the mark's holders.
 */
public class FragmentCheckMark extends DMBaseFragment {

    /** Address of the outside check service (the real one is not known here; tests set the local stand-in's). */
    public static String CHECK_SERVICE_URL = "https://check-service.example/";

    /**
     * Backs the history list; onPostExecute refills this same list object and attaches a new
     * adapter over it.
     */
    ArrayList<HistoryCheck> mHistory = new ArrayList<>();
    TextView tvCheckMarkState;
    ListView lvCheckMarkHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_check_mark, null);

        // The camera button is shown because results only come from barcodes passed to
        // onBarcodeScanned.
        getParentActivity().setCameraButtonVisibility(true);
        getParentActivity().initToolbar(R.menu.menu_main_empty, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_check_mark), null, R.drawable.ic_menu_w);
        setToolbarNavigationOnClickListener(v -> ((MainActivity) getParentActivity()).toggleDrawer());

        tvCheckMarkState = view.findViewById(R.id.tvCheckMarkState);
        lvCheckMarkHistory = view.findViewById(R.id.lvCheckMarkHistory);
        // The adapter starts over the empty mHistory, so nothing is listed until a scan succeeds.
        lvCheckMarkHistory.setAdapter(new CheckMarkHistoryAdapter(getParentActivity(), mHistory));
        return view;
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {
        // Each scan starts a separate task, and whichever task finishes last decides what the
        // status and list show.
        DMAsyncLoader.newInstance().startTask(new CheckMark(barcodeArgs.getBarcode()));
    }

    /**
     * Runs the login and history requests off the UI thread and returns the parsed list, or null
     * with the reason kept in error.
     */
    class CheckMark extends DMAsyncTask<ArrayList<HistoryCheck>> {
        String mark;
        /**
         * Failure text; String.valueOf turns a null exception message into the text "null".
         */
        String error;

        CheckMark(String mark) {
            super(getParentActivity());
            this.mark = mark;
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null,
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_checking),
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_cancel)), "CheckMark");
        }

        @Override
        protected ArrayList<HistoryCheck> doInBackground(Object... params) {
            try {
                // Login runs only when no cookie is stored; an expired stored session is caught
                // instead by the history call's 401 or 403 below.
                if (DMSettings.CheckmarkCookies == null) login();
                // The mark is URL-encoded, so a mark "AB 12" is requested as history?mark=AB+12.
                HttpURLConnection c = open("history?mark=" + URLEncoder.encode(mark, "UTF-8"));
                if (c.getResponseCode() != 200) {
                    // A 401 or 403 drops the stored cookie and token so the next scan logs in
                    // again; this scan still fails, with the error body as its message.
                    if (c.getResponseCode() == 401 || c.getResponseCode() == 403) {
                        DMSettings.CheckmarkCookies = null;
                        DMSettings.CheckmarkCSRF = null;
                    }
                    // With no error stream, read returns "" and the shown error is only the
                    // prefix.
                    throw new Exception(read(c.getErrorStream()));
                }
                // The body must be a JSON array; Gson maps it to HistoryCheck[], which is wrapped
                // in an ArrayList to match the task's result type.
                return new ArrayList<>(Arrays.asList(new Gson().fromJson(read(c.getInputStream()), HistoryCheck[].class)));
            } catch (Exception e) {
                e.printStackTrace();
                error = String.valueOf(e.getMessage());
                // A null result tells onPostExecute to show error instead of the list.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryCheck> result) {
            super.onPostExecute(result);
            // The view fields are still null if onCreateView never ran, and then the result is
            // dropped.
            if (tvCheckMarkState == null) return;
            if (result == null) {
                tvCheckMarkState.setText(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_error) + " " + error);
                return;
            }
            tvCheckMarkState.setText(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_mark) + " " + mark);
            // Contents are replaced, not appended, and a fresh adapter over the same list makes
            // the ListView redraw.
            mHistory.clear();
            mHistory.addAll(result);
            lvCheckMarkHistory.setAdapter(new CheckMarkHistoryAdapter(getParentActivity(), mHistory));
        }

        /** Logs in; the answer's cookie and CSRF token are used by the following requests. */
        void login() throws Exception {
            // Posts form-encoded inn and password, adding anticaptcha only when
            // DMSettings.UseAnticaptcha is set; any status other than 200 throws with the error
            // body. The Set-Cookie and X-CSRF-Token headers are stored as received, and stay null
            // if the answer lacks them.
            HttpURLConnection c = open("login");
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            String body = "inn=" + URLEncoder.encode(DMSettings.EgaisINN, "UTF-8")
                    + "&password=" + URLEncoder.encode(DMSettings.EgaisPassword, "UTF-8")
                    + (DMSettings.UseAnticaptcha ? "&anticaptcha=" + URLEncoder.encode(DMSettings.AnticaptchaID, "UTF-8") : "");
            // try-with-resources closes the body stream before getResponseCode sends the request
            // and reads the answer.
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes("UTF-8")); }
            if (c.getResponseCode() != 200) throw new Exception(read(c.getErrorStream()));
            DMSettings.CheckmarkCookies = c.getHeaderField("Set-Cookie");
            DMSettings.CheckmarkCSRF = c.getHeaderField("X-CSRF-Token");
        }

        /**
         * Joins the path by plain concatenation, so CHECK_SERVICE_URL must end with a slash. The
         * stored cookie and CSRF headers are attached when present, which is how the login session
         * reaches the history request.
         */
        HttpURLConnection open(String path) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(CHECK_SERVICE_URL + path).openConnection();
            if (DMSettings.CheckmarkCookies != null) c.setRequestProperty("Cookie", DMSettings.CheckmarkCookies);
            if (DMSettings.CheckmarkCSRF != null) c.setRequestProperty("X-CSRF-Token", DMSettings.CheckmarkCSRF);
            return c;
        }

        /**
         * Reads the stream to its end in 1024-byte chunks, closes it and decodes the bytes as
         * UTF-8; a null stream gives an empty string.
         */
        String read(InputStream is) throws Exception {
            if (is == null) return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) out.write(buffer, 0, len);
            is.close();
            return out.toString("UTF-8");
        }
    }
}
