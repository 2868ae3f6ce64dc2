/*
 * Alert dialog with four text fields for a family member's name, age, work and relation, filled in
 * from the given SchoolRollInfo.FamilyRelationShip when one is passed. The dialog sets no buttons
 * itself. The getters expose the fields, so a caller can read what the user typed.
 */
package com.example.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.base.SchoolRollInfo;
import com.example.weijiaxiao.R;

public class ModifyRelationShipAlertDialog extends AlertDialog{
	
	private EditText nameEt,ageEt,workPositionEt,relationShipEt;

	public ModifyRelationShipAlertDialog(Context context) {
		// Delegates with a null relationship, so all four fields start empty.
		this(context,null);
	}

	public EditText getNameEt() {
		return nameEt;
	}

	public void setNameEt(EditText nameEt) {
		this.nameEt = nameEt;
	}

	public EditText getAgeEt() {
		return ageEt;
	}

	public void setAgeEt(EditText ageEt) {
		this.ageEt = ageEt;
	}

	public EditText getWorkPositionEt() {
		return workPositionEt;
	}

	public void setWorkPositionEt(EditText workPositionEt) {
		this.workPositionEt = workPositionEt;
	}

	public EditText getRelationShipEt() {
		return relationShipEt;
	}

	public void setRelationShipEt(EditText relationShipEt) {
		this.relationShipEt = relationShipEt;
	}

	public ModifyRelationShipAlertDialog(Context context,SchoolRollInfo.FamilyRelationShip ship) {
		super(context);
		View  v =LayoutInflater.from(context).inflate(R.layout.school_roll_modif, null);
		nameEt=(EditText) v.findViewById(R.id.name_et);
		ageEt=(EditText) v.findViewById(R.id.age_et);
		workPositionEt=(EditText) v.findViewById(R.id.work_position_et);
		relationShipEt=(EditText) v.findViewById(R.id.relation_ship_et);
		if(ship!=null){
			nameEt.setText(ship.getName());
			ageEt.setText(ship.getAge());
			workPositionEt.setText(ship.getWork());
			relationShipEt.setText(ship.getRaletion());
		}
		
		// The inflated layout becomes the dialog body, shown under a fixed title.
		setView(v);
		setTitle("家庭成员信息");
	}

}
