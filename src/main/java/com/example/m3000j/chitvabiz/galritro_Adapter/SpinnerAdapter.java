/*
 * Adapts a list of Province objects for a spinner, inflating R.layout.my_spinner for both the
 * closed view and each dropdown row and showing the item's name. A ChildHolder is stored as each
 * new view's tag, so a recycled view skips the findViewById lookups. Dropdown rows hide the icon
 * view, while the closed view leaves it as the layout sets it.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Model.Province;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<Province> {

    private LayoutInflater inflater;
    /**
     * Rows read names from this list by index, so it must hold at least position + 1 entries when
     * a row is bound.
     */
    private ArrayList<Province> objects;

    public SpinnerAdapter(Context context, int resource, ArrayList<Province> objects) {
        super(context, resource, objects);
        this.objects = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The holder made here is only used for a newly inflated view; a recycled convertView
        // brings its own holder from its tag.
        @SuppressLint("ViewHolder") ChildHolder holder = new ChildHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_spinner, null);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (TextView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled dropdown row also has its icon hidden.
        holder.icon.setVisibility(View.GONE);
        holder.text.setText(objects.get(position).name);

        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    View getCustomView(final int position, View convertView, ViewGroup parent) {
        @SuppressLint("ViewHolder") ChildHolder holder = new ChildHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_spinner, null);

            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (TextView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        holder.text.setText(objects.get(position).name);

        return convertView;
    }

    private class ChildHolder {
        LinearLayout linearLayout;
        TextView text;
        TextView icon;
    }
}
