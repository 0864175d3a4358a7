/*
 * Base activity that hosts one current DMBaseFragment and passes barcodes, Enter and back presses,
 * toolbar clicks and activity results on to it. onCreate and onResume go back to SplashActivityNew
 * while settings are uninitialised, bind the shared static Core.Scanner to this activity, and pair
 * the printer-result receiver between onResume and onPause. When ShowIndicatorStateServer is on,
 * setContentView wraps the layout so a bottom bar can be added, and a CountDownTimer and a
 * CheckConnectionNetwork task take turns polling the server and recolouring that bar.
 * dispatchKeyEvent starts and stops scanning on the scan key and, when the scanner acts as a
 * keyboard, builds barcodes from timed keystrokes. Subclasses must pass in the toolbar and
 * fragment frame through the setters before initToolbar or setFragment.
 */
package com.galnodex.datamobile.common.elements;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.SOAP_Old;
import com.galnodex.dmelements.views.DMToolbar;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.saas.SaasState;
import com.galnodex.datamobile.common.saas.ui.WarningSaasActivity;
import com.galnodex.datamobile.common.saas.viewmodel.SaasCheckerViewModel;
import com.galnodex.datamobile.common.terminals.DMScanners;
import com.galnodex.datamobile.common.terminals.ScanInterface;
import com.galnodex.datamobile.common.terminals.Universal;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.SplashActivityNew;
import com.galnodex.datamobile.forms.fragments.settings.license.SaasSettings;
import com.galnodex.datamobile.mvvm.data.ErrorState;

import static com.galnodex.datamobile.common.Core.Scanner;
import static com.galnodex.datamobile.common.DMSettings.AppOrientation;
import static com.galnodex.datamobile.common.DMSettings.DeviceID;
import static com.galnodex.datamobile.common.DMSettings.NoSleep;
import static com.galnodex.datamobile.common.DMSettings.Scankey;
import static com.galnodex.datamobile.common.DMSettings.ShowIndicatorStateServer;
import static com.galnodex.datamobile.common.DMSettings.UseScannerAsCursor;
import static com.galnodex.datamobile.common.DMSettings.WebUse;
import static com.galnodex.datamobile.common.helpers.Constants.REQUEST_CAMERA_FOR_BC;

public abstract class DMBaseFragmentActivity extends FragmentActivity implements ScanInterface {
    /**
     * Текущий фрагмент, чтобы можно было под него обращаться
     */
    private DMBaseFragment mCurrentFragment;
    /**
     * Supplied by subclasses through setToolbar; every toolbar helper returns early or catches the
     * exception while it is null.
     */
    private DMToolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    /**
     * Starts true and is only read here, so on a tablet in landscape the menu navigation icon is
     * hidden unless a subclass overrides the getter.
     */
    private boolean isDisabledMenuToolbarButtonOnTablet = true;
    static {
        // Lets AppCompat inflate vector drawables from resources on older platforms; it runs once
        // when the class loads, and a failure is only printed.
        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Container whose id setFragment uses as the replace target, so it must be set before the
     * first setFragment call.
     */
    public FrameLayout frameFragment;
    private DMSearchView CurrentSearchView;

    /**
     * Fallback handlers used only when the current fragment supplies no toolbar listener of its
     * own.
     */
    View.OnClickListener mToolbarNavigationOnClickListener;
    Toolbar.OnMenuItemClickListener mToolbarOnMenuItemClickListener;

    public SaasCheckerViewModel saasViewModel;
    /**
     * When false, startScan ignores the hardware scan key, so a screen can block scanning without
     * disconnecting the scanner.
     */
    private boolean isCanScan = true;
    DMButtonCameraScanner mButtonCameraScanner;
    /**
     * Keeps the last requested visibility even when no button exists yet, so onResume can apply it
     * again after the button is created or restored.
     */
    boolean mButtonCameraScannerVisibility;
    /**
     * Content holds the inflated layout and AllWindow stacks it above the bottom bar; both stay
     * null when setContentView does not wrap the layout.
     */
    LinearLayout Content;
    LinearLayout AllWindow;
    LinearLayout BottomBar;
    TextView TextBottomBar;

    /**
     * Drives the connection polling loop; it is cancelled and set to null in onDestroy, which also
     * stops CheckConnectionNetwork from restarting it.
     */
    CountDownTimer mTimer;

    /**
     * Non-null only when the activity is recreated from saved state; startCheckConnection uses
     * that to skip the immediate check if a restored state is already known.
     */
    Bundle instanceState;
    /**
     * False while a CheckConnectionNetwork task is running and true once it finishes; saved and
     * restored with the instance state.
     */
    boolean CheckConnection = true;
    /**
     * Last connection state shown on the bar; it stays None until the first check returns, and
     * None keeps the bar hidden.
     */
    Enums.ConnectionState ConnectionStateNow = Enums.ConnectionState.None;

    /**
     * Used as the fragment tag when setFragment gets none, and always as the back stack entry
     * name.
     */
    public String TAG_FRAGMENT = "DMFragmentActivity";
    public FragmentTransaction Transaction;



    //Печать
    BroadcastReceiver printerReceiver = new BroadcastReceiver() {
        // Receives results from the print service: a message with isOk true shows a snackbar,
        // otherwise an error dialog; a result without a message is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isOk = intent.getBooleanExtra("isOk", false);
            String value = intent.getStringExtra("message");
            if(value == null)
                return;
            if(isOk) {
                AlertInstruments.Companion.getInstance().showSnackBar(value);
            } else {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.error_print), value);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // instanceState is kept before initElements so startCheckConnection, reached through
        // checkConnectionBar, can tell a fresh start from a recreation.
        super.onCreate(savedInstanceState);
        instanceState = savedInstanceState;
        // May start SplashActivityNew and finish this activity; onCreate still goes on to set
        // orientation and the status bar afterwards.
        initElements();

        setRequestedOrientation(AppOrientation.getValue());

        try {
            // Status bar colouring needs API 21, so older devices keep the theme default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(UtilsNew.Companion.getInstance().getResourcesColor(R.color.colorPrimary));
            }

            // Inside the try block, so if status bar setup throws, the SAAS observer is not
            // registered.
            initSaasViewModel();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume as well as in onCreate, so the splash redirect, the connection bar
        // and the sleep mode follow setting changes made on other screens.
        initElements();

        // Settings can be uninitialised when the process was restarted, so they are loaded again
        // here along with the SAAS flag.
        if(!DMSettings.isInit()) {
            DMSettings.initialization(DMBaseFragmentActivity.this);
            DMSettings.useSaas = new SaasSettings(getApplication()).getUseSaas();
        }

        // The splash screen is skipped because it runs before settings, and therefore the scanner
        // type, are ready.
        if(this.getClass() != SplashActivityNew.class) {
            initScanner();
        }
        // A button restored from saved state needs its floating action button set up again before
        // its visibility is applied.
        if(mButtonCameraScanner != null)
            mButtonCameraScanner.initFab();
        setCameraButtonVisibility(mButtonCameraScannerVisibility);

        // Turning the indicator or web use off stops further polls; removeConnectionBar by itself
        // does not stop the timer.
        if(!DMSettings.ShowIndicatorStateServer || !DMSettings.WebUse) {
            if(mTimer != null)
                mTimer.cancel();
        }

        setRequestedOrientation(AppOrientation.getValue());
        // Must stay paired with the unregisterReceiver call in onPause, because unregistering a
        // receiver that is not registered throws.
        registerReceiver(printerReceiver, new IntentFilter("com.galnodex.datamobile.common.printerservice.result"));
    }

