/*
 * Shows the company name and address as plain text on a titled page, with a back button that
 * closes it.
 */
package cn.ixritia.mmi.online.apk4346.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.base.BaseActivity;
import cn.ixritia.mmi.online.apk4346.model.CompanyInfoModel;

/**
 * 主要功能:公司地址 ("baseModel" 为 CompanyInfoModel)。此处没有地图服务, 在地图位置显示公司名称和地址
 */
public class MyMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_map);
		// model comes from BaseActivity and is cast directly, so it must hold a CompanyInfoModel
		// or a ClassCastException is thrown.
		CompanyInfoModel company = (CompanyInfoModel) model;
		((TextView) findViewById(R.id.title)).setText(R.string.company_address);
		((TextView) findViewById(R.id.map_company_name)).setText(company.company_name);
		((TextView) findViewById(R.id.map_company_address)).setText(company.company_address);
		View back = findViewById(R.id.btn_left);
		// The left title button is made visible and wired here to act as back.
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
