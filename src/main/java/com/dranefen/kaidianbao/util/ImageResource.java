/*
 * Refers to one image either as a local file path or as a remote file name, both kept in _url,
 * with _local choosing which. loadBitmap decodes the local file after passing its path through
 * BitmapUtil.cutPic, or fetches the remote one without caching from a URL that UrlHelper builds.
 * The Parcelable code carries _local, _url and imageid across a Parcel.
 */
package com.dranefen.kaidianbao.util;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.UrlHelper;

public class ImageResource implements Parcelable{
    private boolean _local;
    /**
     * Holds a full file path when _local is true and a bare remote file name otherwise.
     */
    private String _url;
    private long imageid;
    
    public ImageResource(String url, boolean isLocal) {
		_url = url;
		_local = isLocal;
	}
    
    /**
     * This overloads rather than overrides Object.equals, so collections that call equals(Object)
     * do not use it. Local resources compare full paths and remote ones compare file names.
     */
    public boolean equals(ImageResource lf){
    	if(lf==null){
    		return false;
    	}else if(this.isLocal()!=lf.isLocal()){
    		return false;
    	}else if(this.isLocal()){
    		return this.getFilePath().equals(lf.getFilePath());
    	}else{
    		return this.getFileName().equals(lf.getFileName());
    	}
    	
    }

	public Bitmap loadBitmap(boolean resized) {
		if(_local){
			return BitmapManager.decodeFile(BitmapUtil.cutPic(_url));
		}else{
			// resized only matters for remote images, where it picks the small-image URL; local
			// files ignore it.
			if(resized){
				return BitmapManager.syncloadImageUrlNoCache(imageURL72());
			}else{
				return BitmapManager.syncloadImageUrlNoCache(imageURL());
			}
		}
	}

	public Bitmap loadBitmap() {
		return loadBitmap(false);
	}

    public boolean isLocal() {
    	return _local;
    }
    
    public String imageURL(){
    	if(_local){
    		return null;
    	}else{
    		return UrlHelper.buildProductImageUrl(_url);
    	}
    }
    
    public String imageURL72(){
    	if(_local){
    		return null;
    	}else{
    		return UrlHelper.buildProductSmallImageUrl(_url);
    	}
    }
    
    public String getFilePath(){
    	// Null for remote resources, which is why equals compares those by getFileName instead.
    	return _local?_url:null;
    }
    
    public void setNetworkResource(String filename){
    	// Switches the resource to remote; imageid is left unchanged.
    	_local=false;
    	_url=filename;
    }
    
    public String getFileName(){
    	// For a local resource, this is the last path segment, so "/a/b/c.jpg" gives "c.jpg". For
    	// a remote one, it is _url itself.
    	return _local?_url.substring(_url.lastIndexOf('/') + 1):_url;
    }


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		// The field order written here (int flag, string, long) must match the reads in the Parcel
		// constructor exactly.
		dst.writeInt(this._local ? 1 : 0);
		dst.writeString(_url);
		dst.writeLong(imageid);
	}
	
	public ImageResource(Parcel src) {
		this._local = src.readInt()==1;
		this._url = src.readString();
		imageid=src.readLong();
	}
	
	public static final Creator<ImageResource> CREATOR = new Creator<ImageResource>() {

		@Override
		public ImageResource[] newArray(int size) {
			return new ImageResource[size];
		}

		@Override
		public ImageResource createFromParcel(Parcel source) {
			return new ImageResource(source);
		}
	};
	public long getImageid() {
		return imageid;
	}
	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	
	
}
