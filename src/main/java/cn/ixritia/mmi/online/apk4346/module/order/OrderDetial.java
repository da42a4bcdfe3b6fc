/*
 * Shows one order's details, fetched by id through GetOrderDetialTask, and offers cancelling or
 * paying depending on its state. onCreate reads the "id" extra and starts the request. modelResult
 * takes the order, binds the views in initMain and only then fills them in initValue. Cancelling
 * goes through a confirm dialog to OrderCancelTask, whose outcome arrives in cancelResult. On
 * success, a result intent with "cancel" set to true is returned before the screen closes.
 */
package cn.ixritia.mmi.online.apk4346.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.module.adapter.Order_Goods_Adapter;
import cn.ixritia.mmi.online.apk4346.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk4346.module.model.OrderModel;
import cn.ixritia.mmi.online.apk4346.module.model.Order_Goods_Model;
import cn.ixritia.mmi.online.apk4346.module.task.GetOrderDetialTask;
import cn.ixritia.mmi.online.apk4346.module.task.OrderCancelTask;
import cn.ixritia.mmi.online.apk4346.ui.activity.Pay;
import cn.ixritia.mmi.online.apk4346.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk4346.ui.dialog.SimpleCommonDialog;
import cn.ixritia.mmi.online.framework.util.StringUtil;

public class OrderDetial extends Activity {

    private TextView cancel;

    private TextView index;
    private TextView createTime;
    private TextView count;
    private TextView money;
    private TextView buyType;
    private TextView state;
    private ListView items;
    
    //配送
    private TextView pay_type;
    private TextView send_type;
    private TextView send_address;
    private TextView link;
    private TextView ps_content;
    private TextView express;// 物流状态
    private TextView expressNO;// 物流单号

    // 立即支付
    private TextView rightNowPay;

    /**
     * Set only in modelResult; the cancel, pay and item listeners read it later.
     */
    private OrderModel model;

