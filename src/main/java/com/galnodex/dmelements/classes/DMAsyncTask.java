/*
 * Base AsyncTask that can show a DMWaitDialog while it runs. Call showWaitProgressDialog before
 * execution so that onPreExecute shows the dialog through the activity's fragment manager.
 * onPostExecute dismisses it again. The dialog's positive button first calls the optional listener
 * and then cancels the task through getLoader(). That path needs the task to have been started
 * with DMAsyncLoader.startTask, which sets the loader.
 */
package com.galnodex.dmelements.classes;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.galnodex.dmelements.dialogs.DMWaitDialog;

public class DMAsyncTask<Result> extends AsyncTask<Object, Object,  Result>  {

    /**
     * Used only to host the wait dialog, so it is needed only when showWaitProgressDialog was
     * called.
     */
    public FragmentActivity mCurrentActivity;

    boolean mShowWaitProgressDialog = false;
    DMWaitDialog mDialog;
    DMAsyncLoader mLoader;
    String mDialogTag;
    DialogInterface.OnClickListener mDialogListener;

    public DMAsyncTask(){
    }

    public DMAsyncTask(FragmentActivity currentActivity){
        mCurrentActivity = currentActivity;
    }

    /**
     * Does no work and returns null; subclasses override this.
     */
    @Override
    protected Result doInBackground(Object... params) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(mShowWaitProgressDialog){
            // Needs mCurrentActivity, which only the activity constructor sets.
            mDialog.show(mCurrentActivity.getSupportFragmentManager(), mDialogTag);
        }

    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A cancelled task gets onCancelled instead of onPostExecute, so this dismissal does not
        // happen on cancel.
        hideDialog();
    }

    public void hideDialog(){
        try{
            // Any exception thrown while dismissing is printed and swallowed, so it never reaches
            // the caller.
            if (mShowWaitProgressDialog) {
                mDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * publishProgress is protected, so this exposes it; the values are delivered to
     * onProgressUpdate on the UI thread.
     */
    public void showProgress(Object... values) {
        super.publishProgress(values);
    }

    public void setLoader(DMAsyncLoader loader){
        mLoader = loader;
    }

    public DMAsyncLoader getLoader(){
        return mLoader;
    }

    public void showWaitProgressDialog(DMWaitDialog progressDialog, String dialogTag){
        mShowWaitProgressDialog = true;
        mDialog = progressDialog;
        mDialogTag = dialogTag;

        // The listener reads mDialogListener at click time, so setWaitDialogClickListener may be
        // called before or after this method.
        mDialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // вызываем свой клик листенер
                if(mDialogListener != null){
                    mDialogListener.onClick(dialog, which);
                }

                // останавливаем задачу.
                getLoader().breakTask();

            }
        });

    }

    /**
     * As above; cancelable says whether the dialog may also be closed with Back / outside taps.
     */
    public void showWaitProgressDialog(DMWaitDialog progressDialog, String dialogTag, boolean cancelable){
        showWaitProgressDialog(progressDialog, dialogTag);
        progressDialog.setCancelable(cancelable);
    }

    public DMWaitDialog getWaitDialog() {
        return mDialog;
    }

    public DialogInterface.OnClickListener getWaitDialogListener() {
        return mDialogListener;
    }

    public void setWaitDialogClickListener(DialogInterface.OnClickListener onClickListener) {
        mDialogListener = onClickListener;
    }
}
