/*
 * Lists the user's addresses from the server and lets the user add one from five text fields. A
 * tap either returns the address to the caller, when launched with type 1, or makes it the
 * default. Every request goes through call, which wraps one ShopTask. A successful add or default
 * request triggers a fresh list request. Each list response replaces the adapter contents and
 * stores any address flagged default locally. An expired session opens a login dialog whose
 * success reloads the list.
 */
package cn.ixritia.mmi.online.apk4346.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk4346.model.AddressModel;
import cn.ixritia.mmi.online.apk4346.module.task.ShopTask;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialogFull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收货地址: 服务器上的地址列表, 添加地址(各项都要填); 点一个地址设为默认, 或在选择模式(type 1)下把它
 * 作为 address_model 返回
 */
public class MyAddressActivity extends BaseActivityFull {

	/**
	 * FIELDS and NAMES are parallel arrays: index i pairs a view id with its form name, so both
	 * must keep the same length and order.
	 */
	private static final int[] FIELDS = { R.id.linker, R.id.phone, R.id.area, R.id.address, R.id.postcode };
	private static final String[] NAMES = { "linker", "phone", "area", "address", "postcode" };

	private ArrayAdapter<AddressModel> adapter;
	/**
	 * True only when the intent's type extra is 1. It decides whether a tap returns the address or
	 * sets it as default.
	 */
	private boolean pick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_address);
		pick = getIntent().getIntExtra("type", 0) == 1;
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.shop_my_address));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<AddressModel>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView t = (TextView) super.getView(position, convertView, parent);
				AddressModel a = getItem(position);
				t.setTextColor(0xFF222222);
				// Each row shows an optional default marker, then contact, area and address, and
				// on a second line the phone and postcode.
				t.setText((a.is_default == 1 ? getString(R.string.shop_default_mark) : "") + a.linker + "," + a.area + ","
						+ a.address + "\n" + getString(R.string.tel) + a.phone + "," + getString(R.string.post_num) + a.postcode);
				return t;
			}
		};
		ListView list = (ListView) findViewById(R.id.address_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressModel a = adapter.getItem(position);
				if (pick) {
					// putExtra needs AddressModel to be Parcelable or Serializable for this call
					// to compile.
					setResult(RESULT_OK, new Intent().putExtra("address_model", a));
					finish();
				} else {
					// A successful default request carries no list, so call reloads the list
					// afterwards.
					call("/address/default.view", "id", String.valueOf(a.id));
				}
			}
		});
		findViewById(R.id.add_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});
		// Initial list load when the page opens.
		call("/address/list.view");
	}

	private void add() {
		// The form is the path followed by name/value pairs, so 1 + 2 × 5 = 11 slots, from
		// form[1]="linker" up to form[10], the postcode value.
		String[] form = new String[1 + 2 * FIELDS.length];
		form[0] = "/address/add.view";
		for (int i = 0; i < FIELDS.length; i++) {
			String v = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
			// Stops at the first empty field, shows a toast and sends nothing. Values are trimmed,
			// so whitespace-only input counts as empty.
			if (v.length() == 0) {
				Toast.makeText(this, getString(R.string.shop_address_empty), Toast.LENGTH_LONG).show();
				return;
			}
			form[1 + 2 * i] = NAMES[i];
			form[2 + 2 * i] = v;
		}
		call(form);
	}

	/** 一次地址请求; 成功后(添加、设默认时再读一次)显示列表, 服务器的默认地址存为本机默认地址 */
	private void call(final String... form) {
		new ShopTask() {
			@Override
			protected String[] request(String... args) {
				// Returns the form captured from the enclosing call, ignoring execution arguments.
				return form;
			}

			@Override
			protected void onResult(JSONObject result) {
				int code = code(result);
				if (code == -1) {
					Toast.makeText(MyAddressActivity.this, getString(R.string.relogin), Toast.LENGTH_LONG).show();
					LoginDialogFull login = new LoginDialogFull(MyAddressActivity.this, R.style.DialogTheme);
					// After login only the list reloads; a failed add or default request must be
					// repeated by the user.
					login.setOnLoginSuccessListener(new LoginDialog.OnLoginSuccessListener() {
						@Override
						public void onLoginSuccess() {
							call("/address/list.view");
						}
					});
					login.show();
				} else if (code != 1) {
					Toast.makeText(MyAddressActivity.this, result == null ? getString(R.string.net_error)
							: result.optString("msg"), Toast.LENGTH_LONG).show();
				} else if (result.has("list")) {
					// Any success response carrying a list key is treated as a list response,
					// whatever path was called.
					showList(result.optJSONArray("list"));
				} else {
					// Otherwise the request was an add or a default change. The default case shows
					// a toast and the add case clears the inputs, then both reload the list.
					if (form[0].equals("/address/default.view")) {
						Toast.makeText(MyAddressActivity.this, getString(R.string.shop_address_default), Toast.LENGTH_SHORT).show();
					} else {
						for (int id : FIELDS) {
							((EditText) findViewById(id)).setText("");
						}
					}
					call("/address/list.view");
				}
			}
		}.execute();
	}

	private void showList(JSONArray list) {
		// Clearing first makes each list response replace the rows instead of appending to them.
		adapter.clear();
		for (int i = 0; list != null && i < list.length(); i++) {
			AddressModel a = new AddressModel(list.optJSONObject(i));
			adapter.add(a);
			// Every entry flagged default is passed to storeDefaultAddress in list order.
			if (a.is_default == 1) {
				PropertyManager.getInstance().storeDefaultAddress(a);
			}
		}
	}
}
