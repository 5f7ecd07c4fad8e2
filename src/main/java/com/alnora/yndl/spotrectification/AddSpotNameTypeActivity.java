package com.alnora.yndl.spotrectification;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnora.yndl.BaseFragmentActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.ForJson.Spotindex;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Add-new-spot wizard, step 1/4: the name and the type of the new spot (DefinitionAdv.spNew),
 * then AddSpotLocationRangeActivity.
 */
public class AddSpotNameTypeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText et_spot_name;
    private Spinner sp_spot_type;
    private Button btn_back, btn_next;
    private final List<Spotindex> typeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_name_type);
        setTitle(getString(R.string.txt_poi_add) + "(1/4)");
        if (DefinitionAdv.spNew == null) {
            DefinitionAdv.createSpNew(null);
        }
        et_spot_name = (EditText) findViewById(R.id.et_spot_name);
        sp_spot_type = (Spinner) findViewById(R.id.sp_spot_type);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        String name = DefinitionAdv.spNew.getName();
        if (name != null) {
            et_spot_name.setText(name);
        }

        typeList.addAll(GlobalParam.getDisplaySpotindex());
        List<String> names = new ArrayList<>();
        int selection = 0;
        for (int i = 0; i < typeList.size(); i++) {
            names.add(typeList.get(i).getName());
            if (typeList.get(i).getId() == DefinitionAdv.spNew.getType()) {
                selection = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_spot_type.setAdapter(adapter);
        if (names.size() > 0) {
            sp_spot_type.setSelection(selection);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            String name = et_spot_name.getText().toString().trim();
            if (name.equals("")) {
                Toast.makeText(this, R.string.txt_add_spot_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            DefinitionAdv.spNew.setName(name);
            int position = sp_spot_type.getSelectedItemPosition();
            if (position >= 0 && position < typeList.size()) {
                DefinitionAdv.spNew.setType(typeList.get(position).getId());
            }
            startActivity(new Intent(this, AddSpotLocationRangeActivity.class));
            finish();
        } else if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
