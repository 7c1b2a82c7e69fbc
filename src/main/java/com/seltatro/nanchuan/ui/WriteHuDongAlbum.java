/*
 * Multi-select image picker for the post screen. It reads the maximum number of picks and the
 * names of the empty slots, loads all album entries from AlbumProvider into a grid, and toggles
 * each entry's choose flag on tap while keeping at most chooseNum selected. The action bar's
 * confirm button pairs the selected paths with the slot names in order and returns them as
 * "slot,path" strings, along with the first selected path.
 */
package com.seltatro.nanchuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.GridViewAlbumAdapter;
import com.seltatro.nanchuan.bean.Album;
import com.seltatro.nanchuan.provider.AlbumProvider;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WriteHuDongAlbum extends BaseActivity{
	private View customView;
	private GridView gridView;
	private RelativeLayout root_relat;
	private CustomLoadProgress load_progress;
	private List<Album> alist = new ArrayList<Album>();
	private GridViewAlbumAdapter gAdapter;
	private List<String> pathList = new ArrayList<String>();
	private List<String> slotPathList = new ArrayList<String>();
	/**
	 * Slot names from the caller. For example, "img1,img3," splits to [img1, img3], because split
	 * drops the trailing empty entry.
	 */
	private String[] paths;
	
	/**
	 * Maximum number of selections, equal to the caller's count of empty slots; it is 0 when the
	 * extra is missing.
	 */
	public int chooseNum;
	
	@Override
    protected void onCreate(Bundle arg0) {
    	super.onCreate(arg0);
    	setContentView(R.layout.writehudong_album);
    	
    	chooseNum = getIntent().getIntExtra("choosenum", 0);
    	// The paths extra is required here, because split is called on the value directly.
    	paths = getIntent().getStringExtra("paths").split(",");
    	setActionBar();
    	initControls();
	}
	
	/**
     * 设置自定义actionbar
     */
	public void setActionBar() {
		ActionBar bar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(WriteHuDongAlbum.this, bar, customView, "相册");
		
		RelativeLayout right_relat = (RelativeLayout)customView.findViewById(R.id.right_relative);
        Button right_btn = (Button)customView.findViewById(R.id.right_btn);
        right_btn.setBackgroundResource(R.drawable.choose_enter);
        right_relat.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pathList.clear();
				slotPathList.clear();
				for(Album al : alist){
                    if(al.isChoose()){
                        pathList.add(al.getPath());
                    }
                }
				// Pairs the i-th selected image with the i-th empty slot name. For example, picks
				// a and b with paths [img1, img3] give "img1,a" and "img3,b".
				for(int i=0;i<pathList.size();i++) {
					slotPathList.add(paths[i] + "," + pathList.get(i));
				}
                    
                Intent intent = new Intent();
                intent.putExtra("pathlist", (Serializable)slotPathList);
                setResult(RESULT_OK, intent);
                WriteHuDongAlbum.this.finish();
			}
        	
        });
	}
	
	private void initControls(){
		root_relat = (RelativeLayout)findViewById(R.id.root_relat);
		load_progress = new CustomLoadProgress(getBaseContext(), getLayoutInflater(), root_relat, CustomLoadProgress.CIRCLE);
		load_progress.setContentShown(false, true);
		gridView = (GridView)findViewById(R.id.grid);
		gAdapter = new GridViewAlbumAdapter(getBaseContext(), alist, R.layout.writehudong_album_item);
		gridView.setAdapter(gAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Album al = alist.get(position);
				
				int num = 0;
				for(Album album : alist){
					if(album.isChoose()){
						num++;
					}
				}
				// 已选满时先取消最早的选择，为新选项腾出位置
				if(num > chooseNum - 1 && !al.isChoose()) {
					// Number of selections to clear so that exactly chooseNum remain after this
					// pick. For example, with chooseNum 2 and 2 already chosen, 2 - 2 + 1 = 1 is
					// cleared. The loop clears the earliest entries in list order, not the
					// earliest picked.
					num = num - chooseNum + 1;
					for(Album album : alist) {
						if(album.isChoose() && num > 0) {
							album.setChoose(false);
							num--;
						}
					}
				}
				// Tapping a chosen item deselects it; tapping an unchosen item selects it after
				// any clearing above.
				if(al.isChoose()){
					al.setChoose(false);
				}else{
					al.setChoose(true);
				}
				gAdapter.notifyDataSetChanged();
			}
			
		});
		loadData();
	}
	
	private void loadData(){
		// Loads the list on the calling thread, then swaps the progress view for the grid.
		alist.addAll(new AlbumProvider(getBaseContext()).getList());
		gAdapter.notifyDataSetChanged();
		load_progress.setContentShown(true, true);
	}
}
