/*
 * Shows the user's shopping cart as a list, reloading it on every resume and letting the user
 * change quantities, delete items and go on to order them. initDataResult and deleteResult are
 * public entry points that take the outcome of a load or a delete; the tasks started here are
 * given this activity. Each load builds a new ListAdapter, which keeps a map from cart id to
 * quantity. The edit buttons, the quantity field, digitalValue's totals and toOrder all read or
 * write that map. The right button toggles isEdit, which getView reads to show or hide each row's
 * edit controls.
 */
package cn.ixritia.mmi.online.apk4346.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.base.BaseActivity;
import cn.ixritia.mmi.online.apk4346.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk4346.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk4346.module.order.SubmitMoreOrder;
import cn.ixritia.mmi.online.apk4346.module.task.DeleteShoppingCarTask;
import cn.ixritia.mmi.online.apk4346.module.task.ShoppingCartTask;
import cn.ixritia.mmi.online.apk4346.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk4346.ui.dialog.SimpleCommonDialog;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.util.DoubleUtil;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShoppingCartActivity extends BaseActivity {

    private Button btnLeft;
    private Button btnRight;

    /**
     * Rebuilt from zero by digitalValue each time it runs, from the adapter's quantity map rather
     * than from the models' own counts.
     */
    private Double totalMoney;// 商品总价
    /**
     * Holds the sum of all item quantities, not the number of distinct items; see digitalValue.
     */
    private int goodsTypeCount;// 商品总数


    private ListView listView;
    private View noResult;// 没有结果数据时显示的view
    /**
     * The list from the last non-empty load. The adapter reads this field directly, so remove and
     * toOrder change the same list the rows are drawn from.
     */
    private ArrayList<ShoppingCarModel> data;
    private ListAdapter adapter;
    private RelativeLayout bottom;
    private TextView totalMoneyText;
    private TextView goodsTypeCountText;
    private Button toOrder;
    /**
     * Read by getView on every bind, so changing it takes effect only after notifyDataSetChanged.
     */
    private boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_result_shopping_cart);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so returning from the detail or order screen replaces the
        // adapter and any quantity edits held only in its map are dropped.
        initData();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        // The inherited model, when set, supplies the title; otherwise the cart's title string is
        // used.
        title.setText(model != null ? model.name : getString(R.string.title_shopping_cart));

        btnLeft = (Button) findViewById(R.id.btn_left);
        btnRight = (Button) findViewById(R.id.btn_right);

        btnRight.setVisibility(View.VISIBLE);
        initRightBtn();

        bottom = (RelativeLayout) findViewById(R.id.bottom_layout);
        goodsTypeCountText = (TextView)bottom.findViewById(R.id.total_goods_type_count);
        totalMoneyText = (TextView)bottom.findViewById(R.id.total_money);
        toOrder = (Button) bottom.findViewById(R.id.to_order);

        toOrder.setBackgroundDrawable(SelectorUtil.newSelector(this, R.drawable.shopping_car_to_order_up,
                R.drawable.shopping_car_to_order_down, -1, -1));

        listView = (ListView) findViewById(R.id.listView1);
        noResult = findViewById(R.id.no_content);

        setListener();
    }

    private void initRightBtn(){
        // Contact.style picks a text button (0) or an image selector (1); -1 ends the process, and
        // any other value leaves the button as laid out.
        switch (Contact.style){
            case -1:
                System.exit(-1);
                break;
            case 0:
                btnRight.setText(getString(R.string.shopping_car_edit));
                break;
            case 1:
                int up_id = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_up");
                int down_id = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_down");
                btnRight.setBackgroundDrawable(SelectorUtil.newSelector(this, up_id, down_id, -1, -1));
                break;
        }
    }

    private void setListener() {
        if (showBackBtn == View.VISIBLE) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSoftKeyboard();
                    // Back goes through the tab's backProgress, not finish, so navigation stays
                    // inside the tab's own stack.
                    AppContext.getInstance().getTab(TAB_INDEX).backProgress();
                }
            });
        } else {
            btnLeft.setVisibility(View.GONE);
        }
        toOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toOrder();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the mode flips first, then totals are recomputed from the map,
                // which is where edits made in edit mode reach the bottom bar, and then the rows
                // are redrawn with or without their edit controls.
                setRightBtn();
                digitalValue();
                if(adapter != null && adapter.getCount() > 0){
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View itemView, int position,long id) {
                ShoppingCarModel m = adapter.getItem(position);
                Intent intent = new Intent(ShoppingCartActivity.this, Goods_Detial.class);
                // Only the product of the cart entry is passed on, under the key "model".
                intent.putExtra("model", m.prodcut);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                ShoppingCarModel m = adapter.getItem(position);
                showDeleteDialog(m);
                // Consumed, so the item click does not also open the goods.
                return true;
            }
        });
    }

    private void setRightBtn(){
        // Leaving edit mode is always allowed; entering it needs a non-empty list, otherwise a
        // toast appears and isEdit stays false.
        if(isEdit){
            isEdit = false;
            switch (Contact.style){
                case -1:
                    System.exit(-1);
                    break;
                case 0:
                    btnRight.setText(getString(R.string.shopping_car_edit));
                    break;
                case 1:
                    int up_id = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_up");
                    int down_id = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_edit_down");
                    btnRight.setBackgroundDrawable(SelectorUtil.newSelector(this, up_id, down_id, -1, -1));
                    break;
            }
        }else{
            if(adapter == null || adapter.getCount() == 0){
                Toast.makeText(this, getString(R.string.shopping_car_mepty), Toast.LENGTH_LONG).show();
            }else{
                isEdit = true;
                switch (Contact.style){
                    case -1:
                        System.exit(-1);
                        break;
                    case 0:
                        btnRight.setText(getString(R.string.confirm));
                        break;
                    case 1:
                        int up_id = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_save_up");
                        int down_id = ResourceUtil.getDrableResourceID(this, "shoppingcar_to_save_down");
                        btnRight.setBackgroundDrawable(SelectorUtil.newSelector(this, up_id, down_id, -1, -1));
                        break;
                }

            }
        }
    }

    private void initData() {
        ShoppingCartTask task = new ShoppingCartTask(this, true);
        task.execute();
    }

    private void showDeleteDialog(ShoppingCarModel m) {
        String title;
        String msg;
        // An isOver of 1 marks an expired product, and only the dialog's wording changes; both
        // paths delete through the same task.
        if (m.prodcut.isOver == 1) {
            title = "过期提示";
            msg = "该产品已过期，是否删除?";

        } else {
            title = "删除提示";
            msg = "是否删除?";
        }
        // The dialog is built on the current tab's context from AppContext rather than on this
        // activity.
        final SimpleCommonDialog dialog = new SimpleCommonDialog(AppContext.getInstance().getTab(TAB_INDEX));
        dialog.setMessage(msg);
        dialog.setTitle(title);
        dialog.setPositive("确认");
        dialog.setPosListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DeleteShoppingCarTask task = new DeleteShoppingCarTask(ShoppingCartActivity.this, m);
                task.execute();
            }
        });
        dialog.setNegative("取消");
        dialog.setNegListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Code 1 removes the item and updates the totals; -1 asks the user to log in again through a
     * login dialog; any other code shows a failure toast and leaves the list as it is.
     */
    public void deleteResult(int code, ShoppingCarModel m) {
        if (code == 1) {
            Toast.makeText(ShoppingCartActivity.this, "删除成功!", Toast.LENGTH_LONG).show();
            adapter.remove(m);
            // If this removal empties the list, digitalValue switches to the empty view and hides
            // the bottom bar.
            digitalValue();
        } else if (code == -1) {
            Toast.makeText(this, getString(R.string.relogin), Toast.LENGTH_LONG).show();
            final ModuleLoginDialog dialog = new ModuleLoginDialog(AppContext.getInstance().getTab(TAB_INDEX), R.style.DialogTheme);
            dialog.show();
        } else {
            Toast.makeText(ShoppingCartActivity.this, "删除失败", Toast.LENGTH_LONG).show();
        }
    }

    public void initDataResult(ArrayList<ShoppingCarModel> result) {
        // Every non-empty result gets a new adapter, so its counts cover the ids just loaded, and
        // shows the list and bottom bar again after an empty result had hidden them.
        if (result != null && result.size() > 0) {
            data = result;
            adapter = new ListAdapter();
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
            digitalValue();
        } else {
            noResult.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }
    }

    private void digitalValue() {
        // Same empty layout as initDataResult uses, so deleting the last item matches an empty
        // load.
        if (adapter == null || adapter.getDatas() == null || adapter.getDatas().size() == 0) {
            noResult.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            totalMoney = Double.valueOf(0);
            goodsTypeCount = 0;
            for (ShoppingCarModel model : adapter.getDatas()) {
                int count = adapter.getModelCount(model.id);
                // Type 0 prices by oldPrice, every other type by price, parsed from strings (price
                // via Float). For example, oldPrice "12.5" with quantity 2 adds 25.0 to the total
                // and 2 to goodsTypeCount. A string that does not parse throws
                // NumberFormatException.
                double p = model.prodcut.type == 0 ? Double.parseDouble(model.prodcut.oldPrice) : Float.parseFloat(model.prodcut.price);
                totalMoney = totalMoney + p * count;
                goodsTypeCount = goodsTypeCount + count;
            }
            initBottomValue();
        }
    }

    private void initBottomValue(){
        // Both values are formatted into string resources, with the money passed through
        // DoubleUtil to 3 places.
        String count = getString(R.string.order_goods_count_param, goodsTypeCount);
        goodsTypeCountText.setText(count);

        String total = getString(R.string.order_goods_money, DoubleUtil.praseDouble(totalMoney, 3));
        totalMoneyText.setText(total);
    }

    private void toOrder() {
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                Toast.makeText(this, getString(R.string.shopping_car_mepty), Toast.LENGTH_LONG).show();
            } else {
                for (ShoppingCarModel m : adapter.getDatas()) {
                    // Copies the map's quantities back into the models before they are sent,
                    // because edits live only in the map until now.
                    m.count = adapter.getModelCount(m.id);
                }
                Intent intent = new Intent(this, SubmitMoreOrder.class);
                // The shared data list itself is sent as a Parcelable list, after the counts above
                // have been written into it.
                intent.putParcelableArrayListExtra("data", adapter.getDatas());
                startActivity(intent);
            }
        }
    }

    /**
     * Adapts the activity's data field and owns the quantity map for as long as this adapter is
     * the one in use.
     */
    private class ListAdapter extends BaseAdapter {

        private ImageLoader imgLoader;
        /**
         * Cart id to quantity. This is the working value during editing; the models' own count
         * fields are only read at construction and written back in toOrder.
         */
        private Map<Long, Integer> counts;

        /**
         * The count map is built from the data present when the adapter is created; initDataResult
         * creates a new adapter for every load.
         */
        public ListAdapter() {
            String path = PropertyManager.getInstance().getImagePre();
            imgLoader = new ImageLoader(path, Contact.getListImgSavePath());
            counts = new HashMap<>();
            // If two entries share an id, the later one's count wins and both rows show and change
            // the same quantity.
            for(ShoppingCarModel m : data){
                counts.put(m.id, m.count);
            }
        }

        public ArrayList<ShoppingCarModel> getDatas() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ShoppingCarModel getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the item click handler looks items up by position, not by
            // this value.
            return position;
        }

        public int getModelCount(long id){
            // An id not in the map counts as 0, so it adds nothing to the totals.
            return (counts != null && counts.containsKey(id)) ? counts.get(id) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through ViewHold; listeners and values below are set again on
            // each bind because a holder may now show a different row.
            ViewHold holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.module_shopping_cart_list_item_layout, null);
                holder = new ViewHold(convertView);
                holder.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.isOver = (ImageView) convertView.findViewById(R.id.isVoer);
                holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
                holder.nowPriceText = (TextView) convertView.findViewById(R.id.now_price_text);
                holder.nowPriceValue = (TextView) convertView.findViewById(R.id.now_price_value);
                holder.count_text = (TextView) convertView.findViewById(R.id.model_count);
                holder.attr = (TextView) convertView.findViewById(R.id.model_attr);

                holder.bottom = (RelativeLayout)convertView.findViewById(R.id.edit_layout);
                holder.minus = (Button) convertView.findViewById(R.id.count_minus);
                holder.plus = (Button) convertView.findViewById(R.id.count_plus);
                holder.delete = (Button) convertView.findViewById(R.id.to_delete);

                holder.minus.setBackgroundDrawable(SelectorUtil.newSelector(ShoppingCartActivity.this,
                        R.drawable.order_page_edit_count_minus_up, R.drawable.order_page_edit_count_minus_down, -1, -1));

                holder.plus.setBackgroundDrawable(SelectorUtil.newSelector(ShoppingCartActivity.this,
                        R.drawable.order_page_edit_count_plus_up, R.drawable.order_page_edit_count_plus_down, -1, -1));

                holder.delete.setBackgroundDrawable(SelectorUtil.newSelector(ShoppingCartActivity.this,
                        R.drawable.order_delete_up, R.drawable.order_delete_down, -1, -1));

                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }

            holder.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);
            final ShoppingCarModel obj = getItem(position);
            // Must be set before the input's setText below, since that call fires the holder's
            // TextWatcher, which writes into counts under holder.id.
            holder.id = obj.id;

            // A null bitmap shows the loading drawable in its place; the adapter is passed to the
            // loader as its second argument.
            Bitmap bitmap = imgLoader.loadImage(obj.prodcut.detailImg, this);
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
            } else {
                holder.icon.setImageResource(R.drawable.loading);
            }
            if (obj.prodcut.isOver == 1) {
                holder.isOver.setVisibility(View.VISIBLE);
            } else {
                holder.isOver.setVisibility(View.GONE);
            }
            holder.itemText.setText(obj.name);
            holder.nowPriceText.setText("现价:");
            if (obj.prodcut.type == 0) {
                holder.nowPriceValue.setText(obj.prodcut.oldPrice+ getResources().getString(R.string.RMB));
            } else {
                holder.nowPriceValue.setText(obj.prodcut.price+ getResources().getString(R.string.RMB));
            }
            holder.count_text.setText(getString(R.string.order_submit_page_goods_count) + String.valueOf(counts.get(obj.id)));
            holder.attr.setText(obj.atts_name);

            if(isEdit){
                holder.bottom.setVisibility(View.VISIBLE);
                int c = counts.get(obj.id);
                // A stored 0 shows an empty field. Because setText fires the watcher, an empty
                // field then stores 1, so a row at 0 becomes 1 once drawn in edit mode.
                if(c == 0){
                    holder.input.setText("");
                }else{
                    // Clamps the quantity to the product limit and writes the clamped value back.
                    // For example, with limit 5 and a stored 8, the field shows 5 and the map
                    // holds 5. A limit of 0 or 1 means no cap, as in SubmitOrder.
                    if(obj.prodcut.limit > 1 && c > obj.prodcut.limit){
                        // This setText also reaches the watcher, which stores the same clamped
                        // value again.
                        holder.input.setText(String.valueOf(obj.prodcut.limit));
                        counts.put(obj.id, obj.prodcut.limit);
                    }else{
                        holder.input.setText(String.valueOf(c));
                    }
                }

                holder.minus.setOnClickListener(new View.OnClickListener() {
                    // Copies the row's id into the listener, so a click changes the row it was
                    // bound for even after obj goes out of scope.
                    long id = obj.id;
                    @Override
                    public void onClick(View view) {
                        int c = counts.get(id);
                        // Quantity never drops below 1 through this button; totals are not
                        // recomputed here, only the rows are redrawn.
                        if (c > 1){
                            c--;
                            counts.put(id, c);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                holder.plus.setOnClickListener(new View.OnClickListener() {
                    long id = obj.id;
                    @Override
                    public void onClick(View view) {
                        int c = counts.get(id);
                        // Stops at Integer.MAX_VALUE so the increment cannot wrap to a negative
                        // number.
                        if (c < Integer.MAX_VALUE) {
                            c++;
                            counts.put(id, c);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's delete button skips the confirmation dialog that a long press
                        // shows, but starts the same task.
                        DeleteShoppingCarTask task = new DeleteShoppingCarTask(ShoppingCartActivity.this, obj);
                        task.execute();
                    }
                });
            }else{
                holder.bottom.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void remove(ShoppingCarModel m) {
            // Removes by equality from the shared data list and drops the id's quantity, so later
            // totals ignore it.
            data.remove(m);
            counts.remove(m.id);
            notifyDataSetChanged();
        }

        /**
         * Holds one row's views plus the cart id it is showing, which the quantity field's watcher
         * uses.
         */
        class ViewHold {

            LinearLayout iconBgLayout;
            ImageView icon;
            ImageView isOver;
            TextView itemText;
            TextView nowPriceText;
            TextView nowPriceValue;
            TextView attr;

            RelativeLayout bottom;
            Button minus;
            Button plus;
            Button delete;
            TextView count_text;
            EditText input;

            /**
             * Updated on every bind, so the single watcher attached in the constructor always
             * writes to the current row.
             */
            long id;

            public ViewHold(View view) {
                // The watcher is attached once per holder here, not in getView, so recycling does
                // not pile up listeners on the field.
                input = (EditText)view.findViewById(R.id.count_input);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // An empty field is stored as 1. Other text goes through Integer.parseInt,
                        // which throws NumberFormatException for text that is not an int.
                        if (editable.length() == 0){
                            counts.put(ViewHold.this.id, 1);
                        }else{
                            int c = Integer.parseInt(editable.toString());
                            counts.put(ViewHold.this.id , c);
                        }
                    }
                });
            }
        }
    }
}
