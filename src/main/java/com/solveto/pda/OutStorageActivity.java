/*
 * Builds an outbound stock list on a handheld. Each bar code, typed into the search box or read by
 * the camera scanner, is posted to the server's outstock scan endpoint, and the returned product
 * is merged into allData; a bar code already on the list only raises that row's quantity. Network
 * callbacks run off the main thread and hand results back through runOnUiThread or mhandler, which
 * rebuilds the product list or the outlet picker. Submitting serializes the list into jsonString
 * and opens a bottom dialog that loads outlets. The dialog's confirm button posts the admin id,
 * the chosen shop_id and jsonString, and a success closes the screen.
 */
package com.solveto.pda;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.solveto.pda.Utils.KeyboardUtils;
import com.solveto.pda.Utils.StatusBarUtil;
import com.solveto.pda.adapter.OutletsAdapter;
import com.solveto.pda.adapter.OutstorageAdapter;
import com.solveto.pda.moudle.MyProducts;
import com.solveto.pda.moudle.Outlets;
import com.solveto.pda.moudle.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutStorageActivity extends AppCompatActivity {

    EditText et_pn;
    ImageView img_insearch;
    /**
     * admin_id is read from preferences in onCreate. shop_id is set only by tapping an outlet row
     * in the dialog, so before any tap it keeps the int default 0. id and sell_type hold the
     * values of the last scanned product.
     */
    int admin_id,shop_id,id,sell_type;
    /**
     * jsonString is built on submit and is what the dialog's confirm button sends. bar_code is
     * written by the search button. stock_num holds the last scan's stock count as text.
     */
    String bar_code,jsonString,system_certification,stock_num;
    /**
     * path is the server base URL from resources and prefixes every endpoint. The other fields are
     * the last scanned product's values, written on the OkHttp callback thread before they are
     * copied into a MyProducts.
     */
    String path,name,purchase_contract_num,ingredients,level,producing_area,specifications,supplier_address,supplier_mobile,supplier,price;
    private LinearLayout llViewNo;
    RecyclerView recyclerView;
    private OutstorageAdapter outstorageAdapter;
    private TextView tvShopcartTotal;
    private CheckBox checkboxAll,cbAll;
    private View inflate;
    private List<MyProducts> list = new ArrayList<>();
    /**
     * Rows currently on the outbound list. They are read and changed on the main thread, inside
     * runOnUiThread or in mhandler, and this is the list that submit serializes.
     */
    List<MyProducts> allData = new ArrayList<>();
    ImageView outstorage_scanimg,outstorage_back;
    TextView submit_outstorage;
    /**
     * Created anew by each showDialog call; the success path of confirm dismisses whichever dialog
     * this last points to.
     */
    Dialog dialog;
    OutletsAdapter outletsAdapter;
    Context context;
    /**
     * Set in showDialog before shop() is called, so it already exists when message 564 binds the
     * outlet adapter to it.
     */
    RecyclerView recycler;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may touch views. Background code sends 291 after allData
     * changes and 564 after outletsList is refilled.
     */
    final Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //刷新界面
            if (msg.what ==291 ){
                //如果集合中有数据
                if (allData!=null && allData.size()>0){
                    //隐藏空列表提示
                    llViewNo.setVisibility(View.GONE);
                    //初始化适配器
                    outstorageAdapter = new OutstorageAdapter(getBaseContext(), allData, tvShopcartTotal, checkboxAll, cbAll);
                    //设置布局
                    LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
                    // A fresh adapter and layout manager are attached on every 291 message, so the
                    // list always reflects the current allData together with the shared total and
                    // checkbox views.
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setHasFixedSize(true);
                    //设置适配器
                    recyclerView.setAdapter(outstorageAdapter);
                    //绑定数据
                    outstorageAdapter.notifyDataSetChanged();

                    // The adapter is given tvShopcartTotal, and this logs whatever text that view
                    // holds once the new adapter is attached.
                    Log.e("totalprice", tvShopcartTotal.getText().toString().trim());

                }else {
                    //否则显示空列表提示
                    llViewNo.setVisibility(View.VISIBLE);
                }

            }else if (msg.what ==564 ){
                // Message 564 means shop() has just refilled outletsList, so the dialog's picker
                // is bound to a new adapter over that list.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
                outletsAdapter = new OutletsAdapter(getBaseContext(), outletsList);
                recycler.setLayoutManager(linearLayoutManager);
                recycler.setHasFixedSize(true);
                recycler.setAdapter(outletsAdapter);
                outletsAdapter.setOnItemListener(new OutletsAdapter.OnItemListener() {
                    @Override
                    public void onClick(View view, int position, String outletId) {
                        // Marks the tapped row as selected and takes the id from outletsList by
                        // position rather than from the outletId string. This shop_id is what the
                        // confirm button sends.
                        outletsAdapter.setDefSelect(position);
                        shop_id = outletsList.get(position).getId();
                        Log.e("shop_id", String.valueOf(shop_id));
                    }
                });

            }
        }
    };
    /**
     * Outlets shown in the dialog; shop() clears and refills this list on the callback thread
     * before it sends 564.
     */
    List<Outlets> outletsList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_storage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,

                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.StatusBarLightMode(this);
        // Every request below builds its URL as path plus an endpoint, so path must be set here
        // before any network call.
        path = getResources().getString(R.string.path);
        SharedPreferences sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // Reads the logged-in id from the "user" preferences; when the key is absent, the field's
        // current value of 0 is kept.
        admin_id = sharedPreferences.getInt ("user_id", admin_id);
        initView();
    }
    private void initView() {
        tvShopcartTotal = findViewById(R.id.tv_shopcart_total);
        checkboxAll = findViewById(R.id.checkbox_all);
        // The select-all box starts checked. It and cbAll are handed to each new OutstorageAdapter
        // in mhandler.
        checkboxAll.setChecked(true);
        cbAll = findViewById(R.id.cb_all);

        recyclerView = findViewById(R.id.recyclerView1);

        img_insearch = findViewById(R.id.img_outsearch);
        et_pn = findViewById(R.id.et_pnout);
        llViewNo = findViewById(R.id.ll_empty_shopcart);
        submit_outstorage = findViewById(R.id.submit_outstorage);
        outstorage_scanimg = findViewById(R.id.outstorage_scanimg);
        outstorage_back = findViewById(R.id.outstorage_back);

        outstorage_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
        outstorage_scanimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OutStorageActivity.this,
                        CaptureActivity.class);
                // 11010 is the request code that onActivityResult checks before it reads the
                // scanner's result.
                startActivityForResult(intent, 11010);


            }
        });
        submit_outstorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting an empty list only shows a toast. Otherwise each row is reduced to
                // num, id and sell_type for the request.
                if (allData.size() == 0) {
                    Toast.makeText(OutStorageActivity.this, "产品列表为空，请先添加产品！", Toast.LENGTH_SHORT).show();
                } else {
                    // This local list shadows the field of the same name; only this local copy is
                    // serialized.
                    List<Product> list = new ArrayList<>();
                    for (int i = 0; i < allData.size(); i++) {
                        Product product = new Product();
                        product.setNum(allData.get(i).getNum());
                        product.setId(allData.get(i).getId());
                        product.setSell_type(allData.get(i).getSell_type());
                        list.add(product);
                    }
                    Gson g = new Gson();
                    // The result is a JSON array with one object per row, so two rows give a
                    // two-element array. The string stays in the field until the dialog's confirm
                    // button posts it.
                    jsonString = g.toJson(list);
                    Log.e("jsonString",jsonString);
                    showDialog();
                }
            }
        });

        img_insearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the keyboard, then looks up the trimmed text; an empty box still sends an
                // empty bar_code to the server.
                KeyboardUtils.hideKeyboard(OutStorageActivity.this);
                bar_code = et_pn.getText().toString().trim();
                scan_code(admin_id,bar_code);





            }
        });




    }

    /**
     * Builds a full-width dialog anchored at the bottom of the screen. recycler must be found
     * before shop() is called, because shop's response binds its adapter to recycler through
     * message 564.
     */
    private void showDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.mendian_dialog, null);

        recycler =inflate.findViewById(R.id.recycler);
        TextView sunmit_outstortv = inflate.findViewById(R.id.sunmit_outstortv);
        // The outlet list is requested asynchronously, so the dialog shows at once and the list
        // fills in when the response arrives.
        shop(admin_id);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT width, BOTTOM gravity and a y of 0 together pin the sheet to the screen's
        // lower edge.
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
        sunmit_outstortv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current shop_id and the jsonString built on submit; each tap posts a
                // new request.
                confirm(admin_id,shop_id,jsonString);

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the scanner started with request code 11010 is handled;
        // cancelling the scan leaves the list unchanged.
        if (requestCode == 11010 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The scanner stores its text under qr_scan_result, and that text goes through the
            // same lookup as a typed code.
            String scanResult = bundle.getString("qr_scan_result");
            scan_code(admin_id, scanResult);

        }

    }

    /**
     * Posts admin_id and bar_code as form fields to the scan endpoint. The callback runs on an
     * OkHttp worker thread, so every UI change is posted back with runOnUiThread or mhandler.
     */
    public void scan_code(int admin_id,String bar_code ){


        FormBody body = new FormBody.Builder()
                .add("admin_id",String.valueOf(admin_id))
                .add("bar_code",bar_code)
                .build();
        Request request = new Request.Builder()
                .url(path + "api/outstock/scan_code")
                .post(body)
                .build();
        // A new client is built for each call, and enqueue returns at once.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OutStorageActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once as a string. A response that is not JSON ends in the
                    // JSONException catch, which only prints the trace, so the user sees nothing.
                    String result = response.body().string().trim();//用trim()去掉字符串的前后空格
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    final String msg = jsonObject.getString("msg");
                    // Code 1 means the product was found and data holds the product object; any
                    // other code shows the server's msg as is.
                    if (code == 1) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        // The two tests together pass only a stock count above zero. For example,
                        // "5" continues, while "0" or a negative value falls through to the
                        // no-stock toast.
                        if (Integer.valueOf(jsonObject1.getString("stock_num"))>= 0 && Integer.valueOf(jsonObject1.getString("stock_num")) !=0) {
                            MyProducts myProducts = new MyProducts();
                            id = jsonObject1.getInt("id");
                            name = jsonObject1.getString("name");
                            purchase_contract_num = jsonObject1.getString("purchase_contract_num");
                            system_certification = jsonObject1.getString("system_certification");
                            ingredients = jsonObject1.getString("ingredients");
                            level = jsonObject1.getString("level");
                            producing_area = jsonObject1.getString("producing_area");
                            specifications = jsonObject1.getString("specifications");
                            supplier_address = jsonObject1.getString("supplier_address");
                            supplier = jsonObject1.getString("supplier");
                            supplier_mobile = jsonObject1.getString("supplier_mobile");
                            // The listed price comes from chuku_price.
                            price = jsonObject1.getString("chuku_price");
                            sell_type = jsonObject1.getInt("sell_type");
                            stock_num = jsonObject1.getString("stock_num");
                            myProducts.setId(id);
                            myProducts.setName(name);
                            myProducts.setPrices(price);
                            myProducts.setPurchase_contract_num(purchase_contract_num);
                            myProducts.setSystem_certification(system_certification);
                            myProducts.setIngredients(ingredients);
                            myProducts.setLevel(level);
                            myProducts.setProducing_area(producing_area);
                            myProducts.setSpecifications(specifications);
                            myProducts.setSupplier_address(supplier_address);
                            myProducts.setSupplier(supplier);
                            myProducts.setSupplier_mobile(supplier_mobile);
                            myProducts.setBar_code(bar_code);
                            myProducts.setSell_type(sell_type);
                            // A new row starts at quantity 1, and stock keeps the server's count
                            // as text; that count is later used as the cap.
                            myProducts.setNum(1);
                            myProducts.setStock(stock_num);

                            // The merge runs on the main thread, so allData is only ever changed
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int position = -1; //定义一个变为等于-1，用来判断列表有没有有这条数据
                                    // Looks for an existing row with the same bar code. position
                                    // stays -1 when none matches, including when the list is
                                    // empty.
                                    for (int i = 0; i <allData.size() ; i++) { //循环集合，查找有无同样数据
                                        if (allData.get(i).getBar_code().equals(myProducts.getBar_code())) { //如果数据相同
                                            position = i; //点出下标，不等于-1
                                            Log.e("position",String.valueOf(position));
                                            break;
                                        }else {
                                            position = -1;
                                        }
                                    }
                                    //如果等于-1，说明购车无此商品，就新增此商品
                                    if (position == -1) {
                                        //添加数据
                                        allData.add(myProducts);
                                        Log.e("position1","-1");
                                        //更新界面
                                        mhandler.sendEmptyMessage(291);
                                    } else if (position != -1) {
                                        //如果不等于-1
                                        //购物车有此商品，就运行到这里
                                        //查找有就增加数量即可
                                        MyProducts goods1 = allData.get(position);
                                        // The stock saved on that row is the cap. With stock "3",
                                        // a quantity of 2 becomes 3, and a further scan at 3 only
                                        // shows the out-of-stock toast.
                                        int  maxValue = Integer.parseInt(allData.get(position).getStock());
                                        if (goods1.getNum() < maxValue){
                                            goods1.setNum(goods1.getNum() + 1);
                                            //更新界面
                                            mhandler.sendEmptyMessage(291);
                                        }else {
                                            Toast.makeText(OutStorageActivity.this, "库存已无此类商品！", Toast.LENGTH_SHORT).show();
                                        }
                                        Log.e("position11", String.valueOf(position));
                                    }
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OutStorageActivity.this, "库存中暂无此商品！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OutStorageActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        });

    }

    /**
     * Posts admin_id to the outlet endpoint. On code 1 it refills outletsList from the data array,
     * taking id and name from each element, then sends 564 so the main thread binds the picker.
     * Other codes show nothing.
     */
    public void shop(int admin_id){


        FormBody body = new FormBody.Builder()
                .add("admin_id",String.valueOf(admin_id))
                .build();
        Request request = new Request.Builder()
                .url(path + "api/outstock/shop")
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OutStorageActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string().trim();//用trim()去掉字符串的前后空格
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1){
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        //重新加载门店列表，避免重复
                        outletsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Outlets outlets = new Outlets();
                            outlets.setId(jsonArray.getJSONObject(i).getInt("id"));
                            outlets.setName(jsonArray.getJSONObject(i).getString("name"));
                            outletsList.add(outlets);

                        }
                        mhandler.sendEmptyMessage(564);
                    }
                }catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts admin_id, shop_id and the serialized list as confirm_str. On code 1 the main thread
     * shows a success toast, dismisses the dialog and finishes; otherwise it shows the server's
     * msg and the dialog stays open for another try.
     */
    public void confirm(int admin_id,int shop_id,String confirm_str){


        FormBody body = new FormBody.Builder()
                .add("admin_id",String.valueOf(admin_id))
                .add("shop_id",String.valueOf(shop_id))
                .add("confirm_str",confirm_str)
                .build();
        Request request = new Request.Builder()
                .url(path + "api/outstock/confirm")
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OutStorageActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string().trim();//用trim()去掉字符串的前后空格
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OutStorageActivity.this, "出库成功！", Toast.LENGTH_SHORT).show();
                                // Dismissing first keeps the dialog from still being shown when
                                // the activity is destroyed.
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OutStorageActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
