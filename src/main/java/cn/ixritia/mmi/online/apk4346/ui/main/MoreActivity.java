package cn.ixritia.mmi.online.apk4346.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.base.BaseActivity;
import cn.ixritia.mmi.online.apk4346.module.order.MyOrders;
import cn.ixritia.mmi.online.apk4346.ui.activity.MyAddressActivity;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialog;

/**
 * 主要功能:"更多"页面 (TabMore 中): 登录 (登录后隐藏), 在线客服, 新消息通知开关, 退出登录
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private View loginRow;
	private View logoutRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more);
		((TextView) findViewById(R.id.title)).setText(model.name);
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		loginRow = findViewById(R.id.more_login);
		logoutRow = findViewById(R.id.more_logout);
		loginRow.setOnClickListener(this);
		logoutRow.setOnClickListener(this);
		findViewById(R.id.more_cs).setOnClickListener(this);
		findViewById(R.id.more_my_orders).setOnClickListener(this);
		findViewById(R.id.more_my_address).setOnClickListener(this);
		CheckBox notify = (CheckBox) findViewById(R.id.more_msg_notify);
		notify.setChecked(PropertyManager.getInstance().showMsgNotification());
		notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PropertyManager.getInstance().saveShowMsgNotification(isChecked);
			}
		});
		showLoginOption(!AppContext.getInstance().isLogin());
	}

	/** true: 显示"登录"; false: 显示"退出登录" */
	public void showLoginOption(boolean show) {
		loginRow.setVisibility(show ? View.VISIBLE : View.GONE);
		logoutRow.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_login:
			new LoginDialog(getParent() != null ? getParent() : this, R.style.DialogTheme).show();
			break;
		case R.id.more_my_orders:
			startActivity(new Intent(this, MyOrders.class));
			break;
		case R.id.more_my_address:
			startActivity(new Intent(this, MyAddressActivity.class));
			break;
		case R.id.more_cs:
			AppContext.getInstance().startCs();
			break;
		case R.id.more_logout:
			AppContext.getInstance().setLogin(false);
			PropertyManager.getInstance().removeAutoLogin();
			PropertyManager.getInstance().removeSessionID();
			showLoginOption(true);
			break;
		}
	}
}
