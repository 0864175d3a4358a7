/*
 * Shows a floating scanner button as a movable square popup over a root view, remembering its
 * position for each screen orientation in DMSettings. In camera modes a tap opens one of two
 * camera scanner screens and a long click enters edit mode. In INTERNAL_SCANNER mode, touches
 * start and stop the activity's scanner, and holding the button enters edit mode after a delay. In
 * edit mode, dragging moves the popup and writes the new coordinates to DMSettings; lifting the
 * finger leaves edit mode and saves the settings. newInstance wires the button through setFab, and
 * setEditMode and the listeners assume it is set.
 */
package com.galnodex.datamobile.common.elements;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.CameraClass;

public class DMButtonCameraScanner extends PopupWindow implements Parcelable, View.OnTouchListener {
    // Активность
    private DMBaseFragmentActivity mActivity;
    // Родительский вью, относительно которого позиционируем кнопку
    private View mRootView;
    /**
     * Two separate handlers, so that clearing pending shows in setVisible does not also cancel a
     * pending edit-mode switch, and the reverse.
     */
    private Handler mEditModeHandler = new Handler();
    private Handler mShowHandler = new Handler();
    private Runnable mRunnableEditModeChanger = new Runnable() {
        @Override
        public void run() {
            setEditMode(true);
        }
    };
    public static final Creator<DMButtonCameraScanner> CREATOR = new Creator<DMButtonCameraScanner>() {
        @Override
        public DMButtonCameraScanner createFromParcel(Parcel in) {
            return new DMButtonCameraScanner(in);
        }

        @Override
        public DMButtonCameraScanner[] newArray(int size) {
            return new DMButtonCameraScanner[size];
        }
    };

    private DMFABScanner mFab;
    // стартовые левая и верхняя координаты
    private int posX, posY;
    // текущие левая и верхняя координаты
    private int mCurrentX, mCurrentY;
    // Режим редактирования
    private boolean isEditMode;
    private boolean isScanning;

    public DMButtonCameraScanner(View parent, DMBaseFragmentActivity activity, int size) {
        // Popup width and height both equal size, in pixels.
        super(size, size);
        mRootView = parent;
        mActivity = activity;
        setTouchable(true);
    }

    public static DMButtonCameraScanner newInstance(View parent, DMBaseFragmentActivity mDmBaseFragmentActivity) {
        try {
            DMFABScanner fabScanner = DMFABScanner.newInstanse(mDmBaseFragmentActivity);

            // 56 dp in pixels. For example, density 2.0 gives a 112 px square.
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, mDmBaseFragmentActivity.getResources().getDisplayMetrics());

            DMButtonCameraScanner result = new DMButtonCameraScanner(parent, mDmBaseFragmentActivity, sizeInPixels);
            result.setFab(fabScanner);
            result.setContentView(fabScanner);
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns null on any failure, so callers must check the result.
        return null;
    }

    public void setVisible(boolean isVisible) {
        try {
            // Loads the saved position for the current orientation; 0,0 means no position has been
            // saved.
            int orientation = UtilsNew.Companion.getInstance().getOrientation(mActivity);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCurrentX = DMSettings.SoftScannerButtonPosXPortrait;
                mCurrentY = DMSettings.SoftScannerButtonPosYPortrait;
            } else {
                mCurrentX = DMSettings.SoftScannerButtonPosXLandscape;
                mCurrentY = DMSettings.SoftScannerButtonPosYLandscape;
            }

            if (isVisible) {
                if (!isShowing()) {
                    // Показ с задержкой, чтобы размеры родительского вью были уже известны
                    mShowHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // With no saved position, the button is centred horizontally and
                                // sits 60 px above the bottom: for a 1080x1920 root and a 112 px
                                // popup, x = 540 - 56 = 484 and y = 1920 - 172 = 1748.
                                if (mCurrentX == 0 & mCurrentY == 0) {
                                    mCurrentX = (mRootView.getWidth() / 2) - (getWidth() / 2);
                                    mCurrentY = mRootView.getHeight() - (getHeight() + 60);
                                } else {
                                    // A saved position outside the root is pulled back: x goes to
                                    // mid-width (for a root 1080 wide, a saved x of 1200 becomes
                                    // 540) and y goes to 50 px above the bottom.
                                    if (mCurrentX >= mRootView.getWidth()) {
                                        mCurrentX = mRootView.getWidth() / 2;
                                    }
                                    if (mCurrentY >= mRootView.getHeight()) {
                                        mCurrentY = mRootView.getHeight() - 50;
                                    }
                                }
                                // Gravity 0 means no gravity, so x and y are offsets from the
                                // top-left of the root's window.
                                showAtLocation(mRootView, 0, mCurrentX, mCurrentY);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 200);
                }
            } else {
                // Drops a show still waiting on its 200 ms delay, so a quick show then hide cannot
                // pop the button up later.
                mShowHandler.removeCallbacksAndMessages(null);
                if (isShowing()) {
                    dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In camera mode, a device with no camera gets an error instead of a scanner screen.
            if (DMSettings.UseSoftScannerButton
                    && DMSettings.SoftScannerButtonMode == Enums.DMSoftScannerButtonMode.CAMERA
                    && Camera.getNumberOfCameras() == 0) {
                AlertInstruments.Companion.getInstance().showError("На данном устройстве нет камеры", "");
                return;
            }

            // Taps do nothing in edit mode or in INTERNAL_SCANNER mode; TypeCameraView values
            // other than 0 and 1 also open nothing.
            if (!isEditMode() && DMSettings.SoftScannerButtonMode != Enums.DMSoftScannerButtonMode.INTERNAL_SCANNER) {
                if (DMSettings.TypeCameraView == 0) {
                    DMCameraScanner.open(mActivity);
                } else if (DMSettings.TypeCameraView == 1){
                    CameraClass.open(mActivity);
                }
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Scanning starts on the first DOWN or MOVE and stops on UP or CANCEL. isScanning keeps startScan
        // from repeating on every MOVE.
        if (DMSettings.SoftScannerButtonMode == Enums.DMSoftScannerButtonMode.INTERNAL_SCANNER) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!isScanning) {
                    isScanning = true;
                    mActivity.startScan();
                }
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isScanning) {
                isScanning = false;
                mActivity.stopScan();
            }
        }

