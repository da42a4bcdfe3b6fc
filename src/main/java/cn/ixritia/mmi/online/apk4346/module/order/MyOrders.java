/*
 * Lists the signed-in user's orders in three tabs that share one ListView, loading each tab page
 * by page through GetOrderTask and taking the pages in through dataResult. onCreate loads tab 0 at
 * once, or waits for the login dialog's success callback. A tab's first request shows a centred
 * spinner; once its adapter exists, switching back to it only reattaches the list or the empty
 * page. Scrolling to the last row asks for the next page unless that tab is marked finished. An
 * order opened from tab 0 that comes back with a result intent is moved from tab 0's rows into tab
 * 1's.
 */
package cn.ixritia.mmi.online.apk4346.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk4346.module.model.OrderModel;
import cn.ixritia.mmi.online.apk4346.module.task.GetOrderTask;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialog.OnLoginSuccessListener;

import java.util.List;

/**
 * Order list screen with three tabs, indexed 0, 1 and 2, each holding its own adapter, page
 * counter and loading flag; currentType picks which one the shared list's callbacks act on.
 */
public class MyOrders extends BaseActivityFull implements OnClickListener {

    /**
     * Selected tab, 0 to 2. It indexes pageIndex and isLoading and picks the adapter in
     * getAdapter, so it must be set before initTab1 or initTab2 runs.
     */
    private int currentType = 0;

    private TextView tab0;
    private TextView tab1;
    private TextView tab2;

    /**
     * Holds exactly one child at a time: the spinner, the list or the empty page. Each swap calls
     * removeAllViews first.
     */
    private RelativeLayout mainLayout;

    /**
     * Inflated on first need and reused by every tab.
     */
    private View noDataPage;

    /**
     * Built lazily in initListView and shared by every tab; only its adapter is swapped.
     */
    private ListView listView;

    /**
     * Index of the last row on screen. It is updated on every scroll and read when scrolling
     * stops.
     */
    private int lastVisibileItem;

    /**
     * Last page requested per tab. The first request sends page 0 and nextPage increments before
     * sending, so the second request asks for page 1.
     */
    private int[] pageIndex = {0, 0, 0};
    /**
     * Becomes true for a tab once a page comes back with fewer than 20 orders or none. After that,
     * nextPage does nothing for that tab.
     */
    private boolean[] isLoading = {false, false, false};// 是否正在加载,或者以已经没有数据，不需再加载

    private OrderAdapter adapter0;
    private OrderAdapter adapter1;
    private OrderAdapter adapter2;

