/*
 * Errand home screen. It shows the current road from Global and sends the user on to SongActivity
 * for a new errand or to RunOrderActivity for the errand orders. Both buttons share this fragment
 * as their click listener.
 */
package com.brivevel.waimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.RunOrderActivity;
import com.brivevel.waimai.activity.SongActivity;
import com.brivevel.waimai.utils.Global;

/**
 * The errand home: where the user is, and the ways into an errand ("帮我送") and the errand list.
 */
public class RunFragment extends Fragment implements View.OnClickListener {
    private TextView mLocationTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run, container, false);
        mLocationTv = (TextView) view.findViewById(R.id.run_location);
        view.findViewById(R.id.run_song).setOnClickListener(this);
        view.findViewById(R.id.run_orders).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The road is read again every time the fragment resumes, so a location chosen on another
        // screen shows on return. A null road shows as empty text.
        mLocationTv.setText(Global.road);
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.run_song:
                startActivity(new Intent(getActivity(), SongActivity.class));
                break;
            case R.id.run_orders:
                startActivity(new Intent(getActivity(), RunOrderActivity.class));
                break;
        }
    }
}
