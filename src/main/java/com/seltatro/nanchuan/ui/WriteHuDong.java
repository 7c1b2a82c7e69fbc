/*
 * Screen for composing a post with a title, body text, a category and up to three images, which it
 * then sends as a multipart POST. Tapping an image slot stores that slot's number in choose and
 * opens a picker dialog. The album option opens WriteHuDongAlbum and tells it how many slots are
 * empty and what they are called. The camera option starts a capture into a new file.
 * onActivityResult uses choose as the request code to pick the slot to fill, and request code 4
 * returns the category. On submit the fields are checked, and BitmapWorkerTask compresses each
 * image that is set and posts everything.
 */
package com.seltatro.nanchuan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.common.FilePath;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.CompressBitmapUtils;
import com.seltatro.nanchuan.util.DisplayUtils;
import com.seltatro.nanchuan.util.FileUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomProgressAlertDialog;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class WriteHuDong extends BaseActivity implements View.OnClickListener{
	private View customView;
	private EditText title_edit, content_edit;
	private LinearLayout type_linear;
	private ImageView img1, img2, img3;
	private ImageView img1_cancel, img2_cancel, img3_cancel;
	private AlertDialog.Builder builder;
	private Dialog dialog;
	/**
	 * Number of the last tapped slot, one of IMG1..IMG3; it also serves as the request code for
	 * the album or camera activity. dialog.show() returns before any item is picked, so choose is
	 * already set when the dialog's listener reads it.
	 */
	private int choose;
	public static final int IMG1 = 1, IMG2 = 2, IMG3 = 3;
	private TextView type_text;
	private Button submit_btn;
	private String title, content;
	private String type_id, type_name;
	/**
	 * Null or an empty string means the slot is empty. The cancel buttons set it back to empty,
	 * the album hand-off offers only empty slots, and the upload skips empty ones.
	 */
	private String img1_path, img2_path, img3_path;
	private BitmapUtils bu;
	/**
	 * Set when a picker option is chosen; it tells onActivityResult whether the result carries
	 * album data or whether photo_path holds a camera capture.
	 */
	private boolean islocal;
	private String photo_path;//相机拍摄的照片路径
	
    @Override
    protected void onCreate(Bundle arg0) {
    	super.onCreate(arg0);
    	setContentView(R.layout.writehudong);
    	
    	bu = BitmapsUtils.newInstance(this);
    	// Caps decoded bitmaps at 70dp on each side, converted to pixels for this screen's
    	// density.
    	bu.configDefaultBitmapMaxSize(DisplayUtils.dip2px(70, WriteHuDong.this), DisplayUtils.dip2px(70, WriteHuDong.this));
    	
    	setActionBar();
    	// Builds the picker dialog once; all three image slots show this same instance.
    	onCreateDialog();
    	initControls();
    	if(arg0 != null) {
    		// 相机界面在前台时本页被回收重建，取回拍照前的状态
    		choose = arg0.getInt("choose");
    		islocal = arg0.getBoolean("islocal");
    		photo_path = arg0.getString("photo_path");
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("choose", choose);
    	outState.putBoolean("islocal", islocal);
    	outState.putString("photo_path", photo_path);
    }
    
    /**
     * 设置自定义actionbar
     */
	public void setActionBar() {
		 ActionBar bar = getSupportActionBar();
		 customView = getLayoutInflater().inflate(R.layout.custombar, null);
		 ActionBarUtils.setActionBarProperty(WriteHuDong.this, bar, customView, "发表");
	}
	
	private void initControls(){
		title_edit = (EditText)findViewById(R.id.title_edit);
		content_edit = (EditText)findViewById(R.id.content_edit);
		img1 = (ImageView)findViewById(R.id.img1);
		img2 = (ImageView)findViewById(R.id.img2);
		img3 = (ImageView)findViewById(R.id.img3);
		img1_cancel = (ImageView)findViewById(R.id.img1_cancel);
		img2_cancel = (ImageView)findViewById(R.id.img2_cancel);
		img3_cancel = (ImageView)findViewById(R.id.img3_cancel);
		type_linear = (LinearLayout)findViewById(R.id.type_linear);
		type_text = (TextView)findViewById(R.id.type_text);
		submit_btn = (Button)findViewById(R.id.submit_btn);
		
		img1.setOnClickListener(WriteHuDong.this);
		img2.setOnClickListener(WriteHuDong.this);
		img3.setOnClickListener(WriteHuDong.this);
		img1_cancel.setOnClickListener(WriteHuDong.this);
		img2_cancel.setOnClickListener(WriteHuDong.this);
		img3_cancel.setOnClickListener(WriteHuDong.this);
		type_linear.setOnClickListener(WriteHuDong.this);
		submit_btn.setOnClickListener(WriteHuDong.this);
	}
	
	/**
	 * 初始化窗口
	 */
	private void onCreateDialog(){
		builder = new AlertDialog.Builder(WriteHuDong.this);
		builder.setItems(R.array.camera_type, new DialogInterface.OnClickListener() {//列表设置
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Compares the displayed text of the chosen item, so renaming entries in
				// R.array.camera_type changes which branch runs.
				String result = getResources().getStringArray(R.array.camera_type)[which];
				//从相册选择
				if(result.equals("从手机相册选择")){
					System.out.println("从手机相册选择");
					islocal = true;
					Intent intent = new Intent(getBaseContext(), WriteHuDongAlbum.class);
					// Counts the empty slots and lists their names. For example, with only img2
					// filled, num = 2 and paths = "img1,img3,". The album screen caps its
					// selection at num and pairs the picked images with these names in order.
					int num = 0;
					String paths = "";
					if(img1_path == null || img1_path.equals("")) {
						num++;
						paths += "img1,";
					}
					if(img2_path == null || img2_path.equals("")) {
						num++;
						paths += "img2,";
					}
					if(img3_path == null || img3_path.equals("")) {
						num++;
						paths += "img3,";
					}
					
					intent.putExtra("choosenum", num);
					intent.putExtra("paths", paths);
					
					// The result comes back to the tapped slot's case, but the album data inside
					// it can fill any of the empty slots.
					startActivityForResult(intent, choose);
				}else if(result.equals("直接拍照")){
					islocal = false;
					// A random name gives each capture its own file.
					String fileName = UUID.randomUUID().toString() + ".jpg";
					// If there is no storage location, only a toast is shown and no camera is
					// started.
					if(!FileUtils.checkSaveLocationExists()){
						Toast.makeText(getApplicationContext(), "SD卡错误", Toast.LENGTH_SHORT).show();
					}else{
						File file = FileUtils.createFile(FilePath.PHOTOPATH, fileName);
						// Kept because the camera writes to EXTRA_OUTPUT and returns no path;
						// onActivityResult reads this field instead.
						photo_path = file.getPath();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intent, choose);
					}
				}
			}
		});
		dialog = builder.create();//生成该对话框
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.img1:
			{
				dialog.show();
				choose = IMG1;
			}
			break;
			
			case R.id.img2:
			{
				dialog.show();
				choose = IMG2;
			}
			break;
			
			case R.id.img3:
			{
				dialog.show();
				choose = IMG3;
			}
			break;
			
			case R.id.img1_cancel:
			{
				// The empty string frees the slot for the next album hand-off and leaves it out of
				// the upload.
				img1_path = "";
				img1.setImageResource(R.drawable.add_image);
				img1_cancel.setVisibility(View.GONE);
			}
			break;
			
			case R.id.img2_cancel:
			{
				img2_path = "";
				img2.setImageResource(R.drawable.add_image);
				img2_cancel.setVisibility(View.GONE);
			}
			break;
			
			case R.id.img3_cancel:
			{
				img3_path = "";
				img3.setImageResource(R.drawable.add_image);
				img3_cancel.setVisibility(View.GONE);
			}
			break;
			
			case R.id.type_linear:
			{
				Intent intent = new Intent(getBaseContext(), ChooseInfo.class);
				intent.putExtra("type", ChooseInfo.TYPE_HUDONG);
				// Request code 4 marks the category result; it must stay different from the slot
				// codes 1 to 3.
				startActivityForResult(intent, 4);
			}
			break;
			
			case R.id.submit_btn:
			{
				title = title_edit.getText().toString();
				content = content_edit.getText().toString();
				// The checks run in order and stop at the first missing field; images are
				// optional.
				if(title == null || title.equals("")){
					Toast.makeText(getBaseContext(), "请输入简要描述!", Toast.LENGTH_SHORT).show();
				}else if(content == null || content.equals("")){
					Toast.makeText(getBaseContext(), "请输入具体内容!", Toast.LENGTH_SHORT).show();
				}else if(type_id == null || type_id.equals("")){
					Toast.makeText(getBaseContext(), "请选择类型!", Toast.LENGTH_SHORT).show();
				}else {
					// The button is disabled before the task starts, so a second tap while the
					// images are compressed starts no second upload.
					submit_btn.setEnabled(false);
					new BitmapWorkerTask().execute();
				}
				
			}
			break;
			
			default:
			{
				
			}
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case IMG1:
			{
				if(resultCode == RESULT_OK){
					if(islocal) {
						// The loop assigns slots by the name in each entry. For example,
						// "img3,<path>" fills slot 3 even when slot 1 was tapped.
						List<String> slist = (List<String>)data.getSerializableExtra("pathlist");
						for(String s : slist) {
							// Each entry has the form "slotname,path", as built by
							// WriteHuDongAlbum.
							String[] strs = s.split(",");
							if(strs[0].equals("img1")) {
								img1_path = strs[1];
								bu.display(img1, img1_path);
								img1_cancel.setVisibility(View.VISIBLE);
							}else if(strs[0].equals("img2")) {
								img2_path = strs[1];
								bu.display(img2, img2_path);
								img2_cancel.setVisibility(View.VISIBLE);
							}else if(strs[0].equals("img3")) {
								img3_path = strs[1];
								bu.display(img3, img3_path);
								img3_cancel.setVisibility(View.VISIBLE);
							}
						}
					}else {
						// Camera branch: the camera app wrote the photo to photo_path, and it goes
						// into the tapped slot.
						img1_path = photo_path;
						bu.display(img1, img1_path);
						img1_cancel.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			
			case IMG2:
			{
				// Same handling as slot 1, but a camera photo goes to slot 2.
				if(resultCode == RESULT_OK){
					if(islocal) {
						List<String> slist = (List<String>)data.getSerializableExtra("pathlist");
						for(String s : slist) {
							String[] strs = s.split(",");
							if(strs[0].equals("img1")) {
								img1_path = strs[1];
								bu.display(img1, img1_path);
								img1_cancel.setVisibility(View.VISIBLE);
							}else if(strs[0].equals("img2")) {
								img2_path = strs[1];
								bu.display(img2, img2_path);
								img2_cancel.setVisibility(View.VISIBLE);
							}else if(strs[0].equals("img3")) {
								img3_path = strs[1];
								bu.display(img3, img3_path);
								img3_cancel.setVisibility(View.VISIBLE);
							}
						}
					}else {
						img2_path = photo_path;
						bu.display(img2, img2_path);
						img2_cancel.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			
			case IMG3:
			{
				// Same handling as slot 1, but a camera photo goes to slot 3.
				if(resultCode == RESULT_OK){
					if(islocal) {
						List<String> slist = (List<String>)data.getSerializableExtra("pathlist");
						for(String s : slist) {
							String[] strs = s.split(",");
							if(strs[0].equals("img1")) {
								img1_path = strs[1];
								bu.display(img1, img1_path);
								img1_cancel.setVisibility(View.VISIBLE);
							}else if(strs[0].equals("img2")) {
								img2_path = strs[1];
								bu.display(img2, img2_path);
								img2_cancel.setVisibility(View.VISIBLE);
							}else if(strs[0].equals("img3")) {
								img3_path = strs[1];
								bu.display(img3, img3_path);
								img3_cancel.setVisibility(View.VISIBLE);
							}
						}
					}else {
						img3_path = photo_path;
						bu.display(img3, img3_path);
						img3_cancel.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			
			case 4:
			{
				if(resultCode == RESULT_OK){
					// The category id is sent as categoryId; the title is used only as the label
					// in type_text.
					type_id = data.getStringExtra("id");
					type_name = data.getStringExtra("title");
					type_text.setText(type_name);
				}
			}
			break;
		}
	}
	
    /**
     * Builds and sends the upload off the UI thread, and reads title, content, type_id and the
     * image paths from the activity when doInBackground runs.
     */
    class BitmapWorkerTask extends AsyncTask<String, Object, Object>{
    	final CustomProgressAlertDialog cad = new CustomProgressAlertDialog(WriteHuDong.this);
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The dialog cannot be cancelled, and each callback outcome below dismisses it.
    		cad.setCancelable(false);
    		
    	}
    	
    	@Override
    	protected Object doInBackground(String... params) {
    		RequestParams rp = new RequestParams();
            rp.addBodyParameter("userid", UserInfo.getUser().getUid());
            rp.addBodyParameter("username", UserInfo.getUser().getUsers());
            rp.addBodyParameter("title", title);
            rp.addBodyParameter("content", content);
            rp.addBodyParameter("categoryId", type_id);
            // Each slot that is set is compressed by CompressBitmapUtils, and the path it returns
            // becomes the file part. The part names img1 to img3 follow the slot, not the order in
            // which slots were filled.
            if(img1_path != null && !img1_path.equals("")){
                rp.addBodyParameter("img1", new File(CompressBitmapUtils.compressImageToByte(img1_path)));
            }
            if(img2_path != null && !img2_path.equals("")){
                rp.addBodyParameter("img2", new File(CompressBitmapUtils.compressImageToByte(img2_path)));
            }
            if(img3_path != null && !img3_path.equals("")){
                rp.addBodyParameter("img3", new File(CompressBitmapUtils.compressImageToByte(img3_path)));
            }
        	    
        	// The server reply arrives through this callback; the task's own return value is
        	// always null.
        	HttpUtils http = HTTPUtils.getInstance(WriteHuDong.this).getHttp();
    	    http.send(HttpRequest.HttpMethod.POST,
    	        URLS.HUDONG_ADD,
    	        rp,
    	        new RequestCallBack<String>(){
    	    		@Override
    	    		public void onStart() {
    	    			super.onStart();
    	    			submit_btn.setEnabled(false);
                		submit_btn.setText("数据提交中..");
    	    		}
    	    		
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
			        		JSONObject object = new JSONObject(responseInfo.result);
			        		// Only status 0 counts as success, and only then does the activity
			        		// finish.
			        		if(object.getInt("status") == 0){
			        			submit_btn.setText("提交成功!");
			        			Toast.makeText(getBaseContext(), "提交成功!", Toast.LENGTH_SHORT).show();
			        			submit_btn.setEnabled(true);
			        			cad.dismiss();
			        			WriteHuDong.this.finish();
			        		}else{
			        			submit_btn.setText("提交失败,请重新提交!");
			        			submit_btn.setEnabled(true);
			        		}
			        	}catch(Exception e){
			        		e.printStackTrace();
			        		submit_btn.setText("提交失败,请重新提交!");
			        		submit_btn.setEnabled(true);
			        	}finally{
			        		cad.dismiss();
			        	}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
						submit_btn.setText("提交失败,请重新提交!");
						submit_btn.setEnabled(true);
						cad.dismiss();
					}
    	        });
    		return null;
    	}	
    }
}