    /**
     * Order last opened from tab 0, which onActivityResult moves to tab 1. Clicks in the other
     * tabs leave it unchanged.
     */
    private OrderModel currentModel;

    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_orders);
        initView();
        setListener();
        if (AppContext.getInstance().isLogin()) {
            initTab0();
        } else {
            LoginDialog dialog = new LoginDialog(this, R.style.DialogTheme);
            dialog.setOnLoginSuccessListener(new OnLoginSuccessListener() {
                @Override
                public void onLoginSuccess() {
                    initTab0();
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns null for a currentType outside 0 to 2, and also for a tab whose first page has not
     * arrived yet.
     */
    private OrderAdapter getAdapter() {
        OrderAdapter adapter = null;
        switch (currentType) {
            case 0:
                adapter = adapter0;
                break;
            case 1:
                adapter = adapter1;
                break;
            case 2:
                adapter = adapter2;
                break;
        }
        return adapter;
    }

    /**
     * Only the first call builds the list and its listeners; later calls keep the existing list.
     */
    private void initListView() {
        if (listView == null) {
            listView = new ListView(MyOrders.this);
            // A cache colour hint of 0 is transparent, so the list's background shows through
            // while it scrolls.
            listView.setCacheColorHint(0);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id is the order's id field, taken from OrderAdapter.getItemId. Request
                    // code 1 brings the detail screen's result back to onActivityResult.
                    long itemId = -1;
                    if (currentType == 0) {
                        itemId = adapter0.getItemId(position);
                        currentModel = adapter0.getItem(position);// 因为只记录了已提交订单，所以始终都是对adapter0的操作
                    } else if (currentType == 1) {
                        itemId = adapter1.getItemId(position);
                    } else if (currentType == 2) {
                        itemId = adapter2.getItemId(position);
                    }
                    Intent intent = new Intent(MyOrders.this, OrderDetial.class);
                    intent.putExtra("id", itemId);
                    startActivityForResult(intent, 1);
                }
            });
            listView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    // Example: with first visible row 10 and 6 rows on screen, the last index is
                    // 15.
                    lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Paging fires only when scrolling stops with the last row showing. With 20
                    // rows loaded, last index 19 plus one equals 20, so nextPage runs.
                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                            && (lastVisibileItem + 1) == getAdapter().getCount()) {
                        nextPage();
                    }
                }
            });
        }
    }

    /**
     * When the current tab has rows this changes nothing, so the caller must already have placed
     * the list.
     */
    private void initNoData() {
        // Shows the empty page while the current tab has no orders.
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            if (noDataPage == null) {
                noDataPage = getLayoutInflater().inflate(R.layout.no_data_page, null);
            }
            // Clearing first keeps a single child; without it the empty page would stack over the
            // list or spinner.
            mainLayout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mainLayout.addView(noDataPage, params);
        }
    }

    /**
     * Makes the shared list the only, full-size child. The caller sets the adapter afterwards.
     */
    private void initPage() {
        initListView();
        mainLayout.removeAllViews();
        mainLayout.addView(listView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    /**
     * With no adapter yet, requests page 0 and shows a spinner until dataResult builds adapter0
     * and calls back here. Otherwise it shows the list, or the empty page when the tab has no
     * rows.
     */
    private void initTab0() {
        if (adapter0 == null) {
            // currentType is passed so that dataResult matches the result to this tab.
            GetOrderTask task = new GetOrderTask(MyOrders.this, currentType);
            task.execute(new String[] {
                    String.valueOf(0)
            });
            ProgressBar progressBar = new ProgressBar(MyOrders.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mainLayout.removeAllViews();
            mainLayout.addView(progressBar, params);
        } else {
            initPage();
            listView.setAdapter(adapter0);
            initNoData();
        }
    }

    /**
     * Same flow as initTab0 for tab 1; it relies on currentType already being 1.
     */
    private void initTab1() {
        if (adapter1 == null) {
            GetOrderTask task = new GetOrderTask(MyOrders.this, currentType);
            task.execute(new String[] {
                    String.valueOf(0)
            });
            ProgressBar progressBar = new ProgressBar(MyOrders.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mainLayout.removeAllViews();
            mainLayout.addView(progressBar, params);
        } else {
            initPage();
            listView.setAdapter(adapter1);
            initNoData();
        }
    }

    /**
     * Same flow as initTab0 for tab 2; it relies on currentType already being 2.
     */
    private void initTab2() {
        if (adapter2 == null) {
            GetOrderTask task = new GetOrderTask(MyOrders.this, currentType);
            task.execute(new String[] {
                    String.valueOf(0)
            });
            ProgressBar progressBar = new ProgressBar(MyOrders.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mainLayout.removeAllViews();
            mainLayout.addView(progressBar, params);
        } else {
            initPage();
            listView.setAdapter(adapter2);
            initNoData();
        }
    }

    /**
     * Tab 0 starts with the pressed background and the others with the raised one, matching
     * currentType's starting value of 0.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.my_order));
        back = (Button) findViewById(R.id.back_btn);
        tab0 = (TextView) findViewById(R.id.checking);// 审核中
        tab0.setBackgroundResource(R.drawable.type_detial_tab_down);
        tab1 = (TextView) findViewById(R.id.canceled);// 已取消
        tab1.setBackgroundResource(R.drawable.type_detial_tab_up);
        tab2 = (TextView) findViewById(R.id.done);// 已完成
        tab2.setBackgroundResource(R.drawable.type_detial_tab_up);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
    }

    /**
     * Marks the tab busy so that further idle-scroll events don't request pages until dataResult
     * sets the flag again.
     */
    private void nextPage() {
        if (!isLoading[currentType]) {
            pageIndex[currentType]++;
            GetOrderTask task = new GetOrderTask(MyOrders.this, currentType);
            task.execute(new String[] {
                    String.valueOf(pageIndex[currentType])
            });
            isLoading[currentType] = true;
        }
    }

    private void setListener() {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab0.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
    }

    /**
     * Takes one page for tab type. A non-empty page either creates that tab's adapter, shown only
     * if the tab is selected, or is appended to the existing rows.
     */
    public void dataResult(int type, List<OrderModel> data) {
        if (data != null && data.size() > 0) {
            // The branch follows the tab the request was made for, which is shown only while it is
            // still selected, so switching tabs while a request is pending keeps each tab's orders.
            if (type == 0) {
                if (adapter0 == null) {
                    adapter0 = new OrderAdapter(data);
                    if (currentType == 0) {
                        initTab0();
                    }
                }
                else {
                    adapter0.getData().addAll(data);
                    adapter0.notifyDataSetChanged();
                }
            }
            else if (type == 1) {
                if (adapter1 == null) {
                    adapter1 = new OrderAdapter(data);
                    if (currentType == 1) {
                        initTab1();
                    }
                }
                else {
                    adapter1.getData().addAll(data);
                    adapter1.notifyDataSetChanged();
                }
            }
            else {
                if (adapter2 == null) {
                    adapter2 = new OrderAdapter(data);
                    if (currentType == 2) {
                        initTab2();
                    }
                }
                else {
                    adapter2.getData().addAll(data);
                    adapter2.notifyDataSetChanged();
                }
            }

            // A full page of 20 keeps paging open. A page of 12 counts as the last, so no more
            // requests go out for that tab.
            if (data.size() < 20) {
                isLoading[type] = true;
            }
            else {
                isLoading[type] = false;
            }
        }
        else {// 说明没有数据，或者是因为到了最后一页，所以查询不到数据
            // A null or empty result ends paging for the tab. The empty page appears only if the
            // tab is on screen and has no rows.
            isLoading[type] = true;// 设置正在加载
            if (type == currentType) {
                initNoData();
            }
        }
    }

    /**
     * 从OrderDetial页面回来，需要更新ListView
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "cancel" extra defaults to true, so any non-null result intent is treated as a
        // cancellation. An order opened from tab 0 moves to tab 1 (cancelled), but only if tab 1
        // has already been loaded.
        if (data != null && data.getBooleanExtra("cancel", true) && currentModel != null && currentType == 0) {// 如果是取消
            adapter0.getData().remove(currentModel);// 因为只记录了已提交订单，所以始终都是对adapter0的操作
            adapter0.notifyDataSetChanged();
            if (adapter1 != null) {
                // adapter1 is not notified here; the added row shows up the next time tab 1 is
                // shown or refreshed.
                adapter1.getData().add(currentModel);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three tabs are reset to the raised background before the clicked one gets the
        // pressed background.
        tab0.setBackgroundResource(R.drawable.type_detial_tab_up);
        tab1.setBackgroundResource(R.drawable.type_detial_tab_up);
        tab2.setBackgroundResource(R.drawable.type_detial_tab_up);
        switch (v.getId()) {
            case R.id.checking:
                currentType = 0;
                tab0.setBackgroundResource(R.drawable.type_detial_tab_down);
                initTab0();
                break;
            case R.id.canceled:
                currentType = 1;
                tab1.setBackgroundResource(R.drawable.type_detial_tab_down);
                initTab1();
                break;
            case R.id.done:
                currentType = 2;
                tab2.setBackgroundResource(R.drawable.type_detial_tab_down);
                initTab2();
                break;
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so rows added or removed through getData
     * show after notifyDataSetChanged.
     */
    class OrderAdapter extends BaseAdapter {

        private List<OrderModel> data;

        public OrderAdapter(List<OrderModel> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public OrderModel getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are order ids, which onItemClick passes to OrderDetial as "id".
            return data.get(position).id;
        }

        /**
         * Reuses recycled rows through the ViewHold stored in the row's tag, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold hold;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyOrders.this).inflate(R.layout.my_order_info_item, null);
                hold = new ViewHold();
                hold.index = (TextView) convertView.findViewById(R.id.order_index);
                hold.count = (TextView) convertView.findViewById(R.id.order_goods_count);
                hold.money = (TextView) convertView.findViewById(R.id.order_total_money);
                hold.buyType = (TextView) convertView.findViewById(R.id.order_type);
                hold.state = (TextView) convertView.findViewById(R.id.order_state);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            OrderModel model = getItem(position);
            hold.index.setText(getString(R.string.order_index) + model.orderIndex);
            hold.count.setText(getString(R.string.order_submit_page_goods_count) + model.goodsCount);
            hold.money.setText(getString(R.string.order_total_money) + model.totalMoney + getString(R.string.RMB));
            // buyType 1 and 0 select the two labels; any other value sets no text.
            if (model.buyType == 1) {
                hold.buyType.setText(getString(R.string.order_buy_type));
            }
            else if (model.buyType == 0) {
                hold.buyType.setText(getString(R.string.order_buy_type_onLine));
            }
            String stateStr = "";
            // States 1 to 7 map to labels. Any other value leaves stateStr empty, so only the
            // prefix shows.
            switch (model.state) {
                case 1:
                    stateStr = getString(R.string.order_state_0);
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
                    break;
                case 7:
                    stateStr = "已付款";
                    break;
            }
            hold.state.setText(getString(R.string.order_state) + stateStr);
            return convertView;
        }

        public List<OrderModel> getData() {
            return data;
        }

        /**
         * Caches the five text views of one row so they are looked up once per inflated row.
         */
        class ViewHold {
            TextView index;
            TextView count;
            TextView money;
            TextView buyType;
            TextView state;
        }
    }
}