        // Holding the button enters edit mode after 5 s in INTERNAL_SCANNER mode or 2 s otherwise,
        // and lifting earlier cancels it; the timer is needed because this listener returns true,
        // which keeps the view's own click and long-click handling from running.
        if (!isEditMode()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mEditModeHandler.postDelayed(mRunnableEditModeChanger, (DMSettings.SoftScannerButtonMode == Enums.DMSoftScannerButtonMode.INTERNAL_SCANNER ? 5000 : 2000));
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mEditModeHandler.removeCallbacks(mRunnableEditModeChanger);
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                // Touch down and touch up record the raw screen position in posX and posY; touch
                // up then leaves edit mode, which saves the settings, and resets both to 0.
                posX = (int) event.getRawX();
                posY = (int) event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setEditMode(false);
                    posX = 0; posY = 0;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // A raw 0,0 is skipped because setVisible reads 0,0 as no saved position.
                if (x == 0 && y == 0) return true;
                mCurrentX = x; mCurrentY = y;
                int orientation = UtilsNew.Companion.getInstance().getOrientation(mActivity);
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DMSettings.SoftScannerButtonPosXPortrait = x;
                    DMSettings.SoftScannerButtonPosYPortrait = y;
                } else {
                    DMSettings.SoftScannerButtonPosXLandscape = x;
                    DMSettings.SoftScannerButtonPosYLandscape = y;
                }
                // Width and height of -1 keep the popup's current size while moving it to the
                // finger's raw screen position.
                update(mCurrentX, mCurrentY, -1, -1);
            }
        }

        return true;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        // Leaving edit mode clears the scan flag, restores tap handling and persists the position;
        // INTERNAL_SCANNER mode keeps this touch listener because it drives scanning.
        if (!editMode) {
            isScanning = false;
            getFab().setOnClickListener(mButtonClickListener);
            if (DMSettings.SoftScannerButtonMode != Enums.DMSoftScannerButtonMode.INTERNAL_SCANNER) {
                getFab().setOnTouchListener(null);
            }
            DMSettings.saveDMSettings();
        } else {
            // Entering edit mode disables taps and routes every touch here for dragging, with
            // doVibro(200) as feedback.
            getFab().setOnClickListener(null);
            getFab().setOnTouchListener(this);
            UtilsNew.Companion.getInstance().doVibro(200);
        }
        getFab().refreshDrawableState();
        getFab().requestFocusFromTouch();
        isEditMode = editMode;
    }

    public DMFABScanner getFab() {
        return mFab;
    }

    public void setFab(DMFABScanner fab) {
        mFab = fab;
        initFab();
    }

    public void initFab() {
        DMFABScanner fab = getFab();
        // Nothing is wired until a button is set.
        if (fab == null) return;

        fab.setOnClickListener(mButtonClickListener);
        // INTERNAL_SCANNER mode needs the touch listener for scanning and uses the hold timer in
        // onTouch to enter edit mode; other modes use a long click instead and leave touches to
        // the view.
        if (DMSettings.SoftScannerButtonMode == Enums.DMSoftScannerButtonMode.INTERNAL_SCANNER) {
            getFab().setOnTouchListener(this);
            getFab().setOnLongClickListener(null);
        } else {
            getFab().setOnTouchListener(null);
            getFab().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setEditMode(true);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Restores only the six fields that writeToParcel writes, read in the same order; the root
     * view, the activity and the button are not restored and stay null.
     */
    private DMButtonCameraScanner(Parcel in) {
        mCurrentX = in.readInt();
        mCurrentY = in.readInt();
        isEditMode = in.readByte() != 0;
        posX = in.readInt();
        posY = in.readInt();
        isScanning = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCurrentX);
        dest.writeInt(mCurrentY);
        dest.writeByte((byte) (isEditMode ? 1 : 0));
        dest.writeInt(posX);
        dest.writeInt(posY);
        dest.writeByte((byte) (isScanning ? 1 : 0));
    }
}
