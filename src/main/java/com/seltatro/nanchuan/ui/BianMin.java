/*
 * Shows a grid of eleven service tiles and opens the web page behind the tile the user taps. Six
 * rows are sized from the screen width, and each tile gets a ColumnBtnListener that holds its
 * 1-based position. loadData fills bmlist, the shared list of Search entries, first from the cache
 * and then from the server when the network is up. A tap is resolved against whatever bmlist holds
 * at that moment. The tile's position selects a keyword in items, the first Search whose name
 * contains it is chosen, and BianMinDetail is started with that entry.
 */
package com.seltatro.nanchuan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.Search;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BianMin extends BaseActivity {

    private View customView;
    private LinearLayout first_linear,second_linear,thrid_linear,fourth_linear,fifth_linear,sixth_linear;
    private int item_width,item_heigth;
    private int screeWidth, screeHeight;
    private AppContext appContext;
    /**
     * Shared by the network callback and every tile listener; it is appended to from the cache and
     * later cleared and refilled only when the server answers with status 0.
     */
    private List<Search> bmlist=new ArrayList<Search>();
    private CustomLoadProgress load_progress;
    private View rootView;
    /**
     * Keywords matched against Search names, indexed by tile position minus one; they are shorter
     * than some tile labels, so tile 4 labelled "违章查询" matches any name containing "违章".
     */
    private String [] items={"电费","水费","燃气费","违章","社保","公积金","招工",
            "移动","联通","电信","天气"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext=(AppContext) getApplication();
        setContentView(R.layout.bianming);
        setActionBar();
        initControls();
        // initControls must run before loadData because every loadData branch calls load_progress,
        // which initControls creates.
        loadData();
    }
    private void setActionBar() {
        ActionBar bar=getSupportActionBar();
        customView = getLayoutInflater().inflate(R.layout.custombar, null);
        ActionBarUtils.setActionBarProperty(BianMin.this, bar, customView, "服务");
    }

    /**
     * 初始化组件
     */
    public void initControls() {
        rootView = findViewById(R.id.root_relat);
        load_progress = new CustomLoadProgress(this, getLayoutInflater(), rootView, CustomLoadProgress.CIRCLE);
        // Content stays hidden behind the circle until one of the loadData branches shows it.
        load_progress.setContentShown(false, true);
        first_linear=(LinearLayout) findViewById(R.id.first_linear);
        second_linear=(LinearLayout) findViewById(R.id.second_linear);
        thrid_linear=(LinearLayout) findViewById(R.id.three_linear);
        fourth_linear=(LinearLayout) findViewById(R.id.four_linear);
        fifth_linear=(LinearLayout) findViewById(R.id.five_linear);
        sixth_linear=(LinearLayout) findViewById(R.id.six_linear);
        // Every row is full width and one third of it high, and each tile is half the width, so
        // two tiles fill a row; at 1080 px a row is 1080x360 and a tile 540x360.
        screeWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screeHeight= screeWidth / 3;
        item_width=screeWidth/2;
        item_heigth=screeWidth/3;
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(screeWidth,screeHeight);
        first_linear.setLayoutParams(lp);
        second_linear.setLayoutParams(lp);
        thrid_linear.setLayoutParams(lp);
        fourth_linear.setLayoutParams(lp);
        fifth_linear.setLayoutParams(lp);
        sixth_linear.setLayoutParams(lp);
        // Runs i = 1..11, one tile each; i is the position ColumnBtnListener later switches on,
        // and exactly one of the independent if blocks below matches it.
        for(int i=1;i<12;i++){
            View child=getLayoutInflater().inflate(R.layout.biaoming_item,null);
            RelativeLayout relat=(RelativeLayout) child.findViewById(R.id.life_relat);
            ImageView img=(ImageView) child.findViewById(R.id.img);
            TextView text=(TextView) child.findViewById(R.id.text);
            child.setOnClickListener(new ColumnBtnListener(i));
            child.setPadding(10,10,10,10);
            if(i==1) {
                first_linear.addView(child,item_width,item_heigth);
                img.setImageResource(R.drawable.service_dianfei);
                relat.setBackgroundResource(R.drawable.search_selector_01);
                text.setText("电费");
            }
            if(i==2) {
                first_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_shuifei);
                relat.setBackgroundResource(R.drawable.search_selector_02);
                text.setText("水费");
            }
            if(i==3) {
                second_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_ranqi);
                relat.setBackgroundResource(R.drawable.search_selector_03);
                text.setText("燃气费");
            }
            if(i==4) {
                second_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_weizhang);
                relat.setBackgroundResource(R.drawable.search_selector_04);
                text.setText("违章查询");
            }
            if(i==5) {
                thrid_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_shebao);
                relat.setBackgroundResource(R.drawable.search_selector_06);
                text.setText("社保查询");
            }
            if(i==6) {
                thrid_linear.addView(child, item_width,item_heigth);
                img.setImageResource(R.drawable.service_gongjijin);
                relat.setBackgroundResource(R.drawable.search_selector_05);
                text.setText("公积金");
            }
            if(i==7) {
                fourth_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_trans);
                relat.setBackgroundResource(R.drawable.search_selector_01);
                text.setText("招工信息");
            }

            if(i==8) {
                fourth_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_yidong);
                relat.setBackgroundResource(R.drawable.search_selector_02);
                text.setText("移动掌厅");
            }
            if(i==9) {
                fifth_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_liantong);
                relat.setBackgroundResource(R.drawable.search_selector_03);
                text.setText("联通掌厅");
            }
            if(i==10){
                fifth_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_dianxin);
                relat.setBackgroundResource(R.drawable.search_selector_04);
                text.setText("电信掌厅");
            }
            // The eleventh tile sits alone in the sixth row, leaving half of that row empty.
            if(i==11){
                sixth_linear.addView(child, item_width, item_heigth);
                img.setImageResource(R.drawable.service_weather);
                relat.setBackgroundResource(R.drawable.search_selector_05);
                text.setText("天气预报");
            }
        }
    }

    public void loadData(){
        // Reading the cache first lets taps resolve offline, and before the response arrives.
        readcache(CacheKey.BIANMING);
        if(NetworkUtils.isNetworkAvailable(this)){
            HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.GET, URLS.bIANMING_LIST,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jo=new JSONObject(responseInfo.result);
                        // Any other status keeps the cached entries, and those are written back to
                        // the cache below.
                        if(jo.getInt("status")==0){
                            bmlist.clear();
                            JSONArray ja=jo.getJSONArray("content");
                            for (int i =0;i<ja.length();i++){
                                JSONObject data=ja.getJSONObject(i);
                                Search bm=new Search();
                                bm.setBid(data.getString("id"));
                                bm.setUrl(data.getString("url"));
                                bm.setName(data.getString("name"));
                                bmlist.add(bm);
                            }
                        }
                        // Also reached when the status is not 0, in which case the list saved is
                        // the cached one.
                        appContext.saveObject((Serializable)bmlist,CacheKey.BIANMING);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The catch does not return, so content is shown after a parse error too;
                    // every path out of loadData ends with content shown.
                    load_progress.setContentShown(true, true);
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    load_progress.setContentShown(true, true);
                }
            });
        }else {
            load_progress.setContentShown(true, true);
        }
    }
    /**
     * Appends rather than replaces; it is only called once, before bmlist has any other entries,
     * so nothing is duplicated. A missing cache leaves the list untouched.
     */
    private void readcache(String key){
        List<Search> list=(List<Search>)appContext.readObject(key);
        if(list!=null){
            bmlist.addAll(list);
        }
    }

    /**
     * Maps a tile position to a Search entry and opens it. One instance exists per tile.
     */
    class ColumnBtnListener implements View.OnClickListener {
        /**
         * Holds its value between taps on the same tile, because the lookup assigns it only on a
         * match.
         */
        Search cbm=null;
        private int index;

        public ColumnBtnListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // Positions 1-6 and 8-11 look up items[position - 1], then fall through to the detail
            // screen. Position 7 opens SpecialListActivity without a lookup.
            switch (index){
                case 1:
                    loadData(0);
                    break;
                case 2:
                    loadData(1);
                    break;
                case 3:
                    loadData(2);
                    break;
                case 4:
                    loadData(3);
                    break;
                case 5:
                    loadData(4);
                    break;
                case 6:
                    loadData(5);
                    break;
                case 7:
                    Intent hiring = new Intent(BianMin.this, SpecialListActivity.class);
                    startActivity(hiring);
                    return;

                case 8:
                    loadData(7);
                    break;
                case 9:
                    loadData(8);
                    break;
                case 10:
                    loadData(9);
                    break;
                case 11:
                    loadData(10);
                    break;
            }
            // no matching entry loaded yet (no cache and no network)
            if(cbm==null){
                return;
            }
            // The Search travels as a Serializable extra under "bm", the key BianMinDetail reads.
            Intent intent=new Intent(BianMin.this,BianMinDetail.class);
            intent.putExtra("bm",cbm);
            startActivity(intent);
        }

        /**
         * Stops at the first name in bmlist that contains the keyword; i % 11 keeps the index
         * inside items. For example, tile 8 calls loadData(7) and matches names containing "移动".
         */
        private void loadData(int i){
            for (Search bm:bmlist){
                if(bm.getName().contains(items[i%11])){
                    cbm=bm;
                    break;
                }
            }
        }
    }

}