    public void initSaasViewModel() {
        // The view model is scoped to this activity, and the observer is tied to its lifecycle, so
        // licence results arrive only while it is active.
        saasViewModel = ViewModelProviders.of(this).get(SaasCheckerViewModel.class);
        saasViewModel.getStateValue().observe(this, new Observer<SaasState>() {
            @Override
            public void onChanged(@Nullable SaasState state) {
                saasLicenseIsCorrect(state);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Очищаем пул звуков
        SoundInstruments.Companion.getInstance().clearSoundPool();
        // Unregistered in onPause so print results are shown only by the activity in the
        // foreground.
        unregisterReceiver(printerReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and nulling the timer makes a CheckConnectionNetwork task that finishes later
        // return without restarting the loop.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        //Очищаем пул звуков
        SoundInstruments.Companion.getInstance().clearSoundPool();
    }

    private void initElements() {

        //Если настройки не инициализированы, возвращаемся на заставку
        if (DeviceID.equals("DEFAULT_ID") & this.getClass() != SplashActivityNew.class) {
            // Settings still at their default device id mean the app was not initialised, so every
            // screen except the splash sends the user back there and closes itself.
            Intent intent = new Intent(this, SplashActivityNew.class);
            startActivity(intent);
            this.finish();
            return;
        }
        //Запускаем проверку доступа к серверу
        checkConnectionBar();
        // Makes this activity the one Core treats as current before the sleep mode is applied.
        setContext();

        UtilsNew.Companion.getInstance().setSleepMode(this, NoSleep);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Connection fields are saved only under the same setting that onRestoreInstanceState
        // checks before reading them.
        if(ShowIndicatorStateServer) {
            savedInstanceState.putBoolean("CheckConnection", CheckConnection);
            savedInstanceState.putSerializable("ConnectionStateNow", ConnectionStateNow);
        }
        // The camera button is stored as a Parcelable, so the same state is rebuilt after
        // recreation and onResume calls initFab on it.
        savedInstanceState.putParcelable("mButtonCameraScanner", mButtonCameraScanner);
        savedInstanceState.putBoolean("mButtonCameraScannerVisibility", mButtonCameraScannerVisibility);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {


        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null & !savedInstanceState.isEmpty()) {
            // Restores the button and its requested visibility; setCameraButtonVisibility in
            // onResume then applies them.
            mButtonCameraScanner = savedInstanceState.getParcelable("mButtonCameraScanner");
            mButtonCameraScannerVisibility = savedInstanceState.getBoolean("mButtonCameraScannerVisibility");
            if(ShowIndicatorStateServer) {
                ConnectionStateNow = (Enums.ConnectionState) savedInstanceState.getSerializable("ConnectionStateNow");
                CheckConnection =savedInstanceState.getBoolean("CheckConnection");
                // Redraws the bar with the restored state, because the poll skips redrawing while
                // the state is unchanged.
                setStatusBottomBar();
            }
        }

        // Writes the preference name into the view model after restore; the view model may be null
        // if onCreate failed before creating it.
        if(saasViewModel != null)
            saasViewModel.getSaasSpName().setValue("Saas_Prefference");
    }

    /**
     * The fragment gets the first chance unless IgnoreCurrentFragment is true; if it returns true
     * nothing else happens, otherwise the back stack is popped and, when it is empty, the activity
     * handles back itself.
     */
    public void onBackPressed(boolean IgnoreCurrentFragment) {
        //Сначала передаём управление в fragment обрабатывать нажатие
        if (!IgnoreCurrentFragment && mCurrentFragment != null && mCurrentFragment.onBackPressed())
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
        else
            super.onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // Routes the system back press through the fragment-first path.
        onBackPressed(false);
    }

    public void setActivity(DMBaseFragmentActivity activity) {
        // Core keeps a static reference to the current activity, which other helpers such as error
        // dialogs use through Core.getCurrentView.
        Core.setCurrentActivity(activity);
    }

    /**
     * Переопределим setContentView, чтобы добавить нижнюю панель
     */
    @Override
    public void setContentView(int res) {
        try {
            // With the indicator on, the inflated layout is placed inside a vertical AllWindow
            // with weight 1, so a bar added later takes only its own height at the bottom; the
            // login screen never gets the wrapper.
            if (ShowIndicatorStateServer & !(this instanceof LoginActivityNew)) {

                Content = new LinearLayout(this);
                LayoutParams viewParamsContent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                AllWindow = new LinearLayout(this);
                AllWindow.setOrientation(LinearLayout.VERTICAL);
                AllWindow.setLayoutParams(viewParamsContent);
                Content = new LinearLayout(this);
                View getLayoutForm = View.inflate(this, res, null);
                Content.addView(getLayoutForm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                LayoutParams con = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                con.weight = 1;

                Content.setLayoutParams(con);


                AllWindow.addView(Content);
                super.setContentView(AllWindow);
            } else
                super.setContentView(res);
        } catch (Exception e) {
            e.printStackTrace();
            // If wrapping fails, the plain layout is set so the screen still shows, but AllWindow
            // may then be incomplete and the bar cannot be added.
            super.setContentView(res);
            return;
        }
    }

    public void checkConnectionBar() {
        // The splash screen never shows the bar.
        if (this instanceof SplashActivityNew)
            return;
        // Adds or removes the bar on each create and resume, so changing either setting takes
        // effect on the next resume.
        if (ShowIndicatorStateServer & WebUse) {
            addConnectionBar();
        } else {
            removeConnectionBar();
        }
    }

    public void addConnectionBar() {
        try {
            // Adds the bar only once even though this runs on every resume; if AllWindow is null
            // the exception is caught and printed.
            if (!connectionBarWasAdded())
                AllWindow.addView(getBottomBar());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeConnectionBar() {
        try {
            if (connectionBarWasAdded())
                AllWindow.removeView(BottomBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean connectionBarWasAdded() {
        // Looks the bar up by its id inside AllWindow, so the bar counts as added only while it is
        // attached there.
        return AllWindow != null && BottomBar != null && AllWindow.findViewById(BottomBar.getId()) != null;
    }

    private View getBottomBar() {
        // Each call builds a new bar and starts a new polling timer, which is why addConnectionBar
        // calls it only when no bar is attached.
        BottomBar = new LinearLayout(this);
        BottomBar.setId(R.id.rlConnectionBar);

        TextBottomBar = new TextView(this);

        LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.weight = 1;
        ll.gravity = Gravity.CENTER;
        TextBottomBar.setTextColor(Color.WHITE);
        TextBottomBar.setGravity(Gravity.CENTER);
        // Text padding is set in raw pixels, not density-independent units.
        TextBottomBar.setPadding(0, 10, 0, 10);
        BottomBar.addView(TextBottomBar, ll);

        // Hidden until the first check gives a state, so no stale OK or error text appears.
        BottomBar.setVisibility(View.GONE);

        startCheckConnection();

        return BottomBar;
    }


    public void setContext() {
        // Called again after onActivityResult, because another activity may have become current in
        // Core while this one was in the background.
        setActivity(this);
        if (getCurrentFragment() != null)
            getCurrentFragment().setContext(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setContext();
        // A successful camera scan is handled as a barcode, so it reaches the current fragment
        // through onBarcodeScanned and is not forwarded as an activity result.
        if (requestCode == REQUEST_CAMERA_FOR_BC & resultCode == RESULT_OK) {
            String barcode = data.getStringExtra("barcode");
            onBarcodeScanned(new BarcodeArgs(barcode));
            return;
        }

        // All other results go to the current fragment, since fragments here get their results
        // through the activity.
        if(mCurrentFragment != null)
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);



    }

    /**
     * Replaces the content of frameFragment with the given fragment, passing arguments and this
     * activity in first; with isAddToBackStack true, onBackPressed can later pop back to the
     * previous fragment.
     */
    public void setFragment(DMBaseFragment fragment, Bundle argument, String fragmentTag, boolean isAddToBackStack) {
        // The fragment becomes current before the commit. It receives barcodes, Enter and back
        // presses.
        setCurrentFragment(fragment);
        // Context and parent are set before the transaction so the fragment can reach the activity
        // during its own lifecycle callbacks.
        if (getCurrentFragment() != null) {
            getCurrentFragment().setContext(this);
            getCurrentFragment().setParentActivity(this);
        }
        if (argument != null)
            getCurrentFragment().setArguments(argument);

        Transaction = getSupportFragmentManager()
                .beginTransaction();
        if(Transaction == null)
            return;
        // Without a tag, every fragment uses TAG_FRAGMENT, so a lookup by that tag finds whichever
        // fragment was placed last.
        if (fragmentTag == null)
            Transaction.replace(frameFragment.getId(), getCurrentFragment(), TAG_FRAGMENT);
        else
            Transaction.replace(frameFragment.getId(), getCurrentFragment(), fragmentTag);
        if (isAddToBackStack) {
            // Every entry shares the name TAG_FRAGMENT, so popping by name cannot tell entries
            // apart.
            Transaction.addToBackStack(TAG_FRAGMENT);
        }
        // With commitAllowingStateLoss the replace is not lost if state was already saved, though
        // it may be missing after recreation.
        try {
            // The transaction is committed even after the state has been saved, so the current
            // fragment is always the one shown.
            Transaction.commitAllowingStateLoss();
        }catch (IllegalStateException ignored){
        }
    }


    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {
        // Barcodes from any scanner type, the camera or the keyboard-wedge mode all end up here
        // and reach only the current fragment.
        if(mCurrentFragment != null)
            mCurrentFragment.onBarcodeScanned(barcodeArgs);
    }

    /**
     * Объявление процедуры подключения к сканнеру.
     */
    public final void initScanner() {
        // The static scanner outlives activities, so an existing one is only rebound to this
        // activity; a new one is created and connected only the first time.
        try {

            if (Scanner != null) {
                Scanner.setContext(this, this);
            } else {
                // DMScanners picks the scanner from settings and connectToScanner runs only once
                // for the new instance.
                Scanner = DMScanners.getScanner(this, this);
                Scanner.connectToScanner();
            }

        } catch (Exception | LinkageError e) { //Ошибка при подключении к сканеру
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_connecting_error), e.getMessage(), this, Core.getCurrentView(), e);
            // Falls back to the Universal scanner and writes that choice into settings, so the
            // failing scanner is not chosen again once settings are saved.
            Scanner = new Universal(this, this);
            DMSettings.Device = "Universal";
            DMSettings.saveSettings();
            e.printStackTrace();
        }
    }

    public final void startScan() {
        // Both checks make the scan key do nothing when scanning is blocked or no scanner exists.
        if (!isCanScan)
            return;
        if (Scanner == null)
            return;

        Scanner.onStartScan();
    }
    public final void stopScan() {
        if (Scanner == null)
            return;
        Scanner.onStopScan();
    }

    private void startCheckConnection() {
        try {
            if (BottomBar == null)
                return;
            // CountDownTimer calls onFinish after 7000 ms, and onTick is not needed;
            // CheckConnectionNetwork restarts the timer when it finishes, giving a check about
            // every seven seconds.
            mTimer = new CountDownTimer(7000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Checked again at each tick of the loop, so turning the indicator off stops
                    // new checks even while the timer runs.
                    if (ShowIndicatorStateServer & (WebUse || CheckConnection)) {
                        new CheckConnectionNetwork().execute();
                    }
                }
            };

            mTimer.start();

            // Checks at once on a fresh start or when no state is known yet; a recreated activity
            // with a restored state waits for the first timer instead.
            if ((instanceState == null || ConnectionStateNow == Enums.ConnectionState.None) & (WebUse || CheckConnection)) {
                new CheckConnectionNetwork().execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds out whether the server can be reached off the main thread; the result drives the
     * bottom bar, and finishing the task restarts the polling timer.
     */
    public class CheckConnectionNetwork extends AsyncTask<Void, Enums.ConnectionState, Enums.ConnectionState> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                //Говорим, что в данный момент мы проверяем соединение
                CheckConnection = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Enums.ConnectionState doInBackground(Void... arg0) {
            try {
                // Without a network it reports Error without trying the server.
                if (UtilsNew.Companion.getInstance().isNetworkConnected()) {
                    //Если есть сеть, проверяем доступ к серверу
                    if (!SOAP_Old.checkConnectionServer()) {
                        //Если сервер не отвечает, повторяем проверку до трёх раз
                        boolean activeConn = false;
                        // After a failed first request the server is tried up to three more times,
                        // so a single dropped request does not show an error; four failures in a
                        // row give Error.
                        for (int i = 0; i < 3; i++) {
                            if (SOAP_Old.checkConnectionServer()) {
                                activeConn = true;
                                break;
                            }
                        }
                        if (!activeConn)
                            return Enums.ConnectionState.Error;
                        else
                            return Enums.ConnectionState.OK;
                    } else {
                        return Enums.ConnectionState.OK;
                    }
                } else {
                    return Enums.ConnectionState.Error;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the check counts as Error rather than ending the polling
                // loop.
                return Enums.ConnectionState.Error;
            }
        }

        @Override
        protected void onPostExecute(Enums.ConnectionState result) {
            super.onPostExecute(result);
            try {
                // A null timer means onDestroy has run, so the loop stops here and the destroyed
                // activity's bar is not touched.
                if (mTimer == null)
                    return;
                // Starts the next countdown before updating the bar, so the loop continues even if
                // the update below throws.
                mTimer.start();
                //Говорим, что проверка соединения завершилась
                CheckConnection = true;

                // With web use off, the bar is hidden and the stored state is left unchanged.
                if (!WebUse) {
                    BottomBar.setVisibility(View.GONE);
                    return;
                }
                //Если состояние не изменилось, панель не обновляем
                if(result == ConnectionStateNow)
                    return;

                // Example: OK, then OK again, causes no redraw; OK, then Error, stores Error and
                // recolours the bar.
                ConnectionStateNow = result;

                setStatusBottomBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the bar if it was hidden and sets the OK text and background colour; it does nothing
     * before the bar is built.
     */
    private void setOKState() {
        if (BottomBar == null)
            return;
        if (BottomBar.getVisibility() == View.GONE)
            BottomBar.setVisibility(View.VISIBLE);

        try {
            bottomBarSetText(getResources().getString(R.string.res_connections_state_ok));
            BottomBar.setBackgroundColor(Color.parseColor("#499239"));

        } catch (Exception e) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage(), this, Core.getCurrentView(), e);
            e.printStackTrace();
        }
    }

    /**
     * Same as setOKState but with the error text and colour; failures show an error dialog rather
     * than ending the polling loop.
     */
    private void setErrorState() {
        if (BottomBar == null)
            return;
        if (BottomBar.getVisibility() == View.GONE)
            BottomBar.setVisibility(View.VISIBLE);

        try {
            bottomBarSetText(getResources().getString(R.string.res_connections_state_error));
            BottomBar.setBackgroundColor(Color.parseColor("#AACC0000"));

        } catch (Exception e) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage(), this, Core.getCurrentView(), e);
            e.printStackTrace();
        }
    }

    private void bottomBarSetVisibility(int visibility) {
        if (BottomBar == null)
            return;
        BottomBar.setVisibility(visibility);
    }

    /**
     * Detaches the bar without stopping its timer; only non-null checks guard it.
     */
    private void removeBottomBar() {
        try {
            if (AllWindow != null & BottomBar != null)
                AllWindow.removeView(BottomBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bottomBarSetText(String text) {
        if (TextBottomBar == null)
            return;
        TextBottomBar.setText(text);
    }

    /**
     * Maps the stored state to the bar: OK and Error show their styles, and None hides the bar.
     */
    private void setStatusBottomBar() {
        if (!WebUse)
            bottomBarSetVisibility(View.GONE);
        if (ConnectionStateNow == Enums.ConnectionState.OK) {
            setOKState();
        } else if (ConnectionStateNow == Enums.ConnectionState.Error) {
            setErrorState();
        } else {
            bottomBarSetVisibility(View.GONE);
        }
    }

    //region ENTER KEY
    long lastEventTime = 0;
    /**
     * Time of the last key-up, used to ignore a second release that arrives within 50 ms.
     */
    long lastEventTimeEnter = 0;
    long lastEventUpTime = 0;
    int lastKeyCode = -1;
    boolean isPressed = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //При повторном нажатии вернём управление в обычный поток
        if (event.getRepeatCount() > 0)
            return super.dispatchKeyEvent(event);
        // Repeats from a held key return early above, so holding the scan key starts the scan only
        // once.
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Back is handled on key-down and consumed, so the key-up never reaches the system
            // back handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                onBackPressed();
                return true;
            }

            // The scan key starts the hardware scan on key-down and stops it on key-up below; the
            // keyboard buffer is cleared so no partial text mixes with the scan.
            if (keyCode == Scankey) {
                startScan();

                cursorBarcode = "";
                return true;
            }

            // In normal mode Enter drops focus from non-text views so it cannot trigger them, then
            // goes on to the usual dispatch; the Enter action itself runs on key-up.
            if (!UseScannerAsCursor & keyCode == KeyEvent.KEYCODE_ENTER) {
                if (getCurrentFocus() != null && !getCurrentFocus().onCheckIsTextEditor())
                    getCurrentFocus().clearFocus();
                return super.dispatchKeyEvent(event);
            }

            // Scanner-as-cursor mode: the scanner types the barcode as keystrokes ending with
            // Enter, and keys that arrive close together are collected into cursorBarcode.
            if (UseScannerAsCursor) {
                System.out.println(event.getDisplayLabel() + " * " + event.getDisplayLabel());
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                        || Character.isBmpCodePoint(event.getDisplayLabel()) || Character.isLetterOrDigit(event.getDisplayLabel())) {
                    long time = event.getEventTime();
                    // A gap of at least ScannerCursorSensitivity starts a new barcode. Example
                    // with a sensitivity of 100 ms: keys at 1000 and 1020 ms give "ab", and Enter
                    // at 1040 sends "ab"; a key at 1200 would have started over.
                    if ((time - lastEventTime) >= DMSettings.ScannerCursorSensitivity) {
                        lastEventTime = time;
                        cursorBarcode = "";
                    }
                    // Enter with an empty buffer is not a barcode and goes on like any other key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER & !cursorBarcode.equals("")) {
                        onBarcodeScanned(new BarcodeArgs(cursorBarcode));
                        cursorBarcode = "";
                        // Reset to 0 so the next key is always seen as starting a new barcode.
                        lastEventTime = 0;
                        if (getCurrentFocus() != null && !getCurrentFocus().onCheckIsTextEditor())
                            getCurrentFocus().clearFocus();
                        return true;
                    }
                    // Shift itself adds nothing; it only sets previousShift so the next key is
                    // typed as its shifted symbol.
                    if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT & keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT) {
                        String Symbol;
                        if (previousShift) {
                            // Digits after Shift are mapped to the symbols above them on a US
                            // keyboard, since the display label of a digit key is the digit
                            // itself; other keys are uppercased.
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_0:
                                    Symbol = ")";
                                    break;
                                case KeyEvent.KEYCODE_1:
                                    Symbol = "!";
                                    break;
                                case KeyEvent.KEYCODE_2:
                                    Symbol = "@";
                                    break;
                                case KeyEvent.KEYCODE_3:
                                    Symbol = "#";
                                    break;
                                case KeyEvent.KEYCODE_4:
                                    Symbol = "$";
                                    break;
                                case KeyEvent.KEYCODE_5:
                                    Symbol = "%";
                                    break;
                                case KeyEvent.KEYCODE_6:
                                    Symbol = "^";
                                    break;
                                case KeyEvent.KEYCODE_7:
                                    Symbol = "&";
                                    break;
                                case KeyEvent.KEYCODE_8:
                                    Symbol = "*";
                                    break;
                                case KeyEvent.KEYCODE_9:
                                    Symbol = "(";
                                    break;
                                default:
                                    Symbol = Character.valueOf((char) event.getDisplayLabel()).toString().toUpperCase();
                            }
                            cursorBarcode = cursorBarcode + Symbol;
                        } else {
                            Symbol = Character.valueOf((char) event.getDisplayLabel()).toString();
                            // Without a separate Shift event, the key's own meta state decides the
                            // case, so scanners that send shifted keys in one event keep uppercase
                            // letters.
                            if (event.getMetaState() == (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON) || event.getMetaState() == (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON) || event.getMetaState() == KeyEvent.META_SHIFT_ON)
                                cursorBarcode = cursorBarcode + Symbol.toUpperCase();
                            else
                                cursorBarcode = cursorBarcode + Symbol.toLowerCase();
                        }
                        if ((time - lastEventTime) >= DMSettings.ScannerCursorSensitivity)
                            cursorBarcode = "";
                        // The shift flag only affects the next character key.
                        previousShift = false;
                        lastEventTime = time;
                    } else
                        previousShift = true;
                }
            }

            // Every key in cursor mode still goes to manualAddShiftValue and then the normal
            // dispatch, so a focused text field also receives the keystrokes.
            if (manualAddShiftValue(event) || super.dispatchKeyEvent(event)) {
                return true;
            }

        } else {

            // Key-up events are consumed only when they start a manual action here; otherwise
            // false lets the normal dispatch skip them.
            boolean isManual = false;
            //Отпускание клавиши в пределах 50 мс после предыдущего игнорируется
            if ((event.getEventTime() - lastEventTimeEnter) > 50) {

                // Example: releases at 1000 and 1030 ms only let the first act, because 30 ms is
                // not more than 50 ms.
                lastEventTimeEnter = 0;
                if (keyCode == Scankey) {
                    stopScan();
                    cursorBarcode = "";
                    isManual = true;
                } else if ((keyCode == KeyEvent.KEYCODE_ENTER & !UseScannerAsCursor) && (onEnterPressed()))
                    isManual = true;
            }
            // Each release, handled or not, moves the reference time, so a burst of quick releases
            // is all ignored after the first.
            lastEventTimeEnter = event.getEventTime();

            // Clears focus from non-text views on every release, so a button focused by a scanner
            // keystroke is not pressed by the next Enter.
            if (getCurrentFocus() != null && !getCurrentFocus().onCheckIsTextEditor()) {
                getCurrentFocus().clearFocus();
            }
            return isManual;
        }
        return false;

    }

    /**
     * The fragment's answer decides whether the Enter release is consumed; with no fragment, Enter
     * goes on normally.
     */
    public boolean onEnterPressed(){
        if(getCurrentFragment() != null)
            return getCurrentFragment().onEnterPressed();
        return false;
    }

    /**
     * previousShift and cursorBarcode are the keyboard-wedge buffer shared by the key-down
     * branches of dispatchKeyEvent.
     */
    boolean previousShift = false;
    String cursorBarcode = "";

    public boolean manualAddShiftValue(KeyEvent event) {
        // Counts as scanner input only in cursor mode with Shift plus a left or right Shift flag;
        // a bare META_SHIFT_ON state does not qualify here.
        boolean isAutoInput = (event.getMetaState() == (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON) || event.getMetaState() == (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) & UseScannerAsCursor;
        // Assumes any focused text editor is an EditText, and the cast will throw if it is not.
        if (isAutoInput & getCurrentFocus() != null && getCurrentFocus().onCheckIsTextEditor()) {
            EditText editText = (EditText) getCurrentFocus();
            String Symbol = Character.valueOf((char) event.getDisplayLabel()).toString();
            // Appends the uppercased character after removing everything except letters, digits,
            // parentheses, brackets and line breaks, so a shifted symbol such as "!" is dropped.
            editText.getText().append(Symbol.toUpperCase().replaceAll("[^A-Za-z0-9()\\[\\]\r\n]", ""));
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER & getCurrentFocus() != null && !getCurrentFocus().onCheckIsTextEditor())
            getCurrentFocus().clearFocus();

        // Returns true for scanner input even when no text field had focus, so dispatchKeyEvent
        // consumes the key without passing it on.
        return isAutoInput;
    }
    //endregion


    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    public void initToolbar(int menuResource, String title, String subTitle, int navigationIcon) {
        // Does nothing until a subclass has called setToolbar.
        if (mToolbar == null)
            return;

        // The menu is cleared first because initToolbar can be called again for each fragment, and
        // inflating twice would duplicate items.
        mToolbar.getMenu().clear();

        setToolbarText(title, subTitle);
        setToolbarColor(UtilsNew.Companion.getInstance().getResourcesColor(R.color.colorPrimary));
        mToolbar.setTitleTextColor(Color.WHITE);

        mToolbar.inflateMenu(menuResource);

        // The menu icon is hidden on tablets in landscape, and the 50 px start inset keeps the
        // title off the edge once the icon is gone.
        if (navigationIcon == R.drawable.ic_menu_w & (UtilsNew.Companion.getInstance().isTabletLandscape() & isDisabledMenuToolbarButtonOnTablet())) {
            mToolbar.setNavigationIcon(null);
            mToolbar.setContentInsetsRelative(50, 0);
        } else {
            mToolbar.setNavigationIcon(navigationIcon);
            mToolbar.setContentInsetsRelative(0, 0);
        }

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The current fragment's listener wins and its return value is used; the activity
                // listener is only the fallback.
                if (getCurrentFragment() != null && getCurrentFragment().getToolbarOnMenuItemClickListener() != null)
                    return getCurrentFragment().getToolbarOnMenuItemClickListener().onMenuItemClick(item);
                else if (mToolbarOnMenuItemClickListener != null)
                    mToolbarOnMenuItemClickListener.onMenuItemClick(item);
                // The activity listener's result is ignored, so a click that reaches it still
                // returns false.
                return false;
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation clicks follow the same priority: the current fragment's listener
                // first, then the activity's.
                if (getCurrentFragment() != null && getCurrentFragment().getToolbarNavigationOnClickListener() != null)
                    getCurrentFragment().getToolbarNavigationOnClickListener().onClick(v);
                else if (mToolbarNavigationOnClickListener != null)
                    mToolbarNavigationOnClickListener.onClick(v);
            }
        });
    }

    public void setToolbarText(String title, String subTitle) {
        if (getToolbar() == null)
            return;
        if (title != null)
            getToolbar().setTitle(title);
        if (subTitle != null)
            getToolbar().setSubtitle(subTitle);
    }

    public void setToolbarColor(int color) {
        if (getToolbar() == null)
            return;
        getToolbar().setBackgroundColor(color);
    }

    public void setToolbarNavigationIcon(int icon) {
        if (getToolbar() == null)
            return;
        getToolbar().setNavigationIcon(icon);
    }

    public void setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        mToolbarOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setDisabledMenuToolbarButtonOnTablet(boolean disabledMenuToolbarButtonOnTablet){
    }

    /**
     * Hides both the toolbar child view and the menu item with that id, since an action item can
     * show up as either.
     */
    public void setToolbarButtonVisibility(int itemMenu, int visibility) {
        try {
            View btn = getToolbar().findViewById(itemMenu);
            MenuItem item = null;
            if(getToolbar().getMenu() != null)
                item = getToolbar().getMenu().findItem(itemMenu);
            if(btn != null)
                btn.setVisibility(visibility);
            if(item != null)
                item.setVisible(visibility == View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * The soft camera button is created on first use only when UseSoftScannerButton is on, and it
     * is shown only if both that setting and visible are true.
     */
    public void setCameraButtonVisibility(boolean visible) {
        mButtonCameraScannerVisibility = visible;
        if (getButtonCameraScanner() == null) {
            if(!DMSettings.UseSoftScannerButton)
                return;
            // Attached to the window's decor view, so it floats above whatever layout the subclass
            // uses.
            setButtonCameraScanner(DMButtonCameraScanner.newInstance(getWindow().getDecorView(), this));
        }
        if (getButtonCameraScanner() == null)
            return;
        getButtonCameraScanner().setVisible(DMSettings.UseSoftScannerButton & visible);
    }

    public DMButtonCameraScanner getButtonCameraScanner() {
        return mButtonCameraScanner;
    }

    public void setButtonCameraScanner(DMButtonCameraScanner buttonCameraScanner) {
        mButtonCameraScanner = buttonCameraScanner;
    }

    public void setSearchView(int itemId, String queryHint, SearchView.OnQueryTextListener onQueryTextListener) {
        try {
            if (getToolbar() == null)
                return;
            // The menu item's action view must be a DMSearchView; a missing item or another view
            // type throws here and is caught below.
            CurrentSearchView = (DMSearchView) getToolbar().getMenu().findItem(itemId).getActionView();
            if (CurrentSearchView == null)
                return;
            CurrentSearchView.SetToolbar(getToolbar());
            if (queryHint != null)
                CurrentSearchView.setQueryHint(queryHint);
            CurrentSearchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Apostrophes are removed from submitted queries before they reach the caller;
                    // text changes are passed on unchanged.
                    if (!CommonExtKt.javaNullOrEmpty(query))
                        query = query.replace("'", "");
                    // Reports the query as not handled when no listener was given.
                    return onQueryTextListener != null && onQueryTextListener.onQueryTextSubmit(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return onQueryTextListener != null && onQueryTextListener.onQueryTextChange(newText);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DMSearchView getSearchView() {
        return CurrentSearchView;
    }

    public DMBaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(DMBaseFragment currentFragment) {
        mCurrentFragment = currentFragment;
    }

    public DMToolbar getToolbar() {
        return mToolbar;
    }

    public void setToolbar(DMToolbar toolbar) {
        mToolbar = toolbar;
    }

    /**
     * Hooks with no behaviour here, for subclasses to refresh their content.
     */
    public void updateContent() {
    }
    public void updateContent(String param) {
    }

    public boolean isCanScan() {
        return isCanScan;
    }

    public void setCanScan(boolean canScan) {
        isCanScan = canScan;
    }

    public void setToolbarNavigationOnClickListener(View.OnClickListener toolbarNavigationOnClickListener) {
        mToolbarNavigationOnClickListener = toolbarNavigationOnClickListener;
    }

    public View.OnClickListener getToolbarNavigationOnClickListener() {
        return mToolbarNavigationOnClickListener;
    }

    public Toolbar.OnMenuItemClickListener getToolbarOnMenuItemClickListener() {
        return mToolbarOnMenuItemClickListener;
    }

    public void setToolbarButtonVisibility(int itemId, boolean visible){
        try {
            // This overload also invalidates the options menu so the change shows at once; it does
            // nothing if the menu has no such item.
            MenuItem item = getToolbar().getMenu().findItem(itemId);
            if(item == null)
                return;
            item.setVisible(visible);
            ActivityCompat.invalidateOptionsMenu(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isDisabledMenuToolbarButtonOnTablet() {
        return isDisabledMenuToolbarButtonOnTablet;
    }

    public FrameLayout getFrameFragment() {
        return frameFragment;
    }

    public void setFrameFragment(FrameLayout frameFragment) {
        this.frameFragment = frameFragment;
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        mAppBarLayout = appBarLayout;
    }

    public void setAppBarElevation(int value) {
        try {
            if (mAppBarLayout == null)
                return;
            // Elevation needs API 21; on older devices the call is skipped and the value is taken
            // in pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAppBarLayout.setElevation(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens WarningSaasActivity with the error as the SAAS_ERROR_STATE extra; it starts a new
     * screen each time it is called.
     */
    public void showSaasAlert(ErrorState state) {
        Intent warningSaasIntent = new Intent(this, WarningSaasActivity.class);
        warningSaasIntent.putExtra("SAAS_ERROR_STATE", state);
        startActivity(warningSaasIntent);
    }

    /**
     * Called for each value the SAAS view model emits. Any state other than SUCCESS opens the
     * warning screen, with its flag true only for ERROR_RESPONSE; the return value is true only
     * for SUCCESS.
     */
    public boolean saasLicenseIsCorrect(SaasState state) {
        ErrorState errorState = new ErrorState(state.getSaasState() == Enums.SaasStates.ERROR_RESPONSE, state.getMessage());

        if((state.getSaasState() != Enums.SaasStates.SUCCESS)) {
            showSaasAlert(errorState);
        }

        return state.getSaasState() == Enums.SaasStates.SUCCESS;
    }
}
