/*
 * Builds the list of image albums from the device media store and lets the user open one.
 * loadAibums runs once in onCreate: it reads the thumbnail table into a map, then reads all images
 * newest first and groups them by folder name into aibums, which the adapter and the click handler
 * share by position. A tapped album goes to PhotoActivity together with the extras this screen was
 * started with. Only a RESULT_OK reply is passed back to the caller, and that reply also closes
 * this screen.
 */
package com.seltaro.photoaibum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.photoaibum.entities.PhotoAibum;
import com.seltaro.photoaibum.entities.PhotoItem;
import com.seltaro.photoaibum.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按所在目录列出手机里的图片相册，点一个相册进入 PhotoActivity 选图。
 * 收到的 PAParameter 参数（isSingle、chooseMaxNum、pic_use、returns_type）原样转给 PhotoActivity，
 * PhotoActivity 确定后的结果（coursemake_imagePathes）原样返回给调用者。
 */
public class PhotoAlbumActivity extends Activity {

	/**
	 * The only request code this screen starts for a result; onActivityResult checks it.
	 */
	private static final int REQUEST_PHOTOS = 1;

	private AbsListView listView;
	/**
	 * Shared by position between AibumAdapter and the item click handler. onCreate replaces it
	 * before the adapter is attached.
	 */
	private List<PhotoAibum> aibums = new ArrayList<PhotoAibum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crafter_photoalbum);
		listView = (AbsListView) findViewById(R.id.album_gridview);
		aibums = loadAibums();
		listView.setAdapter(new AibumAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoAibum aibum = aibums.get(position);
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
				// Carries over the PAParameter extras this screen was started with.
				intent.putExtras(getIntent());
				// The whole album goes along as a Serializable, including every PhotoItem in it.
				intent.putExtra("aibum", aibum);
				intent.putExtra("aibumName", aibum.getName());
				startActivityForResult(intent, REQUEST_PHOTOS);
			}
		});
		findViewById(R.id.bt_album_list_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving without a setResult call gives the caller RESULT_CANCELED.
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed pick is handed straight back; back from PhotoActivity returns to the album
		// list so another album can be opened.
		if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 读取媒体库中的全部图片，按目录（BUCKET_DISPLAY_NAME）分组，新图在前；
	 * 有系统缩略图的用缩略图路径，没有的用原图路径。
	 */
	private List<PhotoAibum> loadAibums() {
		// Maps an image _ID to its thumbnail file; an image with no entry here falls back to its
		// own path below.
		Map<String, String> thumbs = new HashMap<String, String>();
		Cursor thumbCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (thumbCursor != null) {
			while (thumbCursor.moveToNext()) {
				thumbs.put(thumbCursor.getString(0), thumbCursor.getString(1));
			}
			thumbCursor.close();
		}

		// LinkedHashMap keeps albums in first-seen order. Rows arrive newest first, so albums are
		// ordered by their newest image and each album's list is also newest first. For example,
		// rows camera/A, screenshots/B, camera/C give [camera: A, C], [screenshots: B]. A null
		// folder name is a valid key, so images without one share a single album.
		Map<String, PhotoAibum> map = new LinkedHashMap<String, PhotoAibum>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String path = cursor.getString(1);
				String bucket = cursor.getString(2);
				PhotoAibum aibum = map.get(bucket);
				if (aibum == null) {
					aibum = new PhotoAibum(bucket);
					map.put(bucket, aibum);
				}
				String thumbPath = thumbs.get(id);
				aibum.getThumbList().add(new PhotoItem(path, thumbPath == null ? path : thumbPath));
			}
			cursor.close();
		}
		return new ArrayList<PhotoAibum>(map.values());
	}

	/** 相册列表：首张图片 + “相册名(张数)” */
	private class AibumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aibums.size();
		}

		@Override
		public Object getItem(int position) {
			return aibums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.crafter_photoalbum_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			PhotoAibum aibum = aibums.get(position);
			name.setText(aibum.getName() + "(" + aibum.getThumbList().size() + ")");
			ImageLoadUtil.displayImage(PhotoAlbumActivity.this, "file://" + aibum.getThumbList().get(0).getThumbPath(), image,
					ImageLoadUtil.getPhotoAlbumOption());
			return convertView;
		}
	}
}
