/*
 * Fills one row per family member with relationship, name, age and work position. Each of the four
 * text views is also tagged with its row position, and the tag is refreshed on every bind.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.base.SchoolRollInfo.FamilyRelationShip;
import com.example.weijiaxiao.R;

import java.util.List;

/**
 * 
 * 学籍信息中的家庭关系
 */
public class SchoolRoolRelationShipAdapter extends ArrayAdapter<FamilyRelationShip>
{
	/**
	 * Row layout to inflate; it must contain the four field ids read in getView.
	 */
	private int               mResource;
	private List<FamilyRelationShip> list;
	private LayoutInflater    inflater;

	public SchoolRoolRelationShipAdapter(Context context,
			int textViewResourceId, List<FamilyRelationShip> objects)
	{
		super(context, textViewResourceId, objects);
		list = objects;
		mResource = textViewResourceId;
		inflater = LayoutInflater.from(context);
		
	}

	class Holder
	{
		TextView relationshipEt;
		TextView nameEt;
		TextView AgeEt;
		TextView workPositionEt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = inflater.inflate(mResource, null);
			holder.relationshipEt = (TextView) convertView
					.findViewById(R.id.relation_ship_et);
			holder.nameEt = (TextView) convertView.findViewById(R.id.name_et);
			holder.AgeEt = (TextView) convertView.findViewById(R.id.age_et);
			holder.workPositionEt = (TextView) convertView
					.findViewById(R.id.work_position_et);
			convertView.setTag(holder);
		}
		// Read from the tag because a recycled row keeps the Holder it was given when it was
		// inflated.
		holder = (Holder) convertView.getTag();
		FamilyRelationShip s = list.get(position);
		holder.relationshipEt.setText(s.getRaletion());
		// The tags are set again on every bind, so a recycled view reports its current row, not
		// the one it showed before.
		holder.relationshipEt.setTag(position);
		holder.nameEt.setText(s.getName());
		holder.nameEt.setTag(position);
		holder.AgeEt.setText(s.getAge());
		holder.AgeEt.setTag(position);
		holder.workPositionEt.setText(s.getWork());
		holder.workPositionEt.setTag(position);
		return convertView;
	}

}
