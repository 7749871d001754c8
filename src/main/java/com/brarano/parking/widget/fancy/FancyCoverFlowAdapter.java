/*
 * Routes BaseAdapter's getView to getCoverFlowItem and passes the recycled view on as
 * reusableView, so subclasses supply cover-flow items without overriding getView.
 */
package com.brarano.parking.widget.fancy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for FancyCoverFlow: subclasses build their items in getCoverFlowItem.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
