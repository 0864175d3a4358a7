/*
 * Shows users in a spinner by UserName. The closed view and every drop-down row come from one
 * shared method, so both look the same. A row is inflated from spinner_user_item only when the
 * spinner offers no view to reuse.
 */
package com.galnodex.datamobile.common.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.obj.User;

import java.util.ArrayList;

/**
 * Spinner of the login screen: both the closed view and the drop-down show User.UserName.
 */
public class UsersAdapter extends ArrayAdapter<User> {

    public UsersAdapter(Context context, ArrayList<User> users) {
        super(context, R.layout.spinner_user_item, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getUserView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getUserView(position, convertView, parent);
    }

    private View getUserView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new one is inflated with attachToRoot false,
        // because the spinner adds the row to its parent itself.
        View rowView = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.spinner_user_item, parent, false);
        TextView tv = rowView.findViewById(R.id.tvUsersAdapterName);
        User user = getItem(position);
        // A null item shows an empty name instead of failing.
        tv.setText(user != null ? user.UserName : "");
        return rowView;
    }
}