    /**
     * Built in initValue from the order's products; the item click handler reads rows from it.
     */
    private Order_Goods_Adapter adapter;

    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_detial);
        initTitle();
        initData();
    }

    /**
     * A launching intent without "id" falls back to -1, which closes the screen without sending a
     * request.
     */
    private void initData() {
        long id = getIntent().getLongExtra("id", -1);
        if (id == -1) {
            finish();
        }
        else {
            GetOrderDetialTask task = new GetOrderDetialTask(OrderDetial.this);
            task.execute(new String[] {
                    String.valueOf(id)
            });
        }
    }

    /**
     * Must run before initValue, because these fields stay null until bound here.
     */
    private void initMain() {
        index = (TextView) findViewById(R.id.order_index);
        createTime = (TextView) findViewById(R.id.order_create_time);
        count = (TextView) findViewById(R.id.order_goods_count);
        money = (TextView) findViewById(R.id.order_total_money);
        buyType = (TextView) findViewById(R.id.order_type);
        state = (TextView) findViewById(R.id.order_state);
        cancel = (TextView) findViewById(R.id.cancel_order);
        rightNowPay = (TextView) findViewById(R.id.online_pay);
        items = (ListView) findViewById(R.id.items);
        
        //配送
        pay_type = (TextView) findViewById(R.id.pay_type);
        send_type = (TextView) findViewById(R.id.send_type);
        send_address = (TextView) findViewById(R.id.send_address);
        link = (TextView) findViewById(R.id.link);
        ps_content = (TextView) findViewById(R.id.ps_content);
        express = (TextView) findViewById(R.id.order_express);
        expressNO = (TextView) findViewById(R.id.order_expressNO);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.order_detial_title));
        back = (Button) findViewById(R.id.back_btn);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Needs model set and every view bound. State 1 shows the cancel button and state 6 shows both
     * cancel and pay; in other states both buttons keep their layout visibility.
     */
    private void initValue() {
        index.setText(getString(R.string.order_index) + model.orderIndex);
        createTime.setText("创建时间:" + model.createTime);
        count.setText(getString(R.string.order_submit_page_goods_count) + model.goodsCount);
        money.setText(getString(R.string.order_total_money) + model.totalMoney + getString(R.string.RMB));
        if (model.buyType == 1) {
            buyType.setText(getString(R.string.order_buy_type));
        }
        else if (model.buyType == 0) {
            buyType.setText(getString(R.string.order_buy_type_onLine));
        }
        String stateStr = "";
        switch (model.state) {
            case 1:
                stateStr = getString(R.string.order_state_0);
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog();
                    }
                });
                break;
            case 2:
                stateStr = getString(R.string.order_state_1);
                break;
            case 3:
                stateStr = getString(R.string.order_state_2);
                break;
            case 4:
                stateStr = getString(R.string.order_state_3);
                break;
            case 5:
                stateStr = getString(R.string.order_state_4);
                break;
            case 6:
                stateStr = "待付款";
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog();
                    }
                });
                rightNowPay.setVisibility(View.VISIBLE);
                rightNowPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pay receives the order index and order_id as a string, while cancelling
						// sends the model's id field.
						Intent intent = new Intent(OrderDetial.this, Pay.class);
						intent.putExtra("order_index", model.orderIndex);
						intent.putExtra("id", String.valueOf(model.order_id));
						startActivity(intent);
					}
				});
                break;
            case 7:
                stateStr = "已付款";
                break;
        }
        state.setText(getString(R.string.order_state) + stateStr);

        // The height fix must follow setAdapter, since it reads the adapter back from the list.
        adapter = new Order_Goods_Adapter(this, model.products);
        items.setAdapter(adapter);
        setListViewHeightBasedOnChilren(items);
        items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Order_Goods_Model model = adapter.getItem(position);
				Intent intent = new Intent(OrderDetial.this, Goods_Detial.class);
				// The row's model is converted with toGoodsModel before being passed as the
				// "model" extra.
				intent.putExtra("model", model.toGoodsModel());
				startActivity(intent);
			}
		});
        
        // 配送
        if (model.buyType == 1) {
        	pay_type.setText(getString(R.string.order_buy_type));
        }
        else if (model.buyType == 0) {
        	pay_type.setText(getString(R.string.order_buy_type_onLine));
        }
        // delivery_time 1 and 2 pick their own text; any other value, including 0, gets the third.
        if (model.delivery_time == 1) {
        	send_type.setText(getString(R.string.order_submit_page_psot_time_type_0));
        }
        else if (model.delivery_time == 2) {
        	send_type.setText(getString(R.string.order_submit_page_psot_time_type_1));
        }
        else {
        	send_type.setText(getString(R.string.order_submit_page_psot_time_type_2));
        }
        send_address.setText(model.consignee +","+ model.address);
        link.setText("联系电话:" + model.telphone +",  邮编:"+model.postcode);
        ps_content.setText(model.mark);
        
        // The tracking lines show only when StringUtil.notNullAndEmpty accepts expressNo;
        // otherwise both views are hidden.
        if (StringUtil.notNullAndEmpty(model.expressNo)) {
        	express.setText("物流状态:"+model.express);
            expressNO.setText("物流编号:"+model.expressNo);
		} else {
			express.setVisibility(View.GONE);
			expressNO.setVisibility(View.GONE);
		}
        
    }

    // 使整个ListView全部显示出来
    private void setListViewHeightBasedOnChilren(ListView listView) {
        // Sums every row's measured height, then adds one divider between each pair of rows.
        // Example: three rows of 80 px with a 2 px divider give 240 + 4 = 244.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified size specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    }

    /**
     * Only the positive button starts OrderCancelTask, with the order's id; the negative button
     * just closes the dialog.
     */
    private void showConfirmDialog() {
        final SimpleCommonDialog dialog = new SimpleCommonDialog(OrderDetial.this);
        dialog.setTitle("取消提示:");
        dialog.setMessage("确定取消该订单?");
        dialog.setPositive(getString(R.string.confirm));
        dialog.setPosListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OrderCancelTask task = new OrderCancelTask(OrderDetial.this);
                task.execute(new String[] {
                        String.valueOf(model.id)
                });
            }
        });
        dialog.setNegative(getString(R.string.cancel));
        dialog.setNegListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A result of 1 means the order was cancelled and -1 means the login has lapsed. Any other
     * value shows a generic error toast.
     */
    public void cancelResult(int result) {
        if (result == 1) {
            showToast(R.string.order_cancel_done);
            Intent data = new Intent();
            data.putExtra("cancel", true);
            // MyOrders.onActivityResult checks this "cancel" extra before moving the order into
            // tab 1.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        else if (result == -1) {
            // The login flag is cleared before the login dialog opens; the cancel request is not
            // sent again afterwards.
            AppContext.getInstance().setLogin(false);
            new ModuleLoginDialog(OrderDetial.this, R.style.DialogTheme).show();
        }
        else {
            showToast(R.string.detial_page_publish_error);
        }

    }

    /**
     * A null order replaces the whole layout with the empty page, so initMain and initValue never
     * run.
     */
    public void modelResult(OrderModel model) {
        if (model != null) {
            this.model = model;
            initMain();
            initValue();
        }
        else {// 说明没有数据
            setContentView(R.layout.no_data_page);
        }
    }

    public void showToast(int resourceId) {
        Toast.makeText(this, getString(resourceId), Toast.LENGTH_LONG).show();
    }
}
