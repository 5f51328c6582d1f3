/*
 * Grid adapter for product images that also records which positions are selected. Selection is a
 * map from position to Boolean; initMap fills it with false for each image at construction,
 * setSeclection flips one entry, and getView shows a border on selected cells. Remote images load
 * through BitmapManager with a progress bar and a placeholder, while local images are decoded from
 * their file path. Because the map is keyed by position, initMap has to run again when the image
 * list grows.
 */
package com.dranefen.kaidianbao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.util.CompressPictureUtils;
import com.dranefen.kaidianbao.util.ImageResource;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class EditPictorialtViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ImageResource> imageResources;
    /**
     * Maps each position to its selected flag; entries exist only for the positions initMap has
     * covered.
     */
    private HashMap<Integer,Boolean> map = new HashMap<Integer, Boolean>();

    public EditPictorialtViewAdapter(Context context, List<ImageResource> imageResources) {
        this.imageResources = imageResources;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //加载布局装载器
        
        initMap();
    }
    
    /**
     * Puts false for every index of the current list, which clears any selection at those
     * positions; entries past the end of the list are left as they are.
     */
    public void initMap(){
        
    	for (int i = 0; i < imageResources.size(); i++) {
    		map.put(i, false);
		}
    }
    
    /**
     * Toggles the flag at position. The position must already have an entry from initMap, because
     * the stored Boolean is unboxed directly.
     */
    public void setSeclection(int position){
    	
    	if (!map.get(position)) {
    		map.put(position, true);
		} else {
			map.put(position, false);
		}
    }
    
    public boolean isSeclection(int position){
        // Unlike setSeclection, this reads a position with no entry as unselected.
        return map.get(position)==null?false:map.get(position);
    }

    @Override
    public int getCount() {
        return imageResources.size();
    }

    @Override
    public Object getItem(int position) {
        return imageResources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      CellHolder cellHolder;
      LogManager.e("demo", "getView:position=" + position);
      final ImageResource item = imageResources.get(position);
      if (convertView == null) {
        cellHolder = new CellHolder();
        convertView = mInflater.inflate(R.layout.item_prduct_image1, null);
        cellHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        cellHolder.ivBorder = (ImageView) convertView.findViewById(R.id.iv_border);
        cellHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
        convertView.setTag(cellHolder);
      } else {
        cellHolder = (CellHolder) convertView.getTag();
      }
 
      // The placeholder is set before any load, so a recycled cell does not briefly show its
      // previous image.
      cellHolder.ivIcon.setImageResource(R.drawable.defunct_r_bg_img);
      if(!item.isLocal()){
          final CellHolder holder = cellHolder;
          // The listener shows the progress bar while loading and hides it on completion, failure
          // or cancellation; on failure the placeholder is put back.
          BitmapManager.displayImage(item.imageURL72(), cellHolder.ivIcon, new ImageLoadingListener() {
              @Override
              public void onLoadingStarted(String arg0, View arg1) {
            	  holder.mProgressBar.setVisibility(View.VISIBLE);
            	  holder.ivIcon.setImageResource(R.drawable.defunct_r_bg_img);
            	  
              }
              
              @Override
              public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            	  holder.mProgressBar.setVisibility(View.GONE);
            	  holder.ivIcon.setImageResource(R.drawable.defunct_r_bg_img);
            	  
              }
              
              @Override
              public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            	  holder.mProgressBar.setVisibility(View.GONE);
              }
              
              @Override
              public void onLoadingCancelled(String arg0, View arg1) {
            	  holder.mProgressBar.setVisibility(View.GONE);
              }
          });
      }else{
    	  // Local images go through CompressPictureUtils.getBitmap with 200 and 200 each time the
    	  // cell is bound.
    	  cellHolder.ivIcon.setImageBitmap(CompressPictureUtils.getBitmap(item.getFilePath(), 200, 200));
      }
  	        
      // Border visibility is set in both branches, so a recycled cell never keeps a selection mark
      // from another position.
      if (!map.get(position)) {
    	  cellHolder.ivBorder.setVisibility(View.INVISIBLE);
		}else{
			cellHolder.ivBorder.setVisibility(View.VISIBLE);
		}
        return convertView;
    }

    private class CellHolder {
        ImageView ivIcon; 
        ImageView ivBorder;
        ProgressBar mProgressBar;
    }
}
